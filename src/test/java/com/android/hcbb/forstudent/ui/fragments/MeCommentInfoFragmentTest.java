package com.android.hcbb.forstudent.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.ui.activities.HomeActivity;
import com.android.hcbb.forstudent.ui.activities.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeCommentInfoFragmentTest extends AppTestSupport {

    @Test
    public void logoutConfirmedWithExitOpensTheLoginScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangwei", "123456")).setup().get();
        find(home, R.id.id_bt_fragment_me_info_logout).performClick();
        Button exit = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.bt_dialog_default_right) != null) {
                exit = (Button) dialog.findViewById(R.id.bt_dialog_default_right);
            }
        }
        assertEquals("退出", exit.getText().toString());
        exit.performClick();
        nextStarted(home, UserLoginActivity.class);
        assertTrue(home.isFinishing());
    }
}
