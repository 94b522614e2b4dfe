/*
 * Runs an account risk check against an anti-fraud service and walks the user through whatever
 * verification the server asks for. init registers the anti-fraud SDK and captures a device id.
 * checkRisk posts an encrypted request, decrypts the verdict and either reports success or
 * rejection, opens a captcha dialog, or signals a mobile-verification step through onStep. The
 * captcha listener and sendMobileCode reuse the account, platform, request id, risk level, bound
 * mobile and send type saved by the last checkRisk call, so checkRisk must run first. One shared
 * callback receives every outcome.
 */
package com.xy.common.xysdk;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.ishumei.smantifraud.SmAntiFraud;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

import java.util.List;

public class RiskControlManager {

    /**
     * Saved by checkRisk so the captcha listener can build its verify request without being handed
     * a context.
     */
    private Context context;
    /**
     * Created on the first getInstance call and reused afterwards, so every field below is shared
     * by all callers.
     */
    private static RiskControlManager instance;
    /**
     * organization and appId are set by init and reused for the captcha options; they stay empty
     * until init runs.
     */
    private String organization = "";
    private String appId = "";
    private String publicKey = "";
    private String bindMobile = "";
    private String sendType = "";
    /**
     * The riskLevel from the last checkRisk response, sent back as verify_type after a captcha.
     */
    private String riskStatus = "";
    private String userAction = "";
    private String account = "";
    private String platform = "";
    /**
     * The requestId from the last checkRisk response, sent as last_req so the captcha verify can
     * be matched to that check.
     */
    private String lastRequest = "";
    /**
     * Filled by the SDK's server-id callback, or lazily by getDeviceId.
     */
    private String deviceId = "";
    //风控权限回调
    private ResultCallback callback;

    private View dialogView;
    private AlertDialog dialog;

    /**
     * onStep reports 1 for mobile code verification, 2 for binding a new mobile number, and 0 when
     * the captcha verify answers MOBILE_VERIFY_SUCCESS.
     */
    public interface ResultCallback {
        void onSuccess(String message);

        void onError(int errorCode, String errorMessage);

        void onStep(int step);
    }

    public static RiskControlManager getInstance() {
        if (instance == null) {
            instance = new RiskControlManager();
        }
        return instance;
    }

