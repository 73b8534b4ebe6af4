package com.calnofen.cow.calendar.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * One Gregorian date and the Chinese lunar date of the same day. The lunar date is counted from
 * 1900-01-31 (lunar 1900, 正月初一) through the table of lunar years below, so the dates served are
 * those from getMinYear() to getMaxYear().
 */
public class LunarCalendar {
	/**
	 * 1901 is the first year of pages, although LUNAR_INFO starts at 1900.
	 */
	private static final int MIN_YEAR = 1901;
	private static final int MAX_YEAR = 2100;

	/**
	 * One entry per lunar year from 1900 to 2100. Bits 0-3 hold the leap month (0: none), bits 15
	 * down to 4 the months 1 to 12 (set: 30 days, clear: 29), and bit 16 the length of the leap
	 * month. For example 2023 is 0x05b52: months 1..12 are 29,30,29,30,30,29,30,30,29,30,29,30
	 * and a 29-day leap month follows the 2nd.
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
			0x0d520 // 2100
	};

	/**
	 * This is a long, so the millisecond sums stay in range.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private int mGregorianYear;
	private int mGregorianMonth;
	private int mGregorianDay;

	private int mLunarYear;
	private int mLunarMonth;
	private int mLunarDay;
	private boolean mIsLeapMonth;

	/**
	 * month is 0-based, as Calendar.MONTH.
	 */
	public LunarCalendar(int year, int month, int day) {
		mGregorianYear = year;
		mGregorianMonth = month;
		mGregorianDay = day;

		// Whole days since 1900-01-31; counted in UTC so that no daylight saving hour gets in.
		int offset = (int) ((utcMillis(year, month, day) - utcMillis(1900, Calendar.JANUARY, 31)) / DAY_MILLIS);

		int lunarYear = 1900;
		// Each pass drops one whole lunar year. For example, an offset of 400 against a 384-day
		// year leaves 16 days in the next year.
		while (offset >= yearDays(lunarYear)) {
			offset -= yearDays(lunarYear);
			lunarYear++;
		}
		mLunarYear = lunarYear;

		// The leap month comes right after the month of the same number.
		int leapMonth = leapMonth(lunarYear);
		for (int m = 1; m <= 12; m++) {
			if (offset < monthDays(lunarYear, m)) {
				mLunarMonth = m;
				break;
			}
			offset -= monthDays(lunarYear, m);
			// The leap month is tried only after the regular month of the same number has been
			// used up.
			if (m == leapMonth) {
				if (offset < leapDays(lunarYear)) {
					mLunarMonth = m;
					mIsLeapMonth = true;
					break;
				}
				offset -= leapDays(lunarYear);
			}
		}
		// offset is now 0-based within the month, so 0 is day 1.
		mLunarDay = offset + 1;
	}

	private static long utcMillis(int year, int month, int day) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear() drops the current time of day, so the result is exactly midnight.
		c.clear();
		c.set(year, month, day);
		return c.getTimeInMillis();
	}

	private static int leapMonth(int lunarYear) {
		// lunarYear must be 1900 to 2100, or the index is out of range.
		return LUNAR_INFO[lunarYear - 1900] & 0xf;
	}

	private static int leapDays(int lunarYear) {
		if (leapMonth(lunarYear) == 0)
			return 0;
		return (LUNAR_INFO[lunarYear - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int lunarYear, int month) {
		// Month 1 tests bit 15 (0x8000) and month 12 tests bit 4 (0x10).
		return (LUNAR_INFO[lunarYear - 1900] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	private static int yearDays(int lunarYear) {
		int days = leapDays(lunarYear);
		for (int m = 1; m <= 12; m++) {
			days += monthDays(lunarYear, m);
		}
		return days;
	}

	public static int getMinYear() {
		return MIN_YEAR;
	}

	public static int getMaxYear() {
		return MAX_YEAR;
	}

	/**
	 * field is Calendar.YEAR, Calendar.MONTH (0-based) or Calendar.DAY_OF_MONTH.
	 */
	public int getGregorianDate(int field) {
		switch (field) {
		case Calendar.YEAR:
			return mGregorianYear;
		case Calendar.MONTH:
			return mGregorianMonth;
		case Calendar.DAY_OF_MONTH:
			return mGregorianDay;
		default:
			throw new IllegalArgumentException("field " + field);
		}
	}

	public int getLunarYear() {
		return mLunarYear;
	}

	/**
	 * 1 to 12; a leap month has the number of the month it follows.
	 */
	public int getLunarMonth() {
		return mLunarMonth;
	}

	/**
	 * 1 to 30.
	 */
	public int getLunarDay() {
		return mLunarDay;
	}

	public boolean isLeapMonth() {
		return mIsLeapMonth;
	}
}
