/*
 * Robolectric tests that drive MainActivity's tabs, its unread-message badge and its month
 * calendar pages, and that check lunar date naming and the user accessor's new-message counter
 * directly. The helpers build events at a given day of the current month. They find a day's cell
 * by walking the grid of the ViewPager's current page and matching the LunarCalendar tag each cell
 * carries. UI tests sign up a user before starting the activity, and they call idle after clicks
 * so that posted work runs before the asserts.
 */
package com.calnofen.cow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnofen.cow.activity.MainActivity;
import com.calnofen.cow.calendar.CalendarPagerAdapter;
import com.calnofen.cow.calendar.utils.DateFormatter;
import com.calnofen.cow.calendar.utils.LunarCalendar;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.UserAccessor;

import io.swagger.client.model.Event;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Main tabs, unread badge, month calendar; rules: lunar dates, new-message count. */
public class CalendarTest extends AppTestBase {

    /**
     * Start and end are stored as epoch seconds cast to int, with the end placed minutes × 60
     * seconds after the start; for example, 90 minutes puts the end 5400 s later. The note is set
     * to an empty string rather than left unset.
     */
    static Event event(String title, Calendar start, int minutes) {
        Event e = new Event();
        e.setTitle(title);
        e.setNote("");
        e.setStartedAt((int) (start.getTimeInMillis() / 1000));
        e.setEndedAt((int) (start.getTimeInMillis() / 1000) + minutes * 60);
        return e;
    }

