/*
 * Tracks, in minutes since the epoch, when the phone-state and write-storage permissions were last
 * answered, using PreferenceUtils for storage. It tells callers whether 48 hours, or 2880 minutes,
 * have passed since then. One lazily created instance is shared. Both checks overwrite the same
 * public static fields lastPermissionTime and currentMinutes, so those fields hold whatever the
 * last check computed.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.util.Log;

/**
 * 权限时间管理
 */
public class PermissionTimeManager {

    private static PermissionTimeManager instance = null;

    public static long lastPermissionTime;
    public static long currentMinutes;

    private PermissionTimeManager(){}

    public static PermissionTimeManager getInstance(){
        if(instance == null){
            instance = new PermissionTimeManager();
        }
        return instance;
    }

    /**
     * 记录权限设置时间（分钟）
     * @param context
     */
    public  void recordPermissionTime (Context context){
        // Milliseconds are divided by 60000 and narrowed to int through a string; current minute
        // counts are far below the int limit of 2,147,483,647.
        PreferenceUtils.setPermissionsTime(context,Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000/60)));

    }

    /**
     * 当前时间（分钟）
     */
    public long getCurrentMinutes(){
        // Uses the same minute units as the stored times, so elapsed values come straight from
        // subtraction.
        return Integer.parseInt(String.valueOf(System.currentTimeMillis()/1000/60));
    }

    /**
     * 检测权限设置时间，是否超过48小时
     * @param context
     */
    public boolean checkPermissionTime(Context context){
        lastPermissionTime =  PreferenceUtils.getPermissionsTime(context);
        currentMinutes = getCurrentMinutes();
        Long elapsedMinutes = currentMinutes -lastPermissionTime;
        // Example: a saved 1,000 and a current 3,880 give 2,880 elapsed, so asking is allowed; one
        // minute earlier this returns false.
        if(elapsedMinutes >= 2880){//48 小时
            Log.e("====isThanOneHours", "true"+elapsedMinutes);
            return true;
        }
        Log.e("====isThanOneHours", "false"+elapsedMinutes);
        return false;
    }

    /**
     * 检测写权限设置时间，是否超过48小时
     * @param context
     */
    public boolean checkPermissionWriteTime(Context context){
        // Same rule as checkPermissionTime, but it reads the separate write-storage timestamp.
        lastPermissionTime =  PreferenceUtils.getPermissionsWriteTime(context);
        currentMinutes = getCurrentMinutes();
        Long elapsedMinutes = currentMinutes -lastPermissionTime;

        if(elapsedMinutes >= 2880){//48 小时
            Log.e("====isThanOneHours", "true"+elapsedMinutes);
            return true;
        }
        Log.e("====isThanOneHours", "false"+elapsedMinutes);
        return false;
    }
}
