/*
 * Shared string keys for Intent extras and preferences, with integer codes for screen modes,
 * result codes and pull directions.
 */
package com.calnofen.cow.utils;

public class ScheduleConstant {	
	public static final String CONTACT_ITEM = "CONTACT_ITEM";
	
	
	public static final String SCHEDULE_CHOOSED_DAY = "SCHEDULE_CHOOSED_DAY";
	public static final String SCHEDULE_EVENT_ID = "SCHEDULE_EVENT_ID";
	public static final String SCHEDULE_EVENT_TITLE = "SCHEDULE_EVENT_TITLE";
	public static final String SCHEDULE_START_TIME = "SCHEDULE_START_TIME";
	public static final String SCHEDULE_END_TIME = "SCHEDULE_END_TIME";
	public static final String SCHEDULE_EVENT_DETAIL = "SCHEDULE_EVENT_DETAIL";
	public static final String SCHEDULE_TIME = "SCHEDULE_TIME";
	public static final String SCHEDULE_MODIFY_TYPE = "SCHEDULE_MODIFY_TYPE";
	
	/**
	 * The schedule modes use 1 and 2 and the register and modify modes use 11 and 12, so the two
	 * pairs never share a value.
	 */
	public static final int TYPE_MODIFY_SCHEDULE = 1;
	public static final int TYPE_ADD_SCHEDULE = 2;
	public static final int TYPE_REGISTER = 11;
	public static final int TYPE_MODIFY = 12;
	
	
	public static final String INFO_OPERATE_TYPE = "INFO_OPERATE_TYPE";	
	
	public static final String ROOT_VIEW_COLOR = "ROOT_VIEW_COLOR";
	public static final String TITLE_COLOR = "TITLE_COLOR";
	public static final String COLOR_PREFERENCE = "color_preference";
	
	
	public static final String CITY_SELECTOR_LOCATE = "CITY_SELECTOR_LOCATE";
	public static final int CITY_SELECTOR_RESULT_CODE = 100;
	
	/**
	 * The two pull codes, 10 and 20, are distinct, so a single int can hold either direction.
	 */
	public static final int PULL_DOWN = 10;
	public static final int PULL_UP = 20;
}
