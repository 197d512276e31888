/*
 * Lets the user move and scale an image inside ClipImageLayout and save the clipped part. The
 * caller passes the source file in the path extra, and it is decoded through ImageTools with 600
 * and 600 before being shown. A toast appears instead when the path is empty, the file is missing
 * or decoding fails. The clip button clips and saves a PNG on a new thread, then returns the new
 * file's path in the path extra with RESULT_OK and finishes.
 */
package com.android.hcbb.forstudent.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.ui.views.ClipImageLayout;
import com.android.hcbb.forstudent.ui.views.HandyDialog;
import com.android.hcbb.forstudent.utils.ImageTools;

import java.io.File;

/**
 * 图片裁剪
 */
public class ClipActivity extends BaseActivity {
    private ClipImageLayout mClipImageLayout;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_clipimage_layout);
        initView();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        path = getIntent().getStringExtra("path");
        // On a bad path the activity stays open with no image and no button listener, so nothing
        // can be clipped.
        if (TextUtils.isEmpty(path)
                || !new File(path).exists()) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap bitmap = ImageTools.convertToBitmap(path, 600, 600);
        if (bitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
        } else {
            mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
            mClipImageLayout.setBitmap(bitmap);
            Button ok = (Button) findViewById(R.id.id_action_clip);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HandyDialog.getTopDialog(ClipActivity.this, "请稍后……");
                    // Clipping and writing the file run on a new thread, off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = mClipImageLayout.clip();
                            // The file is named by the current millisecond under HCBB/takepicture
                            // in external storage; this local path shadows the field.
                            String path = Environment.getExternalStorageDirectory() + "/HCBB" + "/takepicture" + "/" + System.currentTimeMillis() + ".png";
                            ImageTools.savePhotoToSDCard(bitmap, path);
                            HandyDialog.dismissTopDialog();
                            Intent intent = new Intent();
                            intent.putExtra("path", path);
                            // setResult comes before finish so the caller receives RESULT_OK and
                            // the path.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }).start();
                }
            });
        }

    }

    @Override
    protected void initView() {
        super.initView();
        // Runs after the base setup and replaces the title it set from mTitleString, which this
        // class never assigns.
        mToolBar.setTitle("移动或缩放");
    }


}
