/*
 * Draws a filled, anti-aliased red circle as a notification dot. Its diameter equals the view's
 * width, so a view shorter than it is wide clips the bottom of the circle.
 */
package com.android.hcbb.forstudent.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RedCircleNotifyView extends View {

    private Paint mPaint = new Paint();

    public RedCircleNotifyView(Context context) {
        this(context, null);
    }

    public RedCircleNotifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedCircleNotifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.RED);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre and radius both come from the width. For example, a width of 20 gives centre
        // (10, 10) and radius 10.
        int center = getWidth() / 2;
        canvas.drawCircle(center, center, center, mPaint);
    }
}
