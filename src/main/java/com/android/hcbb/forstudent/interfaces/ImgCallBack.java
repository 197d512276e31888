/*
 * Callback that hands back a Bitmap together with an ImageView.
 */
package com.android.hcbb.forstudent.interfaces;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    public void resultImgCall(ImageView imageView, Bitmap bitmap);
}
