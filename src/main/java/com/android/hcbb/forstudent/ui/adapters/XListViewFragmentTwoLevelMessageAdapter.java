/*
 * Binds each MessageTwoLevelBean to a message row: the sender's avatar through Volley's
 * NetworkImageView, the sender's nickname as the title, then the content and time. A tap on the
 * row's container is passed to onAdapterCommunityListViewListener with CONTAINER_ITEM_CLICK and
 * the row's index. That field and constant are not declared in this class and come through
 * BaseRecycleAdapter.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.MessageTwoLevelBean;
import com.android.hcbb.forstudent.net.volley.RequestManager;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

/**
 * 描述信息 我的消息 二级菜单
 */
public class XListViewFragmentTwoLevelMessageAdapter extends BaseRecycleAdapter<MessageTwoLevelBean> {
    public XListViewFragmentTwoLevelMessageAdapter(Context mContext, ArrayList<MessageTwoLevelBean> list, int resId, int[] resChildId) {
        super(mContext, list, resId, resChildId);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        SparseArray<View> sparseArray = holder.getViews();
        LinearLayout ll_container = (LinearLayout) sparseArray.get(R.id.id_ll_fragment_two_level_message_container);
        TextView tv_title = (TextView) sparseArray.get(R.id.tv_fragment_message_item_name);
        TextView tv_content = (TextView) sparseArray.get(R.id.tv_fragment_message_item_content);
        TextView tv_time = (TextView) sparseArray.get(R.id.tv_fragment_message_item_date);
        NetworkImageView iv_icon = (NetworkImageView) sparseArray.get(R.id.iv_fragment_message_item_icon);
        // The click listener captures the bound position. If items move without a rebind, the
        // index it reports can point at a different item.
        final int index = position;
        MessageTwoLevelBean messageTwoLevelBean = list.get(index);
        iv_icon.setDefaultImageResId(R.drawable.img_default_load);
        // The same placeholder serves while loading and after a failed load, so the two cases look
        // the same.
        iv_icon.setErrorImageResId(R.drawable.img_default_load);
        // getFromUser() is used twice, so each message needs a non-null sender.
        iv_icon.setImageUrl(messageTwoLevelBean.getFromUser().getFaceImage(), RequestManager.getImageLoader());
        tv_title.setText(messageTwoLevelBean.getFromUser().getNickName());
        tv_content.setText(messageTwoLevelBean.getContent());
        tv_time.setText(messageTwoLevelBean.getCreateTime());
        ll_container.setOnClickListener ( new View.OnClickListener ( ) {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, not at bind time, so one set after
                // binding still gets clicks. Until one is set, taps do nothing.
                if ( onAdapterCommunityListViewListener != null ) {
                    onAdapterCommunityListViewListener.onAdapterCommunityListView(CONTAINER_ITEM_CLICK, index);
                }
            }
        } );
    }
}
