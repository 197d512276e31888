/*
 * Helpers used by the screens: an update download through the system DownloadManager, input
 * checks, keyboard control, screen and network queries, user-info parsing and launching
 * FragmentsContainerActivity. The photo helpers form a round trip. startCamera or openGallery
 * starts an activity for a result. When the result arrives, takePictureAndSaveSDCard or
 * selectImageFromPhone writes a copy through ImageUtil.createImageThumbnail with bounds 800 and
 * 800, under the folder from Constants.PATH. When no fragment is passed, the Context is cast to
 * BaseActivity, so it must be one.
 */
package com.android.hcbb.forstudent.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.data.bean.UserInfo;
import com.android.hcbb.forstudent.net.volley.RequestManager;
import com.android.hcbb.forstudent.ui.activities.BaseActivity;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.fragments.BaseFragment;
import com.android.hcbb.forstudent.ui.views.RoundedImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 自定义代码块工具
 * 
 */
public class MethodUtils {

	/**
	 * 下载更新文件
	 * 
	 * @param mContext
	 * @param down_url
	 *            更新文件的地址
	 */
	@SuppressWarnings("deprecation")
	public static void downFileToUpdate(Context mContext, String down_url) {
		// The request may use Wi-Fi or mobile data and shows in the Downloads UI. The file goes to
		// the public Downloads folder under a millisecond-timestamped name, so repeated updates do
		// not collide.
		Uri uri = Uri.parse(down_url);

		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		request.setVisibleInDownloadsUi(true);

		request.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS,
				System.currentTimeMillis() + "_HCBlackBelt.apk" );

