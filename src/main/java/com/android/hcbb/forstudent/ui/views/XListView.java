/*
 * A ListView with pull-to-refresh and load-more. The header's container height is its visible
 * height. Pulling at the top grows it through updateHeaderHeight, and releasing past the full
 * header height starts a refresh. resetHeaderHeight then animates the header through the Scroller,
 * which computeScroll applies frame by frame. The footer, added once in setAdapter, loads more
 * when clicked or when an upward swipe scrolls it into view. mPullRefreshing and mPullLoading stay
 * set until the caller calls stopRefresh or stopLoadMore, and they block repeat triggers
 * meanwhile.
 */
package com.android.hcbb.forstudent.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;

/**
 * 下拉刷新、上拉加载更多的ListView；下拉头部是第0个HeaderView，数据从位置1开始
 */
public class XListView extends ListView {

    private static final int SCROLL_DURATION = 400;
    // 下拉距离与头部高度的阻尼
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 marks no tracked touch position, so the next event takes its own position as the start.
     */
    private float mLastY = -1;
    /**
     * Direction of the latest move, used by onScrollChanged so loads start only while the user
     * pushes the list upward.
     */
    private boolean mScrollingUp;
    private Scroller mScroller;
    private IXListViewListener mListViewListener;

    private XListViewHeader mHeaderView;
    /**
     * Full height of the header content, read from its layout params. Pulling past it arms a
     * refresh, and a refresh holds the header at it.
     */
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;

    private XListViewFooter mFooterView;
    /**
     * Off until setPullLoadEnable(true), so load-more starts disabled.
     */
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mHeaderView = new XListViewHeader(context);
        mHeaderViewHeight = mHeaderView.mContentView.getLayoutParams().height;
        addHeaderView(mHeaderView, null, false);
        mFooterView = new XListViewFooter(context);
        // Tapping the footer loads more, subject to the same checks as swiping.
        mFooterView.mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 页脚只添加一次，并保持在所有页脚的最后
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE hides the content but keeps its size.
        mHeaderView.mContentView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling also clears any load in progress and restores the idle footer.
            mPullLoading = false;
            mFooterView.setLoading(false);
            mFooterView.show();
        } else {
            // Hidden footer content also stops onScrollChanged from triggering loads.
            mFooterView.hide();
        }
    }

    public void stopRefresh() {
        // Acts only while refreshing: the header returns to its normal text and collapses.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setLoading(false);
        }
    }

    public XListViewFooter getXListViewFooter() {
        return mFooterView;
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    private void updateHeaderHeight(float delta) {
        // Grows or shrinks by the damped delta, and setVisibleHeight keeps it at zero or more.
        mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
        // Outside a refresh, the hint flips between release and pull text as the height crosses
        // the full header height.
        if (mEnablePullRefresh && !mPullRefreshing) {
            mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderViewHeight
                    ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
        }
        // Keeps the list pinned at the top while the header changes size.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        // Nothing to animate when already collapsed, or when refreshing without being pulled past
        // full height. For example, refreshing at 300px with a 200px header animates by -100 to
        // 200, while not refreshing animates to 0.
        if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
            return;
        }
        // 正在刷新时停在头部高度，否则收起
        int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // Invalidating starts the draw loop in which computeScroll applies each step.
        invalidate();
    }

    private void startLoadMore() {
        mScrollingUp = false;
        // Only one load at a time, and only when there is a listener to call.
        if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
            mPullLoading = true;
            mFooterView.setLoading(true);
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers the first event of a gesture when ACTION_DOWN was not seen here.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (deltaY != 0) {
                    mScrollingUp = deltaY < 0;
                }
                // The header moves only at the top. A negative delta is accepted only while the
                // header is open, so pushing back up closes it.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            // Up, cancel and any other action end the tracked gesture.
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // Releasing past the full header height starts a refresh. The listener is told
                    // once, and mPullRefreshing holds until stopRefresh.
                    if (mEnablePullRefresh && !mPullRefreshing
                            && mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
                        mPullRefreshing = true;
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    // Then settle the header: at full height when refreshing, otherwise closed.
                    resetHeaderHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 向上滑动到页脚可见时加载更多
        if (mScrollingUp && mIsFooterReady && getLastVisiblePosition() == getCount() - 1
                && mFooterView.mContentView.getVisibility() == View.VISIBLE) {
            startLoadMore();
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, its current value is the header height; postInvalidate
        // schedules the next step.
        if (mScroller.computeScrollOffset()) {
            mHeaderView.setVisibleHeight(mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * Callbacks for a refresh and for the next page. The view stays busy until stopRefresh or
     * stopLoadMore.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 下拉头部：可见高度随下拉变化
     */
    public static class XListViewHeader extends LinearLayout {
        /**
         * Normal shows the pull hint, ready shows the release hint, and refreshing shows the
         * spinner.
         */
        public static final int STATE_NORMAL = 0;
        public static final int STATE_READY = 1;
        public static final int STATE_REFRESHING = 2;

        private View mContainer;
        private View mContentView;
        private ProgressBar mProgressBar;
        private TextView mHintTextView;

        public XListViewHeader(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, true);
            mContainer = findViewById(R.id.xlistview_header_container);
            mContentView = findViewById(R.id.xlistview_header_content);
            mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
            mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        }

        public void setState(int state) {
            mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
            switch (state) {
                case STATE_READY:
                    mHintTextView.setText("松开刷新");
                    break;
                case STATE_REFRESHING:
                    mHintTextView.setText("正在加载");
                    break;
                default:
                    mHintTextView.setText("下拉刷新");
                    break;
            }
        }

        /**
         * Negative heights are clamped to 0. The container's layout height is both the stored and
         * the shown height.
         */
        public void setVisibleHeight(int height) {
            ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
            lp.height = Math.max(height, 0);
            mContainer.setLayoutParams(lp);
        }

        public int getVisibleHeight() {
            return mContainer.getLayoutParams().height;
        }
    }

    /**
     * 加载更多页脚，hide()后不占高度
     */
    public static class XListViewFooter extends LinearLayout {
        /**
         * The inner content, whose visibility both hides the footer and gates automatic loading.
         */
        private View mContentView;
        private ProgressBar mProgressBar;
        private TextView mHintTextView;

        public XListViewFooter(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, true);
            mContentView = findViewById(R.id.xlistview_footer_content);
            mProgressBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
            mHintTextView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
        }

        /**
         * Switches the spinner and the hint text together.
         */
        public void setLoading(boolean loading) {
            mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            mHintTextView.setText(loading ? "正在加载" : "查看更多");
        }

        public void hide() {
            mContentView.setVisibility(View.GONE);
        }

        public void show() {
            mContentView.setVisibility(View.VISIBLE);
        }
    }
}
