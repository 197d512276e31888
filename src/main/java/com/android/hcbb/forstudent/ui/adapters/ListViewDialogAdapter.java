/*
 * Shows each map in the list as one dialog row whose text comes from that map's keys. Every call
 * inflates a new row and leaves convertView unused.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class ListViewDialogAdapter extends HCBaseAdapter<Map<String, String>> {
    public ListViewDialogAdapter(Context mContext, ArrayList<Map<String, String>> list) {
        super(mContext, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(mContext, R.layout.lv_dialog_chose_item_layout, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_dialog_chose_list_item_name);
        Map<String, String> keyMap = list.get(position);
        Set<Map.Entry<String, String>> entrySet = keyMap.entrySet();
        // Each entry overwrites the text, so the last key in the map's iteration order is shown.
        // An empty map leaves the layout's default text.
        for (Map.Entry<String, String> entry:entrySet){
            tv_name.setText(entry.getKey());
        }
        return view;
    }
}
