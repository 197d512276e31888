/*
 * Feeds a ListView with CommentInformationBean items, one row per item, showing the author's
 * avatar and nickname, the content and the creation time. Rows are inflated only when no recycled
 * view is offered, and their child views are found through ViewHolder.get. The list is held by
 * reference, so changes the caller makes to it show up here once the ListView redraws.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.CommentInformationBean;
import com.android.hcbb.forstudent.interfaces.OnAdapterCommunityListViewListener;
import com.android.hcbb.forstudent.net.volley.RequestManager;
import com.android.hcbb.forstudent.ui.views.RoundedImageView;
import com.android.hcbb.forstudent.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 描述信息 网上区 社区资讯
 */
public class FragmentWSQCommunityInformationAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CommentInformationBean> list;
    public static final int DELETE_FLAG = 1;

    public FragmentWSQCommunityInformationAdapter(Context mContext, ArrayList<CommentInformationBean> list) {
        this.mContext = mContext;
        this.list = list;
    }
    private OnAdapterCommunityListViewListener onAdapterCommunityListViewListener;

    public void setOnAdapterCommunityListViewListener(OnAdapterCommunityListViewListener onAdapterCommunityListViewListener) {
        this.onAdapterCommunityListViewListener = onAdapterCommunityListViewListener;
    }

    @Override
    public int getCount() {
        // The count is read from the shared list on every call, so it follows the caller's adds
        // and removes.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous item's text and image, so every field below is
        // set again on each call.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.fragment_wsq_community_information_item_layout, null);
        }
        final CommentInformationBean commentInformationBean = list.get(position);
        RoundedImageView iv_face = (RoundedImageView) ViewHolder.get(convertView, R.id.id_iv_fragment_community_information_item_face);
        TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.id_tv_fragment_community_information_item__uname);
        TextView tv_content = (TextView) ViewHolder.get(convertView, R.id.id_tv_fragment_community_information_item_title);
        TextView tv_time = (TextView) ViewHolder.get(convertView, R.id.id_tv_fragment_community_information_item_time);
        // The oval shape and default image are set on every call because the row may be a reused
        // view. The default image fills the view while the face URL loads through the shared
        // loader from RequestManager.
        iv_face.setOval(true);
        iv_face.setDefaultImageResId(R.drawable.img_default_load);
        iv_face.setDefaultImageResId(R.drawable.img_default_load);
        // getAuthor() is dereferenced twice, so each item must have a non-null author.
        iv_face.setImageUrl(commentInformationBean.getAuthor().getFaceImage(), RequestManager.getImageLoader());
        tv_content.setText(commentInformationBean.getContent());
        tv_name.setText(commentInformationBean.getAuthor().getNickName());
        tv_time.setText(commentInformationBean.getCreateTime());
        return convertView;
    }
}
