/*
 * Robolectric tests of the contacts tab, the add-contact search, a contact's detail screen, and
 * the friend accessor's share and availability rules. Each test creates real accounts through the
 * client SDK. befriend makes a new user, has them accept my friend request, and then syncs me, so
 * that my lists and accessors see the friend. Other helpers drive the UI with synthetic touches,
 * search the view tree, and wait for the serial AsyncTask queue and the main looper before
 * asserting. MessageTest reuses these static helpers.
 */
package com.calnofen.cow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calnofen.cow.activity.*;
import com.calnofen.cow.bean.ContactItem;
import com.calnofen.cow.calendar.CalendarPagerAdapter;
import com.calnofen.cow.calendar.utils.LunarCalendar;
import com.calnofen.cow.utils.ModelUtils;
import com.calnofen.cow.utils.ScheduleConstant;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.FriendAccessor;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.swagger.client.model.Event;
import io.swagger.client.model.Message;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

/** Contacts, adding one, a contact's detail; share relations and availability. */
public class ContactTest extends AppTestBase {

    static String id(Client c) {
        return c.getUserAccessor().user().getId();
    }

    /** I ask a new user, who accepts; then I sync. */
    static Client befriend(Client me, String name, String role) throws Exception {
        // The sync comes last, so my local data sees the friendship the other user has just
        // accepted on the server.
        Client other = otherUser(newPhone(), name, role);
        accepted(me, other);
        me.syncAll(true);
        return other;
    }

    static void accepted(Client me, Client other) throws Exception {
        me.getUserAccessor().requestFriend(id(other), "");
        // Accepts the first pending friend message that reached other; if received finds none it
        // returns null, and getId then throws a NullPointerException.
        other.messageApi().messagesMessageIdActionActionPut(received(other, "friend").getId(), "accept");
    }

    /** A pending request of the given type that reached c. */
    static Message received(Client c, String type) throws Exception {
        // Returns the first message, in the order the API lists them, whose type matches and whose
        // status is 0; returns null if there is none.
        for (Message m : c.messageApi().messagesGet(0L)) {
            if (m.getType().equals(type) && m.getStatus() == 0) return m;
        }
        return null;
    }

