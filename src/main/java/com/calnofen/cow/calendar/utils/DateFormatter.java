package com.calnofen.cow.calendar.utils;

import android.content.res.Resources;

import com.calnofen.cow.R;

/**
 * Names of lunar days and months, taken from the string arrays lunar_day_names (初一 to 三十) and
 * lunar_month_names (正月 to 腊月).
 */
public class DateFormatter {
	private String[] mDayNames;
	private String[] mMonthNames;
	private String mLeap;

	public DateFormatter(Resources resources) {
		// lunar_day_names must hold 30 names and lunar_month_names 12.
		mDayNames = resources.getStringArray(R.array.lunar_day_names);
		mMonthNames = resources.getStringArray(R.array.lunar_month_names);
		mLeap = resources.getString(R.string.lunar_leap);
	}

	public String getDayName(LunarCalendar lc) {
		// Lunar day 1 to 30 maps to index 0 to 29.
		return mDayNames[lc.getLunarDay() - 1];
	}

	/**
	 * A leap month gets 闰 in front, e.g. 闰二月.
	 */
	public String getMonthName(LunarCalendar lc) {
		// Lunar month 1 to 12 maps to index 0 to 11, for a leap month as well.
		String name = mMonthNames[lc.getLunarMonth() - 1];
		return lc.isLeapMonth() ? mLeap + name : name;
	}
}
