/*
 * Serializable record for one shop. It holds the name, type, street, town, postcode, distance,
 * latitude, longitude and a mobile number, all as strings. The nine constructor parameters map in
 * order onto shop_Text_1 to shop_Text_6, then ShopLat, Shoplng and mobNumber, so swapping
 * arguments silently swaps fields. The no-argument constructor leaves every field null, to be
 * filled through the setters.
 */
package com.pelrabex.Ralvilix.CustomClasses;

import java.io.Serializable;

public class RalvilixShopRec implements Serializable {
	
	/**
	 * A fixed serial version lets serialized instances load across builds as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The getters and setters give these fields their meaning: shop_Text_1 is the name, 2 the
	 * type, 3 the street, 4 the town, 5 the postcode and 6 the distance.
	 */
	String shop_Text_1, shop_Text_2, shop_Text_3,shop_Text_4,shop_Text_5,shop_Text_6,ShopLat,Shoplng,mobNumber;
	
	
	public RalvilixShopRec(String name, String type, String street,String town,String postcode,String distance,String latitude,String longitude,String mobNumber) {
		this.shop_Text_1 = name;
		this.shop_Text_2 = type;
		this.shop_Text_3 = street;
		this.shop_Text_4 = town;
		this.shop_Text_5 = postcode;
		this.shop_Text_6 = distance;
		this.ShopLat = latitude;
		this.Shoplng = longitude;
		this.mobNumber = mobNumber;
	}
	public RalvilixShopRec() {
	}
	
	
	public String getMobNumber() {
		return mobNumber;
	}
	public void setMobNumber(String mobNumber) {
		this.mobNumber = mobNumber;
	}
	public String getName() {
		return shop_Text_1;
	}

	public void setName(String name) {
		this.shop_Text_1 = name;
	}

	public String getType() {
		return shop_Text_2;
	}

	public void setType(String type) {
		this.shop_Text_2 = type;
	}

	public String getStreet() {
		return shop_Text_3;
	}

	public void setStreet(String street) {
		this.shop_Text_3 = street;
	}
	
	public String getTown() {
		return shop_Text_4;
	}

	public void setTown(String town) {
		this.shop_Text_4 = town;
	}
	
	public String getPostcode() {
		return shop_Text_5;
	}

	public void setPostcode(String postcode) {
		this.shop_Text_5 = postcode;
	}
	
	/**
	 * Distance is kept as the given text, not as a number.
	 */
	public String getDistance() {
		return shop_Text_6;
	}

	public void setDistance(String distance) {
		this.shop_Text_6 = distance;
	}
	
	/**
	 * Coordinates are strings, so numeric use needs parsing first.
	 */
	public String getLatitude() {
		return ShopLat;
	}

	public void setLatitude(String latitude) {
		this.ShopLat = latitude;
	}
	public String getLongitude() {
		return Shoplng;
	}

	public void setLongitude(String longitude) {
		this.Shoplng = longitude;
	}
	
}
