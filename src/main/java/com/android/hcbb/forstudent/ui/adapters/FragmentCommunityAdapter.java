/*
 * Binds community posts from CommunityBean: the avatar and name, the time, the text with a
 * more/less toggle for long posts, an owner-only delete icon and an optional image grid. Clicks on
 * the comment button, delete icon, avatar and toggle reach the shared listener with a flag and the
 * position. Expansion state is kept per position in a SparseBooleanArray. The adapter reads that
 * array on each bind but never sets an entry to true itself. Tapping a grid image starts
 * ImageBrowseActivity with the full image list.
 */
package com.android.hcbb.forstudent.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.CommunityBean;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.interfaces.OnAdapterCommunityListViewListener;
import com.android.hcbb.forstudent.net.volley.RequestManager;
import com.android.hcbb.forstudent.ui.activities.ImageBrowseActivity;
import com.android.hcbb.forstudent.ui.views.HCGridView;
import com.android.hcbb.forstudent.ui.views.RoundedImageView;
import com.android.hcbb.forstudent.utils.MethodUtils;

import java.util.ArrayList;

public class FragmentCommunityAdapter extends BaseRecycleAdapter<CommunityBean> {


    /**
     * Replaced on every bind that has images, so it only refers to the grid adapter created most
     * recently.
     */
    private FragmentImagesAdapter imagesAdapter;
    /**
     * Maps a position to the content length recorded at its last bind.
     */
    private SparseIntArray sparseIntArray;
    /**
     * Maps a position to its expanded state. A missing key reads as false, so each post starts
     * collapsed.
     */
    private SparseBooleanArray sparseBooleanArray;


    /**
     * Flag codes passed to the listener. MORE_FLAG and SPEAD_FLAG both come from the toggle button
     * and are chosen by its current label.
     */
    public static final int MORE_FLAG = 0;
    public static final int FACE_FLAG = 1;
    public static final int SPEAD_FLAG = 2;
    public static final int DELETE_FLAG = 3;
    public static final int COMMENT_FLAG = 4;

    private int wh;

    public FragmentCommunityAdapter(Context mContext, ArrayList list, int resId, int[] resChildIds) {
        super(mContext, list, resId, resChildIds);
        // mContext must be an Activity, or this cast throws. Example: a screen 1080 px wide at
        // density 3 gives 1080 - 297 = 783, so wh = 261.
        int screenWidth = MethodUtils.getScreenWidth((Activity) mContext) - MethodUtils.Dp2Px(mContext, 99);
        wh = screenWidth / 3;
        sparseIntArray = new SparseIntArray();
        sparseBooleanArray = new SparseBooleanArray();
    }

