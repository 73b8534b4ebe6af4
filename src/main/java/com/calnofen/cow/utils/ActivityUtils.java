/*
 * Static helpers that move between the app's main screens and show shared dialogs. Each goto
 * method starts its target activity and finishes the caller, and only gotoLogin also clears the
 * task. One static ProgressDialog is shared by all callers, and showProgressDialog closes any open
 * one before it creates a new one. The two-argument dismissProgressDialog also turns a failed
 * ApiException into an alert, and for a 401 it signs out as well.
 */
package com.calnofen.cow.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.calnofen.cow.R;
import com.calnofen.cow.activity.AddContactDetailActivity;
import com.calnofen.cow.activity.ContactDetailActivity;
import com.calnofen.cow.activity.LoginActivity;
import com.calnofen.cow.activity.MainActivity;
import com.calnofen.cow.activity.RegisterActivity;
import com.calnofen.cow.bean.ContactItem;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.FriendAccessor;
import com.calnofen.cowsdk.StringUtils;
import com.calnofen.cowsdk.UserAccessor;

import io.swagger.client.ApiException;

public class ActivityUtils {

	/**
	 * Holds at most one open progress dialog, and every dismiss sets it back to null so that a
	 * second dismiss does nothing.
	 */
	private static ProgressDialog progressDialog;
	
	public static void gotoLogin(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		// NEW_TASK together with CLEAR_TASK removes every activity in the task, so back cannot
		// return to the screens from before login.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("START_WITH_REGISTER", false);				
		activity.startActivity(intent);
		activity.finish();
	}

	public static void gotoRegister(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);			
		intent.putExtra("START_WITH_REGISTER", true);	
		activity.startActivity(intent);
		activity.finish();
	}

	public static void gotoProfile(Activity activity, boolean modifyMode) {
		Intent intent = new Intent(activity, RegisterActivity.class);			
		intent.putExtra("ModifyMode", modifyMode);	
		activity.startActivity(intent);
		activity.finish();
	}

	public static void gotoMain(Activity activity) {				
		Intent intent = new Intent(activity, MainActivity.class);				
		activity.startActivity(intent);				
		activity.finish();
	}

	public static void showOrAddFriend(Activity activity, ContactItem item) {		
		UserAccessor userAccessor = Client.getInstance(activity.getApplicationContext()).getUserAccessor();
		FriendAccessor friendAccessor = userAccessor.getFriend(item.getId());
		// A null accessor takes the add branch below, and so does a friend whose getIsFriend is
		// false.
		if (friendAccessor != null && friendAccessor.friend().getIsFriend()) {
			// already a friend, show detail
			ContactItem contactItem = ModelUtils.friend2ContactItem(friendAccessor);
			Intent intent = new Intent(activity, ContactDetailActivity.class);
			intent.putExtra(ScheduleConstant.CONTACT_ITEM, contactItem);
			activity.startActivity(intent);
		} else {
			// not yet a friend, add it
			Intent intent = new Intent(activity, AddContactDetailActivity.class);
			intent.putExtra(ScheduleConstant.CONTACT_ITEM, item);
			activity.startActivity(intent);
		}		
	}
	
	public static void showAlertDialog(Activity activity, String title, String msg) {
		new AlertDialog.Builder(activity)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(android.R.string.yes, null)
		.setIcon(android.R.drawable.ic_dialog_alert).show();
	}
	
	public static void showProgressDialog(Activity activity, String title, String msg) {		
		dismissProgressDialog();
		// A null or empty title or message falls back to the processing or waiting string.
		progressDialog = ProgressDialog.show(activity, 
				StringUtils.isNullOrEmpty(title) ? activity.getString(R.string.processing) : title,  
				StringUtils.isNullOrEmpty(msg) ? activity.getString(R.string.waiting) : msg);		
	}
	
	public static void showProgressDialog(Activity activity, String title) {
		showProgressDialog(activity, title, null);
	}
	
	public static void showProgressDialog(Activity activity) {
		showProgressDialog(activity, null, null);
	}
	
	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}	

	public static boolean dismissProgressDialog(Activity activity, ApiException e) {
		dismissProgressDialog();
		if (e == null) {
			return true;
		}

		// Integer division gives the status class: 503/100 is 5 and 404/100 is 4. A plain 500 is
		// reported as a connection problem and any other 5xx code as the server being unavailable.
		// Among 4xx codes only 401 gets an alert, which also signs out and returns to login, and
		// other 4xx codes show nothing.
		if (e.getCode()/100 == 5) {
			if (e.getCode() == 500) {
				showAlertDialog(activity, activity.getString(R.string.server_not_connected), activity.getString(R.string.check_network));
			} else {
				showAlertDialog(activity, activity.getString(R.string.server_unavailable), activity.getString(R.string.retry_later));
			}
		} else if (e.getCode()/100 == 4) {
			if (e.getCode() == 401) {
				showAlertDialog(activity, activity.getString(R.string.invalid_access_credential), activity.getString(R.string.login_again));
				Client.getInstance(activity.getApplicationContext()).logout();
				gotoLogin(activity);
				activity.finish();
			}
		}
		
		// false tells the caller the request failed, whether or not an alert was shown; true is
		// returned only when e is null.
		return false;
	}	
}
