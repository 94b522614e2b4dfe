package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.widget.AccountStore;
import com.xy.mobile.xycq.MainActivity;


import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.chinatelecom.account.sdk.CtAuth;

import stub.run.AppDriver;
import stub.run.FreshProcess;
import stub.server.Platform;
import stub.server.StubServer;

/** The login jobs, played from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @BeforeClass
    public static void up() {
        StubServer.start();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * The SDK keeps its session in statics, which outlive a test: each test starts (and leaves)
     * logged out, with a one-click manager that has not yet met the test's device.
     */
    @Before
    @After
    public void loggedOut() {
        FreshProcess.reset();
    }

    /** An account that has passed real-name verification, so its login ends in the game. */
    private static Platform.Account verified(String name, String password) {
        // The real name and ID are set on the server's account, which lets the login pass the
        // real-name step.
        Platform.Account a = Platform.addAccount(name, password);
        a.realname = "张三";
        a.idcard = "110101199003071233";
        return a;
    }

    private static void assertInGame(AppDriver app, Platform.Account a) {
        MainActivity game = (MainActivity) app.activities().get(0);
        String url = game.nativeAndroid.getUrl();
        // The delimiters on both sides stop a uid or token that is only a prefix of another from
        // matching.
        assertTrue(app.screen(), url != null && url.contains("userid=" + a.uid + "&") && url.contains("&Token=" + a.token + "&"));
        // The game must be on top, not just underneath another login screen.
        assertTrue(app.screen(), app.top() == game);
    }

    private static AppDriver agreed() {
        AppDriver app = AppDriver.launch();
        // Accepts the privacy prompt shown at first launch. Every job starts after it.
        app.tap("tv_xyyou_agree");
        return app;
    }

    private static String text(AppDriver app, String id) {
        View v = app.find(id);
        // Fails with the whole screen dump when the id is missing, or when it is not a text view.
        assertTrue(id + " not shown on " + app.screen(), v instanceof TextView);
        return ((TextView) v).getText().toString();
    }

    /**
     * Job 1: account and password on the login screen; a wrong password is refused first. The
     * password is saved encrypted, and the login screen reopened from the switcher shows it.
     */
    @Test
    public void accountLogin() {
        Platform.Account a = verified("player01", "secret01");
        AppDriver app = agreed();
        app.tap("xyyou_loginSwitch");
        app.type("xyyou_accountEdit", "player01");
        app.type("xyyou_passwordEdit", "wrong01");
        app.tap("xyyou_btnAction");
        // A refused password leaves the player on the login screen.
        assertTrue(app.screen(), app.top() instanceof XYLoginDialogActivity);

        app.type("xyyou_passwordEdit", "secret01");
        app.tap("xyyou_btnAction");

        assertInGame(app, a);
        // The saved store must not hold the plain password.
        String saved = app.top().getSharedPreferences("com.xylogin.token", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(saved, saved.contains("secret01"));
        // 1003 is the game's logout message. The wait lets the switcher open.
        MainActivity.class.cast(app.activities().get(0)).nativeAndroid.callFromGame("1003", "");
        app.advance(1000);
        app.tap("xy_tv_other_changeAccount");
        // The reopened login screen fills in the saved password decrypted.
        assertEquals("secret01", text(app, "xyyou_passwordEdit"));
    }

    /**
     * Job 2: the suggested account registers with one key, the success panel shows it and saves its
     * picture, and the player is in; after a logout the register tab makes an account of the
     * player's own, by the screen's rules, with a password that holds '&' and '='.
     */
    @Test
    public void registration() {
        AppDriver app = agreed();
        String suggested = text(app, "xyyou_accountEdit");
        // The suggested name is already in the server's accounts before the tap, so its real name
        // can be set first.
        Platform.Account a = Platform.accounts.get(suggested);
        a.realname = "李四";
        a.idcard = "110101199003071233";
        app.tap("xyyou_btnAction");
        assertEquals(suggested, text(app, "xyyou_registerAccount"));
        assertEquals(a.password, text(app, "xyyou_registerPassword"));
        // The success panel saves a picture of the account and password, and reports it with a
        // toast.
        assertTrue(app.toasts().toString(), app.toasts().contains("保存截图成功"));
        app.tap("xyyou_btnAction");
        assertInGame(app, a);

        MainActivity.class.cast(app.activities().get(0)).nativeAndroid.callFromGame("1003", "");
        app.advance(1000);
        app.tap("xy_tv_other_changeAccount");
        app.tap("xyyou_registerSwitch");
        // A name of digits only breaks the letter rule.
        app.type("xyyou_accountEdit", "12345678");
        app.type("xyyou_passwordEdit", "pass&1=2");
        app.tap("xyyou_btnAction");
        assertTrue(app.toasts().toString(), app.toasts().get(app.toasts().size() - 1).startsWith("账号必须包含字母"));
        // The suggested name is taken by now, so it is refused as registered.
        app.type("xyyou_accountEdit", suggested);
        app.tap("xyyou_btnAction");
        assertTrue(app.toasts().toString(), app.toasts().get(app.toasts().size() - 1).contains("该账号已被注册"));
        app.type("xyyou_accountEdit", "newbie01");
        app.tap("xyyou_btnAction");
        Platform.Account b = Platform.accounts.get("newbie01");
        // The '&' and '=' reach the server unchanged, so the password is encoded, not joined raw
        // into the query.
        assertEquals("pass&1=2", b.password);
        b.realname = "王五";
        b.idcard = "110101199003071233";
        app.tap("xyyou_btnAction");
        assertInGame(app, b);
    }

    /** Job 3: phone and SMS code; the code the phone got lets the player in, another is refused. */
    @Test
    public void phoneLogin() {
        Platform.Account a = verified("phone03", "secret03");
        a.mobile = "13800000003";
        AppDriver app = agreed();
        app.tap("xyyou_mobileSwitch");
        app.type("xyyou_mobileEdit", "13800000003");
        app.tap("xyyou_btnPasswordGet");
        String code = Platform.smsCodes.get("13800000003")[0];
        // Picks a code that differs from the one actually sent.
        app.type("xyyou_passwordEdit", code.equals("000000") ? "111111" : "000000");
        app.tap("xyyou_btnAction");
        assertTrue(app.toasts().toString(), app.toasts().get(app.toasts().size() - 1).contains("验证码错误"));

        app.type("xyyou_passwordEdit", code);
        app.tap("xyyou_btnAction");

        assertInGame(app, a);
    }

    /** A saved login as an earlier start left it. */
    private static void saved(Platform.Account a, String type, long time, String autoToken) {
        // A phone record (type "1") is stored under the mobile number, and any other under the
        // account name.
        LoginRecord record = new LoginRecord("1".equals(type) ? a.mobile : a.account, a.password, time, a.uid, a.token, type);
        record.setAutoToken(autoToken);
        new AccountStore(RuntimeEnvironment.getApplication()).saveAccount(record);
    }

    /** Job 4: the newest saved login, a phone one, logs in by itself on the next start. */
    @Test
    public void autoLoginOfTheLastPhone() {
        Platform.Account older = verified("auto04", "secret04");
        // The older record, at time 1000, must lose to the newer phone record, at time 2000.
        saved(older, "0", 1000L, null);
        Platform.Account a = verified("13800000004", "");
        a.mobile = "13800000004";
        saved(a, "1", 2000L, a.autoToken);

        AppDriver app = agreed();
        app.advance(3000); // the auto-login screen shows the account for 2 s, then goes in

        assertInGame(app, a);
        // The auto-login screen finished last, after handing over to the game.
        Activity auto = app.finished().get(app.finished().size() - 1);
        assertTrue(auto instanceof XYAutoLoginActivity);
        // The phone number shows with its middle four digits masked.
        assertEquals("亲爱的玩家 138****0004", ((TextView) auto.findViewById(auto.getResources()
                .getIdentifier("xy_tv_account_autologin", "id", auto.getPackageName()))).getText().toString());
    }

    /** Job 4: an auto login the server refuses opens the login screen filled with that account. */
    @Test
    public void refusedAutoLoginFillsTheLoginScreen() {
        Platform.Account a = verified("auto04b", "secret04");
        saved(a, "0", 1000L, null);
        // The server's token no longer matches the saved one, so the auto login is refused.
        a.token = "changed-elsewhere";

        AppDriver app = agreed();

        assertTrue(app.screen(), app.top() instanceof XYLoginDialogActivity);
        assertEquals("auto04b", text(app, "xyyou_accountEdit"));
    }

    /** Job 4: a saved phone login without its auto token opens the phone login filled, not a stuck screen. */
    @Test
    public void phoneRecordWithoutTokenFillsThePhoneLogin() {
        Platform.Account a = verified("13800000014", "");
        a.mobile = "13800000014";
        // No auto token is saved for this phone record.
        saved(a, "1", 1000L, null);

        AppDriver app = agreed();

        assertTrue(app.screen(), app.top() instanceof XYLoginDialogActivity);
        assertEquals("13800000014", text(app, "xyyou_mobileEdit"));
    }

    /**
     * Job 9 then job 5: the game's logout message brings back its login background and the account
     * switcher, newest first; "other login" opens the login screen, a row is deleted after the
     * confirm dialog, and another account picked logs in.
     */
    @Test
    public void logoutThenSwitchAccount() {
        Platform.Account first = verified("switch5a", "secret5a");
        Platform.Account second = verified("switch5b", "secret5b");
        Platform.Account last = verified("switch5c", "secret5c");
        // Times 1000 to 3000 make switch5c the newest, so it logs in by itself and heads the
        // switcher.
        saved(first, "0", 1000L, null);
        saved(second, "0", 2000L, null);
        saved(last, "0", 3000L, null);
        AppDriver app = agreed();
        app.advance(3000); // the auto-login screen shows the account for 2 s, then goes in
        assertInGame(app, last);
        MainActivity game = (MainActivity) app.activities().get(0);

        game.nativeAndroid.callFromGame("1003", "");
        app.advance(1000);

        // The logout shows the game's login background behind the switcher.
        assertTrue(game.findViewById(game.getResources().getIdentifier("bg", "id", game.getPackageName())).isShown());
        assertTrue(app.screen(), app.top() instanceof XYChangeAccountActivity);
        assertEquals("switch5c", text(app, "xy_tv_account_changeAccount"));
        app.tap("xy_rl_input_changeAccount");
        String screen = app.screen();
        // switch5c appears in the header and in its row. lastIndexOf checks that its row still
        // comes before the others.
        assertTrue(screen, screen.lastIndexOf("switch5c") < screen.indexOf("switch5b") && screen.indexOf("switch5b") < screen.indexOf("switch5a"));

        app.tap("xy_tv_other_changeAccount");
        assertTrue(app.screen(), app.top() instanceof XYLoginDialogActivity);
        app.back();
        assertTrue(app.screen(), app.top() instanceof XYChangeAccountActivity);

        app.tap("xy_iv_del_itemaccount");
        // This button goes on with the deletion. Afterwards two records remain, and switch5b heads
        // the switcher.
        app.tap("xyyou_tv_cancel_dialog");
        assertEquals(2, new AccountStore(RuntimeEnvironment.getApplication()).loadAccounts().size());
        assertEquals("switch5b", text(app, "xy_tv_account_changeAccount"));
        // Taps the row whose text is switch5a.
        app.tap("xy_tv_account_itemaccount", "switch5a");
        app.tap("xy_btn_action_changeAccount");

        assertInGame(app, first);
    }

    /**
     * Job 5 with job 7's code: an unverified account and an unverified phone that the server holds
     * for the token app's code are picked in the switcher; once the code is in, the switcher is gone
     * as after a plain pick, and the real-name step shows over the game.
     */
    @Test
    public void switchAccountThroughTheDynamicCode() {
        Platform.Account held = Platform.addAccount("switch11a", "secret11");
        // Status "4" makes the server hold the login until the token app's code is entered.
        held.loginStatus = "4";
        Platform.Account phone = Platform.addAccount("13800000030", "");
        phone.mobile = "13800000030";
        phone.loginStatus = "4";
        Platform.Account last = verified("switch11c", "secret11");
        saved(held, "0", 1000L, null);
        // The phone record keeps its auto token, and the account is saved under the mobile number.
        saved(phone, "1", 2000L, phone.autoToken);
        saved(last, "0", 3000L, null);
        AppDriver app = agreed();
        app.advance(3000); // the auto-login screen shows the account for 2 s, then goes in
        MainActivity game = (MainActivity) app.activities().get(0);

        for (Platform.Account a : new Platform.Account[] {held, phone}) {
            game.nativeAndroid.callFromGame("1003", "");
            app.advance(1000);
            app.tap("xy_rl_input_changeAccount");
            // Phone rows show the masked number, so the row is picked by that text.
            app.tap("xy_tv_account_itemaccount", a == phone ? "138****0030" : a.account);
            app.tap("xy_btn_action_changeAccount");
            app.type("xyyou_verification_codeview", a.tokenAppCode);
            // The wait covers the code check and the switch to the game.
            app.advance(3000);

            assertTrue(app.screen(), app.top() instanceof XYRealNameActivity);
            // No switcher may stay open under the real-name screen, just as after a plain pick.
            for (Activity open : app.activities()) assertFalse(app.screen(), open instanceof XYChangeAccountActivity);
            app.tap("xyyou_iv_close"); // real name may wait: on to the game
        }
    }

    /**
     * Job 6, self-service: the account's bound phone is found, the code sent to it verifies, the new
     * password is set, and the player is logged in with it.
     */
    @Test
    public void forgottenPasswordSelfService() {
        Platform.Account a = verified("forget06", "oldpass06");
        a.bindPhone = "13900000006";
        AppDriver app = agreed();
        app.tap("xyyou_loginSwitch");
        app.tap("xyyou_btnForgetPassword");
        app.tap("xy_btn_zizhu_forgetpw");
        app.type("xy_et_account_forgetpw", "forget06");
        app.tap("xy_btn_action_forgetpw");
        // The bound phone shows with its middle four digits masked.
        assertEquals("139****0006", text(app, "xy_tv_phone_forgetpw"));

        // Uses the code the server sent to the bound phone.
        app.type("xy_cv_code_forgetpw", Platform.smsCodes.get("13900000006")[0]);
        app.type("xy_et_password_login", "new-pass06");
        app.tap("xy_btn_action_forgetpw");
        app.advance(3000);

        // The server holds the new password.
        assertEquals("new-pass06", a.password);
        assertInGame(app, a);
    }

    /**
     * Job 6, the other ways: an account without a bound phone is told so; manual appeal opens
     * customer service; app appeal opens the help page without the token app, the token app with it,
     * and the help page again once the token app is disabled.
     */
    @Test
    public void forgottenPasswordWithoutPhoneAndAppeals() {
        verified("nophone06", "secret06");
        AppDriver app = agreed();
        app.tap("xyyou_loginSwitch");
        app.tap("xyyou_btnForgetPassword");
        app.tap("xy_btn_zizhu_forgetpw");
        app.type("xy_et_account_forgetpw", "nophone06");
        app.tap("xy_btn_action_forgetpw");
        assertEquals("该账号未绑定手机", text(app, "xy_tv_status_forgetpw"));
        // Two backs return to the choice of recovery ways.
        app.back();
        app.back();

        app.tap("xy_btn_rengong_forgetpw");
        assertTrue(app.screen(), app.top() instanceof XYServiceActivity);
        app.tap("iv_serverquery_back");
        app.tap("xy_btn_app_forgetpw");
        assertTrue(app.screen(), app.top() instanceof XYHelpActivity);
        // The help page is opened with the key for the token app's appeal.
        assertEquals("ForgetVipApp_Android", app.top().getIntent().getStringExtra("10001"));
        app.back();

        // With the token app installed, the same button opens that app instead.
        AppDriver.install("com.xy.mobiletoken");
        app.tap("xy_btn_app_forgetpw");
        // This dialog button goes on to open the token app.
        app.tap("xyyou_tv_cancel_dialog");
        Intent opened = app.outside().get(app.outside().size() - 1);
        assertEquals("com.xy.mobiletoken", opened.getComponent().getPackageName());

        // A disabled token app counts as absent, so the help page opens again.
        RuntimeEnvironment.getApplication().getPackageManager().setApplicationEnabledSetting(
                "com.xy.mobiletoken", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        app.tap("xy_btn_app_forgetpw");
        app.tap("xyyou_tv_cancel_dialog");
        assertTrue(app.screen(), app.top() instanceof XYHelpActivity);
    }

    /**
     * Job 7: a login the server holds for the token app's dynamic code goes on once that code is
     * entered; the screen's button downloads the token app once the storage permission is granted.
     */
    @Test
    public void dynamicCodeAfterLogin() {
        Platform.Account a = verified("secure07", "secret07");
        a.loginStatus = "4";
        // A saved record logs in by itself at start, and the server holds it with status "4".
        saved(a, "0", 1000L, null);
        AppDriver app = agreed();
        assertTrue(app.screen(), app.top() instanceof XYDynamicPaswActivity);
        assertEquals("当前帐号：secure07", text(app, "tv_account"));
        app.tap("xyyou_bt_get_pasw");
        // Exactly one download was queued, the token app.
        assertEquals(1, shadowOf((DownloadManager) app.top().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        app.type("xyyou_verification_codeview", a.tokenAppCode);
        app.advance(3000);

        assertInGame(app, a);
    }

    /**
     * Job 8 with job 7's status check: the carrier's page shows the SIM's number masked and its
     * agreement links; login waits for the privacy box, then the server's status check passes and
     * that phone's account is in.
     */
    @Test
    public void oneClickLogin() {
        Platform.Account a = verified("ct08", "secret08");
        a.mobile = "18900000008";
        a.loginStatus = "2";
        // Puts a SIM with this number in the device, so the one-click page can show it masked.
        AppDriver.sim("46011", "18900000008");
        AppDriver app = agreed();
        assertEquals("189****0008", text(app, "ct_account_desensphone"));
        app.tap("ct_auth_privacy_text_dynamic", "天翼账号服务与隐私协议");
        // The privacy link opens a page with the carrier's own privacy url.
        assertEquals(CtAuth.getCtPrivacyUrl(), app.top().getIntent().getStringExtra("url"));
        assertEquals("服务与隐私协议", app.top().getIntent().getStringExtra("title"));
        app.back();

        app.tap("ct_account_login_btn");
        // Without the privacy box ticked, login is refused with a toast.
        assertTrue(app.toasts().toString(), app.toasts().contains("请先勾选协议"));
        app.tap("ct_auth_privacy_checkbox");
        app.tap("ct_account_login_btn");

        assertInGame(app, a);
    }

    /** Job 8: "other login" on the carrier's page leads to the login screen. */
    @Test
    public void oneClickOtherLogin() {
        // A SIM is present, so the one-click page shows first.
        AppDriver.sim("46011", "18900000018");
        AppDriver app = agreed();

        app.tap("ct_account_other_login_way");

        assertTrue(app.screen(), app.top() instanceof XYLoginDialogActivity);
    }
}
