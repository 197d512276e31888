/*
 * Renders each chat message as one row that contains both a left and a right bubble, with only one
 * of them shown. The chosen side's face view and content text are filled from the bean, and the
 * shared time label from its creation time; avatars load through RequestManager's image loader,
 * which must be initialised first.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.MessagePersonalInfoBean;
import com.android.hcbb.forstudent.net.volley.RequestManager;
import com.android.hcbb.forstudent.ui.views.RoundedImageView;

import java.util.ArrayList;

/**
 * 对话消息：自己发的（Direction 1）在右边，对方发的在左边
 */
public class FragmentMessagePersonalInfoAdapter extends HCBaseAdapter<MessagePersonalInfoBean> {

    public FragmentMessagePersonalInfoAdapter(Context mContext, ArrayList<MessagePersonalInfoBean> list) {
        super(mContext, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the root layout params of the item layout are not
            // applied.
            convertView = View.inflate(mContext, R.layout.lv_fragment_message_personal_info_item_layout, null);
        }
        MessagePersonalInfoBean messagePersonalInfoBean = list.get(position);
        TextView tv_time = (TextView) convertView.findViewById(R.id.id_tv_message_personal_info_item_time);
        View rl_left = convertView.findViewById(R.id.id_rl_message_personal_info_item_left);
        View rl_right = convertView.findViewById(R.id.id_rl_message_personal_info_item_right);
        RoundedImageView iv_face;
        TextView tv_content;
        // Both branches set both visibilities, because a reused row may have been showing the
        // other side.
        if (messagePersonalInfoBean.getDirection() == 1) {
            rl_left.setVisibility(View.GONE);
            rl_right.setVisibility(View.VISIBLE);
            iv_face = (RoundedImageView) convertView.findViewById(R.id.id_iv_message_personal_info_item_right_face);
            tv_content = (TextView) convertView.findViewById(R.id.id_tv_message_personal_info_item_right_content);
        } else {
            rl_right.setVisibility(View.GONE);
            rl_left.setVisibility(View.VISIBLE);
            iv_face = (RoundedImageView) convertView.findViewById(R.id.id_iv_message_personal_info_item_left_face);
            tv_content = (TextView) convertView.findViewById(R.id.id_tv_message_personal_info_item_left_content);
        }
        tv_time.setText(messagePersonalInfoBean.getCreateTime());
        // These settings are applied again on every bind, because the face view may be reused from
        // another row.
        iv_face.setOval(true);
        iv_face.setDefaultImageResId(R.drawable.img_default_load);
        iv_face.setErrorImageResId(R.drawable.img_default_load);
        // Precondition: every message carries a from-user, whose face image URL becomes the avatar
        // whichever side the bubble is on.
        iv_face.setImageUrl(messagePersonalInfoBean.getFromUser().getFaceImage(), RequestManager.getImageLoader());
        tv_content.setText(messagePersonalInfoBean.getContent());
        return convertView;
    }
}
