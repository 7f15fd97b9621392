package com.pelrabex.Ralvilix.CustomClasses;

import java.io.Serializable;

/**
 * Shop record; Serializable so it can be put into an Intent or Bundle. The fixed serialVersionUID
 * lets stored copies read back after compatible field changes.
 */
public class RalvilixShopRec implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Latitude and longitude are kept as strings and must be parsed before use as numbers.
	 */
	String shop_Text_1, shop_Text_2, shop_Text_3,shop_Text_4,shop_Text_5,shop_Text_6,ShopLat,Shoplng,mobNumber;
	
	
	public RalvilixShopRec(String Text1, String Text2, String Text3,String Text4,String Text5,String Text6,String shopLat,String shoplng,String mobNumber) {
		this.shop_Text_1 = Text1;
		this.shop_Text_2 = Text2;
		this.shop_Text_3 = Text3;
		this.shop_Text_4 = Text4;
		this.shop_Text_5 = Text5;
		this.shop_Text_6 = Text6;
		this.ShopLat = shopLat;
		this.Shoplng = shoplng;
		this.mobNumber = mobNumber;
	}
	/**
	 * Leaves every field null; callers fill it with the setters.
	 */
	public RalvilixShopRec() {
	}
	
	
	public String getMobNumber() {
		return mobNumber;
	}
	public void setMobNumber(String mobNumber) {
		this.mobNumber = mobNumber;
	}
	public String shop_Text_1getText() {
		return shop_Text_1;
	}

	public void shop_Text_1setText(String set_shop_text1) {
		this.shop_Text_1 = set_shop_text1;
	}

	public String shop_Text_2getText() {
		return shop_Text_2;
	}

	public void shop_Text_2setText(String set_shop_text2) {
		this.shop_Text_2 = set_shop_text2;
	}

	public String shop_Text_3getText() {
		return shop_Text_3;
	}

	public void shop_Text_3setText(String set_shop_text3) {
		this.shop_Text_3 = set_shop_text3;
	}
	
	public String shop_Text_4getText() {
		return shop_Text_4;
	}

	public void shop_Text_4setText(String set_shop_text4) {
		this.shop_Text_4 = set_shop_text4;
	}
	
	public String shop_Text_5getText() {
		return shop_Text_5;
	}

	public void shop_Text_5setText(String set_shop_text5) {
		this.shop_Text_5 = set_shop_text5;
	}
	
	public String shop_Text_6getText() {
		return shop_Text_6;
	}

	public void shop_Text_6setText(String set_shop_text6) {
		this.shop_Text_6 = set_shop_text6;
	}
	
	public String shopLatgetText() {
		return ShopLat;
	}

	public void shoplatsetText(String setShopLat) {
		this.ShopLat = setShopLat;
	}
	public String shopLnggetText() {
		return Shoplng;
	}

	public void shoplngsetText(String setShopLng) {
		this.Shoplng = setShopLng;
	}
	
}
