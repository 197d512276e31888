/*
 * Shows a paged list of comments for one account and reacts to taps on each row. initView reads
 * the target account from the arguments, falling back to the logged-in user, and attaches a
 * FragmentCommentAdapter to the shared mArrayList. fillDataFromNet then requests a page with
 * request id 0, and onRequestSuccess appends that page and updates the pager. Row taps arrive in
 * onAdapterCommunityListView, which stores the tapped item in commentBean before routing to
 * delete, the author's page or the comment detail screen; toComment reads that field.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.android.hcbb.forstudent.utils.TS;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPersonalCommentList extends BaseRecyclerListFragment<CommentBean>
        implements OnAdapterCommunityListViewListener {

    /**
     * Argument key for the account whose comments are listed; it holds the same string as
     * FragmentPersonalCommunityList.TO_NAME_FLAG, so either constant works as the key.
     */
    public static final String TO_NAME_FLAG = "to_name";

    /**
     * Row touched most recently, set on every tap; toComment and the id 1 response branch both
     * read it.
     */
    private CommentBean commentBean;
    /**
     * Account sent as uAccount; it can differ from the logged-in user, who is always sent as
     * uName.
     */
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
        // getArguments() is dereferenced directly, so this fragment must be created with an
        // arguments Bundle. A missing key yields null and falls through to the logged-in user's
        // own name.
        toName = getArguments().getString(TO_NAME_FLAG);
        if(toName == null){
            toName = UserInfo.getInstance().getUserName();
        }
        // The view ids go to the adapter as an ordered array together with the row layout they
        // belong to.
        adapter = new FragmentCommentAdapter(mContext,
                mArrayList, R.layout.lv_fragment_comment_item_layout,
                new int[]{
                        R.id.id_iv_fragment_comment_item_face,
                        R.id.id_tv_fragment_comment_item_title,
                        R.id.id_bt_fragment_comment_item_reply,
                        R.id.id_tv_fragment_comment_item_time,
                        R.id.id_tv_fragment_comment_item_content,
                        R.id.id_tv_fragment_comment_item_person,
                        R.id.id_tv_fragment_comment_item_at
                });
        // Shows the loading state before the first page has arrived.
        mSwipeRefreshLayout.setLoading(true);
        // Registers this fragment so that taps on row widgets reach onAdapterCommunityListView.
        adapter.setOnAdapterCommunityListViewListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void fillDataFromNet() {
        // Page parameters come from the base class. uName is the viewer and uAccount is the listed
        // account, and request id 0 sends the reply into the first branch of onRequestSuccess.
        ApiParams apiParams = getParamsWithPager();
        apiParams.with("uName",UserInfo.getInstance().getUserName())
                .with("uAccount", toName);
        userServiceManager.getListJson(0, "/api/dz/Get_Class_listMy", apiParams);
    }

    @Override
    public void onRequestStart(int requestId) {
    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        switch (requestId) {
            case 0:
                try {
                    ArrayList<CommentBean> arrayList =
                            CommentLists.fromJson(content);
                    // A null or empty parse shows the empty state. So does any exception thrown
                    // while parsing or updating the pager, through the catch below.
                    if (arrayList == null || arrayList.isEmpty()) {
                        setEmpty();
                    } else {
                        // The pager takes its current page and page count from CommentLists' pager
                        // bean, read after fromJson has run on this response.
                        getBasePager().setCurrentPage(CommentLists.getPagerBean().getCurrentPage());
                        getBasePager().setPageCount(CommentLists.getPagerBean().getPageCount());
                        // New items are appended, not swapped in, so successive pages pile up in
                        // one list.
                        mArrayList.addAll(arrayList);
                        adapter.notifyDataSetChanged();
                        isLastPagerNoTS();
                    }
                } catch (Exception e) {
                    setEmpty();
                }
                break;
            case 1:
                try {
                    // The id 1 branch compares "message" as the string "true". On a match it
                    // removes the stored commentBean by equality and redraws.
                    JSONObject jsonObject = new JSONObject(content);
                    if ("true".equals(jsonObject.optString("message"))) {
                        if (commentBean != null) {
                            mArrayList.remove(commentBean);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdapterCommunityListView(int action, int position) {
        // commentBean is assigned before the switch, so every branch, including toComment, sees
        // the tapped row.
        commentBean = mArrayList.get(position);
        switch (action) {
            case FragmentCommentAdapter.DELETE_FLAG: // delete
                deleteItem(position);
                break;
            case FragmentCommentAdapter.FACE_FLAG: // open the author's page
                Bundle bundle1 = new Bundle();
                bundle1.putString(FragmentPersonalCommunityList.TO_NAME_FLAG,
                        commentBean.getAuthor().getuName());
                // Opens another comment list for the author's uName, titled with the author's
                // nickname. The new instance reads that uName in initView under the shared
                // "to_name" key.
                MethodUtils.startTwoLevelActivity(mContext, FragmentsContainerActivity.PERSONAL_COMMENT_LIST, commentBean.getAuthor().getNickName(), bundle1);
                break;
            case FragmentCommentAdapter.REPLY_FLAG: // comment
                toComment();
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads the row at position. Only when the author's uName equals the logged-in user name
     * does it build the uName/dzID parameters; any other author gets a no-permission toast.
     */
    public void deleteItem(int position){
        commentBean = mArrayList.get(position);
        if (commentBean.getAuthor().getuName()
                .equals(UserInfo.getInstance()
                        .getUserName())) {
            ApiParams apiParams = new ApiParams();
            apiParams.with("uName", UserInfo.getInstance().getUserName());
            apiParams.with("dzID", "" + commentBean.getDzID());
        } else{
            TS.showShort(mContext,"您无权删除此信息！");
        }
    }

    /**
     * Opens the comment detail screen, passing commentBean's dzID as a string under "dzid_flag",
     * the value of FragmentWPLCommentInformation.DZID_FLAG. It needs commentBean set by an earlier
     * tap.
     */
    public void toComment() {
        Bundle bundle1 = new Bundle();
        bundle1.putString("dzid_flag", commentBean.getDzID() + "");
        MethodUtils.startTwoLevelActivity(mContext, FragmentsContainerActivity.WPL_COMMENT_INFORMATION_COMMENT, "评价详情", bundle1);
    }
}
