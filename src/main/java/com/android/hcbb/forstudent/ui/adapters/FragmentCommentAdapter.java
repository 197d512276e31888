/*
 * Fills a comment row from a CommentBean with the author's avatar and nickname, the time, the
 * content and the user nicks. Clicks on the avatar and on the reply button reach the listener as
 * FACE_FLAG or REPLY_FLAG, together with the bound position. The listener is kept in this class's
 * own field, which its overridden setter writes.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.CommentBean;
import com.android.hcbb.forstudent.interfaces.OnAdapterCommunityListViewListener;
import com.android.hcbb.forstudent.net.volley.RequestManager;
import com.android.hcbb.forstudent.ui.views.RoundedImageView;

import java.util.ArrayList;

public class FragmentCommentAdapter extends BaseRecycleAdapter<CommentBean> {
    /**
     * Hides the base class field of the same name, so the base class field stays unset while this
     * one receives the listener.
     */
    private OnAdapterCommunityListViewListener onAdapterCommunityListViewListener;

    /**
     * Codes sent as the first argument to the listener, which uses them to tell which control in
     * the row was clicked.
     */
    public static final int FACE_FLAG = 1;
    public static final int REPLY_FLAG = 2;
    public static final int DELETE_FLAG = 0;


    public FragmentCommentAdapter(Context mContext, ArrayList<CommentBean> list, int resId, int[] resChildId) {
        super(mContext, list, resId, resChildId);
    }

    @Override
    public void setOnAdapterCommunityListViewListener(OnAdapterCommunityListViewListener onAdapterCommunityListViewListener) {
        this.onAdapterCommunityListViewListener = onAdapterCommunityListViewListener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        SparseArray<View> sparseArray = holder.getViews();
        // The position is captured as final so each click handler reports the index that this bind
        // used.
        final CommentBean commentBean = list.get(position);

        RoundedImageView iv_face = (RoundedImageView) sparseArray.get(R.id.id_iv_fragment_comment_item_face);
        TextView tv_title = (TextView) sparseArray.get(R.id.id_tv_fragment_comment_item_title);
        ImageView bt_reply = (ImageView) sparseArray.get(R.id.id_bt_fragment_comment_item_reply);
        TextView tv_time = (TextView) sparseArray.get(R.id.id_tv_fragment_comment_item_time);
        TextView tv_content = (TextView) sparseArray.get(R.id.id_tv_fragment_comment_item_content);
        TextView tv_person = (TextView) sparseArray.get(R.id.id_tv_fragment_comment_item_person);
        TextView tv_at = (TextView) sparseArray.get(R.id.id_tv_fragment_comment_item_at);

        // Fixed prefix text that is shown in front of the user nicks.
        tv_at.setText("@:");
        iv_face.setErrorImageResId(R.drawable.img_default_load);
        iv_face.setDefaultImageResId(R.drawable.img_default_load);
        iv_face.setOval(true);
        // Each CommentBean needs a non-null author, because getAuthor() is dereferenced here
        // without a check.
        iv_face.setImageUrl(commentBean.getAuthor().getFaceImage(), RequestManager.getImageLoader());

        iv_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so it must be set before a row can
                // be clicked.
                onAdapterCommunityListViewListener.onAdapterCommunityListView(FACE_FLAG, position);
            }
        });
        tv_title.setText(commentBean.getAuthor().getNickName());
        tv_time.setText(commentBean.getCreateTime());
        tv_content.setText(commentBean.getContent());
        tv_person.setText(commentBean.getUserNicks());
        bt_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdapterCommunityListViewListener.onAdapterCommunityListView(REPLY_FLAG, position);
            }
        });
    }
}
