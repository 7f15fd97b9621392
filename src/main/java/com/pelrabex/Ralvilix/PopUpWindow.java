/*
 * Dialog-styled activity with no title, a transparent background and its window anchored to the
 * bottom. It pages through four reward images, each with its own caption. The current page is the
 * field position, kept between 0 and size - 1. Both moveScreen, driven by the dummy arrow views,
 * and the swipe listener on the gallery image change that page. After each step they refresh the
 * arrow visibility, the caption and the image. A Flurry session spans onStart to onStop, and the
 * page-view event logged in onCreate is ended as a timed event in onStop.
 */
package com.pelrabex.Ralvilix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pelrabex.Utils.ApplicationState;
import com.pelrabex.Utils.Constants;
import com.pelrabex.Utils.OnSwipeTouchListener;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class PopUpWindow extends Activity {

	TextView closebtn,WelComeText;
	int Screenwidth, dialog_width, dialogHeight, screenHeight, ymargin, xmargin;
	/**
	 * Current page index, starting at 0 to match the first image and caption set in fetchUI.
	 */
	public int position = 0;
	ImageView leftNavButton, rightnavButton,leftNavButton_dummy,rightnavButton_dummy;
	/**
	 * Page count; must equal the length of pics and the pages handled in showTextForPosition and
	 * checkIfonEnd.
	 */
	public static int  size = 4;
	ImageView galaryBg;
	boolean nomessage;
	/**
	 * Page images in display order; the index equals position.
	 */
	Integer[] pics = { R.drawable.rewards_1, R.drawable.rewards_2,
			R.drawable.rewards_3,R.drawable.rewards_4 };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why both this call and
		// setUpDialogProperties come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setUpDialogProperties();
		setContentView(R.layout.pop_up_dialog);
		Display mDisplay = getWindowManager().getDefaultDisplay();
		Screenwidth = mDisplay.getWidth();
		
		Intent intent = getIntent();
		// Defaults to false when the launching intent carries no noDialog extra.
		nomessage = intent.getBooleanExtra("noDialog", false);
		getFlurryEvents();
		fetchUI();

	}
	
	private void getFlurryEvents() {
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Title of page", "PopUp Window");
		FlurryAgent.logEvent("View Page", articleParams);
		// The same parameters are logged a second time as a timed event, and onStop closes it with
		// endTimedEvent.
		FlurryAgent.logEvent("View Page", articleParams, true);
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent("View Page");
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Reports every touch that reaches the activity itself as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	private void fetchUI() {
		closebtn = (TextView) findViewById(R.id.okBtn);
		WelComeText = (TextView) findViewById(R.id.okBtn_1);
		
		leftNavButton = (ImageView) findViewById(R.id.leftnavBtn);
		rightnavButton = (ImageView) findViewById(R.id.rightnavBtn);

		leftNavButton_dummy = (ImageView) findViewById(R.id.dummy_leftnavBtn);
		rightnavButton_dummy = (ImageView) findViewById(R.id.dummy_rightnavBtn);
		galaryBg = (ImageView) findViewById(R.id.galaryBg);

		// The first page has nothing before it, so the left arrow starts hidden.
		leftNavButton.setVisibility(View.INVISIBLE);

		WelComeText.setTypeface(ApplicationState.roboto_regular);
		WelComeText.setText(getResources().getString(R.string.freebreakFast));
		
		galaryBg.setImageResource(pics[0]);

		setUpCloseButton();
		setUpImageSwipe();
	}

	
	private void setUpCloseButton() {
		closebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setUpDialogProperties() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Bottom gravity anchors the dialog window to the bottom of the screen.
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);
		
	}

	/**
	 * The clicked view's id chooses the direction. The index is changed first and checked
	 * afterwards. On page 0 a left tap makes -1, and the else resets it to 0 with no visible
	 * change. On page 3 a right tap makes 4, which is not below size, and it is reset to 3.
	 */
	public void moveScreen(View v) {
		switch (v.getId()) {
		case R.id.dummy_leftnavBtn:
			position--;
			if (position >= 0) {
				checkIfonStart(position);
				// Both arrow checks run in each direction because one step can leave an end, for
				// example going from 3 to 2 must show the right arrow again.
				checkIfonEnd(position);
				showTextForPosition(position);
				galaryBg.setImageResource(pics[position]);
			} else {
				position = 0;
			}
			break;
		case R.id.dummy_rightnavBtn:
			position++;
			if (position < size) {
				checkIfonEnd(position);
				checkIfonStart(position);
				showTextForPosition(position);
				galaryBg.setImageResource(pics[position]);
			} else {
				position = size - 1;
			}
			break;

		}
	}
	/**
	 * Maps pages 0 to 3 to their captions; any other value leaves the text as it is.
	 */
	private void showTextForPosition(int position) {
		if (position == 0 ) {
			WelComeText.setText(getResources().getString(R.string.freebreakFast));
		}else if(position == 1){
			WelComeText.setText(getResources().getString(R.string.shop_it));
		}else if (position == 2) {
			WelComeText.setText(getResources().getString(R.string.have_coffee));
		} else if(position == 3){
			WelComeText.setText(getResources().getString(R.string.win_prizes));
		} 
	}
	private void checkIfonStart(int position) {
		if (position == 0) {
			leftNavButton.setVisibility(View.INVISIBLE);
		} else {
			leftNavButton.setVisibility(View.VISIBLE);
		}
	}

	private void checkIfonEnd(int position) {
		// The last page is written as 3, which matches size - 1 while size is 4.
		if (position == 3) {
			rightnavButton.setVisibility(View.INVISIBLE);
		} else {
			rightnavButton.setVisibility(View.VISIBLE);
		}
	}

	private void setUpImageSwipe() {
		galaryBg.setOnTouchListener(new OnSwipeTouchListener() {

			@Override
			public void onSwipeLeft() {
				// Advances only when a next page exists: from 2 the check 3 < 4 moves to 3, and
				// from 3 nothing happens.
				if ((position + 1 < PopUpWindow.size)) {

					position++;
					checkIfonEnd(position);
					checkIfonStart(position);
					showTextForPosition(position);
					galaryBg.setImageResource(pics[position]);
					// Two 100 ms slides are started on the same view: first out 600 px to the
					// left, then in from 600 px on the right back to its place.
					TranslateAnimation animate = new TranslateAnimation(0,
							-600, 0, 0);
					animate.setDuration(100);
					animate.setFillAfter(true);

					galaryBg.startAnimation(animate);
					TranslateAnimation animate1 = new TranslateAnimation(600,
							0, 0, 0);
					animate1.setDuration(100);
					animate1.setFillAfter(true);
					galaryBg.startAnimation(animate1);

				}

			}

			@Override
			public void onSwipeRight() {

				// Goes back one page unless already on page 0.
				if (position > 0) {
					position--;
					checkIfonStart(position);
					checkIfonEnd(position);
					showTextForPosition(position);
					galaryBg.setImageResource(pics[position]);

					// Mirror of the left swipe: out 600 px to the right, then in from 600 px on
					// the left.
					TranslateAnimation animate = new TranslateAnimation(0,
							600, 0, 0);
					animate.setDuration(100);
					animate.setFillAfter(true);
					galaryBg.startAnimation(animate);

					TranslateAnimation animate1 = new TranslateAnimation(-600,
							0, 0, 0);
					animate1.setDuration(100);
					animate1.setFillAfter(true);
					galaryBg.startAnimation(animate1);
				}

			}

		});
	}
}
