/*
 * Binds a KJBean row with its name and time, plus the name of its gradState as a remark. A left
 * icon is chosen from the gradState's numeric ID. Because holders are recycled, each branch sets
 * the gravity and the drawable every time, so no value carries over from an earlier row.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.KJBean;

import java.util.ArrayList;

public class FragmentKJAdapter extends BaseRecycleAdapter<KJBean> {

    public FragmentKJAdapter(Context mContext, ArrayList<KJBean> list, int resId, int[] resChildIds) {
        super(mContext, list, resId, resChildIds);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Holders come from the base class, so these IDs must be in the resChildIds array passed
        // to the constructor.
        SparseArray<View> views = holder.getViews();
        TextView tvName = (TextView) views.get(R.id.id_tv_fragment_kj_item_name);
        TextView tvTime = (TextView) views.get(R.id.id_tv_fragment_kj_item_time);
        TextView tvRemark = (TextView) views.get(R.id.id_tv_fragment_kj_item_remark);
        KJBean kjBean = list.get(position);
        tvName.setText(kjBean.getGradName());
        tvTime.setText(kjBean.getGradTime());
        // Only the first row centers its remark. Every other row aligns it left and centers it
        // vertically, and both branches are needed to undo a recycled row's setting.
        if (position == 0) {
            tvRemark.setGravity(Gravity.CENTER);
        } else {
            tvRemark.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        // getGradState() must be non-null, because it is dereferenced here and again in the
        // switch.
        tvRemark.setText(kjBean.getGradState().getName());
        // IDs 1 to 4 each choose an icon; any other ID shows none.
        switch (kjBean.getGradState().getID()) {
            case 1:
                Drawable leftDrawableWaiting = mContext.getResources().getDrawable(R.drawable.img_fragment_kj_wating_level_icon);
                // The drawable is drawn at its intrinsic size, to the left of the remark text.
                tvRemark.setCompoundDrawablesWithIntrinsicBounds(leftDrawableWaiting, null, null, null);
                break;
            case 2:
                Drawable leftDrawableHaved = mContext.getResources().getDrawable(R.drawable.img_fragment_kj_haved_level_icon);
                tvRemark.setCompoundDrawablesWithIntrinsicBounds(leftDrawableHaved, null, null, null);
                break;
            case 3:
                Drawable leftDrawableFailed = mContext.getResources().getDrawable(R.drawable.img_fragment_kj_failed_level_icon);
                tvRemark.setCompoundDrawablesWithIntrinsicBounds(leftDrawableFailed, null, null, null);
                break;
            case 4:
                Drawable leftDrawableBu = mContext.getResources().getDrawable(R.drawable.img_fragment_kj_bu_level_icon);
                tvRemark.setCompoundDrawablesWithIntrinsicBounds(leftDrawableBu, null, null, null);
                break;
            default:
                // Clears any icon left by an earlier row on this recycled view.
                tvRemark.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
        }
    }

}
