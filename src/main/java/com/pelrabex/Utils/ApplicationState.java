package com.pelrabex.Utils;

import android.app.Application;
import android.graphics.Typeface;

/**
 * The application: loads the Roboto fonts that the screens share.
 */
public class ApplicationState extends Application {
	public static Typeface roboto_bold, roboto_regular;
	/** Set once the menu's categories are loaded in this process, so later visits use the cached list. */
	public static boolean menuCategoriesLoaded;

	@Override
	public void onCreate() {
		super.onCreate();
		menuCategoriesLoaded = false;
		roboto_bold = font("Roboto-Bold.ttf", Typeface.DEFAULT_BOLD);
		roboto_regular = font("Roboto-Regular.ttf", Typeface.DEFAULT);
	}

	private Typeface font(String asset, Typeface fallback) {
		try {
			return Typeface.createFromAsset(getAssets(), asset);
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
