package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.mobile.xycq.MainActivity;
import com.ys.floatingitem.ScreenUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.run.AppDriver;
import stub.run.FreshProcess;
import stub.server.Platform;
import stub.server.StubServer;

/** The float ball and the screens it leads to, played from the launcher with the backend stand-in up. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private static final String PASSWORD = "secret123";
    /**
     * Static so account names stay distinct across every test of the class: the first login gets
     * xyuc1000, the next xyuc1001, and so on.
     */
    private static int accounts;
    private Platform.Account account;
    private JsonObject savedSettings;
    /**
     * Names of the XYLoginCallback methods the SDK calls after login, in call order. The proxy set
     * in logIn fills it.
     */
    private final List<String> gameCalls = new ArrayList<>();

    @BeforeClass
    public static void up() {
        StubServer.start();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** The platform's switch codes for these tests: three tiles and "more"; 9 offers cancelling. */
    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        // Copied before anything is changed, so tearDown can write back each key this test or
        // setUp altered.
        savedSettings = settings().deepCopy();
        // Replaces the switch set for every test here. The grid and "more" asserts depend on
        // exactly these codes.
        settings().add("floatSwitchSet", new Gson().toJsonTree(Arrays.asList("1", "3", "4", "5", "6", "7", "8", "9")));
    }

    /** Leaves the platform and the SDK's statics as a fresh process has them, for the tests after. */
    @After
    public void tearDown() throws Exception {
        // Only keys present before setUp are written back.
        for (String key : savedSettings.keySet()) {
            settings().add(key, savedSettings.get(key));
        }
        FreshProcess.reset();
    }

    @Test
    public void ballDocksHidesOnTheTargetAndComesBackWithAShake() {
        StringUtils.timeTips = "15分钟"; // today's online time as getGameOnlineTimeInfo writes it: no '/'
        AppDriver app = launchAndLogIn();
        assertNotNull(app.screen(), ball(app));
        int width = ScreenUtils.getScreenWidth(app.top());

        // over the hide target and away again, dropped on the right: docked right, the place kept
        app.drag("xygame_float_iv", width / 2, 100, width * 3 / 4, 300);
        // Docked right puts the ball's x one ball width in from the right edge. The saved location
        // must equal it.
        assertEquals(width - ScreenUtils.ballWidth, XYFloatingItems.get().getX());
        assertEquals(XYFloatingItems.get().getX(), XYFloatingItems.getLastLocation(app.top())[0]);
        app.drag("xygame_float_iv", width / 4, 300);
        assertEquals(0, XYFloatingItems.get().getX());
        // After several drags there is still exactly one hide target in the window.
        assertEquals(1, count(app.top().getWindow().getDecorView(), id("iv_hide")));

        // dropped on the target: hidden, and the shake tip shows; the game's resume keeps it hidden
        app.drag("xygame_float_iv", width / 2, 100);
        // The first hide opens the shake tip instead of going back to the game.
        assertTrue(app.screen(), app.top() instanceof XYMobileShakeActivity);
        // This tick is what lets the second hide below go straight back to the game without the
        // tip.
        app.tap("xyyou_lly_mobileshakeclick");
        app.tap("xyyou_bt_mobileshake");
        assertTrue(app.top() instanceof MainActivity);
        assertNull(app.screen(), ball(app));

        // a shake while the game is in the background does nothing; back in the game, one does
        app.home();
        app.shake();
        app.reopen();
        assertNull(app.screen(), ball(app));
        app.shake();
        assertNotNull(app.screen(), ball(app));

        // hidden again: "don't remind again" was ticked
        app.drag("xygame_float_iv", width / 2, 100);
        assertNull(ball(app));
        assertTrue(app.screen(), app.top() instanceof MainActivity);
    }

    @Test
    public void ballOpensTheUserCenterWithItsGridAndAccountSwitch() {
        // The role sent next with code 1004 supplies the sid, role name and role id that the
        // customer service URL below carries.
        AppDriver app = launchAndLogIn();
        ((MainActivity) app.top()).nativeAndroid.callFromGame("1004",
                "{\"sid\":\"s7\",\"serverName\":\"七区\",\"roleName\":\"龙骑\",\"level\":\"1\",\"roleId\":\"r88\"}");
        openUserCenter(app);
        // The ball is taken away while the user center is open.
        assertNull(ball(app));
        assertEquals(account.account, text(app, "tv_usercenter_phone"));
        assertEquals("UID " + account.uid, text(app, "tv_usercenter_uid_name"));
        assertEquals("已实名", text(app, "tv_usercenter_relaname"));
        app.tap("rl_usercenter_uid_bck");
        // Only the uid is copied, without the "UID " prefix shown on screen.
        assertEquals(account.uid, clipboard(app));
        assertTrue(app.toasts().contains("UID已复制"));

        // codes 1 3 4 5 6 7 8 9: three tiles and "more"; 9 makes none
        assertEquals(Arrays.asList(account.account, "游戏礼包", "客服", "更多功能"), texts(app.top(), "tv_usercener_txt"));
        app.tap("tv_usercener_txt", "更多功能");
        assertEquals(Arrays.asList("游戏助手", "首页", "刷新", "实名认证"), texts(app.top(), "tv_usercener_txt"));
        app.tap("tv_usercener_txt", "首页");
        app.tap("tv_usercener_txt", "刷新");
        // Home and refresh go to the game's callback, and nothing else has reached it yet. This
        // makes onLogout the third entry.
        assertEquals(Arrays.asList("indexWeb", "refresh"), gameCalls);
        app.tap("iv_query_back");

        // help: customer service with user, game, server and role; Back goes back in the page
        app.tap("iv_zi_account");
        // The role name reaches the URL percent-encoded as UTF-8.
        String url = loaded(app, "xyyou_wv_webview");
        assertEquals("https://www.gamesdk.example/kfsys?type=h5&uid=" + account.uid + "&gid=324&sid=s7&rolename=%E9%BE%99%E9%AA%91"
                + "&is_simulator=" + StringUtils.isSimulatorid + "&xattach=" + StringUtils.xattach + "&roleid=r88", url);
        app.back();
        assertTrue(app.top() instanceof XYServiceActivity);
        app.tap("iv_serverquery_back");

        app.tap("rl_usercenter_switch_bck");
        // This button confirms the switch. The game is then told onLogout and the ball stays gone.
        app.tap("xyyou_tv_cancel_dialog");
        assertEquals("onLogout", gameCalls.get(2));
        assertNull(ball(app));
        assertTrue(app.screen(), app.top() instanceof XYChangeAccountActivity);
    }

    @Test
    public void accountManagementSetsThePasswordAndOffersCancelling() {
        AppDriver app = launchAndLogIn();
        openUserCenter(app);
        app.tap("tv_usercener_txt", account.account);
        // The rows for an account that has a password and no bound phones.
        assertEquals("立即绑定", text(app, "xyyou_tv_loginphone_click"));
        assertEquals("立即绑定", text(app, "xyyou_tv_encryptedphone_click"));
        assertEquals("已设置", text(app, "xyyou_tv_loginpassword_prompt"));

        app.tap("xyyou_tv_loginpassword_click");
        // With a wrong old password and a mismatched repeat, the mismatch is reported first. The
        // old password is checked only once the new ones agree.
        app.type("xy_et_oldpassword_setpassword", "wrong1");
        app.type("xy_et_password_setpassword", "newpass1");
        app.type("xy_et_passwordagain_setpassword", "newpass2");
        app.tap("xy_btn_action_setpassword");
        assertTrue(app.screen(), app.screen().contains("两次输入的密码不一致"));
        app.type("xy_et_passwordagain_setpassword", "newpass1");
        app.tap("xy_btn_action_setpassword");
        assertTrue(app.screen(), app.screen().contains("原密码错误"));
        app.type("xy_et_oldpassword_setpassword", PASSWORD);
        app.tap("xy_btn_action_setpassword");
        // The request changes the platform's account object itself.
        assertEquals("newpass1", account.password);
        assertTrue(app.screen(), app.top() instanceof XYAccountManagementActivity);

        // a phone account without a password: the rows change when the screen comes back
        account.mobile = "13712345678";
        account.password = "";
        app.tap("xyyou_lly_loginphone_click");
        assertEquals("2", app.top().getIntent().getStringExtra("code"));
        app.tap("iv_query_back");
        // The mobile number keeps its first three and last four digits.
        assertEquals("137****5678", text(app, "xyyou_tv_loginphone_prompt"));
        assertEquals("换绑手机", text(app, "xyyou_tv_loginphone_click"));
        assertEquals("设置密码", text(app, "xyyou_tv_loginpassword_click"));
        app.tap("xyyou_tv_loginpassword_click");
        // With no password set, the form has no old-password field.
        assertNull(app.find("xy_et_oldpassword_setpassword"));
        app.type("xy_et_password_setpassword", "newpass3");
        app.type("xy_et_passwordagain_setpassword", "newpass3");
        app.tap("xy_btn_action_setpassword");
        assertEquals("newpass3", account.password);

        app.tap("xyyou_tv_logoutaccount_click");
        // The cancellation page gets the uid and the current token.
        assertEquals("https://www.gamesdk.example/page/cancel-account.html?uid=" + account.uid + "&token=" + account.token,
                loaded(app, "wb_app_download"));
    }

    @Test
    public void giftsWantABoundPhoneForPhonePacksAndGiveCodes() {
        AppDriver app = launchAndLogIn();
        openUserCenter(app);
        app.tap("tv_usercener_txt", "游戏礼包");
        // The phone pack is listed first. Without a bound phone its action gives no code.
        assertEquals(Arrays.asList("手机绑定礼包", "新手礼包"), texts(app.top(), "xy_tv_gift_name"));
        app.tap("xy_tv_gift_action");
        assertTrue(app.screen(), app.screen().contains("绑定手机后才能领取本礼包哦~"));
        assertTrue(account.giftCodes.isEmpty());

        // Bound on the platform only; the next tap asks the platform again.
        account.bindPhone = "13712345678";
        app.tap("xy_tv_gift_action");
        // The code the platform issued for this gift is the one the row now shows.
        String code = account.giftCodes.get("102");
        assertEquals(Arrays.asList(code), texts(app.top(), "xy_tv_gift_content"));
        // A second tap on a claimed gift copies its code instead of claiming again.
        app.tap("xy_tv_gift_action");
        assertEquals(code, clipboard(app));
        assertTrue(app.toasts().contains("礼包码已复制"));

        app.tap("xy_lefttitle_head");
        app.tap("xy_tv_gift_action");
        assertTrue(app.screen(), app.screen().contains("您已领取过该礼包"));
    }

    @Test
    public void memberAppPageOpensTheInstalledApp() throws Exception {
        AppDriver app = launchAndLogIn();
        openUserCenter(app);
        app.tap("tv_usercener_txt", "更多功能");
        app.tap("tv_usercener_txt", "游戏助手");
        Activity help = app.top();
        assertEquals("BallFunction_DownApp_Android", help.getIntent().getStringExtra("10001"));
        assertEquals("https://token.sdkportal.example/Lpage/index.html", loaded(app, "wb_app_download"));

        // The page's iosToast call tells an Android user to pick the Android download.
        app.page("wb_app_download", "iosToast");
        assertTrue(app.toasts().contains("当前为安卓设备，请选择【安卓下载】"));

        // installed with no launcher entry: nothing is started
        PackageInfo token = new PackageInfo();
        token.packageName = "com.xy.mobiletoken";
        token.applicationInfo = new ApplicationInfo();
        shadowOf(app.top().getPackageManager()).installPackage(token);
        // Counted first, so only intents started by this call are compared.
        int started = app.outside().size();
        app.page("wb_app_download", "appDownload");
        assertTrue(app.screen(), app.top() == help && app.outside().size() == started);

        AppDriver.install("com.xy.mobiletoken");
        app.page("wb_app_download", "appDownload");
        assertEquals(new ComponentName("com.xy.mobiletoken", "com.xy.mobiletoken.Main"), app.outside().get(app.outside().size() - 1).getComponent());
    }

    @Test
    public void noticeAtStartThenLoginThenThePrivacyUpdateConsent() throws Exception {
        // With notice_show 1, the notice page opens at launch, before the login screen.
        settings().addProperty("notice_show", "1");
        Context context = RuntimeEnvironment.getApplication();
        // Agreed before, to version 0: launch shows no first-time agreement, and login shows the
        // update prompt.
        PreferenceUtils.setUserAgreem(context, true);
        PreferenceUtils.setAgreementVersion(context, "0"); // agreed to an older version
        AppDriver app = AppDriver.launch();
        assertEquals("https://www.gamesdk.example/page/notice.html", loaded(app, "web_noticeActivity"));
        app.tap("xyyou_iv_close");
        assertTrue(app.screen(), app.top() instanceof XYLoginDialogActivity);

        logIn(app);
        assertTrue(app.screen(), app.top() instanceof XYUserAgreementActivity);
        assertEquals("用户协议更新提示", text(app, "xyyou_tv_title"));
        assertEquals("https://www.gamesdk.example/page/privacy-update.html", loaded(app, "xyyou2_web_Activity"));
        app.tap("tv_xyyou_agree");
        assertTrue(app.screen(), app.top() instanceof MainActivity);
        assertFalse(StringUtils.isNewUserAgreem);
        // Agreeing stores version 1 and clears the new-agreement flag.
        assertEquals("1", PreferenceUtils.getAgreementVersion(context));
    }

    @Test
    public void agreementViewerAndThePagesAGameOpens() throws Exception {
        AppDriver app = AppDriver.launch();
        app.tap("xyyou_tv_useragreement_privacy", "《用户协议及隐私协议》");
        assertEquals("用户协议及隐私协议", text(app, "xyyou_tv_useragreementprivacytitle"));
        assertEquals("https://www.gamesdk.example/page/agreement.html", loaded(app, "xyyou_useragreementprivacy_webview"));
        // The right title switches the viewer from the agreement page to the privacy page.
        app.tap("xy_righttitle_head");
        assertEquals("https://www.gamesdk.example/page/privacy.html", loaded(app, "xyyou_useragreementprivacy_webview"));
        app.tap("xyyou_iv_useragreementprivacy_back");
        app.tap("tv_xyyou_agree");

        // The first activity is the game's. The pages below are started from it, as the game would
        // start them.
        Activity game = app.activities().get(0);
        game.startActivity(new Intent(game, XYUserAgreementPrivacyActivity.class).putExtra("code", "2"));
        app.advance(100);
        assertEquals("通知详情", text(app, "xyyou_tv_useragreementprivacytitle"));
        assertEquals("https://www.gamesdk.example/page/anti-addiction.html", loaded(app, "xyyou_useragreementprivacy_webview"));
        app.tap("xyyou_iv_useragreementprivacy_back");

        String points = "https://www.gamesdk.example/page/points.html?uid=7";
        game.startActivity(new Intent(game, XYGPointsActivity.class).putExtra("url", points));
        app.advance(100);
        Activity page = app.top();
        // The page's "JS" interface. Calling xyclosewebview on it, as the page would, must finish
        // the activity.
        Object js = shadowOf((WebView) app.find("xyyou2_web_Activity")).getJavascriptInterface("JS");
        assertEquals(points, loaded(app, "xyyou2_web_Activity"));
        js.getClass().getMethod("xyclosewebview").invoke(js);
        app.advance(100);
        assertTrue(app.finished().contains(page));

        game.startActivity(new Intent(game, XYQRActivity.class));
        app.advance(100);
        // The loading view is gone once the code image is set.
        assertNull(app.find("xyyou_loadingProgress"));
        assertEquals(144, ((BitmapDrawable) ((ImageView) app.find("xyyou_qrcode")).getDrawable()).getBitmap().getWidth());
        // A tap on the background closes the code screen.
        app.tap("xyyou_background");
        assertFalse(app.top() instanceof XYQRActivity);
    }

    private static JsonObject settings() throws Exception {
        return Platform.data("settings").getAsJsonObject();
    }

    /** The SDK's session state as a fresh process has it. */

    /** A verified adult logs in on the login screen with account and password, past the agreement. */
    private AppDriver launchAndLogIn() {
        AppDriver app = AppDriver.launch();
        app.tap("tv_xyyou_agree");
        logIn(app);
        return app;
    }

    private void logIn(AppDriver app) {
        // Each login registers a fresh account, so no two tests share one.
        account = Platform.addAccount("xyuc" + (1000 + accounts++), PASSWORD);
        account.realname = "张三";
        account.idcard = "110101199001011237";
        // Switches to the account and password form.
        app.tap("xyyou_loginSwitch");
        app.type("xyyou_accountEdit", account.account);
        app.type("xyyou_passwordEdit", PASSWORD);
        app.tap("xyyou_btnAction");
        final XYLoginCallback game = XYLoginCenter.callback;
        // Wrapped only after login, so the login itself is not recorded. Every later call is
        // recorded by name, then passed to the game's own callback.
        XYLoginCenter.callback = (XYLoginCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{XYLoginCallback.class}, (proxy, method, args) -> {
                    gameCalls.add(method.getName());
                    return method.invoke(game, args);
                });
    }

    private static View ball(AppDriver app) {
        return app.find("xygame_float_iv");
    }

    /** Taps the ball as a finger does until the user center opens (a tap first brings a half-hidden ball out). */
    private static void openUserCenter(AppDriver app) {
        // At most two touches: the first may only bring out a half-hidden ball. The loop stops as
        // soon as the game is no longer on top.
        for (int i = 0; i < 2 && app.top() instanceof MainActivity; i++) {
            app.touch("xygame_float_iv");
        }
        assertTrue(app.screen(), app.top() instanceof XYUserCenterActivity);
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private static String loaded(AppDriver app, String id) {
        return shadowOf((WebView) app.find(id)).getLastLoadedUrl();
    }

    private static String clipboard(AppDriver app) {
        ClipboardManager clipboard = (ClipboardManager) app.top().getSystemService(Context.CLIPBOARD_SERVICE);
        // getPrimaryClip is null when nothing was copied, so this throws in that case.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static int id(String name) {
        Context context = RuntimeEnvironment.getApplication();
        // getIdentifier gives 0 for an unknown name, so a misspelt id makes texts return an empty
        // list.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** The texts of the shown views with this id in the activity, in view order. */
    private static List<String> texts(Activity activity, String idName) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id(idName), out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        // A view that is not visible skips its whole subtree, so tiles of a page not shown are
        // left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == id && view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    /**
     * Unlike collect, this counts views with the id whatever their visibility.
     */
    private static int count(View view, int id) {
        int n = view.getId() == id ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), id);
        }
        return n;
    }
}
