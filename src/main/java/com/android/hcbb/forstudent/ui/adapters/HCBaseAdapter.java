/*
 * Base for adapters over an ArrayList. It keeps the caller's list object itself, so changes the
 * caller makes to that list appear after notifyDataSetChanged. Subclasses supply getView.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * ListView/GridView适配器基类
 */
public abstract class HCBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected ArrayList<T> list;

    public HCBaseAdapter(Context mContext, ArrayList<T> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        // An empty list gives 0 rows, so the view shows nothing or its empty view.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change when items are inserted or removed before a row.
        return position;
    }
}
