/*
 * Loads one day of a friend's events once in onCreate and draws them with
 * ScheduleActivity.showEvents, with no way to add or edit; updateTitleBar only sets the title text
 * passed in the intent.
 */
package com.calnofen.cow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calnofen.cow.R;
import com.calnofen.cow.utils.ScheduleConstant;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.EventAccessor;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One day of a contact's shared schedule, read only; the contact's id comes in "user_id".
 */
public class ShowScheduleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_schedule_layout);
		Calendar day = (Calendar) getIntent().getSerializableExtra(ScheduleConstant.SCHEDULE_CHOOSED_DAY);
		String userId = getIntent().getStringExtra("user_id");
		// The list is read here and not in onResume, so events changed elsewhere show only when
		// this screen is opened again.
		ArrayList<EventAccessor> events = Client.getInstance(getApplicationContext()).getUserAccessor()
				.getFriend(userId).listDayEvents(day, false);
		// A null listener leaves the rows without a click handler, so no event opens for editing
		// here.
		ScheduleActivity.showEvents(this, (LinearLayout) findViewById(R.id.layout_events), events, null);
		findViewById(R.id.tv_no_event).setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void updateTitleBar() {
		mTitleBar.setTitleText(getIntent().getStringExtra(ScheduleConstant.SCHEDULE_TIME));
	}
}
