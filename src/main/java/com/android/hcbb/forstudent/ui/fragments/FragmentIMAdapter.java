/*
 * Binds IMBean rows to a round face image, name, phone, class line and a clickable container.
 * Child views come from the holder's SparseArray, keyed by view id. A tap on the container reports
 * CONTAINER_ITEM_CLICK and the row position to the listener inherited from BaseRecycleAdapter.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.IMBean;
import com.android.hcbb.forstudent.ui.adapters.BaseRecycleAdapter;
import com.android.hcbb.forstudent.ui.adapters.BaseViewHolder;
import com.android.hcbb.forstudent.ui.views.RoundedImageView;
import com.android.hcbb.forstudent.utils.MethodUtils;

import java.util.ArrayList;

public class FragmentIMAdapter extends BaseRecycleAdapter<IMBean> {


    public FragmentIMAdapter(Context mContext, ArrayList<IMBean> list, int resId,
            int[] resChildIds) {
        super(mContext, list, resId, resChildIds);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        // Views are found by their resource ids, the same ids as in this row layout.
        SparseArray<View> sparseArray = holder.getViews();
        RoundedImageView roundedImageView = (RoundedImageView) sparseArray.get(R.id.
                id_iv_fragment_im_face);
        TextView textViewName = (TextView) sparseArray.get(R.id.id_tv_fragment_im_name);
        TextView textViewPhone = (TextView) sparseArray.get(R.id.id_tv_fragment_im_phone);
        TextView textViewClass = (TextView) sparseArray.get(R.id.id_tv_fragment_im_class);
        LinearLayout linearLayoutContainer = (LinearLayout) sparseArray.get(R.id.
                id_ll_fragment_im_container);
        IMBean imBean = list.get(position);
        // Set on each bind so the face image is always drawn as an oval.
        roundedImageView.setOval(true);
        MethodUtils.displayImageViewUrl(roundedImageView, imBean.getFaceImage());
        textViewName.setText(imBean.getName());
        textViewPhone.setText(imBean.getMobile());
        // A non-null class name shows the role name, not the class name, with the phone and class
        // icons; otherwise the icons and the role are removed.
        if (imBean.getClassName() != null) {
            textViewClass.setText(imBean.getRoleName());
            textViewPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_im_phone, 0, 0, 0);
            textViewClass.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_im_class, 0, 0, 0);
        } else {
            // Clearing the text and both icons keeps a reused row view from showing the role and
            // icons of the item bound to it before.
            textViewClass.setText(null);
            textViewPhone.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
            textViewClass.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
        }
        // A new listener is set on each bind, and it captures this bind's position.
        linearLayoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Taps do nothing until a listener has been set on the adapter.
                if (onAdapterCommunityListViewListener != null) {
                    onAdapterCommunityListViewListener.onAdapterCommunityListView(CONTAINER_ITEM_CLICK, position);
                }
            }
        });
    }


}
