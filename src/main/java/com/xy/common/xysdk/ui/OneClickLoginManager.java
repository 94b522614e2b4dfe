/*
 * Runs one-tap phone-number login through the CtAuth SDK. preLogin checks network and credentials,
 * initializes the SDK once and requests a pre-login; its callback sets
 * StringUtils.isOneClickLogin, stores accessCode and always releases XYLoginCenter's init latch.
 * openAuthPage then shows the mini authorization page, built by buildAuthPageConfig and
 * buildAuthViewConfig. On success it passes accessCode and authCode to fetchUserInfo, which
 * decrypts the returned user and completes login. Every failure path closes the auth page and
 * falls back to the normal login dialog via openLoginTheme, or shows a toast. State is shared
 * through static fields on XYSdkPresenter and StringUtils.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.com.chinatelecom.account.sdk.inter.OnViewClickListener;
import cn.com.chinatelecom.account.sdk.inter.UiHandler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.AssetImageLoader;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.AgreementSpan;
import com.xy.common.xysdk.util.Logger;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneClickLoginManager {

    /**
     * Lazily created single instance. getInstance has no locking, so it assumes callers run on one
     * thread.
     */
    private static OneClickLoginManager instance;
    /**
     * Authorization code from the last successful auth-page result. fetchUserInfo reads it.
     */
    private String authCode;
    /**
     * Set by both the pre-login and the auth-page callbacks. The newer result overwrites the
     * older, and fetchUserInfo sends whichever is current.
     */
    String accessCode;
    /**
     * Once true, initTySdk returns at once and no later call retries the init.
     */
    private boolean sdkInitialized = false;

    private boolean preLoginFlag = false;

    private OneClickLoginManager() { }

    public static OneClickLoginManager getInstance() {
        if (instance == null) {
            instance = new OneClickLoginManager();
        }
        return instance;
    }

    /**
     * Initializes the SDK with the configured app id and key on the first call only. If config is
     * null it returns without setting the flag, so a later call can try again. If config exists
     * but the id or key check fails, the flag is still set and init is never attempted again. Any
     * exception is printed and swallowed.
     */
    public void initTySdk(Activity activity) {
        try {
            if (sdkInitialized){
                return;
            }else {
                if (XYSdkPresenter.config == null) return;
                if(XYSdkPresenter.config.isTYAppid()&&XYSdkPresenter.config.isTYAppkey()){
                    CtAuth.getInstance().init(activity.getApplicationContext(), XYSdkPresenter.config.tyappid, XYSdkPresenter.config.tyappkey, true);
                    Log.e("tysdk","init");
                }
            }
            sdkInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context must be an Activity because it is cast. Each early return clears the one-click
     * flag (except the null-config case) and counts the latch down, so a thread waiting on
     * XYLoginCenter's latch is not left blocked.
     */
    public void preLogin(Context context) {
        if (!StringUtils.isNetworkConnected((Activity)context)) {
            StringUtils.isOneClickLogin = false;
            releaseInitLatch();
            return;
        }
        if (XYSdkPresenter.config == null) {
            releaseInitLatch();
            return;
        }
        // The SDK path is skipped only when both the app id and the app key checks fail. If just
        // one passes, pre-login still runs.
        if (!XYSdkPresenter.config.isTYAppid()&&!XYSdkPresenter.config.isTYAppkey()){
            StringUtils.isOneClickLogin = false;
            releaseInitLatch();
            return;
        }else {
            Log.e("tysdk","preLogin");
            initTySdk((Activity) context);
            // Asynchronous. The listener below runs later, and only then is the outcome known.
            CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
                @Override
                public void onResult(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // result 0 means pre-login succeeded. Any other code logs msg and disables
                        // one-click login.
                        int code = jsonObject.getInt("result");
                        if (code == 0) {
                            StringUtils.isOneClickLogin = true;
                            // The data field holds a JSON object serialized as a string, so it is
                            // parsed a second time. operatorType and expiredTime are read but not
                            // kept; reading them still throws if either is missing, which lands in
                            // the catch block.
                            JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
                            dataJson.getString("operatorType");
                            dataJson.getInt("expiredTime");
                            accessCode = dataJson.getString("accessCode");
                            StringUtils.isHideLogin = false;
                            Log.e("tysdk","success");
                        } else {
                            String msg = jsonObject.getString("msg");
                            Log.e("tysdk","code:"+code+"||msg:"+msg);
                            StringUtils.isOneClickLogin = false;
                        }
                    } catch (JSONException e) {
                        StringUtils.isOneClickLogin = false;
                        e.printStackTrace();
                    }
                    // Runs after success, failure and JSON errors alike, so the latch is released
                    // once per callback.
                    releaseInitLatch();
                }
            });
        }
    }

    /**
     * The activity serves three roles: it hosts the auth page, supplies resources for both
     * configs, and is finished or redirected by the result handling.
     */
    public void openAuthPage(BaseControlActivity activity) {
        AuthPageConfig authPageConfig = buildAuthPageConfig(activity);
        AuthViewConfig authViewConfig = buildAuthViewConfig(activity);
        CtAuth.getInstance().openMiniAuthActivity(activity, authPageConfig, authViewConfig, new ResultListener() {
            @Override
            public void onResult(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("result");
                    if (code == 0) {
                        JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
                        dataJson.getString("operatorType");
                        dataJson.getInt("expiredTime");
                        accessCode = dataJson.getString("accessCode");

                        // A missing authCode throws here, which skips the network check and the
                        // user fetch.
                        authCode = dataJson.getString("authCode");


                        // Offline means the server exchange cannot happen. The page is closed and
                        // the user goes to the normal login dialog.
                        if (StringUtils.isNetworkConnected(activity)) {
                            fetchUserInfo(activity);
                        } else {
                            CtAuth.getInstance().finishMiniAuthActivity();
                            StringUtils.isHideLogin = false;
                            openLoginTheme(activity);
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        CtAuth.getInstance().finishMiniAuthActivity();
                        // Codes 80200 and 80201 switch to the normal login dialog. Any other
                        // non-zero code shows the SDK's msg as a toast and leaves the current
                        // activity open.
                        if (code == 80200 || code == 80201) {
                            StringUtils.isHideLogin = false;
                            openLoginTheme(activity);
                        } else {
                            ToastUtils.showSuccessTipAt(activity, msg, 2);
                            StringUtils.isHideLogin = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a query fragment such as "&accessCode=A&authCode=B" from the two stored codes.
     * StringUtils.AESencryption turns it and the endpoint into the GET request URL. The reply
     * wraps a TokenOrder, whose token is decrypted with its orderNo into the user JSON.
     */
    private void fetchUserInfo(BaseControlActivity activity) {
        StringBuilder authParams = new StringBuilder();
        authParams.append("&accessCode=" + accessCode);
        authParams.append("&authCode=" + authCode);
        String loginUrl = "https://login.example/api/autoLogin/getAuthUserInfo";
        Soul.<XYCommonResp<TokenOrder>>get(StringUtils.AESencryption(activity,authParams,loginUrl))
                .execute(new JsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>(){}) {
            @Override
            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                try{
                    XYCommonResp<TokenOrder> content = response.body();
                    if (response.body().isSuccess()) {
                        // On success the auth page is closed first, then the one-click flag is
                        // refreshed through handleAutoLogin, and only then is the user decoded.
                        StringUtils.isHideLogin = true;
                        OneClickLoginManager.handleAutoLogin(activity);
                        CtAuth.getInstance().finishMiniAuthActivity();
                        String loginData = StringUtils.AESdecrypt(content.result.orderNo, content.result.token);
                        Logger.logDebug("loginHttp: " + loginData);
                        XYSdkPresenter.userInfo = new Gson().fromJson(loginData, XYUserInfo.class);
                        // One-click users have no separate account name, so the mobile number is
                        // used as the account. Type "1" marks this login route.
                        XYSdkPresenter. userInfo.account = XYSdkPresenter.userInfo.mobile;
                        XYSdkPresenter. userInfo.type = "1";
                        // Status "0" finishes login directly. Any other status goes through
                        // activity.showCode, and reporting and login success happen only if that
                        // step succeeds.
                        if (TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                            if (XYSdkPresenter.userInfo.isRegistered()) {
                                XYLoginCenter.instance().reportChannelRegister(activity, XYSdkPresenter.userInfo,"register");
                            } else {
                                XYLoginCenter.instance().reportChannelLogin(activity, XYSdkPresenter.userInfo);
                            }
                            XYLoginCenter.instance().handleLoginSuccess(activity, XYSdkPresenter.userInfo);
                        } else {
                            // Integer.parseInt throws on a non-numeric status. The outer catch
                            // then shows the error toast and opens the normal login dialog.
                            activity.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId,new XY2LoginCallBack() {

                                @Override
                                public void success(String s) {
                                    if (XYSdkPresenter.userInfo.isRegistered()) {
                                        XYLoginCenter.instance().reportChannelRegister(activity, XYSdkPresenter.userInfo,"register");
                                    } else {
                                        XYLoginCenter.instance().reportChannelLogin(activity, XYSdkPresenter.userInfo);
                                    }
                                    XYLoginCenter.instance().handleLoginSuccess(activity, XYSdkPresenter.userInfo);
                                }

                                @Override
                                public void fail() {
                                    // On failure, three "activity_control" broadcasts with
                                    // close_all values 2, 3 and 8 are sent, and then this activity
                                    // finishes.
                                    Intent intent = new Intent("activity_control");
                                    intent.putExtra("close_all", 2);
                                    activity.sendBroadcast(intent);
                                    Intent intent2 = new Intent("activity_control");
                                    intent2.putExtra("close_all", 3);
                                    activity.sendBroadcast(intent2);
                                    Intent intent4 = new Intent("activity_control");
                                    intent4.putExtra("close_all", 8);
                                    activity.sendBroadcast(intent4);
                                    activity.finish();
                                }
                            });
                        }
                    } else {
                        // The server rejected the exchange. Its msg is shown and the user falls
                        // back to the normal login dialog.
                        StringUtils.isHideLogin = false;
                        CtAuth.getInstance().finishMiniAuthActivity();
                        Logger.logDebug("code msg:" + content.msg);
                        ToastUtils.showSuccessTipAt(activity, content.msg, 2);
                        openLoginTheme(activity);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    StringUtils.isHideLogin = false;
                    CtAuth.getInstance().finishMiniAuthActivity();
                    ToastUtils.showSuccessTipAt(activity, "登陆异常", 2);
                    openLoginTheme(activity);
                }
            }
        });
    }

    //跳转到一般登陆弹窗
    private void openLoginTheme(BaseControlActivity activity) {
        // With a saved account, the change-account screen is started under the login dialog.
        // isNeedBack lets the dialog return to it.
        if (StringUtils.isHadHistoryAccount) {
            activity.startActivity(new Intent(activity, XYChangeAccountActivity.class));
        }
        Intent loginThemeIntent = new Intent(activity, XYLoginDialogActivity.class);
        loginThemeIntent.putExtra("isNeedBack", StringUtils.isHadHistoryAccount);
        activity.startActivity(loginThemeIntent);
        // Finishing the caller keeps the login dialog from stacking on top of it.
        activity.finish();
    }

    /**
     * 配置授权页
     */
    private AuthPageConfig buildAuthPageConfig(Context context) {
        //创建的授权页
        int authActivityLayoutId = 0;
        // The layout variant follows the asset theme directory: "default" selects the white
        // layout, "lzzxgame" selects its own, and anything else selects black. The context must be
        // an Activity for the inflate cast.
        if (AssetImageLoader.assetDir.contains("default")) {
            authActivityLayoutId = ResourceIdResolver.getIdentifier(context, "layout", "ct_account_mini_auth_activity_dynamic_white");
        } else if (AssetImageLoader.assetDir.contains("lzzxgame")) {
            authActivityLayoutId = ResourceIdResolver.getIdentifier(context, "layout", "ct_account_mini_auth_activity_dynamic_lzzx");
        } else {
            authActivityLayoutId = ResourceIdResolver.getIdentifier(context, "layout", "ct_account_mini_auth_activity_dynamic_black");
        }
        ((Activity) context).getWindow().getLayoutInflater().inflate(authActivityLayoutId, null);

        //隐私服务页
        int webviewActivityLayoutId = ResourceIdResolver.getIdentifier(context, "layout", "ct_account_privacy_webview_activity");
        //隐私服务页界面layout文件中的控件id
        int webviewGoBackId = ResourceIdResolver.getIdentifier(context, "id", "ct_account_webview_goback");
        int webviewProgressbarId = ResourceIdResolver.getIdentifier(context, "id", "ct_account_progressbar_gradient");
        int webviewWebViewId = ResourceIdResolver.getIdentifier(context, "id", "ct_account_webview");

        // Every id is looked up by resource name at runtime, so renaming a layout or view breaks
        // the auth page without a compile error.
        AuthPageConfig authPageConfig = new AuthPageConfig.Builder()
                .setAuthActivityLayoutId(authActivityLayoutId)
                .setAuthActivityViewIds(ResourceIdResolver.getIdentifier(context, "id", "ct_account_nav_goback"),//授权页标题栏返回按钮的id
                        ResourceIdResolver.getIdentifier(context, "id", "ct_account_desensphone"),//标题栏中间脱敏手机号TextView的id
                        0,
                        ResourceIdResolver.getIdentifier(context, "id", "ct_account_login_btn"),//一键登录按钮的id
                        ResourceIdResolver.getIdentifier(context, "id", "ct_account_login_loading"),//一键登录按钮里面的转圈loading控件id
                        ResourceIdResolver.getIdentifier(context, "id", "ct_account_login_text"),//一键登录按钮里面的文字控件id
                        ResourceIdResolver.getIdentifier(context, "id", "ct_account_other_login_way"),//授权页其他方式按钮id
                        0,
                        ResourceIdResolver.getIdentifier(context, "id", "ct_auth_privacy_text"))//隐私条款的id
                .setMiniAuthActivityStyle(com.xy.common.xysdk.util.DensityUtils.dpToPx(context, XYTheme.UIWidth),
                        com.xy.common.xysdk.util.DensityUtils.dpToPx(context, XYTheme.UIHeight), Gravity.CENTER)
                .setWebviewActivityLayoutId(webviewActivityLayoutId)
                .setWebviewActivityViewIds(webviewGoBackId, webviewProgressbarId, webviewWebViewId)
                .setStartActivityTransition(ResourceIdResolver.getIdentifier(context, "anim", "push_bottom_in"), 0)
                .setFinishActivityTransition(0, ResourceIdResolver.getIdentifier(context, "anim", "push_bottom_out"))
                .build();
        return authPageConfig;
    }

    /**
     * 配置授权页UI
     */
    private AuthViewConfig buildAuthViewConfig(Context context) {
        // Texts, colors and sizes come from XYTheme. Offsets go through the local dpToPx.
        AuthViewConfig.Builder mBuilder = new AuthViewConfig.Builder()
                //授权页标题栏根布局背景色
                .setNavParentView(ResourceIdResolver.getIdentifier(context, "id", "ct_account_nav_layout"), Color.parseColor("#00000000"))
                //授权页标题栏中间文字
                .setNavTitleView(ResourceIdResolver.getIdentifier(context, "id", "ct_account_nav_title"), "免密登录", Color.parseColor(XYTheme.primaryColor), XYTheme.loginTipSize)
                //授权页的脱敏手机号textview
                .setDesinNumberView(ResourceIdResolver.getIdentifier(context, "id", "ct_account_desensphone"), Color.parseColor(XYTheme.primaryColor), XYTheme.loginTipSize, dpToPx(context, 70))
                //授权登录按钮parentView的尺寸与位置
                .setLoginParentView(ResourceIdResolver.getIdentifier(context, "id", "ct_account_login_btn"), 0, 0, dpToPx(context, XYTheme.buttonWidth), dpToPx(context, XYTheme.buttonHeight), dpToPx(context, 110))
                //授权登录按钮文字设置，包含颜色和文字大小参数
                .setLoginBtnView(ResourceIdResolver.getIdentifier(context, "id", "ct_account_login_text"), "本机号码一键登录", Color.parseColor(XYTheme.buttonColor), XYTheme.buttonSize)
                //授权登录按钮里面的转圈loading样式设置
                .setLoginLoadingView(ResourceIdResolver.getIdentifier(context, "id", "ct_account_login_loading"), ResourceIdResolver.getIdentifier(context, "drawable", "ct_account_login_loading_icon"))
                //授权页其他登录方式按钮样式设置
                .setOtherLoginView(ResourceIdResolver.getIdentifier(context, "id", "ct_account_other_login_way"), dpToPx(context, 170), "其他帐号登录", Color.parseColor(XYTheme.supportColor), 13, false)
                //授权页隐私条款parent样式设置
                .setPrivacyParentView(ResourceIdResolver.getIdentifier(context, "id", "ct_auth_privacy_layout"), dpToPx(context, 12))
                //授权页隐私条款样式设置，buildPrivacySpannable(context)设置协议内容
                .setPrivacyTextView(ResourceIdResolver.getIdentifier(context, "id", "ct_auth_privacy_text_dynamic"), buildPrivacySpannable(context))
                //隐私条款页返回按钮设置
                .setPrivacyGoBackResId(ResourceIdResolver.getIdentifier(context, "id", "ct_account_webview_goback"), ResourceIdResolver.getIdentifier(context, "drawable", "ct_account_auth_goback_selector"));


        // The click listener needs these ids. The checkbox id is captured so the handler can find
        // the box through uiHandler.
        final int loginBtnId = ResourceIdResolver.getIdentifier(context, "id", "ct_account_login_btn");
        final int checkboxId = ResourceIdResolver.getIdentifier(context, "id", "ct_auth_privacy_checkbox");

        List<Integer> idList = new ArrayList<>();
        idList.add(loginBtnId);
        idList.add(checkboxId);


        //设置授权页点击监听器，列表中为监听的控件id
        mBuilder.setViewClickListener(idList, new OnViewClickListener() {
            @Override
            public void onClick(View view, UiHandler uiHandler) {
                // The SDK is expected to tag each watched view with its id as a String. A
                // non-numeric or non-String tag makes this line throw.
                int viewId = Integer.parseInt((String) view.getTag());
                // A tag of 0 triggers the checkbox check. Login continues only if the agreement
                // box is ticked; otherwise the user is asked to tick it first and the flow stops.
                if (viewId == 0) {

                    CheckBox cb = (CheckBox) uiHandler.findViewById(checkboxId);

                    if (cb.isChecked()) {
                        uiHandler.continueExecution();
                    } else {
                        ToastUtils.showSuccessTip(context, "请先勾选协议");
                    }


                }
            }
        });
        return mBuilder.build();
    }

    /**
     * 配置服务条款
     */
    public static SpannableStringBuilder buildPrivacySpannable(final Context context) {
        // A missing platform privacy URL (or missing settings) gives an empty string for the
        // second link.
        if (XYSdkPresenter.settings != null && XYSdkPresenter.settings.typrivacyUrl == null) {
            // This writes into the shared settings object, so the empty string persists for later
            // callers.
            XYSdkPresenter.settings.typrivacyUrl = "";
        }
        boolean isNew = StringUtils.isNewUserAgreem;
        // The text is 33 characters long. Indices 5–18 cover the first bracketed agreement title,
        // brackets included (characters 5 through 17). Indices 19–33 cover the second one
        // (characters 19 through 32). Changing the wording means recomputing both ranges.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("登录即同意《天翼账号服务与隐私协议》与《本平台用户协议及隐私协议》");
        spannableStringBuilder.setSpan(
                new AgreementSpan(context, "服务与隐私协议",
                        CtAuth.getCtPrivacyUrl(),
                        Color.parseColor(XYTheme.highLevelColor)), 5, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(
                new AgreementSpan(context, "用户协议及隐私协议",
                        XYSdkPresenter.settings == null ? "" : XYSdkPresenter.settings.typrivacyUrl,
                        Color.parseColor(XYTheme.highLevelColor)), 19, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }


    /**
     * Rounds to the nearest pixel. For example, 70 dp at density 2.75 gives 192.5 + 0.5 = 193.
     */
    private static int dpToPx(Context context, float dipvalue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipvalue * scale + 0.5f);
    }


    /**
     * Refreshes the one-click flag from settings.autologin, so settings and autologin must be
     * non-null. "2" keeps the flag only if it is already true. "1" starts a new asynchronous
     * pre-login and clears the flag at once; that pre-login's callback may set the flag to true
     * again later. Any other value clears it.
     */
    public static void handleAutoLogin(Context context) {
        if (XYSdkPresenter.settings.autologin.equals("2") && StringUtils.isOneClickLogin) {
            StringUtils.isOneClickLogin = true;
        } else if (XYSdkPresenter.settings.autologin.equals("1")) {
            getInstance().preLogin(context);
            StringUtils.isOneClickLogin = false;
        } else {
            StringUtils.isOneClickLogin = false;
        }
    }
    
    /**
     * Counts down XYLoginCenter's initCountDownLatch. Calling this again after the count reaches
     * zero has no effect, and any exception is only printed.
     */
    public void releaseInitLatch() {
        try {
            XYLoginCenter.instance().initCountDownLatch.countDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
