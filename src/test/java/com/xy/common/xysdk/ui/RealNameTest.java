package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.mobile.xycq.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;

import stub.run.AppDriver;
import stub.run.FreshProcess;
import stub.server.Platform;
import stub.server.StubServer;

/** Real name, anti-addiction, phone binding and the risk check, with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    static final String ADULT_ID = "110101199003071233", MINOR_ID = "110101201201011231";

    @BeforeClass
    public static void up() {
        StubServer.start();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** The SDK keeps its session in statics, which outlive a test: the next launch starts logged out. */
    @After
    public void reset() throws IOException {
        // Server data changed by a test is not undone here, except for the two lines below.
        FreshProcess.reset();
        Platform.clock = Clock.systemDefaultZone();
        // A test sets 2 here; 1 is the value under which the real-name step can be closed.
        data("antiAddiction").addProperty("unsmz_limit_login", 1);
    }

    /** Login of an unverified account: the screen checks name and ID; an adult gets into the game. */
    @Test
    public void adultVerifiesAtLoginAndTheGameLoads() {
        // An empty ID also leaves the name empty, so login stops at the real-name screen.
        Platform.Account a = account("");
        AppDriver app = login(a);
        assertTrue(app.screen(), app.top() instanceof XYRealNameActivity);
        // Both attempts are refused with the toasts checked below, and the account keeps its empty
        // ID.
        verify(app, "Tom", ADULT_ID);
        verify(app, "张三", "11010119900307");
        assertTrue(app.toasts().toString(), app.toasts().containsAll(Arrays.asList("请输入正确的姓名", "请输入正确的身份证号码")));
        assertEquals("", a.idcard);

        verify(app, "张三", ADULT_ID);
        assertEquals("张三", a.realname);
        // The game URL carries the uid only once the game's login callback has run.
        assertTrue(app.screen(), gameUrl(app).contains("userid=" + a.uid));
    }

    /** Where the server lets real name be skipped, closing plays on unverified, with the trial's countdown. */
    @Test
    public void skippableRealNameLetsTheGuestPlayOnTrial() {
        Platform.Account guest = account("");
        AppDriver app = login(guest);
        app.tap("xyyou_iv_close");
        assertTrue(app.screen(), gameUrl(app).contains("userid=" + guest.uid));
        assertTrue(app.toasts().toString(), app.toasts().contains("试玩倒计时：60分钟"));
        assertEquals("0/60分钟", StringUtils.timeTips);
    }

    /** Where the server requires real name, closing only offers another account. */
    @Test
    public void requiredRealNameOnlyOffersAnotherAccount() throws Exception {
        // 2 makes real name required; reset() puts back 1.
        data("antiAddiction").addProperty("unsmz_limit_login", 2);
        AppDriver app = login(account(""));
        app.tap("xyyou_iv_close");
        assertTrue(app.screen(), app.top() instanceof XYRealNameActivity);
        assertTrue(app.screen(), app.screen().contains("确定切换其他账号？"));
        assertEquals("", gameUrl(app));
    }

    /** A minor verifying on a school day gets the closed-hours prompt, whose only way is out. */
    @Test
    public void minorOutsideTheHoursGetsThePromptAndCanOnlyLeave() {
        // A school-day afternoon, outside the hours when minors may play.
        at("2024-06-05T15:00");
        AppDriver app = login(account(""));
        verify(app, "李四", MINOR_ID);
        assertTrue(app.screen(), app.top() instanceof XYAntiAddictionActivity);
        // Only the rule is bold, so the highlighted part starts at the comma.
        assertEquals("，未成年人仅可在周五六日及节假日20至21时登录。", highlighted(app));

        // The two-argument tap picks the view that has this id and this text.
        app.tap("xyyou_bt_realname", "退出登录");
        app.tap("xyyou_tv_cancel_dialog", "确定");
        assertTrue(app.screen(), app.top() instanceof XYChangeAccountActivity);
        assertEquals("", gameUrl(app));
    }

    /** A verified minor in the hours plays, with the countdown and the quota the float ball shows. */
    @Test
    public void verifiedMinorInTheHoursPlaysWithCountdownAndQuota() {
        at("2024-06-07T20:10");
        Platform.Account a = account(MINOR_ID);
        // The float ball's quota shows 200 less this 30: 170/200.
        a.paidThisMonth = 30;
        AppDriver app = login(a);
        assertTrue(app.screen(), gameUrl(app).contains("userid=" + a.uid));
        assertTrue(app.toasts().toString(), app.toasts().contains("试玩倒计时：60分钟"));
        assertEquals("0/60分钟", StringUtils.timeTips);
        assertEquals("170/200", StringUtils.payTips);
    }

    /** Pictures in the settings: the server-themed screen opens instead and verifies the same way. */
    @Test
    public void themedScreenWhenTheSettingsGiveItsPictures() throws Exception {
        // The settings outlive the test, so finally clears the pictures for the tests after it.
        themedPictures("https://res.gamesdk.example/captcha/pic.png?n=2");
        try {
            Platform.Account a = account("");
            AppDriver app = login(a);
            // With the pictures set, the themed screen opens instead of XYRealNameActivity.
            assertTrue(app.screen(), app.top() instanceof XYNewRealNameActivity);
            app.type("xy_et_name_newrealnameActivity", "王五");
            app.type("xy_et_idcard_newrealnameActivity", ADULT_ID);
            app.tap("xy_iv_confirm_newrealnameActivity");
            assertEquals("王五", a.realname);
            assertTrue(app.screen(), gameUrl(app).contains("userid=" + a.uid));
        } finally {
            themedPictures("");
        }
    }

    /**
     * A guest whose trial runs out in the game is sent offline; verifying from that prompt closes the
     * real-name screen and the game goes on.
     */
    @Test
    public void guestSentOfflineVerifiesAndPlaysOn() {
        Platform.Account guest = account("");
        AppDriver app = sentOfflineToVerify(guest, "xyyou_iv_close");
        verify(app, "张三", ADULT_ID);
        assertEquals(ADULT_ID, guest.idcard);
        // The real-name screen has closed and nothing else is over the game.
        assertTrue(app.screen(), app.top() == game(app));
    }

    /** The same on the server-themed screen. */
    @Test
    public void guestSentOfflineVerifiesOnTheThemedScreen() throws Exception {
        themedPictures("https://res.gamesdk.example/captcha/pic.png?n=2");
        try {
            Platform.Account guest = account("");
            AppDriver app = sentOfflineToVerify(guest, "xy_iv_close_newrealnameActivity");
            app.type("xy_et_name_newrealnameActivity", "王五");
            app.type("xy_et_idcard_newrealnameActivity", ADULT_ID);
            app.tap("xy_iv_confirm_newrealnameActivity");
            assertEquals(ADULT_ID, guest.idcard);
            assertTrue(app.screen(), app.top() == game(app));
        } finally {
            themedPictures("");
        }
    }

    /** The settings' pictures of the server-themed real-name screen, all at the given URL ("" for none). */
    private static void themedPictures(String url) throws Exception {
        // All four keys are set together, each to the same URL.
        for (String key : new String[] {"realname_auth_icon", "realname_auth_confirm_icon", "realname_auth_input_icon", "realname_auth_close_icon"}) {
            data("settings").addProperty(key, url);
        }
    }

    /** The guest skips real name at login (its close), plays past the trial's hour and takes the prompt's way to verify. */
    private static AppDriver sentOfflineToVerify(Platform.Account guest, String close) {
        at("2024-06-07T10:00");
        AppDriver app = login(guest);
        // 61 minutes after login, one past the 60-minute trial, so closing the real-name screen
        // brings the prompt at once.
        at("2024-06-07T11:01");
        app.tap(close);
        assertTrue(app.screen(), app.top() instanceof XYAntiAddictionActivity);
        app.tap("xyyou_bt_realname", "立即实名");
        return app;
    }

    /** A player who skipped verifies from the user centre, which then shows the masked card. */
    @Test
    public void realNameFromTheUserCenterThenTheMaskedCard() {
        Platform.Account a = account("");
        AppDriver app = login(a);
        app.tap("xyyou_iv_close");
        XYSdk.getXYUserCenter(game(app));
        app.advance(0);
        app.tap("rl_usercenter_realname_bck");
        verify(app, "张三", ADULT_ID);
        assertEquals(ADULT_ID, a.idcard);
        assertTrue(app.screen(), app.top() instanceof XYUserCenterActivity);

        app.tap("rl_usercenter_realname_bck");
        assertTrue(app.screen(), app.top() instanceof XYRealNamedActivity);
        // Only the name's last character is shown.
        assertEquals("*三", ((TextView) app.find("xyyou_tv_identitycard_name")).getText().toString());
        // The first two and last two digits of the 18-digit ADULT_ID, with 14 stars between.
        assertEquals("11**************33", ((TextView) app.find("xyyou_tv_identitycard_id")).getText().toString());
    }

    /** The prompt of each user type: its texts with the rule highlighted, its links and its buttons. */
    @Test
    public void antiAddictionPromptForEachUserType() {
        AppDriver app = login(account(ADULT_ID));
        XYLoginCenter center = XYLoginCenter.instance();
        center.AntiAddictionDialog(game(app), 8, 1, 1, 0, 1);
        app.advance(0);
        // This prompt has no close button, so the game can be left only through its own buttons.
        assertNull(app.find("xyyou_iv_close"));
        assertEquals("未成年玩家可在周五、周六、周日和法定节假日每日20时至21时登录游戏", highlighted(app));
        app.tap("xyyou_tv_realname", "《国家新闻出版署");
        assertEquals("2", app.top().getIntent().getStringExtra("code"));
        app.tap("xyyou_iv_useragreementprivacy_back");
        app.tap("xyyou_tv_explain", "咨询客服");
        assertTrue(app.screen(), app.top() instanceof XYServiceActivity);
        app.tap("iv_serverquery_back");
        app.tap("xyyou_bt_realname", "退出游戏");
        app.tap("xyyou_tv_ok_dialog", "取消");

        String[] payRules = {"未满8岁不可充值。", "，未满16岁单次充值限50元。", "，16至18岁单次充值限100元。", "，未满16岁每月充值限200元。", "，16至18岁每月充值限400元。"};
        // Level n goes in both the third- and fourth-last arguments and shows payRules[n - 1] in
        // bold: level 2 shows the under-16 single-payment rule.
        for (int level = 1; level <= 5; level++) {
            // Each prompt opens over the one on top before it.
            center.AntiAddictionDialog(app.top(), 6, 1, level, level, 1);
            app.advance(0);
            assertEquals(payRules[level - 1], highlighted(app));
            assertTrue(app.screen(), app.screen().contains("知道了"));
        }
        center.AntiAddictionDialog(app.top(), 5, 1, 0, 1, 1);
        app.advance(0);
        assertEquals("您今日的游戏时长已经用完，请明日再来。", highlighted(app));
        assertTrue(app.screen(), app.screen().contains("退出登录"));

        center.AntiAddictionDialog(app.top(), 1, 1, 0, 0, 2);
        app.advance(0);
        app.tap("xyyou_iv_close");
        assertTrue(app.screen(), app.screen().contains("确定切换其他账号？"));
        app.tap("xyyou_tv_ok_dialog", "取消");
        center.AntiAddictionDialog(app.top(), 1, 1, 0, 0, 1);
        app.advance(0);
        Activity skippable = app.top();
        app.tap("xyyou_iv_close");
        // A closable prompt finishes itself when closed, and no switch-account question comes.
        assertTrue(app.screen(), app.finished().contains(skippable));

        center.AntiAddictionDialog(app.top(), 7, 1, 0, 0, 1);
        app.advance(0);
        assertEquals("充值前须完成实名认证。", highlighted(app));
        app.tap("xyyou_bt_realname", "立即实名");
        assertTrue(app.screen(), app.top() instanceof XYRealNameActivity);
    }

    /** From account management: bind a login phone with its SMS code, then change it to another. */
    @Test
    public void bindThenChangeTheLoginPhone() {
        Platform.Account a = account(ADULT_ID);
        AppDriver app = login(a);
        XYSdk.getXYUserCenter(game(app));
        app.advance(0);
        app.tap("tv_usercener_txt");
        app.tap("xyyou_lly_loginphone_click");
        app.type("xyyou_edit_input_mobile", "13800001111");
        app.tap("xyyou_bt_input_mobile");
        // The code sent to this phone; verifying it binds the phone to the account.
        app.type("xyyou_verificationcodeview", Platform.smsCodes.get("13800001111")[0]);
        assertEquals("13800001111", a.mobile);
        assertTrue(app.screen(), app.top() instanceof XYAccountManagementActivity);
        // Masked as the first 3 digits, 4 stars and the last 4.
        assertTrue(app.screen(), app.screen().contains("138****1111"));

        app.tap("xyyou_lly_loginphone_click");
        app.tap("xyyou_bt_inbind_phone", "立即换绑");
        // Changing phones first takes a code sent to the phone already bound.
        app.type("xyyou_verificationcodeview", Platform.smsCodes.get("13800001111")[0]);
        app.type("xyyou_edit_input_mobile", "13900002222");
        app.tap("xyyou_bt_input_mobile");
        app.type("xyyou_verificationcodeview", Platform.smsCodes.get("13900002222")[0]);
        assertEquals("13900002222", a.mobile);
        assertTrue(app.screen(), app.screen().contains("139****2222"));
    }

    /**
     * After a password reset with the "xy" risk platform: a slide given up is refused, one that
     * ends at the gap passes and the reset screen goes on to log in.
     */
    @Test
    public void ownSlideCaptchaAfterAPasswordReset() throws Exception {
        Platform.Account a = account(ADULT_ID);
        AppDriver app = riskCheckAfterReset("xy", a);
        assertTrue(app.screen(), app.top() instanceof XYSwipCaptchaActivity);
        app.tap("iv_query_back");
        // Leaving the slide captcha counts as a failed check.
        assertTrue(app.toasts().toString(), app.toasts().contains("验证失败，请重试"));

        // The reset screen is still open, so the check runs again on it.
        Activity reset = riskCheck(app, a);
        SeekBar bar = (SeekBar) app.find("dragBar");
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // gapX is read by its private field name, so renaming that field breaks this line. A
        // progress equal to it ends the slide at the gap.
        bar.setProgress(ReflectionHelpers.<Integer>getField(app.find("swipeCaptchaView"), "gapX"));
        Thread.sleep(200);
        drag.onStopTrackingTouch(bar);
        app.advance(4000);
        assertTrue(app.screen(), app.finished().contains(reset));
    }

    /**
     * With "shumei": a new device must pass Shumei's captcha (closing it is told as a refusal); a
     * pass trusts the device, and the reset screen goes on to log in.
     */
    @Test
    public void shumeiCaptchaTrustsTheDevice() throws Exception {
        Platform.Account a = account(ADULT_ID);
        AppDriver app = riskCheckAfterReset("shumei", a);
        app.tap("xy_btn_close_captcha");
        assertTrue(app.toasts().toString(), app.toasts().contains("验证已取消"));
        // A refused captcha trusts no device.
        assertTrue(a.trustedDevices.isEmpty());

        Activity reset = riskCheck(app, a);
        ((ViewGroup) app.find("xy_ll_xywebview_captcha")).getChildAt(0).performClick();
        // Runs the steps delayed after the pass; the reset screen has finished only after them.
        app.advance(4000);
        // Exactly one device is trusted.
        assertEquals(1, a.trustedDevices.size());
        assertTrue(app.screen(), app.finished().contains(reset));
    }

    /**
     * With "shumei" on a new device, a player with a phone proves it by SMS: to the security phone
     * (the code sent first, the phone login then), or to the login phone by the phone login.
     */
    @Test
    public void shumeiSmsStepsOpenThePhoneLogin() throws Exception {
        Platform.Account a = account(ADULT_ID);
        a.bindPhone = "13700003333";
        AppDriver app = riskCheckAfterReset("shumei", a);
        // The code goes to the security phone before any tap.
        assertTrue(app.screen(), Platform.smsCodes.containsKey("13700003333"));
        // The two routes differ in this intent extra: 10 here and 9 below.
        assertEquals(10, app.top().getIntent().getIntExtra("code", 0));

        // Leaves the phone login so the reset screen can take the second check.
        app.back();
        // b has a login phone but no security phone.
        Platform.Account b = account(ADULT_ID);
        b.mobile = "13600004444";
        riskCheck(app, b);
        assertEquals(9, app.top().getIntent().getIntExtra("code", 0));
    }

    static Platform.Account account(String idcard) {
        Platform.Account a = Platform.addAccount(Platform.freeAccountName(), "pass1234");
        a.idcard = idcard;
        a.realname = idcard.isEmpty() ? "" : "张三";
        return a;
    }

    /** From the launcher: the agreement, then account login on the login screen. */
    static AppDriver login(Platform.Account a) {
        AppDriver app = AppDriver.launch();
        app.tap("tv_xyyou_agree");
        app.tap("xyyou_loginSwitch");
        app.type("xyyou_accountEdit", a.account);
        app.type("xyyou_passwordEdit", a.password);
        app.tap("xyyou_btnAction");
        return app;
    }

    private static void verify(AppDriver app, String name, String idcard) {
        app.type("et_name", name);
        app.type("et_card", idcard);
        app.tap("bt_ok");
    }

    private static MainActivity game(AppDriver app) {
        return (MainActivity) app.activities().get(0);
    }

    /** What the game shell loaded once the game's login callback ran ("" before). */
    private static String gameUrl(AppDriver app) {
        // Null until the game's login callback has loaded a page.
        String url = game(app).nativeAndroid.getUrl();
        return url == null ? "" : url;
    }

    /** The bold part of the prompt's first text. */
    private static String highlighted(AppDriver app) {
        Spanned text = (Spanned) ((TextView) app.find("xyyou_tv_realname")).getText();
        // Only the first bold span is read; a prompt with none throws
        // ArrayIndexOutOfBoundsException.
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        return text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString();
    }

    /** The platform's clock at that local time. */
    private static void at(String localDateTime) {
        ZoneId zone = ZoneId.systemDefault();
        // The default zone on both sides, so the clock reads exactly the local time given.
        Platform.clock = Clock.fixed(LocalDateTime.parse(localDateTime).atZone(zone).toInstant(), zone);
    }

    /**
     * Changes to this object change what the server sends from then on.
     */
    private static JsonObject data(String section) throws IOException {
        return Platform.data(section).getAsJsonObject();
    }

    /**
     * The reset screen over the login screen, with the settings' risk check on for resets (action
     * 2), and its check run. Nothing opens that screen yet, and its steps before the check use the
     * login issue's endpoints: the check is called as its last step calls it.
     */
    private static AppDriver riskCheckAfterReset(String platform, Platform.Account a) throws Exception {
        JsonObject settings = data("settings");
        settings.addProperty("risk_control_status", "1");
        settings.addProperty("risk_control_plat", platform);
        // Action 2 only, the one riskCheck passes.
        settings.add("risk_control_select", JsonParser.parseString("[\"2\"]"));
        try {
            AppDriver app = AppDriver.launch();
            app.tap("tv_xyyou_agree");
            // Opened directly over the login screen.
            app.top().startActivity(new Intent(app.top(), XYForgetPWActivity.class));
            app.advance(0);
            riskCheck(app, a);
            return app;
        } finally {
            // Put back on return as well as on failure, so no other test runs with this risk
            // setup.
            settings.addProperty("risk_control_status", "0");
            settings.addProperty("risk_control_plat", "xy");
            settings.add("risk_control_select", new JsonArray());
        }
    }

    private static Activity riskCheck(AppDriver app, Platform.Account a) throws Exception {
        Activity reset = null;
        // The last reset screen found is used; with none, reset stays null and invoke throws
        // NullPointerException.
        for (Activity open : app.activities()) if (open instanceof XYForgetPWActivity) reset = open;
        // The private method is found by its name and exact parameter types; a change to either
        // throws NoSuchMethodException.
        Method check = XYForgetPWActivity.class.getDeclaredMethod("verifyRiskControl", String.class, String.class, int.class);
        check.setAccessible(true);
        // 2 must match the action listed in risk_control_select, or the check stays off.
        check.invoke(reset, a.account, a.password, 2);
        app.advance(0);
        return reset;
    }
}