    @Override
    public void setOnAdapterCommunityListViewListener(OnAdapterCommunityListViewListener onAdapterCommunityListViewListener) {
        // Unlike FragmentCommentAdapter, this setter writes the base class's protected field.
        this.onAdapterCommunityListViewListener = onAdapterCommunityListViewListener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        SparseArray<View> viewSparseArray = holder.getViews();


        RoundedImageView iv_face = (RoundedImageView) viewSparseArray.get(R.id.id_iv_fragment_community_item_face);
        TextView tv_name = (TextView) viewSparseArray.get(R.id.id_tv_fragment_community_item_uname);
        TextView tv_time = (TextView) viewSparseArray.get(R.id.id_tv_fragment_community_item_time);
        final TextView tv_title = (TextView) viewSparseArray.get(R.id.id_tv_fragment_community_item_title);
        final Button bt_more = (Button) viewSparseArray.get(R.id.id_bt_fragment_community_item_more);
        HCGridView gv_images = (HCGridView) viewSparseArray.get(R.id.id_gv_fragment_community_images);
        ImageView iv_delete = (ImageView) viewSparseArray.get(R.id.id_iv_fragment_community_item_delete);
        RelativeLayout rl_parent = (RelativeLayout) viewSparseArray.get(R.id.id_rl_fragment_community_item_images_parent);
        Button bt_comment = (Button) viewSparseArray.get(R.id.id_bt_fragment_community_item_comment);


        final CommunityBean communityBean = list.get(position);


        bt_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler does not check for a null listener, unlike the delete and avatar
                // handlers.
                onAdapterCommunityListViewListener.onAdapterCommunityListView(COMMENT_FLAG, position);
            }
        });

        // A post without an author is nobody's own, so it shows no delete icon.
        if (communityBean.getAuthor() != null
                && UserInfo.getInstance().getUserName().equals(communityBean.getAuthor().getuName())) {
            iv_delete.setVisibility(View.VISIBLE);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onAdapterCommunityListViewListener!=null){
                        onAdapterCommunityListViewListener.onAdapterCommunityListView(DELETE_FLAG, position);
                    }
                }
            });
        } else {
            // Needed because holders are recycled: a row reused from the user's own post would
            // otherwise keep the icon visible.
            iv_delete.setVisibility(View.GONE);
        }

        tv_time.setText(communityBean.getCreateTime());

        if (communityBean.getAuthor() != null) {
            iv_face.setImageUrl(communityBean.getAuthor().getFaceImage(), RequestManager.getImageLoader());
            tv_name.setText(communityBean.getAuthor().getNickName());
        }
        iv_face.setOval(true);
        iv_face.setErrorImageResId(R.drawable.img_default_load);
        iv_face.setDefaultImageResId(R.drawable.img_default_load);
        iv_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAdapterCommunityListViewListener != null) {
                    onAdapterCommunityListViewListener.onAdapterCommunityListView(FACE_FLAG, position);
                }
            }
        });

        tv_title.setText(communityBean.getContent(), TextView.BufferType.EDITABLE);
        // getContent() must be non-null here, since its length is taken without a check.
        sparseIntArray.put(position, communityBean.getContent().length());
        // The threshold is 75 characters. Content of 80 characters shows the button: when its
        // entry is false the label is "更多" and the text is limited to 3 lines, and when it is true
        // the label is "收起" and the line count is unlimited.
        if (sparseIntArray.get(position) > 75) {
            communityBean.setSpread(true);
            bt_more.setVisibility(View.VISIBLE);
            bt_more.setText(sparseBooleanArray.get(position) ? "收起" : "更多");
            tv_title.setMaxLines(sparseBooleanArray.get(position) ? Integer.MAX_VALUE : 3);

            bt_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The decision comes from the button's current text. A collapsed row sends
                    // MORE_FLAG and an expanded row sends SPEAD_FLAG. The listener is called
                    // without a null check.
                    if (bt_more.getText().toString().equals("更多"))
                        onAdapterCommunityListViewListener.onAdapterCommunityListView(MORE_FLAG, position);
                    else
                        onAdapterCommunityListViewListener.onAdapterCommunityListView(SPEAD_FLAG, position);
                }
            });

        } else {
            // Resets the entry so that a recycled or updated short post never keeps an expanded
            // state.
            sparseBooleanArray.put(position, false);
            communityBean.setSpread(false);
            bt_more.setVisibility(View.GONE);
        }
        // A null or empty image list hides the whole grid container.
        if (communityBean.getImgList() != null && !communityBean.getImgList().isEmpty()) {
            rl_parent.setVisibility(View.VISIBLE);
            initInfoImages(gv_images, communityBean.getImgList());
        } else
            rl_parent.setVisibility(View.GONE);
    }

    /**
     * Gives callers the only route for setting a position's expanded state, which the next bind
     * then reads.
     */
    public SparseBooleanArray getSparseBooleanArray() {
        return sparseBooleanArray;
    }


    /**
     * A single image uses one column and anything more uses three, so a lone picture spans the
     * full row width.
     */
    private void initInfoImages(HCGridView gv_images, final ArrayList<String> imgList) {
        if (imgList != null && imgList.size() != 0) {
            if (imgList.size() == 1) {
                gv_images.setNumColumns(1);
            } else {
                gv_images.setNumColumns(3);
            }
        }
        // The layout params are reset on every bind, which keeps the grid full width with a
        // wrapping height.
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        gv_images.setLayoutParams(lp);
        imagesAdapter = new FragmentImagesAdapter(mContext, imgList);
        gv_images.setAdapter(imagesAdapter);
        gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ImageBrowseActivity.class);
                ArrayList<String> tempList = new ArrayList<String>();
                for (int i = 0; i < imgList.size(); i++) {
                    // thumbnail url -> full-size image url
                    String src = imgList.get(i);
                    // Example: "…/smallPic/a.jpg" becomes "…/a.jpg". Every URL is rewritten on
                    // each tap, so the browser gets the whole set.
                    src = src.replace("/smallPic", "");
                    tempList.add(src);
                }
                // The extra keys "current_image" and "images_urls_flag" must match the ones
                // ImageBrowseActivity reads.
                intent.putExtra("current_image", position);
                intent.putStringArrayListExtra("images_urls_flag", tempList);
                mContext.startActivity(intent);
            }
        });
    }


}
