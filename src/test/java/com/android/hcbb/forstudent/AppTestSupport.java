package com.android.hcbb.forstudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.hcbb.forstudent.ui.activities.HomeActivity;
import com.android.hcbb.forstudent.ui.activities.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Starts the stand-in server and lets a test wait for replies delivered on the main looper. */
public abstract class AppTestSupport {

    /**
     * Runs once per test class before any test, for every subclass.
     */
    @BeforeClass
    public static void startServer() {
        SchoolServer.start();
    }

    /** Stops the server, so that requests fail as with no network, until startServer is called. */
    public static void stopServer() {
        ((Runnable) System.getProperties().remove("schoolserver.stop")).run();
    }

    /** Runs the main looper until the condition holds (replies arrive from Volley's threads). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // Waits at most 15 s. Replies come from background threads and show only after the looper
        // runs, so the condition is polled every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs posted tasks, including response callbacks handed to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity, Class<?> expected) {
        // The array lets the lambda hand back the intent it found.
        final Intent[] started = new Intent[1];
        idleUntil("start of " + expected.getSimpleName(), () -> {
            // getNextStartedActivity removes the intent it returns, so each start is seen only
            // once.
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null;
        });
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs in through the login screen as a person does and returns the started home intent. */
    public static Intent signIn(String name, String password) {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_fragment_login_name)).setText(name);
        ((TextView) login.findViewById(R.id.et_fragment_login_password)).setText(password);
        login.findViewById(R.id.bt_fragment_login).performClick();
        return nextStarted(login, HomeActivity.class);
    }

    /** Signs in as the seeded student and opens the "我的" tab of the home screen. */
    public static HomeActivity openMyTab() {
        // Index 2 of the radio group is the "我的" tab.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangwei", "123456")).setup().get();
        home.getRadioGroup().getChildAt(2).performClick();
        // The scan button shows that the tab's fragment has been added.
        idleUntil("my tab", () -> home.findViewById(R.id.id_bt_fragment_index_me_scan) != null);
        return home;
    }

    /** A finger on the view moving from y0 to y1. */
    public static void drag(View view, int y0, int y1) {
        long t = SystemClock.uptimeMillis();
        // Down at x 100, ten moves 20 ms apart, then up at 300 ms. For example, going from 0 to
        // 500 moves in steps of 50.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    /** Every text shown under the view, in drawing order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Invisible and gone views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static <T extends View> T find(Activity activity, int id) {
        @SuppressWarnings("unchecked")
        T view = (T) activity.findViewById(id);
        assertNotNull(view);
        return view;
    }
}
