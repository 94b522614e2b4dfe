/*
 * Checks network connectivity and reads, writes, removes and clears string values in one named
 * SharedPreferences file opened with MODE_MULTI_PROCESS. Each write goes through commit, so it is
 * stored before the call returns.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PreferenceUtils2 {
	private static final String PREFERENCE_NAME2 = "com.xy.chuanqilaile";
	
	/**
	 * 判断手机网络是否连接
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// Returns true at the first network in the CONNECTED state; a missing
			// ConnectivityManager or a null or empty list gives false.
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 获取偏好设置SharedPrefrence公共方法
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getPreference(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME2,
				Context.MODE_MULTI_PROCESS);
		// A missing key yields "", so a stored empty string and an absent key read the same.
		return preferences.getString(key, "");
	}
	
	/**
	 * 写入偏好设置SharedPrefrence公共方法
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putPreference(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME2,
				Context.MODE_MULTI_PROCESS).edit();
		editor.putString(key, value);
		// commit() writes synchronously and blocks the caller until the value is stored.
		editor.commit();
	}
	
	/**
	 * 删除偏好设置SharedPrefrence公共方法
	 * @param context
	 * @param key
	 */
	public static void removePreference(Context context, String key) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME2,
				Context.MODE_MULTI_PROCESS).edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 清空偏好设置SharedPrefrence公共方法
	 * @param context
	 */
	public static void clearPreferences(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME2,
				Context.MODE_MULTI_PROCESS).edit();
		editor.clear();
		editor.commit();
	}
}
