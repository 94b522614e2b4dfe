/*
 * Wraps the BaiduAction library in static calls that do nothing until init has found the library
 * on the classpath. init probes with Class.forName and returns without setting the flag if the
 * class is missing. Otherwise it sets isInitSuccess before configuring, so the flag stays true
 * even if a later configuration call throws. The pay and create-role events also forward to
 * LogReporter. Exceptions are printed and swallowed throughout.
 */
package com.xy.common.xysdk.util;

import android.app.Application;
import android.content.Context;

import com.baidu.mobads.action.BaiduAction;

import org.json.JSONObject;

/**
 * 百度统计sdk
 */
public class BaiduStats {

    /**
     * Gates every event method; it is set as soon as the library class is found.
     */
    private static boolean isInitSuccess = false;

    public static void init(Application application, long appId, String secretKey) {
        try {
            // Looking the class up by name lets the app run without the library: a missing class
            // ends init here.
            Class.forName("com.baidu.mobads.action.BaiduAction");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }


        try {
            isInitSuccess = true;
            Logger.logError("baidu init");
            BaiduAction.enableClip(false);
            // Init starts with privacy status 0; onPrivacyAgreed later switches it to 1.
            BaiduAction.setPrivacyStatus(0);
            BaiduAction.init(application, appId, secretKey);
            BaiduAction.setPrintLog(false);
            BaiduAction.setActivateInterval(application, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPay(String money, Context context, String account, String serverId, String roleId, String roleLevel, boolean isFirstRecharge) {
        if (isInitSuccess) {
            try {
                JSONObject object = new JSONObject();
                // The amount is stored exactly as the string passed in, without parsing.
                object.put("purchase_money", money);
                BaiduAction.logAction("PURCHASE", object);
                Logger.logError("baidu pay");
                // Runs only if logAction did not throw; an exception there also skips this report.
                LogReporter.reportPay(context, account, serverId, roleId, roleLevel, isFirstRecharge);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onCreateRole(String account, Context context) {
        if (isInitSuccess) {
            try {
                BaiduAction.logAction("REGISTER");
                Logger.logError("baidu createRole");
                // Same order as onPay: if the library call throws, LogReporter is not reached.
                LogReporter.reportRegister(account, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (isInitSuccess) {
            try {
                // Passes the permission results through unchanged.
                BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
                Logger.logError("baidu onRequestPermissionsResult");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onPrivacyAgreed(){
        if (isInitSuccess) {
            try {
                BaiduAction.setPrivacyStatus(1);
                Logger.logError("baidu 设置隐私政策状态");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
