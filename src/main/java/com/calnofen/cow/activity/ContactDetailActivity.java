/*
 * Shows one contact's job, location and phone plus the two sharing states between the user and
 * that contact, and lets the user call, toggle sharing, or ask for or view the contact's schedule.
 * The contact comes from the CONTACT_ITEM extra and is held in mContactItem, which updateUI reads
 * to set both status labels and button texts. Server calls run in AsyncTasks that show a progress
 * dialog, call the cowsdk FriendAccessor on a background thread, and return any ApiException as
 * the task result, null meaning success. Only toggleShare replaces mContactItem with fresh data
 * afterward.
 */
package com.calnofen.cow.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnofen.cow.R;
import com.calnofen.cow.bean.ContactItem;
import com.calnofen.cow.utils.ActivityUtils;
import com.calnofen.cow.utils.ModelUtils;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.FriendAccessor;
import com.calnofen.cowsdk.UserAccessor;

import io.swagger.client.ApiException;

public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {

    private ContactItem mContactItem;
    private Button mBtnShare;
    private Button mBtnBeShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Read before setContentView and initViews, which fill the views from this contact.
            mContactItem = (ContactItem) intent.getSerializableExtra("CONTACT_ITEM");
        }
        setContentView(R.layout.contact_detail_layout);
        initViews();
    }

    @Override
    protected void updateTitleBar() {
        mTitleBar.setTitleText(mContactItem.getName());
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_job)).setText(mContactItem.getJob());
        ((TextView) findViewById(R.id.tv_location)).setText(mContactItem.getLocation());
        ((TextView) findViewById(R.id.tv_phone)).setText(mContactItem.getNumber());
        findViewById(R.id.iv_call).setOnClickListener(this);
        mBtnShare = (Button) findViewById(R.id.btn_share);
        mBtnShare.setOnClickListener(this);
        mBtnBeShare = (Button) findViewById(R.id.btn_be_share);
        mBtnBeShare.setOnClickListener(this);
        updateUI();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_call: {
                // ACTION_CALL dials at once rather than opening the dialer, so it needs the
                // call-phone permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mContactItem.getNumber()));
                startActivity(intent);
            }
            break;
            case R.id.btn_share: {
                toggleShare();
            }
            break;
            case R.id.btn_be_share: {
                // One button serves two purposes: it opens the contact's schedule once they share
                // with the user, and otherwise asks them to share.
                if (mContactItem.isBeShared()) {
                    showSchedule();
                } else {
                    requestShare();
                }
            }
            break;
        }
    }

    private void toggleShare() {
        new AsyncTask() {

            // Kept as a field so onPostExecute can rebuild the contact from the friend fetched in
            // the background.
            FriendAccessor friend = null;

            @Override
            protected void onPreExecute() {
                ActivityUtils.showProgressDialog(ContactDetailActivity.this);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                Client client = Client.getInstance(getApplicationContext());
                UserAccessor accessor = client.getUserAccessor();
                friend = accessor.getFriend(mContactItem.getId());
                ApiException exception = null;
                try {
                    if (mContactItem.isShared()) {
                        friend.disableShare();
                    } else {
                        friend.enableShare();
                    }
                } catch (ApiException e) {
                    exception = e;
                    e.printStackTrace();
                }
                return exception;
            }

            @Override
            protected void onPostExecute(Object exception) {
                // The contact and views are refreshed only when dismissProgressDialog returns true
                // for this result.
                if (ActivityUtils.dismissProgressDialog(ContactDetailActivity.this, (ApiException) exception)) {
                    mContactItem = ModelUtils.friend2ContactItem(friend);
                    updateUI();
                }
            }
        }.execute();
    }

    private void updateUI() {
        ((TextView) findViewById(R.id.tv_share)).setText(mContactItem.isShared() ? getString(R.string.schedule_has_share) : getString(R.string.schedule_not_share));
        ((TextView) findViewById(R.id.tv_be_share)).setText(mContactItem.isBeShared() ? getString(R.string.schedule_has_be_share) : getString(R.string.schedule_not_be_share));
        mBtnShare.setText(mContactItem.isShared() ? getString(R.string.schedule_cancel_share) : getString(R.string.schedule_share_im));
        mBtnShare.setBackgroundResource(mContactItem.isShared() ? R.drawable.share_red_button_selector : R.drawable.share_green_button_selector);
        mBtnBeShare.setText(mContactItem.isBeShared() ? getString(R.string.schedule_show) : getString(R.string.schedule_share_request));
    }

    private void requestShare() {
        new AsyncTask() {

            FriendAccessor friend = null;

            @Override
            protected void onPreExecute() {
                ActivityUtils.showProgressDialog(ContactDetailActivity.this);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                Client client = Client.getInstance(getApplicationContext());
                UserAccessor user = client.getUserAccessor();
                friend = user.getFriend(mContactItem.getId());
                ApiException exception = null;
                try {
                    // An existing friend gets a share request; anyone else gets a friend request,
                    // sent by the friend's id.
                    if (friend.friend().getIsFriend()) {
                        friend.requestShare("");
                    } else {
                        user.requestFriend(friend.friend().getId(), "");
                    }
                } catch (ApiException e) {
                    exception = e;
                    e.printStackTrace();
                }
                return exception;
            }

            @Override
            protected void onPostExecute(Object exception) {
                // Only the dialog is dismissed here; mContactItem and the views stay as they were.
                ActivityUtils.dismissProgressDialog(ContactDetailActivity.this, (ApiException) exception);
            }
        }.execute();
    }

    private void showSchedule() {
        Intent intent = new Intent(this, ShowCalendarActivity.class);
        // Passes the same contact on under the CONTACT_ITEM key.
        intent.putExtra("CONTACT_ITEM", mContactItem);
        startActivity(intent);
    }
}
