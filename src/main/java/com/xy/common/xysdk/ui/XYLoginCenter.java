package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.xy.common.xysdk.ApiService;
import com.xy.common.xysdk.Interface.XYResultCallback;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.UpdateChecker;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2AntiAddiction;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.NetworkCenter;
import com.xy.common.xysdk.network.RxLoader;
import com.xy.common.xysdk.util.BaiduStats;
import com.xy.common.xysdk.util.GdtReporter;
import com.xy.common.xysdk.util.KuaishouReporter;
import com.xy.common.xysdk.util.LogReporter;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ThemeLoader;
import com.xy.common.xysdk.util.ToutiaoSdk;
import com.xy.common.xysdk.util.UcSdk;
import com.xy.common.xysdk.widget.AccountStore;
import com.ys.b.app.BanApp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;

/**
 * The login side of the SDK: which login screen opens, what a finished login does, the user's
 * session, the float ball, the role reports and the screens the user centre opens.
 */
public class XYLoginCenter {
    /**
     * Created lazily on the first call to instance().
     */
    private static XYLoginCenter instance;
    /**
     * The game's login callback, the one given to the last startLogin with a callback.
     */
    public static XYLoginCallback callback;
    /**
     * Cleared when a login finishes.
     */
    public static boolean isAllowLogin;
    /**
     * True once the agreement and notice round before the first login is over.
     */
    public boolean isStartLoging;
    /**
     * Set when openLogin opens a screen, and cleared by finishLogin and logout; while it is set,
     * openLogin opens nothing.
     */
    public boolean isThemeLoginShown;
    /**
     * Set by XYTheme once a theme has been loaded.
     */
    public boolean isXYTheme;
    /**
     * Login waits for four start-up answers: the one-key account (getRegAccount), the first
     * one-click pre-login, the autologin setting of sdkSettings and the update check.
     */
    public CountDownLatch initCountDownLatch = new CountDownLatch(4);
    /**
     * The saved accounts with passwords, offered by the login screen's account list.
     */
    public ArrayList<XYAccount> accountList = new ArrayList<XYAccount>();

    /**
     * How long startLogin waits on the latch; once this time is up, login opens with whatever
     * answers have arrived.
     */
    private static final int INIT_WAIT_SECONDS = 10;
    private static final String HOST = "https://api.gamesdk.example";
    /**
     * At most one countdown toast; a new one cancels the old one first.
     */
    private Toast touristsToast;
    /**
     * Kept so that a second detection does not stack a second dialog.
     */
    private AlertDialog pluginDialog;

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized XYLoginCenter instance() {
        if (instance == null) {
            instance = new XYLoginCenter();
        }
        return instance;
    }

    public static XYUserInfo getUser() {
        return XYSdkPresenter.userInfo;
    }

    public XYUserInfo getCurrentUser() {
        return getUser();
    }

    public boolean isLogined() {
        // Both the flag and a user are needed; logout clears both.
        return StringUtils.isLogined && getUser() != null;
    }

    public void init(Activity activity) {
        // Rebuilt from the store on every call. A null result leaves the list empty.
        accountList.clear();
        List<LoginRecord> records = new AccountStore(activity).loadAccounts();
        if (records == null) return;
        for (LoginRecord record : records) {
            // Only account logins ("0") that have a password are kept; phone logins are left out.
            if (TextUtils.equals("0", record.getType()) && !TextUtils.isEmpty(record.getPassword())) {
                accountList.add(new XYAccount(record.getAccount(), record.getPassword()));
            }
        }
    }

