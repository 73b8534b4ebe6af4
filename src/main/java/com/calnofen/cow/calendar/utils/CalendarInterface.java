/*
 * Callback for a tapped calendar cell, which arrives as its View.
 */
package com.calnofen.cow.calendar.utils;

import android.view.View;

public interface CalendarInterface {
	public void onCellClick(View v);
}
