/*
 * Lists message summaries for the current user in a RecyclerView through the paged base class,
 * fetching them as request 0. Each response is a JSON array; every element becomes a
 * MessageListBean appended to the list. Tapping an item clears its unread count and opens a
 * second-level screen chosen by the message type, passing the message's dzID. Refresh resets
 * paging, clears the list and fetches again.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.MessageListBean;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.activities.HomeActivity;
import com.android.hcbb.forstudent.ui.adapters.FragmentMessageAdapter;
import com.android.hcbb.forstudent.utils.MethodUtils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeMessageFragment extends BaseRecyclerListFragment<MessageListBean> {

    public enum MessageType {
        MESSAGE_TYPE_SYSTEM,
        MESSAGE_TYPE_KQ,
        MESSAGE_TYPE_COMMENT,
        MESSAGE_TYPE_NOTIFY,
        MESSAGE_TYPE_CHAT,
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_recycler_view_with_progress_layout, container,false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The adapter binds each row with this layout and these view ids; taps come back through
        // onAdapterCommunityListView.
        adapter = new FragmentMessageAdapter(mContext,mArrayList,R.layout.lv_fragment_message_item_layout,
                new int[]{R.id.id_ll_fragment_message_item_container,R.id.tv_fragment_message_item_name,
                R.id.tv_fragment_message_item_content,R.id.iv_fragment_message_item_icon});
        mRecyclerView.setAdapter(adapter);
        adapter.setOnAdapterCommunityListViewListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)mContext).getmToolBar().setTitle("消息");
        ((HomeActivity)mContext).getmToolBar().setBackgroundColor(getResources().getColor(R.color.rb_text_selector));
    }

    @Override
    public void onAdapterCommunityListView(int status, int position) {
        // The position is used directly as the list index, with no header offset.
        MessageListBean messageListBean = mArrayList.get(position);
        // The unread count is cleared locally only, then the whole list is redrawn; no request is
        // sent.
        if (messageListBean.getCount() != 0){
            messageListBean.setCount(0);
            adapter.notifyDataSetChanged();
        }
        switch (messageListBean.getType()){
            // System and KQ messages both open the same info screen, with the type passed along;
            // types not listed here do nothing.
            case FragmentMessageAdapter.MESSAGE_TYPE_SYSTEM:
            case FragmentMessageAdapter.MESSAGE_TYPE_KQ:
                startInfoActivity(messageListBean);
                break;
            case FragmentMessageAdapter.MESSAGE_TYPE_COMMENT:
                startCommentActivity(messageListBean);
                break;
            case FragmentMessageAdapter.MESSAGE_TYPE_NOTIFY:
                startWebViewActivity(messageListBean);
                break;
            case FragmentMessageAdapter.MESSAGE_TYPE_CHAT:
                Bundle bundle = new Bundle();
                // The chat screen reads the dzID as a string under the key "dzid".
                bundle.putString("dzid",""+messageListBean.getDzID());
                MethodUtils.startTwoLevelActivity(mContext,FragmentsContainerActivity.MESSAGE_PERSONAL_INFORMATION
                            ,messageListBean.getTitle(),bundle);
                break;
        }

    }

    private void startCommentActivity(MessageListBean messageListBean) {
        Bundle bundle = new Bundle();
        bundle.putString("dzid_flag",messageListBean.getDzID());
        MethodUtils.startTwoLevelActivity(mContext,FragmentsContainerActivity.WPL_COMMENT_INFORMATION_COMMENT,"评价详情",bundle);
    }

    private void startWebViewActivity(MessageListBean messageListBean) {
        Bundle bundle = new Bundle();
        // The notice page address is the fixed endpoint followed by the message's dzID.
        bundle.putString("web_information_url_flag","http://api.forstudent.example/home/Get_MsgNoticeInfo/"+messageListBean.getDzID());
        MethodUtils.startTwoLevelActivity(mContext,FragmentsContainerActivity.WEB_INFORMATION_FLAG,messageListBean.getTitle(),bundle);
    }

    public void startInfoActivity(MessageListBean messageListBean){
        // Starts the container activity directly; its fragment choice, the bundle under "extra"
        // and the title go in as separate extras.
        Intent intent = new Intent(getActivity(),FragmentsContainerActivity.class);
        intent.putExtra("change_fragment_flag",FragmentsContainerActivity.MESSAGE_LEVEL_TWO_FRAGMENT_FLAG);
        Bundle bundle = new Bundle();
        bundle.putString("dzid_flag", "" + messageListBean.getDzID());
        // The type goes in as its decimal string, so the receiver must parse it back.
        bundle.putString("message_type_flag", String.valueOf(messageListBean.getType()));
        intent.putExtra("extra",bundle);
        intent.putExtra("title_flag", messageListBean.getTitle());
        startActivity(intent);
    }

    @Override
    public void fillDataFromNet() {
        // getParamsWithPager advances the page counter first, so each call requests the next page.
        ApiParams params = getParamsWithPager().with("uName", UserInfo.getInstance().getUserName());
        userServiceManager.getListJson(0,"/api/dz/Get_MsgList",params);
    }

    @Override
    public void onRequestStart(int requestId) {
    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        switch (requestId){
            case 0:
                try {
                    // A reply that isn't a JSON array goes to setEmpty; an empty array adds
                    // nothing and only redraws.
                    JSONArray jsonArray = new JSONArray(content);
                    for(int i= 0; i < jsonArray.length();i++){
                        mArrayList.add(new Gson().fromJson(jsonArray.optJSONObject(i).toString(),MessageListBean.class));
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    setEmpty();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The pager goes back to 0 so the following fetch asks for page 1 again.
        resetPager();
        mArrayList.clear();
        adapter.notifyDataSetChanged();
        fillDataFromNet();
    }
}
