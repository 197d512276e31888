/*
 * Binds each XFJLBean to a record row, showing its finance type, amount and income time in three
 * TextViews taken from the holder by id.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.XFJLBean;

import java.util.ArrayList;

/**
 * 描述信息 消费记录
 */
public class ListViewFragmentXFJLAdapter extends BaseRecycleAdapter<XFJLBean> {
    public ListViewFragmentXFJLAdapter(Context mContext, ArrayList<XFJLBean> list, int resId, int[] resChildIds) {
        super(mContext, list, resId, resChildIds);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        SparseArray<View> sparseArray = holder.getViews();
        TextView tv_xflx = (TextView) sparseArray.get(R.id.tv_fragment_me_xfjl_item_xflx);
        TextView tv_xfje = (TextView) sparseArray.get(R.id.tv_fragment_me_xfjl_item_xfje);
        TextView tv_xfsj = (TextView) sparseArray.get(R.id.tv_fragment_me_xfjl_item_xfsj);
        // Selected state is set on every bind, since a TextView with marquee ellipsizing only
        // scrolls while it is selected.
        tv_xfsj.setSelected(true);

        XFJLBean xfjlBean  = list.get(position);
        tv_xflx.setText(xfjlBean.getFinanceType());
        // Appending "" turns the amount into a String, so setText shows the value instead of
        // reading a number as a string resource id.
        tv_xfje.setText(xfjlBean.getAmount()+"");
        tv_xfsj.setText(xfjlBean.getIncomeTime());
    }
}
