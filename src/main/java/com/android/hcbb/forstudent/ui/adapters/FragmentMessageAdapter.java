/*
 * Binds a MessageListBean row with its icon loaded from a URL through the shared Volley
 * ImageLoader, its title and content, and an unread-count badge on the icon. A click on the row
 * container reaches the listener as CONTAINER_ITEM_CLICK with the position. Badges are kept in a
 * map keyed by icon view, so a recycled row reuses its badge instead of stacking a new one.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.MessageListBean;
import com.android.hcbb.forstudent.net.volley.RequestManager;
import com.android.hcbb.forstudent.ui.views.BadgeView;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentMessageAdapter extends BaseRecycleAdapter<MessageListBean> {


    /**
     * Numeric message type codes from 1 to 5.
     */
    public static final int MESSAGE_TYPE_SYSTEM = 1;
    public static final int MESSAGE_TYPE_KQ = 2;
    public static final int MESSAGE_TYPE_COMMENT = 3;
    public static final int MESSAGE_TYPE_NOTIFY = 4;
    public static final int MESSAGE_TYPE_CHAT = 5;

    /**
     * Badges are keyed by the icon view they were created on, so a recycled row keeps its badge.
     */
    private Map<View, BadgeView> badgeViewMap = new HashMap<View, BadgeView>();


    /**
     * Exposes the live map, so a caller can reach badges for the views that are currently bound.
     */
    public Map<View, BadgeView> getBadgeViewMap() {
        return badgeViewMap;
    }

    private SparseArray<MessageListBean> messagesByPosition = new SparseArray<>();

    @SuppressLint("UseSparseArrays")
    public FragmentMessageAdapter(Context mContext, ArrayList<MessageListBean> list, int resId, int[] resChildIds) {
        super(mContext, list, resId, resChildIds);

    }

    /**
     * Clears the map and then keys the entries from 0. A list of 3 gives keys 0, 1 and 2, and no
     * key from an earlier, longer list survives. This map is separate from list, which binding
     * reads.
     */
    public void put(ArrayList<MessageListBean> messageList) {
        messagesByPosition.clear();
        for (int i = 0; i < messageList.size(); i++) {
            messagesByPosition.put(i, messageList.get(i));
        }
    }


    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        SparseArray<View> sparseArray = holder.getViews();
        LinearLayout container = (LinearLayout) sparseArray.get(R.id.id_ll_fragment_message_item_container);
        TextView tv_title = (TextView) sparseArray.get(R.id.tv_fragment_message_item_name);
        TextView tv_content = (TextView) sparseArray.get(R.id.tv_fragment_message_item_content);
        NetworkImageView iv_icon = (NetworkImageView) sparseArray.get(R.id.iv_fragment_message_item_icon);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while no listener is set.
                if (onAdapterCommunityListViewListener != null)
                    onAdapterCommunityListViewListener.onAdapterCommunityListView(CONTAINER_ITEM_CLICK, position);
            }
        });


        MessageListBean messageListBean = list.get(position);
        // The default and error images are set before the URL, so they apply while this request
        // loads or if it fails.
        iv_icon.setDefaultImageResId(R.drawable.img_default_load);
        iv_icon.setErrorImageResId(R.drawable.img_default_load);
        iv_icon.setImageUrl(messageListBean.getImgPath(), RequestManager.getImageLoader());

        tv_title.setText(messageListBean.getTitle());
        tv_content.setText(messageListBean.getContent());

        // one badge per icon view, created lazily and reused on rebind
        BadgeView badge = badgeViewMap.get(iv_icon);
        // Any count that is not zero, negative included, shows the badge. For example, a count of
        // 5 shows the text "5".
        if (messageListBean.getCount() != 0) {
            if (badge == null) {
                badge = new BadgeView(mContext, iv_icon);
                badgeViewMap.put(iv_icon, badge);
            }
            badge.setText(messageListBean.getCount() + "");
            badge.show();
        } else {
            // A recycled icon may still carry an earlier row's badge, so the badge is hidden when
            // the count is zero.
            if (badge != null)
                badge.hide();
        }

    }


}
