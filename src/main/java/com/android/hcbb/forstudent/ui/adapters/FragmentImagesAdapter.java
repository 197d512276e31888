/*
 * Fills one grid cell per image URL in the list, loading each through RequestManager's shared
 * Volley ImageLoader, so RequestManager.init must have run first. A placeholder shows while an
 * image loads and when loading fails.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.net.volley.RequestManager;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

/**
 * 分享信息中的图片（缩略图地址）
 */
public class FragmentImagesAdapter extends HCBaseAdapter<String> {

    public FragmentImagesAdapter(Context mContext, ArrayList<String> list) {
        super(mContext, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the layout params of the item layout's root are not
            // applied.
            convertView = View.inflate(mContext, R.layout.gv_fragment_images_item_layout, null);
        }
        NetworkImageView iv_image = (NetworkImageView) convertView.findViewById(R.id.id_iv_fragment_images_item);
        iv_image.setDefaultImageResId(R.drawable.img_default_load);
        iv_image.setErrorImageResId(R.drawable.img_default_load);
        // Setting a new URL on a reused NetworkImageView cancels its earlier load, so a recycled
        // cell does not end up showing the previous image.
        iv_image.setImageUrl(list.get(position), RequestManager.getImageLoader());
        return convertView;
    }
}
