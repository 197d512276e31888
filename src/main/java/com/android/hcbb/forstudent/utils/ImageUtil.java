/*
 * Decodes an image file at a power-of-two reduction that keeps it at least the requested size,
 * then writes it as a JPEG at quality 80.
 */
package com.android.hcbb.forstudent.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class ImageUtil {

    /**
     * 按比例缩小图片（不超过width x height）后写入destPath
     */
    public static void createImageThumbnail(String src, int width, int height, String destPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int inSampleSize = 1;
        // The sample size doubles only while both halved sides still reach the target: a 960x960
        // source with a 480x480 target gives 2 (480 >= 480) and then stops at 4 (240 < 480), so
        // the output is 480x480.
        while (options.outWidth / (inSampleSize * 2) >= width
                && options.outHeight / (inSampleSize * 2) >= height) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        FileOutputStream out = new FileOutputStream(destPath);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        bitmap.recycle();
    }
}
