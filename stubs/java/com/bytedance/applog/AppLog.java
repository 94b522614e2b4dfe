package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for ByteDance's applog SDK (com.bytedance.applog), plain: no ad network is reached; each
 * report is written to the log under the tag "AppLog".
 */
public class AppLog {
    static final String TAG = "AppLog";

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init aid=" + config.aid + " app=" + config.appName + " channel=" + config.channel);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void setUserUniqueID(String id) {
        Log.i(TAG, "user " + id);
    }
}
