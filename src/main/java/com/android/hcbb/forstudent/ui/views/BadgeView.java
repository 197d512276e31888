/*
 * A small red rounded count label pinned over the top-right corner of another view. The
 * constructor styles the label, starts it hidden and at once re-parents the target. The target is
 * swapped for a FrameLayout at the same index with the same layout params. The target then fills
 * that frame and the badge sits above it at top-right. show() and hide() only toggle visibility,
 * and callers set the text through the TextView API.
 */
package com.android.hcbb.forstudent.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在目标控件右上角的红色未读数；目标控件在其父控件中被包进一个FrameLayout
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        int padding = dipToPixels(4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(dipToPixels(18));
        setMinHeight(dipToPixels(18));
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // A radius of half the 18dp minimum height makes a single digit a circle and longer text a
        // pill.
        background.setCornerRadius(dipToPixels(9));
        setBackgroundDrawable(background);
        setVisibility(View.GONE);
        applyTo(target);
    }

    /**
     * The target must already have a ViewGroup parent when the badge is built. The index is read
     * before removal, so adding the frame at that index puts it back in the target's exact slot.
     */
    private void applyTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        int index = parent.indexOfChild(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.removeView(target);
        parent.addView(container, index, lp);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, the badge draws on top of it.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        parent.invalidate();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
