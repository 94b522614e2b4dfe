/*
 * Stores, reads and removes long values in the private SharedPreferences file named by prefsName;
 * ApkDownloader keeps its download id here. Writes use commit, so they finish before returning and
 * report success as a boolean.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    /**
     * Changing this name moves every later call to a different preferences file.
     */
    public static String prefsName = "TokenAppUpdate";
    public static boolean savePrefLong(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        return editor.commit();
    }
    /**
     * Returns -1 for an absent key; ApkDownloader treats -1 as "no download stored".
     */
    public static long getPrefLong(Context context, String key) {
        return getPrefLongOrDefault(context, key, -1);
    }
    public static long getPrefLongOrDefault(Context context, String key, long defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getLong(key, defValue);
    }
    public static boolean removePref(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        return editor.commit();
    }

}
