/*
 * Lets the user search for another user by name or phone and shows the match in a list. Tapping
 * the row passes the contact to ActivityUtils.showOrAddFriend. Typing turns the search button on
 * or off. A click runs the lookup on a background AsyncTask, with a progress dialog shown before
 * it and dismissed after. A found user is turned into a ContactItem and becomes the single row of
 * the list. The activity and its adapter share that list as one object.
 */
package com.calnofen.cow.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnofen.cow.R;
import com.calnofen.cow.bean.ContactItem;
import com.calnofen.cow.utils.ActivityUtils;
import com.calnofen.cow.utils.ModelUtils;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.UserAccessor;

import io.swagger.client.ApiException;
import io.swagger.client.model.User;

import java.util.ArrayList;
import java.util.List;

public class AddContactActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

	private EditText mEtSearch;
	private Button mBtnSearch;
	private ListView mSearchListView;

	private SearchAdapter mSearchAdapter;
	/**
	 * Holds at most one entry, since each successful search clears it before adding. After the
	 * first setData the adapter keeps this same list object.
	 */
	private List<ContactItem> mContactList;
	private InputMethodManager mInputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact_layout);
		// The list and adapter are created before initViews so that it can attach the adapter
		// straight away.
		mContactList = new ArrayList<ContactItem>();
		mSearchAdapter = new SearchAdapter(this);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
	}

	private void initViews() {
		mSearchListView = (ListView) findViewById(R.id.list_search_contact);
		mSearchListView.setAdapter(mSearchAdapter);
		// Rows are read back through the adapter, so the clicked position maps to the ContactItem
		// currently shown.
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactItem item = (ContactItem) mSearchAdapter.getItem(position);
				ActivityUtils.showOrAddFriend(AddContactActivity.this, item);
			}
		};
		mSearchListView.setOnItemClickListener(listener);
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mEtSearch.addTextChangedListener(this);
		mBtnSearch = (Button) findViewById(R.id.btn_search);
		mBtnSearch.setOnClickListener(this);
	}

	@Override
	protected void updateTitleBar() {
		mTitleBar.setTitleText(R.string.add_contact_title);
	}
	
	/**
	 * Replaces the list contents with the one found user; clearing first means a new search never
	 * appends to an old result. Passing the list to setList also calls notifyDataSetChanged, so
	 * the row is redrawn.
	 */
	private void setData(User otherUser) {
		mContactList.clear();
		mContactList.add(ModelUtils.user2ContactItem(otherUser));
		mSearchAdapter.setList(mContactList);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			hideKeyBoard();

			// doInBackground returns the caught ApiException, or null on success. mOtherUser
			// carries the found user across to onPostExecute on the UI thread.
			AsyncTask<Void, Void, ApiException> task = new AsyncTask<Void, Void, ApiException>() {
				User mOtherUser = null;

				@Override
				protected void onPreExecute() {
					ActivityUtils.showProgressDialog(AddContactActivity.this);
				}

				@Override
				protected ApiException doInBackground(Void... params) {
					Client client = Client.getInstance(getApplicationContext());
					UserAccessor userAccessor = client.getUserAccessor();
					ApiException exception = null;
					try {
						mOtherUser = userAccessor.findByNameOrPhone(mEtSearch.getText().toString());
					} catch (ApiException e) {
						exception = e;
						e.printStackTrace();
					}
					return exception;
				}

				@Override
				protected void onPostExecute(ApiException result) {
					// setData runs only when dismissProgressDialog returns true. Otherwise a 404
					// code from the exception brings up a not-found alert, and other codes get no
					// further handling here.
					if(ActivityUtils.dismissProgressDialog(AddContactActivity.this, result)) {
						setData(mOtherUser);
					} else if(result.getCode() == 404) {
						ActivityUtils.showAlertDialog(AddContactActivity.this, "用户不存在", "请检查您的输入");
					}
				}
			};
			task.execute();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter and search keys, on both key down and key up, only hide the keyboard and are
		// consumed. They never start a search and never reach the focused view; any other key goes
		// through normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			hideKeyBoard();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	private void hideKeyBoard() {
		// Nothing happens when no view has focus, since the window token comes from the focused
		// view.
		if (mInputMethodManager != null && getCurrentFocus() != null) {
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Keeps the search button disabled whenever the field is empty, so a lookup only starts
		// with some text entered.
		if (mEtSearch.length() > 0) {
			mBtnSearch.setEnabled(true);
		} else {
			mBtnSearch.setEnabled(false);
		}
	}

	private class SearchAdapter extends BaseAdapter {
		private List<ContactItem> contactItems;
		private Context context;

		public SearchAdapter(Context context) {
			this.context = context;
			contactItems = new ArrayList<ContactItem>();
		}

		/**
		 * Keeps the given list itself, so later changes to it show after the next
		 * notifyDataSetChanged.
		 */
		private void setList(List<ContactItem> contacts) {
			contactItems = contacts;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return contactItems.size();
		}

		@Override
		public Object getItem(int position) {
			return contactItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder as a tag, so the two TextView lookups
			// happen only once per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.search_contact_item, null);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.locationText = (TextView) convertView.findViewById(R.id.tv_location);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ContactItem item = contactItems.get(position);
			viewHolder.nameText.setText(item.getName());
			viewHolder.locationText.setText(item.getLocation());
			return convertView;
		}

		private class ViewHolder {
			public TextView nameText;
			public TextView locationText;
		}
	}
}