    /** 10:00 on the given day of this month. */
    static Calendar thisMonth(int day) {
        // Year and month come from the current clock, so the same day number points into whichever
        // month the test runs in; days 15 and 16, used by the tests, exist in every month.
        Calendar c = Calendar.getInstance();
        return new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, 10, 0);
    }

    /**
     * Goes through the adapter's fragment for the current item, so it needs that fragment's view
     * to exist already; it reads the grid of the page in view, not of any other page.
     */
    private static ViewGroup page(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        return (ViewGroup) ((CalendarPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView()
                .findViewById(R.id.calendar_grid);
    }

    /** The cell of the given day of the shown month. */
    static TextView cell(MainActivity main, int day) {
        // Scans every row and every child of each row, and returns the first cell whose
        // LunarCalendar tag has the wanted Gregorian day of month; cells without such a tag are
        // skipped.
        ViewGroup grid = page(main);
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                Object tag = row.getChildAt(i).getTag();
                if (tag instanceof LunarCalendar && ((LunarCalendar) tag).getGregorianDate(Calendar.DAY_OF_MONTH) == day)
                    return (TextView) row.getChildAt(i);
            }
        }
        // An AssertionError fails the test and names the missing day, instead of handing a null to
        // the caller.
        throw new AssertionError("no cell " + day);
    }

    /**
     * On the calendar this title is the year and month of the page in view, in yyyy-MM form.
     */
    private static String title(android.app.Activity root) {
        return ((TextView) root.findViewById(R.id.title_bar_title)).getText().toString();
    }

    @Test
    public void tabsSwitchFragmentsAndBadgeCountsNewMessagesUntilMessagesTabOpens() throws Exception {
        Client me = signUp(newPhone(), "小王", "教师");
        ActivityController<MainActivity> controller = start(MainActivity.class);
        MainActivity main = controller.get();
        // The two arrays pair up by index: clicking tabs[t] must leave only shown[t] on screen.
        // Schedule is last, so the loop ends back on the calendar.
        int[] tabs = {R.id.layout_contact, R.id.layout_message, R.id.layout_setting, R.id.layout_schedule};
        int[] shown = {R.id.list, R.id.list_message, R.id.layout_logout, R.id.pager};
        for (int t = 0; t < tabs.length; t++) {
            main.findViewById(tabs[t]).performClick();
            idle();
            for (int v = 0; v < shown.length; v++) {
                View view = main.findViewById(shown[v]);
                // A view that findViewById cannot reach counts as hidden; the "t/v" message names
                // the failing tab and view pair.
                assertEquals(t + "/" + v, t == v, view != null && view.isShown());
            }
        }
        TextView badge = (TextView) main.findViewById(R.id.tv_message_indicator);
        // A freshly signed-up user has no messages, so the badge starts hidden.
        assertEquals(View.GONE, badge.getVisibility());

        // The friend request reaches this user only through syncAll; after that, the badge shows
        // the count as text, here "1".
        otherUser(newPhone(), "老张", "医生").getUserAccessor().requestFriend(me.getUserAccessor().user().getId(), "hi");
        me.syncAll(true);
        idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // No idle follows this click, so hiding the badge and zeroing the accessor's count must
        // both happen inside the click itself.
        main.findViewById(R.id.layout_message).performClick();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, me.getUserAccessor().getNewMessageCount());

        controller.recreate(); // a rotation: the schedule tab alone, not over the restored tabs
        idle();
        // The message tab was the last one selected, yet after recreate the container holds
        // exactly one child and it is the calendar pager.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.container)).getChildCount());
        assertTrue(controller.get().findViewById(R.id.pager).isShown());
    }

    @Test
    public void calendarOpensOnThisMonthWithLunarNamesTodayReturnsAndEventDaysMarked() throws Exception {
        Client me = signUp(newPhone(), "小王", "教师");
        // The event is created before launch, so the first page drawn must already mark day 15.
        me.getUserAccessor().createEvent(event("会议", thisMonth(15), 60));
        MainActivity main = launch(MainActivity.class);
        String month = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
        assertEquals(month, title(main));

        // The first cell's month matches the clock's month, which shows the first page is this
        // month and not a neighbouring one.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), ((LunarCalendar) cell(main, 1).getTag()).getGregorianDate(Calendar.MONTH));
        DateFormatter names = new DateFormatter(main.getResources());
        int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            LunarCalendar lc = (LunarCalendar) cell(main, d).getTag();
            // Each cell reads the day number, a newline, then a lunar name: the month's name on
            // lunar day 1, and the day's name on any other day.
            String name = lc.getLunarDay() == 1 ? names.getMonthName(lc) : names.getDayName(lc);
            assertEquals(d + "\n" + name, cell(main, d).getText().toString());
            // Only day 15, the day holding the event, is activated.
            assertEquals(d == 15, cell(main, d).isActivated());
        }

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // The page index on launch is remembered as today's. Moving three pages ahead must change
        // the title, and the right title-bar text must bring back both that index and the month
        // title.
        int today = pager.getCurrentItem();
        pager.setCurrentItem(today + 3);
        idle();
        assertFalse(month.equals(title(main)));
        main.findViewById(R.id.title_bar_right_text).performClick();
        idle();
        assertEquals(today, pager.getCurrentItem());
        assertEquals(month, title(main));

        main.findViewById(R.id.title_bar_title).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the month in view. Its months count from zero, so updateDate(2030,
        // 5, 1) means June, and the title then reads 2030-06.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), picker.getDatePicker().getMonth());
        picker.updateDate(2030, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2030-06", title(main));
    }

    @Test
    public void lunarDatesMatchKnownOnesIncludingLeapMonth() {
        DateFormatter names = new DateFormatter(app.getResources());
        // As in java.util.Calendar, the month argument counts from zero, so {2024, 1, 10} is 10
        // February 2024, the first day of the lunar year. The 2023 dates cover the first day of
        // the leap second month, then the next month's first two days.
        int[][] dates = {{2024, 1, 10}, {2023, 2, 22}, {2023, 3, 20}, {2023, 3, 21}};
        String[] expected = {"正月初一", "闰二月初一", "三月初一", "三月初二"};
        for (int i = 0; i < dates.length; i++) {
            LunarCalendar lc = new LunarCalendar(dates[i][0], dates[i][1], dates[i][2]);
            assertEquals(expected[i], names.getMonthName(lc) + names.getDayName(lc));
        }
        // The day before the lunar new year still belongs to the old lunar year.
        assertEquals(2023, new LunarCalendar(2024, 1, 9).getLunarYear());
    }

    @Test
    public void newMessageCountGrowsByChangedMessagesOfEachSyncAndClears() throws Exception {
        Client me = signUp(newPhone(), "小王", "教师");
        UserAccessor mine = me.getUserAccessor();
        String myId = mine.user().getId();
        otherUser(newPhone(), "甲", "医生").getUserAccessor().requestFriend(myId, "1");
        otherUser(newPhone(), "乙", "医生").getUserAccessor().requestFriend(myId, "2");
        // Each syncMessages(true) returns the messages it picked up and adds their number to the
        // count: two requests give 2, a third gives 3, and a sync that picks up nothing adds 0.
        // Only clearNewMessageCount brings the count back to zero.
        assertEquals(2, mine.syncMessages(true).size());
        assertEquals(2, mine.getNewMessageCount());
        otherUser(newPhone(), "丙", "医生").getUserAccessor().requestFriend(myId, "3");
        mine.syncMessages(true);
        assertEquals(3, mine.getNewMessageCount());
        mine.syncMessages(true);
        assertEquals(3, mine.getNewMessageCount());
        mine.clearNewMessageCount();
        assertEquals(0, mine.getNewMessageCount());
    }
}
