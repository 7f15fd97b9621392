package com.pelrabex.Ralvilix.ModelClasses;

import java.util.ArrayList;

/**
 * One day of the account history: its date, the money in and out that day, and the items bought
 * (the children shown when the group opens).
 */
public class Parent {
	private String date, in, out;
	private ArrayList<Child> arrayChildren;

	public Parent(String date, String in, String out, ArrayList<Child> arrayChildren) {
		this.date = date;
		this.in = in;
		this.out = out;
		this.arrayChildren = arrayChildren;
	}

	public String getDate() {
		return date;
	}

	public String getIn() {
		return in;
	}

	public String getOut() {
		return out;
	}

	public ArrayList<Child> getArrayChildren() {
		return arrayChildren;
	}
}
