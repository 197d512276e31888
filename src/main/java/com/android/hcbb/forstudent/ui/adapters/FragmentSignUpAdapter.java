/*
 * Binds each StudentInfoBean to a sign-in row, putting its type and message into two TextViews
 * fetched from the holder's SparseArray by view id. Row 0 is styled apart from all later rows,
 * which are tinted in a four-colour cycle. An empty message is replaced by a fixed placeholder.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.StudentInfoBean;

import java.util.ArrayList;

/**
 * 描述信息 签到
 */
public class FragmentSignUpAdapter extends BaseRecycleAdapter<StudentInfoBean> {
    public FragmentSignUpAdapter(Context mContext, ArrayList<StudentInfoBean> list, int resId, int[] resChildIds) {
        super(mContext, list, resId, resChildIds);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        SparseArray<View> sparseArray = holder.getViews();
        TextView tv_type = (TextView) sparseArray.get(R.id.id_tv_fragment_sign_up_item_type);
        TextView tv_message = (TextView) sparseArray.get(R.id.id_tv_fragment_sign_up_item_message);
        StudentInfoBean studentInfoBean = list.get(position);
        tv_type.setText(studentInfoBean.getType());
        // Row 0 only changes text colours. Every later row gets the layout's text colours back and
        // one of four background colours by position % 4. For example, rows 4 and 8 give 0, and
        // rows 5 and 9 give 1.
        if (position != 0) {
            // Both text colours are set again on every later row because bound views are reused,
            // so a view that last showed row 0 would otherwise keep its green and red text.
            tv_type.setTextColor(Color.WHITE);
            tv_message.setTextColor(Color.parseColor("#333333"));
            switch (position % 4) {
                case 0:
                    tv_type.setBackgroundColor(Color.parseColor("#F29EC2"));
                    break;
                case 1:
                    tv_type.setBackgroundColor(Color.parseColor("#F6B37F"));
                    break;
                case 2:
                    tv_type.setBackgroundColor(Color.parseColor("#89C997"));
                    break;
                case 3:
                    tv_type.setBackgroundColor(Color.parseColor("#7ECEF3"));
                    break;
            }
        } else {
            // Row 0 clears the background to transparent because a reused view may still carry one
            // of the four cycle colours.
            tv_type.setBackgroundColor(Color.TRANSPARENT);
            tv_type.setTextColor(Color.parseColor("#51C09D"));
            tv_message.setTextColor(Color.parseColor("#B80003"));
        }
        // TextUtils.isEmpty is true for both null and "", so either case shows "暂无" instead of an
        // empty field.
        if (!TextUtils.isEmpty(studentInfoBean.getMessage())) {
            tv_message.setText(studentInfoBean.getMessage());
        } else {
            tv_message.setText("暂无");
        }
    }

}
