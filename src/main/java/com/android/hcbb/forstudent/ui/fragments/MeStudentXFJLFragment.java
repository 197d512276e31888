/*
 * Shows the student's consumption records as a paged list. fillDataFromNet adds the user name to
 * the base pager params and sends request 0; onRequestSuccess parses the reply with
 * MeStudentXFJLLists, sets the page count from the parser's pager data, appends the rows to
 * mArrayList and refreshes the adapter. Each page is appended, so earlier pages stay on screen.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.PagerBean;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.data.bean.XFJLBean;
import com.android.hcbb.forstudent.data.lists.MeStudentXFJLLists;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.adapters.ListViewFragmentXFJLAdapter;

import java.util.ArrayList;

/**
 * 消费记录界面
 */
public class MeStudentXFJLFragment extends BaseRecyclerListFragment<XFJLBean> {

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The adapter binds each record to the three text views listed in the item layout.
        adapter = new ListViewFragmentXFJLAdapter(mContext, mArrayList, R.layout.lv_fragment_me_xfjl_list_item_layout, new int[] { R.id.tv_fragment_me_xfjl_item_xflx,
                R.id.tv_fragment_me_xfjl_item_xfje, R.id.tv_fragment_me_xfjl_item_xfsj });
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me_xfjl_layout, null);
    }

    @Override
    public void fillDataFromNet() {
        ApiParams params = getParamsWithPager();
        params.put("uName", UserInfo.getInstance().getUserName());
        userServiceManager.getListJson(0, "/api/tkd/Get_tkd_StuConsumerRecords", params);
    }

    /**
     * Left empty so the base class start handling is skipped for this list.
     */
    @Override
    public void onRequestStart(int requestId) {
    }

    @Override
    public void onRequestEnd(int requestId) {
        super.onRequestEnd(requestId);
    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        try {
            ArrayList<XFJLBean> tempList = MeStudentXFJLLists.fromJson(content);
            // A null or empty page, like a parse exception below, shows the empty state.
            if (tempList == null || tempList.isEmpty()) {
                setEmpty();
            } else {
                PagerBean pagerBean = MeStudentXFJLLists.getPagerBean();
                getBasePager().setPageCount(pagerBean.getPageCount());
                mArrayList.addAll(tempList);
                adapter.notifyDataSetChanged();
                // Runs after the page count update so the base class can tell whether this was the
                // last page.
                isLastPagerNoTS();
            }
        } catch (Exception e) {
            setEmpty();
        }

    }
}
