/*
 * Pages through images from a list of URLs passed in the Intent, starting at a given index and
 * showing a "current/total" counter. initView inflates one container view per URL up front, and
 * the PagerAdapter adds and removes those same views by position. displayImage loads a page's
 * image through Universal Image Loader, toggles that page's progress bar and puts the bitmap into
 * its ZoomableImageView. Images load when a page is selected. Page 0 is loaded directly at start,
 * because selecting the page that is already current does not fire onPageSelected.
 */
package com.android.hcbb.forstudent.ui.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.ui.views.ZoomOutPageTransformer;
import com.android.hcbb.forstudent.ui.views.ZoomableImageView;
import com.android.hcbb.forstudent.utils.TS;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

/**
 * ImageBrowseActivity:图片浏览器，可以缩放，查看多张图片，带进度条显示
 */
public class ImageBrowseActivity extends BaseActivity {
    /**
     * The string ArrayList under IMAGES_URLS_FLAG must be present, since initView calls size() on
     * it. CURRENT_IMAGE_FLAG is a zero-based start index that defaults to 0.
     */
    public static final String IMAGES_URLS_FLAG="images_urls_flag";
    public static final String CURRENT_IMAGE_FLAG="current_image";

    /**
     * Left pointing at the last container inflated in initView. Each page's view is reached
     * through imagesContainer.
     */
    private FrameLayout fl_container;
    private ProgressBar mProgressBar;
    private ZoomableImageView imageView;

    private ViewPager mViewPager;
    private TextView tv_count;

    /**
     * Index-aligned with imagesUrlList: entry i is the page view for URL i.
     */
    private ArrayList<FrameLayout> imagesContainer = new ArrayList<>();
    /**
     * One-based after initView sets it, but zero-based once onPageSelected overwrites it.
     */
    private int mCurrentItem;

    private ArrayList<String> imagesUrlList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgs_browser_layout);

        initView();

    }

    @Override
    protected void initView() {
        imagesUrlList = getIntent().getStringArrayListExtra(IMAGES_URLS_FLAG);
        // Creating every page view eagerly means a page re-added later still holds the bitmap it
        // loaded before.
        for (int i = 0;i < imagesUrlList.size();i++){
            fl_container = (FrameLayout) View.inflate(this, R.layout.def_view_network_imageview_with_progress_bar_layout,null);
            imagesContainer.add(fl_container);
        }
        // Made one-based for the counter. For example, index 2 of 5 URLs gives mCurrentItem 3, the
        // counter shows "3/5", and setCurrentItem(2) runs below.
        mCurrentItem = getIntent().getIntExtra(CURRENT_IMAGE_FLAG,0) + 1;

        mViewPager = (ViewPager) findViewById(R.id.id_vp_fragment_image_browser_container);
        tv_count = (TextView) findViewById(R.id.id_tv_fragment_images_browser_count);
        mViewPager.setPageTransformer(true,new ZoomOutPageTransformer());
        mViewPager.setAdapter(new ImagesViewPager());
        // ViewPager raises limits below 1 to 1, so neighbouring pages stay attached.
        mViewPager.setOffscreenPageLimit(0);
        tv_count.setText(mCurrentItem + "/" + imagesUrlList.size());
        // Page 0 is already current, so the setCurrentItem below would not fire onPageSelected;
        // its image is loaded here instead.
        if (mCurrentItem == 1){
            displayImage(0);
        }
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentItem = position;
                tv_count.setText((position + 1) + "/" + imagesUrlList.size());
                displayImage(mCurrentItem);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Converts back to zero-based. For any other start index, the page change fires
        // onPageSelected, which loads that image.
        mViewPager.setCurrentItem(mCurrentItem - 1);
    }

    /**
     * 对当前viewpager的item里的原图进行展示
     *
     * @param position 页面位置
     */
    private void displayImage(final int position) {
        // Only exceptions thrown directly by this call, such as a position outside the URL list,
        // reach the catch. The catch then shows a toast and hides the counter.
        try {
            ImageLoader.getInstance().loadImage(imagesUrlList.get(position), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Each container holds a progress bar (id_pb_def) and a ZoomableImageView
                    // (id_iv_def). Callbacks update the container for the captured position, not
                    // the currently visible page.
                    imagesContainer.get(position).findViewById(R.id.id_pb_def).setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imagesContainer.get(position).findViewById(R.id.id_pb_def).setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imagesContainer.get(position).findViewById(R.id.id_pb_def).setVisibility(View.GONE);
                    ((ZoomableImageView) imagesContainer.get(position).findViewById(R.id.id_iv_def)).setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } catch (Exception e) {
            TS.showLong(ImageBrowseActivity.this, "图片加载失败");
            tv_count.setVisibility(View.GONE);
        }
    }

    /**
     * 原图查看的ViewPager
     */
    public class ImagesViewPager extends PagerAdapter {

        @Override
        public int getCount() {
            return imagesUrlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Adds the prebuilt container for this position rather than inflating a new one.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(imagesContainer.get(position));
            return imagesContainer.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // Returns no state, and restoreState ignores its input, so the pager keeps nothing
            // across restores.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }

        /**
         * Removes the view from the pager but keeps it in imagesContainer for reuse when the page
         * returns.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(imagesContainer.get(position));
        }
    }
}
