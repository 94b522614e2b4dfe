/*
 * Forwards app-start, registration, purchase and order events to GDTAction, and also passes
 * registration and payment to LogReporter. Every event method is gated by the static initialized
 * flag. Only initGdt sets that flag, and only after GDTAction is found on the classpath and init
 * returns, so calls made earlier or without the library do nothing. On Android 6.0 and later, app
 * start is reported only once READ_PHONE_STATE is granted. That needs the host Activity to forward
 * its permission result to onRequestPermissionsResult.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.qq.gdt.action.GDTAction;
import com.qq.gdt.action.PrivateController;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.PayLimitInfo;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class GdtReporter {

    /**
     * Set only by a successful initGdt and never cleared in this class.
     */
    private static boolean initialized;

    public static void initGdt(final Activity activity, String uid, String appid, String aid) {
        // Probes for GDTAction by name, so a build without the library returns here instead of
        // failing on the first GDTAction call.
        try {
            Class.forName("com.qq.gdt.action.GDTAction");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        Logger.logDebug("gdt init = "+aid);
        try {
            // An aid that is empty, null, the text "null" or "0" counts as absent and selects the
            // three-argument init.
            if(TextUtils.isEmpty(aid) || TextUtils.equals("null",aid) || TextUtils.equals("0",aid)){
                GDTAction.init(activity, uid, appid);
            } else {
                GDTAction.init(activity, uid, appid, aid);
            }
            initialized = true;
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    public static void onPause(final Activity activity){
    }

    public static void logStartAppWithPermission(Activity activity){
        if (initialized){
            Logger.logDebug("gdt logStartAppWithPermissionRequest");
            try {
                // Runtime permissions exist only from API 23; below that, READ_PHONE_STATE is
                // granted at install, so the start event is logged directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPhoneStatePermission(activity);
                } else {
                    logStartApp(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private static void logStartApp(final Activity activity) {
        if (initialized){
            Logger.logDebug("gdt logStartApp");
            try {
                GDTAction.logAction("START_APP");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void logRegister(final Context activity, final String uid, final String ssoid, final String imei, String oaid,final String ext) {
        if (initialized) {
            Logger.logDebug("gdt logRegister");
            try {
                JSONObject registerParam =new JSONObject();
                registerParam.put("uid",uid);
                 registerParam.put("username",ssoid);
                 registerParam.put("imei",imei);
                 registerParam.put("oaid",oaid);
                 registerParam.put("outer_action_id",uid);
                GDTAction.logAction("REGISTER",registerParam);
                // These two steps run only if building the JSON and the GDTAction call did not
                // throw, since any exception jumps past them to the catch.
                LogReporter.reportRegister(ext, activity);
                // Stores a window as "start&end" epoch millis: 00:00 tomorrow, and 00:00 of the
                // day after, because a lenient Calendar rolls hour 24 forward. Registering on day
                // D stores the midnight starting D+1 and the midnight starting D+2.
                ParamStore.putParam(activity, "isSecordary",  getTomorrowTimeAt(0)+"&"+ getTomorrowTimeAt( 24));
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    public static void logPurchase(final Context activity, final String uid, final String orderNo, final int amount,String channel, String type, String accountName, boolean success) {
        if (initialized) {
            Logger.logDebug("gdt logPurchase");
            try {

                JSONObject purchaseParam =new JSONObject();
                purchaseParam.put("uid",uid);
                purchaseParam.put("oid",orderNo);
                // The amount goes to GDTAction as an integer value; LogReporter below receives it
                // as a string in two argument positions.
                purchaseParam.put("value",amount);

                GDTAction.logAction("PURCHASE",purchaseParam);
                Logger.logDebug("gdt purchaseParam = " + purchaseParam.toString());
                LogReporter.reportPay(activity,orderNo,String.valueOf(amount),channel,String.valueOf(amount),success);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Asks the server whether to report this order, sending the channel as "o" and the game user
     * id as "t". Only errNo "0" with isSend other than "0" logs COMPLETE_ORDER. An isSend of "2"
     * also tags the event with the uid as outer_action_id.
     */
    public static void logOrder(final Context activity, final String uid, final String channel, final String gameUserId) {
        if (initialized) {
            Soul.<XYCommonResp<PayLimitInfo>>get("https://sdk.example/api/andsdk/orderSend")
                    .params("o",channel)
                    .params("t",gameUserId)
                    .execute(new JsonCallback<XYCommonResp<PayLimitInfo>>(new TypeToken<XYCommonResp<PayLimitInfo>>() {
                    }) {
                        @Override
                        public void onSuccess(Response<XYCommonResp<PayLimitInfo>> response) {
                            if (TextUtils.equals(response.body().errNo, "0")){
                                if(! TextUtils.equals(response.body().result.isSend, "0")){
                                    try {
                                        Logger.logDebug("gdt logOrder");
                                        JSONObject orderParam =new JSONObject();
                                        orderParam.put("uid",uid);
                                        if(TextUtils.equals(response.body().result.isSend,"2")){
                                            Logger.logError("OUTER_ACTION_ID = " + uid);
                                            orderParam.put("isOuterId","true");
                                            orderParam.put("outer_action_id",uid);
                                        }
                                        GDTAction.logAction("COMPLETE_ORDER",orderParam);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
        }
    }
    /**
     * 动态申请手机信息权限
     */
    private static void requestPhoneStatePermission(final Activity activity) {
        List<String> permissionList = new ArrayList<String>();
        // Only READ_PHONE_STATE is checked, so the list holds zero or one entry.
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        // Already granted: log the start right away and tell GDTAction it may read phone state
        // itself.
        if (permissionList.size() == 0) {
            logStartApp(activity);
            setPrivateController(true, activity);
        } else {
            // Not granted yet: GDTAction is told it may not read phone state before the dialog
            // appears. The start event then waits for onRequestPermissionsResult.
            setPrivateController(false, activity);
            String[] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions);
            activity.requestPermissions(permissions, 0x1101);
        }
    }


    /**
     * 设置隐私权限控制器
     *
     * @param canUsePhoneState 用户是否授予应用可读取设备标识信息的权限
     */
    private static void setPrivateController(final boolean canUsePhoneState, final Activity activity) {
        if (initialized) {
            try {
                // canUsePhoneState is captured when the controller is built; only a later call to
                // this method changes what GDTAction sees.
                GDTAction.setPrivateController(new PrivateController() {
                    @Override
                    public boolean isCanUsePhoneState() {
                        // 是否可以使用手机状态信息
                        return canUsePhoneState;
                    }

                    @Override
                    public String getDevImei() {
                        // 未授权时返回本地保存的IMEI
                        if (!canUsePhoneState) {
                            return PreferenceUtils.getIMEI(activity);
                        }

                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 是否权限是否都已授权
     */
    private static boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty array never enters the loop, so it counts as all granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * activity 获得权限回调。
     */
    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Decides only from grantResults; requestCode and permissions are not examined, so any
        // forwarded permission result is treated as the answer to this request.
        if (hasAllPermissionsGranted(grantResults)) {
            logStartApp(activity);
        } else {
            // On any denial, the user is sent to this app's system settings page and the Activity
            // is finished.
            Toast.makeText(activity, "缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
            activity.finish();
        }
    }


    /**
     * Returns epoch millis for the given hour on the next calendar day in the default time zone.
     * Hours past 23 roll forward, so 24 gives the midnight that ends that day.
     */
    private static Long getTomorrowTimeAt( int hour) {
        Calendar tomorrow = Calendar.getInstance();
       tomorrow.add(Calendar.DAY_OF_YEAR,1);
        tomorrow.set(Calendar.HOUR_OF_DAY, hour);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        return tomorrow.getTimeInMillis();
    }
}
