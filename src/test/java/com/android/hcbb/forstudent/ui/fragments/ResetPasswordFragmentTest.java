/*
 * Runs the reset-password screen under Robolectric, with the in-memory SchoolServer behind it. The
 * first test signs in, opens the screen from the home drawer, and submits a matching pair. It then
 * checks three things: the login screen is started, home is finishing, and the server holds the
 * new password. It ends by putting the seeded password back. The second test opens the screen
 * directly and walks the three local refusals. The shared helpers build each screen from the
 * intent the previous one started, because Robolectric records started activities but does not
 * launch them.
 */
package com.android.hcbb.forstudent.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.activities.HomeActivity;
import com.android.hcbb.forstudent.ui.activities.UserLoginActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordFragmentTest extends AppTestSupport {

    @Test
    public void aMatchingNewPasswordIsSavedAndTheLoginScreenOpens() {
        // setup() drives the activity through create, start and resume, using the intent signIn
        // returns for the seeded account.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("lina", "654321")).setup().get();
        FragmentsContainerActivity reset = openResetPassword(home);
        // Both fields hold the same value, so the fragment's local checks pass and the new
        // password goes to the server.
        submit(reset, "lina2016", "lina2016");
        waitForToast("恭喜，修改密码成功,请重新登录");
        nextStarted(reset, UserLoginActivity.class);
        assertTrue(home.isFinishing());
        // storedPassword reads a deep copy of the server's users collection, so this checks what
        // the server stored, not what the screen shows.
        assertEquals("lina2016", storedPassword("lina"));

        // the new password signs in; set the seeded one back
        home = Robolectric.buildActivity(HomeActivity.class, signIn("lina", "lina2016")).setup().get();
        // Signing in with the new password shows that it works, and the password is then set back.
        // The server's store lives as long as its static instance, so a changed password would
        // stay for later tests.
        submit(openResetPassword(home), "654321", "654321");
        // No toast is awaited after the restoring submission, so the test idles until the store
        // shows the seeded value again.
        idleUntil("seeded password back", () -> "654321".equals(storedPassword("lina")));
    }

    @Test
    public void emptyFieldsAndAMismatchAreRefused() {
        // Flag 19 makes the container show the form whose labels are checked at the end. No
        // sign-in is set up, since every submission here is refused.
        FragmentsContainerActivity reset = Robolectric.buildActivity(FragmentsContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FragmentsContainerActivity.class)
                        .putExtra("change_fragment_flag", 19)).setup().get();
        // The refusals come in a fixed order: an empty new password is reported first. "abc" with
        // an empty confirmation is needed to reach the second message, and two different non-empty
        // values reach the third.
        submit(reset, "", "");
        assertEquals("请输入新密码", lastToast());
        submit(reset, "abc", "");
        assertEquals("请输入确认密码", lastToast());
        submit(reset, "abc", "abd");
        assertEquals("两次密码不一致，请重新输入", lastToast());
        // Only the form's two labels and button remain in the container, so no refusal left the
        // form.
        assertEquals(Arrays.asList("新密码", "确认密码", "确认修改"), texts(find(reset, R.id.id_fl_activity_fragments_container)));
        // Robolectric resets its dialog record between tests, so null means no dialog appeared
        // during these submissions.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Taps the drawer's reset-password row. */
    private static FragmentsContainerActivity openResetPassword(HomeActivity home) {
        // The click only records an intent. The container is built from that intent by hand,
        // because Robolectric does not start activities itself.
        find(home, R.id.rl_fragment_reset_password).performClick();
        return Robolectric.buildActivity(FragmentsContainerActivity.class,
                nextStarted(home, FragmentsContainerActivity.class)).setup().get();
    }

    /**
     * Nothing here waits. Callers that expect a server round trip wait afterwards.
     */
    private static void submit(FragmentsContainerActivity reset, String password, String confirm) {
        ((TextView) find(reset, R.id.et_fragment_me_setting_info_reset_password_one)).setText(password);
        ((TextView) find(reset, R.id.et_fragment_me_setting_info_reset_password_confirm)).setText(confirm);
        find(reset, R.id.bt_fragment_me_setting_info_reset_confirm).performClick();
    }

    private static String storedPassword(String name) {
        // Throws NoSuchElementException when no stored user has that uName.
        return SchoolServer.get().list("users").stream().filter(u -> name.equals(u.get("uName").getAsString()))
                .findFirst().get().get("Pwd").getAsString();
    }
}
