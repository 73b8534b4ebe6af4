/*
 * Tests the SDK Client's sync against the stub server, the app's alarm-driven auto sync, the
 * upgrade offer and the SDK's event calls. One user's server-side actions, such as friend requests
 * and shared messages, are pulled in by the other user's syncAll, and the counts arrive through a
 * SyncListener. SignedBuilds replaces archive parsing, so the upgrade test chooses which
 * signatures a downloaded build appears to carry. The test sets them through a static field and
 * clears it in finally.
 */
package com.calnofen.cow;

import static com.calnofen.cow.ContactTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.calnofen.cow.activity.MainActivity;
import com.calnofen.cow.autosync.AutoSyncer;
import com.calnofen.cow.bean.CowConfig;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.EventAccessor;
import com.calnofen.cowsdk.UserAccessor;

import io.swagger.client.model.Event;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.Calendar;

/** Sync, the upgrade check, the SDK's event calls. */
public class SyncTest extends AppTestBase {

    /**
     * Robolectric parses no downloaded build (its getPackageArchiveInfo gives null: it reads no
     * certificates), so while signatures is set, a build is read as signed with them.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class SignedBuilds extends ShadowApplicationPackageManager {
        /**
         * Static, so a value would carry over into later tests; null falls through to
         * Robolectric's parsing.
         */
        static Signature[] signatures;

