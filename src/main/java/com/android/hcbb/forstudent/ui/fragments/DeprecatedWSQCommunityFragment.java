/*
 * Shows a paged feed of posts from /api/dz/Get_Com_list, with expand and collapse, delete after a
 * confirmation dialog, and links to the author's profile and to comment details. Request id 1
 * loads a page and id 2 deletes a post; both replies arrive in onRequestSuccess. The static
 * isRefresh flag lets other code ask for a reload, which the next onResume carries out through
 * onRefresh. onRequestStart shows the progress bar for each request, and
 * BaseRecyclerListFragment's onRequestEnd hides it.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.CommunityBean;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.data.lists.CommunityLists;
import com.android.hcbb.forstudent.interfaces.OnAdapterCommunityListViewListener;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.adapters.FragmentCommunityAdapter;
import com.android.hcbb.forstudent.ui.views.HandyDialog;
import com.android.hcbb.forstudent.utils.MethodUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeprecatedWSQCommunityFragment extends BaseRecyclerListFragment<CommunityBean> implements
        OnAdapterCommunityListViewListener {

    /**
     * Static, so every instance shares it; the first instance to resume clears it and reloads.
     */
    public static boolean isRefresh = false;

    public DeprecatedWSQCommunityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_recycler_view_with_progress_layout, container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The id array names the row's child views for the adapter, whose sparse boolean array
        // keeps the expanded state per position.
        adapter = new FragmentCommunityAdapter(mContext, mArrayList, R.layout.lv_fragment_community_layout,
                new int[]{
                        R.id.id_iv_fragment_community_item_face, R.id.id_tv_fragment_community_item_uname,
                        R.id.id_tv_fragment_community_item_time, R.id.id_tv_fragment_community_item_title,
                        R.id.id_bt_fragment_community_item_more, R.id.id_gv_fragment_community_images,
                        R.id.id_iv_fragment_community_item_delete, R.id.id_rl_fragment_community_item_images_parent,
                        R.id.id_bt_fragment_community_item_comment
                });
        adapter.setOnAdapterCommunityListViewListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override public void onResume() {
        super.onResume();
        if (isRefresh) {
            isRefresh = false;
            // The spinner is turned on first because onRefresh itself does not turn it on.
            mSwipeRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void fillDataFromNet() {
        ApiParams params = getParamsWithPager();
        params.with("uName", UserInfo.getInstance().getUserName());
        userServiceManager.getListJson(1, "/api/dz/Get_Com_list", params);
    }

    /**
     * The expanded state is written both to the bean and to the adapter's array under the same
     * position before the rows are redrawn.
     */
    @Override public void onAdapterCommunityListView(int type, int position) {
        SparseBooleanArray sparseBooleanArray = ((FragmentCommunityAdapter) adapter)
                .getSparseBooleanArray();
        // Holds the tapped row; the delete dialog and the comment screen read it.
        communityBean = mArrayList.get(position);
        switch (type) {
            case FragmentCommunityAdapter.MORE_FLAG:
                //展开内容
                communityBean.setSpread(true);
                sparseBooleanArray.put(position, communityBean.isSpread());
                adapter.notifyDataSetChanged();
                break;
            case FragmentCommunityAdapter.FACE_FLAG:
                //点击头像查看资料
                Bundle bundle = new Bundle();
                bundle.putString("to_name", communityBean.getAuthor().getuName());
                MethodUtils.startTwoLevelActivity(mContext,FragmentsContainerActivity.PERSONAL_COMMUNITY_LIST,communityBean.getAuthor().getNickName(),bundle);
                break;
            case FragmentCommunityAdapter.SPEAD_FLAG:
                //收缩内容
                communityBean.setSpread(false);
                sparseBooleanArray.put(position, communityBean.isSpread());
                adapter.notifyDataSetChanged();
                break;
            case FragmentCommunityAdapter.DELETE_FLAG:
                //删除本条记录
                HandyDialog.getChoseDialog(mContext, "是否要删除此博文？", "取消", "删除", new HandyDialog.OnDialogButtonClickListener() {
                    @Override public void onDialogLeftButtonClick(View view) {
                        HandyDialog.closeChoseDialog();
                    }

                    @Override public void onDialogRightButtonClick(View view) {
                        HandyDialog.closeChoseDialog();
                        ApiParams params = new ApiParams();
                        deleteBean = communityBean;
                        // The server identifies the post by uName plus its dzID, sent as a string.
                        params.with("uName", UserInfo.getInstance().getUserName()).with("dzID", deleteBean.getDzID() + "");
                        userServiceManager.getNormalJson(2, "/api/dz/Get_Com_Del", params);
                    }
                });
                break;
            case FragmentCommunityAdapter.COMMENT_FLAG:
                //点击评论查看评论详情
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("community_bean", communityBean);
                MethodUtils.startTwoLevelActivity(mContext,FragmentsContainerActivity.WSQ_COMMUNITY_INFORMATION_COMMENT,"评论详情",bundle1);
                break;
        }
    }

    @Override
    public void onRequestStart(int requestId) {
        // Shows the progress bar again only if it is GONE, so each load after the first also shows
        // it.
        if (pb != null && pb.getVisibility() == View.GONE) {
            pb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        switch (requestId) {
            case 1:
                try {
                    ArrayList<CommunityBean> tempList = CommunityLists.fromJson(content);
                    // An empty page calls setEmpty only when nothing is loaded yet. When rows
                    // already exist, the page counter keeps its new value and the list stays as it
                    // is.
                    if (tempList == null || tempList.isEmpty()) {
                        if (mArrayList.isEmpty()) {
                            setEmpty();
                        }
                    } else {
                        getBasePager().setCurrentPage(
                                CommunityLists.getPagerBean().getCurrentPage());
                        getBasePager()
                                .setPageCount(CommunityLists.getPagerBean().getPageCount());
                        mArrayList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                        // Called for its side effect: once the page reaches the count, it clears
                        // the loading indicator. Its return value is ignored.
                        isLastPagerNoTS();
                    }
                } catch (Exception e) {
                    setEmpty();
                }

                break;
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // optBoolean returns false when "message" is missing or not a boolean, so such
                    // a reply leaves the list unchanged.
                    boolean isDeleteSuccess = jsonObject.optBoolean("message");
                    if (isDeleteSuccess) {
                        // Removes the post whose delete was sent, whatever row was tapped since.
                        mArrayList.remove(deleteBean);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only printed, and the list stays as it is.
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * The same as the base onLoad: it requests the next page unless the last page is reached.
     */
    @Override public void onLoad() {
        //根据分页加载数据
        if (!isLastPagerNoTS()) {
            fillDataFromNet();
        }
    }

    private CommunityBean communityBean;
    /**
     * The post whose delete request is pending, read when the id 2 reply arrives.
     */
    private CommunityBean deleteBean;

    @Override public void onRefresh() {
        super.onRefresh();
    }


}
