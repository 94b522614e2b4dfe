package com.xy.common.xysdk.util;

import android.Manifest;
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
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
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
import java.net.URLEncoder;
import java.util.Random;

/**
 * The SDK's shared state and string helpers.
 */
public class StringUtils {

    /**
     * Keys of the wire protocol: requests are sealed with the request key (YYB log calls with
     * their own), replies with the response key. The real keys are not in the sources.
     */
    public static final String REQUEST_KEY = "YOUR_REQUEST_KEY";
    public static final String RESPONSE_KEY = "YOUR_RESPONSE_KEY";
    public static final String YYB_KEY = "YOUR_YYB_KEY";

    // identity, device and channel
    public static String appid = "", aid = "", bdVid = "", desginId = "";
    public static String channelLock = "", appVersionName = "", oaid = "", imei = "";
    public static String total_memory = "", run_memory = "", xattach = "";
    /**
     * Sent as is_simulator with every request.
     */
    public static String isSimulatorid = "0";
    public static String onekeyusername, onekeypassword;
    /**
     * The cashier sets payActivity on create and clears it on destroy; showDialogFrame reads it.
     */
    public static Activity gameActivity, payActivity, addictionLoginActivity;

    // session and login
    public static boolean isLogined, isHideLogin, isOneClickLogin, isHadHistoryAccount;
    public static boolean isUserAgreem, isNewUserAgreem, isFromManger, isAccountCancel, isrefreshUi;
    public static int loginType;
    public static String account;

    // real name and anti-addiction
    public static int antiAddictionType, antiAddictionLoginType, unsmz_limit_login, realnamerules;
    public static String realnameremindcopywriter;
    public static String touristsTime = "", remainingamount = "", agestatus = "";
    public static boolean isAminorID, ispayAntiAddiction, isRealName, isOpenisclick, isPayAction;
    public static String realname, realcard;

    // account management
    public static String bindPhone, loginPhone, pwdPhone, isbang, isetpass, islogin, ismodify;

    // float ball and UI
    public static boolean isHadShake, isHideFloat, isShowHideView, isMobileShakeActivity, isLandScape;
    public static boolean isLoginShowWindow, isPayShowWindow, isFloatBallShowWindow, tips;
    public static String payTips = "", timeTips = "";

    // update, role, simulator
    public static String downloadUrl, fileMd5;
    public static String sid = "", roleId = "", roleName = "";
    public static boolean isCheckSimulator, isSimulator;

    // callbacks
    public static XY2LoginCallBack loginCallBack;
    public static XY2CodeCallback codeCallback;
    public static XYResultCallback xy2SlidingCallback;
    public static XY2UserAgreementCallback xy2UserAgreementCallback;

    public static String[] permissionsREAD = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static long startTime;

    public static boolean isEmpty(CharSequence str) {
        // Both null and "" count as empty; whitespace does not.
        return str == null || str.length() == 0;
    }

