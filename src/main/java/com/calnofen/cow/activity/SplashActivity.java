/*
 * Chooses the first screen at launch from what the client holds: main, login or register.
 */
package com.calnofen.cow.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calnofen.cow.bean.CowConfig;
import com.calnofen.cow.utils.ActivityUtils;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.StringUtils;

/**
 * Launcher: restores the stored login, else opens login (a known last user) or register.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client is set up with the endpoint before getInstance() below, which is called
		// without a context.
		Client.init(CowConfig.Endpoint, getApplicationContext());
		Client client = Client.getInstance();
		// A non-null user accessor means a login is held; otherwise a stored last user id picks
		// login over register.
		if (client.getUserAccessor() != null) {
			ActivityUtils.gotoMain(this);
		} else if (!StringUtils.isNullOrEmpty(client.getLastUserId())) {
			ActivityUtils.gotoLogin(this);
		} else {
			ActivityUtils.gotoRegister(this);
		}
	}
}
