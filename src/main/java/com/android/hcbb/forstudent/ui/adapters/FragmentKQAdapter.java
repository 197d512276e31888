/*
 * Binds a KQBean row by writing its creation time and remark into two TextViews taken from the
 * holder's cached views.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.KQBean;

import java.util.ArrayList;

public class FragmentKQAdapter extends BaseRecycleAdapter<KQBean> {

    public FragmentKQAdapter(Context mContext, ArrayList<KQBean> list, int resId, int[] resChildIds) {
        super(mContext, list, resId, resChildIds);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Both IDs must be in the resChildIds array given to the constructor, or these lookups
        // return null.
        SparseArray<View> views = holder.getViews();
        TextView tvTime = (TextView) views.get(R.id.id_tv_fragment_kq_item_time);
        TextView tvRemark = (TextView) views.get(R.id.id_tv_fragment_kq_item_remark);
        KQBean kqBean = list.get(position);
        tvTime.setText(kqBean.getCreateTime());
        tvRemark.setText(kqBean.getRemark());
    }
}
