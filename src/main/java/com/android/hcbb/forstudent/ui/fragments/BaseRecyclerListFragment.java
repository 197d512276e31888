/*
 * Base for paged, pull-to-refresh list screens, where each subclass supplies the adapter and the
 * network call. initView finds the shared views of a common layout and hooks the swipe layout's
 * load and refresh callbacks, and onActivityCreated starts the first fillDataFromNet. Subclasses
 * build request parameters through getParamsWithPager, which advances the page counter held in a
 * lazily made PagerBean before each request; refresh and retry set the counter back to 0, so the
 * next request asks for page 1. onRequestEnd hides the progress bar and stops both spinners, and
 * failures go to setEmpty, which steps the counter back and can swap in the empty-information
 * button.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.PagerBean;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.interfaces.OnAdapterCommunityListViewListener;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.adapters.BaseRecycleAdapter;
import com.android.hcbb.forstudent.ui.views.DividerItemDecoration;
import com.android.hcbb.forstudent.ui.views.SwipeRefreshLayout;
import com.android.hcbb.forstudent.utils.TS;

import java.util.ArrayList;

public abstract class BaseRecyclerListFragment<T> extends BaseFragment implements
        SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener, OnAdapterCommunityListViewListener {

    protected static final String PAGE_SIZE_KEY = "pageSize";
    protected static final String CURRENT_PAGE_KEY = "currentPage";
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Made on first use by getBasePager; read it only through that method so the page-size and
     * page defaults are in place.
     */
    private PagerBean mPagerBean;
    /**
     * The rows shown by the subclass adapter; any add or clear must be followed by
     * adapter.notifyDataSetChanged.
     */
    protected ArrayList<T> mArrayList = new ArrayList<>();
    /**
     * Left null here; a subclass must assign it in initView, because onRefresh calls
     * notifyDataSetChanged on it.
     */
    protected BaseRecycleAdapter adapter;
    protected RecyclerView mRecyclerView;
    protected ProgressBar pb;
    protected Button mEmptyInforamtion;

    /**
     * The empty-information button gets its listener without a null check, while the list setup
     * and swipe callbacks happen only if the layout has the swipe refresh view. Refreshing is
     * switched on so the spinner shows during the first request.
     */
    @Override protected void initView(View view) {
        pb = (ProgressBar) view.findViewById(R.id.id_base_progress_bar);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_base_recycle_view);
        mEmptyInforamtion = (Button) view.findViewById(R.id.id_bt_base_empty_information);
        mEmptyInforamtion.setOnClickListener(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.
                id_base_swipe_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mSwipeRefreshLayout.setLoading(false);
            mSwipeRefreshLayout.setRefreshing(true);
            mSwipeRefreshLayout.setColor(Color.RED, Color.YELLOW, Color.BLACK, Color.GREEN);
            mSwipeRefreshLayout.setOnLoadListener(this);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    public abstract void fillDataFromNet();

    /**
     * onActivityCreated runs after onViewCreated, so the subclass's views and adapter from
     * initView exist when the first load starts.
     */
    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fillDataFromNet();
    }

    protected ApiParams getApiParamsWithUserName() {
        ApiParams params = new ApiParams();
        params.with("uName", UserInfo.getInstance().getUserName());
        return params;
    }

    /**
     * The page is raised before the parameters are built: from a fresh pager (page 0, size 10),
     * the first call sends pageSize=10 and currentPage=1, and the second sends currentPage=2. Each
     * call changes state, so use it once per request.
     */
    public ApiParams getParamsWithPager() {
        ApiParams params = new ApiParams();
        getBasePager().setCurrentPage(getBasePager().getCurrentPage() + 1);
        params.put(PAGE_SIZE_KEY, getBasePager().getPageSize() + "");
        params.put(CURRENT_PAGE_KEY, getBasePager().getCurrentPage() + "");
        return params;
    }

    protected PagerBean getBasePager() {
        if (mPagerBean == null) {
            mPagerBean = new PagerBean();
            mPagerBean.setCurrentPage(0);
            mPagerBean.setPageSize(10);
        }
        return mPagerBean;
    }

    /**
     * Returns true once the current page reaches the page count, for example page 3 of 3. It then
     * clears the loading indicator and passes a fixed message to TS.showShort.
     */
    protected boolean isLastPager() {
        boolean isLast = false;
        if (getBasePager().getCurrentPage() >= getBasePager().getPageCount()) {
            isLast = true;
            TS.showShort(mContext, "已经是最后一页");
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setLoading(false);
            }
        }
        return isLast;
    }

    /**
     * The same test as isLastPager without the TS call.
     */
    protected boolean isLastPagerNoTS() {
        boolean isLast = false;
        if (getBasePager().getCurrentPage() >= getBasePager().getPageCount()) {
            isLast = true;
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setLoading(false);
            }
        }
        return isLast;
    }

    protected void resetPager() {
        getBasePager().setCurrentPage(0);
    }

    /**
     * At the last page, this only clears the loading indicator and sends no request.
     */
    @Override public void onLoad() {
        //根据分页加载数据
        if (!isLastPagerNoTS()) {
            fillDataFromNet();
        }
    }

    /**
     * Because the counter is back at 0, the fetch that follows asks for page 1. The adapter is
     * notified after the clear, so it never shows rows that are gone.
     */
    @Override public void onRefresh() {
        //刷新后重置分页索引，从第一页开始加载
        resetPager();
        //清空所有内容
        mArrayList.clear();
        adapter.notifyDataSetChanged();
        fillDataFromNet();
    }

    @Override public void onRequestStart(int requestId) {
        super.onRequestStart(requestId);
    }

    /**
     * Runs whatever the outcome, so the spinners always stop after a request.
     */
    @Override public void onRequestEnd(int requestId) {
        super.onRequestEnd(requestId);
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setLoading(false);
        }
    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        super.onRequestSuccess(requestId, content);
    }

    /**
     * Any failed request is handled as an empty page.
     */
    @Override public void onRequestFailed(int requestId, String error) {
        super.onRequestFailed(requestId, error);
        setEmpty();
    }

    /**
     * Shown only when the list is empty; pb is used without a null check, so it must exist when
     * the other views do. The page asked for brought no rows, so the next load asks for it again.
     */
    protected void setEmpty() {
        // Example: a failed request for page 3 leaves the counter at 2, and getParamsWithPager
        // raises it back to 3.
        if (getBasePager().getCurrentPage() > 0) {
            getBasePager().setCurrentPage(getBasePager().getCurrentPage() - 1);
        }
        if (mArrayList != null && mArrayList.isEmpty() && mSwipeRefreshLayout != null
                && mEmptyInforamtion != null) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
            mEmptyInforamtion.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onAdapterCommunityListView(int type, int position) {

    }

    @Override
    public void onClick(View v) {
        // Only the empty-information button is handled; other view ids do nothing.
        switch (v.getId()) {
            case R.id.id_bt_base_empty_information:
                retry();
                break;
        }
    }

    /**
     * Undoes setEmpty's view swap, turns the spinner and progress bar back on, and reloads from
     * page 1.
     */
    private void retry() {
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setRefreshing(true);
        mEmptyInforamtion.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        resetPager();
        fillDataFromNet();
    }


}
