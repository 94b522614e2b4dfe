package com.baidu.mobads.action;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for Baidu's conversion SDK (com.baidu.mobads.action), plain: no ad network is reached;
 * each action is written to the log under the tag "BaiduAction".
 */
public class BaiduAction {
    private static final String TAG = "BaiduAction";

    public static void enableClip(boolean enable) {
    }

    public static void setPrivacyStatus(int status) {
        Log.i(TAG, "privacy " + status);
    }

    public static void init(Application application, long appId, String secretKey) {
        Log.i(TAG, "init " + appId);
    }

    public static void setPrintLog(boolean print) {
    }

    public static void setActivateInterval(Application application, int days) {
    }

    public static void logAction(String action) {
        Log.i(TAG, action);
    }

    public static void logAction(String action, JSONObject params) {
        Log.i(TAG, action + " " + params);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
