/*
 * Extends the support pull-to-refresh layout with load-more for a RecyclerView child. The first
 * layout finds the RecyclerView and hooks a scroll listener. A downward content scroll, or an
 * upward swipe while already at the bottom, calls the load listener through loadData, which sets
 * the loading flag. The caller must clear the flag with setLoading(false) when loading ends, or no
 * further load is triggered.
 */
package com.android.hcbb.forstudent.ui.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 下拉刷新，并在列表（RecyclerView）滑到底部继续上拉时加载更多
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    private RecyclerView mRecyclerView;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading;
    private int mTouchSlop;
    private float mDownY;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The RecyclerView is looked up among direct children until one is found, and the first
        // RecyclerView child wins.
        if (mRecyclerView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof RecyclerView) {
                    mRecyclerView = (RecyclerView) getChildAt(i);
                    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            // A positive dy means the content moved toward its end.
                            if (dy > 0 && canLoad()) {
                                loadData();
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // 已在底部时继续上拉
                if (mDownY - event.getY() >= mTouchSlop && canLoad()) {
                    loadData();
                }
                break;
        }
        // Events are only observed here and always passed on, so refresh and scrolling behave as
        // usual.
        return super.dispatchTouchEvent(event);
    }

    private boolean canLoad() {
        // Loading needs a listener and the list, no load or refresh in progress, and a list that
        // cannot scroll further down. That last condition also holds when the content is shorter
        // than the view.
        return mOnLoadListener != null && mRecyclerView != null && !isLoading && !isRefreshing()
                && !mRecyclerView.canScrollVertically(1);
    }

    private void loadData() {
        setLoading(true);
        mOnLoadListener.onLoad();
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setColor(int... colors) {
        setColorSchemeColors(colors);
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
