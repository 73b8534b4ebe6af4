package com.calnofen.cow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnofen.cow.R;
import com.calnofen.cow.bean.ContactItem;
import com.calnofen.cow.utils.ModelUtils;
import com.calnofen.cow.utils.ScheduleConstant;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.EventAccessor;
import com.calnofen.cowsdk.StringUtils;
import com.calnofen.cowsdk.UserAccessor;

import io.swagger.client.model.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One day of one's own schedule: the day's events, then the contacts who have no event that day,
 * grouped by role. The add action and a tap on an event open AddScheduleActivity.
 */
public class ScheduleActivity extends BaseActivity implements View.OnClickListener {

	private Calendar mDay;
	private LinearLayout mEventsView;
	private LinearLayout mContactsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the day the caller chose. It is handed on to AddScheduleActivity as it is.
		mDay = (Calendar) getIntent().getSerializableExtra(ScheduleConstant.SCHEDULE_CHOOSED_DAY);
		setContentView(R.layout.schedule_layout);
		mEventsView = (LinearLayout) findViewById(R.id.layout_events);
		mContactsView = (LinearLayout) findViewById(R.id.layout_free_contacts);
	}

	@Override
	protected void updateTitleBar() {
		mTitleBar.setTitleText(getIntent().getStringExtra(ScheduleConstant.SCHEDULE_TIME));
		mTitleBar.setRightText(R.string.schedule_add);
		mTitleBar.setRightVisibility(View.VISIBLE);
	}

	/**
	 * Reloaded on every resume, so an event added or edited in AddScheduleActivity shows on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		UserAccessor userAccessor = Client.getInstance(getApplicationContext()).getUserAccessor();
		ArrayList<EventAccessor> events = userAccessor.listDayEvents(mDay, false);
		showEvents(this, mEventsView, events, this);
		// An empty day shows the "no event" text instead of rows.
		findViewById(R.id.tv_no_event).setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
		showContacts(ModelUtils.getContactsAvailableAtDay(userAccessor, mDay));
	}

	/**
	 * One row per role, sorted by role, e.g. "医生" and "张三、李四".
	 */
	private void showContacts(HashMap<String, List<ContactItem>> contacts) {
		mContactsView.removeAllViews();
		// The keys are copied so they can be sorted. Strings sort by character code, not by
		// pinyin.
		ArrayList<String> roles = new ArrayList<String>(contacts.keySet());
		Collections.sort(roles);
		for (int i = 0; i < roles.size(); i++) {
			View row = getLayoutInflater().inflate(R.layout.schedule_role_item, mContactsView, false);
			((TextView) row.findViewById(R.id.tv_role)).setText(roles.get(i));
			List<ContactItem> items = contacts.get(roles.get(i));
			StringBuilder names = new StringBuilder();
			for (int j = 0; j < items.size(); j++) {
				// The separator goes only between names, never before the first.
				if (j > 0)
					names.append('、');
				names.append(items.get(j).getName());
			}
			((TextView) row.findViewById(R.id.tv_contacts)).setText(names.toString());
			mContactsView.addView(row);
		}
		// The "no free contact" text shows only when no role has anyone free.
		findViewById(R.id.tv_no_free_contact).setVisibility(roles.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fills parent with one row per event, by start time; each row is tagged with its EventAccessor
	 * and, when listener is not null, tappable. Also used by ShowScheduleActivity.
	 */
	static void showEvents(Activity activity, LinearLayout parent, ArrayList<EventAccessor> events,
			View.OnClickListener listener) {
		// This sorts the caller's list in place, so the caller sees the new order too.
		Collections.sort(events, new Comparator<EventAccessor>() {
			@Override
			public int compare(EventAccessor a, EventAccessor b) {
				return a.event().getStartedAt().compareTo(b.event().getStartedAt());
			}
		});
		// This is 24-hour time in the device's time zone, e.g. 09:05 - 17:30.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		parent.removeAllViews();
		for (int i = 0; i < events.size(); i++) {
			Event event = events.get(i).event();
			View row = activity.getLayoutInflater().inflate(R.layout.schedule_event_item, parent, false);
			// startedAt and endedAt are epoch seconds.
			String time = format.format(new Date(event.getStartedAt() * 1000L)) + " - "
					+ format.format(new Date(event.getEndedAt() * 1000L));
			((TextView) row.findViewById(R.id.tv_event_time)).setText(time);
			((TextView) row.findViewById(R.id.tv_event_title)).setText(event.getTitle());
			TextView note = (TextView) row.findViewById(R.id.tv_event_note);
			note.setText(event.getNote());
			// A null or empty note is hidden rather than left as a blank line.
			note.setVisibility(StringUtils.isNullOrEmpty(event.getNote()) ? View.GONE : View.VISIBLE);
			// onClick reads this tag back to find the event.
			row.setTag(events.get(i));
			// A null listener leaves rows untappable, as in the read-only ShowScheduleActivity.
			if (listener != null)
				row.setOnClickListener(listener);
			parent.addView(row);
		}
	}

	private static Calendar toCalendar(int seconds) {
		Calendar calendar = Calendar.getInstance();
		// 1000L makes the product a long. In int it would overflow past 2,147,483 seconds, about
		// 24.8 days.
		calendar.setTimeInMillis(seconds * 1000L);
		return calendar;
	}

	@Override
	public void onRightButtonClicked() {
		Intent intent = new Intent(this, AddScheduleActivity.class);
		intent.putExtra(ScheduleConstant.SCHEDULE_MODIFY_TYPE, ScheduleConstant.TYPE_ADD_SCHEDULE);
		// A new event starts out on the day shown here.
		intent.putExtra(ScheduleConstant.SCHEDULE_CHOOSED_DAY, mDay);
		startActivity(intent);
	}

	/**
	 * A tap on an event row opens it for editing; AddScheduleActivity saves it on this day with
	 * the hours and minutes picked.
	 */
	@Override
	public void onClick(View v) {
		// The tag is the EventAccessor that showEvents set on the row.
		Event event = ((EventAccessor) v.getTag()).event();
		Intent intent = new Intent(this, AddScheduleActivity.class);
		intent.putExtra(ScheduleConstant.SCHEDULE_MODIFY_TYPE, ScheduleConstant.TYPE_MODIFY_SCHEDULE);
		intent.putExtra(ScheduleConstant.SCHEDULE_CHOOSED_DAY, mDay);
		intent.putExtra(ScheduleConstant.SCHEDULE_EVENT_ID, event.getId());
		intent.putExtra(ScheduleConstant.SCHEDULE_EVENT_TITLE, event.getTitle());
		intent.putExtra(ScheduleConstant.SCHEDULE_EVENT_DETAIL, event.getNote());
		intent.putExtra(ScheduleConstant.SCHEDULE_START_TIME, toCalendar(event.getStartedAt()));
		intent.putExtra(ScheduleConstant.SCHEDULE_END_TIME, toCalendar(event.getEndedAt()));
		startActivity(intent);
	}
}
