/*
 * Base for the plain activities in this app: after each setContentView it paints the root view
 * from a stored color and sets up the title bar. The color comes from the ROOT_VIEW_COLOR key in
 * color_preference, and is white when unset. Subclasses set their title text in updateTitleBar,
 * which runs inside setContentView.
 */
package com.calnofen.cow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.calnofen.cow.R;
import com.calnofen.cow.widget.BaseTitleBar;

public class BaseActivity extends Activity implements BaseTitleBar.HeaderClickListener {

	public BaseTitleBar mTitleBar;
	public View mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every layout passed here needs views with the root_view and title_bar ids, as both are
		// used without a null check.
		mRootView = findViewById(R.id.root_view);
		setRootViewColor();
		initTitleBar();
	}
	
	private void setRootViewColor() {
		SharedPreferences sharedPreferences = getSharedPreferences("color_preference", Context.MODE_PRIVATE);
		// Color.parseColor throws IllegalArgumentException for a stored string it cannot parse.
		String color = sharedPreferences.getString("ROOT_VIEW_COLOR", "#ffffff");
		mRootView.setBackgroundColor(Color.parseColor(color));
	}

	protected void initTitleBar() {
		mTitleBar = (BaseTitleBar) findViewById(R.id.title_bar);
		updateTitleBar();
		// Register and login screens get no visible left image and no click callback.
		if (!(this instanceof RegisterActivity)) {
			if(!(this instanceof LoginActivity)) {
				mTitleBar.setButtonsClickCallback(this);
				mTitleBar.setLeftImageVisibility(View.VISIBLE);
			}
		}
	}

	protected void updateTitleBar(){
	}

	@Override
	public void onRightButtonClicked() {
	}

	@Override
	public void onLeftButtonClicked() {
		finish();
	}

}
