package com.calnofen.cow.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnofen.cow.R;
import com.calnofen.cow.calendar.utils.CalendarInterface;
import com.calnofen.cow.calendar.utils.DateFormatter;
import com.calnofen.cow.calendar.utils.LunarCalendar;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.EventAccessor;
import com.calnofen.cowsdk.UserAccessor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * One month of the calendar: a row of week day names, then a row of seven cells per week, Sunday
 * first. A day's cell is tagged with its LunarCalendar and is activated when the page's user has
 * events that day.
 */
public class CalendarPagerFragment extends Fragment implements View.OnClickListener {
	private static final String ARG_INDEX = "index";
	private static final String ARG_USER_ID = "user_id";

	private CalendarInterface mCalendarInterface;
	private String mUserId;
	private int mYear;
	/**
	 * 0-based, as Calendar.MONTH.
	 */
	private int mMonth;
	/**
	 * The cells of the days of this month, the 1st at 0.
	 */
	private ArrayList<TextView> mDayCells = new ArrayList<TextView>();

	/**
	 * index counts months from January of LunarCalendar.getMinYear().
	 */
	public static CalendarPagerFragment newInstance(int index, String userId) {
		CalendarPagerFragment fragment = new CalendarPagerFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_INDEX, index);
		args.putString(ARG_USER_ID, userId);
		fragment.setArguments(args);
		return fragment;
	}

	public void setCalendarInterface(CalendarInterface calendarInterface) {
		mCalendarInterface = calendarInterface;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int index = getArguments().getInt(ARG_INDEX);
		// For example, index 1478 is 1901 + 1478 / 12 = 2024, and month 1478 % 12 = 2 is March.
		mYear = LunarCalendar.getMinYear() + index / 12;
		mMonth = index % 12;
		mUserId = getArguments().getString(ARG_USER_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.calendar_page, container, false);

		LinearLayout week = (LinearLayout) v.findViewById(R.id.calendar_week);
		// The names must run Sunday first to sit above the grid columns below.
		String[] weekNames = getResources().getStringArray(R.array.calendar_week_names);
		for (int i = 0; i < weekNames.length; i++) {
			TextView name = (TextView) inflater.inflate(R.layout.calendar_cell, week, false);
			name.setText(weekNames[i]);
			week.addView(name);
		}

		DateFormatter formatter = new DateFormatter(getResources());
		Calendar today = Calendar.getInstance();
		Calendar first = new GregorianCalendar(mYear, mMonth, 1);
		// Blank cells before the 1st, e.g. 3 when the 1st is a Wednesday.
		int blanks = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		// This rounds up to whole weeks. With 3 blanks and 31 days it is (3 + 31 + 6) / 7 * 7 = 35
		// cells, i.e. five rows.
		int cells = (blanks + days + 6) / 7 * 7;

		LinearLayout grid = (LinearLayout) v.findViewById(R.id.calendar_grid);
		LinearLayout row = null;
		mDayCells.clear();
		for (int i = 0; i < cells; i++) {
			if (i % 7 == 0) {
				row = new LinearLayout(getActivity());
				// A height of 0 with weight 1 makes all week rows share the grid's height equally.
				grid.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			}
			TextView cell = (TextView) inflater.inflate(R.layout.calendar_cell, row, false);
			row.addView(cell);
			int day = i - blanks + 1;
			// Blank cells are still added to keep the grid shape. They get no tag or listener and
			// are not in mDayCells, so mDayCells[i] is day i + 1.
			if (day < 1 || day > days)
				continue;

			LunarCalendar lc = new LunarCalendar(mYear, mMonth, day);
			// The 1st of a lunar month shows the month's name instead of 初一.
			String lunarName = lc.getLunarDay() == 1 ? formatter.getMonthName(lc) : formatter.getDayName(lc);
			cell.setText(day + "\n" + lunarName);
			if (today.get(Calendar.YEAR) == mYear && today.get(Calendar.MONTH) == mMonth
					&& today.get(Calendar.DAY_OF_MONTH) == day) {
				cell.setTextColor(getResources().getColor(R.color.calendar_today));
			}
			cell.setTag(lc);
			cell.setOnClickListener(this);
			mDayCells.add(cell);
		}
		return v;
	}

	/**
	 * Marks again on every resume, so events added or synced meanwhile show.
	 */
	@Override
	public void onResume() {
		super.onResume();
		markDays(mYear, mMonth);
	}

	@Override
	public void onClick(View v) {
		// mCalendarInterface is set by CalendarPagerAdapter.instantiateItem; it is null for a page
		// made any other way.
		mCalendarInterface.onCellClick(v);
	}

	/**
	 * userId is not used: CalendarFragment passes a fixed number. The days are marked with the
	 * events of the page's own user, the one the adapter was made for. month is 0-based.
	 */
	public void updateMarkDay(int userId, int year, int month) {
		markDays(year, month);
	}

	private void markDays(int year, int month) {
		// Before the view is made there are no cells to mark; onResume marks them later.
		if (getView() == null)
			return;
		UserAccessor userAccessor = Client.getInstance(getActivity().getApplicationContext()).getUserAccessor();
		HashMap<Integer, ArrayList<EventAccessor>> events;
		// The signed-in user's own events come from the user accessor, anyone else's from
		// getFriend.
		if (mUserId.equals(userAccessor.user().getId())) {
			events = userAccessor.listMonthEvents(year, month, false);
		} else {
			events = userAccessor.getFriend(mUserId).listMonthEvents(year, month, false);
		}
		for (int i = 0; i < mDayCells.size(); i++) {
			// The map is keyed by day of month from 1, and cell i is day i + 1.
			mDayCells.get(i).setActivated(events.containsKey(i + 1));
		}
	}
}
