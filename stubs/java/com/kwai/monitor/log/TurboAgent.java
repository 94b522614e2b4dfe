package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Kuaishou's monitor SDK (com.kwai.monitor.log), plain: no ad network is reached;
 * each report is written to the log under the tag "TurboAgent".
 */
public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        Log.i(TAG, "init " + config.appId + " " + config.appName + " channel=" + config.appChannel
                + " oaid=" + (config.oaidProxy == null ? null : config.oaidProxy.getOAID()));
    }

    public static void onAppActive() {
        Log.i(TAG, "active");
    }

    public static void onPay(double amount) {
        Log.i(TAG, "pay " + amount);
    }

    public static void onRegister() {
        Log.i(TAG, "register");
    }

    public static void onPageResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void onGameCreateRole(String role) {
        Log.i(TAG, "create role " + role);
    }

    public static void onGameUpgradeRole(int level) {
        Log.i(TAG, "role level " + level);
    }
}
