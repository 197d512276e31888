/*
 * Binds a ControlBean row by setting an icon from a resource ID and a name label. Both child IDs
 * must be in the resChildIds array given to the constructor, or the views looked up here come back
 * null.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.ControlBean;

import java.util.ArrayList;

public class FragmentHomeIndexAdapter extends BaseRecycleAdapter<ControlBean> {


    public FragmentHomeIndexAdapter(Context mContext, ArrayList<ControlBean> list, int resId, int[] resChildId) {
        super(mContext, list, resId, resChildId);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ImageView iv_icon = (ImageView) holder.getViews().get(R.id.id_iv_fragment_control_item_icon);
        TextView tv_name = (TextView) holder.getViews().get(R.id.id_tv_fragment_control_item_name);

        ControlBean controlBean = list.get(position);

        // getIcon() is used as a drawable resource ID, not a URL.
        iv_icon.setImageResource(controlBean.getIcon());
        tv_name.setText(controlBean.getName());
    }
}
