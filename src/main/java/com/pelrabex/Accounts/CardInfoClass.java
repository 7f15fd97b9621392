/*
 * Holds one card's details as five strings: card id, token, a visa-ending value, a date and an
 * owner name. They are set through the constructor or setters and read back through getters, with
 * no checks or conversions.
 */
package com.pelrabex.Accounts;

public class CardInfoClass {
	private String VisaEnding_Time;
	private String cardId;

	private String token;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * getVisaTime and setVisaTime read and write the VisaEnding_Time field.
	 */
	public String getVisaTime() {
		return VisaEnding_Time;
	}

	public void setVisaTime(String VisaEndingTime) {
		this.VisaEnding_Time = VisaEndingTime;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String Date) {
		this.date = Date;
	}

	public String getOwnerName() {
		return ownername;
	}

	public void setOwnerName(String CardOwnerName) {
		this.ownername = CardOwnerName;
	}

	private String date;
	private String ownername;

	public CardInfoClass(String VisaEndingTime, String Date,
			String OwnerName,String Token,String cardId) {
		this.VisaEnding_Time = VisaEndingTime;
		this.date = Date;
		this.ownername = OwnerName;
		this.token=Token;
		this.cardId=cardId;

	}

}
