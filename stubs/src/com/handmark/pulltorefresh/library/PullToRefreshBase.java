// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh
// library): only the members the app calls, with a plain pull-down / pull-up gesture.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Wraps a refreshable view. Dragging down by more than PULL_DISTANCE_DP while the view is at its
 * top calls onPullDownToRefresh; dragging up at its end calls onPullUpToRefresh. Further pulls are
 * ignored until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface ILoadingLayout {
        public void setLastUpdatedLabel(CharSequence label);

        /** The int is accepted as the app passes it and not used. */
        public void setLastUpdatedLabel(CharSequence label, int flag);
    }

    private static final int PULL_DISTANCE_DP = 50;

    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mPullDistance;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    private CharSequence mLastUpdatedLabel;
    private float mStartY;

    private final ILoadingLayout mLoadingLayout = new ILoadingLayout() {
        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedLabel = label;
            onHeaderChanged(mRefreshing, mLastUpdatedLabel);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label, int flag) {
            setLastUpdatedLabel(label);
        }
    };

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = (int) (PULL_DISTANCE_DP * getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /** Builds the inner view; the XML attributes are the wrapper's own. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Shows the refreshing state and the last-updated label; subclasses draw it. */
    protected void onHeaderChanged(boolean refreshing, CharSequence lastUpdatedLabel) {
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return mLoadingLayout;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        onHeaderChanged(false, mLastUpdatedLabel);
    }

    /** 1 for a pull down at the top, -1 for a pull up at the end, else 0. */
    private int pullDirection(float y, int distance) {
        float dy = y - mStartY;
        if (dy > distance && !mRefreshableView.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -distance && !mRefreshableView.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStartY = ev.getY();
            return false;
        }
        // Takes the gesture from the list once it is clearly a pull.
        return !mRefreshing && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && pullDirection(ev.getY(), mTouchSlop) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mStartY = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
            if (!mRefreshing) {
                int direction = pullDirection(ev.getY(), mPullDistance);
                if (direction != 0) {
                    startRefresh(direction > 0);
                }
            }
            break;
        default:
            break;
        }
        return true;
    }

    private void startRefresh(boolean down) {
        mRefreshing = true;
        onHeaderChanged(true, mLastUpdatedLabel);
        if (mListener != null) {
            if (down) {
                mListener.onPullDownToRefresh(this);
            } else {
                mListener.onPullUpToRefresh(this);
            }
        }
    }
}
