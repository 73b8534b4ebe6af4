package com.calnofen.cow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PinnedSectionListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Contact list: a pull-to-refresh list whose inner list pins the section header rows.
 */
public class SchedulePullToRefreshListView extends PullToRefreshListView {

    public SchedulePullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The inner list is built without the XML attributes. It supplies the pinned section
        // headers.
        return new PinnedSectionListView(context, null);
    }
}
