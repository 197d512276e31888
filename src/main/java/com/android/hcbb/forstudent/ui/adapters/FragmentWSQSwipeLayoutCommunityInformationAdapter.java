/*
 * Shows CommentInformationBean items in a ListView as avatar, nickname, content and time rows, and
 * reuses the row view the ListView passes back. Unlike a holder-based lookup, each child view is
 * found with findViewById on every getView call. Items are read straight from the list passed to
 * the constructor, which is kept by reference.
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

import java.util.ArrayList;

/**
 * 描述信息 网上区 社区资讯
 */
public class FragmentWSQSwipeLayoutCommunityInformationAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CommentInformationBean> list;
    public static final int DELETE_FLAG = 0;

    public FragmentWSQSwipeLayoutCommunityInformationAdapter(Context mContext, ArrayList<CommentInformationBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    private OnAdapterCommunityListViewListener onAdapterCommunityListViewListener;

    public void setOnAdapterCommunityListViewListener(OnAdapterCommunityListViewListener onAdapterCommunityListViewListener) {
        this.onAdapterCommunityListViewListener = onAdapterCommunityListViewListener;
    }

    @Override
    public int getCount() {
        // The size is read live from the shared list, so the caller's changes count once the
        // ListView redraws.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is not cleared first, so every child must be refilled below or the old
        // item's data stays visible.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.fragment_wsq_community_information_item_layout, null);
        }
        final CommentInformationBean commentInformationBean = list.get(position);
        // findViewById walks the row's view tree on each bind, which costs more than a cached
        // lookup but needs no tag setup.
        RoundedImageView iv_face = (RoundedImageView) convertView.findViewById(R.id.id_iv_fragment_community_information_item_face);
        TextView tv_name = (TextView) convertView.findViewById(R.id.id_tv_fragment_community_information_item__uname);
        TextView tv_content = (TextView) convertView.findViewById(R.id.id_tv_fragment_community_information_item_title);
        TextView tv_time = (TextView) convertView.findViewById(R.id.id_tv_fragment_community_information_item_time);
        iv_face.setOval(true);
        iv_face.setDefaultImageResId(R.drawable.img_default_load);
        iv_face.setDefaultImageResId(R.drawable.img_default_load);
        // The author is dereferenced here and again for the nickname, so a null author fails the
        // bind.
        iv_face.setImageUrl(commentInformationBean.getAuthor().getFaceImage(), RequestManager.getImageLoader());
        tv_content.setText(commentInformationBean.getContent());
        tv_name.setText(commentInformationBean.getAuthor().getNickName());
        tv_time.setText(commentInformationBean.getCreateTime());
        return convertView;
    }
}
