package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.Interface.XYResultCallback;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.data.XY2AntiAddiction;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPayDialogActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.ui.XYUserAgreementActivity;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.Random;

/**
 * The SDK's shared state and string helpers.
 */
public class StringUtils {

    public static String appid = "", aid = "", bdVid = "", desginId = "";

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    private static final String HOST = "https://api.gamesdk.example";
    /**
     * When isFastClick last let a call through.
     */
    private static long lastFastClickTime;

    /**
     * GETs an /sdkv3 endpoint with the common params. callback (may be null) gets code 0 with the
     * decrypted result JSON, or code 1 with the server's message and null.
     */
    public static void AESquery(Context context, StringBuilder params, String url, final XYResultCallback callback) {
        Soul.loopGet(AESencryption(context, params, url)).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                XYCommonResp<TokenOrder> body = response.body();
                if (callback == null) return;
                if (body.isSuccess() && body.result != null) {
                    callback.onResult(0, body.msg, AESdecrypt(body.result.orderNo, body.result.token));
                } else {
                    callback.onResult(1, body.msg, null);
                }
            }

            @Override
            public void onError(Response<XYCommonResp<TokenOrder>> response) {
                super.onError(response);
                if (callback != null) callback.onResult(1, "网络异常，请检查网络连接", null);
            }
        });
    }

    /**
     * Tells the server the game went to the foreground ("1") or the background ("0"), which the
     * play-time limits count.
     */
    public static void gameonlineout(Activity activity, String state, String uid, String token, boolean onDestroy) {
        AESquery(activity, new StringBuilder().append("&state=").append(state).append("&uid=").append(uid)
                .append("&token=").append(token).append("&exit=").append(onDestroy ? "1" : "0"),
                HOST + "/sdkv3/antiaddiction/gameOnline", null);
    }

    /**
     * The agreement gate of the launch screen: passes at once once agreed, else opens the agreement
     * screen, after fetching the settings that name its pages on a first start.
     */
    public static void showUserAgrement(final Activity activity, XY2UserAgreementCallback callback) {
        xy2UserAgreementCallback = callback;
        if (PreferenceUtils.getUserAgreem(activity) == 1) {
            callback.success();
            return;
        }
        final Intent agreement = new Intent(activity, XYUserAgreementActivity.class).putExtra("code", "2");
        if (XYSdkPresenter.settings != null) {
            activity.startActivity(agreement);
            return;
        }
        AESquery(activity, new StringBuilder(), HOST + "/sdkv3/sdkinit/sdkSettings", new XYResultCallback() {
            @Override
            public void onResult(int code, String message, String json) {
                if (json != null) {
                    XYSdkPresenter.settings = new Gson().fromJson(json, XY2Settings.class);
                }
                activity.startActivity(agreement);
            }
        });
    }

    /**
     * System RAM in MB.
     */
    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem / (1024 * 1024);
    }

    /**
     * Free RAM in MB.
     */
    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem / (1024 * 1024);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /**
     * Now, in unix seconds.
     */
    public static int getintTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * True when at least interval ms passed since the last call it let through: one go per
     * interval.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        if (now - lastFastClickTime < interval) {
            return false;
        }
        lastFastClickTime = now;
        return true;
    }

    public static void getFloatBallPermsion(Activity activity) {
        XYSdkPresenter.getFloatBallPermsion(activity);
    }

    public static boolean isNetworkConnected(Context context) {
        return PreferenceUtils2.isNetworkConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean getOrentaionLandscape(Activity activity) {
        return activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Counts a tap or page view (pageId) of the user (origin "1", or "0" for the game's own pages).
     */
    public static void openisclick(Context context, String origin, String uid, String pageId, String num) {
        AESquery(context, new StringBuilder().append("&origin=").append(origin).append("&uid=").append(uid)
                .append("&page_id=").append(pageId).append("&num=").append(num), HOST + "/sdkv3/log/clickEvent", null);
    }

    /**
     * Clears what one real-name round was opened for.
     */
    public static void init() {
        isFromManger = false;
        isPayAction = false;
        isAminorID = false;
        antiAddictionType = 0;
    }

    public static void closeSoftKeyboard(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }

    public static void copyText(String text, Context context, String toast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", text));
        toastActivity(context, toast);
    }

    /**
     * A mobile number masked, e.g. 138****5678; other accounts as they are.
     */
    public static String getPhone(String account) {
        return isMobileNO(account) ? settingphone(account) : account;
    }

    /**
     * A bound phone as shown: the first 3 and the last 4 characters kept.
     */
    public static String settingphone(String phone) {
        return getString(phone, "****", 3, 4);
    }

    /**
     * src with everything between its first keepHead and last keepTail characters replaced by mask.
     */
    public static String getString(String src, String mask, int keepHead, int keepTail) {
        if (src == null || src.length() <= keepHead + keepTail) {
            return src;
        }
        return src.substring(0, keepHead) + mask + src.substring(src.length() - keepTail);
    }

    /**
     * A real name masked but its last character, e.g. *三.
     */
    public static String stringName(String name) {
        if (isEmpty(name)) {
            return name;
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 1; i < name.length(); i++) {
            masked.append('*');
        }
        return masked.append(name.charAt(name.length() - 1)).toString();
    }

    /**
     * A Chinese name of 2 to 15 characters (a middle dot allowed).
     */
    public static boolean isLegalName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5·]{2,15}");
    }

    public static boolean isMobileNO(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    /**
     * A random int from min up to, not including, max.
     */
    public static int getNum(int min, int max) {
        return max <= min ? min : min + new Random().nextInt(max - min);
    }

    /**
     * Free internal storage in MB.
     */
    public static long availROMSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() / (1024 * 1024);
    }

    /**
     * True when every one of the permissions is granted (the callers go on then).
     */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void toastActivity(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A minor about to pay: over the limit the server sets, the anti-addiction prompt tells so;
     * otherwise the cashier shows again.
     */
    public static void userPayLimitInfo(final Activity activity) {
        String uid = XYSdkPresenter.userInfo == null ? "" : XYSdkPresenter.userInfo.id;
        String token = XYSdkPresenter.userInfo == null ? "" : XYSdkPresenter.userInfo.token;
        AESquery(activity, new StringBuilder().append("&uid=").append(uid).append("&token=").append(token),
                HOST + "/sdkv3/antiaddiction/payLimit", new XYResultCallback() {
                    @Override
                    public void onResult(int code, String message, String json) {
                        XY2AntiAddiction limit = json == null ? null : new Gson().fromJson(json, XY2AntiAddiction.class);
                        if (limit != null && limit.usertype == 6) {
                            XYLoginCenter.instance().AntiAddictionDialog(activity, 6, 1, limit.spec_limit, limit.accum_limit, limit.unsmz_limit_login);
                        } else {
                            XYPayDialogActivity.showDialogFrame();
                        }
                    }
                });
    }
}
