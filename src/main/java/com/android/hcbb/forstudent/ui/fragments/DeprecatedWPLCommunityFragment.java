/*
 * Shows a paged list of comment items from /api/dz/Get_Class_list, built on
 * BaseRecyclerListFragment. initView makes a FragmentCommentAdapter over mArrayList and sets this
 * fragment as its row listener. fillDataFromNet sends request id 0 with the paging values and the
 * user name. onRequestSuccess parses the reply with CommentLists, copies the server's page numbers
 * into the pager and appends the rows. A tapped row opens either the author's comment list or the
 * comment detail screen through MethodUtils.startTwoLevelActivity.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.CommentBean;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.data.lists.CommentLists;
import com.android.hcbb.forstudent.interfaces.OnAdapterCommunityListViewListener;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.adapters.FragmentCommentAdapter;
import com.android.hcbb.forstudent.utils.MethodUtils;

import java.util.ArrayList;

public class DeprecatedWPLCommunityFragment extends BaseRecyclerListFragment<CommentBean> implements
        OnAdapterCommunityListViewListener {

    public DeprecatedWPLCommunityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_recycler_view_with_progress_layout, null);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The id array names the row's child views for the adapter. The adapter is given
        // mArrayList, which onRequestSuccess appends to before calling notifyDataSetChanged.
        adapter = new FragmentCommentAdapter(mContext, mArrayList, R.layout
                .lv_fragment_comment_item_layout,
                new int[]{
                        R.id.id_iv_fragment_comment_item_face, R.id.id_tv_fragment_comment_item_title,
                        R.id.id_bt_fragment_comment_item_reply, R.id.id_tv_fragment_comment_item_time,
                        R.id.id_tv_fragment_comment_item_content, R.id.id_tv_fragment_comment_item_person,
                         R.id.id_tv_fragment_comment_item_at
                });
        adapter.setOnAdapterCommunityListViewListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Left empty without calling super; the base versions do nothing here either, so the progress
     * bar is not shown again for later loads.
     */
    @Override
    public void onRequestStart(int requestId) {
    }

    @Override public void onLoad() {
        super.onLoad();
    }

    /**
     * Does the same steps as the base onRefresh, setting the page to 0 directly instead of calling
     * resetPager.
     */
    @Override public void onRefresh() {
        getBasePager().setCurrentPage(0);
        mArrayList.clear();
        adapter.notifyDataSetChanged();
        fillDataFromNet();
    }


    /**
     * The row last tapped, set in onAdapterCommunityListView and read by toComment, so toComment
     * relies on a tap having happened first.
     */
    private CommentBean commentBean;

    @Override
    public void fillDataFromNet() {
        // getParamsWithPager raises the page counter before the user name is added.
        ApiParams params = getParamsWithPager();
        params.with("uName", UserInfo.getInstance().getUserName());
        userServiceManager.getListJson(0, "/api/dz/Get_Class_list", params);
    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        // Only request id 0 is handled. A null or empty page and any parse exception go to
        // setEmpty, which, for example, moves a failed page 2 back to 1 and shows the empty button
        // only if no rows are loaded.
        switch (requestId) {
            case 0:
                try {
                    ArrayList<CommentBean> tempList = CommentLists.fromJson(content);
                    if (tempList == null || tempList.isEmpty()) {
                        setEmpty();
                    } else {
                        // The page the server reports replaces the local counter, and its page
                        // count sets the limit that isLastPagerNoTS checks in onLoad.
                        getBasePager().setCurrentPage(
                                CommentLists.getPagerBean().getCurrentPage());
                        getBasePager()
                                .setPageCount(CommentLists.getPagerBean().getPageCount());
                        mArrayList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    setEmpty();
                }

                break;

        }

    }

    @Override public void onAdapterCommunityListView(int type, int position) {
        // position indexes mArrayList directly.
        commentBean = mArrayList.get(position);
        switch (type) {
            case FragmentCommentAdapter.FACE_FLAG:
                //点击头像查看资料
                Bundle bundle = new Bundle();
                bundle.putString("to_name", commentBean.getAuthor().getuName());
                MethodUtils.startTwoLevelActivity(mContext,FragmentsContainerActivity.PERSONAL_COMMENT_LIST,commentBean.getAuthor().getNickName(),bundle);
                break;
            case FragmentCommentAdapter.REPLY_FLAG:
                //点击评论查看评论详情
                toComment();
                break;
        }
    }

    /**
     * Opens the comment detail screen with the tapped row's dzID, passed as a string.
     */
    public void toComment() {
        Bundle bundle1 = new Bundle();
        bundle1.putString("dzid_flag", commentBean.getDzID() + "");
        MethodUtils.startTwoLevelActivity(mContext,FragmentsContainerActivity.WPL_COMMENT_INFORMATION_COMMENT, "评价详情", bundle1);
    }
}
