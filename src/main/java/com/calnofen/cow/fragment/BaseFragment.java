/*
 * Base fragment that stores the attached activity and, once a subclass view exists, finds its
 * title bar and root view, then paints the root background from a saved color. onAttach must run
 * before onViewCreated, since the color lookup goes through mActivity.
 */
package com.calnofen.cow.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calnofen.cow.R;
import com.calnofen.cow.widget.BaseTitleBar;

public class BaseFragment extends Fragment {

    public BaseTitleBar mTitleBar;
    public Activity mActivity;
    private View mRootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mRootView = v.findViewById(R.id.root_view);
        initTitleBar(v);
        setRootViewColor();
    }

    /**
     * Reads ROOT_VIEW_COLOR from color_preference, white by default; layouts need a view with id
     * root_view, and the stored text must be a color parseColor accepts.
     */
    private void setRootViewColor() {
        String color = mActivity.getSharedPreferences("color_preference",
                Context.MODE_PRIVATE).getString("ROOT_VIEW_COLOR", "#ffffff");
        mRootView.setBackgroundColor(Color.parseColor(color));
    }

    protected void updateTitleBar(String title) {
    }
    protected void updateTitleBar() {
    }

    protected void initTitleBar(View v) {
        mTitleBar = (BaseTitleBar) v.findViewById(R.id.title_bar);
        updateTitleBar();
    }
}
