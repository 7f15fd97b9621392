/*
 * Holds one offer as four strings set together by the constructor: title, expiry, image URL and
 * content. Each has a getter and setter. The fields are package-private, so classes in the same
 * package can also read them directly.
 */
package com.pelrabex.Ralvilix.CustomClasses;

public class ModelClassOffers {

	String Title, Expiry, ImageURL, content;

	public ModelClassOffers(String mTitle, String mExpiry, String mImageURL,
			String mContent) {
		this.Title = mTitle;
		this.Expiry = mExpiry;
		this.ImageURL = mImageURL;
		this.content = mContent;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getExpiry() {
		return Expiry;
	}

	public void setExpiry(String expiry) {
		Expiry = expiry;
	}

	public String getImageURL() {
		return ImageURL;
	}

	public void setImageURL(String imageURL) {
		ImageURL = imageURL;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
