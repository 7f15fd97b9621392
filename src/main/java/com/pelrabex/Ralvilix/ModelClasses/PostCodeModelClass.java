/*
 * Holds four strings (id, address, text and next), set together by the constructor and each
 * readable and replaceable through its own getter and setter.
 */
package com.pelrabex.Ralvilix.ModelClasses;

public class PostCodeModelClass {

	String Id;
	String Address;
	String Text;
	String Next;
	
	
	
	/**
	 * Stores the arguments exactly as given, including nulls.
	 */
	public PostCodeModelClass(String IdString,String addresString, String Text, String Next){
		
		this.Id = IdString;
		this.Address = addresString;
		this.Text = Text;
		this.Next = Next;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public String getNext() {
		return Next;
	}

	public void setNext(String next) {
		Next = next;
	}
}
