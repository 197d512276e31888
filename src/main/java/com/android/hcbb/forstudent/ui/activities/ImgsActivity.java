/*
 * Shows one folder's images in a grid, with the paths, folder title and selection limit read from
 * the Intent in onCreate. Tapping a cell toggles its path in mSelectedPaths and refuses with a
 * toast once the limit is reached; the 完成 button shows the running count against the limit. On 完成
 * the list goes to CreateCommunityActivity.createCommunityActivity when that is not null, and
 * RESULT_OK is returned.
 */
package com.android.hcbb.forstudent.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.ui.adapters.HCBaseAdapter;
import com.android.hcbb.forstudent.utils.TS;

import java.util.ArrayList;

/**
 * 选择图片: one folder's images to tick, at most extra imagecount; 完成 hands them to
 * CreateCommunityActivity and closes the picker.
 */
public class ImgsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent keys that ImgFileListActivity uses to pass in the folder title and the list of image
     * paths.
     */
    public static final String FOLDER_NAME_FLAG = "folder_name_flag";
    public static final String IMAGE_PATHS_FLAG = "image_paths_flag";

    /**
     * 图片选择完成回调
     */
    public interface OnSelectorImageFinishListener {
        /**
         * Receives the chosen paths; ImgsActivity passes its own mSelectedPaths object, with no
         * copy made.
         */
        public void OnSelectorImageFinish(ArrayList<String> fileList);
    }

    private GridView mGridView;
    private Button bt_finish;
    private ArrayList<String> mImagePaths;
    /**
     * Selected paths in the order they were ticked; unticking removes a path, so the list holds
     * only the remaining picks.
     */
    private ArrayList<String> mSelectedPaths = new ArrayList<String>();
    /**
     * Upper bound on mSelectedPaths' size; it is 0 when the extra is missing, and then every tap
     * on an unticked cell shows the limit toast.
     */
    private int mImageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imgs_layout);
        mImagePaths = getIntent().getStringArrayListExtra(IMAGE_PATHS_FLAG);
        mImageCount = getIntent().getIntExtra("imagecount", 0);
        mTitleString = getIntent().getStringExtra(FOLDER_NAME_FLAG);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        mGridView = (GridView) findViewById(R.id.id_gv_activity_imgs);
        mGridView.setAdapter(new ImgsAdapter(this));
        mGridView.setOnItemClickListener(this);
        bt_finish = (Button) findViewById(R.id.id_bt_activity_imgs_finish);
        // The listener is the activity itself, so the onClick below handles this button.
        bt_finish.setOnClickListener(this);
        updateFinishText();
    }

    private void updateFinishText() {
        // Example: two picks with a limit of nine shows 完成(2/9).
        bt_finish.setText("完成(" + mSelectedPaths.size() + "/" + mImageCount + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // After the toggle, the tapped cell's CheckBox is updated in place instead of redrawing
        // the grid; getView restores the state from mSelectedPaths when cells are reused.
        String path = mImagePaths.get(position);
        // A ticked path can always be unticked, even when the limit has been reached.
        if (mSelectedPaths.contains(path)) {
            mSelectedPaths.remove(path);
        } else if (mSelectedPaths.size() < mImageCount) {
            mSelectedPaths.add(path);
        } else {
            TS.showShort(this, "最多只能选择" + mImageCount + "张图片");
            return;
        }
        ((CheckBox) view.findViewById(R.id.id_cb_imgs_item)).setChecked(mSelectedPaths.contains(path));
        updateFinishText();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_bt_activity_imgs_finish: {
                // When the static reference is null, the selection is dropped, yet the picker
                // still closes with RESULT_OK.
                if (CreateCommunityActivity.createCommunityActivity != null) {
                    CreateCommunityActivity.createCommunityActivity.OnSelectorImageFinish(mSelectedPaths);
                }
                // RESULT_OK tells ImgFileListActivity to close as well.
                setResult(RESULT_OK);
                finish();
                break;
            }
        }
    }

    private class ImgsAdapter extends HCBaseAdapter<String> {

        ImgsAdapter(Context context) {
            // Backed by mImagePaths, which is why onCreate reads the extra before initView creates
            // this adapter.
            super(context, mImagePaths);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gv_activity_imgs_item_layout, parent, false);
            }
            ImageView iv_img = (ImageView) convertView.findViewById(R.id.id_iv_imgs_item);
            CheckBox cb_check = (CheckBox) convertView.findViewById(R.id.id_cb_imgs_item);
            String path = mImagePaths.get(position);
            // A reused cell takes its tick from mSelectedPaths rather than keeping the previous
            // path's state.
            cb_check.setChecked(mSelectedPaths.contains(path));
            // Uses the folder list's shared three-thread decoder and its tag check, so late
            // decodes for recycled cells are discarded.
            ImgFileListActivity.loadThumbnail(iv_img, path, ImgFileListActivity.sSetBitmapCallBack);
            return convertView;
        }
    }
}