    /**
     * No trailing slash, so the paths appended to it start with "/".
     */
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
        Soul.get(AESencryption(context, params, url)).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                XYCommonResp<TokenOrder> body = response.body();
                // With a null callback the request still goes out, which suits one-way calls like
                // gameOnline and clickEvent.
                if (callback == null) return;
                // The result's orderNo and token are passed as o and t. If decrypting fails, the
                // reply is still code 0 but with null json, so callers that read the json must
                // check for null.
                if (body.isSuccess() && body.result != null) {
                    callback.onResult(0, body.msg, AESdecrypt(body.result.orderNo, body.result.token));
                } else {
                    callback.onResult(1, body.msg, null);
                }
            }

            @Override
            public void onError(Response<XYCommonResp<TokenOrder>> response) {
                super.onError(response);
                // This fixed message replaces whatever the failed response held.
                if (callback != null) callback.onResult(1, "网络异常，请检查网络连接", null);
            }
        });
    }

    /**
     * Tells the server the game went to the foreground ("1") or the background ("0"), which the
     * play-time limits count.
     */
    public static void gameonlineout(Activity activity, String state, String uid, String token, boolean onDestroy) {
        // onDestroy true sends exit=1. No callback is passed, so the outcome is ignored.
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
        // Only 1 counts as agreed; any other stored value opens the agreement screen.
        if (PreferenceUtils.getUserAgreem(activity) == 1) {
            callback.success();
            return;
        }
        final Intent agreement = new Intent(activity, XYUserAgreementActivity.class).putExtra("code", "2");
        if (XYSdkPresenter.settings != null) {
            activity.startActivity(agreement);
            return;
        }
        // The screen opens even if this request fails. settings then stay null, so the next call
        // fetches them again.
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
        // Bytes are divided into whole MB, rounding down. For example, 3.5 GiB gives 3584.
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
        // Shared by every caller, so a pass for one button also blocks the others for the
        // interval. With interval 500, calls at 1000, 1300 and 1600 give true, false, true,
        // because a refused call does not move the mark.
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
        // A null activity gives false, as does any orientation other than landscape.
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
        // Only these four are reset; the real-name text fields and other flags keep their values.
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
        // Replaces the whole primary clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", text));
        toastActivity(context, toast);
    }

    /**
     * A mobile number masked, e.g. 138****5678; other accounts as they are.
     */
    public static String getPhone(String account) {
        // A null account is not a mobile number, so null comes back.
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
        // Text no longer than keepHead plus keepTail comes back unchanged. The mask has a fixed
        // length, so "13812345678" gives "138****5678".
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
        // One star for every character but the last, so a three-character name keeps only its last
        // character after two stars.
        for (int i = 1; i < name.length(); i++) {
            masked.append('*');
        }
        return masked.append(name.charAt(name.length() - 1)).toString();
    }

    /**
     * A Chinese name of 2 to 15 characters (a middle dot allowed).
     */
    public static boolean isLegalName(String name) {
        // The pattern must match the whole string and covers only the basic CJK range plus the
        // middle dot.
        return name != null && name.matches("[\\u4e00-\\u9fa5·]{2,15}");
    }

    public static boolean isMobileNO(String number) {
        // The whole string must be 11 digits: a 1, then 3 to 9, then nine more digits.
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    /**
     * A random int from min up to, not including, max.
     */
    public static int getNum(int min, int max) {
        // With max at or below min the result is min. For example, getNum(1, 4) gives 1, 2 or 3,
        // and getNum(5, 5) gives 5.
        return max <= min ? min : min + new Random().nextInt(max - min);
    }

    /**
     * Free internal storage in MB.
     */
    public static long availROMSize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() / (1024 * 1024);
    }

    /**
     * True when any one of the permissions is not granted.
     */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Checked for this process's pid and uid. The first missing permission returns true,
            // and an empty array gives false.
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static void toastActivity(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A minor about to pay: over the limit the server sets, the anti-addiction prompt tells so;
     * otherwise the cashier shows again.
     */
    public static void userPayLimitInfo(final Activity activity) {
        // With no logged-in user the query goes out with empty uid and token.
        String uid = XYSdkPresenter.userInfo == null ? "" : XYSdkPresenter.userInfo.id;
        String token = XYSdkPresenter.userInfo == null ? "" : XYSdkPresenter.userInfo.token;
        AESquery(activity, new StringBuilder().append("&uid=").append(uid).append("&token=").append(token),
                HOST + "/sdkv3/antiaddiction/payLimit", new XYResultCallback() {
                    @Override
                    public void onResult(int code, String message, String json) {
                        XY2AntiAddiction limit = json == null ? null : new Gson().fromJson(json, XY2AntiAddiction.class);
                        // Only usertype 6 opens the prompt. A failed request, null json or any
                        // other type shows the cashier again.
                        if (limit != null && limit.usertype == 6) {
                            XYLoginCenter.instance().AntiAddictionDialog(activity, 6, 1, limit.spec_limit, limit.accum_limit, limit.unsmz_limit_login);
                        } else {
                            XYPayDialogActivity.showDialogFrame();
                        }
                    }
                });
    }

    /**
     * The request URL for params that already hold everything the call needs:
     * url?t=&lt;unix seconds&gt;&amp;o=&lt;URL-encoded AES of params, with t as IV seed&gt;. o comes
     * last, as NetworkErrorCallback takes such URLs apart. Null if sealing fails.
     */
    public static String AESencryption(String params, String url) {
        // The params are sealed exactly as given, without the common params.
        return seal(params, url, REQUEST_KEY);
    }

    /**
     * As above, with the app and device params every call sends put before the caller's own
     * ("&k=v..." or "k=v...", maybe empty); a caller's value wins over a common one.
     */
    public static String AESencryption(Context context, StringBuilder params, String url) {
        return AESencryption(withCommonParams(context, params), url);
    }

    /**
     * sdkChannel is "0" for builds locked to an ad channel, else "".
     */
    public static String AESencryption(Context context, StringBuilder params, String url, String sdkChannel) {
        // sdkChannel comes after the caller's own params.
        return AESencryption(withCommonParams(context, params) + "&sdkChannel=" + sdkChannel, url);
    }

    /**
     * The same URL form for the YYB log calls, whose params are complete, under their own key.
     */
    public static String YYBAESencryption(Context context, String params, String url) {
        // No common params are added.
        return seal(params, url, YYB_KEY);
    }

    /**
     * The JSON text of a reply's result {o, t}; null if it does not open.
     */
    public static String AESdecrypt(String o, String t) {
        try {
            // Any exception is swallowed, and the result is null.
            return AesCipher.decrypt(o, RESPONSE_KEY, t);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String withCommonParams(Context context, CharSequence params) {
        StringBuilder all = new StringBuilder()
                .append("appid=").append(appid)
                .append("&aid=").append(aid)
                .append("&equip=").append(PreferenceUtils.getIMEI(context))
                .append("&oaid=").append(oaid)
                .append("&version=13.75&etype=android")
                .append("&is_simulator=").append(isSimulatorid)
                .append("&xattach=").append(xattach);
        String own = params.toString();
        // A caller's params get a joining "&" if they lack one, so "uid=1" ends up as
        // "...&xattach=x&uid=1". Empty params add nothing.
        if (own.length() > 0) all.append(own.startsWith("&") ? "" : "&").append(own);
        return all.toString();
    }

    private static String seal(String params, String url, String key) {
        // t is sent in clear alongside o, and the same value is the IV seed, so the server can
        // open o. A failure while sealing or URL-encoding returns null.
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            return url + "?t=" + t + "&o=" + URLEncoder.encode(AesCipher.encrypt(params, key, t), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
