// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListView (Android-PullToRefresh
// library): only the members the app calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A pull-to-refresh ListView. Its refresh header is the list's one header row, so adapter
 * positions are list positions minus 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private final TextView mHeaderView;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        mHeaderView.setPadding(padding, padding, padding, padding);
        getRefreshableView().addHeaderView(mHeaderView, null, false);
        onHeaderChanged(false, null);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected void onHeaderChanged(boolean refreshing, CharSequence lastUpdatedLabel) {
        String state = refreshing ? "正在刷新..." : "下拉刷新";
        mHeaderView.setText(lastUpdatedLabel == null ? state : state + "\n" + lastUpdatedLabel);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
