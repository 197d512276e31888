/*
 * Shows the signed-in user's profile, flags a newer app version, and lets the user replace the
 * avatar or log out. On activity creation it sends the user-detail request (id 0); only when that
 * response has been parsed into the views is the version request (id 1) sent, and its version
 * number is compared with the local versionName read in initView. Tapping the avatar opens a
 * gallery/camera chooser; onActivityResult routes the picked image through ClipActivity, and the
 * clipped file comes back under IMAGE_COMPLETE to be shown and uploaded by uploadImageFace. The
 * fields outUploadFile and mInPictureUri carry the chosen file across these activity round trips.
 */
package com.android.hcbb.forstudent.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.CommentInfoBean;
import com.android.hcbb.forstudent.data.bean.UpdateVersionBean;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.net.https.AsyncHttpResponseHandler;
import com.android.hcbb.forstudent.net.https.RequestParams;
import com.android.hcbb.forstudent.net.volley.ApiParams;
import com.android.hcbb.forstudent.net.volley.RequestManager;
import com.android.hcbb.forstudent.ui.activities.BaseActivity;
import com.android.hcbb.forstudent.ui.activities.ClipActivity;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.activities.UserLoginActivity;
import com.android.hcbb.forstudent.ui.views.HandyDialog;
import com.android.hcbb.forstudent.ui.views.RedCircleNotifyView;
import com.android.hcbb.forstudent.ui.views.RoundedImageView;
import com.android.hcbb.forstudent.utils.HttpUtils;
import com.android.hcbb.forstudent.utils.MethodUtils;
import com.android.hcbb.forstudent.utils.TS;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 用户的基本信息界面 */
public class MeCommentInfoFragment extends BaseFragment {

    /** 姓名 账号 个性签名 年级 版本 地址 */
    private TextView tv_name, tv_card, tv_signature, tv_branch, tv_version, tv_address, tv_sex, tv_birthday;

    private Button buttonLogout;
    /**
     * Shared by the avatar chooser and the logout confirmation; their anonymous listeners dismiss
     * whatever this field holds, so it must be assigned the dialog created just before them.
     */
    private Dialog dialog;
    private RoundedImageView iv_face;
    /** 没有数据时显示 */
    public static final String NO_INFO_STRING = "暂无";

    /**
     * Filled by executeCommentInfo from the user-detail response.
     */
    private CommentInfoBean commentInfoBean;

    private RelativeLayout rl_reset_password;// 从布局中找到修改密码的rl
    private RelativeLayout rl_version_update;// 从布局中找到检查版本升级的rl
    /**
     * Parsed from the version response; the update dialog reads it only after isUpdate has been
     * set, and that happens only after this parse succeeds.
     */
    private UpdateVersionBean versionBean;

    public static final int EDIT_BUTTON_ID = 5;
    /**
     * Request codes matched in onActivityResult: camera 0, gallery 1, clipped image 4;
     * EDIT_USER_INFO_CODE is the only request id that onRequestStart passes to the base class.
     */
    public static final int REQUEST_CAMERA_CODE = 0;
    public static final int REQUEST_GALLERY_CODE = 1;
    public static final int EDIT_USER_INFO_CODE = 2;
    private static final int IMAGE_COMPLETE = 4;
    /**
     * Image to upload: first the camera or gallery file, then replaced by the clipped file that
     * ClipActivity returns.
     */
    private File outUploadFile;
    /**
     * Camera target URI from MethodUtils.startCamera, used to save the photo once the camera
     * returns.
     */
    private Uri mInPictureUri;

