// Stand-in for PinnedSectionListView (the pinned-section ListView shipped beside the
// pull-to-refresh library): only the members the app calls, with a plain pinned header.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws the row of the current section, the nearest pinned row above the first
 * visible one, over the top of the list; the next section's row pushes it up.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View mPinnedView;
    private int mPinnedViewType;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isPinned(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof PinnedSectionListAdapter)) {
            return false;
        }
        int viewType = getAdapter().getItemViewType(position);
        return viewType >= 0
                && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(viewType);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0 || getAdapter() == null) {
            return;
        }
        int first = getFirstVisiblePosition();
        int section = first;
        while (section >= 0 && !isPinned(section)) {
            section--;
        }
        if (section < 0) {
            return;
        }
        int viewType = getAdapter().getItemViewType(section);
        View convertView = mPinnedView != null && mPinnedViewType == viewType ? mPinnedView : null;
        mPinnedView = getAdapter().getView(section, convertView, this);
        mPinnedViewType = viewType;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mPinnedView.getMeasuredHeight();
        mPinnedView.layout(0, 0, width, height);

        int top = getPaddingTop();
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(first + i)) {
                top = Math.min(top, getChildAt(i).getTop() - height);
                break;
            }
        }
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width,
                getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top);
        mPinnedView.draw(canvas);
        canvas.restore();
    }
}
