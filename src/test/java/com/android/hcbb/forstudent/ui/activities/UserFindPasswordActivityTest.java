/*
 * Drives the three-step password recovery screen under Robolectric: step one checks a name and
 * phone, step two checks the texted code, and step three takes a new password. The helper sendCode
 * runs stepOne with a matching name and phone, waits for the code field, presses send and hands
 * back the newest line logged under the SMS tag. Each test reads the code from the last six
 * characters of that line. Each test builds its own activities and shares no fields, so the tests
 * do not depend on their order.
 */
package com.android.hcbb.forstudent.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.TextView;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UserFindPasswordActivityTest extends AppTestSupport {

    @Test
    public void nameAndPhoneThenTheTextedCodeLeadToTheNewPasswordStep() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // The forgot-password link has no id of its own, so it is reached as the second child of
        // the remember-password checkbox's parent. The text assertion makes sure the right view
        // was picked.
        TextView forgot = (TextView) ((ViewGroup) find(login, R.id.id_cb_activity_remember_password).getParent()).getChildAt(1);
        assertEquals("忘记密码？", forgot.getText().toString());
        forgot.performClick();
        // The screen is built from the intent that the click started, so it opens the way a user
        // would open it.
        UserFindPasswordActivity activity = Robolectric.buildActivity(UserFindPasswordActivity.class,
                nextStarted(login, UserFindPasswordActivity.class)).setup().get();

        String text = sendCode(activity);
        // Cutting at the last colon drops the code and leaves the addressee, the phone number with
        // its country prefix.
        assertEquals("code for +86 13800138001", text.substring(0, text.lastIndexOf(':')));

        TextView code = find(activity, R.id.et_fragment_find_password_code);
        // A five-digit guess can never equal the six-digit code, so pressing next must clear the
        // field and stay on step two.
        code.setText("12345");
        find(activity, R.id.bt_fragment_find_password_next).performClick();
        idleUntil("wrong code cleared", () -> code.getText().length() == 0);
        // length() - 6 keeps the trailing six characters of the logged line, which are the code.
        code.setText(text.substring(text.length() - 6));
        find(activity, R.id.bt_fragment_find_password_next).performClick();
        idleUntil("step three", () -> activity.findViewById(R.id.et_fragment_find_password_new_password) != null);

        // sent to the code's empty path: the server answers 404 and the screen stays as it is
        ((TextView) find(activity, R.id.et_fragment_find_password_new_password)).setText("abc123");
        find(activity, R.id.bt_fragmen_find_password_submit).performClick();
        // The failed submit shows up only in Volley's log, so the test waits on that log entry and
        // not on the layout.
        idleUntil("the server's 404", () -> ShadowLog.getLogsForTag("Volley").stream()
                .anyMatch(log -> log.msg.contains("Unexpected response code 404")));
        // After the failed request the success toast must be absent and the activity must stay
        // open.
        assertNotEquals("恭喜，修改成功！", lastToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void stepOneRefusesANameWithAnotherPhone() {
        UserFindPasswordActivity activity = Robolectric.buildActivity(UserFindPasswordActivity.class).setup().get();
        // Here the name is paired with a phone other than its own, so step two never appears and
        // its code field stays absent.
        stepOne(activity, "zhangwei", "13900139002");
        waitForToast("用户名与手机号不匹配");
        assertNull(activity.findViewById(R.id.et_fragment_find_password_code));
    }

    @Test
    public void aScreenLeftAtStepTwoDoesNotTakeTheCodeOfTheNextOne() {
        // The controller is kept so this first screen can be paused, stopped and destroyed after a
        // valid code was typed but not submitted.
        ActivityController<UserFindPasswordActivity> left = Robolectric.buildActivity(UserFindPasswordActivity.class).setup();
        String text = sendCode(left.get());
        ((TextView) find(left.get(), R.id.et_fragment_find_password_code)).setText(text.substring(text.length() - 6));
        left.pause().stop().destroy();

        // The second screen must accept its own newer code even though the destroyed one reached
        // the same step first.
        UserFindPasswordActivity activity = Robolectric.buildActivity(UserFindPasswordActivity.class).setup().get();
        text = sendCode(activity);
        ((TextView) find(activity, R.id.et_fragment_find_password_code)).setText(text.substring(text.length() - 6));
        find(activity, R.id.bt_fragment_find_password_next).performClick();
        idleUntil("step three", () -> activity.findViewById(R.id.et_fragment_find_password_new_password) != null);
    }

    /** Step one for the seeded student, then 发送验证码; returns the stand-in's log line with the code. */
    private static String sendCode(UserFindPasswordActivity activity) {
        stepOne(activity, "zhangwei", "13800138001");
        idleUntil("step two", () -> activity.findViewById(R.id.et_fragment_find_password_code) != null);
        find(activity, R.id.bt_fragment_find_password_send_code).performClick();
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
        // Only the newest log entry is read, so an earlier send in the same test, as in the third
        // test, cannot hand back an old code.
        return sms.get(sms.size() - 1).msg;
    }

    /**
     * Fills in step one and presses next without waiting; each caller waits for the outcome it
     * expects.
     */
    private static void stepOne(UserFindPasswordActivity activity, String name, String phone) {
        ((TextView) find(activity, R.id.et_fragment_find_password_name)).setText(name);
        ((TextView) find(activity, R.id.et_fragment_login_phone)).setText(phone);
        find(activity, R.id.bt_fragment_find_password_next).performClick();
    }
}
