/*
 * Shows a 24-hour TimePickerDialog preset to the hour and minute stored by setShowHourMinute, and
 * passes the chosen time on to the registered listener as plain hour and minute. onCreateDialog
 * reads the stored values when it builds the dialog, so callers set them before showing it; left
 * unset, both are 0 and the dialog opens at 00:00.
 */
package com.calnofen.cow.widget;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

/**
 * 24-hour time picker dialog opened at the hour and minute given to setShowHourMinute.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface OnTimeSetListener {
        public void onTimeSet(int hour, int minute);
    }

    private OnTimeSetListener mListener;
    private int mHour;
    private int mMinute;

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        mListener = listener;
    }

    public void setShowHourMinute(int hour, int minute) {
        mHour = hour;
        mMinute = minute;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(getActivity(), this, mHour, mMinute, true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // With no listener set, the picked time is dropped.
        if (mListener != null) {
            mListener.onTimeSet(hourOfDay, minute);
        }
    }
}
