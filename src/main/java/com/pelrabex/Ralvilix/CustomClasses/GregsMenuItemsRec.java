package com.pelrabex.Ralvilix.CustomClasses;

/**
 * Menu list entry: the title shown in the row and the image URL.
 */
public class GregsMenuItemsRec {
	private String name, URL;

	public GregsMenuItemsRec(String name, String URL) {
		this.name = name;
		this.URL = URL;
	}

	public String getName() {
		return name;
	}

	public String getURL() {
		return URL;
	}

}
