/*
 * Named accessors over SharedPreferencesUtil for the saved OAID, the incoming user's type, uid and
 * token, the first-open flag and arbitrary int counters. Each key string is fixed here, so code
 * that reads or writes these keys elsewhere must use the same names.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

public class UserPrefs {

    //oaid
    public static String getOaid(Context c) {
         // The result is cast to String, so the key must hold a string value.
         return (String)SharedPreferencesUtil.getParam(c, "oaid", "");
    }

    public static void setOaid(Context c, String oaid) {
        SharedPreferencesUtil.setParam(c, "oaid", oaid);
    }

    //过来的用户的信息
    public static void setPcType(Context c, String v) {
        SharedPreferencesUtil.setParam(c, "pcType", v);
    }

    public static void setPcUid(Context c, String v) {
        SharedPreferencesUtil.setParam(c, "pcUid", v);
    }

    public static void setPcToken(Context c, String v) {
        SharedPreferencesUtil.setParam(c, "pcToken", v);
    }

    //设置是否是第一次打开
    public static void setFirstOpen(Context c, boolean v) {
        SharedPreferencesUtil.setParam(c, "isFirstOpen", v);
    }

    public static int getIntParam(Context c, String key) {
        // The Object result is unboxed as an Integer, so the key must hold an int value.
        return (int) SharedPreferencesUtil.getParam(c, key, 0);
    }

    public static void setIntParam(Context c, String key, int count) {
        // The int is autoboxed, so the stored value has the type that getIntParam reads back.
        SharedPreferencesUtil.setParam(c, key, count);
    }

}
