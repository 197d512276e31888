/*
 * Lists messages for one category chosen by the dzId and message type passed as fragment
 * arguments. fillDataFromNet reads those arguments, adds them and the user name to the base pager
 * params, and sends request 0; onRequestSuccess parses the page with MessageTwoLevelLists, copies
 * page count and page size into the base pager, and appends the rows.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.MessageTwoLevelBean;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.data.lists.MessageTwoLevelLists;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.adapters.XListViewFragmentTwoLevelMessageAdapter;

import java.util.ArrayList;

/**
 * 消息列表界面 消息详情界面
 */
public class MessageLevelTwoListFragment extends BaseRecyclerListFragment<MessageTwoLevelBean> {

    /**
     * Argument keys for the dzID and uTypeID request parameters.
     */
    public static final String DZID_FLAG = "dzid_flag";
    public static final String MESSAGE_TYPE_FLAG = "message_type_flag";

    private String dzId;
    private String message_type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list_layout, container, false);
    }

    @Override
    public void fillDataFromNet() {
        // Arguments are read on every fetch; without them both values stay at their previous
        // values, null at first, and are sent that way.
        if (getArguments() != null) {
            dzId = getArguments().getString(DZID_FLAG);
            message_type = getArguments().getString(MESSAGE_TYPE_FLAG);
        }
        ApiParams params = getParamsWithPager().with("dzID", dzId).with("uTypeID", message_type).with("uName", UserInfo.getInstance().getUserName());
        userServiceManager.getListJson(0, "/api/dz/Get_Msg_info", params);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        adapter = new XListViewFragmentTwoLevelMessageAdapter(mContext, mArrayList, R.layout.lv_fragment_two_level_message_item_layout, new int[] {
                R.id.id_ll_fragment_two_level_message_container, R.id.tv_fragment_message_item_name, R.id.tv_fragment_message_item_content, R.id.tv_fragment_message_item_date,
                R.id.iv_fragment_message_item_icon });
        // Registers this fragment for adapter callbacks, but onAdapterCommunityListView does
        // nothing.
        adapter.setOnAdapterCommunityListViewListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onAdapterCommunityListView(int type, int position) {

    }

    @Override
    public void onRequestStart(int requestId) {

    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        try {
            ArrayList<MessageTwoLevelBean> tempList = MessageTwoLevelLists.fromJson(content);
            // Only a null list or an exception shows the empty state; an empty non-null list is
            // appended and the pager still updated.
            if (tempList != null) {
                getBasePager().setPageCount(MessageTwoLevelLists.getPagerBean().getPageCount());
                // The page size is taken from the server reply as well, unlike the
                // consumption-record list, which sets only the count.
                getBasePager().setPageSize(MessageTwoLevelLists.getPagerBean().getPageSize());
                mArrayList.addAll(tempList);
                adapter.notifyDataSetChanged();
            } else {
                setEmpty();
            }
        } catch (Exception e) {
            setEmpty();
        }
    }

}
