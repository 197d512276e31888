/*
 * Shows one chat thread of personal messages as a list and sends new messages into it. Once the
 * view exists, the first page is requested by dzId, or by the other account from the arguments
 * when dzId is empty. Replies arrive in onRequestSuccess and are told apart by request id. A load
 * fills the list oldest-first and scrolls to the end. A pull-down refresh puts an older page on
 * top. A confirmed send appends a local bubble. toName is shared by load and send: the load reply
 * sets it, and sendMessage falls back to the arguments when it is still null.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.AuthorBean;
import com.android.hcbb.forstudent.data.bean.MessagePersonalInfoBean;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.data.lists.MessagePersonalInfoLists;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.adapters.FragmentMessagePersonalInfoAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePersonalInfoFragment extends HCBaseListFragment<MessagePersonalInfoBean> {
    /** 获取消息列表 **/
    protected static final int GET_MESSAGE_LIST = 0;
    /** 发送消息标记 **/
    protected static final int PUT_MESSAGE = 1;
    /** 刷新 **/
    protected static final int REFRESH_MESSAGE_LIST = 2;
    /** dzid 标记,标志哪个对话项 **/
    public static final String DZID_FLAG = "dzid";
    /** 消息类型 **/
    public static final String MESSAGE_TYPE_FLAG = "message_type";
    /** 对方账号 **/
    public static final String UACCOUNT_FLAG = "uAccount_flag";
    /** 给谁发消息 **/
    public static final String TO_NAME_FLAG = "to_name_flag";
    /**
     * Holds the trimmed text of the last send, so the PUT_MESSAGE reply can build its bubble from
     * it.
     */
    private String pushContent = null;
    /** 消息发给谁 **/
    private String toName = null;
    /** 对话项的dzId，来自参数 **/
    private String dzId;
    /** 消息的内容 **/
    private EditText et_message_content;
    private String messageType;
    private boolean is_div_page;

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_personal_info_layout, null);
    }

    @Override
    protected void initView(final View view) {
        super.initView(view);
        // The fragment must be created with arguments; dzid may be missing, and then getApiParams
        // queries by the account argument instead.
        dzId = getArguments().getString("dzid");
        messageType = getArguments().getString(MESSAGE_TYPE_FLAG);
        //消息发送内容
        et_message_content = (EditText) view.findViewById(R.id.et_im_activity_message_content);
        Button mSendButton = (Button) view.findViewById(R.id.id_bt_fragment_message_personal_send);
        mSendButton.setOnClickListener(this);
        // Pull-down refresh brings in older pages at the top; load-more is off and its footer
        // hidden, so nothing is paged in at the bottom.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.getXListViewFooter().setVisibility(View.GONE);
        // The adapter is given mArrayList itself, so every change to the list below is followed by
        // notifyDataSetChanged.
        adapter = new FragmentMessagePersonalInfoAdapter(mContext, mArrayList);
        mListView.setAdapter(adapter);
    }

    /**
     * Selects the last row now and again after 1000 ms on a Handler of the calling thread, so rows
     * laid out late still end at the bottom.
     */
    private void slidingBottom() {
        mListView.setSelection(mArrayList.size() - 1);
        //延迟一秒后再次滑动到底部
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(mArrayList.size() - 1);
            }
        }, 1000);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests the first page here; its reply comes back under GET_MESSAGE_LIST.
        fillDataFromNet();
    }

    public void fillDataFromNet() {
        final ApiParams params = getApiParams();
        userServiceManager.getListJson(GET_MESSAGE_LIST, "/api/dz/Get_Msg_info", params);
    }

    @Override
    public void onRequestStart(final int requestId) {

    }

    @Override
    public void onRequestSuccess(final int requestId, final String content) {
        switch (requestId) {
            case GET_MESSAGE_LIST:
                try {
                    final ArrayList<MessagePersonalInfoBean> tempList = MessagePersonalInfoLists.fromJson(content);
                    if (tempList != null && !tempList.isEmpty()) {
                        // Page numbers are read from MessagePersonalInfoLists after fromJson has
                        // parsed this same response, so these calls must stay after the parse.
                        getBasePager().setCurrentPage(MessagePersonalInfoLists.getPagerBean().getCurrentPage());
                        getBasePager().setPageCount(MessagePersonalInfoLists.getPagerBean().getPageCount());
                        mArrayList.addAll(tempList);
                        // Reverses the whole list, not just the new page: with an empty list and a
                        // page [c, b, a], the list becomes [a, b, c] and the newest message is
                        // last.
                        Collections.reverse(mArrayList);
                        adapter.notifyDataSetChanged();
                        slidingBottom();
                        //记录消息的接收方
                        JSONObject jsonObject = new JSONObject(content);
                        // Null when the reply has no "toUser"; sendMessage then takes the account
                        // from the arguments.
                        toName = jsonObject.optString("toUser", null);
                    } else {
                        // An empty page and an unparsable reply (the catch below) both show the
                        // empty view.
                        setListViewEmptyView();
                    }
                } catch (final Exception e) {
                    setListViewEmptyView();
                }
                break;
            case REFRESH_MESSAGE_LIST:
                try {
                    final ArrayList<MessagePersonalInfoBean> tempList = MessagePersonalInfoLists.fromJson(content);
                    if (tempList != null && !tempList.isEmpty()) {
                        getBasePager().setCurrentPage(MessagePersonalInfoLists.getPagerBean().getCurrentPage());
                        getBasePager().setPageCount(MessagePersonalInfoLists.getPagerBean().getPageCount());
                        // Only the older page is reversed, then inserted at index 0. With list [d,
                        // e] and page [c, b], the result is [b, c, d, e]. No scroll is done,
                        // unlike the first load.
                        Collections.reverse(tempList);
                        mArrayList.addAll(0, tempList);
                        adapter.notifyDataSetChanged();
                    } else {
                        setListViewEmptyView();
                    }
                } catch (final Exception e) {
                    setListViewEmptyView();
                }
                break;
            case PUT_MESSAGE:
                try {
                    final JSONObject jsonObject = new JSONObject(content);
                    // Only state "1" adds the bubble and clears the input; any other reply, or
                    // JSON that fails to parse, leaves both as they were.
                    if ("1".equals(jsonObject.optString("state"))) {
                        final AuthorBean authorBean = new AuthorBean();
                        authorBean.setNickName(UserInfo.getInstance().getNickName());
                        authorBean.setuName(UserInfo.getInstance().getUserName());
                        authorBean.setFaceImage(UserInfo.getInstance().getFaceImage());
                        final MessagePersonalInfoBean messageInfoBean = new MessagePersonalInfoBean();
                        // The bubble shows the text as it was sent, whatever the input box holds now.
                        messageInfoBean.setContent(pushContent);
                        // The literal "刚刚" stands in for a server time, since the reply gives
                        // none.
                        messageInfoBean.setCreateTime("刚刚");
                        messageInfoBean.setDirection(1);
                        messageInfoBean.setDzID(dzId);
                        messageInfoBean.setFromUser(authorBean);
                        // Inserting at size() appends, so the sent message lands after the newest
                        // loaded one.
                        mArrayList.add(mArrayList.size(), messageInfoBean);
                        adapter.notifyDataSetChanged();
                        slidingBottom();
                        // The input is cleared only after the server confirmed the send.
                        et_message_content.setText("");
                    }
                } catch (JSONException e) {
                    // 响应无法解析时忽略
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.id_bt_fragment_message_personal_send://点击了发送按钮
                sendMessage();
                break;
        }
    }

    private void sendMessage() {
        ApiParams param = new ApiParams();
        param.with("uName", UserInfo.getInstance().getUserName());
        // dzID is sent only when non-null; the account below is always sent.
        if (dzId != null) {
            param.with("dzID", dzId);
        }
        // Stored before the request, because the success reply reads it to show the bubble.
        pushContent = et_message_content.getText().toString().trim();
        param.with("info", pushContent);
        // Once set from the load reply or here, toName is reused for every later send.
        if (toName == null) {
            toName = getArguments().getString(UACCOUNT_FLAG);
        }
        param.with("uAccount", toName);
        userServiceManager.getNormalJson(PUT_MESSAGE, "/api/dz/Put_Msg_Send", param);
    }

    /**
     * Builds the list query on top of the pager parameters, with identity type "5". It is used by
     * both the first load and refresh.
     */
    public ApiParams getApiParams() {
        final ApiParams params = getParamsWithPager();
        params.with("uName", UserInfo.getInstance().getUserName());
        //身份类型标志
        params.with("uTypeID", "5");
        // An empty dzId counts as missing here, while sendMessage only checks for null.
        if (dzId != null && !"".equals(dzId)) {
            //有dzID, 通过dzID来获取列表
            params.with("dzID", dzId);
        } else {
            //没有dzID,用uAccount来获取列表
            params.with("uAccount", getArguments().getString(UACCOUNT_FLAG));
        }
        return params;
    }

    @Override
    public void onLoadMore() {
        // Only defers to the base class; initView turns load-more off.
        super.onLoadMore();
    }


    @Override
    public void onRefresh() {
        // When the current page has reached the page count, for example page 3 of 3, no request is
        // made and the spinner is just stopped.
        if (getBasePager().getCurrentPage() >= getBasePager().getPageCount()) {
            //没有数据，重置控件状态
            mListView.stopRefresh();
        } else {
            final ApiParams params = getApiParams();
            userServiceManager.getListJson(REFRESH_MESSAGE_LIST, "/api/dz/Get_Msg_info", params);
        }
    }
}
