/*
 * Serializable, so a ContactItem can travel as an intent extra, as ShowCalendarActivity reads it.
 */
package com.calnofen.cow.bean;

import java.io.Serializable;

/**
 * A contact row (type 0) or a section header row (type 1) whose text is held in name.
 */
public class ContactItem implements Serializable {
	/**
	 * 0 for a contact, 1 for a section header, as the constructors set it.
	 */
	public int type;
	public String name;
	public String number;
	/**
	 * Neither position is set by the constructors; both stay 0 until assigned from outside.
	 */
	public int sectionPosition;
	public int listPosition;

	private String id;
	private String job;
	private String location;
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean isShared;
	private boolean isBeShared;

	public ContactItem(String name, String job, String location, String number) {
		this.type = 0;
		this.name = name;
		this.job = job;
		this.location = location;
		this.number = number;
	}

	/**
	 * Leaves id, job, location and number null, so their getters return null for a header.
	 */
	public ContactItem(int type, String text) {
		this.type = type;
		this.name = text;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public String getJob() {
		return job;
	}
	public String getLocation() {
		return location;
	}
	public String getNumber() {
		return number;
	}
	public int getType() {
		return type;
	}
	public boolean isShared() {
		return isShared;
	}
	public void setIsShared(boolean isShared) {
		this.isShared = isShared;
	}
	public boolean isBeShared() {
		return isBeShared;
	}
	public void setIsBeShared(boolean isBeShared) {
		this.isBeShared = isBeShared;
	}

	@Override
	public String toString() {
		// Returns name, which for a header row is its text.
		return name;
	}
}
