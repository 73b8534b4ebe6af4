/*
 * Creates a new calendar event, or edits an existing one, for a chosen day, with a title, a note
 * and start and end times. initData reads the mode from the intent. A new event gets whole-hour
 * defaults one and two hours after the current hour, while an edit fills every field from intent
 * extras and keeps the event id. Time pickers write the hour and minute fields through onTimeSet,
 * which keeps start no later than end. saveEvent combines those fields with the chosen day and
 * sends the event through the SDK on a background AsyncTask.
 */
package com.calnofen.cow.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calnofen.cow.R;
import com.calnofen.cow.utils.ActivityUtils;
import com.calnofen.cow.utils.ScheduleConstant;
import com.calnofen.cow.widget.TimePickerFragment;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.EventAccessor;
import com.calnofen.cowsdk.StringUtils;
import com.calnofen.cowsdk.UserAccessor;

import io.swagger.client.ApiException;
import io.swagger.client.model.Event;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AddScheduleActivity extends BaseFragmentActivity implements View.OnClickListener,
		TimePickerFragment.OnTimeSetListener {

	private EditText mEtName;
	private EditText mEtDetail;
	private View mStartView;
	private View mEndView;
	private TextView mTvStart;
	private TextView mTvEnd;
	private Button mBtnCancel;
	private Button mBtnSave;

	private Calendar mCurrentDate;
	/**
	 * Set only when editing; saveEvent then updates the event with this id instead of creating a
	 * new one.
	 */
	private String mEventId;

	/**
	 * Hours hold 0 to 23. For a new event the minutes stay 0 until a time is picked.
	 */
	private int mStartHour;
	private int mStartMinute;
	private int mEndHour;
	private int mEndMinute;

	/**
	 * These values also serve as hour offsets in getDisplayTime, so changing them shifts the
	 * default times.
	 */
	private static final int TYPE_START_TIME = 1;
	private static final int TYPE_END_TIME = 2;
	/**
	 * Tells onTimeSet which end of the range the open picker is for; onClick sets it before
	 * showing the dialog.
	 */
	private int mSetType = TYPE_START_TIME;
	/**
	 * While true, the next picked time is taken as is, without comparing it to the other end.
	 */
	private boolean mFirstSet = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_schedule_layout);
		initViews();
		initData();
	}

	private void initViews() {
		mEtName = (EditText) findViewById(R.id.et_schedule_name);
		mEtDetail = (EditText) findViewById(R.id.et_schedule_detail);

		mStartView = findViewById(R.id.layout_start_time);
		mStartView.setOnClickListener(this);
		mEndView = findViewById(R.id.layout_end_time);
		mEndView.setOnClickListener(this);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mBtnSave.setOnClickListener(this);

		mTvStart = (TextView) findViewById(R.id.tv_start_time);
		mTvEnd = (TextView) findViewById(R.id.tv_end_time);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// TYPE_ADD_SCHEDULE, also the default, means a new event; any other value loads an
			// existing event's extras.
			int type = intent.getIntExtra("SCHEDULE_MODIFY_TYPE", ScheduleConstant.TYPE_ADD_SCHEDULE);
			mCurrentDate = (Calendar) intent.getSerializableExtra("SCHEDULE_CHOOSED_DAY");
			if (type == ScheduleConstant.TYPE_ADD_SCHEDULE) {
				initTime();
			} else {
				String title = intent.getStringExtra("SCHEDULE_EVENT_TITLE");
				mEtName.setText(title);
				String detail = intent.getStringExtra("SCHEDULE_EVENT_DETAIL");
				mEtDetail.setText(detail);

				Calendar startC = (Calendar) intent.getSerializableExtra("SCHEDULE_START_TIME");
				Calendar endC = (Calendar) intent.getSerializableExtra("SCHEDULE_END_TIME");
				// Only hour and minute are taken from these extras; the date itself comes from
				// SCHEDULE_CHOOSED_DAY.
				mStartHour = startC.get(Calendar.HOUR_OF_DAY);
				mStartMinute = startC.get(Calendar.MINUTE);
				mEndHour = endC.get(Calendar.HOUR_OF_DAY);
				mEndMinute = endC.get(Calendar.MINUTE);

				mTvStart.setText(getDisplayTime(mStartHour, mStartMinute));
				mTvEnd.setText(getDisplayTime(mEndHour, mEndMinute));

				mEventId = intent.getStringExtra("SCHEDULE_EVENT_ID");
			}
		} else {
			// Without an intent the event defaults to today.
			mCurrentDate = GregorianCalendar.getInstance();
			initTime();
		}
	}

	/**
	 * Both calls also store the hours: at 14:xx the start becomes 15:00 and the end 16:00.
	 */
	private void initTime() {
		mTvStart.setText(getDisplayTime(TYPE_START_TIME));
		mTvEnd.setText(getDisplayTime(TYPE_END_TIME));
	}

	@Override
	protected void updateTitleBar() {
		mTitleBar.setTitleText(R.string.add_schedule_title);
	}

	/**
	 * 以当前小时加上偏移小时数作为开始或结束时间
	 */
	private String getDisplayTime(int offset) {
		int currentHour = getCurrentHour();
		// The offset doubles as the type (TYPE_START_TIME is 1), so the type is read before the
		// offset may change below.
		boolean isStart = offset == TYPE_START_TIME;
		// The offset is cut so that the hour never passes 23: from 22:00 the end is 23, and at
		// 23:00 start and end both become 23.
		if (currentHour + offset > 23) {
			offset = 23 - currentHour;
		}
		if (isStart) {
			mStartHour = currentHour + offset;
		} else {
			mEndHour = currentHour + offset;
		}
		String hour = getDisplayHour(currentHour + offset);
		// The AM/PM prefix follows the shown hour; at 11 with offset 1 the result is PM with 12:00.
		String pmAm = getPmAm(currentHour + offset);
		return pmAm + hour;
	}

	private String getPmAm(int hour) {
		return hour < 12 ? getString(R.string.am) : getString(R.string.pm);
	}

	/**
	 * Pads one-digit hours, so 9 gives 09:00 and 15 gives 15:00.
	 */
	private String getDisplayHour(int hour) {
		String h = String.valueOf(hour);
		return h.length() == 1 ? ("0" + h + ":00") : (h + ":00");
	}

	/**
	 * Pads both parts to two digits, so hour 9 and minute 5 give 09:05.
	 */
	private String getDisplayHourMinute(int hour, int minute) {
		String h = String.valueOf(hour);
		String m = String.valueOf(minute);
		if (h.trim().length() == 1) {
			h = "0" + h;
		}
		if (m.trim().length() == 1) {
			m = "0" + m;
		}
		return h + ":" + m;
	}

	private String getDisplayTime(int hour, int minute) {
		String pmAm = getPmAm(hour);
		String hourDisplay = getDisplayHourMinute(hour, minute);
		return pmAm + hourDisplay;
	}

	private int getCurrentHour() {
		// Reads the device clock on every call, so the defaults follow the time the screen opens.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public void showTimePickerDialog(boolean isStart) {
		TimePickerFragment timePicker = new TimePickerFragment();
		timePicker.setOnTimeSetListener(this);
		if(isStart) {
			// The picker opens at the current value of the chosen end.
			timePicker.setShowHourMinute(mStartHour, mStartMinute);
		} else {
			timePicker.setShowHourMinute(mEndHour, mEndMinute);
		}
		timePicker.show(getSupportFragmentManager(), "timePicker");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_start_time:
			mSetType = TYPE_START_TIME;
			showTimePickerDialog(true);
			break;
		case R.id.layout_end_time:
			mSetType = TYPE_END_TIME;
			showTimePickerDialog(false);
			break;
		case R.id.btn_save:
			saveEvent();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTimeSet(int hour, int minute) {
		if (mSetType == TYPE_START_TIME) {
			// A start later than the current end is clamped to the end: with end 10:30, picking
			// 11:00 sets the start to 10:30.
			if(mFirstSet || hour < mEndHour || (hour == mEndHour && minute <= mEndMinute)) {
				mStartHour = hour;
				mStartMinute = minute;
			} else {
				mStartHour = mEndHour;
				mStartMinute = mEndMinute;
			}
			mTvStart.setText(getDisplayTime(mStartHour, mStartMinute));
		} else {
			// Likewise an end before the start is raised to the start: with start 09:15, picking
			// 08:00 sets the end to 09:15.
			if(mFirstSet || hour > mStartHour || (hour == mStartHour && minute >= mStartMinute)) {
				mEndHour = hour;
				mEndMinute = minute;
			} else {
				mEndHour = mStartHour;
				mEndMinute = mStartMinute;
			}
			mTvEnd.setText(getDisplayTime(mEndHour, mEndMinute));
		}
		// After the first pick, every later pick is checked against the other end.
		mFirstSet = false;
	}

	private void saveEvent() {
		// Cloning leaves mCurrentDate unchanged. Only hour and minute are set, so seconds and
		// milliseconds carry over from the chosen day's Calendar.
		Calendar start = (Calendar) mCurrentDate.clone(); 
		start.set(Calendar.HOUR_OF_DAY, mStartHour);
		start.set(Calendar.MINUTE, mStartMinute);
		
		Calendar end = (Calendar) mCurrentDate.clone(); 
		end.set(Calendar.HOUR_OF_DAY, mEndHour);
		end.set(Calendar.MINUTE, mEndMinute);
		
		final Event event = new Event();
		event.setTitle(mEtName.getText().toString());
		event.setNote(mEtDetail.getText().toString());
		// Milliseconds are divided by 1000 and cast to int, giving whole seconds since the epoch.
		event.setStartedAt((int) (start.getTimeInMillis() / 1000));
		event.setEndedAt((int) (end.getTimeInMillis() / 1000));
		AsyncTask<Void, Void, ApiException> task = new AsyncTask<Void, Void, ApiException>() {

			@Override
			protected void onPreExecute() {
				ActivityUtils.showProgressDialog(AddScheduleActivity.this);
			}

			@Override
			protected ApiException doInBackground(Void... params) {
				Client cowClient = Client.getInstance(getApplicationContext());
				UserAccessor userAccessor = cowClient.getUserAccessor();
				ApiException exception = null;
				try {
					EventAccessor eventAccessor = null;
					// An empty or null id, or an id for which getEvent returns null, leads to
					// creating a new event instead of updating one.
					if (!StringUtils.isNullOrEmpty(mEventId)) {
						eventAccessor = userAccessor.getEvent(mEventId);
					}
					if (eventAccessor != null) {
						eventAccessor.update(event);
					} else {
						userAccessor.createEvent(event);
					}
				} catch (ApiException e) {
					e.printStackTrace();
					exception = e;
				}
				return exception;
			}

			@Override
			protected void onPostExecute(ApiException result) {
				// The screen closes only when dismissProgressDialog returns true; a failed save
				// keeps the entered values on screen.
				if (ActivityUtils.dismissProgressDialog(AddScheduleActivity.this, result)) {
					finish();
				}
			}
		};
		task.execute();
	}

}
