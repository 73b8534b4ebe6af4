package com.calnofen.cow.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.calnofen.cow.R;

import java.util.Calendar;

public class Utils {

	/**
	 * The weekday's name, from the week_names array (Sunday first, as Calendar.SUNDAY is 1).
	 */
	public static String calendarToWeek(Context context, Calendar calendar) {
		String[] names = context.getResources().getStringArray(R.array.week_names);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the array needs seven names. For example,
		// Monday is 2 and reads index 1.
		return names[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * Saves the colours that the base activities and fragments read when they set up their views.
	 */
	public static void setColor(Activity activity, String rootColor, String titleColor) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(
				ScheduleConstant.COLOR_PREFERENCE, Context.MODE_PRIVATE).edit();
		editor.putString(ScheduleConstant.ROOT_VIEW_COLOR, rootColor);
		editor.putString(ScheduleConstant.TITLE_COLOR, titleColor);
		// commit writes synchronously, so views set up right after this call read the new colours.
		editor.commit();
	}
}
