/*
 * Covers SplashActivity's start paths, which depend on the is_first_launcher, user_name and
 * user_password keys in the default SharedPreferences. On first launch a two-page guide is shown,
 * and its enter button leads to login, or to home when a saved name and password sign in. On later
 * launches the splash runs for about 2 s; then a saved pair the server accepts opens home, and a
 * wrong or empty pair opens login.
 */
package com.android.hcbb.forstudent.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

    @Test
    public void firstLaunchShowsTwoGuidePagesAndEnterOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = find(splash, R.id.id_vp_navigation_container);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, splash.findViewById(R.id.iv_splash).getVisibility());

        enterButton(splash).performClick();
        nextStarted(splash, UserLoginActivity.class);
        // Entering through the guide clears the first-launch flag, so the next start takes the
        // splash path.
        assertFalse(prefs().getBoolean("is_first_launcher", true));
    }

    @Test
    public void firstLaunchEnterWithASavedNameLogsInAutomatically() {
        // commit() writes the values at once, so they are in place before the activity reads them.
        prefs().edit().putString("user_name", "zhangwei").putString("user_password", "123456").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        enterButton(splash).performClick();
        nextStarted(splash, HomeActivity.class);
    }

    @Test
    public void laterStartWithTheSavedNameLogsInAndOpensHome() {
        nextStarted(laterStart("zhangwei", "123456"), HomeActivity.class);
    }

    @Test
    public void laterStartWithWrongOrNoSavedNameOpensLogin() {
        nextStarted(laterStart("zhangwei", "wrong"), UserLoginActivity.class);
        // The wrong password shows the server's refusal as a toast before login opens.
        assertEquals("用户名或密码错误", lastToast());
        // A second start in the same test with an empty name and password must also end at login.
        nextStarted(laterStart("", ""), UserLoginActivity.class);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts again after the guide was seen and lets the 2 s splash animation end. */
    private static SplashActivity laterStart(String name, String password) {
        prefs().edit().putBoolean("is_first_launcher", false)
                .putString("user_name", name).putString("user_password", password).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper clock by 3 s lets the 2 s splash animation end and the sign-in
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    /** The "点击进入" button on the second guide page. */
    private static Button enterButton(SplashActivity splash) {
        ViewPager pager = find(splash, R.id.id_vp_navigation_container);
        pager.setCurrentItem(1);
        // After moving to page 1, the second child of the pager's second child is the button; the
        // text check guards these indexes.
        Button enter = (Button) ((ViewGroup) pager.getChildAt(1)).getChildAt(1);
        assertEquals("点击进入", enter.getText().toString());
        return enter;
    }
}
