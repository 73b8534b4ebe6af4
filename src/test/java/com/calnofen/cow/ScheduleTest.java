/*
 * Tests the day screen, adding and editing an event through AddScheduleActivity's time pickers,
 * and UserAccessor's queries that filter events by range, month and day. Events and calendar cells
 * come from CalendarTest's helpers, so every UI test works on day 15 of the current month. openAt
 * shifts the default time zone for just the activity's launch, so the screen sees a chosen local
 * hour. Each save waits for the activity to finish, and the test then checks both the server list
 * and the local accessor.
 */
package com.calnofen.cow;

import static com.calnofen.cow.CalendarTest.cell;
import static com.calnofen.cow.CalendarTest.event;
import static com.calnofen.cow.CalendarTest.thisMonth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnofen.cow.activity.AddScheduleActivity;
import com.calnofen.cow.activity.MainActivity;
import com.calnofen.cow.activity.ScheduleActivity;
import com.calnofen.cow.utils.ScheduleConstant;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.EventAccessor;
import com.calnofen.cowsdk.MessageAccessor;
import com.calnofen.cowsdk.UserAccessor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** A day's schedule, adding and editing an event; rules: event filtering, time order. */
public class ScheduleTest extends AppTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps day 15 of this month in the main calendar. */
    private static ScheduleActivity openDay15() {
        MainActivity main = launch(MainActivity.class);
        // Day 15 of the month shown on launch is tapped, and the screen it opens is returned.
        cell(main, 15).performClick();
        return follow(main, ScheduleActivity.class);
    }

    /** Picks a time in the picker that the start or end row opens. */
    private static void pick(AddScheduleActivity add, int row, int hour, int minute) {
        // The idle lets the click's dialog appear before it is read as the latest one. The
        // positive button is what applies the time to the row.
        add.findViewById(row).performClick();
        idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void save(AddScheduleActivity add) throws Exception {
        add.findViewById(R.id.btn_save).performClick();
        waitUntil(add::isFinishing);
    }

    /**
     * Seconds are widened to long before multiplying, since seconds × 1000 in int would overflow
     * for current dates.
     */
    private static int hourOf(int seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void dayShowsItsEventsAndFreeContactsByRoleAndAddOpensAddSchedule() throws Exception {
        Client me = signUp(newPhone(), "小王", "教师");
        String myId = me.getUserAccessor().user().getId();
        Client free = otherUser(newPhone(), "老张", "医生");
        Client busy = otherUser(newPhone(), "老李", "律师");
        free.getUserAccessor().requestFriend(myId, "");
        busy.getUserAccessor().requestFriend(myId, "");
        me.syncAll(true);
        for (MessageAccessor m : me.getUserAccessor().listMessages()) m.accept();
        busy.friendApi().friendsUserIdSharePut(myId);
        free.friendApi().friendsUserIdSharePut(myId);
        busy.eventApi().eventsPost(event("出差", thisMonth(15), 60));
        free.eventApi().eventsPost(event("开会", thisMonth(16), 60));
        me.getUserAccessor().createEvent(event("上课", thisMonth(15), 90));
        me.syncAll(true);

        ScheduleActivity day = openDay15();
        ViewGroup events = (ViewGroup) day.findViewById(R.id.layout_events);
        // Day 15 lists only my own event; the friends' shared events are not shown among them.
        assertEquals(1, events.getChildCount());
        assertEquals("上课", ((TextView) events.getChildAt(0).findViewById(R.id.tv_event_title)).getText().toString());
        ViewGroup free15 = (ViewGroup) day.findViewById(R.id.layout_free_contacts);
        // Only the friend with no event on day 15 is listed as free, under their role.
        assertEquals(1, free15.getChildCount());
        assertEquals("医生", ((TextView) free15.getChildAt(0).findViewById(R.id.tv_role)).getText().toString());
        assertEquals("老张", ((TextView) free15.getChildAt(0).findViewById(R.id.tv_contacts)).getText().toString());

        day.findViewById(R.id.title_bar_right_text).performClick();
        Intent add = shadowOf(day).getNextStartedActivity();
        assertEquals(AddScheduleActivity.class.getName(), add.getComponent().getClassName());
        // The add action opens AddScheduleActivity with the add type; a missing extra would read
        // as 0.
        assertEquals(ScheduleConstant.TYPE_ADD_SCHEDULE, add.getIntExtra(ScheduleConstant.SCHEDULE_MODIFY_TYPE, 0));
    }

    @Test
    public void addEventThenEditItFromTheDay() throws Exception {
        Client me = signUp(newPhone(), "小王", "教师");
        UserAccessor mine = me.getUserAccessor();
        ScheduleActivity day = openDay15();
        day.findViewById(R.id.title_bar_right_text).performClick();
        AddScheduleActivity add = follow(day, AddScheduleActivity.class);
        ((TextView) add.findViewById(R.id.et_schedule_name)).setText("体检");
        pick(add, R.id.layout_start_time, 9, 0);
        pick(add, R.id.layout_end_time, 10, 30);
        save(add);
        // After the save, the server has the event and the local accessor has it on day 15,
        // starting at 9.
        assertEquals("体检", me.eventApi().eventsGet(0L).get(0).getTitle());
        List<EventAccessor> local = mine.listDayEvents(thisMonth(15), false);
        assertEquals(1, local.size());
        assertEquals(9, hourOf(local.get(0).event().getStartedAt()));

        // The day screen is launched again from the same intent so that it lists the new event.
        day = launch(ScheduleActivity.class, day.getIntent());
        ((ViewGroup) day.findViewById(R.id.layout_events)).getChildAt(0).performClick();
        Intent edit = shadowOf(day).getNextStartedActivity();
        assertEquals(ScheduleConstant.TYPE_MODIFY_SCHEDULE, edit.getIntExtra(ScheduleConstant.SCHEDULE_MODIFY_TYPE, 0));
        // Tapping the event opens the editor in modify mode, with that event's id.
        assertEquals(local.get(0).event().getId(), edit.getStringExtra(ScheduleConstant.SCHEDULE_EVENT_ID));
        add = launch(AddScheduleActivity.class, edit);
        assertEquals("体检", text(add, R.id.et_schedule_name));
        ((TextView) add.findViewById(R.id.et_schedule_name)).setText("复查");
        pick(add, R.id.layout_start_time, 14, 0);
        pick(add, R.id.layout_end_time, 15, 0);
        save(add);
        // Editing updates the event in place: there is still one event on the server, now with the
        // new title and hours.
        assertEquals(1, me.eventApi().eventsGet(0L).size());
        assertEquals("复查", me.eventApi().eventsGet(0L).get(0).getTitle());
        io.swagger.client.model.Event saved = mine.getEvent(local.get(0).event().getId()).event();
        assertEquals("复查", saved.getTitle());
        assertEquals(14, hourOf(saved.getStartedAt()));
        assertEquals(15, hourOf(saved.getEndedAt()));
    }

    /** A new event on day 15, opened while the clock reads hour:xx. */
    private static AddScheduleActivity openAt(int hour) {
        // The offset makes the local hour equal hour. With UTC at 3 and hour 23: (23 − 3 + 36) %
        // 24 − 12 = −4, so the zone is UTC−4 and the local time is 23:xx. The +36 keeps the
        // operand positive, and the result stays between −12 and 11. Minutes are not touched,
        // since the offset is whole hours.
        Intent intent = new Intent().putExtra(ScheduleConstant.SCHEDULE_CHOOSED_DAY, thisMonth(15));
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        int utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone(((hour - utc + 36) % 24 - 12) * 3600000, "at"));
        try {
            return launch(AddScheduleActivity.class, intent);
        } finally {
            // The original zone comes back in finally, so only the launch sees the shifted clock,
            // even if the launch throws.
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void startAndEndStayOrderedAfterTheFirstPickAndDefaultsStayInTheDay() {
        AddScheduleActivity late = openAt(23);
        late.findViewById(R.id.layout_start_time).performClick();
        idle();
        // At 23:xx the start picker opens at hour 23.
        assertEquals(23, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
        AddScheduleActivity add = openAt(22);
        // At 22:xx both defaults show 23:00; the defaults stay within the same day.
        assertTrue(text(add, R.id.tv_start_time).endsWith("23:00") && text(add, R.id.tv_end_time).endsWith("23:00"));
        int[][] picks = {   // row (0 start, 1 end), hour, minute, then the start and end shown after
                {0, 23, 59}, {1, 12, 0}, {0, 10, 0}, {1, 9, 0}, {0, 10, 30}, {1, 11, 15}, {0, 11, 0}};
        String[][] shown = {{"23:59", null}, {"23:59", "23:59"}, {"10:00", "23:59"}, {"10:00", "10:00"},
                {"10:00", "10:00"}, {"10:00", "11:15"}, {"11:00", "11:15"}};
        // Trace: before any end pick, start can reach 23:59. An end of 12:00 before that start is
        // raised to 23:59. Start then drops to 10:00, and an end of 9:00 is raised to 10:00. A
        // start of 10:30 after that end is refused, so start stays 10:00. End 11:15 and then start
        // 11:00 are both kept.
        for (int i = 0; i < picks.length; i++) {
            pick(add, picks[i][0] == 0 ? R.id.layout_start_time : R.id.layout_end_time, picks[i][1], picks[i][2]);
            assertTrue(i + "", text(add, R.id.tv_start_time).endsWith(shown[i][0]));
            if (shown[i][1] != null) assertTrue(i + "", text(add, R.id.tv_end_time).endsWith(shown[i][1]));
        }
    }

    @Test
    public void eventsAreFilteredByRangeMonthAndDayLeavingOutDeletedOnes() throws Exception {
        UserAccessor mine = signUp(newPhone(), "小王", "教师").getUserAccessor();
        // Months count from zero, so 4 is May. c runs from 23:30 on the 14th into the 15th. d runs
        // from 30 April into May. e is deleted right after it is created.
        EventAccessor kept = mine.createEvent(event("a", new GregorianCalendar(2030, 4, 15, 10, 0), 60));
        mine.createEvent(event("b", new GregorianCalendar(2030, 4, 20, 10, 0), 60));
        mine.createEvent(event("c", new GregorianCalendar(2030, 4, 14, 23, 30), 60));   // into the 15th
        mine.createEvent(event("d", new GregorianCalendar(2030, 3, 30, 23, 30), 60));   // into May
        mine.createEvent(event("e", new GregorianCalendar(2030, 4, 15, 12, 0), 60)).delete();

        Calendar day = new GregorianCalendar(2030, 4, 15, 8, 0);
        // The day query keeps only a. c, which starts on the 14th, is left out even though it runs
        // into the 15th. Passing true also returns the deleted e.
        assertEquals("[a]", titles(mine.listDayEvents(day, false)));
        assertEquals("[a, e]", titles(mine.listDayEvents(day, true)));
        // a starts exactly at the lower bound and is kept. b starts inside the range but ends at
        // 11:00, after the 10:59 bound, and is left out.
        assertEquals("[a]", titles(mine.listEvents(new GregorianCalendar(2030, 4, 15, 10, 0).getTime(),
                new GregorianCalendar(2030, 4, 20, 10, 59).getTime(), false)));
        java.util.HashMap<Integer, ArrayList<EventAccessor>> may = mine.listMonthEvents(2030, 4, false);
        // Events are filed under the day they start, so c appears under 14. d, which crosses from
        // April into May, appears in neither month's map.
        assertEquals("[14, 15, 20]", new java.util.TreeSet<Integer>(may.keySet()).toString());
        assertEquals("[a]", titles(may.get(15)));
        assertEquals("[b]", titles(may.get(20)));
        assertEquals("[a, e]", titles(mine.listMonthEvents(2030, 4, true).get(15)));
        assertTrue(mine.listMonthEvents(2030, 3, false).isEmpty());
        assertEquals(kept.event().getId(), mine.listDayEvents(day, false).get(0).event().getId());
    }

    /**
     * Titles are sorted so the checks do not depend on the order of the query results.
     */
    private static String titles(List<EventAccessor> events) {
        List<String> t = new ArrayList<String>();
        for (EventAccessor e : events) t.add(e.event().getTitle());
        java.util.Collections.sort(t);
        return t.toString();
    }
}
