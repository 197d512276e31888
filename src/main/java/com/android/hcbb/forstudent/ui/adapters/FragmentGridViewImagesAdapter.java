/*
 * Shows a list of Bitmaps in a grid, one ImageView per cell, using the mContext and list fields of
 * HCBaseAdapter.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.hcbb.forstudent.R;

import java.util.ArrayList;

public class FragmentGridViewImagesAdapter extends HCBaseAdapter<Bitmap> {

    public FragmentGridViewImagesAdapter(Context mContext, ArrayList list) {
        super(mContext, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call inflates a new cell.
        View inflate = View.inflate(mContext, R.layout.gv_activity_writer_aticle_images_item_adapter_layout, null);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.id_iv_activity_writer_aticle_image);
        imageView.setImageBitmap(list.get(position));
        return inflate;
    }
}
