/*
 * Holds one category's name, image URL and identifier as plain strings, with a getter and setter
 * for each; the identifier is reached through getProductId and setproductId.
 */
package com.pelrabex.Ralvilix.CustomClasses;

public class GregsCatagoryRec {
	private String name,ImageUrl,ID;
	public GregsCatagoryRec(String name, String ImageURL,String Id) {
		this.name = name;
		this.ImageUrl = ImageURL;
		this.ID = Id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImageURL() {
		return ImageUrl;
	}
	public void setImageURL(String imageURL) {
		this.ImageUrl = imageURL;
	}
	public String getProductId() {
		return ID;
	}
	public void setproductId(String productId) {
		this.ID = productId;
	}

}
