package com.calnofen.cow.calendar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.calnofen.cow.calendar.utils.CalendarInterface;
import com.calnofen.cow.calendar.utils.LunarCalendar;

/**
 * One page a month, index 0 being January of LunarCalendar.getMinYear(); every page shows the
 * calendar of the same user.
 */
public class CalendarPagerAdapter extends FragmentStatePagerAdapter {
	private CalendarInterface mCalendarInterface;
	private String mUserId;
	/**
	 * The pages that are live now, by index; a page is dropped when the pager destroys it.
	 */
	private SparseArray<CalendarPagerFragment> mFragments = new SparseArray<CalendarPagerFragment>();

	public CalendarPagerAdapter(FragmentManager fm, CalendarInterface calendarInterface, String userId) {
		// Every page gets the same callback and user id.
		super(fm);
		mCalendarInterface = calendarInterface;
		mUserId = userId;
	}

	@Override
	public Fragment getItem(int index) {
		// Only the index and the user id go into the arguments, so a page rebuilt from saved state
		// can recover them.
		return CalendarPagerFragment.newInstance(index, mUserId);
	}

	@Override
	public int getCount() {
		// (2100 - 1901 + 1) * 12 = 2400 pages.
		return (LunarCalendar.getMaxYear() - LunarCalendar.getMinYear() + 1) * 12;
	}

	/**
	 * The page may be a new one or one restored by the fragment manager; either way it gets the
	 * tap callback here, since a callback can't go into its arguments.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		CalendarPagerFragment fragment = (CalendarPagerFragment) super.instantiateItem(container, position);
		fragment.setCalendarInterface(mCalendarInterface);
		// Any earlier entry at this position is replaced.
		mFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * The live page at index, or null when the pager has not made it or has destroyed it.
	 */
	public CalendarPagerFragment getFragment(int index) {
		return mFragments.get(index);
	}
}
