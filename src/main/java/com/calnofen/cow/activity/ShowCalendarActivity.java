package com.calnofen.cow.activity;

import android.os.Bundle;

import com.calnofen.cow.R;
import com.calnofen.cow.bean.ContactItem;
import com.calnofen.cow.fragment.CalendarFragment;
import com.calnofen.cow.utils.ScheduleConstant;

/**
 * A contact's calendar, opened from ContactDetailActivity with the contact in "CONTACT_ITEM". The
 * title bar is the CalendarFragment's own.
 */
public class ShowCalendarActivity extends BaseFragmentActivity {
	private static final String TAG_CALENDAR = "TAG_CALENDAR";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_calendar_layout);
		ContactItem item = (ContactItem) getIntent().getSerializableExtra(ScheduleConstant.CONTACT_ITEM);
		// After a restart the fragment manager has already brought the fragment back; it only
		// needs the contact again, which it does not keep.
		CalendarFragment fragment = (CalendarFragment) getSupportFragmentManager().findFragmentByTag(TAG_CALENDAR);
		if (fragment == null) {
			fragment = new CalendarFragment();
			// commit() only schedules the add, so the setters below reach the fragment before its
			// views are made.
			getSupportFragmentManager().beginTransaction().add(R.id.root_view, fragment, TAG_CALENDAR).commit();
		}
		// Both setters run on every create, so a restored fragment gets them the same as a new
		// one.
		fragment.setIsFromMain(false);
		fragment.setContactItem(item);
	}
}
