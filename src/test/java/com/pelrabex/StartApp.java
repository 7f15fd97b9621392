/*
 * Starts the app from its launcher activity and follows each screen that finishes and starts
 * another until one stays, then prints what that screen shows by walking its view tree: fields
 * with text and hint, texts and buttons.
 */
package com.pelrabex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (README): launches the manifest's launcher activity against the backend stand-in, follows the
 * screen it routes to, and prints what that screen shows. Run alone with -Dtest=StartApp.
 */
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		// Loops while the screen is finishing and has queued a start: peek only looks, and get
		// below takes that intent to build the next screen, as when HomeController sends a
		// signed-out user on to SignIn_Rewards.
		while (screen == null || screen.isFinishing() && shadowOf(screen).peekNextStartedActivity() != null) {
			if (screen != null) {
				next = shadowOf(screen).getNextStartedActivity();
			}
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup().get();
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private void print(View view) {
		// A hidden view is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id have View.NO_ID (-1), for which getResourceEntryName would throw, so
		// they print with an empty name.
		String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof EditText) {
			System.out.println("  field " + id + ": " + ((EditText) view).getText() + " (" + ((EditText) view).getHint() + ")");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + (view.isClickable() ? "button " : "text ") + id + ": " + ((TextView) view).getText());
		} else if (view.isClickable() && !id.isEmpty()) {
			System.out.println("  button " + id);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
