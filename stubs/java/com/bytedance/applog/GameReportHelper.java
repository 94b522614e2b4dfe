package com.bytedance.applog;

import android.util.Log;

/** Stand-in for ByteDance's applog SDK (com.bytedance.applog): game events, written to the log. */
public class GameReportHelper {

    public static void onEventPurchase(String type, String name, String id, int number, String channel,
                                       String currency, boolean success, int amount) {
        Log.i(AppLog.TAG, "purchase " + number + " " + name + " for " + amount + " " + currency + " via " + channel + " success=" + success);
    }

    public static void onEventRegister(String method, boolean success) {
        Log.i(AppLog.TAG, "register " + method + " success=" + success);
    }

    public static void onEventLogin(String method, boolean success) {
        Log.i(AppLog.TAG, "login " + method + " success=" + success);
    }
}
