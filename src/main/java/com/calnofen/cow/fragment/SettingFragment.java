/*
 * Shows the settings tab, where five rows of the inflated layout each lead to a screen or an
 * action when tapped. The layout is inflated in onCreateView and its rows are bound in
 * onViewCreated, with the fragment itself as the one click listener for all of them. Three rows
 * start an activity, one opens the about address in an outside viewer, and the last asks for
 * confirmation before signing out and returning to the login screen.
 */
package com.calnofen.cow.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calnofen.cow.R;
import com.calnofen.cow.activity.FeedBackActivity;
import com.calnofen.cow.bean.CowConfig;
import com.calnofen.cow.activity.InfoActivity;
import com.calnofen.cow.activity.ModifyPswActivity;
import com.calnofen.cow.utils.ActivityUtils;
import com.calnofen.cow.utils.Utils;
import com.calnofen.cowsdk.Client;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

	private RelativeLayout mInfoView;
	private RelativeLayout mChangePswView;
	private RelativeLayout mFeedBackView;
	private RelativeLayout mAboutAppView;
	private RelativeLayout mLogoutView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// These lookups run after onCreateView has returned the inflated view, and each cast
		// expects the row to be a RelativeLayout in the layout.
		mInfoView = (RelativeLayout) view.findViewById(R.id.layout_info);
		mChangePswView = (RelativeLayout) view.findViewById(R.id.layout_change_password);
		mFeedBackView = (RelativeLayout) view.findViewById(R.id.layout_feedback);
		mAboutAppView = (RelativeLayout) view.findViewById(R.id.layout_about);
		mLogoutView = (RelativeLayout) view.findViewById(R.id.layout_logout);

		mInfoView.setOnClickListener(this);
		mChangePswView.setOnClickListener(this);
		mFeedBackView.setOnClickListener(this);
		mAboutAppView.setOnClickListener(this);
		mLogoutView.setOnClickListener(this);		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void updateTitleBar() {
		mTitleBar.setTitleText(R.string.tab_setting);
	}

	@Override
	public void onClick(View v) {
		// One listener serves every row, so the view id picks the branch; an id not bound above
		// falls to the default and does nothing.
		switch (v.getId()) {
		case R.id.layout_info:
			startActivity(new Intent(mActivity, InfoActivity.class));
			break;
		case R.id.layout_change_password:
			startActivity(new Intent(mActivity, ModifyPswActivity.class));
			break;
		case R.id.layout_feedback:
			startActivity(new Intent(mActivity, FeedBackActivity.class));
			break;
		case R.id.layout_about:
			about();
			break;
		case R.id.layout_logout:
			logout();
			break;
		default:
			break;
		}
	}

	private void about() {
		// ACTION_VIEW lets the system choose an app that can open the configured address, such as
		// a browser.
		Uri uri = Uri.parse(CowConfig.AboutUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	private void logout() {
		// The negative button has no listener, so it only closes the dialog; signing out happens
		// only on the positive button.
		new AlertDialog.Builder(getActivity())
				.setTitle("退出当前帐号")
				.setMessage("退出后，需要重新输入密码才能登录。确定退出?")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The client signs out before gotoLogin runs, and gotoLogin clears
								// the task and finishes the hosting activity, so the login screen
								// starts with no earlier screens behind it.
								Utils.setColor(mActivity, "#FFFFFF", "#FFFFFF");
								Client.getInstance(getActivity().getApplicationContext()).logout();
								ActivityUtils.gotoLogin(mActivity);
							}
						})
				.setNegativeButton(android.R.string.no, null)
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}
}