    /**
     * Opens login over the game once the start-up answers are in (at most INIT_WAIT_SECONDS
     * later); a null callback keeps the one given before.
     */
    public void startLogin(final Context context, XYLoginCallback loginCallback) {
        if (loginCallback != null) {
            callback = loginCallback;
        }
        // Login opens over the game's activity when one is known; otherwise the context must be an
        // Activity, since it is cast.
        final Activity activity = StringUtils.gameActivity != null ? StringUtils.gameActivity : (Activity) context;
        // await blocks, so the wait runs on its own thread; the screen itself opens on the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The result of await is ignored, so login opens after INIT_WAIT_SECONDS even
                    // when counts remain.
                    initCountDownLatch.await(INIT_WAIT_SECONDS, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupt also ends the wait early, and login still opens.
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openLogin(activity);
                    }
                });
            }
        }).start();
    }

    /**
     * The login screen has no saved account: it offers the one-key account fetched at start-up.
     */
    public void startLogin(XYLoginDialogActivity activity, XYLoginDialogActivity dialog) {
        // Only used when the screen has no account of its own and start-up fetched a one-key
        // account; a saved account always wins.
        if (TextUtils.isEmpty(dialog.savedAccount.account) && !TextUtils.isEmpty(StringUtils.onekeyusername)) {
            dialog.savedAccount = new XYAccount(StringUtils.onekeyusername, StringUtils.onekeypassword);
        }
        dialog.loadingProgress.setVisibility(View.GONE);
        dialog.showMode(dialog.loginConfig);
    }

    /**
     * The first login goes through the agreement and notice round (XYSdkPresenter.showUserArengt),
     * which calls startLogin again when it ends. Then: the account switcher after a switch or a
     * logout, the carrier's one-click page, auto login of the last account that logged in, or the
     * login screen.
     */
    private void openLogin(Activity activity) {
        // Until isStartLoging is true, every call goes to the agreement round instead of a login
        // screen.
        if (!isStartLoging) {
            StringUtils.isUserAgreem = true;
            XYSdkPresenter.showUserArengt(activity, "1");
            return;
        }
        // A screen already showing, or a user already logged in, means nothing opens, so a second
        // startLogin never opens a second screen.
        if (isThemeLoginShown || isLogined()) return;
        List<LoginRecord> records = new AccountStore(activity).loadAccounts();
        StringUtils.isHadHistoryAccount = records != null && !records.isEmpty();
        LoginRecord last = null;
        if (StringUtils.isHadHistoryAccount) {
            for (LoginRecord record : records) {
                // The newest by login time; on a tie, the record found first is kept.
                if (last == null || record.getLoginTime() > last.getLoginTime()) last = record;
            }
        }
        Class<?> screen = XYLoginDialogActivity.class;
        // loginType 1 marks an account switch; it is reset to 0 below, whichever screen opens.
        if (StringUtils.isHadHistoryAccount && (StringUtils.loginType == 1 || PreferenceUtils.isUserLogout(activity))) {
            screen = XYChangeAccountActivity.class;
        } else if (StringUtils.isOneClickLogin) {
            screen = XYEmptyActivity.class;
        } else if (last != null && !TextUtils.isEmpty(last.getUid())) {
            screen = XYAutoLoginActivity.class;
        }
        StringUtils.loginType = 0;
        // Set before the screen starts, so a later openLogin returns early.
        isThemeLoginShown = true;
        activity.startActivity(new Intent(activity, screen));
    }

    /**
     * Account login of the login screen (/mgsdk/account/login).
     */
    public void loginWithPassword(Activity activity, final String account, final String password, final XYLoginDialogActivity dialog) {
        // Unix time in whole seconds; the same t is sent with the request and also passed to
        // encryptParams.
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        // The password is encoded inside params, and the whole string is encrypted and encoded
        // again below. uid is sent empty.
        String params = "username=" + account + "&password=" + XYPayCenter.encode(password)
                + "&bd_vid=" + StringUtils.bdVid + "&design_id=" + StringUtils.desginId
                + "&appid=" + StringUtils.appid + "&aid=" + StringUtils.aid + "&equip=" + PreferenceUtils.getIMEI(activity)
                + "&oaid=" + StringUtils.oaid + "&gameid=" + XYPayCenter.instance().gameId + "&uid=" + "&version=13.75"
                + "&is_simulator=" + StringUtils.isSimulatorid + "&xattach=" + StringUtils.xattach
                + "&model=" + Build.MODEL + " Android " + Build.VERSION.RELEASE + "&etype=android";
        String o = XYPayCenter.encode(XYPayCenter.instance().encryptParams(params, t));
        ApiService service = NetworkCenter.instance().createService(ApiService.class);
        // RxLoader delivers the answer on the main thread, so the dialog's views can be touched
        // here.
        RxLoader.asyncNetworkSubscribe(service.login(t, o, "android"), new Subscriber<XYCommonResp<TokenOrder>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A transport failure; a refusal from the server arrives through onNext instead.
                com.xy.common.xysdk.util.ToastUtils.showNetworkErrorToast(dialog);
                loginFailed(dialog);
            }

            @Override
            public void onNext(XYCommonResp<TokenOrder> response) {
                // The result is decrypted only on errno "200"; a refusal leaves info null, and the
                // toast shows msg.
                XYUserInfo info = response.isSuccess() ? new Gson().fromJson(XYPayCenter.decrypt(response.result), XYUserInfo.class) : null;
                if (info == null) {
                    Toast.makeText(dialog, " 账号登录失败 " + response.msg, Toast.LENGTH_LONG).show();
                    loginFailed(dialog);
                    return;
                }
                // The typed account and password replace the reply's, and type "0" marks an
                // account login, which init keeps in accountList.
                info.account = account;
                info.password = password;
                info.type = "0";
                PreferenceUtils.setLoginConfig(dialog, 2);
                XYAccount xyAccount = new XYAccount(account, password);
                // saveAccount runs before handleLoginSuccess, because handleLoginSuccess looks the
                // account up in accountList to fill a missing password.
                saveLastAccount(dialog, xyAccount);
                saveAccount(dialog, xyAccount);
                handleLoginSuccess(dialog, info);
                recordLogin(dialog, info);
                dialog.setResult(Activity.RESULT_OK);
                dialog.finish();
            }
        });
    }

    private void loginFailed(XYLoginDialogActivity dialog) {
        // Restores the form so the user can try again; a failed auto login falls back to the
        // screen's normal mode.
        dialog.loadingProgress.setVisibility(View.GONE);
        dialog.actionButton.setEnabled(true);
        dialog.loginDialogLayout.setVisibility(View.VISIBLE);
        if (dialog.autoLoginInProgress) {
            dialog.autoLoginInProgress = false;
            dialog.showMode(dialog.loginConfig);
        }
    }

    public XYAccount getLastAccount(Context context) {
        return new XYAccount(PreferenceUtils.getLastAccountLogin(context), PreferenceUtils.getLastAccountPwd(context));
    }

    public void saveLastAccount(Context context, XYAccount account) {
        PreferenceUtils.setLastAccountLogin(context, account.account);
        PreferenceUtils.setLastAccountPwd(context, account.password);
    }

    /**
     * Puts the account first in accountList; the login that follows stores it (handleLoginSuccess).
     */
    public void saveAccount(Context context, XYAccount account) {
        XYAccount known = findAccount(account.account);
        // Matching is by name only, so each account appears once, newest first, and the new
        // password replaces the old one.
        if (known != null) accountList.remove(known);
        accountList.add(0, account);
    }

    private XYAccount findAccount(String account) {
        for (XYAccount known : accountList) {
            if (TextUtils.equals(known.account, account)) return known;
        }
        return null;
    }

    /**
     * A login screen got the user in: the user becomes the session's, is stored, and the login
     * finishes, after the real-name step when the user has not verified yet.
     */
    public void handleLoginSuccess(Activity activity, XYUserInfo info) {
        XYSdkPresenter.userInfo = info;
        // A reply without an account takes uname, or mobile if uname is empty.
        if (TextUtils.isEmpty(info.account)) info.account = TextUtils.isEmpty(info.uname) ? info.mobile : info.uname;
        // Type "1" when the account equals the mobile number, otherwise "0".
        if (TextUtils.isEmpty(info.type)) info.type = info.mobile != null && info.mobile.equals(info.account) ? "1" : "0";
        XYAccount known = findAccount(info.account);
        // A reply without a password takes the one accountList holds for this account, so the
        // store keeps it.
        if (TextUtils.isEmpty(info.password) && known != null) info.password = known.password;
        // The phone login keeps its session token as the auto-login token.
        if (TextUtils.isEmpty(info.token)) info.token = PreferenceUtils.getMobileAutoToken(activity);
        PreferenceUtils.setUid(activity, info.id);
        PreferenceUtils.setToken(activity, info.token);
        PreferenceUtils.setUserName(activity, info.account);
        // Clears the logout mark, so the next openLogin does not pick the switcher because of an
        // old logout.
        PreferenceUtils.setUserLogout(activity, false);
        // Stamped with the current time, which makes it the newest record, the one openLogin
        // auto-logs in.
        LoginRecord record = new LoginRecord(info.account, info.password, System.currentTimeMillis(), info.id, info.token, info.type);
        record.setAutoToken(info.autotoken);
        new AccountStore(activity).saveAccount(record);
        StringUtils.isHadHistoryAccount = true;
        StringUtils.account = info.account;
        // A user already logged in is only stored; the status check and finishLogin run once per
        // session.
        if (StringUtils.isLogined) return;
        final Activity host = StringUtils.gameActivity != null ? StringUtils.gameActivity : activity;
        // Each pair starts with "&", the form AESquery is given by every call here.
        StringBuilder params = new StringBuilder().append("&bd_vid=").append(StringUtils.bdVid)
                .append("&design_id=").append(StringUtils.desginId).append("&token=").append(info.token).append("&uid=").append(info.id);
        StringUtils.AESquery(host, params, "https://www.sdkhost.example/sdkv3/profile/getUserStatus", new XYResultCallback() {
            @Override
            public void onResult(int code, String message, String json) {
                // A null json leaves status null, and the login then finishes with no real-name
                // check.
                XY2AccountManagement status = json == null ? null : new Gson().fromJson(json, XY2AccountManagement.class);
                // The server's limits: whether real name may be skipped, and a minor's hours and time.
                XY2AntiAddiction limits = json == null ? null : new Gson().fromJson(json, XY2AntiAddiction.class);
                // isbang other than "1" means the user has no real name yet, so the login stops at
                // the real-name step as type 2.
                if (status != null && !TextUtils.equals("1", status.isbang)) {
                    StringUtils.antiAddictionLoginType = limits.usertype;
                    StringUtils.unsmz_limit_login = limits.unsmz_limit_login;
                    StringUtils.antiAddictionType = 2;
                    getRealName(host);
                    return;
                }
                if (status != null) {
                    StringUtils.realname = status.realname;
                    StringUtils.realcard = status.realcard;
                    StringUtils.agestatus = status.agestatus;
                    StringUtils.isRealName = true;
                    // A verified user under a special or accumulated limit gets the anti-addiction
                    // screen, as login type 2, instead of the finish.
                    if (limits.spec_limit == 1 || limits.accum_limit == 1) {
                        AntiAddictionDialog(host, limits.usertype, 2, limits.spec_limit, limits.accum_limit, limits.unsmz_limit_login);
                        return;
                    }
                }
                finishLogin(host);
            }
        });
    }

    /**
     * Same as handleLoginSuccess (the auto-login screen's name for it).
     */
    public void notifyLoginSuccess(Activity activity, XYUserInfo info) {
        // Same as handleLoginSuccess.
        handleLoginSuccess(activity, info);
    }

    /**
     * Tells the channel SDKs of the login, or of the registration for a new account.
     */
    public void recordLogin(Activity activity, XYUserInfo info) {
        // A new account is reported only as a registration, never also as a login.
        if (info.isRegistered()) {
            reportChannelRegister(activity, info, "register");
        } else {
            reportChannelLogin(activity, info);
        }
    }

    /**
     * The end of every login, as the real-name screens also write it out: greeting, the closing of
     * the login screens, and the game's callback half a second later.
     */
    private void finishLogin(Activity activity) {
        XYUserInfo user = XYSdkPresenter.userInfo;
        try {
            // A failing toast is only logged, so the rest of the finish still runs.
            ToastUtils.showLoginToast(StringUtils.gameActivity, (TextUtils.isEmpty(user.uname) ? user.account : user.uname) + "，欢迎登录！");
        } catch (Exception e) {
            e.printStackTrace();
        }
        getPayUser(activity, user.id, user.from);
        isAllowLogin = false;
        // Set before the broadcast and the ball, because showFloatball returns early unless the
        // user is logged in.
        StringUtils.isLogined = true;
        isThemeLoginShown = false;
        // close_all 2 closes the login screens; the forgot-password screen stays open (see
        // ActivityControlReceiver).
        activity.sendBroadcast(new Intent("activity_control").putExtra("close_all", 2));
        showFloatball(StringUtils.gameActivity);
        if (StringUtils.isNewUserAgreem) {
            // The privacy-update consent, once the closing login screens are gone.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    userAgreement(StringUtils.gameActivity, "3");
                }
            }, 500);
        }
        if (StringUtils.isLoginShowWindow) {
            isShowWindow(StringUtils.gameActivity, "2");
        }
        loginMultiple(activity, user);
        getSurPayNum(activity, "");
        getGameOnlineTimeInfo(activity);
        if (callback != null) {
            // Both posts use 500 ms on the main looper, so the consent screen is queued ahead of
            // the game's callback.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads userInfo when it runs, not when it was posted.
                    callback.onLoginSuccess(XYSdkPresenter.userInfo);
                }
            }, 500);
        }
    }

    public void reportChannelRegister(Activity activity, XYUserInfo info, String type) {
        ToutiaoSdk.onRegister(info.id);
        KuaishouReporter.onRegister();
        // Exactly one of the GDT or LogReporter registration reports is sent.
        if (XYSdkPresenter.isGDT()) {
            GdtReporter.logRegister(activity, info.id, info.account, StringUtils.imei, StringUtils.oaid, info.from);
        } else {
            LogReporter.reportRegister(info.from, activity);
        }
        // The UC report is sent only when config exists and both UC checks pass.
        if (XYSdkPresenter.config != null && XYSdkPresenter.config.isUCAppid() && XYSdkPresenter.config.isUCAppname()) {
            UcSdk.onRegisterByType(type);
        }
    }

    public void reportChannelLogin(Activity activity, XYUserInfo info) {
        // Only Toutiao hears of a plain login.
        ToutiaoSdk.onLogin();
    }

    /**
     * Ends the session: the game hears onLogout and opens login again.
     */
    public void logout(Activity activity) {
        // The user is cleared before the callback, so the game sees a logged-out SDK inside
        // onLogout.
        XYSdkPresenter.userInfo = null;
        StringUtils.isLogined = false;
        isThemeLoginShown = false;
        // This mark makes the next openLogin pick the account switcher when accounts are saved.
        PreferenceUtils.setUserLogout(activity, true);
        XYFloatingItems.destroy();
        deltouristsToast();
        if (callback != null) {
            callback.onLogout();
        }
    }

    public void onDestroy(Activity activity) {
        // Removes the ball and the countdown toast, but the session stays.
        XYFloatingItems.destroy();
        deltouristsToast();
    }

    /**
     * Shows the ball of a logged-in user, unless the user put it away (until a shake).
     */
    public static void showFloatball(Activity activity) {
        // Any one of these conditions keeps the ball hidden: no activity, no login, hidden for
        // now, or hidden for good.
        if (activity == null || !StringUtils.isLogined || StringUtils.isHideFloat
                || (boolean) SharedPreferencesUtil.getParam(activity, "isForeverHideFloat", false)) {
            return;
        }
        // Created once and reused by later calls.
        if (XYFloatingItems.get() == null) {
            XYFloatingItems.create(activity);
        }
        XYFloatingItems.display();
    }

    public static void hideFloatball(Activity activity) {
        XYFloatingItems.disappear();
    }

    /**
     * The publicity window of the given trigger ("1" pay, "2" login, "3" ball): the settings'
     * publicity picture in a closable window.
     */
    public static void isShowWindow(Activity activity, String trigger) {
        // Nothing opens without settings or a publicity picture.
        if (activity == null || XYSdkPresenter.settings == null || TextUtils.isEmpty(XYSdkPresenter.settings.adPic)) {
            return;
        }
        activity.startActivity(new Intent(activity, DownloadUpTipWindowtActivity.class).putExtra("url", XYSdkPresenter.settings.adPic));
    }

    public void XYTheme(Context context, String themeName) {
        ThemeLoader.loadTheme(context, themeName);
        isXYTheme = true;
    }

    public void userAgreement(Activity activity, String type) {
        activity.startActivity(new Intent(activity, XYUserAgreementActivity.class).putExtra("code", type));
    }

    public void getNotice(Activity activity, boolean fromUserCenter) {
        activity.startActivity(new Intent(activity, XYAnnouncementActivity.class));
    }

    /**
     * Runs on the detection timer: an app of the server's blacklist found on the device is reported,
     * and the game can only be left.
     */
    public void detectOffendingPlugins(final Context context, String uid) {
        // When the scan finds nothing, nothing is reported or shown.
        if (!BanApp.instance().scan(context)) return;
        final String name = BanApp.instance().getResultName();
        StringUtils.AESquery(context, new StringBuilder().append("&uid=").append(uid).append("&app_name=").append(name)
                .append("&package=").append(BanApp.instance().getResultPkg()), HOST + "/sdkv3/sdkinit/pluginReport", null);
        final Activity activity = StringUtils.gameActivity;
        // Without the game's activity, the app is reported but no dialog appears.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pluginDialog != null && pluginDialog.isShowing()) return;
                // Not cancelable, so only the exit button closes it; close_all 1 closes the game's
                // activity too.
                pluginDialog = new AlertDialog.Builder(activity).setCancelable(false)
                        .setMessage("检测到违规应用【" + name + "】，请卸载后再进入游戏")
                        .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.sendBroadcast(new Intent("activity_control").putExtra("close_all", 1));
                            }
                        }).create();
                pluginDialog.show();
            }
        });
    }

    public void loginGame(Activity activity, String uid, String gameId, String serverId) {
        StringUtils.AESquery(activity, new StringBuilder().append("&uid=").append(uid).append("&gameid=").append(gameId)
                .append("&sid=").append(serverId), HOST + "/sdkv3/role/loginGame", null);
    }

    public void reportCreateRole(Activity activity, String uid, String gameId, String roleName, String serverId, String level) {
        StringUtils.AESquery(activity, new StringBuilder().append("&uid=").append(uid).append("&gameid=").append(gameId)
                .append("&rolename=").append(roleName).append("&sid=").append(serverId).append("&level=").append(level),
                HOST + "/sdkv3/role/createRole", null);
        // The channel reports follow the server report whatever its answer, since no callback is
        // given.
        KuaishouReporter.onCreateRole(roleName);
        UcSdk.onCreateRole(uid);
        BaiduStats.onCreateRole(uid, activity);
    }

    public void reportRoleLevelLog(Activity activity, String uid, String gameId, String roleName, String serverId, String level, String isCreate) {
        StringUtils.AESquery(activity, new StringBuilder().append("&uid=").append(uid).append("&gameid=").append(gameId)
                .append("&rolename=").append(roleName).append("&sid=").append(serverId).append("&level=").append(level)
                .append("&iscreate=").append(isCreate), HOST + "/sdkv3/role/roleLog", null);
    }

    public void updateRoleLevel(Activity activity, String uid, String roleId, String roleName) {
        StringUtils.AESquery(activity, new StringBuilder().append("&uid=").append(uid).append("&roleid=").append(roleId)
                .append("&rolename=").append(roleName), HOST + "/sdkv3/role/upgradeRole", null);
    }

    /**
     * Tells the server who logged in, with the channel the account came from.
     */
    public void getPayUser(Activity activity, String uid, String from) {
        StringUtils.AESquery(activity, new StringBuilder().append("&uid=").append(uid).append("&from=").append(from),
                HOST + "/sdkv3/pay/getPayUser", null);
    }

    /**
     * Asks whether the account is also logged in elsewhere; the server's tip is shown if so.
     */
    public void loginMultiple(Activity activity, XYUserInfo user) {
        StringUtils.AESquery(activity, userParams(user), HOST + "/sdkv3/account/loginMultiple", new XYResultCallback() {
            @Override
            public void onResult(int code, String message, String json) {
                // JsonTips.of never returns null, so a failed query simply shows no tip.
                String tips = JsonTips.of(json).tips;
                if (!TextUtils.isEmpty(tips)) {
                    ToastUtils.showLoginToast(StringUtils.gameActivity, tips);
                }
            }
        });
    }

    /**
     * The amount a minor may still pay this month.
     */
    public void getSurPayNum(Activity activity, String money) {
        StringUtils.AESquery(activity, userParams(XYSdkPresenter.userInfo).append("&money=").append(money),
                HOST + "/sdkv3/antiaddiction/surPayNum", new XYResultCallback() {
                    @Override
                    public void onResult(int code, String message, String json) {
                        if (json == null) return;
                        JsonTips quota = JsonTips.of(json);
                        // Only a limited player has a quota: "left/limit", as the float ball shows it.
                        StringUtils.remainingamount = quota.remainingamount == null ? "" : quota.remainingamount;
                        StringUtils.payTips = quota.remainingamount == null ? "" : quota.remainingamount + "/" + quota.totalamount;
                    }
                });
    }

    /**
     * Today's play time; a user the server sends offline gets the anti-addiction prompt, a limited
     * one (guest, minor) the countdown of what is left.
     */
    public void getGameOnlineTimeInfo(Activity activity) {
        StringUtils.AESquery(activity, userParams(XYSdkPresenter.userInfo), HOST + "/sdkv3/antiaddiction/onlineTime", new XYResultCallback() {
            @Override
            public void onResult(int code, String message, String json) {
                XY2AntiAddiction info = json == null ? null : new Gson().fromJson(json, XY2AntiAddiction.class);
                if (info == null) return;
                // limitTimeMi: a guest's trial or a minor's time of the day, 0 for none.
                int limit = JsonTips.of(json).limitTimeMi;
                // For example, 30 minutes played with a limit of 60 gives "30/60分钟"; a limit of 0
                // gives "".
                StringUtils.timeTips = limit > 0 ? info.onlineTimeMi + "/" + limit + "分钟" : "";
                // Only a player in the game is sent off; a login still going has its own prompt.
                boolean offline = TextUtils.equals("1", info.is_force_offline);
                if (offline && StringUtils.isLogined && StringUtils.gameActivity != null) {
                    AntiAddictionDialog(StringUtils.gameActivity, info.usertype, 1, info.spec_limit, info.accum_limit, info.unsmz_limit_login);
                } else if (!offline && limit > 0 && StringUtils.gameActivity != null) {
                    // For example, 60 - 30 gives "30" minutes left.
                    StringUtils.touristsTime = String.valueOf(limit - info.onlineTimeMi);
                    touristsToast(StringUtils.gameActivity);
                }
            }
        });
    }

    private static StringBuilder userParams(XYUserInfo user) {
        // A null user gives "&uid=&token=".
        return new StringBuilder().append("&uid=").append(user == null ? "" : user.id).append("&token=").append(user == null ? "" : user.token);
    }

    /**
     * The fields of the small replies read here.
     */
    private static class JsonTips {
        /**
         * Fields missing from the reply stay null, and limitTimeMi stays 0.
         */
        String tips, remainingamount, totalamount;
        int limitTimeMi;

        static JsonTips of(String json) {
            // A null json, or a null parse, gives an empty JsonTips rather than null.
            JsonTips read = json == null ? null : new Gson().fromJson(json, JsonTips.class);
            return read == null ? new JsonTips() : read;
        }
    }

    public void AntiAddictionDialog(Activity activity, int userType, int loginType, int specLimit, int accumLimit, int unsmzLimitLogin) {
        // Kept globally as well as in the extras.
        StringUtils.antiAddictionLoginType = userType;
        StringUtils.unsmz_limit_login = unsmzLimitLogin;
        activity.startActivity(new Intent(activity, XYAntiAddictionActivity.class).putExtra("usertype", userType)
                .putExtra("logintype", loginType).putExtra("spec_limit", specLimit).putExtra("accum_limit", accumLimit)
                .putExtra("unsmz_limit_login", unsmzLimitLogin));
    }

    public void touristsToast(Activity activity) {
        // The old toast is cancelled first, so only the latest countdown shows.
        deltouristsToast();
        touristsToast = Toast.makeText(activity, "试玩倒计时：" + StringUtils.touristsTime + "分钟", Toast.LENGTH_LONG);
        touristsToast.show();
    }

    public void deltouristsToast() {
        if (touristsToast != null) {
            touristsToast.cancel();
            touristsToast = null;
        }
    }

    /**
     * Opens the real-name screen, the server-themed one when the settings give its pictures. Not
     * yet logged in, it is the login's real-name step; from the pay prompt, the pay's.
     */
    public void getRealName(Activity activity) {
        // Only a type of 0 is changed: it becomes 2 before login or 3 for a pay prompt; any other
        // type is kept.
        if (StringUtils.antiAddictionType == 0 && !StringUtils.isLogined) {
            StringUtils.antiAddictionType = 2;
        } else if (StringUtils.antiAddictionType == 0 && StringUtils.ispayAntiAddiction) {
            StringUtils.antiAddictionType = 3;
        }
        boolean themed = XYSdkPresenter.settings != null && !TextUtils.isEmpty(XYSdkPresenter.settings.realname_auth_icon);
        activity.startActivity(new Intent(activity, themed ? XYNewRealNameActivity.class : XYRealNameActivity.class));
    }

    public void accountManagement(Activity activity) {
        activity.startActivity(new Intent(activity, XYAccountManagementActivity.class));
    }

    public void getGift(Activity activity) {
        activity.startActivity(new Intent(activity, XYGiftActivity.class));
    }

    public void getHelpService(Activity activity) {
        XYSdkPresenter.helpService(activity);
    }

    public void getAppHelp(Activity activity, String pageId) {
        // The page id travels under the extra key "10001".
        activity.startActivity(new Intent(activity, XYHelpActivity.class).putExtra("10001", pageId));
    }

    public void getDynamic(Activity activity) {
        activity.startActivity(new Intent(activity, XYDynamicPaswActivity.class));
    }

    /**
     * Fetches the download of the token app; the download starts once storage is granted.
     */
    public void getVDownload(Activity activity) {
        new UpdateChecker(activity).checkUpdate();
    }

    public void swipCaptcha(Activity activity) {
        activity.startActivity(new Intent(activity, XYSwipCaptchaActivity.class));
    }
}
