/*
 * A generic RecyclerView adapter that inflates the same layout for every row and hands each new
 * holder a fixed array of child view IDs, which the holder resolves once. Subclasses override
 * onBindViewHolder, read the protected list by position and take child views from
 * holder.getViews() by ID. The row count always equals the size of that shared list. The listener
 * is set after construction and is only invoked by subclasses.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.hcbb.forstudent.interfaces.OnAdapterCommunityListViewListener;

import java.util.ArrayList;

public class BaseRecycleAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected ArrayList<T> list;
    private int resId;
    private int[] resChildIds;
    protected Context mContext;
    protected OnAdapterCommunityListViewListener onAdapterCommunityListViewListener;

    /**
     * Action code that FragmentMessageAdapter passes to the listener when a row's container is
     * clicked.
     */
    public static final int CONTAINER_ITEM_CLICK = 0;

    public void setOnAdapterCommunityListViewListener(OnAdapterCommunityListViewListener onAdapterCommunityListViewListener) {
        this.onAdapterCommunityListViewListener = onAdapterCommunityListViewListener;
    }

    public BaseRecycleAdapter(Context mContext, ArrayList<T> list, int resId, int[] resChildIds) {
        this.mContext = mContext;
        this.list = list;
        this.resId = resId;
        this.resChildIds = resChildIds;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The ID array is checked here rather than in the constructor, so a null array only fails
        // when the first row is created.
        if (resChildIds == null) {
            throw new NullPointerException("must init resChildIds");
        }
        // Passing parent with attachToRoot false lets the row use the parent's layout params
        // without adding it to the parent, which RecyclerView does itself.
        BaseViewHolder baseViewHolder = new BaseViewHolder(LayoutInflater.from(mContext).inflate(resId, parent, false));
        baseViewHolder.setResIds(resChildIds);
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
