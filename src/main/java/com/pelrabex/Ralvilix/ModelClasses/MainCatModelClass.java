package com.pelrabex.Ralvilix.ModelClasses;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Top-level product category with its subcategories; passed between the menu screens as an
 * Intent extra.
 */
public class MainCatModelClass implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Id;

	public String RootId;
	public String ParentId;

	public String Title;
	public String ImageURL;

	public ArrayList<SubcatagoryModelClass> sub_class_obj;

}
