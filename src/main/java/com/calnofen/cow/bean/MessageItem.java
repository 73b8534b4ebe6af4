/*
 * Holds one message entry as public mutable fields, each with a getter and setter; Java
 * serialization writes the id, name and int codes, and the transient bitmap comes back null after
 * an instance is read back.
 */
package com.calnofen.cow.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Serializable; the Bitmap is not, so it is left out of serialization.
 */
public class MessageItem implements Serializable{
	public int id;

	/**
	 * Integer codes kept as constants; the constructor and setters take any int, so nothing ties
	 * requestType, dealStatus or dealType to these values.
	 */
	public static final int TYPE_ADD_FRIEND =10;
	public static final int TYPE_SHARE_SCHEDULE =11;
	public static final int TYPE_ACCEPT =20;
	public static final int TYPE_REFUSE =21;
	
	public static final int HAVE_DEALED =1;
	public static final int IN_PENDING =2;
	
	public int dealType ;
	public transient Bitmap bitmap;
	public String name;
	public int requestType;
	public int dealStatus;
	/**
	 * Arguments run id, bitmap, name, requestType, dealStatus, dealType, so dealType comes last
	 * although it is declared before the others.
	 */
	public MessageItem(int id, Bitmap bitmap, String name,
			int requestType, int dealStatus, int dealType) {
		super();
		this.id = id;
		this.bitmap = bitmap;
		this.name = name;
		this.requestType = requestType;
		this.dealStatus = dealStatus;
		this.dealType = dealType;
	}
	public int getId() {
		return id;
	}

	public int getDealType() {
		return dealType;
	}
	public void setDealType(int dealType) {
		this.dealType = dealType;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getRequestType() {
		return requestType;
	}
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}
	public int getDealStatus() {
		return dealStatus;
	}
	public void setDealStatus(int dealStatus) {
		this.dealStatus = dealStatus;
	}

	
}