    /**
     * Asks SmAntiFraud only while the cached id is empty, so an empty SDK answer is retried on the
     * next call; the id is logged on every call.
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SmAntiFraud.getDeviceId();
        }
        Logger.logError("deviceId = " + deviceId);
        return deviceId;
    }

    private RiskControlManager() {
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public String getAccount() {
        return account;
    }

    public String getSendType() {
        return sendType;
    }

    /**
     * The ids are always stored, but the SDK is registered only when this process's name equals
     * the package name (the main process); in any other process, or when no process name is found,
     * only the ids are kept.
     */
    public void init(Context mContext, String organization, String appId, String publicKey) {
        this.organization = organization;
        this.appId = appId;
        this.publicKey = publicKey;
        if (mContext.getPackageName().equals(getRunningProcessName(mContext))) {
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            option.setOrganization(organization);
            option.setAppId(appId);
            option.setPublicKey(publicKey);
            option.setArea("bj");
            // The server-id callback is registered before create, so the id it returns overwrites
            // deviceId; a failure is ignored and getDeviceId falls back to the SDK.
            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {

                @Override
                public void onSuccess(String smidString) {
                    deviceId = smidString;
                }

                @Override
                public void onError(int i) {

                }
            });
            SmAntiFraud.create(mContext, option);
        }
    }

    /**
     * userAction 3 sends an empty password and never sets sendType; bindMobile is cleared first so
     * a stale value cannot leak into updateSendType for this check.
     */
    public void checkRisk(Context mContext, String account, String password, String platform, int userAction, ResultCallback callback) {
        // These fields are read later by the captcha listener and by sendMobileCode, so each call
        // replaces the state left by the previous check.
        this.context = mContext;
        this.callback = callback;
        this.account = account;
        this.platform = platform;
        this.userAction = "" + userAction;
        // Parameters are joined as an ampersand-prefixed string; StringUtils.AESencryption turns
        // the body and endpoint into the request URL.
        StringBuilder body = new StringBuilder();
        body.append("&account=" + account);
        body.append("&plat=" + platform);
        body.append("&user_action=" + userAction);
        body.append("&password=" + (userAction == 3 ? "" : password));
        body.append("&device_id=" + getDeviceId());
        bindMobile = "";
        Soul.get(StringUtils.AESencryption(mContext, body, "https://www.gamesdk.example/sdkv3/account/riskControl"))
                .execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
                }, mContext) {

                    @Override
                    public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                        if (response.body().isSuccess()) {
                            XYCommonResp<TokenOrder> resp = response.body();
                            // The orderNo and token fields of a successful response are passed to
                            // AESdecrypt, which yields the JSON mapped onto RiskCheckResult.
                            String decryptCode = StringUtils.AESdecrypt(resp.result.orderNo, resp.result.token);
                            Gson gson = new Gson();
                            RiskCheckResult riskCheckResult = gson.fromJson(decryptCode, RiskCheckResult.class);
                            // bindMobile is kept and later used as the default mobile
                            // number in sendMobileCode.
                            bindMobile = riskCheckResult.bindMobile;
                            lastRequest = riskCheckResult.requestId;
                            riskStatus = riskCheckResult.riskLevel;
                            // PASS succeeds at once, VERIFY opens a slide captcha, the two mobile
                            // levels set sendType and report a step, and REJECT or any unknown
                            // level reports the server message as error -1.
                            switch (riskCheckResult.riskLevel) {
                                case "PASS"://无风险
                                    if (RiskControlManager.this.callback != null) {
                                        RiskControlManager.this.callback.onSuccess("风控通过");
                                    }
                                    break;
                                case "VERIFY"://滑动验证码
                                    // The outcome of this branch arrives later through
                                    // resultListener, not here.
                                    showCaptchaMode(mContext, 1);
                                    break;
                                case "MOBILE_VERIFY"://仅绑定验证码
                                    // sendType is updated before onStep so that a caller reacting
                                    // to the step with sendMobileCode already sends the right
                                    // type.
                                    updateSendType(userAction);
                                    if (RiskControlManager.this.callback != null) {
                                        RiskControlManager.this.callback.onStep(1);
                                    }
                                    break;
                                case "BIND_MOBILE_VERIFY"://输入新绑定手机号+新绑定验证码
                                    updateSendType(userAction);
                                    if (RiskControlManager.this.callback != null) {
                                        RiskControlManager.this.callback.onStep(2);
                                    }
                                    break;
                                case "REJECT"://直接拒绝
                                    if (RiskControlManager.this.callback != null) {
                                        RiskControlManager.this.callback.onError(-1, riskCheckResult.message);
                                    }
                                    break;
                                default:
                                    if (RiskControlManager.this.callback != null) {
                                        RiskControlManager.this.callback.onError(-1, riskCheckResult.message);
                                    }
                                    break;
                            }
                        } else {
                            if (RiskControlManager.this.callback != null) {
                                RiskControlManager.this.callback.onError(-1, response.body().msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<XYCommonResp<TokenOrder>> response) {
                        // If reading the body's message throws, the catch still reports the
                        // generic retry message, so the callback always hears about the failure.
                        super.onError(response);
                        if (RiskControlManager.this.callback != null) {
                            try {
                                if (TextUtils.isEmpty(response.body().msg)) {
                                    RiskControlManager.this.callback.onError(-1, "操作异常，请重新再试");
                                } else {
                                    RiskControlManager.this.callback.onError(-1, response.body().msg);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                RiskControlManager.this.callback.onError(-1, "操作异常，请重新再试");
                            }
                        }
                    }
                });
    }

    public void trackEvent(String actionName, String value, MotionEvent motionEvent) {
        SmAntiFraud.track(actionName, value, motionEvent);
    }

    public void showCaptcha(Context context) {
        showCaptchaMode(context, 1);
    }

    /**
     * Each call builds a new dialog and replaces the dialog field. Mode 1 is slide, 2 is select, 3
     * is icon_select, and any other value leaves the SDK's default mode. The dialog cannot be
     * cancelled by back or outside touches, so only the close button or a listener result closes
     * it.
     */
    public void showCaptchaMode(Context context, int mode) {
        dialog = new AlertDialog.Builder(context).create();
        dialogView = LayoutInflater.from(context).inflate(ResourceIdResolver.getIdentifier(context, "layout", "dialog_xycaptcha"), null);
        final ImageView btn_close = dialogView.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_btn_close_captcha"));
        final LinearLayout ll_root = dialogView.findViewById(ResourceIdResolver.getIdentifier(context, "id", "xy_ll_xywebview_captcha"));
        // Closing by hand counts as a failure: the callback gets error -1 with a cancel message.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (callback != null) {
                    callback.onError(-1, "验证已取消");
                }
            }
        });
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // 创建webView
        SmCaptchaWebView captchaView = new SmCaptchaWebView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        captchaView.setLayoutParams(lp);
        SmCaptchaWebView.SmOption smOption = new SmCaptchaWebView.SmOption();
        //初始化业务id
        smOption.setOrganization(organization);
        smOption.setAppId(appId);
        switch (mode) {
            case 1://滑动验证码
                smOption.setMode("slide");
                break;
            case 2:
                smOption.setMode("select");
                break;
            case 3:
                smOption.setMode("icon_select");
                break;
        }
        // An init failure is only logged; the dialog is still shown with the captcha view added.
        int code = captchaView.initWithOption(smOption, resultListener);
        if (SmCaptchaWebView.SMCAPTCHA_SUCCESS != code) {
            Logger.logError("captcha  init failed:" + code);
        }
        ll_root.addView(captchaView);
        dialog.show();
        // The content is set after show, which replaces the layout AlertDialog installs when it is
        // shown.
        dialog.setContentView(dialogView);
    }

    /**
     * One listener serves every captcha dialog and reads the account, platform and risk state
     * saved by the latest checkRisk.
     */
    private SmCaptchaWebView.ResultListener resultListener = new SmCaptchaWebView.ResultListener() {
        @Override
        public void onReady() {
            Logger.logError("onReady");
        }

        @Override
        public void onError(int errcode) {
            Logger.logError("onError   code:" + errcode);
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = null;
            if (callback != null) {
                String msg = "操作异常，请重新再试！";
                if (errcode == 1005) {
                    msg = "网络异常，请检查网络连接";
                }
                callback.onError(errcode, msg);
            }
        }

        @Override
        public void onSuccess(CharSequence charSequence, boolean result) {
            Logger.logError("onSuccess rid:" + charSequence + " pass:" + result);
            StringBuilder body = new StringBuilder();
            body.append("&account=" + account);
            body.append("&plat=" + platform);
            body.append("&rid=" + charSequence);// 验证结果校验Id
            body.append("&device_id=" + getDeviceId());
            body.append("&last_req=" + lastRequest);
            body.append("&verify_type=" + riskStatus);
            body.append("&user_action=" + userAction);
            body.append("&slide_status=" + (result ? 1 : 0));
            Soul.get(StringUtils.AESencryption(context, body, "https://www.gamesdk.example/sdkv3/account/captchaVerify"))
                    .execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
                    }, context) {

                        @Override
                        public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                            if (response.body().isSuccess()) {
                                XYCommonResp<TokenOrder> resp = response.body();
                                String decryptCode = StringUtils.AESdecrypt(resp.result.orderNo, resp.result.token);
                                Gson gson = new Gson();
                                RiskCheckResult riskCheckResult = gson.fromJson(decryptCode, RiskCheckResult.class);
                                // PASS reports success, MOBILE_VERIFY_SUCCESS reports step 0, and
                                // any other level reports failure when the slide had passed.
                                if (TextUtils.equals("PASS", riskCheckResult.riskLevel)) {//无风险
                                    if (RiskControlManager.this.callback != null) {
                                        RiskControlManager.this.callback.onSuccess("风控验证通过");
                                    }
                                } else if (TextUtils.equals("MOBILE_VERIFY_SUCCESS", riskCheckResult.riskLevel)) {
                                    if (RiskControlManager.this.callback != null) {
                                        RiskControlManager.this.callback.onStep(0);
                                    }
                                } else {
                                    // 未通过滑动时不关闭验证弹窗
                                    if (!result) {
                                        return;
                                    }
                                    if (RiskControlManager.this.callback != null) {
                                        RiskControlManager.this.callback.onError(-1, "验证失败，请重新再试");
                                    }
                                }
                            } else {
                                if (RiskControlManager.this.callback != null) {
                                    RiskControlManager.this.callback.onError(-1, response.body().msg);
                                }
                            }
                            // Reached on every path except the early return above, so the dialog
                            // closes after the callback has been told the result.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            dialog = null;
                        }

                        @Override
                        public void onError(Response<XYCommonResp<TokenOrder>> response) {
                            super.onError(response);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            dialog = null;
                            if (callback != null) {
                                callback.onError(-1, "网络异常，请检查网络连接");
                            }
                        }
                    });
        }
    };

    /**
     * Matches this process's pid against the running processes; it returns null when none matches,
     * which makes init's comparison false.
     */
    private String getRunningProcessName(Context context) {
        String processName = null;
        int mypid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            if (procInfo.pid == mypid) {
                processName = procInfo.processName;
                break;
            }
        }
        return processName;
    }

    /**
     * Example: with no bound mobile, userAction 1 gives "2" and userAction 2 gives "1"; any
     * non-empty bindMobile gives "3"; userAction 3 leaves the previous sendType.
     */
    private void updateSendType(int userAction) {
        if (userAction == 3) {
            return;
        }
        if (TextUtils.isEmpty(bindMobile)) {
            if (userAction == 1) {
                sendType = "2";
            } else {
                sendType = "1";
            }
        } else {
            sendType = "3";
        }
    }

    /**
     * Sends to the number bound to the account in the last checkRisk result, which is empty when
     * the server returned none.
     */
    public void sendMobileCode(Context context, JsonCallback customBaseCallback) {
        sendMobileCodeTo(context, bindMobile, customBaseCallback);
    }

    /**
     * The plat parameter comes from XYSdkPresenter settings, not from the platform given to
     * checkRisk. If building the body throws, the trace is printed and the request is still sent
     * with whatever was appended.
     */
    public void sendMobileCodeTo(Context context, String newPhone, JsonCallback customBaseCallback) {
        StringBuilder body = new StringBuilder();
        try {
            body.append("&mobile=" + newPhone);
            body.append("&type=" + sendType);
            body.append("&account=" + account);
            body.append("&plat=" + XYSdkPresenter.settings.risk_control_plat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Soul.get(StringUtils.AESencryption(context, body, "https://www.gamesdk.example/sdkv3/account/riskSendMobileCode")).execute(customBaseCallback);
    }
}
