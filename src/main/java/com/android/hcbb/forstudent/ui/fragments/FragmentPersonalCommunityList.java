/*
 * Shows a paged list of posts for one account. Each row can be expanded or collapsed, and taps can
 * open the author's page, delete the post or open its comments. fillDataFromNet works out the
 * target account on each call and requests a page with id 0; onRequestSuccess appends the result.
 * Deletion runs in two steps: a confirm dialog copies the tapped post into deleteBean and sends
 * request 2, onRequestStart and onRequestEnd show and dismiss a progress dialog around it, and a
 * successful response removes deleteBean. The expanded state is kept on the bean and also in the
 * adapter's SparseBooleanArray, keyed by row position.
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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class FragmentPersonalCommunityList extends BaseRecyclerListFragment<CommunityBean>
        implements OnAdapterCommunityListViewListener {

    /**
     * Argument key for the account whose posts are listed. FACE_FLAG taps in both personal list
     * fragments put the author's uName under it.
     */
    public static final String TO_NAME_FLAG = "to_name";

    /**
     * Row of the latest tap, overwritten on every tap.
     */
    private CommunityBean communityBean;
    /**
     * Snapshot taken when deletion is confirmed. A tap on another row while request 2 is in flight
     * changes communityBean but not the item removed on success.
     */
    private CommunityBean deleteBean;
    private String toName;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_recycler_view_with_progress_layout,
                container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The view ids go to the adapter as an ordered array together with the row layout
        // lv_fragment_community_layout.
        adapter = new FragmentCommunityAdapter(mContext,
                mArrayList, R.layout.lv_fragment_community_layout,
                new int[]{
                        R.id.id_iv_fragment_community_item_face,
                        R.id.id_tv_fragment_community_item_uname,
                        R.id.id_tv_fragment_community_item_time,
                        R.id.id_tv_fragment_community_item_title,
                        R.id.id_bt_fragment_community_item_more,
                        R.id.id_gv_fragment_community_images,
                        R.id.id_iv_fragment_community_item_delete,
                        R.id.id_rl_fragment_community_item_images_parent,
                        R.id.id_bt_fragment_community_item_comment});
        // Without this registration, row taps would never reach onAdapterCommunityListView.
        adapter.setOnAdapterCommunityListViewListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void fillDataFromNet() {
        // With arguments present, getString with a default returns the logged-in user name when
        // the key is missing. With no arguments at all, the else branch gives the same result. The
        // account is read again on every load.
        if(getArguments() != null){
            toName = getArguments().getString(TO_NAME_FLAG,UserInfo.getInstance().getUserName());
        }else{
            toName = UserInfo.getInstance().getUserName();
        }
        ApiParams apiParams = getParamsWithPager();
        apiParams.with("uName",UserInfo.getInstance().getUserName())
                .with("uAccount", toName);
        // Request id 0 is the list load; id 2 is the delete.
        userServiceManager.getListJson(0, "/api/dz/Get_Com_listMy", apiParams);
    }

    @Override
    public void onRequestStart(int requestId) {
        // The progress dialog is shown only for the delete request; list loads (id 0) don't show
        // it.
        if(requestId == 2){
            HandyDialog.getTopDialog(mContext, "正在删除……");
        }
    }

    @Override
    public void onRequestEnd(int requestId) {
        super.onRequestEnd(requestId);
        // Dismisses the delete progress dialog after the base class has handled the end of the
        // request.
        if(requestId == 2){
            HandyDialog.dismissTopDialog();
        }
    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        switch (requestId) {
            case 0:
                try {
                    ArrayList<CommunityBean> arrayList =
                            CommunityLists.fromJson(content);
                    // A null or empty page, or any exception during parsing or the pager update,
                    // switches to the empty state.
                    if (arrayList == null || arrayList.isEmpty()) {
                        setEmpty();
                    } else {
                        getBasePager().setCurrentPage(CommunityLists.getPagerBean().getCurrentPage());
                        getBasePager().setPageCount(CommunityLists.getPagerBean().getPageCount());
                        // Appends, so load-more pages accumulate behind the earlier ones.
                        mArrayList.addAll(arrayList);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    setEmpty();
                }
                break;
            case 2:
                try {
                    // org.json optBoolean returns false when "message" is missing or isn't
                    // boolean-like, so nothing is removed then; a "true" string counts as true.
                    if (new JSONObject(content).optBoolean("message")) {
                        // Removes the snapshot taken at confirmation, matched by equality, not the
                        // row at the tapped position.
                        mArrayList.remove(deleteBean);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onAdapterCommunityListView(int action, int position) {
        // The cast holds because initView always assigns a FragmentCommunityAdapter.
        SparseBooleanArray sparseBooleanArray = ((FragmentCommunityAdapter)adapter).getSparseBooleanArray();
        communityBean = mArrayList.get(position);
        switch (action) {
            case FragmentCommunityAdapter.MORE_FLAG: // show the whole content
                // Actions 0 and 2 expand and collapse the post and save that state at this position
                // before redrawing the list.
                communityBean.setSpread(true);
                // The state is stored under the row index, not the bean. Expanding the row at
                // position 4, for example, records 4 → true for the adapter to use when it
                // redraws.
                sparseBooleanArray.put(position, communityBean.isSpread());
                adapter.notifyDataSetChanged();
                break;
            case FragmentCommunityAdapter.FACE_FLAG: // open the author's page
                Bundle bundle1 = new Bundle();
                bundle1.putString(FragmentPersonalCommunityList.TO_NAME_FLAG,
                        communityBean.getAuthor().getuName());
                MethodUtils.startTwoLevelActivity(mContext, FragmentsContainerActivity.PERSONAL_COMMUNITY_LIST, communityBean.getAuthor().getNickName(), bundle1);
                break;
            case FragmentCommunityAdapter.SPEAD_FLAG:
                // Collapses the row: the bean and the position entry both become false.
                communityBean.setSpread(false);
                sparseBooleanArray.put(position, communityBean.isSpread());
                adapter.notifyDataSetChanged();
                break;
            case FragmentCommunityAdapter.DELETE_FLAG: // delete
                // In this dialog the left button deletes and the right button cancels, the
                // opposite of the reply-delete dialog in FragmentWPLCommentInformation.
                HandyDialog.getChoseDialog(
                        mContext,
                        "是否要删除此博文？",
                        "删除",
                        "取消",
                        new HandyDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogLeftButtonClick(View view) {
                                HandyDialog.closeChoseDialog();
                                ApiParams apiParams = new ApiParams();
                                apiParams.with("uName", UserInfo.getInstance().getUserName());
                                // Freezes the target at confirmation time; the dzID sent and the
                                // item removed on success both come from this one object.
                                deleteBean = communityBean;
                                apiParams.with("dzID", "" + deleteBean.getDzID());
                                // Id 2 routes the request to the progress dialog in
                                // onRequestStart/onRequestEnd and to the removal branch in
                                // onRequestSuccess.
                                userServiceManager.getNormalJson(2, "/api/dz/Get_Com_Del", apiParams);
                            }

                            @Override
                            public void onDialogRightButtonClick(View view) {
                                HandyDialog.closeChoseDialog();

                            }
                        });
                break;
            case FragmentCommunityAdapter.COMMENT_FLAG: // open the comments
                Bundle bundle2 = new Bundle();
                // Hands the whole post to the comments screen as a Serializable under
                // "community_bean", not just its id.
                bundle2.putSerializable("community_bean",communityBean);
                MethodUtils.startTwoLevelActivity(mContext, FragmentsContainerActivity.WSQ_COMMUNITY_INFORMATION_COMMENT,
                        "评论详情",
                        bundle2);
                break;
        }
    }
}
