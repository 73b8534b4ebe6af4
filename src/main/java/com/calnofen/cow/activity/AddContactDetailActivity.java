/*
 * Shows the details of one contact passed in the intent and sends a friend request for it when the
 * add button is pressed. The contact arrives as a serialized ContactItem under the CONTACT_ITEM
 * extra and fills the four text views. Its id is sent through the user accessor on a background
 * AsyncTask, and the screen closes once dismissProgressDialog reports success.
 */
package com.calnofen.cow.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnofen.cow.R;
import com.calnofen.cow.bean.ContactItem;
import com.calnofen.cow.utils.ActivityUtils;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.UserAccessor;

import io.swagger.client.ApiException;

public class AddContactDetailActivity extends BaseActivity implements View.OnClickListener {

	private ContactItem mContactItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null) {
			// The extra is read before setContentView, since initViews, called right after it,
			// reads every shown field from this item.
			mContactItem = (ContactItem) intent.getSerializableExtra("CONTACT_ITEM");
		}
		setContentView(R.layout.add_contact_detail_layout);
		initViews();
	}

	@Override
	protected void updateTitleBar() {
		mTitleBar.setTitleText(R.string.search_detail_title);
	}

	private void initViews() {
		((TextView)findViewById(R.id.tv_name)).setText(mContactItem.getName());
		((TextView)findViewById(R.id.tv_job)).setText(mContactItem.getJob());
		((TextView)findViewById(R.id.tv_location)).setText(mContactItem.getLocation());
		((TextView)findViewById(R.id.tv_phone)).setText(mContactItem.getNumber());
		
		findViewById(R.id.btn_add_friend).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_add_friend:
			requestAddFriend();
			break;
		default:
			break;
		}
	}
	
	private void requestAddFriend() {
		AsyncTask<Void, Void, ApiException> task = new AsyncTask<Void, Void, ApiException>() {

			@Override
			protected void onPreExecute() {
				ActivityUtils.showProgressDialog(AddContactDetailActivity.this);
			}

			@Override
			protected ApiException doInBackground(Void... params) {
				Client client = Client.getInstance(getApplicationContext());
				UserAccessor userAccessor = client.getUserAccessor();
				ApiException exception = null;
				try {
					// Any ApiException is caught and handed to onPostExecute instead of being
					// thrown out of the background thread.
					userAccessor.requestFriend(mContactItem.getId(), "");
				} catch (ApiException e) {
					exception = e;
					e.printStackTrace();
				}
				return exception;
			}

			@Override
			protected void onPostExecute(ApiException result) {
				// finish runs only when dismissProgressDialog returns true; otherwise the activity
				// stays open so the request can be tried again.
				if(ActivityUtils.dismissProgressDialog(AddContactDetailActivity.this, result)) {
					finish();
				}
			}
		};
		task.execute();
	}

}
