/*
 * Stores long values in the private SharedPreferences file named by prefsName. getLong returns -1
 * for a missing key, which GameApkDownloader reads as "no pending download". Writes use commit, so
 * they finish before returning and report whether they succeeded.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionPrefs {
    /**
     * Changing this name makes a previously stored download id unreachable.
     */
    public static String prefsName = "VersionUpdate";

    public VersionPrefs() {
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context context, String key) {
        return getLongWithDefault(context, key, -1);
    }

    public static long getLongWithDefault(Context context, String key, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    public static boolean removeKey(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(key);
        return edit.commit();
    }
}
