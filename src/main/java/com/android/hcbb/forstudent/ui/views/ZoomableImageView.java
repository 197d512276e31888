/*
 * An ImageView that draws its drawable through one Matrix, fitting and centring it when a bitmap
 * is set, when the size changes or on a double tap, and letting the user zoom with two fingers and
 * pan with one. Both gesture listeners edit the shared mMatrix, call checkBounds to pull the image
 * back so it fills the view or sits centred, and then apply it with setImageMatrix. mBaseScale,
 * set by fitImage, is the smallest zoom and the base of the 4x limit, and it decides whether the
 * parent may take the touch.
 */
package com.android.hcbb.forstudent.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片，双击恢复原始大小
 */
public class ZoomableImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private Matrix mMatrix = new Matrix();
    // 图片适应控件时的缩放比例
    private float mBaseScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The MATRIX scale type is what makes setImageMatrix take effect, so the view draws
        // through mMatrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The new scale is clamped to [mBaseScale, 4 * mBaseScale] and only the ratio is
                // applied: with base 2, current 7 and factor 1.5 the result is 10.5, clamped to 8,
                // so the matrix is post-scaled by 8/7 about the fingers' focus.
                float target = Math.max(mBaseScale, Math.min(scale * factor, mBaseScale * MAX_SCALE));
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                checkBounds();
                setImageMatrix(mMatrix);
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Pan events are dropped while a pinch runs, so the translation does not fight the
                // scale focus.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                RectF before = getImageRect();
                mMatrix.postTranslate(-distanceX, -distanceY);
                checkBounds();
                setImageMatrix(mMatrix);
                // 图片已到左右边缘时交给ViewPager翻页
                if (getImageRect().left == before.left && Math.abs(distanceX) > Math.abs(distanceY)) {
                    // checkBounds has already clamped the image, so an unchanged left edge on a
                    // mostly horizontal move means the image is at an edge or fits the width, and
                    // the parent may intercept again.
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                fitImage();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Parent interception is barred only while the image is zoomed in or two fingers are down;
        // at base scale a one-finger swipe stays with the parent.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(getScale() > mBaseScale || event.getPointerCount() > 1);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * 图片完整显示并居中
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is 0, so calls from setImageBitmap do nothing until onSizeChanged
        // brings a real size.
        if (drawable == null || width == 0 || height == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // For a 1080x1920 view and a 540x540 image the scale is min(2, 3.56) = 2, and the offset
        // (0, 420) centres the 1080x1080 result.
        mBaseScale = Math.min((float) width / dw, (float) height / dh);
        mMatrix.reset();
        mMatrix.postScale(mBaseScale, mBaseScale);
        mMatrix.postTranslate((width - dw * mBaseScale) / 2, (height - dh * mBaseScale) / 2);
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private RectF getImageRect() {
        RectF rect = new RectF();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mMatrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * 图片大于控件时不留空白，小于控件时居中
     */
    private void checkBounds() {
        RectF rect = getImageRect();
        int width = getWidth();
        int height = getHeight();
        float dx = 0;
        float dy = 0;
        // An axis that fits is centred: a view 1000 wide with an image 600 wide at left 50 gives
        // dx = 200 - 50 = 150. An axis that overflows only closes a gap, so left 100 gives dx =
        // -100.
        if (rect.width() <= width) {
            dx = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() <= height) {
            dy = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        // This only changes mMatrix; callers must still call setImageMatrix to show the result.
        mMatrix.postTranslate(dx, dy);
    }
}
