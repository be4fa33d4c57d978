// Stand-in for SmartRefreshLayout 1.x (not served by any registry): see README.md.
// Wraps one scrolling child: a pull down while the child is at its top refreshes, a pull up while
// it is at its end loads more; each runs once until finishRefresh / finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Keeps refresh and load flags and calls the listener after a released drag or autoRefresh; unlike
 * the library it draws no header or footer and moves no content.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshLoadMoreListener listener;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    public boolean autoRefresh() {
        if (refreshing || listener == null) {
            return false;
        }
        refreshing = true;
        // The library animates its header open before onRefresh; here the call is immediate.
        listener.onRefresh(this);
        return true;
    }

    private void loadMore() {
        if (!loading && listener != null) {
            loading = true;
            listener.onLoadMore(this);
        }
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            View child = getChildAt(0);
            float dy = ev.getY() - downY;
            return (dy > touchSlop && !child.canScrollVertically(-1))
                    || (dy < -touchSlop && !child.canScrollVertically(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop) {
                autoRefresh();
            } else if (dy < -touchSlop) {
                loadMore();
            }
        }
        return true;
    }
}
