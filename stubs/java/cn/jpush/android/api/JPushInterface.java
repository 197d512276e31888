// Stand-in for the JPush push SDK (cn.jpush.android.api), which is not served by any registry.
// It receives no pushes: it only keeps the alias and tags the app registers, so that a test or a
// broadcast sent by hand (ACTION_NOTIFICATION_OPENED with EXTRA_EXTRA) drives the app's receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    private static final String TAG = "JPushInterface";

    /**
     * Only logs; the real init starts the push service.
     */
    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
                .putString("alias", alias).putStringSet("tags", tags).apply();
        Log.i(TAG, "alias " + alias + " tags " + tags);
    }
}
