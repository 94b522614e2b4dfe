/*
 * Coordinates the SDK's start-up and lifecycle, and is the entry point that forwards the game's
 * calls. init(Application, String, Boolean) records device and channel data, starts counting
 * started activities, and fetches the remote XY2Config on a worker thread while the caller waits
 * on initLatch. It then starts the attribution reporters the config enables. onCreate asks for
 * phone-state permission, after which initAfterPermission migrates stored accounts, starts the
 * login centre and plugin timer, and runs start step "1" to load settings, captcha images and
 * config again. The other entry points forward login, payment, role reporting and lifecycle events
 * to XYLoginCenter, XYPayCenter and the reporters, and share state through static fields here and
 * in StringUtils.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.hume.readapk.HumeSDK;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;
import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.ReportLog;
import com.xy.common.xysdk.RiskControlManager;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.GameUpdateChecker;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XY2Config;
import com.xy.common.xysdk.data.XY2Pics;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AppInfoUtils;
import com.xy.common.xysdk.util.AppMetaUtils;
import com.xy.common.xysdk.util.GdtReporter;
import com.xy.common.xysdk.util.KuaishouReporter;
import com.xy.common.xysdk.util.Logger;
import com.xy.common.xysdk.util.OaidLoader;
import com.xy.common.xysdk.util.PermissionHelper;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceIdResolver;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.SimulatorChecker;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.SystemUtils;
import com.xy.common.xysdk.util.ToastUtils;
import com.xy.common.xysdk.util.ToutiaoSdk;
import com.xy.common.xysdk.util.UcSdk;
import com.xy.common.xysdk.util.UserPrefs;
import com.xy.common.xysdk.util.BaiduStats;
import com.xy.common.xysdk.util.ViewStyles;
import com.xy.common.xysdk.widget.AccountStore;
import com.ys.b.app.BanApp;
import com.ys.floatingitem.DeviceInfoHelper;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class XYSdkPresenter {
    /**
     * Request code passed to startActivityForResult when requestAlertWindowPermission opens the
     * overlay settings screen; 0x110 is 272 in decimal.
     */
    public static final int REQUEST_ALERT_WINDOW_PERMISSION = 0x110; // 权限请求码
    public static XY2Config config;
    private static boolean isSdkReady;
    public static String gameId;
    public static String gameType;
    public static boolean isRequestPermission = true;
    public static XYUserInfo userInfo;
    public static XY2Settings settings;
    public static XY2Pics XY2Pics;

    public static boolean isPCLogin = false;
    public static boolean isOtherLogin = false;
    public static boolean isFirstOtherLogin = true;

    /**
     * Holds the one daemon Timer that timer() creates; timer() cancels it before making a new one,
     * and onDestroy cancels it.
     */
    private static Timer detectTimer;
    /**
     * One-shot latch with a count of 1. loadSdkConfig releases it in its finally block, so init's
     * await returns whether the fetch succeeds or fails. The latch is never re-created, so later
     * loadSdkConfig calls count it down with no effect.
     */
    private static CountDownLatch initLatch = new CountDownLatch(1);

    /**
     * Set by showUserAgrement and read when runStartStep reaches step "2", which may be after a
     * retry from the offline dialog.
     */
    private static XY2UserAgreementCallback userAgreementCallback;

    /**
     * Stores the callback on the XYPayCenter singleton, which is the object that reads it.
     */
    public static void setUpdateCallBack(XYUpdateCallback xyUpdateCallback) {
        XYPayCenter.instance().xyUpdateCallback = xyUpdateCallback;
    }

    /**
     * Records the game id and type and reads version, app key, aid and channel lock from the
     * package into StringUtils. If the package lookup fails, the StringUtils values not yet
     * assigned keep their previous contents.
     */
    public static void init(Application application, String gameid, String gametype) {
        gameId = gameid;
        gameType = gametype;
        try {
            StringUtils.appVersionName = SystemUtils.getVersionName(application);
            StringUtils.appid = AppMetaUtils.getAppKey(application);
            StringUtils.aid = AppMetaUtils.getAid(application);
            StringUtils.channelLock = AppMetaUtils.getXyLock(application);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread until loadSdkConfig has finished its network call, so config can
     * be read right after the await. The aid from HumeSDK, and the UC and BaiduStats reporters,
     * are only set up when config arrived. The crash-report flag is stored here for onCreate to
     * read later.
     */
    public static void init(final Application application, String gameid, Boolean crashReport) {
        isCrashReportEnabled = crashReport;
        try {
            StringUtils.total_memory = String.valueOf(StringUtils.getTotalMemory(application));  //系统内存
            StringUtils.run_memory = String.valueOf(StringUtils.getAvailMemory(application));   //运行内存
        } catch (Exception e) {
            e.printStackTrace();
        }
        init(application, gameid, "");
        Soul.init(application, false);
        // Counts started activities across the whole app to detect when the game goes to the
        // background or comes back. Only the 0↔1 transitions report online state through
        // gameonlineout.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Last visible activity stopped (1 → 0): the app moved to the background, so "0"
                // is reported for a logged-in user.
                startedActivityCount--;
                if (startedActivityCount == 0) {
                    activityState = "1";
                    if (XYLoginCenter.getUser() != null)
                        StringUtils.gameonlineout(activity, "0", userInfo.id, userInfo.token, false);

                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // First activity started (0 → 1): the app came to the foreground, so "1" is
                // reported. The check runs before the increment so that only this transition
                // reports.
                if (startedActivityCount == 0) {
                    activityState = "0";
                    if (XYLoginCenter.getUser() != null)
                        StringUtils.gameonlineout(activity, "1", userInfo.id, userInfo.token, false);
                }
                startedActivityCount++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // Runs the config request off the calling thread, because okhttp's execute() is
        // synchronous.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadSdkConfig(application);
            }
        }).start();

        try {
            initLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Config is null when the request or the decryption failed, and then no reporter is set up
        // here.
        if (config != null) {
            if (TextUtils.equals("TT", StringUtils.channelLock)) {
                boolean humeLoaded = false;
                // HumeSDK only supplies the channel when the package was built for the "TT" lock,
                // carries no aid yet ("0"), and the config enables the matching app id and name.
                if (TextUtils.equals("0", StringUtils.aid) && config.isTappname() && config.isTappid()) {
                    try {
                        // Checks whether the HumeSDK class is on the classpath before calling it,
                        // so a build without that library skips this step.
                        Class.forName("com.bytedance.hume.readapk.HumeSDK");
                        humeLoaded = true;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (humeLoaded) {
                        String aid = "";
                        try {
                            aid = HumeSDK.getChannel(application);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.e("xysdk", "HumeSDK channel = " + aid);
                        // The channel only replaces aid when it is a non-empty string of digits.
                        // For example, "12345" becomes the aid, while "" or "ab1" leaves "0" in
                        // place.
                        if (!TextUtils.isEmpty(aid) && TextUtils.isDigitsOnly(aid)) {
                            StringUtils.aid = aid;
                        }
                    }
                }
            }
            if (config.isUCAppid() && config.isUCAppname()) {
                UcSdk.init(application, config.ucappid, config.ucappname);
                UcSdk.onLaunchApp();
            }
            // Two BaiduStats setups can run, one for each pair of id and name in the config.
            // Long.parseLong throws if the configured id is not numeric.
            if (config.isBaiduAppid() && config.isBaiduAppname()) {
                ReportLog.log("上报百度 init");
                BaiduStats.init(application, Long.parseLong(config.baiduappid), config.baiduappname);
            }
            if (config.isBaidusosoAppid() && config.isBaidusosoAppname()) {
                ReportLog.log("上报百度凤巢 init");
                BaiduStats.init(application, Long.parseLong(config.baidusosoappid), config.baidusosoappname);
            }
        }
    }

    /**
     * Fetches XY2Config and, when the config enables it, the GDT package id. It runs on a worker
     * thread from init and again from runStartStep. Whatever happens, the finally block releases
     * initLatch.
     */
    private static void loadSdkConfig(Application application) {
        // Query string sent to both endpoints. It carries the current static values, so the
        // is_simulator and oaid fields only reflect what checkSimulator and onCreate have stored
        // before this call.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("&bd_vid=" + StringUtils.bdVid);
            sb.append("&design_id=" + StringUtils.desginId);
            sb.append("&aid=" + StringUtils.aid);
            sb.append("&appid=" + StringUtils.appid);
            sb.append("&version=13.75");
            sb.append("&package=" + AppInfoUtils.getPackageName(application));
            sb.append("&packageVersion=" + AppInfoUtils.getPackageVersion(application));
            sb.append("&gameid=" + gameId);
            sb.append("&etype=android");
            sb.append("&oaid=" + StringUtils.oaid);
            sb.append("&total_memory=" + StringUtils.total_memory);  //系统内存
            sb.append("&run_memory=" + StringUtils.run_memory);   //运行内存
            sb.append("&is_simulator=" + StringUtils.isSimulatorid);   //模拟器
            sb.append("&xattach=" + StringUtils.xattach);   //附加字段
        } catch (Exception e) {
            e.printStackTrace();
        }
        okhttp3.Response response;
        try {
            // The query string is handed to StringUtils.AESencryption together with the endpoint
            // to build the request, and execute() blocks until the response arrives.
            response = Soul.get(StringUtils.AESencryption(sb.toString(), "https://api.gamesdk.example/sdkv3/sdkinit/sdkConfig")).execute();
            JSONObject object = new JSONObject(response.body().string()).optJSONObject("result");
            Gson gson = new Gson();
            // The response's "result" object carries two strings, "o" and "t", which AESdecrypt
            // turns into the config JSON. A missing "result" makes object null and jumps to the
            // catch, leaving config as it was.
            String json = StringUtils.AESdecrypt(object.optString("o"), object.optString("t"));
            Logger.logDebug("config info loaded");
            config = gson.fromJson(json, XY2Config.class);
            String package_id = "";
            // The package-id request only runs when the config enables GDT. If it fails,
            // package_id stays "" but setGDT is still called with the id and name.
            if (config.isGDTAppid() && config.isGDTAppname()) {
                try {
                    okhttp3.Response pkid = Soul.get(StringUtils.AESencryption(sb.toString(), "https://api.gamesdk.example/sdkv3/sdkinit/getQudaoPackageId")).execute();
                    JSONObject pkObject = new JSONObject(pkid.body().string()).optJSONObject("result");
                    JSONObject jsonobj = new JSONObject(StringUtils.AESdecrypt(pkObject.optString("o"), pkObject.optString("t")));
                    package_id = jsonobj.optString("package_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Storing gdtId and gdtSec on XYPayCenter is what makes isGDT() return true later.
                XYPayCenter.instance().setGDT(config.gdtappid, config.gdtappname, package_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Counting down in finally guarantees that init's await cannot hang on a failed
            // request.
            initLatch.countDown();
        }
    }

    /**
     * Runs once the phone-state permission step is over. It needs the Activity because the
     * reporters, login centre and dialogs are bound to it. config may still be null here, and then
     * every reporter is skipped.
     */
    private static void initAfterPermission(Activity activity) {
        // Runs before step "1" so that the loadSdkConfig refresh started there sends the simulator
        // result. The first call from init sends the value StringUtils held before this check.
        checkSimulator(activity);
        if (config != null) {
            // 初始化 SDK
            if (config.isTappid() && config.isTappname()) {
                ToutiaoSdk.init(activity, config.tappid, config.tappname);
            }
            // isGDT() depends on setGDT having run in loadSdkConfig, which requires config with
            // GDT enabled.
            if (XYSdkPresenter.isGDT())
                GdtReporter.initGdt(activity, XYPayCenter.instance().gdtId, XYPayCenter.instance().gdtSec, XYPayCenter.instance().gdtPackage_id);
            if (config.isKappid() && config.isKappname()) {
                KuaishouReporter.init(activity, config.kappid, config.kappname);
            }
            if (config != null) {
                if (config.isBaiduAppid() && config.isBaiduAppname()) BaiduStats.onPrivacyAgreed();
                if (config.isBaidusosoAppid() && config.isBaidusosoAppname())
                    BaiduStats.onPrivacyAgreed();
            }
        }
        // Step "1" checks the network first. When offline it shows a retry dialog instead of
        // loading settings, captcha images and config.
        runStartStep(activity, "1");
        // 初始化登录中心
        XYLoginCenter.instance().init(activity);
        // 定时检测违规插件
        timer(activity);

        // Moves accounts from the older PreferenceUtils list into AccountStore, stamping each with
        // the current time. Overwriting the list with an empty one afterwards means the move
        // happens only once.
        final ArrayList<XYAccount> accountList = PreferenceUtils.getAccountList(activity);
        if (accountList != null && accountList.size() > 0) {
            for (XYAccount user : accountList) {
                new AccountStore(activity).saveAccount(new LoginRecord(user.account, user.password, System.currentTimeMillis(), "", "", "0"));
            }
        }
        PreferenceUtils.setAccountList(activity, new ArrayList<XYAccount>());

        //获取注册账号
        String url = "&isonekeyusername=1";
        // Asks the server for a one-key registration account; the response is decoded like the
        // other endpoints, from the orderNo and token fields.
        url = StringUtils.AESencryption(activity, new StringBuilder().append(url), "https://api.gamesdk.example/sdkv3/account/getRegAccount");
        Soul.get(url).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
        }, activity) {
            @Override
            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                XYCommonResp<TokenOrder> body = response.body();
                if (response.body().isSuccess()) {
                    String info = StringUtils.AESdecrypt(body.result.orderNo, body.result.token);
                    XY2BindPhone bindPhone = new Gson().fromJson(info, XY2BindPhone.class);
                    // The one-key credentials are kept in StringUtils whenever both are non-empty.
                    // They are only saved as a login record when AccountStore holds no accounts
                    // yet.
                    if (!TextUtils.isEmpty(bindPhone.onekeyusername) && !TextUtils.isEmpty(bindPhone.onekeypassword)) {
                        StringUtils.onekeyusername = bindPhone.onekeyusername;
                        StringUtils.onekeypassword = bindPhone.onekeypassword;
                        List<LoginRecord> loginRecordList = new AccountStore(activity).loadAccounts();
                        if (loginRecordList == null || loginRecordList.size() <= 0)
                            new AccountStore(activity).saveAccount(new LoginRecord(bindPhone.onekeyusername, bindPhone.onekeypassword, System.currentTimeMillis(), "", "", "0"));
                    }
                }
                // Released on both success and error so that XYLoginCenter code waiting on this
                // latch is not blocked by a failed request.
                XYLoginCenter.instance().initCountDownLatch.countDown();
            }

            @Override
            public void onError(Response<XYCommonResp<TokenOrder>> response) {
                super.onError(response);
                XYLoginCenter.instance().initCountDownLatch.countDown();
            }
        });
    }

    /**
     * Must be forwarded from the game's activity. Request code 4097 runs initAfterPermission
     * whether or not the permission was granted, so the SDK starts either way. Matching request
     * codes are also passed to GdtReporter, BaiduStats and PermissionHelper.
     */
    public static void onRequestPermissionsResult(Activity mainActivity, int requestCode, String[] permissions, int[] grantResults) {
        Logger.logError("onRequestPermissionsResult");
        if (requestCode == XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            initAfterPermission(mainActivity);
        }

        // GdtReporter only receives the result for request code 4353, and only when GDT
        // credentials are set.
        if (XYSdkPresenter.isGDT() && 4353 == requestCode) {
            GdtReporter.onRequestPermissionsResult(mainActivity, requestCode, permissions, grantResults);
        }
        if (config != null) {
            if (config.isBaiduAppid() && config.isBaiduAppname()) {
                Logger.logError("baidu onRequestPermissionsResult");
                BaiduStats.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            if (config.isBaidusosoAppid() && config.isBaidusosoAppname()) {
                Logger.logError("baidu onRequestPermissionsResult");
                BaiduStats.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        // Every result is also passed on, whatever its code, so PermissionHelper can handle its
        // own requests.
        PermissionHelper.onPermissionResult(mainActivity, requestCode, permissions, grantResults);

    }

    public static void login(Activity activity, XYLoginCallback callback) {
        XYLoginCenter.instance().startLogin(activity, callback);
    }

    /**
     * startPay takes its arguments in a different order (money before callBackUrl, gorderId after
     * remark) and receives the stored gameId. serviceName, extra and channel are not forwarded.
     */
    public static void recharge(Activity activity, XYPayCallback callback, String roleId,
                                String gorderId, String gameName, String serviceName,
                                String remark, String extra, String money,
                                String productId, String callBackUrl, String channel, String type, String tag, String gameChannel) {
        XYPayCenter.instance().startPay(activity, callback, roleId, money, callBackUrl, gameName,
                productId, remark, gorderId, type, gameId, tag, gameChannel);
    }

    /**
     * Logout touches the login UI, so it is posted to the UI thread; callers can use it from any
     * thread.
     */
    public static void logout(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XYLoginCenter.instance().logout(activity);
            }
        });
    }

    public static void exit(Activity activity, XYExitCallback callback) {
        SystemUtils.exitGame(activity, callback);
    }

    /**
     * Reports with the logged-in user's id when there is one, and otherwise with the caller's
     * userName.
     */
    public static void createRole(Activity activity, String userName, String roleName, String serverId, String level, String isCreate) {
        XYUserInfo currentUser = XYLoginCenter.instance().getCurrentUser();
        XYLoginCenter.instance().reportCreateRole(activity,
                currentUser != null ? currentUser.id : userName,
                gameId,
                roleName,
                serverId,
                level);
    }

    /**
     * Same fallback as createRole: the current user's id if logged in, otherwise userName.
     * isCreate is passed through to the level log.
     */
    public static void playLog(Activity activity, String userName, String roleName, String serverId, String level, String isCreate) {
        XYUserInfo currentUser = XYLoginCenter.instance().getCurrentUser();
        XYLoginCenter.instance().reportRoleLevelLog(activity,
                currentUser != null ? currentUser.id : userName,
                gameId,
                roleName,
                serverId,
                level,
                isCreate);
    }

    public static void updateRoleGrade(Activity activity, String roleId, String roleName) {

        XYUserInfo currentUser = XYLoginCenter.instance().getCurrentUser();
        // Unlike createRole and playLog, there is no uid to fall back on, so nothing is reported
        // while no user is logged in.
        if (currentUser == null) {
            return;
        }
        XYLoginCenter.instance().updateRoleLevel(activity,
                currentUser.id,
                roleId,
                roleName);
    }

    /**
     * step "1" is the start-up load and step "2" shows the user agreement. With no network, a
     * non-cancelable dialog offers "退出" (exit) or "重连" (reconnect). Reconnect calls this method
     * again with the same step, so the dialog reappears until the network is back.
     */
    private static void runStartStep(final Activity activity, final String step) {
        if (!StringUtils.isNetworkConnected(activity)) {
            // The dialog is shown before setContentView so that the custom layout replaces the
            // content of its already-created window. The views are then found through getWindow().
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.show();
            dialog.setCancelable(false);
            // Layout and view ids are resolved by name at runtime through ResourceIdResolver
            // rather than through R constants.
            dialog.setContentView(ResourceIdResolver.getIdentifier(activity, "layout", "xyyou_dialog_select"));
            RelativeLayout relativeLayout = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(activity, "id", "rl_dialog_back"));
            RelativeLayout lly_content_dialog = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(activity, "id", "xyyou_lly_content_dialog"));
            TextView tv_content_dialog = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(activity, "id", "xyyou_tv_content_dialog"));
            TextView tv_ok_dialog = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(activity, "id", "xyyou_tv_ok_dialog"));
            TextView tv_cancel_dialog = dialog.getWindow().findViewById(ResourceIdResolver.getIdentifier(activity, "id", "xyyou_tv_cancel_dialog"));
            tv_ok_dialog.setText("退出");
            tv_cancel_dialog.setText("重连");
            ViewStyles.setSizedBackground(activity, relativeLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
            lly_content_dialog.setBackground(ViewStyles.createSizedCornerDrawable(activity, lly_content_dialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            Logger.logError("======checkNet XYTheme.bigdialogbackgroundColorWidth:" + XYTheme.bigdialogbackgroundColorWidth + "XYTheme.bigdialogbackgroundColorHeight:" + XYTheme.bigdialogbackgroundColorHeight);
            ViewStyles.setTextStyle(tv_cancel_dialog, XYTheme.buttonSize, XYTheme.buttonColor);
            tv_cancel_dialog.setBackground(ViewStyles.createSizedCornerDrawable(activity, tv_cancel_dialog, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
            tv_ok_dialog.setBackground(ViewStyles.createCornerDrawable(activity, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
            ViewStyles.setTextStyle(tv_ok_dialog, XYTheme.buttonSize, XYTheme.mainColor);
            tv_content_dialog.setText("网络断开，请打开网络");
            ViewStyles.setTextStyle(tv_content_dialog, XYTheme.loginTipSize, XYTheme.primaryColor);
            tv_cancel_dialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    runStartStep(activity, step);

                }
            });
            // Exit finishes the activity and ends the process with System.exit(0).
            tv_ok_dialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    activity.finish();
                    System.exit(0);
                }
            });
        } else {
            // Step "1" starts three independent loads: settings and captcha images through async
            // callbacks, and a config refresh on a new thread.
            if (step.equals("1")) {
                loadSdkSettings(activity);
                getVerifyCodeImages(activity);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadSdkConfig(activity.getApplication());
                    }
                }).start();
            } else if (step.equals("2")) {
                StringUtils.showUserAgrement(activity, userAgreementCallback);
            }
        }


    }

    /**
     * Read by onCreate. init(Application, String, Boolean) overwrites it with the caller's flag
     * before onCreate runs.
     */
    private static boolean isCrashReportEnabled = true; // Bugly 使用开关

    /**
     * Must be called from the game's main activity onCreate. It sets up crash reporting, the oaid,
     * one-click pre-login and the permission step, then registers the app blacklist and an
     * "activity_control" receiver for this activity.
     */
    public static void onCreate(Activity mainActivity) {
        if (isCrashReportEnabled == true) {
            CrashReport.initCrashReport(mainActivity, "YOUR_BUGLY_APP_ID", false);
            CrashReport.setAppChannel(mainActivity, StringUtils.appid + "-" + StringUtils.aid);
            CrashReport.setAppPackage(mainActivity, mainActivity.getPackageName());
            CrashReport.setAppVersion(mainActivity, SystemUtils.getVersionCode(mainActivity) + "");
        }
        // May fill StringUtils.bdVid from the clipboard before any request sends the bd_vid field.
        AppMetaUtils.checkClipboardBdVid(mainActivity);

        Soul.getUserAgent(mainActivity.getApplication());
        try {

            StringUtils.oaid = UserPrefs.getOaid(mainActivity.getApplicationContext());
            Logger.logError("======oaid" + StringUtils.oaid);
            // The oaid is loaded asynchronously only when none is cached and the device runs API
            // 28 or later. The callback stores it in StringUtils and caches it for the next
            // launch.
            if (TextUtils.isEmpty(StringUtils.oaid) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                OaidLoader.loadOaid(mainActivity, new OaidLoader.OaidCallback() {
                    @Override
                    public void onOaidGot(String oaid) {
                        StringUtils.oaid = oaid;
                        Logger.logError("===oaid" + oaid);
                        UserPrefs.setOaid(mainActivity, oaid);

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringUtils.gameActivity = mainActivity;

        OneClickLoginManager.getInstance().preLogin(mainActivity);

        // When the permission request is switched off, init proceeds at once. When
        // PermissionHelper reports the permission as already granted, it also proceeds here.
        // Otherwise onRequestPermissionsResult with code 4097 continues the start-up.
        if (!isRequestPermission) {
            initAfterPermission(mainActivity);
        } else {
            int perm = PermissionHelper.requestPermission(mainActivity, android.Manifest.permission.READ_PHONE_STATE, XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            if (perm == PackageManager.PERMISSION_GRANTED) {
                initAfterPermission(mainActivity);
            }
        }

        // 黑名单 开始
        String url = StringUtils.AESencryption(mainActivity, new StringBuilder(), "https://api.gamesdk.example/sdkv3/sdkinit/blackApp");
        // Uses the encrypted blackApp URL built just above as the endpoint BanApp checks against.
        Log.e("XSYDK", " BanApp.instance().init  url:" + url);
        BanApp.instance().init(mainActivity, true, url);
        // 黑名单 结束

        GdtReporter.onPause(mainActivity);

        ActivityControlReceiver activityControlReceiver = new ActivityControlReceiver(mainActivity);
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only
        // broadcasts from within the app reach it. Older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mainActivity.registerReceiver(activityControlReceiver, new IntentFilter("activity_control"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mainActivity.registerReceiver(activityControlReceiver, new IntentFilter("activity_control"));
        }
        // Receivers are keyed by the activity's toString() so that onDestroy of the same instance
        // can find and unregister its own receiver.
        activityReceivers.put(mainActivity.toString(), activityControlReceiver);
    }

    public static void onResume(Activity mainActivity) {

        KuaishouReporter.onResume(mainActivity);
        Log.e("xysdk", "onResume");
        // Shows the floating ball on resume; onPause hides it again.
        XYLoginCenter.showFloatball(mainActivity);

        if (XYSdkPresenter.isGDT()) {
            // 广点通上报
            GdtReporter.logStartAppWithPermission(mainActivity);
        }

        ToutiaoSdk.onResume(mainActivity);

    }

    public static void onPause(Activity mainActivity) {
        Logger.logError("onPause");
        KuaishouReporter.onPause(mainActivity);
        XYLoginCenter.hideFloatball(mainActivity);

        ToutiaoSdk.onPause(mainActivity);

    }


    /**
     * Reports the logged-in user as offline with the final flag set to true, stops the plugin
     * timer, releases toasts, unregisters this activity's receiver and lets XYLoginCenter clean
     * up.
     */
    public static void onDestroy(Activity mainActivity) {
        Logger.logError("===onDestroy");

        if (XYLoginCenter.getUser() != null)
            StringUtils.gameonlineout(mainActivity, "0", userInfo.id, userInfo.token, true);
        /** 退出游戏时需要结束timer定时器 **/
        if (detectTimer != null) {
            detectTimer.cancel();
        }
        ToastUtils.release();

        // Any exception thrown while unregistering is caught and logged so that the login centre
        // cleanup still runs.
        try {
            String key = mainActivity.toString();
            mainActivity.unregisterReceiver(activityReceivers.get(key));
            activityReceivers.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        XYLoginCenter.instance().onDestroy(mainActivity);
    }


    /**
     * Registers the shake listener for visible non-splash activities. It is skipped below API 23
     * and on simulators, where isHadShake is cleared.
     */
    public static void onStart(Activity mainActivity) {
        Logger.logError("onStart 1");
        if (mainActivity instanceof XYSplashActivty) {
            Logger.logError("onStart  activity instanceof XYSplashActivty");
            return;
        }
        Logger.logError("onStart  activity.isDestroyed " + mainActivity.isDestroyed() + "||isHadShake:" + StringUtils.isHadShake);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || StringUtils.isSimulator) {
            StringUtils.isHadShake = false;
            return;
        }

        StringUtils.isHadShake = true;
        // Any earlier manager's registration is dropped first so the same listener is not
        // registered twice. onStop keeps sensorManager non-null, so this path runs on every
        // onStart after the first.
        if (sensorManager != null && sensor != null) {
            //注销传感器监听
            sensorManager.unregisterListener(shakeListener);
            sensorManager = null;
            sensor = null;
        }
        //获取传感器管理类
        sensorManager = (SensorManager) mainActivity.getSystemService(Context.SENSOR_SERVICE);

        // getDefaultSensor returns null on devices without an accelerometer, and then nothing is
        // registered.
        if (sensorManager != null) {
            //加速度传感器
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            //注册传感器监听
            if (sensor != null) {
                sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
        Logger.logError("onStart  end");
    }

    /**
     * The shake listener that onStart registers is released while the game is not visible; the
     * next onStart registers it again.
     */
    public static void onStop(Activity mainActivity) {
        // sensorManager is kept, so onStart unregisters again and then re-registers.
        if (sensorManager != null) {
            //注销传感器监听
            sensorManager.unregisterListener(shakeListener);
        }
    }


    public static boolean hasPermissionOnActivityResult(Context context) {
        return DeviceInfoHelper.hasPermission(context);
    }


    /**
     * Uses gameId and gameType from init(Application, String, String). The other init overload
     * passes "" as the type.
     */
    public static void checkUpdate(Activity activity) {
        new GameUpdateChecker(activity, false).checkUpdate(gameId, gameType);
    }

    /**
     * Destroys any existing floating items first, so calling this repeatedly leaves only one set
     * on screen.
     */
    public static void getFloatBall(Activity activity) {
        XYFloatingItems.destroy();
        XYFloatingItems.create(activity);
        XYFloatingItems.display();
    }

    /**
     * Set in getFloatBallPermsion when the overlay settings screen is opened on that branch.
     */
    private static boolean isPermissionRequested; //是否需要进行权限申请的结果
    /**
     * 4097 is the code onCreate uses for the phone-state request and the code
     * onRequestPermissionsResult uses to continue start-up.
     */
    public static final int XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE = 4097;
    public static final int XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 4098;
    public static final int XYYOU_PERMISSIONS_REQUEST_OR_CODE_LOGIN = 4102;
    public static final int FLAG_SCANQCODE = 20109;
    /**
     * Set only after a successful settings response. Failed loads leave it false, so the next step
     * "1" requests settings again.
     */
    public static boolean isSdkSettings = false;

    /**
     * Loads XY2Settings and applies what depends on it: the theme, risk control, popup triggers,
     * auto-login and the agreement-version flag. context must be an Activity because of the casts
     * below. On failure or error the default theme is applied and OneClickLoginManager's latch is
     * released so login does not wait forever.
     */
    private static void loadSdkSettings(final Context context) {
        if (isSdkSettings)
            return;
        String url = StringUtils.AESencryption(context, new StringBuilder(), "https://api.gamesdk.example/sdkv3/sdkinit/sdkSettings");
        Soul.get(url).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
        }, context) {
            @Override
            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                XYCommonResp<TokenOrder> body = response.body();
                if (response.body().isSuccess()) {
                    isSdkSettings = true;
                    String info = StringUtils.AESdecrypt(body.result.orderNo, body.result.token);
                    settings = new Gson().fromJson(info, XY2Settings.class);
                    // The theme is applied only once; isXYTheme guards repeats from later loads.
                    if (!XYLoginCenter.instance().isXYTheme)
                        XYLoginCenter.instance().XYTheme(context, settings.XYTheme);
                    Logger.logDebug("info:" + info);
                    // The risk check's Shumei organization, app id and public key come with the settings.
                    Map<String, String> risk = new Gson().fromJson(settings.risk_control_app_ext, new TypeToken<Map<String, String>>() {
                    }.getType());
                    // risk is null when risk_control_app_ext is missing, and then risk control is
                    // not initialised.
                    if (risk != null) RiskControlManager.getInstance().init(context, risk.get("organization"), risk.get("appId"), risk.get("publicKey"));
                    initShowWindow();
                    // Auto-login is scheduled only after settings arrived, because
                    // scheduleAutoLogin reads settings.autologin.
                    scheduleAutoLogin((Activity) context);

                    try {
                        // A new agreement is flagged only when agreements are enabled
                        // (agreementSet not "0") and a stored version differs from the server's.
                        // For example, stored "3" and server "4" sets isNewUserAgreem; an empty
                        // stored version never does.
                        if (settings != null && settings.agreementSet != null && !settings.agreementSet.equals("0")) {
                            if (!TextUtils.isEmpty(PreferenceUtils.getAgreementVersion(context)) && settings.agreementVersion != null && !PreferenceUtils.getAgreementVersion(context).equals(settings.agreementVersion))
                                StringUtils.isNewUserAgreem = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (!XYLoginCenter.instance().isXYTheme)
                        XYLoginCenter.instance().XYTheme(context, "xy3default");
                    OneClickLoginManager.getInstance().releaseInitLatch();
                }
                // Payment config is initialised on every response, successful or not, and again in
                // onError.
                XYPayCenter.instance().initConfig((Activity) context, gameId);
            }

            @Override
            public void onError(Response<XYCommonResp<TokenOrder>> response) {
                super.onError(response);
                OneClickLoginManager.getInstance().releaseInitLatch();
                if (!XYLoginCenter.instance().isXYTheme)
                    XYLoginCenter.instance().XYTheme(context, "xy3default");
                XYPayCenter.instance().initConfig((Activity) context, gameId);
            }
        });
    }

    // 延迟 1 秒按配置处理自动登录
    private static void scheduleAutoLogin(final Activity activity) {
        // A Handler created without a Looper binds to the calling thread's looper, so the callback
        // must run on a looper thread. The 1000 ms delay is fixed. autologin "0" and "2" release
        // the one-click latch, "1" runs preLogin, and any other value does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (settings.autologin.equals("0")) {
                    OneClickLoginManager.getInstance().releaseInitLatch();
                } else if (settings.autologin.equals("1")) {
                    OneClickLoginManager.getInstance().preLogin(activity);
                } else if (settings.autologin.equals("2")) {
                    OneClickLoginManager.getInstance().releaseInitLatch();
                }
            }
        }, 1000);
    }

    /**
     * Turns the settings trigger list into StringUtils flags for the pay, login and floating-ball
     * popups, but only when public_show is "1". For example, trigger ["1","3"] sets
     * isPayShowWindow and isFloatBallShowWindow. Unknown values are ignored, and flags are only
     * ever set to true here.
     */
    public static void initShowWindow() {
        //public_show  1是开启  0是关闭
        //trigger 1支付 2登录 3浮球
        if (settings.trigger != null && settings.public_show.equals("1") && settings.trigger.size() > 0) {
            for (int i = 0; i < settings.trigger.size(); i++) {
                String trigger = settings.trigger.get(i);
                switch (trigger) {
                    //1支付 2登录 3浮球
                    case "1":
                        StringUtils.isPayShowWindow = true;
                        break;
                    case "2":
                        StringUtils.isLoginShowWindow = true;
                        break;
                    case "3":
                        StringUtils.isFloatBallShowWindow = true;
                        break;
                }
            }
        }
    }

    /**
     * With agreementSet "2" and no agreement recorded yet (getUserAgreem returns 0), the agreement
     * screen is shown. Otherwise the flow continues to the notice.
     */
    public static void showUserArengt(Activity activity, String type) {
        if (settings != null && settings.agreementSet != null && settings.agreementSet.equals("2")) {
            if (PreferenceUtils.getUserAgreem(activity) == 0) {
                XYLoginCenter.instance().userAgreement(activity, type);
                return;
            }
        }
        showNotice(activity);
    }

    /**
     * Alternates between showing the notice and acting on the next call.
     */
    private static boolean noticeShown = false;

    /**
     * The first call with notice_show "1" fetches the notice and sets noticeShown. The next call
     * clears the flag and, if the user agreement was accepted (isUserAgreem), starts login.
     * Without a notice, login starts at once on that same condition. Synchronized, because the
     * flag is shared.
     */
    public static synchronized void showNotice(final Activity activity) {

        if (noticeShown == true) {
            if (StringUtils.isUserAgreem == true) {
                XYLoginCenter.instance().isStartLoging = true;
                XYLoginCenter.instance().startLogin(activity, null);
                StringUtils.isUserAgreem = false;
            }
            noticeShown = false;
            return;
        }
        if (settings != null && settings.notice_show != null && settings.notice_show.equals("1")) {
            XYLoginCenter.instance().getNotice(activity, false);
            noticeShown = true;
        } else {
            if (StringUtils.isUserAgreem == true) {
                XYLoginCenter.instance().isStartLoging = true;
                XYLoginCenter.instance().startLogin(activity, null);
                StringUtils.isUserAgreem = false;
            }
        }
    }

    /**
     * 注册定时器
     */
    public static void timer(final Context context) {
        // Records the start time, then replaces any running timer so only one detection task
        // exists.
        StringUtils.startTime = StringUtils.getintTime();
        if (null != detectTimer) {
            detectTimer.cancel();
        }
        // A daemon timer, so its thread does not keep the process alive.
        detectTimer = new Timer(true);
        // 每 60 秒检测违规插件
        TimerTask detectTask = new TimerTask() {
            @Override
            public void run() {
                String uid = XYSdkPresenter.userInfo == null ? "" : XYSdkPresenter.userInfo.id;
                XYLoginCenter.instance().detectOffendingPlugins(context, uid);
            }
        };
        // First detection after 100 ms, then every 60000 ms. The uid is read on every run, so it
        // is "" until a user is logged in.
        detectTimer.schedule(detectTask, 100, (60 * 1000));
    }

    public static void requestAlertWindowPermission(Activity activity) {
        try {
            // The overlay settings screen and canDrawOverlays exist from API 23. On older devices
            // this method does nothing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                StringUtils.getFloatBallPermsion(activity);
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_ALERT_WINDOW_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the settings screen cannot be opened, the user is told how to grant the
            // floating-window permission by hand.
            Toast.makeText(activity, "请点击【权限管理】-打开【悬浮窗】权限", Toast.LENGTH_LONG).show();
        }

    }

    public static void getFloatBallPermsion(Activity activity) {
        switch (Build.MANUFACTURER.toLowerCase()) {
            case "meizu":
                // Only devices whose manufacturer is "meizu" are handled, and only when the
                // overlay permission is missing. Result code 400 is used, not
                // REQUEST_ALERT_WINDOW_PERMISSION.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
                    isPermissionRequested = true;
                    Toast.makeText(activity, "请点击【权限管理】-打开【悬浮窗】权限", Toast.LENGTH_LONG).show();
                    try {
                        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())), 400);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * True only when both gdtId and gdtSec on XYPayCenter are non-empty, which loadSdkConfig
     * arranges through setGDT.
     */
    public static boolean isGDT() {
        if (!TextUtils.isEmpty(XYPayCenter.instance().gdtId) && !TextUtils.isEmpty(XYPayCenter.instance().gdtSec)) {
            return true;
        }
        return false;
    }

    /**
     * Changed only by the lifecycle callbacks registered in init; activityState holds "0" in the
     * foreground and "1" in the background.
     */
    private static int startedActivityCount = 0;
    private static String activityState = "0";

    // 摇一摇的监听事件
    private static SensorEventListener shakeListener = new SensorEventListener() {
        // Reacts to the activity stored in StringUtils.gameActivity by onCreate, not to the
        // activity that registered the listener.
        @Override
        public void onSensorChanged(SensorEvent event) {
            onShakeEvent(StringUtils.gameActivity, event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    /**
     * Kept static so that onStop and the next onStart can unregister the listener that an earlier
     * onStart registered.
     */
    static SensorManager sensorManager;

    static Sensor sensor;

    /**
     * 登录后摇一摇，重新显示悬浮球
     */
    private static void onShakeEvent(Activity activity, SensorEvent event) {
        // Shakes are ignored until a user has logged in.
        if (!StringUtils.isLogined) {
            return;
        }
        int sensorType = event.sensor.getType();
        //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // A shake counts when the X or Y acceleration exceeds 27 in either direction; Z is not
            // checked. For example, values[0] = -30 gives an absolute value of 30, which triggers.
            if ((Math.abs(values[0]) > 27 || Math.abs(values[1]) > 27)) {
                // Repeated triggers are filtered through StringUtils.isFastClick(2000). A passing
                // shake clears the stored "forever hide" preference and the hide flags, then shows
                // the floating ball again.
                if (StringUtils.isFastClick(2000)) {
                    try {
                        Logger.logError("onSensorChangeds 触发摇一摇");
                        SharedPreferencesUtil.setParam(activity, "isForeverHideFloat", false);
                        StringUtils.isMobileShakeActivity = false;
                        StringUtils.isHideFloat = false;


                        XYLoginCenter.showFloatball(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Maps activity toString() to the receiver that onCreate registered for it; onDestroy removes
     * the entry.
     */
    private static final Map<String, BroadcastReceiver> activityReceivers = new HashMap<>();

    /**
     * Opens the agreement and privacy screen with the extra "code" set to "1".
     */
    public static void showUserAgreementPrivac(Activity activity) {
        Log.e("XYSDK", "XYUserAgreementPrivacyActivity");
        activity.startActivity(new Intent(activity, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
    }

    /**
     * Stores the callback, then shows the agreement through start step "2", so an offline device
     * gets the reconnect dialog first.
     */
    public static void showUserAgrement(Activity activity, XY2UserAgreementCallback xy2UserAgreementCallback) {
        userAgreementCallback = xy2UserAgreementCallback;
        Log.e("XYSDK", "showUserAgrement");
        runStartStep(activity, "2");
    }

    public static void helpService(Activity activity) {
        Log.e("XYSDK", "helpService");
        activity.startActivity(new Intent(activity, XYServiceActivity.class));
    }

    /**
     * Loads the captcha picture set into the static XY2Pics. A failed request or failed parse
     * leaves any earlier value in place.
     */
    public static void getVerifyCodeImages(Context context) {
        String url = StringUtils.AESencryption(context, new StringBuilder(), "https://api.gamesdk.example/sdkv3/sdkinit/getVerifyCodeImages");
        Soul.get(url).execute(new XYJsonCallback<XYCommonResp<TokenOrder>>(new TypeToken<XYCommonResp<TokenOrder>>() {
        }, context) {

            @Override
            public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
                XYCommonResp<TokenOrder> body = response.body();
                if (response.body().isSuccess()) {
                    String info = StringUtils.AESdecrypt(body.result.orderNo, body.result.token);
                    try {
                        XY2Pics = new Gson().fromJson(info, XY2Pics.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs only when StringUtils.isCheckSimulator is set. It stores the result both as a boolean
     * and as "1" or "0", the form that loadSdkConfig sends as is_simulator.
     */
    private static void checkSimulator(Context context) {
        try {
            if (!StringUtils.isCheckSimulator) {
                return;
            }
            StringUtils.isSimulator = SimulatorChecker.getInstance().isSimulator(context, 0);
            if (StringUtils.isSimulator) {
                StringUtils.isSimulatorid = "1";
            } else {
                StringUtils.isSimulatorid = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
