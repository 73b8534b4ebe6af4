/*
 * Shows a month calendar in a ViewPager where each page is one month, indexed as (year -
 * LunarCalendar.getMinYear()) * 12 + 0-based month. Page changes rewrite the title to yyyy-MM and
 * refresh marks on that month's page; the title opens a date picker, the right button returns to
 * today, and a tapped day cell starts a schedule screen. setContactItem must come before the view
 * is created to show that contact's calendar, and mIsFromMain picks both the title format and the
 * screen opened.
 */
package com.calnofen.cow.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.calnofen.cow.R;
import com.calnofen.cow.activity.ScheduleActivity;
import com.calnofen.cow.activity.ShowCalendarActivity;
import com.calnofen.cow.activity.ShowScheduleActivity;
import com.calnofen.cow.bean.ContactItem;
import com.calnofen.cow.calendar.CalendarPagerAdapter;
import com.calnofen.cow.calendar.CalendarPagerFragment;
import com.calnofen.cow.calendar.utils.CalendarInterface;
import com.calnofen.cow.calendar.utils.DateFormatter;
import com.calnofen.cow.calendar.utils.LunarCalendar;
import com.calnofen.cow.utils.Utils;
import com.calnofen.cow.widget.BaseTitleBar;
import com.calnofen.cowsdk.Client;

import java.util.Calendar;

public class CalendarFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener,
        CalendarInterface, BaseTitleBar.HeaderClickListener {
    private String mUserId;
    private DateFormatter formatter;
    private CalendarPagerAdapter mPagerAdapter;
    private ViewPager mPager;
    private boolean mIsFromMain = true;
    private ContactItem mContactItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        formatter = new DateFormatter(getResources());
        mPager = (ViewPager) v.findViewById(R.id.pager);
        // A contact set through setContactItem wins; otherwise the id comes from the user that
        // Client's user accessor returns.
        if (mContactItem != null) {
            mUserId = mContactItem.getId();
        } else {
            mUserId = Client.getInstance(getActivity().getApplicationContext()).getUserAccessor().user().getId();
        }
        mPagerAdapter = new CalendarPagerAdapter(getActivity().getSupportFragmentManager(), this, mUserId);

        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new SimplePageChangeListener());


        mPager.setCurrentItem(getTodayMonthIndex());
        // Tapping the shown yyyy-MM opens a date picker at that month; onDateSet moves there.
        mTitleBar.findViewById(R.id.title_bar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = mPager.getCurrentItem();
                // DatePickerDialog takes a 0-based month, so index % 12 passes straight in; the
                // day is fixed at 1. With min year M, index 26 opens year M + 2, month index 2.
                new DatePickerDialog(getActivity(), CalendarFragment.this,
                        LunarCalendar.getMinYear() + index / 12, index % 12, 1).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    /**
     * Maps the 0-based month to a page index; the adapter can return null for that page, and then
     * nothing is refreshed.
     */
    private void updateMarkDay(int userId, int year, int month) {
        CalendarPagerFragment f = mPagerAdapter.getFragment(getYearMonthIndex(year, month));
        if(f != null)f.updateMarkDay(userId, year, month);
    }

    @Override
    protected void updateTitleBar(String title) {
        // Outside the main screen, a contact's calendar shows as name(yyyy-MM).
        if (!mIsFromMain && mContactItem != null)
            title = mContactItem.getName() + "(" + title + ")";
        mTitleBar.setButtonsClickCallback(this);
        mTitleBar.setTitleText(title);
        mTitleBar.setDividerColor(android.R.color.holo_red_light);
        mTitleBar.setRightText(R.string.today);
        mTitleBar.setRightVisibility(View.VISIBLE);
        if (mActivity instanceof ShowCalendarActivity)
            mTitleBar.setLeftImageVisibility(View.VISIBLE);
    }

    private class SimplePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            StringBuilder title = new StringBuilder();
            // Reverses the page index: index 26 with min year M gives year M + 2 and title month
            // 03, zero-padded below 10.
            int year = LunarCalendar.getMinYear() + position / 12;
            title.append(year);
            title.append('-');
            int month = position % 12 + 1 ;
            if (month < 10)
                title.append('0');
            title.append(month);
            updateTitleBar(title.toString());
            // month - 1 returns to the 0-based month that getYearMonthIndex expects, so the lookup
            // lands on this same page.
            updateMarkDay(1008, year, month - 1);
        }
    }

    @Override
    public void onCellClick(View v) {
        // The cell's tag must hold a LunarCalendar, else the cast throws ClassCastException.
        LunarCalendar lc = (LunarCalendar) v.getTag();
        // Starts from now and overwrites only day, month and year, so the time of day stays
        // current.
        Calendar calendar = Calendar.getInstance();
        int day = lc.getGregorianDate(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // Kept 1-based for the text built below, then set back 0-based on the Calendar.
        int month = lc.getGregorianDate(Calendar.MONTH) + 1;
        calendar.set(Calendar.MONTH, month - 1);
        int year = lc.getGregorianDate(Calendar.YEAR);
        calendar.set(Calendar.YEAR, year);

        String name = Utils.calendarToWeek(getActivity(), calendar);
        CharSequence lunarDay = formatter.getDayName(lc);
        CharSequence lunarMonth = formatter.getMonthName(lc);

        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(year)).append(getString(R.string.year)).append(month).append(getString(R.string.month)).append(day).append(getString(R.string.day)).append(" ").append(name);
        sb.append(" ").append(getString(R.string.lunar)).append(lunarMonth).append(lunarDay);

        // With mIsFromMain true, the default, ScheduleActivity opens, otherwise
        // ShowScheduleActivity, each given the day, the text and the user id as extras.
        Intent intent = new Intent(getActivity(),
                mIsFromMain ? ScheduleActivity.class : ShowScheduleActivity.class);
        intent.putExtra("SCHEDULE_CHOOSED_DAY", calendar);
        intent.putExtra("SCHEDULE_TIME", sb.toString());
        intent.putExtra("user_id", mUserId);
        startActivity(intent);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Inverse of the index used for pages; dayOfMonth is ignored because pages are whole
        // months.
        int index = (year - LunarCalendar.getMinYear()) * 12 + monthOfYear;
        mPager.setCurrentItem(index);
    }

    public void setIsFromMain(boolean isFromMain) {
        mIsFromMain = isFromMain;
    }

    public void setContactItem(ContactItem contactItem) {
        mContactItem = contactItem;
    }

    private int getTodayMonthIndex() {
        Calendar calendar = Calendar.getInstance();
        return (calendar.get(Calendar.YEAR) - LunarCalendar.getMinYear()) * 12 + calendar.get(Calendar.MONTH);
    }

    private int getYearMonthIndex(int year, int month) {
        return (year - LunarCalendar.getMinYear()) * 12 + month;
    }

    @Override
    public void onRightButtonClicked() {
        // mPager is null until onViewCreated runs, so a click before then does nothing.
        if (mPager != null)
            mPager.setCurrentItem(getTodayMonthIndex());
    }

    @Override
    public void onLeftButtonClicked() {
        // Only a ShowCalendarActivity host closes, matching the left image that updateTitleBar
        // shows only there.
        if (mActivity instanceof ShowCalendarActivity)
            mActivity.finish();
    }
}