    /** Drags the pull-to-refresh wrapper down from the top and lets go. */
    static void pull(View wrapper) {
        // Four events at x = 50: down at y 20, moves to 120 and then 220, and up at 220. That is a
        // 200-pixel downward drag, with the events 1 ms apart, all sent through the wrapper's
        // dispatchTouchEvent.
        float[] ys = {20, 120, 220, 220};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 50, ys[i], 0));
        }
        // Runs whatever the release posted to the main looper, such as the refresh that starts the
        // sync.
        idle();
    }

    /** Pulls, and once the sync has posted its reload, leaves the main screen before that runs. */
    static void pullAndLeave(View wrapper, ActivityController<MainActivity> main) throws Exception {
        pull(wrapper);
        // Polls for up to 500 × 20 ms, about 10 s, and stops as soon as the main looper has
        // something queued. The screen is then destroyed, and the final idle runs the queued
        // reload after destroy, so any exception the reload throws there fails the test.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        main.pause().stop().destroy();
        idle();
    }

    /** Waits until the AsyncTasks queued so far have run and posted back. */
    static void finishTasks() throws Exception {
        // SERIAL_EXECUTOR runs its tasks one at a time in the order they were given, so this
        // marker runs only after every AsyncTask queued before it. The idle after the wait then
        // delivers the results those tasks posted back to the main thread.
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil(done::get);
        idle();
    }

    /**
     * Depth-first, parent before children; returns the first view that matches, or null.
     */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), p);
            if (r != null) return r;
        }
        return null;
    }

    static String title(Activity a) {
        // The lookup is scoped to title_bar, so it reads that bar's title and not some other view
        // with the same id.
        return ((TextView) a.findViewById(R.id.title_bar).findViewById(R.id.title_bar_title)).getText().toString();
    }

    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Position 0 is skipped; items from 1 on are ContactItems. Rows of type 1 are role
        // headings and are put in brackets, so "[医生]老王" means a heading row followed by a contact
        // row.
        for (int i = 1; i < list.getCount(); i++) {
            ContactItem item = (ContactItem) list.getItemAtPosition(i);
            sb.append(item.type == 1 ? "[" + item.name + "]" : item.name);
        }
        return sb.toString();
    }

    /** Today at the hour, in epoch seconds. */
    static int at(int hour) {
        // Seconds are zeroed and the division by 1000 drops the milliseconds. Calendar is lenient,
        // so hour 24 (from event(…, 23)) rolls over to midnight of the next day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return (int) (c.getTimeInMillis() / 1000);
    }

    /**
     * Runs from the top of the hour to the next one, today, with no note set.
     */
    static Event event(String title, int hour) {
        Event e = new Event();
        e.setTitle(title);
        e.setStartedAt(at(hour));
        e.setEndedAt(at(hour + 1));
        return e;
    }

    @Test
    public void contactsGroupedByRoleRefreshOnPullAndOpenTheTappedContact() throws Exception {
        Client me = signUp(newPhone(), "小李", "教师");
        befriend(me, "老王", "医生");
        befriend(me, "小张", "律师");
        ActivityController<MainActivity> controller = start(MainActivity.class);
        MainActivity main = controller.get();
        main.findViewById(R.id.layout_contact).performClick();
        idle();
        PullToRefreshListView wrapper = (PullToRefreshListView) main.findViewById(R.id.list);
        ListView list = wrapper.getRefreshableView();
        // The rows string is also the failure message, so a failed check shows the whole list.
        assertTrue(rows(list), rows(list).contains("[医生]老王") && rows(list).contains("[律师]小张"));

        // The new friend is accepted on the server but not synced locally; only the pull's refresh
        // can bring them into the list, and that refresh runs asynchronously, hence the wait.
        accepted(me, otherUser(newPhone(), "阿强", "司机"));
        pull(wrapper);
        waitUntil(() -> rows(list).contains("[司机]阿强"));

        // Position 2 is clicked, and the detail screen's title must match the name of the item at
        // that position.
        ContactItem first = (ContactItem) list.getItemAtPosition(2);
        list.performItemClick(null, 2, 2);
        assertEquals(first.name, title(follow(main, ContactDetailActivity.class)));
        pullAndLeave(wrapper, controller);
    }

    @Test
    public void searchAUserAndSendAFriendRequestUnknownUserIsReported() throws Exception {
        Client me = signUp(newPhone(), "小李", "教师");
        String phone = newPhone();
        Client other = otherUser(phone, "老王", "医生");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.layout_contact).performClick();
        idle();
        // More than one view carries title_bar_right_image, so the one on screen is picked.
        find(main.getWindow().getDecorView(), v -> v.getId() == R.id.title_bar_right_image && v.isShown()).performClick();
        AddContactActivity add = follow(main, AddContactActivity.class);
        ListView list = (ListView) add.findViewById(R.id.list_search_contact);

        ((TextView) add.findViewById(R.id.et_search)).setText(newPhone());
        add.findViewById(R.id.btn_search).performClick();
        // A search for a phone number that has no account must raise an alert dialog with this
        // title; the search is asynchronous, so the test polls for it.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "用户不存在".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

        ((TextView) add.findViewById(R.id.et_search)).setText(phone);
        add.findViewById(R.id.btn_search).performClick();
        // A registered phone number yields exactly one result row, at position 0.
        waitUntil(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        AddContactDetailActivity detail = follow(add, AddContactDetailActivity.class);
        assertEquals("老王", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        detail.findViewById(R.id.btn_add_friend).performClick();
        waitUntil(detail::isFinishing);
        // The friend request that reached the other user must name me as its sender.
        assertEquals(id(me), received(other, "friend").getFromUserinfos().get(0).getId());
    }

    @Test
    public void aContactCanBeCalledSharedWithAskedAndTheirScheduleViewed() throws Exception {
        Client me = signUp(newPhone(), "小李", "教师");
        Client other = befriend(me, "老王", "医生");
        // The detail screen takes its contact from the CONTACT_ITEM extra, built from my synced
        // friend accessor.
        Intent intent = new Intent(app, ContactDetailActivity.class).putExtra(ScheduleConstant.CONTACT_ITEM,
                ModelUtils.friend2ContactItem(me.getUserAccessor().getFriend(id(other))));
        ContactDetailActivity detail = launch(ContactDetailActivity.class, intent);
        detail.findViewById(R.id.iv_call).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Tapping call starts ACTION_CALL with a tel: URI made from the contact's cell phone.
        assertEquals("tel:" + other.getUserAccessor().user().getCellPhone(), call.getDataString());

        TextView share = (TextView) detail.findViewById(R.id.btn_share);
        share.performClick();
        // The share button flips between two labels, and each flip waits for its async call. After
        // sharing, the other user's friend list reports the relation as "from".
        waitUntil(() -> share.getText().toString().equals("取消共享"));
        assertEquals("from", other.friendApi().friendsGet(0L).get(0).getShareRelation());
        share.performClick();
        waitUntil(() -> share.getText().toString().equals("共享我的日程"));

        detail.findViewById(R.id.btn_be_share).performClick();
        // When their schedule is not shared with me, this button sends a share request;
        // finishTasks waits until it has been sent so that received can find it.
        finishTasks();
        other.messageApi().messagesMessageIdActionActionPut(received(other, "share").getId(), "accept");
        other.getUserAccessor().createEvent(event("出诊", 10));
        me.syncAll(true);
        // The extra is rebuilt after the sync so the relaunched screen knows the schedule is now
        // shared, and the same button then opens their calendar.
        intent.putExtra(ScheduleConstant.CONTACT_ITEM, ModelUtils.friend2ContactItem(me.getUserAccessor().getFriend(id(other))));
        detail = launch(ContactDetailActivity.class, intent);
        detail.findViewById(R.id.btn_be_share).performClick();
        ShowCalendarActivity cal = follow(detail, ShowCalendarActivity.class);
        ViewPager pager = (ViewPager) cal.findViewById(R.id.pager);
        View page = ((CalendarPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        View cell = find(page, v -> v.getTag() instanceof LunarCalendar
                && ((LunarCalendar) v.getTag()).getGregorianDate(Calendar.DAY_OF_MONTH) == day);
        // Today's cell is activated because of the friend's event at 10:00.
        assertTrue(cell.isActivated());
        cell.performClick();
        ShowScheduleActivity show = follow(cal, ShowScheduleActivity.class);
        assertNotNull(find(show.findViewById(R.id.layout_events),
                v -> v instanceof TextView && ((TextView) v).getText().toString().equals("出诊")));
    }

    @Test
    public void shareRelationsFollowShareCallsAndBusyDaysAreNotAvailable() throws Exception {
        Client me = signUp(newPhone(), "小李", "教师");
        Client other = befriend(me, "老王", "医生");
        FriendAccessor f = me.getUserAccessor().getFriend(id(other));
        assertFalse(f.isSharedTo() || f.isSharedFrom());
        f.enableShare();
        assertTrue(f.isSharedTo() && !f.isSharedFrom());
        other.friendApi().friendsUserIdSharePut(id(me));
        other.getUserAccessor().createEvent(event("出诊", 10));
        me.syncAll(true);
        f = me.getUserAccessor().getFriend(id(other));
        assertTrue(f.isSharedTo() && f.isSharedFrom());
        // disableShare clears only my side, so the other user's share to me stays.
        f.disableShare();
        assertTrue(!f.isSharedTo() && f.isSharedFrom());

        Calendar day = Calendar.getInstance();
        // The friend's event sits from 10:00 to 11:00 today, so today is busy; tomorrow has no
        // event and is available.
        assertFalse(f.availableAtDay(day));
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertTrue(f.availableAtDay(day));
    }
}
