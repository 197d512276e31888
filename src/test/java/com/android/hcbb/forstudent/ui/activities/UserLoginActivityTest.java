/*
 * Tests the login screen. The helper submit builds a fresh login activity, sets the remember
 * checkbox, the name and the password, presses login and returns the activity. Each test then
 * checks one outcome: the home screen opening with the nickname, the server's error toast, empty
 * fields refused on the device, or what gets written to the default preferences and the push
 * preferences file.
 */
package com.android.hcbb.forstudent.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest extends AppTestSupport {

    @Test
    public void loginOpensHomeWithTheStudentsNicknameOnTheMyTab() {
        // signIn returns the intent for the home screen, which is then built as a new activity.
        Intent home = signIn("zhangwei", "123456");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Child 2 of the radio group is the tab that holds the nickname. Its view can still be
        // missing right after the click, which is why the wait checks for null.
        activity.getRadioGroup().getChildAt(2).performClick();
        idleUntil("nickname", () -> {
            TextView nickName = (TextView) activity.findViewById(R.id.id_tv_fragment_index_me_nick_name);
            return nickName != null && nickName.getText().toString().equals("小伟");
        });
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        UserLoginActivity login = submit("zhangwei", "wrong", true);
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        // A null next-started activity shows that the home screen was never launched.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyNameOrPasswordIsRefusedAndNothingIsSent() {
        // Each submit builds a new activity, so the empty-password check does not depend on the
        // state left by the empty-name check.
        submit("", "123456", true);
        assertEquals("用户名不能为空", lastToast());
        submit("zhangwei", "", true);
        assertEquals("密码不能为空", lastToast());
        // Neither refused attempt shows any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void goodLoginSetsThePushAliasAndKeepsTheNameAndPasswordOnlyWhenRemembered() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        SharedPreferences jpush = RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0);
        nextStarted(submit("zhangwei", "123456", true), HomeActivity.class);
        // The two values are joined with a slash so one assertion covers both keys. A missing key
        // would read back as null and print as "null".
        assertEquals("zhangwei/123456", prefs.getString("user_name", null) + "/" + prefs.getString("user_password", null));
        assertEquals("zhangwei", jpush.getString("alias", null));
        // The tags are compared as a set, so only membership counts, not order.
        assertEquals(new HashSet<>(Arrays.asList("zhangwei", "TKD20150901")), jpush.getStringSet("tags", null));

        // With remember unchecked, "/" means both keys now read back as empty strings rather than
        // null, so they were overwritten with "" and not removed.
        nextStarted(submit("zhangwei", "123456", false), HomeActivity.class);
        assertEquals("/", prefs.getString("user_name", null) + "/" + prefs.getString("user_password", null));
    }

    private static UserLoginActivity submit(String name, String password, boolean remember) {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((CheckBox) find(login, R.id.id_cb_activity_remember_password)).setChecked(remember);
        ((TextView) find(login, R.id.et_fragment_login_name)).setText(name);
        ((TextView) find(login, R.id.et_fragment_login_password)).setText(password);
        find(login, R.id.bt_fragment_login).performClick();
        return login;
    }
}
