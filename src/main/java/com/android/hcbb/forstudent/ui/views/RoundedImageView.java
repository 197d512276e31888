/*
 * A Volley network image view that can crop its drawing to a centred circle. With the oval flag
 * off it draws normally. With it on, onDraw paints the image into an offscreen layer and erases
 * everything outside the circle before the layer is composited.
 */
package com.android.hcbb.forstudent.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 网络图片，setOval(true)后显示为圆形
 */
public class RoundedImageView extends NetworkImageView {

    private boolean mOval;
    private Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mMaskPath = new Path();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // CLEAR erases whatever the path covers, and the inverse fill makes the path cover
        // everything outside the circle.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    public void setOval(boolean oval) {
        mOval = oval;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mOval) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // 在图层上绘制后清除圆形以外的部分
        int saveCount = canvas.saveLayer(0, 0, width, height, null);
        super.onDraw(canvas);
        mMaskPath.reset();
        // The diameter is the shorter side, so a 200x100 view shows a 100px circle centred at
        // (100, 50).
        mMaskPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.drawPath(mMaskPath, mMaskPaint);
        // Restoring the layer merges the clipped image onto the real canvas.
        canvas.restoreToCount(saveCount);
    }
}
