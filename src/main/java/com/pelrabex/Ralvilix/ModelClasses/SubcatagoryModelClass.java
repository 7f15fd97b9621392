/*
 * Serializable record with public fields for an id, root and parent ids, a title and an image URL.
 */
package com.pelrabex.Ralvilix.ModelClasses;

import java.io.Serializable;

public class SubcatagoryModelClass implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Id;

	public String RootId;
	public String ParentId;

	public String Title;
	public String ImageURL;

}
