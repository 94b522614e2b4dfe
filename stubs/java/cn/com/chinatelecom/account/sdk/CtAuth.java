package cn.com.chinatelecom.account.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for China Telecom's one-click sign-in SDK (cn.com.chinatelecom.account.sdk), a plain
 * sign-in stand-in: pre-login succeeds when the SDK was initialised and the device's SIM is a China
 * Telecom one (operator 46003, 46005 or 46011) with a known number; the mini auth page
 * ({@link MiniAuthActivity}) then shows that number masked and answers with an access code and an
 * auth code. {@link #mobileOf} is what the carrier's server tells the app's server for them.
 * Answers come as the JSON {result, msg, data:"{operatorType, expiredTime, accessCode[, authCode]}"}.
 */
public class CtAuth {
    static final int CANCELLED = 80200;
    static final int OTHER_LOGIN = 80201;
    private static final int FAILED = 80000;
    private static final CtAuth INSTANCE = new CtAuth();
    /** The carrier's side: access code to number, auth code to access code. */
    private static final Map<String, String> numbers = new HashMap<>();
    private static final Map<String, String> authCodes = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private String accessCode;
    AuthPageConfig pageConfig;
    AuthViewConfig viewConfig;
    ResultListener authListener;
    Activity authActivity;

    public static CtAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, boolean debug) {
        this.context = context.getApplicationContext();
    }

    /** Reads the SIM and answers on the main thread; settings (timeouts) are not used. */
    public void requestPreLogin(Object settings, final ResultListener listener) {
        final String answer;
        String number = null;
        if (context == null) {
            answer = result(FAILED, "SDK未初始化", null);
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                if (Arrays.asList("46003", "46005", "46011").contains(tm.getSimOperator())) {
                    number = tm.getLine1Number();
                }
            } catch (SecurityException e) {
                number = null;
            }
            if (TextUtils.isEmpty(number)) {
                answer = result(FAILED, "非电信号码或无法取号", null);
            } else {
                accessCode = UUID.randomUUID().toString();
                synchronized (numbers) {
                    numbers.put(accessCode, number);
                }
                answer = result(0, "成功", data(null));
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(answer);
            }
        });
    }

    /** Opens the mini auth page for the number of the last pre-login. */
    public void openMiniAuthActivity(Activity activity, AuthPageConfig pageConfig, AuthViewConfig viewConfig, final ResultListener listener) {
        if (accessCode == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result(FAILED, "请先预取号", null));
                }
            });
            return;
        }
        this.pageConfig = pageConfig;
        this.viewConfig = viewConfig;
        this.authListener = listener;
        activity.startActivity(new Intent(activity, MiniAuthActivity.class));
        activity.overridePendingTransition(pageConfig.startEnter, pageConfig.startExit);
    }

    public void finishMiniAuthActivity() {
        if (authActivity != null) {
            authActivity.finish();
            authActivity.overridePendingTransition(pageConfig.finishEnter, pageConfig.finishExit);
            authActivity = null;
        }
    }

    /** Opens url under title in the privacy web page built from the auth page's web layout. */
    public void openWebviewActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, MiniAuthActivity.class).putExtra("url", url).putExtra("title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String getCtPrivacyUrl() {
        return "https://id.ct-auth.example/privacy.html";
    }

    /** The number an access code and its auth code stand for, or null if they don't belong together. */
    public static String mobileOf(String accessCode, String authCode) {
        synchronized (numbers) {
            return accessCode != null && accessCode.equals(authCodes.get(authCode)) ? numbers.get(accessCode) : null;
        }
    }

    /** The number of the last pre-login, masked as 189****5678. */
    String maskedNumber() {
        String number;
        synchronized (numbers) {
            number = numbers.get(accessCode);
        }
        return number.length() < 7 ? number : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    /** The user confirmed on the auth page: an auth code for the access code goes back to the app. */
    void login() {
        String authCode = UUID.randomUUID().toString();
        synchronized (numbers) {
            authCodes.put(authCode, accessCode);
        }
        authListener.onResult(result(0, "成功", data(authCode)));
    }

    private String data(String authCode) {
        try {
            JSONObject data = new JSONObject().put("operatorType", "CT").put("expiredTime", 3600).put("accessCode", accessCode);
            if (authCode != null) {
                data.put("authCode", authCode);
            }
            return data.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String result(int code, String msg, String data) {
        try {
            JSONObject result = new JSONObject().put("result", code).put("msg", msg);
            if (data != null) {
                result.put("data", data);
            }
            return result.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
