package com.pelrabex.Ralvilix.ModelClasses;

/**
 * One item of a history day: its name and price, as the server sends them.
 */
public class Child {
	private String name, price;

	public Child(String name, String price) {
		this.name = name;
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
