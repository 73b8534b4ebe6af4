/*
 * Fragment-capable counterpart of BaseActivity, with the same stored root color and title bar
 * setup after setContentView. Here the title bar is set up first and the root color second, and a
 * layout without a title bar is allowed.
 */
package com.calnofen.cow.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calnofen.cow.R;
import com.calnofen.cow.widget.BaseTitleBar;

public class BaseFragmentActivity extends FragmentActivity implements BaseTitleBar.HeaderClickListener {

	public BaseTitleBar mTitleBar;
	private View mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// updateTitleBar runs inside this call, before any subclass code that follows
		// setContentView. A layout still needs a root_view for the color step.
		initTitleBar();
		mRootView = findViewById(R.id.root_view);
		setRootViewColor();
	}
	
	private void setRootViewColor() {
		SharedPreferences sharedPreferences = getSharedPreferences("color_preference", Context.MODE_PRIVATE);
		String color = sharedPreferences.getString("ROOT_VIEW_COLOR", "#ffffff");
		mRootView.setBackgroundColor(Color.parseColor(color));
	}

	protected void initTitleBar() {
		mTitleBar = (BaseTitleBar) findViewById(R.id.title_bar);
		updateTitleBar();
		// MainActivity and layouts lacking a title bar skip the callback and the visible left
		// image. A null title bar still reaches updateTitleBar first.
		if (!(this instanceof MainActivity) && (mTitleBar != null)) {
			mTitleBar.setButtonsClickCallback(this);
			mTitleBar.setLeftImageVisibility(View.VISIBLE);
		}
	}

	protected void updateTitleBar(){
	}

	@Override
	public void onRightButtonClicked() {
	}

	@Override
	public void onLeftButtonClicked() {
		// The left button closes the screen; the right button does nothing unless a subclass
		// overrides it.
		finish();
	}

}
