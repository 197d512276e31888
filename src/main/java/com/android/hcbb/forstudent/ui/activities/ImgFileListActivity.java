/*
 * Lists the device's image folders, which are built once in onCreate from the media store by
 * grouping each image path under its parent directory, in newest-first order of each folder's
 * newest image. Tapping a folder starts ImgsActivity with the folder name, its image paths and the
 * imagecount limit this activity received; when that returns RESULT_OK this activity finishes too.
 * Rows show an image count and a thumbnail of the folder's first image. loadThumbnail and
 * sSetBitmapCallBack are package-visible, so ImgsActivity decodes its grid thumbnails on the same
 * pool.
 */
package com.android.hcbb.forstudent.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.ui.adapters.HCBaseAdapter;
import com.android.hcbb.forstudent.interfaces.ImgCallBack;
import com.android.hcbb.forstudent.utils.ImageTools;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 选择相册: the folders that hold images; a folder opens ImgsActivity with its images.
 */
public class ImgFileListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Identifies the ImgsActivity result in onActivityResult; results for any other request code
     * are ignored here.
     */
    private static final int REQUEST_IMGS_CODE = 1;
    /**
     * Static, so these three decode threads are shared by every instance of both picker activities
     * and outlive them; at most three thumbnails decode at once and the rest queue.
     */
    private static final ExecutorService sThumbnailExecutor = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main looper, so runnables posted from pool threads run where views may be
     * changed.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ListView mListView;
    /**
     * Folder path to the paths of its images, in the order the media store lists them.
     */
    private LinkedHashMap<String, ArrayList<String>> mFolderImages = new LinkedHashMap<String, ArrayList<String>>();
    /**
     * Folder keys in first-seen order. The adapter indexes rows by this list, so it has to match
     * mFolderImages' keys; loadFolders keeps them in step by adding to both at once.
     */
    private ArrayList<String> mFolders = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_file_list_layout);
        mTitleString = "选择相册";
        // initView must run first, because loadFolders reaches the adapter through mListView.
        initView();
        loadFolders();
    }

    @Override
    protected void initView() {
        super.initView();
        mListView = (ListView) findViewById(R.id.id_lv_activity_img_file_list);
        // The empty view shows while mFolders is empty, for example when no images exist or the
        // query returned null.
        mListView.setEmptyView(findViewById(R.id.id_tv_activity_img_file_list_empty));
        mListView.setAdapter(new FolderAdapter(this));
        mListView.setOnItemClickListener(this);
    }

    private void loadFolders() {
        // Reads only the file path column, sorted by modification date with the newest first; the
        // query runs on the main thread.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves both collections empty, so the list shows its empty view.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Example: /sdcard/DCIM/Camera/a.jpg is grouped under /sdcard/DCIM/Camera.
            String folder = new File(path).getParent();
            ArrayList<String> images = mFolderImages.get(folder);
            // The first image seen for a folder creates its entry, so the order of folders follows
            // each folder's newest image and images inside a folder stay newest first.
            if (images == null) {
                images = new ArrayList<String>();
                mFolderImages.put(folder, images);
                mFolders.add(folder);
            }
            images.add(path);
        }
        // The adapter already holds mFolders itself, so it only needs notifying once the lists are
        // filled.
        cursor.close();
        ((HCBaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mFolders, the adapter's own data, so it maps to the folder that was
        // tapped.
        String folder = mFolders.get(position);
        Intent intent = new Intent(this, ImgsActivity.class);
        // Passes on the limit this activity was started with; when the extra is absent the limit
        // is 0 and nothing can be selected.
        intent.putExtra("imagecount", getIntent().getIntExtra("imagecount", 0));
        intent.putExtra(ImgsActivity.FOLDER_NAME_FLAG, new File(folder).getName());
        intent.putStringArrayListExtra(ImgsActivity.IMAGE_PATHS_FLAG, mFolderImages.get(folder));
        startActivityForResult(intent, REQUEST_IMGS_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled ImgsActivity returns RESULT_CANCELED, which leaves this list open so another
        // folder can be picked.
        super.onActivityResult(requestCode, resultCode, data);
        // ImgsActivity has handed the chosen images over, so the folder list closes too.
        if (requestCode == REQUEST_IMGS_CODE && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Decodes a small bitmap of path off the main thread and hands it to callBack on the main thread,
     * unless the view has since been given another path (recycled rows).
     */
    static void loadThumbnail(final ImageView imageView, final String path, final ImgCallBack callBack) {
        // The tag records the path the view wants now. When a recycled row is rebound, the tag is
        // overwritten, so an older decode that finishes later fails the equals check below and is
        // dropped.
        imageView.setTag(path);
        // The placeholder replaces any bitmap left from the row's previous path while the decode
        // runs.
        imageView.setImageResource(R.drawable.img_default_load);
        sThumbnailExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A null result leaves the placeholder in place, and callBack is never called.
                final Bitmap bitmap = ImageTools.convertToBitmap(path, 200, 200);
                if (bitmap == null) {
                    return;
                }
                // Views may be changed only on the main thread, so the bitmap goes back through
                // sMainHandler.
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This check runs on the main thread, where setTag also runs, so the tag
                        // cannot change between the check and the callback.
                        if (path.equals(imageView.getTag())) {
                            callBack.resultImgCall(imageView, bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared callback that only shows the bitmap; both picker screens pass it to loadThumbnail.
     */
    static final ImgCallBack sSetBitmapCallBack = new ImgCallBack() {
        @Override
        public void resultImgCall(ImageView imageView, Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }
    };

    /**
     * An inner class, so it reads mFolders and mFolderImages directly; because it is built on
     * mFolders, getCount follows that list.
     */
    private class FolderAdapter extends HCBaseAdapter<String> {

        FolderAdapter(Context context) {
            super(context, mFolders);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_activity_img_file_list_item_layout, parent, false);
            }
            ImageView iv_thumb = (ImageView) convertView.findViewById(R.id.id_iv_img_file_list_item_thumb);
            TextView tv_name = (TextView) convertView.findViewById(R.id.id_tv_img_file_list_item_name);
            TextView tv_count = (TextView) convertView.findViewById(R.id.id_tv_img_file_list_item_count);
            // Entries are created only when a path is added, so every folder has at least one
            // image and images.get(0), its newest, exists.
            String folder = mFolders.get(position);
            ArrayList<String> images = mFolderImages.get(folder);
            tv_name.setText(new File(folder).getName());
            // Example: a folder holding 12 images shows 12张.
            tv_count.setText(images.size() + "张");
            loadThumbnail(iv_thumb, images.get(0), sSetBitmapCallBack);
            return convertView;
        }
    }
}
