/*
 * Handles a tap on a JPush notification. When this process is in the foreground,
 * HomeActivity.mHomeActivity is set and the top task shows one of the app's activities, it only
 * checks the second button of the home radio group. Otherwise it reads uID from the notification's
 * JSON extra and builds a message-info URL from it. It then opens FragmentsContainerActivity in a
 * new task with that URL, a fragment flag and a title. Other broadcast actions are ignored, and
 * JSON that fails to parse is only printed.
 */
package com.android.hcbb.forstudent.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.android.hcbb.forstudent.ui.activities.FragmentsContainerActivity;
import com.android.hcbb.forstudent.ui.activities.HomeActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义 极光Jpush 消息接收器
 */
public class HCJPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Only the opening of a notification is handled; every other action passes through
            // untouched.
            if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the first task in the list is checked. The list holds only this app's own
                // tasks, so the process state tells whether the app is in front.
                List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
                ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
                // getMyMemoryState fills the blank RunningAppProcessInfo with this process's
                // state, whose importance drives the foreground test below.
                ActivityManager.getMyMemoryState(process);
                // With no task list nothing happens: there is neither a tab change nor a detail
                // screen.
                if (list != null) {
                    //判断应用界面是否处于前台
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && !list.isEmpty() && HomeActivity.mHomeActivity != null
                            && list.get(0).topActivity.toString().contains("com.android.hcbb.forstudent.ui.activities")) {
                        // Index 1 picks the group's second child, which must be a RadioButton or
                        // the cast fails.
                        RadioButton rb2 = (RadioButton) HomeActivity.mHomeActivity.getRadioGroup().getChildAt(1);
                        rb2.setChecked(true);
                    } else {
                        // The extra must parse as a JSON object; a parse failure jumps to the
                        // catch, and no screen opens.
                        JSONObject jsonObject = new JSONObject(message);
                        message = "http://api.sample-service.example/home/Get_MsgInfo/" + jsonObject.optString("uID");
                        Intent mIntent = new Intent(context, FragmentsContainerActivity.class);
                        Bundle extrasBundle = new Bundle();
                        // The URL travels nested: the bundle stored under extra holds it as
                        // web_information_url_flag.
                        extrasBundle.putString("web_information_url_flag", message);
                        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                        // Activity.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.putExtra("extra", extrasBundle);
                        // The flag selects the Fragment that FragmentsContainerActivity shows for this
                        // extra bundle.
                        mIntent.putExtra("change_fragment_flag", FragmentsContainerActivity.WEB_INFORMATION_FLAG);
                        mIntent.putExtra("title_flag", "详情");
                        context.startActivity(mIntent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
