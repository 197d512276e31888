/*
 * Base list fragment for an XListView, holding the shared list data, a progress bar and a
 * PagerBean for paged loading. getParamsWithPager advances the page counter and builds the page
 * parameters. Subclasses send the request, store the page count from the response, and ask
 * isLastPager or isLastPagerNoTS before loading more. The request callbacks hide the progress bar,
 * stop the list's loading state, and show an empty view when a request fails.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.PagerBean;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.adapters.HCBaseAdapter;
import com.android.hcbb.forstudent.ui.views.XListView;
import com.android.hcbb.forstudent.utils.MethodUtils;
import com.android.hcbb.forstudent.utils.TS;

import java.util.ArrayList;

/**
 * 列表基类（XListView）
 *
 */
public class HCBaseListFragment<T> extends BaseFragment implements XListView.IXListViewListener{

    protected XListView mListView;
    protected ProgressBar pb;
    protected ArrayList<T> mArrayList = new ArrayList<T>();
    protected HCBaseAdapter<T> adapter;
    private PagerBean mPagerBean;
    protected static final String CURRENT_PAGE_KEY = "currentPage";
    protected static final String PAGE_SIZE_KEY = "pageSize";
    private View emptyView;

    /**
     * Each call returns a new Handler bound to the calling thread's Looper.
     */
    protected Handler getHandler() {
        return new Handler();
    }

    /**
     * 初始化PagerBean
     *
     * @return 返回PagerBean
     */
    protected PagerBean getBasePager() {
        // Created lazily at page 0 with a page size of 10, so the first getParamsWithPager call
        // asks for page 1.
        if (mPagerBean == null) {
            mPagerBean = new PagerBean();
            mPagerBean.setCurrentPage(0);
            mPagerBean.setPageSize(10);
        }
        return mPagerBean;
    }

    /**
     * 是否显示mXListView底部的加载更多（当列表item较少时进行隐藏）
     */
    protected void isShowXListViewFooterView(XListView mListView) {
        int heightMargin = 50;
        // The footer is hidden when the list's bottom, less a 50 px margin, sits above the display
        // height. With a bottom of 800 and a display of 1280, 750 < 1280, so it hides.
        if ((mListView.getBottom() - heightMargin) < MethodUtils.getCurrentDisplayHeight(mContext)) {
            mListView.getXListViewFooter().hide();
        } else {
            mListView.getXListViewFooter().show();
        }
    }

    public ApiParams getParamsWithPager() {
        ApiParams pager = new ApiParams();
        // Every call advances the page, even if the previous request failed. From 0, the params
        // become currentPage "1" and pageSize "10".
        getBasePager().setCurrentPage(getBasePager().getCurrentPage() + 1);
        pager.put(PAGE_SIZE_KEY, getBasePager().getPageSize() + "");
        pager.put(CURRENT_PAGE_KEY, getBasePager().getCurrentPage() + "");
        return pager;

    }

    /**
     * 是否是最后一页
     *
     */
    protected boolean isLastPager(XListView mXListView) {
        // Reaching or passing the page count shows a toast, ends the load-more state and hides the
        // footer.
        if (getBasePager().getCurrentPage() >= getBasePager().getPageCount()) {
            TS.showShort(mContext, "已经是最后一页");
            mXListView.stopLoadMore();
            mXListView.getXListViewFooter().hide();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否是最后一页,不提示相关信息
     */
    protected boolean isLastPagerNoTS(XListView mXListView) {
        if (getBasePager().getCurrentPage() >= getBasePager().getPageCount()) {
            mXListView.stopLoadMore();
            mXListView.getXListViewFooter().hide();
            return true;
        } else {
            return false;
        }
    }

    protected void resetPager() {
        getBasePager().setCurrentPage(0);
    }

    @Override
    protected void initView(View view) {
        pb = (ProgressBar) view.findViewById(R.id.pb_fragment_base);
        mListView = (XListView) view.findViewById(R.id.lv_fragment_me_base);
        if (mListView != null) {
            // Only pull-up loading is enabled; pull-down refresh is turned off.
            mListView.setPullLoadEnable(true);
            mListView.setPullRefreshEnable(false);
            mListView.setXListViewListener(this);
            mListView.setEmptyView(View.inflate(mContext,R.layout.merge_lv_empty_layout,null));

        }

    }

    @Override
    public void onRequestEnd(int requestId) {
        super.onRequestEnd(requestId);
        if (pb != null) {
            pb.setVisibility(View.GONE);
        }
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }

    }

    @Override
    public void onRequestFailed(int requestId, String error) {
        super.onRequestFailed(requestId, error);
        // Every failed request, whatever its id, replaces the list's empty view.
        setListViewEmptyView();
    }

    /**
     * 设置ListView的空控件
     */
    protected void setListViewEmptyView() {

        if (mListView != null) {
            // A view added earlier is detached first, so repeated calls leave only one empty view
            // in the list's parent.
            if (emptyView != null && emptyView.getParent() != null) {
                removeEmptyView();
            }
            emptyView = View.inflate(mContext,R.layout.merge_lv_empty_layout,null);
            ((ViewGroup) mListView.getParent()).addView(emptyView);
            mListView.setEmptyView(emptyView);
        }
    }

    /**
     * 更新ListView空Emptyview的状态
     */
    protected void setListViewEmptyViewVisible(int visibility) {
        // Has an effect only after setListViewEmptyView has created the view.
        if (emptyView != null) {
            emptyView.setVisibility(visibility);
        }
    }

    /**
     * 移除ListView空控件
     */
    protected void removeEmptyView() {

        if (mListView != null && emptyView != null) {
            ((ViewGroup) mListView.getParent()).removeView(emptyView);

        }
    }

    @Override
    public void onRefresh() {
        // Clears the data and sets the page back to 0 but sends no request, so subclasses must
        // fetch again. Nothing happens while the base adapter field is null.
        if (mListView != null && adapter != null) {
            mArrayList.clear();
            adapter.notifyDataSetChanged();
            resetPager();
            mListView.getXListViewFooter().show();
        }
    }

    @Override
    public void onLoadMore() {

    }

    public T getTBean(int position) {
        // Position 0 gives null and position n maps to index n - 1. For example, position 1
        // returns the first item.
        if (position >= 1) {
            return mArrayList.get(position - 1);
        }
        return null;
    }

    /**
     * Appends the page, updates the base adapter and ends load-more if this was the last page; the
     * base adapter must already be set.
     */
    protected void dealData(ArrayList<T> tempList) {
        mArrayList.addAll(tempList);
        adapter.notifyDataSetChanged();
        isLastPagerNoTS(mListView);
    }
}
