package com.gism.sdk;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for UC's gism SDK (com.gism.sdk), plain: no ad network is reached; each report is
 * written to the log under the tag "GismSDK".
 */
public class GismSDK {
    private static final String TAG = "GismSDK";

    public static void init(GismConfig config) {
        Log.i(TAG, "init app=" + config.appId + " " + config.appName + " channel=" + config.appChannel);
    }

    public static void onLaunchApp() {
        Log.i(TAG, "launch");
    }

    public static void onExitApp() {
        Log.i(TAG, "exit");
    }

    public static void onEvent(Map<String, String> event) {
        Log.i(TAG, "event " + event);
    }
}