        @Implementation
        protected PackageInfo getPackageArchiveInfo(String path, int flags) {
            // Every path gets the same signatures; the file itself is never read.
            if (signatures == null) return super.getPackageArchiveInfo(path, flags);
            PackageInfo info = new PackageInfo();
            info.signatures = signatures;
            return info;
        }
    }

    @Test
    public void syncIsIncrementalByJournalIdAndWaitsForItsIntervalUnlessForced() throws Exception {
        Client me = signUp(newPhone(), "小李", "教师");
        Client a = otherUser(newPhone(), "阿甲", "医生");
        // A one-element array lets the anonymous listener hand back the latest message count.
        int[] messages = new int[1];
        me.addSyncListener(new Client.SyncListener() {
            public void onSyncStarted() {}

            public void onSyncFinished(boolean ok, int friends, int msgs, int events) {
                messages[0] = msgs;
            }
        });
        a.getUserAccessor().requestFriend(id(me), "");
        me.syncAll(false);
        assertEquals(1, messages[0]);
        a.messageApi().messagesPost(id(me), "share", "");
        // The shared message is already on the server, but an unforced sync inside its interval
        // fetches nothing, so the count reads 0. The forced sync then gives 1 new message, 2 in
        // total with the friend request.
        me.syncAll(false);
        assertEquals(0, messages[0]);
        me.syncAll(true);
        assertEquals(1, messages[0]);
        assertEquals(2, me.getUserAccessor().listMessages().size());
        me.getUserAccessor().requestFriend(id(a), "");
        assertTrue(a.syncAll(true)); // a keeps no store

        // The highest journal id among stored messages must come back as the message sync point
        // after the client is reset and initialised again.
        long last = 0;
        for (com.calnofen.cowsdk.MessageAccessor m : me.getUserAccessor().listMessages()) {
            last = Math.max(last, m.message().getJournalid());
        }
        resetClient();
        Client.init(CowConfig.Endpoint, app);
        assertEquals(last, (long) Client.getInstance().getUserAccessor().messageSyncPoint().getJournalid());
    }

    @Test
    public void autoSyncAlarmRepeatsEveryTenMinutesAndSyncs() throws Exception {
        Client me = signUp(newPhone(), "小李", "教师");
        AutoSyncer.enableAutoSync(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 10 * 60 * 1000 ms is ten minutes; RTC_WAKEUP alarms wake the device.
        assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        otherUser(newPhone(), "阿甲", "医生").getUserAccessor().requestFriend(id(me), "");
        // Stays null until the sync finishes, so waitUntil can tell when it is done; it records
        // whether the latest wake lock was held then.
        Boolean[] awake = new Boolean[1];
        me.addSyncListener(new Client.SyncListener() {
            public void onSyncStarted() {}

            public void onSyncFinished(boolean ok, int friends, int msgs, int events) {
                awake[0] = ShadowPowerManager.getLatestWakeLock().isHeld();
            }
        });
        alarms.fireAlarm(alarm);
        waitUntil(() -> awake[0] != null);
        assertTrue(awake[0]); // the wake lock lasts the whole sync
        waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(1, me.getUserAccessor().listMessages().size());
    }

    @Test
    @Config(shadows = SignedBuilds.class)
    public void aNewerBuildIsOfferedOnlyWhenItsSignaturesMatch() throws Exception {
        signUp(newPhone(), "小李", "教师");
        String pkg = app.getPackageName();
        File build = new File("target/resources.ap_");
        Signature mine = new Signature("c0ffee");
        // The installed package is given the single signature mine, which the first offered build
        // matches.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = new Signature[] {mine};
        try {
            // Version 2 is offered as an upgrade, and the build file serves as the download; only
            // its length is compared later.
            server.setUpgrade(pkg, 2, build);
            SignedBuilds.signatures = new Signature[] {mine};
            MainActivity main = launch(MainActivity.class);
            finishTasks();
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("版本升级", shadowOf(offer).getTitle());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content", install.getData().getScheme()); // the installer reads no private file
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertEquals(build.length(), org.apache.commons.io.IOUtils.toByteArray(
                    app.getContentResolver().openInputStream(install.getData())).length);

            // None of the next three launches may offer anything: a build with another signature,
            // a build whose signatures Robolectric cannot read, and version 0. The latest alert
            // dialog therefore stays the first offer.
            SignedBuilds.signatures = new Signature[] {new Signature("bad0")};
            launch(MainActivity.class);
            finishTasks();
            SignedBuilds.signatures = null;
            launch(MainActivity.class);
            finishTasks();
            server.setUpgrade(pkg, 0, build);
            launch(MainActivity.class);
            finishTasks();
            assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(ShadowLog.getLogsForTag("com.calnofen.cow").get(0).msg.startsWith("No newer"));
            // After all four launches, exactly one dangqi- file remains in the cache directory.
            assertEquals(1, app.getCacheDir().list((dir, name) -> name.startsWith("dangqi-")).length);
        } finally {
            SignedBuilds.signatures = null;
            server.setUpgrade(pkg, 0, build);
        }
    }

    @Test
    public void sdkEventsAreCreatedUpdatedAndDeletedOutOfTheLists() throws Exception {
        UserAccessor me = signUp(newPhone(), "小李", "教师").getUserAccessor();
        // The update sets only the title, yet the start time below is still at(10), so fields left
        // unset keep their values.
        EventAccessor e = me.createEvent(event("开会", 10));
        Event change = new Event();
        change.setTitle("改期");
        e.update(change);
        Calendar day = Calendar.getInstance();
        assertEquals("改期", me.listDayEvents(day, false).get(0).event().getTitle());
        assertEquals(at(10), (int) me.getEvent(e.event().getId()).event().getStartedAt());
        // The month result is looked up by day of month, and today's entry holds the one event.
        assertEquals(1, me.listMonthEvents(day.get(Calendar.YEAR), day.get(Calendar.MONTH), false)
                .get(day.get(Calendar.DAY_OF_MONTH)).size());

        // Deleting only marks the event: getEvent still finds it with isDeleted set, the lists
        // leave it out, and listDayEvents with true includes it.
        e.delete();
        assertTrue(me.getEvent(e.event().getId()).event().getIsDeleted());
        assertTrue(me.listDayEvents(day, false).isEmpty());
        assertTrue(me.listMonthEvents(day.get(Calendar.YEAR), day.get(Calendar.MONTH), false).isEmpty());
        assertEquals(1, me.listDayEvents(day, true).size());
    }
}
