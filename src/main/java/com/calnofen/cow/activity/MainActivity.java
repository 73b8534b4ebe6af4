/*
 * Hosts four tabs (schedule, contacts, messages, settings), switching among lazily created
 * fragments in one container by hiding the current one and showing or adding the chosen one. Each
 * tab layout's click marks its tab view selected and calls setContainer with that tab's
 * MainActivities ordinal, while mCurrentIndex remembers which one is shown. The activity listens
 * to the client's sync events to refresh the new-message badge, and on create also starts feedback
 * sync, auto sync and two update checks.
 */
package com.calnofen.cow.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.calnofen.cow.R;
import com.calnofen.cow.autosync.AutoSyncer;
import com.calnofen.cow.fragment.CalendarFragment;
import com.calnofen.cow.fragment.ContactFragment;
import com.calnofen.cow.fragment.MessageFragment;
import com.calnofen.cow.fragment.SettingFragment;
import com.calnofen.cow.tasks.CheckUpgradeTask;
import com.calnofen.cowsdk.Client;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseFragmentActivity
        implements View.OnClickListener, Client.SyncListener {

    public static final String TAG_FRAGMENT = "TAG_FRAGMENT";
    private FragmentManager mFragmentManager;
    /**
     * -1 means no fragment has been added yet; setContainer then adds rather than hiding a current
     * one.
     */
    private int mCurrentIndex = -1;
    private View mScheduleView;
    private View mContactView;
    private View mMessageView;
    private View mSettingView;
    private View mTvSchedule;
    private View mTvContact;
    private View mTvMessage;
    private View mTvSetting;
    private TextView mTvMsgIndicator;

    /**
     * Each is created once by createFragmentById and kept, so switching tabs reuses the same
     * instance and its state.
     */
    private Fragment mScheduleFragment;
    private Fragment mContactFragment;
    private Fragment mSettingFragment;
    private Fragment mMessageFragment;

    @Override
    public void onSyncStarted() {

    }

    @Override
    public void onSyncFinished(boolean ok, int newFriends, int newMessages, int newEvents) {
        // The badge is a view, so the refresh is posted to the UI thread; the counts passed in are
        // not used, and the count is read again from the user accessor.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMessageIndicator();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are restored: the tabs below are added anew, as on a first start, and
        // restored ones would stay under them.
        super.onCreate(null);
        setContentView(R.layout.main_layout);
        initViews();
        // Must be set before performClick below, which goes through setContainer and uses it.
        mFragmentManager = getSupportFragmentManager();
        // Simulates a tab click so the schedule fragment is added and its tab marked selected on
        // start.
        mScheduleView.performClick();
        refreshMessageIndicator();

        // Paired with removeSyncListener in onDestroy, so the listener added here is dropped when
        // the activity goes away.
        Client.getInstance(getApplicationContext()).addSyncListener(this);

        FeedbackAgent agent = new FeedbackAgent(getApplicationContext());
        agent.sync();
        AutoSyncer.enableAutoSync(getApplicationContext());
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        try {
            // Passes the installed versionCode widened to long; a NameNotFoundException skips the
            // check and is only printed.
            new CheckUpgradeTask(this, getPackageName(),
                    (long) getPackageManager().getPackageInfo(getPackageName(), 0).versionCode).execute();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Client.getInstance(getApplicationContext()).removeSyncListener(this);
        super.onDestroy();
    }


    private void initViews() {
        mScheduleView = findViewById(R.id.layout_schedule);
        mContactView = findViewById(R.id.layout_contact);
        mMessageView = findViewById(R.id.layout_message);
        mSettingView = findViewById(R.id.layout_setting);
        mTvSchedule = findViewById(R.id.tab_schedule);
        mTvContact = findViewById(R.id.tab_contact);
        mTvMessage = findViewById(R.id.tab_message);
        mTvSetting = findViewById(R.id.tab_setting);
        mTvMsgIndicator = (TextView) findViewById(R.id.tv_message_indicator);
        mScheduleView.setOnClickListener(this);
        mContactView.setOnClickListener(this);
        mMessageView.setOnClickListener(this);
        mSettingView.setOnClickListener(this);
    }

    @Override
    protected void updateTitleBar() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_schedule:
                mTvSchedule.setSelected(true);
                mTvContact.setSelected(false);
                mTvMessage.setSelected(false);
                mTvSetting.setSelected(false);
                setContainer(MainActivities.Schedule.ordinal());
                break;
            case R.id.layout_contact:
                mTvSchedule.setSelected(false);
                mTvContact.setSelected(true);
                mTvMessage.setSelected(false);
                mTvSetting.setSelected(false);
                setContainer(MainActivities.Contacts.ordinal());
                break;
            case R.id.layout_message:
                // The unread count is cleared before the refresh, so opening the messages tab
                // hides the badge.
                Client.getInstance(getApplicationContext()).getUserAccessor().clearNewMessageCount();
                refreshMessageIndicator();
                mTvSchedule.setSelected(false);
                mTvContact.setSelected(false);
                mTvMessage.setSelected(true);
                mTvSetting.setSelected(false);
                setContainer(MainActivities.Messages.ordinal());
                break;
            case R.id.layout_setting:
                mTvSchedule.setSelected(false);
                mTvContact.setSelected(false);
                mTvMessage.setSelected(false);
                mTvSetting.setSelected(true);
                setContainer(MainActivities.Setting.ordinal());
                break;
        }
    }


    /**
     * Maps a MainActivities ordinal to its cached fragment, creating it on first use; an ordinal
     * outside the four constants gives null.
     */
    private Fragment createFragmentById(int id) {
        Fragment fragment = null;
        if (MainActivities.Schedule.ordinal() == id) {
            if (mScheduleFragment == null) {
                mScheduleFragment = new CalendarFragment();
            }
            fragment = mScheduleFragment;
        } else if (MainActivities.Contacts.ordinal() == id) {
            if (mContactFragment == null) {
                mContactFragment = new ContactFragment();
            }
            fragment = mContactFragment;
        } else if (MainActivities.Messages.ordinal() == id) {
            if (mMessageFragment == null) {
                mMessageFragment = new MessageFragment();
            }
            fragment = mMessageFragment;
        } else if (MainActivities.Setting.ordinal() == id) {
            if (mSettingFragment == null) {
                mSettingFragment = new SettingFragment();
            }
            fragment = mSettingFragment;
        }

        return fragment;

    }


    /**
     * Does nothing when the tab is already shown. The first call adds the fragment; later calls
     * hide the current one and show the target if it was added before, or add it otherwise.
     * Example: going from schedule (0) to contacts (1) the first time hides the calendar and adds
     * the contact fragment; going back to 0 hides contacts and shows the calendar.
     * commitAllowingStateLoss lets the switch go through even after state has been saved.
     */
    private void setContainer(int id) {
        if (mCurrentIndex != id) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            Fragment fragment = createFragmentById(id);
            if (mCurrentIndex == -1) {
                ft.add(R.id.container, fragment);
            } else if (fragment.isAdded()) {
                ft.hide(getCurrentFragment(mCurrentIndex)).show(fragment);
            } else {
                ft.hide(getCurrentFragment(mCurrentIndex)).add(R.id.container, fragment);
            }
            ft.commitAllowingStateLoss();
            mCurrentIndex = id;
        }
    }

    /**
     * Returns the cached fragment for the index; since that tab was shown, it already exists and
     * no new one is made.
     */
    private Fragment getCurrentFragment(int id) {
        return createFragmentById(id);
    }

    /**
     * The string "0" hides the badge; any other count is shown as its text.
     */
    private void updateMessageIndicator(String num) {
        if (num.equals("0")) {
            mTvMsgIndicator.setVisibility(View.GONE);
        } else {
            mTvMsgIndicator.setText(num);
            mTvMsgIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void refreshMessageIndicator() {
        int newMsgCount = Client.getInstance(getApplicationContext()).getUserAccessor().getNewMessageCount();
        updateMessageIndicator(String.valueOf(newMsgCount));
    }

    /**
     * The ordinals serve as tab ids in setContainer, so reordering the constants changes which id
     * each tab uses; each toString returns the constant's own name.
     */
    public enum MainActivities {
        Schedule {
            @Override
            public String toString() {
                return "Schedule";
            }
        },

        Contacts {
            @Override
            public String toString() {
                return "Contacts";
            }
        },

        Messages {
            @Override
            public String toString() {
                return "Messages";
            }
        },

        Setting {
            @Override
            public String toString() {
                return "Setting";
            }
        }
    }
}
