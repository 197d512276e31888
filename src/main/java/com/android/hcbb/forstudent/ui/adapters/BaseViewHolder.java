/*
 * A holder that caches child views in a SparseArray keyed by resource ID. The constructor only
 * creates the empty array, so setResIds must be called before getViews() returns anything.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;
    private View itemView;


    private int[] resIds;

    public SparseArray<View> getViews() {
        return views;
    }

    public void setResIds(int[] resIds) {
        this.resIds = resIds;
        if (resIds != null && resIds.length > 0) {
            for (int i = 0; i < resIds.length; i++) {
                // An ID that the inflated layout does not contain is stored with a null view.
                views.put(resIds[i], itemView.findViewById(resIds[i]));
            }
        }
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        views = new SparseArray<View>();

    }

}
