package com.android.hcbb.forstudent.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest extends AppTestSupport {

    @Test
    public void loginOpensHomeWithTheStudentsNicknameOnTheMyTab() {
        Intent home = signIn("zhangwei", "123456");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        activity.getRadioGroup().getChildAt(2).performClick();
        idleUntil("nickname", () -> {
            TextView nickName = (TextView) activity.findViewById(R.id.id_tv_fragment_index_me_nick_name);
            return nickName != null && nickName.getText().toString().equals("小伟");
        });
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_fragment_login_name)).setText("zhangwei");
        ((TextView) login.findViewById(R.id.et_fragment_login_password)).setText("wrong");
        login.findViewById(R.id.bt_fragment_login).performClick();
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
