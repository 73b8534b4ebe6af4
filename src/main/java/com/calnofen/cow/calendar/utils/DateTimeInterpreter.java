package com.calnofen.cow.calendar.utils;

import java.util.Calendar;

/**
 * Turns dates and hours into human readable text.
 */
public interface DateTimeInterpreter {
    /**
     * Formats a date for display.
     * @param date The date to interpret.
     * @return The formatted date.
     */
    public String interpretDate(Calendar date);

    /**
     * Formats an hour of the day for display.
     * @param hour The hour of the day.
     * @return The formatted time for the hour of the day.
     */
    public String interpretTime(int hour);
}
