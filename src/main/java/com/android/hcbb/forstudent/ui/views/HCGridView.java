/*
 * A GridView that reports the full height of all its rows, so it can sit inside a scrolling
 * parent.
 */
package com.android.hcbb.forstudent.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示全部行的GridView（嵌套在滚动控件中使用）
 */
public class HCGridView extends GridView {

    public HCGridView(Context context) {
        super(context);
    }

    public HCGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HCGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets the grid take as much height as its rows need. The shift
        // keeps the size within the bits a MeasureSpec leaves after its two mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
