/*
 * Turns horizontal flings on a view into onSwipeLeft or onSwipeRight calls, which subclasses
 * override and which do nothing by default. The gesture detector is built lazily on the first
 * touch because it needs the view's context.
 */
package com.pelrabex.Utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that calls onSwipeLeft() or onSwipeRight() on a horizontal fling.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	private static final int MIN_DISTANCE = 100;
	private GestureDetector detector;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (detector == null) {
			detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					// Claiming the down event makes onTouch return true for it, so the view keeps
					// receiving the rest of the gesture.
					return true;
				}

				@Override
				public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
					// The start event can be null when the detector did not see the down event.
					if (start == null) {
						return false;
					}
					float dx = end.getX() - start.getX();
					// Example: dx -150 and dy 40 is a left swipe; dx 80 is too short; dx 120 with
					// dy 200 is mostly vertical, so both of the last two are ignored.
					if (Math.abs(dx) < MIN_DISTANCE || Math.abs(dx) < Math.abs(end.getY() - start.getY())) {
						return false;
					}
					if (dx > 0) {
						onSwipeRight();
					} else {
						onSwipeLeft();
					}
					return true;
				}
			});
		}
		return detector.onTouchEvent(event);
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}
}
