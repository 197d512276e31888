/*
 * Screen for writing and posting a note with up to nine images. Chosen images go into two lists at
 * index imagePosition: mImageListFiles holds the compressed files to upload, and mImageListBitmaps
 * feeds the grid adapter. An add-image placeholder stays last in mImageListBitmaps until nine
 * images fill the grid and it is dropped. Images arrive either as paths through the ImgsActivity
 * selection callback, which shrinks and recompresses each one, or from the camera through
 * onActivityResult. The upload menu item posts the text and every file in one request.
 */
package com.android.hcbb.forstudent.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.net.https.AsyncHttpResponseHandler;
import com.android.hcbb.forstudent.net.https.RequestParams;
import com.android.hcbb.forstudent.ui.adapters.FragmentGridViewImagesAdapter;
import com.android.hcbb.forstudent.ui.fragments.DeprecatedWSQCommunityFragment;
import com.android.hcbb.forstudent.ui.views.HCGridView;
import com.android.hcbb.forstudent.ui.views.HandyDialog;
import com.android.hcbb.forstudent.utils.HttpUtils;
import com.android.hcbb.forstudent.utils.MethodUtils;
import com.android.hcbb.forstudent.utils.TS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发表说说
 */
public class CreateCommunityActivity extends BaseActivity implements ImgsActivity.OnSelectorImageFinishListener, AdapterView.OnItemClickListener {

    private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
    private EditText et_content;
    private ImageView iv_img;
    private HCGridView mGridView;

    private FragmentGridViewImagesAdapter adapter;
    /**
     * Set when the camera is launched and read back in onActivityResult: the file the photo is
     * saved to and the Uri handed to the camera.
     */
    private Uri mInPictureUri;
    private File outUploadFile;
    /**
     * Images counted so far; 9 minus this is the most the picker may return. For example, 3 chosen
     * leaves 6.
     */
    private int mCurrentImagesCount;
    private ArrayList<Bitmap> mImageListBitmaps = new ArrayList<Bitmap>();
    /**
     * Stays 0, so newer images go in front, and the files and bitmaps keep matching indexes.
     */
    private int imagePosition = 0;
    private Dialog dialog = null;
    private ArrayList<File> mImageListFiles = new ArrayList<File>();



    /**
     * Activity 获取图片来源常量
     */
    protected static final int REQUEST_GALLERY_CODE = 1;
    protected static final int REQUEST_CAMERA_CODE = 2;

    /**
     * 实现 ImgsActivity 的图片选择完成回调 OnSelectorImageFinishListener
     */
    @Override
    public void OnSelectorImageFinish(final ArrayList<String> fileList) {

        try {
            // Counted before decoding; an image that later fails gives its slot back.
            mCurrentImagesCount += fileList.size();
            // Target box of 480 by 800: the longer side chooses the sample size.
            float desWidth = 480, desHeight = 800;
            for (int i = 0; i < fileList.size(); i++) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileList.get(i), options);
                // 上面只读取图像头部信息，此处恢复为正常解码
                options.inJustDecodeBounds = false;
                // 获取图片尺寸，按 480*800 计算采样率
                int h = options.outHeight;
                int w = options.outWidth;
                // 设置采样率
                int inSampleSize = 1;
                if (w >= h && w > desWidth) {

                    // For example, 1920x1080 gives 1920/480 = 4 and decodes at about 480x270; a
                    // square image also takes this branch.
                    inSampleSize = (int) (w / desWidth);

                } else if (h > w && h > desHeight) {
                    // For example, 1080x2400 gives 2400/800 = 3, while images that fit the box
                    // keep 1.
                    inSampleSize = (int) (h / desHeight);

                }
                // Keeps the sample size at least 1; a failed bounds read leaves the sizes at -1,
                // so neither branch runs.
                if (inSampleSize <= 0) {
                    inSampleSize = 1;
                }
                options.inSampleSize = inSampleSize;
                Bitmap bitmap = BitmapFactory.decodeFile(fileList.get(i), options);
                // A file that does not decode is skipped and gives its slot back.
                if (bitmap == null) {
                    mCurrentImagesCount--;
                    continue;
                }
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                int quality = 100;
                // Steps quality down by 10 while the JPEG exceeds 100 KB by integer division, that
                // is from 103424 bytes up. For example, 150 KB at quality 100 and 95 KB at 90
                // stops at 90.
                while (os.toByteArray().length / 1024 > 100) {
                    os.reset();
                    quality -= 10;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                }
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(os.toByteArray());
                // The grid shows the bitmap decoded back from the compressed bytes, so it matches
                // the uploaded file.
                Bitmap desBitmap = BitmapFactory.decodeStream(byteArrayInputStream, null, null);
                mImageListBitmaps.add(imagePosition, desBitmap);
                // The file is named by the current millisecond under HCBB/takepicture in external
                // storage, and its parent folders are created first.
                File mFile = new File(Environment.getExternalStorageDirectory() + "/HCBB" + "/takepicture" + "/" + System.currentTimeMillis() + ".jpg");
                if (!mFile.exists()) {
                    mFile.getParentFile().mkdirs();
                    mFile.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(mFile);
                fileOutputStream.write(os.toByteArray());
                fileOutputStream.flush();
                fileOutputStream.close();
                mImageListFiles.add(imagePosition, mFile);
            }
            // Nine images plus the trailing placeholder make 10, and dropping the last entry
            // removes the placeholder so no add cell remains.
            if (mImageListBitmaps.size() == 10) {
                mImageListBitmaps.remove(mImageListBitmaps.size() - 1);
            }
            // Redraws the grid once for the whole batch.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Images not saved give their slots back, and the grid shows those that were.
            mCurrentImagesCount = mImageListFiles.size();
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 点击添加图片的位置
        if (position == adapter.getCount() - 1 && mImageListFiles.size() < 9) {
            selectorImage();
        }
    }

