/*
 * Single callback passing a doFlag and an articleItem int to its implementer.
 */
package com.android.hcbb.forstudent.interfaces;

public interface OnAdapterCommunityListViewListener {
    void onAdapterCommunityListView(int doFlag, int articleItem);

}
