/*
 * Shows one community post with its comments below it and lets the current user add comments or
 * delete their own. The post arrives in the fragment arguments and is drawn into topView, which is
 * added as a list header when the first page of comments loads. Three request ids share the
 * inherited callbacks: 0 loads a page of comments, 1 posts a new comment and 3 deletes one. A
 * successful post resets paging and reloads from page 1. A successful delete removes the bean
 * stored in commentInformationBean, which the long-click path and the adapter callback must set
 * before deleteItem runs.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.CommentInformationBean;
import com.android.hcbb.forstudent.data.bean.CommunityBean;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.data.lists.CommunityCommentLists;
import com.android.hcbb.forstudent.interfaces.OnAdapterCommunityListViewListener;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.net.volley.RequestManager;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.adapters.FragmentImagesAdapter;
import com.android.hcbb.forstudent.ui.adapters.FragmentWSQSwipeLayoutCommunityInformationAdapter;
import com.android.hcbb.forstudent.ui.views.HCGridView;
import com.android.hcbb.forstudent.ui.views.HandyDialog;
import com.android.hcbb.forstudent.ui.views.RoundedImageView;
import com.android.hcbb.forstudent.utils.TS;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微社区的评论界面
 *
 */
public class FragmentWSQCommunityInformation extends
        HCBaseListFragment<CommentInformationBean> implements
        OnAdapterCommunityListViewListener {
    public static final String COMMUNITY_BEAN_FLAG = "community_bean";
    private View topView;
    private CommunityBean communityBean;
    /**
     * This adapter field is separate from the base class's field of the same name; only this one
     * is built and used in this class.
     */
    private FragmentWSQSwipeLayoutCommunityInformationAdapter adapter;
    /**
     * The comment picked for deletion; set before deleteItem is called and read again when request
     * 3 succeeds.
     */
    private CommentInformationBean commentInformationBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wsq_community_information_layout,container,false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Toolbar toolbar = ((FragmentsContainerActivity)mContext).getToolbar();
        toolbar.inflateMenu(R.menu.menu_fragment_container_acitvity);
        // Only the comment menu item does anything; returning false for every item leaves the
        // click unconsumed.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.id_menu_comment:
                        comment();
                        break;
                }
                return false;
            }
        });

        // The arguments must carry a CommunityBean under COMMUNITY_BEAN_FLAG, because initTopView
        // and every request read it.
        communityBean = (CommunityBean) getArguments().getSerializable(COMMUNITY_BEAN_FLAG);
        topView = View.inflate(mContext,R.layout.fragment_wsq_community_information_top_layout,null);
        initTopView(topView);
        adapter = new FragmentWSQSwipeLayoutCommunityInformationAdapter(mContext,mArrayList);
        adapter.setOnAdapterCommunityListViewListener(this);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are not comments, so index = position - 2; for example,
                // position 2 maps to mArrayList index 0.
                if (position > 1){
                    commentInformationBean = mArrayList.get(position-2);
                    // Only the comment's author gets the delete prompt; for anyone else the long
                    // click is still consumed and nothing appears.
                    if (commentInformationBean.getAuthor().getuName().equals(UserInfo.getInstance().getUserName())){
                        HandyDialog.getChoseDialog(mContext, "是否要删除此评论？", "取消", "删除", new HandyDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onDialogLeftButtonClick(View v) {
                                HandyDialog.closeChoseDialog();
                            }

                            @Override
                            public void onDialogRightButtonClick(View v) {
                                HandyDialog.closeChoseDialog();
                                deleteItem();
                            }
                        });
                    }
                }
                return true;
            }
        });
    }


    public void comment(){

        // Empty input shows a toast and leaves the dialog open; otherwise the comment is posted as
        // request 1 and the dialog closes at once, before the server replies.
        final Dialog commentDialog = new Dialog(mContext, R.style.FullScreenDialog);
        View commentView = View.inflate(mContext,R.layout.dialog_content_layout,null);

        Button bt_confirm = (Button) commentView.findViewById(R.id.id_bt_dialog_comfirm);
        final Button bt_cancel = (Button) commentView.findViewById(R.id.id_bt_dialog_cancel);
        final EditText et_content = (EditText) commentView.findViewById(R.id.id_et_dialog_content);
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_content.getText().toString())){
                    TS.showShort(mContext,"请输入评论内容！");
                }else{
                    ApiParams params = new ApiParams();
                    params.with("uName", UserInfo.getInstance().getUserName())
                            .with("dzID",communityBean.getDzID()+"")
                            .with("info",et_content.getText().toString());
                    userServiceManager.getNormalJson(1,"/api/dz/Put_Com_Comment",params);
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
        // Touches outside the dialog don't close it, so a half-typed comment isn't lost by a stray
        // tap.
        commentDialog.setCanceledOnTouchOutside(false);
        commentDialog.show();
    }

    public void deleteItem() {
        ApiParams params = new ApiParams();
        params.with("uName", UserInfo.getInstance().getUserName());
        // Sends the chosen comment's own dzID, not the post's dzID, to identify what to delete.
        params.with("dzID",commentInformationBean.getDzID()+"");
        userServiceManager.getNormalJson(3, "/api/dz/Put_Com_CommentDel", params);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested once the activity exists, after initView has read
        // communityBean.
        fillDataFromNet();
    }

    private void fillDataFromNet() {
        // getParamsWithPager advances the page counter before the fetch, so each call asks for the
        // next page.
        ApiParams apiParams = getParamsWithPager();
        apiParams.with("uName", UserInfo.getInstance().getUserName())
                .with("dzID",communityBean.getDzID()+"");
        userServiceManager.getListJson(0, "/api/dz/Get_Com_Comment", apiParams);
    }

    @Override
    public void onLoadMore() {
        //根据分页加载数据
        if (!isLastPagerNoTS(mListView)) {
            fillDataFromNet();
        }
    }

    @Override
    public void onRequestStart(int requestId) {
        if(requestId==3){
            HandyDialog.getTopDialog(mContext,"正在删除……");
        }else{
            // The base onRequestEnd hides pb after the first response, so the first load shows the
            // progress bar and later loads show this dialog instead.
            if (requestId == 0 && pb.getVisibility() == View.GONE) {
                //进度条已隐藏时才显示该Dialog
                HandyDialog.getTopDialog(mContext,"正在加载……");
            }
        }
    }

    @Override
    public void onRequestEnd(int requestId) {
        // The base class hides pb and stops the list's load-more state. Request 1 opened no
        // dialog, so only ids 0 and 3 close one here.
        super.onRequestEnd(requestId);
        if(requestId==3){
            HandyDialog.dismissTopDialog();
        }else{
            if (requestId == 0) {
                HandyDialog.dismissTopDialog();
            }
        }
    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        switch (requestId) {
            case 0:
                try {
                    // If parsing throws, the catch below shows the empty view, the same as for an
                    // empty page.
                    ArrayList<CommentInformationBean> tempList = CommunityCommentLists.fromJson(content);
                    if (tempList != null && !tempList.isEmpty()) {
                        // Page numbers come from the pager info that CommunityCommentLists keeps
                        // after fromJson; isLastPagerNoTS and onLoadMore read them.
                        getBasePager().setCurrentPage(CommunityCommentLists.getPagerBean().getCurrentPage());
                        getBasePager().setPageCount(CommunityCommentLists.getPagerBean().getPageCount());
                        mArrayList.addAll(tempList);
                        // Header and adapter are set on the first page only, so after a new
                        // comment the header is first removed in the id 1 branch to avoid showing
                        // it twice; later pages are appended.
                        if (getBasePager().getCurrentPage() == 1) {
                            mListView.addHeaderView(topView);
                            mListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // The return value is ignored; the call only stops load-more and hides the
                        // footer on the last page.
                        isLastPagerNoTS(mListView);
                    } else {
                        setListViewEmptyView();
                    }
                } catch (Exception e) {
                    setListViewEmptyView();
                    break;
                }
                break;
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Only a "message" field equal to the string "true" counts as success. A
                    // missing field or any other value leaves the list as it is.
                    boolean isInsert = "true".equals(jsonObject.optString("message"));
                    if(isInsert){
                        // Setting the page to 0 makes getParamsWithPager request page 1, so the
                        // success branch for id 0 adds the header and adapter again.
                        getBasePager().setCurrentPage(0);
                        mArrayList.clear();
                        mListView.removeHeaderView(topView);
                        adapter.notifyDataSetChanged();
                        fillDataFromNet();
                    }
                } catch (JSONException e) {
                }
                break;
            case 3:
                // Success is judged by the raw response containing "true" anywhere. The matching
                // bean is then removed from mArrayList.
                if(content.contains("true")){
                    mArrayList.remove(commentInformationBean);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }


    private void initTopView(View topView) {
        //此处声明topView中的控件
        RoundedImageView iv_face =(RoundedImageView) topView.findViewById(R.id.id_iv_fragment_community_item_face);
        TextView tv_name = (TextView) topView.findViewById(R.id.id_tv_fragment_community_item_uname);
        TextView tv_title = (TextView) topView.findViewById(R.id.id_tv_fragment_community_item_title);
        Button bt_more = (Button) topView.findViewById(R.id.id_bt_fragment_community_item_more);
        TextView tv_time = (TextView) topView.findViewById(R.id.id_tv_fragment_community_item_time);
        HCGridView gv_images = (HCGridView) topView.findViewById(R.id.id_gv_fragment_community_images);
        RelativeLayout rl_images = (RelativeLayout) topView.findViewById(R.id.id_rl_fragment_community_item_images_parent);

        // The image area is shown only for a non-empty image list; otherwise its visibility stays
        // as the layout sets it.
        if (communityBean.getImgList() != null && communityBean.getImgList().size() > 0){
            rl_images.setVisibility(View.VISIBLE);
            FragmentImagesAdapter imagesAdapter = new FragmentImagesAdapter(mContext,communityBean.getImgList());
            gv_images.setAdapter(imagesAdapter);
        }
        // Content longer than 75 characters shows the more button; 75 characters or fewer hides
        // it.
        if (communityBean.getContent().length() > 75){
            bt_more.setVisibility(View.VISIBLE);
        }else {
            bt_more.setVisibility(View.GONE);
        }

        iv_face.setOval(true);
        iv_face.setErrorImageResId(R.drawable.img_default_load);
        iv_face.setDefaultImageResId(R.drawable.img_default_load);
        // Volley's ImageLoader fetches the avatar; the placeholder image is used both while
        // loading and when loading fails.
        iv_face.setImageUrl(communityBean.getAuthor().getFaceImage(), RequestManager.getImageLoader());
        tv_name.setText(communityBean.getAuthor().getNickName());
        tv_title.setText(communityBean.getContent());
        tv_time.setText(communityBean.getCreateTime());

    }

    @Override
    public void onAdapterCommunityListView(int status, int position) {
        // Only the adapter's delete flag is handled. A non-author gets a toast and no request is
        // sent.
        if (status == FragmentWSQSwipeLayoutCommunityInformationAdapter.DELETE_FLAG){
            // The adapter reports position 1 for the first item here, so each position is mapped
            // one down to its index.
            if(position >= 1){
                position = position - 1;
            }
            commentInformationBean = mArrayList.get(position);
            if (commentInformationBean.getAuthor().getuName().equals(UserInfo.getInstance().getUserName())){
                deleteItem();
            }else{
                TS.showShort(mContext,"您无权删除该信息！");
            }
        }
    }
}
