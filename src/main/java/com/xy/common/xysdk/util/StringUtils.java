package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.Interface.XYResultCallback;

import java.net.URLEncoder;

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
    public static String isSimulatorid = "0";
    public static String onekeyusername, onekeypassword;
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
        return str == null || str.length() == 0;
    }

    /**
     * The request URL for params that already hold everything the call needs:
     * url?t=&lt;unix seconds&gt;&amp;o=&lt;URL-encoded AES of params, with t as IV seed&gt;. o comes
     * last, as NetworkErrorCallback takes such URLs apart. Null if sealing fails.
     */
    public static String AESencryption(String params, String url) {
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
        return AESencryption(withCommonParams(context, params) + "&sdkChannel=" + sdkChannel, url);
    }

    /**
     * The same URL form for the YYB log calls, whose params are complete, under their own key.
     */
    public static String YYBAESencryption(Context context, String params, String url) {
        return seal(params, url, YYB_KEY);
    }

    /**
     * The JSON text of a reply's result {o, t}; null if it does not open.
     */
    public static String AESdecrypt(String o, String t) {
        try {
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
        if (own.length() > 0) all.append(own.startsWith("&") ? "" : "&").append(own);
        return all.toString();
    }

    private static String seal(String params, String url, String key) {
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            return url + "?t=" + t + "&o=" + URLEncoder.encode(AesCipher.encrypt(params, key, t), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