		DownloadManager downloadManager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);

		// Each call overwrites the stored "down_id", so only the most recent update download is
		// recognised.
		long down_id = downloadManager.enqueue(request);
		// 保存下载ID，为了接收下载通知时，识别是否是特定的下载
		PreferenceUtils.setSettingLong(mContext, "down_id", down_id);

		Intent intent = new Intent();
		intent.setAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intent.setAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		mContext.sendBroadcast(intent);

	}

	/**
	 * 验证输入是否为空
	 */
	public static boolean verifyEditTextIsEmpty(Context mContext,
			String[] verifyFiled, String[] errors) {
		// The arrays are parallel: errors[i] is the message for verifyFiled[i]. A length mismatch
		// shows a fixed toast and returns false before any field is checked.
		if (verifyFiled.length != errors.length) {
			TS.showShort(mContext, "\ufffd\ufffd\ufffd\u0232\ufffd\u04bb\ufffd\ufffd");
			return false;
		}
		// Stops at the first null or empty entry and shows only that entry's message. For fields
		// {"a", ""} with errors {"e1", "e2"} it shows "e2" and returns false.
		for (int i = 0; i < verifyFiled.length; i++) {
			if (TextUtils.isEmpty(verifyFiled[i])) {
				TS.showLong(mContext, errors[i]);
				return false;
			}
		}
		return true;
	}

	public static void openGallery(Context context, BaseFragment fragment,
			int select_image) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		if (fragment != null) {
			fragment.startActivityForResult(intent, select_image);

		} else {
			((BaseActivity) context).startActivityForResult(intent,
					select_image);
		}
	}

	/**
	 * 压缩后的url存入sd卡
	 * 
	 * @param outFile
	 * @param pictureUri
	 */
	public static void takePictureAndSaveSDCard(File outFile, Uri pictureUri) {
		String path;
		try {
			// The URI that startCamera builds comes from Uri.fromFile, so its path is the raw
			// photo. The thumbnail goes to outFile and the raw photo is then deleted, leaving only
			// the smaller copy. Any failure is only printed.
			path = pictureUri.getPath();
			File pictureFile = new File(path);
			ImageUtil.createImageThumbnail(pictureFile.getAbsolutePath(), 800,
					800, outFile.getAbsolutePath());

			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public static File selectImageFromPhone(Context mContext, Intent data) {
		Uri selectedImage;
		Cursor cursor;
		File outFile = null;
		// Returns null when no result Intent is given. Otherwise the picked URI is queried for the
		// MediaStore DATA column to find a file path. With no cursor, the URI's own path is used,
		// and the original is never modified.
		if (data != null) {
			selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			cursor = mContext.getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String picturePath;
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// A provider without the file-path column falls back to the URI's path.
				picturePath = cursor.moveToFirst() && columnIndex >= 0
						? cursor.getString(columnIndex) : selectedImage.getPath();
				cursor.close();
				outFile = compressImage(picturePath);

			} else {
				picturePath = selectedImage.getPath();
				outFile = compressImage(picturePath);
			}
		}
		return outFile;
	}

	public static File compressImage(String picturePath) {
		File outFile = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory()
					+ Constants.PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// outFile is assigned before the thumbnail call, so if that call throws, the File is
			// still returned, though nothing may have been written to it.
			outFile = new File(dir, "_" + System.currentTimeMillis() + ".jpg");
			ImageUtil.createImageThumbnail(picturePath, 800, 800,
					outFile.getAbsolutePath());
		} catch (Exception e) {

			e.printStackTrace();
		}
		return outFile;
	}

	public static HashMap<File, Uri> startCamera(Context mContext, BaseFragment fragment,
			int take_picture) {
		Uri pictureUri = null;
		File pictureFile;
		File dir = new File(Environment.getExternalStorageDirectory()
				+ Constants.PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The two names come from separate currentTimeMillis calls. The "_" prefix keeps them
		// distinct even when both calls return the same value.
		pictureFile = new File(dir, System.currentTimeMillis() + ".jpg");
		File outFile = new File(dir, "_" + System.currentTimeMillis() + ".jpg");
		pictureUri = Uri.fromFile(pictureFile);
		HashMap<File, Uri> fileToUri = new HashMap<File, Uri>();
		// The map holds one entry: the compressed destination as key and the raw camera URI as
		// value. These are the two arguments of takePictureAndSaveSDCard, so the caller must keep
		// the map until the camera result arrives.
		fileToUri.put(outFile, pictureUri);
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full image to pictureFile rather than
		// returning a small thumbnail in the result.
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
		if (fragment != null) {
			fragment.startActivityForResult(imageCaptureIntent, take_picture);
		} else {
			((BaseActivity) mContext).startActivityForResult(imageCaptureIntent, take_picture);
		}
		return fileToUri;
	}

	/**
	 * 验证输入框输入
	 * 
	 * @param mContext
	 * @param reguard
	 *            正则表达式
	 * @param verifyFiled
	 *            编辑框数据
	 * @return
	 */
	public static boolean verifyEditTextReguard(Context mContext,
			String reguard, String verifyFiled) {
		Pattern p = Pattern.compile(reguard);
		Matcher m = p.matcher(verifyFiled);
		// matches() requires the whole string to fit, so "\\d{3}" accepts "123" but rejects
		// "1234".
		return m.matches();
	}

	/**
	 * 隐藏输入框
	 * 
	 * @param mContext
	 * @param view
	 */
	public static void hideInput(Context mContext, View view) {
		InputMethodManager mInputManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}

	/**
	 * 显示输入框
	 * 
	 * @param mContext
	 * @param view
	 */
	public static void showInput(Context mContext, View view) {
		InputMethodManager mInputManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	public static String getCurrentTime() {
		// 获取系统时间
		long systime = System.currentTimeMillis();

		// getDateTimeInstance uses the default style for the device locale, so the text differs
		// between locales.
		SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat
				.getDateTimeInstance();
		return format.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @param context
	 * @return
	 */
	public static int getCurrentDisplayHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * 网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNet(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable() && mNetworkInfo.isConnected();
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Activity activity) {

		WindowManager wm = activity.getWindowManager();

		Display display = wm.getDefaultDisplay();

		return display.getWidth();
	}

	/**
	 * dp 转 px
	 * 
	 * @param mContext
	 * @param dp
	 * @return
	 */
	public static int Dp2Px(Context mContext, float dp) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. At density
		// 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, so 21 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 解析用户详细信息
	 * 
	 * @param jsonObject
	 */
	public static void parseUserInfo(JSONObject jsonObject) {
		// Overwrites fields of the shared UserInfo instance in place. A missing key becomes "" for
		// strings and 0 for ints, and fields other than these nine keep their previous values.
		UserInfo userInfo = UserInfo.getInstance();
		userInfo.setCardNO(jsonObject.optString("CardNO"));
		userInfo.setEmail(jsonObject.optString("Email"));
		userInfo.setFaceImage(jsonObject.optString("FaceImage"));
		userInfo.setLastLogInTime(jsonObject.optString("LastLogInTime"));
		userInfo.setUserTypeID(jsonObject.optInt("UserTypeID"));
		userInfo.setUserType(jsonObject.optString("UserType"));
		userInfo.setShowModule(jsonObject.optInt("ShowModule"));
		userInfo.setNickName(jsonObject.optString("NickName"));
		userInfo.setUserName(jsonObject.optString("UserName"));
	}

	/**
	 * 第二级Fragment加载
	 * 
	 * @param mContext
	 * @param changeFragmentFlag
	 */
	public static void startTwoLevelActivity(Context mContext,
			int changeFragmentFlag, String title, Bundle bundle) {
		Intent intent = new Intent(mContext, FragmentsContainerActivity.class);
		intent.putExtra("title_flag", title);
		// The bundle is added twice: its entries are copied as top-level extras, and it is also
		// stored whole under "extra". "title_flag" and "change_fragment_flag" are set after
		// putExtras, so they override any keys of the same name in the bundle.
		intent.putExtras(bundle);
		intent.putExtra("extra", bundle);
		intent.putExtra("change_fragment_flag", changeFragmentFlag);
		mContext.startActivity(intent);
	}

	/**
	 * 第二级Fragment加载
	 * 
	 * @param mContext
	 * @param changeFragmentFlag
	 */
	public static void startTwoLevelActivity(Context mContext,
			int changeFragmentFlag, String title) {
		Intent intent = new Intent(mContext, FragmentsContainerActivity.class);
		intent.putExtra("title_flag", title);
		intent.putExtra("change_fragment_flag", changeFragmentFlag);
		// Without a bundle, the target receives only the title and the change_fragment_flag value.
		mContext.startActivity(intent);
	}

	/**
	 * Displays url view
	 * 
	 * @param imageView
	 * @param url
	 */
	public static void displayImageViewUrl(RoundedImageView imageView,
			String url) {
		// Makes the view oval and uses the same placeholder for loading and for failure. It then
		// hands the URL to the shared image loader from RequestManager.
		imageView.setOval(true);
		imageView.setDefaultImageResId(R.drawable.img_default_load);
		imageView.setErrorImageResId(R.drawable.img_default_load);
		imageView.setImageUrl(url, RequestManager.getImageLoader());
	}

}