    /**
     * 发表成功后刷新 WebView 的回调接口
     */
    public interface OnCreateCommunitySuccessToRefreshWebViewListener {
        public void onCreateCommunitySuccessToRefreshWebView();
    }

    /**
     * Set to the live instance in onCreate and cleared in onDestroy, so other code can reach this
     * screen while it exists.
     */
    public static CreateCommunityActivity createCommunityActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CreateCommunityActivity.createCommunityActivity = this;
        setContentView(R.layout.activity_create_community_layout);
        initView();
    }

    protected void initView() {
        super.initView();
        mToolBar.setTitle("写说说");
        mToolBar.inflateMenu(R.menu.menu_write_note);
        mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.id_menu_upload: {
                        uploadNote();
                        break;
                    }
                }
                // Returning false reports the item as unhandled to the toolbar; the upload has
                // already started.
                return false;
            }
        });
        et_content = (EditText) findViewById(R.id.et_activity_create_community_conetent);
        iv_img = (ImageView) findViewById(R.id.iv_activity_create_community_img);
        iv_img.setOnClickListener(this);
        mGridView = (HCGridView) findViewById(R.id.id_gv_activity_writer_community_images);
        adapter = new FragmentGridViewImagesAdapter(this, mImageListBitmaps);
        // Added once here, and it stays the last entry because every image is inserted at index 0.
        mImageListBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_fragment_write_article_add_image));
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);
    }

    // 发表说说
    public void uploadNote() {

        try {
            // Blank or whitespace-only text only shows a prompt, so images alone cannot be posted.
            if (!TextUtils.isEmpty(et_content.getText().toString().trim())) {
                RequestParams params = new RequestParams();
                params.put("uName", UserInfo.getInstance().getUserName());
                params.put("uTypeID", String.valueOf(UserInfo.getInstance().getUserTypeID()));
                params.put("info", et_content.getText().toString().trim());
                // 上传所有已选图片文件
                if (!mImageListFiles.isEmpty()) {
                    for (int i = 0; i < mImageListFiles.size(); i++) {
                        // Files go under the keys imagePath0, imagePath1 and so on in list order,
                        // newest first.
                        params.put("imagePath" + i, mImageListFiles.get(i));

                    }

                }

                HttpUtils.post("/api/dz/Put_ArtCreate", params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        HandyDialog.getTopDialog(CreateCommunityActivity.this, "正在上传……");
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        Log.e(CreateCommunityActivity.class.getSimpleName(), content);
                        TS.showShort(getApplicationContext(), "抱歉，上传失败！");
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Success means the body contains true. It then raises the fragment's
                        // static isRefresh flag and closes; any other body leaves the screen open
                        // with no message.
                        if (content.contains("true")) {
                            DeprecatedWSQCommunityFragment.isRefresh = true;
                            TS.showShort(CreateCommunityActivity.this, "恭喜，发表成功！");
                            finish();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Dismisses the dialog opened in onStart after either success or failure.
                        HandyDialog.dismissTopDialog();
                    }

                });
            } else {
                TS.showShort(getApplicationContext(), "请输入内容……");
            }
        } catch (Exception e) {
            // An exception while building the request is only printed, and nothing is sent.
            e.printStackTrace();
        }


    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_activity_create_community_img: {
                selectorImage();
                break;
            }
        }
    }

    public void selectorImage() {

        // imageViews is never filled, so this limit check does not trigger.
        if (imageViews.size() == 6) {
            TS.showShort(this, "目前只能支持上传六张图片");
        } else {
            dialog = HandyDialog.getChoseDialog(CreateCommunityActivity.this, "选取照片", "图库", "相机", new HandyDialog.OnDialogButtonClickListener() {
                @Override
                public void onDialogLeftButtonClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(CreateCommunityActivity.this, ImgFileListActivity.class);
                        // Limits the picker to the free slots; it is started without a request
                        // code, so onActivityResult never receives its result.
                        intent.putExtra("imagecount", 9 - mCurrentImagesCount);
                        startActivity(intent);
                    }
                }

                @Override
                public void onDialogRightButtonClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                        // startCamera uses REQUEST_CAMERA_CODE; the loop keeps the last file and
                        // Uri of the returned map for onActivityResult.
                        HashMap<File, Uri> fileToUri = MethodUtils.startCamera(CreateCommunityActivity.this, null,
                                REQUEST_CAMERA_CODE);
                        for (Map.Entry<File, Uri> entry : fileToUri.entrySet()) {
                            outUploadFile = entry.getKey();
                            mInPictureUri = entry.getValue();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GALLERY_CODE: {
                    outUploadFile = MethodUtils.selectImageFromPhone(this, data);
                    break;
                }
                case REQUEST_CAMERA_CODE: {
                    MethodUtils.takePictureAndSaveSDCard(outUploadFile, mInPictureUri);
                    // A camera photo counts toward the nine-image limit here.
                    mCurrentImagesCount++;
                    break;
                }
            }
            // Both branches leave outUploadFile pointing at the image, which is decoded at full
            // size for the grid.
            Bitmap bitmap = BitmapFactory
                    .decodeFile(outUploadFile
                            .getAbsolutePath());
            mImageListFiles.add(imagePosition, outUploadFile);
            mImageListBitmaps.add(imagePosition,
                    bitmap);
            // The same cap as the selection path: a tenth entry means nine images, so the
            // placeholder is dropped.
            if (mImageListBitmaps.size() == 10) {
                mImageListBitmaps
                        .remove(mImageListBitmaps
                                .size() - 1);
            }
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so that it no longer holds the destroyed activity.
        if (createCommunityActivity != null) {
            createCommunityActivity = null;
        }
    }
}
