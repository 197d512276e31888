/*
 * Shows one comment as a header with its paged replies below, and lets the user add or delete
 * replies. initView hooks the host toolbar's menu to the reply dialog, binds the header views,
 * requests the comment details (id 5) and attaches the list adapter; onActivityCreated requests
 * the first page of replies (id 0). Replies are posted with id 1 and deletions with id 3. Success
 * on either resets the pager and sets isRefresh, so the next id 0 response clears the list before
 * appending. The comment's dzID comes from commentBean when it is set, either from the
 * COMMENT_BEAN_FLAG argument or from the id 5 response, and otherwise from the DZID_FLAG argument.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.CommentBean;
import com.android.hcbb.forstudent.data.bean.CommentInformationBean;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.data.lists.CommunityCommentLists;
import com.android.hcbb.forstudent.interfaces.OnAdapterCommunityListViewListener;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.net.volley.RequestManager;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.adapters.FragmentWSQCommunityInformationAdapter;
import com.android.hcbb.forstudent.ui.views.HandyDialog;
import com.android.hcbb.forstudent.ui.views.RoundedImageView;
import com.android.hcbb.forstudent.utils.TS;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWPLCommentInformation
        extends HCBaseListFragment<CommentInformationBean>
        implements OnAdapterCommunityListViewListener{

    /**
     * Argument key for the comment id as a string. fillCommentInformation always reads it, and the
     * other requests read it when commentBean is null.
     */
    public static final String DZID_FLAG = "dzid_flag";
    public static final String COMMENT_BEAN_FLAG = "comment_bean_flag";

    /**
     * Kept as the concrete adapter type; the field shadows any adapter field in the base class.
     */
    private FragmentWSQCommunityInformationAdapter adapter;
    /**
     * Header comment; it starts as the argument bean and is replaced when the id 5 response
     * arrives.
     */
    private CommentBean commentBean;
    /**
     * Reply chosen for deletion, by long-press or by the adapter's delete action.
     */
    private CommentInformationBean commentInformationBean;
    /**
     * Set after a successful reply or delete and cleared by the next id 0 response, so only that
     * response replaces the list.
     */
    private boolean isRefresh = false;

    private RoundedImageView iv_face;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_content;
    private TextView tv_person;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wpl_comment_information_layout, container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The cast requires the host activity to be a FragmentsContainerActivity.
        Toolbar toolbar = ((FragmentsContainerActivity)mContext).getToolbar();
        toolbar.inflateMenu(R.menu.menu_fragment_container_acitvity);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu item opens the reply dialog.
                reply();
                return false;
            }
        });
        // May be null; the reply list and a reply sent before response id 5 arrives then fall
        // back to the DZID_FLAG argument.
        commentBean = (CommentBean) getArguments().getSerializable(COMMENT_BEAN_FLAG);
        // initTopView runs before fillCommentInformation, so the header fields are already bound
        // when the id 5 response calls setTopView. The views are looked up in this fragment's own
        // root view.
        initTopView(view);
        fillCommentInformation();
        adapter = new FragmentWSQCommunityInformationAdapter(mContext, mArrayList);
        adapter.setOnAdapterCommunityListViewListener(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of mArrayList indexes here: a long-press at
                // position 3 picks element 2.
                commentInformationBean = mArrayList.get(position-1);
                // The delete dialog is offered only for the user's own replies. Long-presses on
                // other rows still return true, which consumes the event.
                if (commentInformationBean.getAuthor().getuName()
                        .equals(UserInfo.getInstance()
                                .getUserName())) {
                    // Here the left button cancels and the right button deletes.
                    HandyDialog.getChoseDialog(mContext, "是否要删除此回复？",
                            "取消",
                            "删除",
                            new HandyDialog.OnDialogButtonClickListener() {
                                @Override
                                public void onDialogLeftButtonClick(View view) {
                                    HandyDialog.closeChoseDialog();
                                }

                                @Override
                                public void onDialogRightButtonClick(View view) {
                                    HandyDialog.closeChoseDialog();
                                    ApiParams apiParams = new ApiParams();
                                    apiParams.with("uName", UserInfo.getInstance().getUserName());
                                    apiParams.with("dzID", "" + commentInformationBean.getDzID());
                                    // Uses the same id 3 as the adapter's delete action, so both
                                    // go through the shared success handling that reloads the
                                    // list.
                                    userServiceManager.getNormalJson(3, "/api/dz/Put_CmmReply_CommentDel", apiParams);
                                }
                            });
                }
                return true;
            }
        });
    }


    /**
     * Opens a full-screen dialog with a text field. Confirm checks the text, posts it with request
     * id 1 and closes at once, without waiting for the response; cancel just closes.
     */
    public void reply() {
        final Dialog commentDialog = new Dialog(mContext,
                R.style.FullScreenDialog);
        View commentView = View.inflate(mContext,
                R.layout.dialog_content_comment_layout, null);
        final Button bt_confirm = (Button) commentView
                .findViewById(R.id.id_bt_dialog_comfirm);
        final Button bt_cancel = (Button) commentView
                .findViewById(R.id.id_bt_dialog_cancel);
        final EditText et_content = (EditText) commentView
                .findViewById(R.id.id_et_dialog_content);
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a prompt and keeps the dialog open. Whitespace-only text is
                // not empty by this check and is sent.
                if (TextUtils.isEmpty(et_content.getText().toString())) {
                    TS.showShort(mContext, "请输入回复内容！");
                } else {
                    ApiParams apiParams = new ApiParams();
                    // The dzID falls back to the string argument when no comment bean has been set
                    // yet.
                    apiParams.with("uName", UserInfo.getInstance().getUserName())
                            .with("dzID", commentBean != null ? "" + commentBean.getDzID()
                                    : getArguments().getString(DZID_FLAG))
                            .with("info", et_content.getText().toString());
                    userServiceManager.getNormalJson(1, "/api/dz/Put_CmmReply_Comment", apiParams);
                    commentDialog.dismiss();
                }
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.dismiss();
            }
        });
        commentDialog.setContentView(commentView);
        // Touching outside does not close the dialog, so typed text is not lost to a stray tap.
        commentDialog.setCanceledOnTouchOutside(false);
        commentDialog.show();
    }

    /**
     * Always uses the DZID_FLAG argument, unlike the reply requests, and throws if that argument
     * is missing because getArguments() is dereferenced.
     */
    private void fillCommentInformation(){
        ApiParams apiParams = new ApiParams();
        apiParams.with("dzID",getArguments().getString(DZID_FLAG));
        userServiceManager.getListJson(5, "/api/dz/Get_ClassCmmInfo", apiParams);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the first page of replies once the host activity has been created.
        fillDataFromNet();
    }

    /**
     * Page parameters plus the viewer's uName and the comment's dzID; request id 0 sends the
     * response to the list branch.
     */
    private void fillDataFromNet() {
        ApiParams apiParams = getParamsWithPager();
        apiParams.with("uName", UserInfo.getInstance().getUserName());
        apiParams.with("dzID",
                commentBean != null? ""+commentBean.getDzID():
                        getArguments().getString(DZID_FLAG));
        userServiceManager.getListJson(0, "/api/dz/Get_ClassCmm_Reply", apiParams);
    }

    @Override
    public void onLoadMore() {
        //根据分页加载数据
        if (!isLastPagerNoTS(mListView)) {
            // Requests the next page only while the pager says the last page has not been reached.
            fillDataFromNet();
        }
    }

    @Override
    public void onRequestStart(int requestId) {
    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        switch (requestId) {
            case 0:
                // After a reply or delete, the reloaded page replaces the old rows instead of
                // being added to them. Resetting the flag lets later load-more pages append
                // normally.
                if(isRefresh){
                    mArrayList.clear();
                    isRefresh = false;
                }
                ArrayList<CommentInformationBean> arrayList =
                        CommunityCommentLists.fromJson(content);
                if (arrayList == null || arrayList.isEmpty()) {
                    // A null or empty page shows the list's empty view; the pager is left
                    // unchanged.
                    setListViewEmptyView();
                } else {
                    getBasePager().setCurrentPage(CommunityCommentLists.getPagerBean().getCurrentPage());
                    getBasePager().setPageCount(CommunityCommentLists.getPagerBean().getPageCount());
                    mArrayList.addAll(arrayList);
                    adapter.notifyDataSetChanged();
                    isLastPagerNoTS(mListView);
                }
                break;
            case 1:
            // Reply (1) and delete (3) results share this branch; "message" is compared as the
            // string "true".
            case 3:
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if ("true".equals(jsonObject.optString("message"))) {
                        // reload the replies from the first page
                        getBasePager().setCurrentPage(0);
                        // The flag is set before the request goes out, so its response is the one
                        // that clears the list.
                        isRefresh = true;
                        fillDataFromNet();
                    }
                } catch (JSONException e) {
                    // malformed response is ignored
                }
                break;
            case 5:
                // The whole response body is parsed as a CommentBean, which replaces any bean
                // passed in the arguments; later requests take their dzID from it.
                commentBean = new Gson().fromJson(content, CommentBean.class);
                setTopView();
                break;
            default:
                break;
        }
    }

    /**
     * Binds the header views; setTopView writes into these fields.
     */
    private void initTopView(View topView) {
        iv_face = (RoundedImageView) topView.findViewById(R.id.id_iv_fragment_comment_item_face);
        tv_name = (TextView) topView.findViewById(R.id.id_tv_fragment_comment_item_title);
        tv_time = (TextView) topView.findViewById(R.id.id_tv_fragment_comment_item_time);
        tv_content = (TextView) topView.findViewById(R.id.id_tv_fragment_comment_item_content);
        tv_person = (TextView) topView.findViewById(R.id.id_tv_fragment_comment_item_person);
    }

    /**
     * Needs a non-null commentBean; it is called only from the id 5 branch, right after the bean
     * is assigned. The avatar is drawn as an oval through the shared image loader, and the
     * mentioned users are prefixed with "@: ".
     */
    private void setTopView() {
        iv_face.setOval(true);
        iv_face.setImageUrl(
                commentBean.getAuthor().getFaceImage(),
                RequestManager.getImageLoader());
        tv_name.setText(commentBean.getAuthor().getNickName());
        tv_time.setText(commentBean.getCreateTime());
        tv_content.setText(commentBean.getContent());
        tv_person.setText("@: "+commentBean.getUserNicks());
    }

    @Override
    public void onAdapterCommunityListView(int action, int position) {
        // 1: delete the reply
        if(action == FragmentWSQCommunityInformationAdapter.DELETE_FLAG) {
            // Unlike the long-press path, the position is used without the minus-one offset, and
            // no ownership check or confirmation happens before request 3 is sent.
            commentInformationBean = mArrayList.get(position);
            ApiParams apiParams = new ApiParams();
            apiParams.with("uName", UserInfo.getInstance().getUserName());
            apiParams.with("dzID", "" + commentInformationBean.getDzID());
            userServiceManager.getNormalJson(3, "/api/dz/Put_CmmReply_CommentDel", apiParams);
        }
    }
}
