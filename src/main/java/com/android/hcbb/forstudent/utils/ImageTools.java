/*
 * Writes bitmaps to external storage as PNG, but only when that storage is mounted. It also
 * decodes image files downsampled to roughly fit a requested size. The two save overloads differ
 * only in taking a directory and a name or a single full path.
 */
package com.android.hcbb.forstudent.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public final class ImageTools {

	/**
	 * Does nothing when storage is not mounted. If writing throws, the partly written file is
	 * deleted and the stack trace printed, and the caller gets no error back.
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
			String photoName) {
		if (checkSDCardAvailable()) {

			File photoFile = new File(path, photoName);
			FileOutputStream fileOutputStream = null;
			try {
				try {
					fileOutputStream = new FileOutputStream(photoFile);
					if (photoBitmap != null) {
						// PNG is lossless, so quality 100 has no effect. The stream is flushed
						// only when compress reports success.
						if (photoBitmap.compress(Bitmap.CompressFormat.PNG,
								100, fileOutputStream)) {
							fileOutputStream.flush();
						}
					}
				} catch (Exception e) {
					photoFile.delete();
					e.printStackTrace();
				}
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void savePhotoToSDCard(Bitmap photoBitmap, String path) {
		if (checkSDCardAvailable()) {

			File photoFile = new File(path);
			FileOutputStream fileOutputStream = null;
			try {
				try {
					fileOutputStream = new FileOutputStream(photoFile);
					if (photoBitmap != null) {
						if (photoBitmap.compress(Bitmap.CompressFormat.PNG,
								100, fileOutputStream)) {
							fileOutputStream.flush();
						}
					}
				} catch (Exception e) {
					photoFile.delete();
					e.printStackTrace();
				}
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean checkSDCardAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	public final static Bitmap convertToBitmap(String path, int w, int h) {
		float width = 0;
		float height = 0;
		Bitmap newBitmap = null;

		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode fills only outWidth and outHeight in opts, without allocating
			// pixels.
			opts.inJustDecodeBounds = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeFile(path, opts);

			width = opts.outWidth;
			height = opts.outHeight;
			float scaleWidth = 0.f, scaleHeight = 0.f;
			if (width > w || height > h) {
				// 缩放
				scaleWidth = width / w;
				scaleHeight = height / h;

			}
			opts.inJustDecodeBounds = false;
			// Example with w = h = 500: a 2000x1000 file gives scales 4 and 2, and the larger one,
			// 4, becomes inSampleSize. A 1200-wide file gives 2.4, which truncates to 2, so the
			// result can stay wider than w. An image already within bounds leaves scale at 0, and
			// the decoder then does no subsampling.
			float scale = Math.max(scaleWidth, scaleHeight);
			opts.inSampleSize = (int) scale;
			WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
					BitmapFactory.decodeFile(path, opts));
			newBitmap = Bitmap.createBitmap(weak.get(), 0, 0, weak.get()
					.getWidth(), weak.get().getHeight(), null, true);
			if (newBitmap == null) {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return newBitmap;
	}

}
