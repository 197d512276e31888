/*
 * A cropping view that shows a bitmap in a matrix-scaled ImageView under a shaded overlay with a
 * square frame cut out of it. clip() renders what lies inside that frame. onSizeChanged places the
 * frame, and both it and setBitmap call fitFrame, which sets the minimum scale and centres the
 * image. Drags and the scale detector then edit the shared mMatrix, and checkBounds runs after
 * each edit so the image never leaves a gap in the frame. mMatrix drives both the display and
 * clip().
 */
package com.android.hcbb.forstudent.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 图片裁剪控件：图片可拖动、双指缩放，始终铺满中间的正方形框，clip()返回框内的图片
 */
public class ClipImageLayout extends RelativeLayout {

    /**
     * Zoom limit relative to mMinScale, so the image can grow to four times the size that just
     * covers the frame.
     */
    private static final float MAX_SCALE = 4f;

    private ImageView mImageView;
    private Bitmap mBitmap;
    private Matrix mMatrix = new Matrix();
    /**
     * The smallest scale at which the bitmap still covers the whole frame. fitFrame sets it, and
     * pinching uses it as the lower bound.
     */
    private float mMinScale;
    // 裁剪框距左右两边的距离
    private int mHorizontalPadding;
    private RectF mFrame = new RectF();
    private Paint mShadePaint = new Paint();
    private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScaleGestureDetector mScaleDetector;
    private float mLastX;
    private float mLastY;
    private int mLastPointerCount;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        mShadePaint.setColor(0xAA000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] values = new float[9];
                mMatrix.getValues(values);
                float scale = values[Matrix.MSCALE_X];
                // Clamp the resulting absolute scale, then apply only the ratio around the pinch
                // centre. For example, at scale 1.0 with mMinScale 0.75, a factor of 5 would give
                // 5.0 but is capped at 3.0, so postScale gets 3.0.
                float target = Math.max(mMinScale, Math.min(scale * detector.getScaleFactor(), mMinScale * MAX_SCALE));
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                // Scaling about the focus point can expose an edge, so the position is corrected
                // right after.
                checkBounds();
                return true;
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        fitFrame();
    }

    /**
     * 返回裁剪框内的图片
     */
    public Bitmap clip() {
        // The result is exactly the frame's size in view pixels; translating the canvas by the
        // frame's top-left makes the view-space matrix land the framed area at the origin.
        // setBitmap and a layout pass must have run first, since both mBitmap and mFrame are read.
        Bitmap bitmap = Bitmap.createBitmap((int) mFrame.width(), (int) mFrame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-mFrame.left, -mFrame.top);
        canvas.drawBitmap(mBitmap, new Matrix(mMatrix), new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame is a square whose side is the shorter view edge minus the padding on both
        // sides. For example, a 1080x1920 view with 60px padding gives side 960 and a frame from
        // (60, 480) to (1020, 1440).
        float side = Math.min(w, h) - 2 * mHorizontalPadding;
        mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        fitFrame();
    }

    /**
     * 图片刚好铺满裁剪框并居中
     */
    private void fitFrame() {
        // Bitmap and size can arrive in either order, so this runs from both setBitmap and
        // onSizeChanged and does nothing until both exist.
        if (mBitmap == null || mFrame.isEmpty()) {
            return;
        }
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        // The larger ratio makes both sides cover the frame. For example, a 300x300 frame and a
        // 600x400 bitmap give max(0.5, 0.75) = 0.75, which is a 450x300 image centred with 75px
        // overflowing left and right.
        mMinScale = Math.max(mFrame.width() / bw, mFrame.height() / bh);
        mMatrix.reset();
        mMatrix.postScale(mMinScale, mMinScale);
        mMatrix.postTranslate(mFrame.centerX() - bw * mMinScale / 2, mFrame.centerY() - bh * mMinScale / 2);
        mImageView.setImageMatrix(mMatrix);
    }

    /**
     * 拖动、缩放后图片不能露出裁剪框
     */
    private void checkBounds() {
        // The scale stays at or above mMinScale, so the mapped image is at least as large as the
        // frame. A gap can therefore open on only one side per axis, and one correction per axis
        // suffices.
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.left > mFrame.left) {
            dx = mFrame.left - rect.left;
        } else if (rect.right < mFrame.right) {
            dx = mFrame.right - rect.right;
        }
        if (rect.top > mFrame.top) {
            dy = mFrame.top - rect.top;
        } else if (rect.bottom < mFrame.bottom) {
            dy = mFrame.bottom - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        mImageView.setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap the touch is not consumed, and checkBounds, which reads the bitmap
        // size, is not reached.
        if (mBitmap == null) {
            return false;
        }
        // The scale detector sees every event first. The drag below uses the centroid of all
        // pointers, so two fingers pan while they pinch.
        mScaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // 手指数变化时重新记录中心点，避免图片跳动
        if (count != mLastPointerCount) {
            mLastPointerCount = count;
            mLastX = x;
            mLastY = y;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Move by the centroid's shift since the last event, then re-clamp.
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                checkBounds();
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting makes the next gesture's first event record a fresh centre.
                mLastPointerCount = 0;
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Four rectangles shade everything outside the frame without covering it. They are drawn
        // after the children so they lie over the image.
        canvas.drawRect(0, 0, width, mFrame.top, mShadePaint);
        canvas.drawRect(0, mFrame.bottom, width, height, mShadePaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
        canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mShadePaint);
        canvas.drawRect(mFrame, mBorderPaint);
    }
}
