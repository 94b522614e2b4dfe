package com.qq.gdt.action;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for Tencent's GDT action SDK (com.qq.gdt.action), plain: no ad network is reached; each
 * action is written to the log under the tag "GDTAction".
 */
public class GDTAction {
    private static final String TAG = "GDTAction";

    public static void init(Activity activity, String userActionSetId, String appSecretKey) {
        Log.i(TAG, "init " + userActionSetId);
    }

    public static void init(Activity activity, String userActionSetId, String appSecretKey, String channel) {
        Log.i(TAG, "init " + userActionSetId + " channel=" + channel);
    }

    public static void logAction(String action) {
        Log.i(TAG, action);
    }

    public static void logAction(String action, JSONObject params) {
        Log.i(TAG, action + " " + params);
    }

    public static void setPrivateController(PrivateController controller) {
    }
}