    private RedCircleNotifyView rnv_notify;
    /**
     * Becomes true only when the server version string differs from versionName; it gates the red
     * dot and the update dialog.
     */
    private boolean isUpdate = false;// 是否有新版本
    /**
     * Local versionName from PackageManager, set in initView.
     */
    String versionName;// 本地版本

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me_info_layout, null);
    }

    /** 初始化控件 */
    @Override
    protected void initView(View view) {
        tv_name = (TextView) view.findViewById(R.id.tv_fragment_me_info_name);
        tv_card = (TextView) view.findViewById(R.id.tv_fragment_me_info_card);
        tv_signature = (TextView) view.findViewById(R.id.iv_fragment_me_info_underwrite);
        tv_branch = (TextView) view.findViewById(R.id.tv_fragment_me_info_branch);
        tv_version = (TextView) view.findViewById(R.id.tv_fragment_version_update_new_version);
        tv_address = (TextView) view.findViewById(R.id.iv_fragment_me_info_address);
        rnv_notify = (RedCircleNotifyView) view.findViewById(R.id.id_rnv_notify);
        // The red dot stays hidden until the version response reports a different version.
        rnv_notify.setVisibility(View.GONE);

        rl_reset_password = (RelativeLayout) view.findViewById(R.id.rl_fragment_reset_password);
        rl_reset_password.setOnClickListener(this);
        rl_version_update = (RelativeLayout) view.findViewById(R.id.rl_fragment_version_update);
        rl_version_update.setOnClickListener(this);

        buttonLogout = (Button) view.findViewById(R.id.id_bt_fragment_me_info_logout);
        buttonLogout.setOnClickListener(this);

        tv_sex = (TextView) view.findViewById(R.id.tv_fragment_me_info_sex);
        tv_birthday = (TextView) view.findViewById(R.id.tv_fragment_me_info_birthday);
        iv_face = (RoundedImageView) view.findViewById(R.id.iv_fragment_me_info_face);
        iv_face.setOval(true);
        iv_face.setOnClickListener(this);

        // Reads this app's own versionName; it is both displayed and later compared with the
        // server's version number.
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packInfo.versionName;

            tv_version.setText("当前版本：" + versionName);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /** 获取网络数据 */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Request 0: user details keyed by the stored user name; the result is handled in
        // onRequestSuccess case 0.
        ApiParams params = new ApiParams().with("uName", UserInfo.getInstance().getUserName());
        userServiceManager.getNormalJson(0, "/api/dz/Get_tkd_UserDetail", params);
    }

    @Override
    public void onRequestStart(int requestId) {
        // Only EDIT_USER_INFO_CODE requests get the base class start handling; the detail (0) and
        // version (1) requests skip it.
        if (requestId == EDIT_USER_INFO_CODE) {
            super.onRequestStart(requestId);
        }
    }

    @Override
    public void onRequestSuccess(int requestId, String content) {
        switch (requestId) {
            case 0:
                try {
                    // The version request is sent only after the details parse; if
                    // executeCommentInfo throws, the empty catch swallows it and no version check
                    // is made.
                    executeCommentInfo(content);
                    ApiParams params = new ApiParams();
                    // Version lookup uses fixed parameters dzID "A" and uTypeID "2".
                    params.with("dzID", "A").with("uTypeID", "2");

                    userServiceManager.getNormalJson(1, "/api/dz/Get_tkd_Version", params);

                } catch (Exception e) {
                }
                break;
            case 1:
                try {
                    versionBean = new Gson().fromJson(content, UpdateVersionBean.class);

                    // Any difference counts as an update, not only a higher number: local "1.2"
                    // against server "1.1" still shows the red dot and the "新版本" label.
                    if (!versionName.equals(versionBean.getNo())) {
                        isUpdate = true;
                        rnv_notify.setVisibility(View.VISIBLE);
                        tv_version.setText("新版本：" + versionBean.getNo());
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /** 处理个人信息数据 */
    private void executeCommentInfo(String content) throws JSONException {
        // Province and City are read as objects with getName(), so when both come back as empty
        // strings (optString also gives "" for a missing key) the bean is filled field by field
        // with them left null instead of passing those strings to Gson where objects are expected;
        // if only one is empty, Gson still parses the whole content.
        JSONObject itemJsonObject = new JSONObject(content);
        if (("").equals(itemJsonObject.optString("Province")) && ("").equals(itemJsonObject.optString("City"))) {
            commentInfoBean = new CommentInfoBean();
            commentInfoBean.setName(itemJsonObject.optString("Name"));// 姓名
            commentInfoBean.setUserName(itemJsonObject.optString("UserName"));
            commentInfoBean.setSex(itemJsonObject.optString("Sex"));// 性别
            commentInfoBean.setBirthday(itemJsonObject.optString("Birthday"));// 生日
            commentInfoBean.setMobile(itemJsonObject.optString("Mobile"));// 电话
            commentInfoBean.setProvince(null);// 省
            commentInfoBean.setCity(null);// 市
            commentInfoBean.setHomeDescription(itemJsonObject.optString("HomeDescription"));// 个性语录
            commentInfoBean.setRegistDate(itemJsonObject.optString("RegistDate"));// 注册时间
            commentInfoBean.setFaceImage(itemJsonObject.optString("FaceImage"));// 头像
            commentInfoBean.setBranchName(itemJsonObject.optString("BranchName"));// 分支机构
        } else {
            commentInfoBean = new Gson().fromJson(content, CommentInfoBean.class);
        }
        tv_signature.setText(commentInfoBean.getHomeDescription());// 个性语录

        tv_branch.setText(commentInfoBean.getBranchName());
        // 没有省市信息时显示“暂无”
        if (commentInfoBean.getProvince() == null || commentInfoBean.getCity() == null) {
            tv_address.setText(NO_INFO_STRING);
        } else {
            tv_address.setText(commentInfoBean.getProvince().getName() + " " + commentInfoBean.getCity().getName());
        }
        // The name shown comes from the cached UserInfo nickname, not from this response.
        tv_name.setText(UserInfo.getInstance().getNickName());
        // Only null falls back to "暂无"; on the manual path optString yields "", so a missing field
        // there shows a blank, not "暂无".
        tv_card.setText(commentInfoBean.getUserName() == null ? NO_INFO_STRING : commentInfoBean.getUserName());
        tv_sex.setText(commentInfoBean.getSex() == null ? NO_INFO_STRING : commentInfoBean.getSex());
        tv_birthday.setText(commentInfoBean.getBirthday() == null ? NO_INFO_STRING : commentInfoBean.getBirthday());
        // Placeholder and error images are set before the URL so the view has something to show
        // while the Volley image loader fetches or fails.
        iv_face.setErrorImageResId(R.drawable.img_default_load);
        iv_face.setDefaultImageResId(R.drawable.img_default_load);
        iv_face.setImageUrl(commentInfoBean.getFaceImage(), RequestManager.getImageLoader());
    }

    @Override
    public void onRequestEnd(int requestId) {
        // Request 0 leaves the top dialog alone; every other request id dismisses it when it ends.
        switch (requestId) {
            case 0:

                break;

            default:
                HandyDialog.dismissTopDialog();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fragment_me_info_face:
                // Without a network connection no picker is offered, since the chosen image would
                // be uploaded right away.
                if (!MethodUtils.isNet(mContext)) {
                    TS.showShort(mContext, "请检查当前的网络环境……");
                    return;
                }
                // Left button opens the gallery, right button starts the camera; both results come
                // back through onActivityResult.
                dialog = HandyDialog.getChoseDialog(mContext, "选取照片", "图库", "相机", new HandyDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogRightButtonClick(View v) {
                        dialog.dismiss();
                        // 获取相机图片uri和文件
                        HashMap<File, Uri> startCamera = MethodUtils.startCamera(null, MeCommentInfoFragment.this, REQUEST_CAMERA_CODE);
                        for (Map.Entry<File, Uri> entry : startCamera.entrySet()) {
                            outUploadFile = entry.getKey();
                            mInPictureUri = entry.getValue();
                        }

                    }

                    @Override
                    public void onDialogLeftButtonClick(View v) {
                        dialog.dismiss();
                        MethodUtils.openGallery(null, MeCommentInfoFragment.this, REQUEST_GALLERY_CODE);

                    }
                });

                break;

            case R.id.rl_fragment_reset_password:
                MethodUtils.startTwoLevelActivity(mContext, FragmentsContainerActivity.RESET_PASSWORD_FLAG, "修改密码");
                break;
            case R.id.rl_fragment_version_update:
                // With no differing version the tap does nothing.
                if (isUpdate) {

                    // This local dialog shadows the field, so the two button listeners below
                    // dismiss the update dialog and not the chooser.
                    final Dialog dialog = new Dialog(mContext, R.style.NoTitleDialog);
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    View dialogView = inflater.inflate(R.layout.dialog_check_update_layout, null);
                    TextView tv_check_update_new_version = (TextView) dialogView.findViewById(R.id.tv_check_update_new_version);
                    TextView tv_check_update_old_version = (TextView) dialogView.findViewById(R.id.tv_check_update_old_version);
                    TextView tv_check_update_new_info = (TextView) dialogView.findViewById(R.id.tv_check_update_new_info);

                    Button bt_check_update_cancel = (Button) dialogView.findViewById(R.id.bt_check_updata_cacle);
                    Button bt_check_update_down = (Button) dialogView.findViewById(R.id.bt_check_updata_down);

                    bt_check_update_cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    bt_check_update_down.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The download starts only when the server supplied a file path.
                            if (!TextUtils.isEmpty(versionBean.getFilePath())) {
                                MethodUtils.downFileToUpdate(mContext, versionBean.getFilePath());
                            }
                        }
                    });
                    tv_check_update_old_version.setText("当前版本: " + versionName);
                    // Reads the public No field directly; getNo() returns the same value used in
                    // the comparison.
                    tv_check_update_new_version.setText("新的版本: " + versionBean.No);
                    if (versionBean.getReMark() != null) {
                        tv_check_update_new_info.setText(versionBean.getReMark());
                    }

                    // Back and outside taps are ignored, so the dialog closes only through its two
                    // buttons.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(dialogView);
                    dialog.show();
                }
                break;
            case R.id.id_bt_fragment_me_info_logout:
                // Left button cancels, right button logs out.
                dialog = HandyDialog.getChoseDialog(mContext, "是否要退出", "取消", "退出", new HandyDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogRightButtonClick(View v) {
                        dialog.dismiss();

                        ((BaseActivity) mContext).finish();
                        startActivity(new Intent(mContext, UserLoginActivity.class));
                    }

                    @Override
                    public void onDialogLeftButtonClick(View v) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Posts outUploadFile with the user name; success needs a non-empty imgPath in the JSON reply,
     * which is then stored in UserInfo and loaded into iv_face through Universal Image Loader,
     * swapping the progress dialog from "uploading" to "fetching new avatar".
     */
    private void uploadImageFace() {
        try {
            RequestParams params = new RequestParams();
            params.put("uName", UserInfo.getInstance().getUserName());
            // Adding the file may throw FileNotFoundException; that is caught below, so the upload
            // is skipped with only a stack trace.
            params.put("imgPath", outUploadFile);
            HttpUtils.post("/api/dz/Put_tkd_ImgFile", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    HandyDialog.getTopDialog(mContext, "正在上传头像……");
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        JSONObject result = new JSONObject(content);
                        if (!TextUtils.isEmpty(result.optString("imgPath"))) {
                            TS.showShort(mContext, "上传成功！");
                            UserInfo.getInstance().setFaceImage(result.optString("imgPath"));
                            // The loading callbacks replace the upload dialog with a fetch dialog
                            // and dismiss it on completion or failure; a cancelled load leaves it
                            // open.
                            ImageLoader.getInstance().loadImage(result.optString("imgPath"), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    HandyDialog.dismissTopDialog();
                                    HandyDialog.getTopDialog(mContext, "正在获取新头像……");
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    HandyDialog.dismissTopDialog();
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    HandyDialog.dismissTopDialog();
                                    iv_face.setImageBitmap(loadedImage);
                                    UserInfo.getInstance().setFaceImage(result.optString("imgPath"));
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });
                        } else {
                            TS.showShort(mContext, "上传失败！");
                        }
                    } catch (JSONException e) {
                        TS.showShort(mContext, "上传失败！");
                    }
                };

                @Override
                public void onFailure(Throwable error, String content) {
                    TS.showShort(mContext, "抱歉，上传失败！");
                };

                @Override
                public void onFinish() {
                    // Runs after success or failure and closes the upload dialog; on success the
                    // image load may open a new one.
                    HandyDialog.dismissTopDialog();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 回传数据
     * 
     * @param requestCode 请求码
     * @param resultCode 操作结果
     * @param data 回传的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled or failed results from the camera, gallery or clipper are ignored.
            if (resultCode == Activity.RESULT_OK) {
                Intent clipCameraIntent, clipGalleyIntent;

                switch (requestCode) {
                    case REQUEST_CAMERA_CODE:
                        // The camera photo is saved into outUploadFile via mInPictureUri before
                        // its path is handed to ClipActivity.
                        MethodUtils.takePictureAndSaveSDCard(outUploadFile, mInPictureUri);
                        clipCameraIntent = new Intent(mContext, ClipActivity.class);
                        clipCameraIntent.putExtra("path", outUploadFile.getAbsolutePath());
                        startActivityForResult(clipCameraIntent, IMAGE_COMPLETE);
                        break;
                    case REQUEST_GALLERY_CODE:
                        // For the gallery, the file is resolved from the returned Intent and
                        // replaces any earlier outUploadFile.
                        outUploadFile = MethodUtils.selectImageFromPhone(mContext, data);
                        clipGalleyIntent = new Intent(mContext, ClipActivity.class);
                        clipGalleyIntent.putExtra("path", outUploadFile.getAbsolutePath());
                        startActivityForResult(clipGalleyIntent, IMAGE_COMPLETE);
                        break;
                    case IMAGE_COMPLETE:
                        try {
                            // ClipActivity returns the clipped image path in the "path" extra; it
                            // becomes outUploadFile, so the upload sends the clipped image and not
                            // the original.
                            String tempPath = data.getStringExtra("path");
                            outUploadFile = new File(tempPath);
                            Bitmap localBitmap = getLocalBitmap(tempPath);
                            iv_face.setImageBitmap(localBitmap);
                            executeSelectorImage();
                        } catch (Exception e) {
                            iv_face.setImageResource(R.drawable.img_default_load);
                            TS.showLong(mContext, "图片上传失败……");
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过URL加载bitmap
     * 
     * @param path
     * @return
     */
    private Bitmap getLocalBitmap(String path) {
        // Returns null when the file cannot be opened or read; BitmapFactory.decodeStream also
        // returns null for data it cannot decode.
        Bitmap bitmap = null;
        FileInputStream fis;
        try {
            fis = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
            fis.close();
        } catch (IOException e) {
            return null;
        }
        return bitmap;
    }

    private void executeSelectorImage() {
        // Uploads only when an image file has been set; otherwise tells the user that picking the
        // photo failed.
        if (outUploadFile != null) {
            uploadImageFace();
        } else {
            TS.showShort(mContext, "选取照片失败！");
        }
    }

}
