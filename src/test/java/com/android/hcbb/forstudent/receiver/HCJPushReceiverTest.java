/*
 * Checks what opening a push notification does, depending on what the activity manager reports.
 * Each test fakes the running tasks and processes through Robolectric's ShadowActivityManager. It
 * then broadcasts the notification-opened action with a uID in its JSON extra and runs the main
 * looper until the effect appears. With the app's home on top and its process in front, the home
 * screen selects its messages tab. In the other cases tested, FragmentsContainerActivity is
 * started for the message.
 */
package com.android.hcbb.forstudent.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.webkit.WebView;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.android.hcbb.forstudent.AppTestSupport;
import com.android.hcbb.forstudent.R;
import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.activities.HomeActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
public class HCJPushReceiverTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The running task list with the given activity on top, as getRunningTasks reports it. */
    private void topActivity(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        // The shadow returns exactly this one task, so whatever reads the top activity sees the
        // given component.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The notification opened, broadcast the way the push SDK does it. */
    private void openNotification(String uID) {
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        intent.addCategory(app.getPackageName());
        // The extra is JSON with the message id under uID; the last test checks that 503 ends the
        // URL the detail page loads.
        intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"uID\":\"" + uID + "\"}");
        // Robolectric delivers by action alone; the package manager matches the category too
        assertEquals(HCJPushReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
        app.sendBroadcast(intent);
    }

    @Test
    public void withTheAppInFrontTheMessagesTabIsSelected() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangwei", "123456")).setup().get();
        topActivity(home.getComponentName());
        openNotification("503");
        // Tab index 1 must be checked and the screen must show 系统消息 before the wait ends.
        idleUntil("messages tab", () -> ((RadioButton) home.getRadioGroup().getChildAt(1)).isChecked()
                && texts(home.getWindow().getDecorView()).contains("系统消息"));
    }

    /** Waits for the notification to start the detail page. */
    private Intent detailPage() {
        Intent[] started = new Intent[1];
        // The assignment inside the lambda carries the intent out through the one-element array;
        // each poll takes the next started activity from the shadow application.
        idleUntil("detail page", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(FragmentsContainerActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void behindOtherAppsOrWithoutATaskTheMessagePageOpens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("zhangwei", "123456")).setup().get();
        // the task list holds only the app's own tasks: its home is on top though other apps are in front
        topActivity(home.getComponentName());
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        // A cached process counts as not in front even though the home activity tops the task
        // list, so the detail page is expected instead of the tab switch.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ShadowActivityManager manager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        manager.setProcesses(Collections.singletonList(process));
        openNotification("503");
        detailPage();
        // the process was started for the notification and has no task
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // A foreground process with an empty task list must still lead to the detail page.
        manager.setTasks(Collections.emptyList());
        openNotification("503");
        detailPage();
    }

    @Test
    public void inTheBackgroundTheMessagePageOpensInANewTask() {
        topActivity(new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
        openNotification("503");
        Intent started = detailPage();
        // The page started from a broadcast with the launcher on top must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        FragmentsContainerActivity page = Robolectric.buildActivity(FragmentsContainerActivity.class, started).setup().get();
        // Building the page from the started intent checks that the message id reached the
        // WebView's loaded URL.
        assertEquals("http://api.sample-service.example/home/Get_MsgInfo/503",
                shadowOf((WebView) find(page, R.id.id_wv_fragment_web_information)).getLastLoadedUrl());
    }
}
