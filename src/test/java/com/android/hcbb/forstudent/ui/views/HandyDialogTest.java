/*
 * Builds HandyDialog's default dialog on a plain Activity and checks the texts its window shows,
 * in order.
 */
package com.android.hcbb.forstudent.ui.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.hcbb.forstudent.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HandyDialogTest extends AppTestSupport {

    @Test
    public void theDefaultDialogShowsItsTitleTextAndButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HandyDialog.createDefaultDialog(activity, "提示", "确定要退出吗？", "退出", "留下", false, null);
        // The expected order keeps the message's leading spaces and puts the fifth argument before
        // the fourth, as the dialog lays them out.
        assertEquals("[提示,      确定要退出吗？, 留下, 退出]",
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());
    }
}
