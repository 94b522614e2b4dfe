package com.xy.mobile.xycq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.widget.TextView;

import com.sh.data.APPConfig;
import com.sh.utils.FileTool;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYSdkPresenter;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.run.AppDriver;
import stub.run.FreshProcess;
import stub.server.GameShell;
import stub.server.Platform;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    /**
     * The role for the game codes below. Its sid 7, role name and level 13 appear in the reports.
     */
    static final String ROLE = "{\"sid\":\"7\",\"serverName\":\"一区\",\"roleId\":\"r9\",\"roleName\":\"剑客\",\"level\":\"13\"}";

    /** The platform has the game report to Toutiao and Kuaishou (read as the app is made, before each test). */
    static final String[] CHANNEL = {"tappid", "9001", "tappname", "xycq_tt", "kappid", "9002", "kappname", "xycq_ks"};

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start();
        for (int i = 0; i < CHANNEL.length; i += 2) {
            Platform.data("config").getAsJsonObject().addProperty(CHANNEL[i], CHANNEL[i + 1]);
        }
    }

    @AfterClass
    public static void down() throws Exception {
        for (int i = 0; i < CHANNEL.length; i += 2) {
            // Emptied after the class, so later classes see no channel ids.
            Platform.data("config").getAsJsonObject().addProperty(CHANNEL[i], "");
        }
        StubServer.stop();
    }

    /**
     * As in a new process, before and after each test, whatever a test left in the SDK's statics: no one logged
     * in, no login screen open, no activity started.
     */
    @Before
    @After
    public void newProcess() {
        FreshProcess.reset();
    }

    /** Launch, agree, and the login screen's one-key account (a verified adult) into the game. */
    static AppDriver enterGame() {
        AppDriver app = AppDriver.launch();
        app.tap("tv_xyyou_agree");
        // The one-key screen must be up, with an account name filled in.
        assertTrue(app.screen(), app.find("xyyou_accountEdit") != null);
        // The prefilled account is already on the platform. It is made a verified adult before
        // entering.
        Platform.Account a = Platform.accounts.get(((TextView) app.find("xyyou_accountEdit")).getText().toString());
        a.realname = "张三";
        a.idcard = "110101199001011237";
        app.tap("xyyou_btnAction");
        app.tap("xyyou_btnAction");
        assertTrue(app.screen(), app.top() instanceof MainActivity);
        return app;
    }

    static MainActivity game(AppDriver app) {
        // The game's activity is first in the stack, whatever is on top.
        return (MainActivity) app.activities().get(0);
    }

    /** The last message sent to the game under name, or null. */
    static String lastToGame(EgretNativeAndroid egret, String name) {
        String last = null;
        for (String[] m : egret.getMessagesToGame()) {
            // Keeps scanning, so the latest message of that name wins.
            if (m[0].equals(name)) last = m[1];
        }
        return last;
    }

    static Map<String, String> lastReport(String path) {
        List<Map<String, String>> sent = GameShell.reportsTo(path);
        // Fails naming the path, not with an index error, when nothing was sent.
        assertFalse("nothing sent to " + path, sent.isEmpty());
        return sent.get(sent.size() - 1);
    }

    /** Job 1: the game's messages reach the role reports, the clipboard, the browser, the log, the insets and logout. */
    @Test
    public void gameMessagesReachTheReportsTheDeviceAndLogout() throws Exception {
        AppDriver app = enterGame();
        MainActivity main = game(app);
        EgretNativeAndroid egret = main.nativeAndroid;
        String uid = XYLoginCenter.getUser().id;
        // The URL has userid straight after the query mark, and Token as a middle parameter.
        assertTrue(egret.getUrl(), egret.getUrl().startsWith(APPConfig.ins.getAPP_gameUrl() + "?userid=" + uid + "&"));
        assertTrue(egret.getUrl(), egret.getUrl().contains("&Token=" + XYLoginCenter.getUser().token + "&"));

        egret.callFromGame("1002", ROLE);
        egret.callFromGame("1004", ROLE);
        egret.callFromGame("1005", ROLE);
        egret.callFromGame("1001", ROLE);
        egret.callFromGame("1011", "礼包码 ABC");
        egret.callFromGame("1012", "https://www.game.example/forum");
        egret.callFromGame("@onJSError", "boom");
        // Lets the queued reports and the browser intent go out before the checks.
        app.advance(100);

        Map<String, String> sent = lastReport("/sdkv3/role/loginGame");
        assertEquals(uid + " 324 7", sent.get("uid") + " " + sent.get("gameid") + " " + sent.get("sid"));
        sent = lastReport("/sdkv3/role/createRole");
        assertEquals(uid + " 324 剑客 7 1", sent.get("uid") + " " + sent.get("gameid") + " " + sent.get("rolename") + " " + sent.get("sid") + " " + sent.get("level"));
        sent = lastReport("/sdkv3/role/upgradeRole");
        assertEquals(uid + " r9 剑客", sent.get("uid") + " " + sent.get("roleid") + " " + sent.get("rolename"));
        sent = lastReport("/sdkv3/role/roleLog");
        assertEquals(uid + " 剑客 7 13 0", sent.get("uid") + " " + sent.get("rolename") + " " + sent.get("sid") + " " + sent.get("level") + " " + sent.get("iscreate"));
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("礼包码 ABC", clip.getPrimaryClip().getItemAt(0).getText().toString());
        Intent link = app.outside().get(app.outside().size() - 1);
        assertEquals(Intent.ACTION_VIEW + " https://www.game.example/forum", link.getAction() + " " + link.getDataString());
        // The log file is named by uid and the current hour of day.
        String log = FileTool.readFile(APPConfig.ins.getAPP_logPath() + uid + new java.util.Date().getHours() + ".log");
        assertTrue(log, log.contains("[ERROR]  Get @onJSError: boom\n"));

        // a notch of 90 px on the left: only the left inset is scaled to the game's 1136 wide screen
        main.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(
                new DisplayCutout(Insets.of(90, 0, 0, 0), new Rect(0, 200, 90, 340), null, null, null)).build());
        egret.callFromGame("ReqGetUserName", "");
        int width = main.getResources().getDisplayMetrics().widthPixels;
        // Example: on a 1920 px wide screen, 90 * 1136 / 1920 = 53 by integer division.
        assertEquals("0:0:" + 90 * 1136 / width + ":0:", lastToGame(egret, "ResSafeInsetTop"));
        // Counted first, so only the messages the turns send are checked.
        int sent0 = egret.getMessagesToGame().size();
        // Only two of the four turns reach the game, first as 90 and then as 270.
        for (int angle : new int[]{85, 180, 5, 265}) {
            main.myOrientation.onOrientationChanged(angle);
        }
        List<String[]> turns = egret.getMessagesToGame().subList(sent0, egret.getMessagesToGame().size());
        assertEquals(2, turns.size());
        assertEquals("90 270", turns.get(0)[1] + " " + turns.get(1)[1]);

        // 1003 logs out. The user is cleared, the game paused, another screen is on top, and the
        // game's background view stays.
        egret.callFromGame("1003", "");
        app.advance(100);
        assertNull(XYLoginCenter.getUser());
        assertTrue(egret.isPaused());
        assertTrue(app.screen(), main.findViewById(R.id.bg) != null && app.top() != main);
    }

    /**
     * Job 2: a newer version is downloaded from the zip server and unpacked into the game, the unpacked config
     * then asks for a newer APK, "1009" restarts the game on an in-game version, "1025" goes back to the APK's.
     */
    @Test
    public void hotUpdateUnpacksTheNewVersionSwitchesAndClears() throws Exception {
        Path zips = Files.createTempDirectory("zipserver");
        // The version list, a zip with the game files, and a zip whose config asks for baseVersion
        // 2.
        write(zips.resolve("xycq/1.0.1/adreversion.txt"), "1.0.0\n1.0.1\n".getBytes("UTF-8"));
        write(zips.resolve("xycq/1.0.1/1.0.1.zip"), zip("js/main.js", "v101"));
        write(zips.resolve("xycq/1.0.1/1.0.1_1.zip"), zip("config", "{\"baseVersion\":2}"));
        GameShell.serveFiles(zips);
        AppDriver app = enterGame();
        EgretNativeAndroid egret = game(app).nativeAndroid;
        String gameDir = APPConfig.ins.getAPP_gameDir();

        egret.callFromGame("ReqGetVersion", "1.0.1");
        app.advance(100);
        assertEquals("1.0.1", lastToGame(egret, "ResVersionFinish"));
        assertEquals("v101", FileTool.readFile(gameDir + "js/main.js"));
        // The unpacked version is recorded in the game dir.
        assertEquals("1.0.1", FileTool.readFile(gameDir + "/version"));

        // Asking again now reads the unpacked config, whose baseVersion 2 asks for a newer APK.
        egret.callFromGame("ReqGetVersion", "1.0.1");
        app.advance(100);
        assertEquals("2_1", lastToGame(egret, "ResNeedLoadNewAPP"));
        assertTrue(app.toasts().contains("请下载最新游戏客户端"));

        egret.callFromGame("1009", "5");
        app.advance(100);
        // 1009 reloads the game with its value as ingameVersion at the end of the URL.
        assertTrue(egret.getUrl(), egret.getUrl().endsWith("&ingameVersion=5"));
        // 1025 is handled and deletes the whole game dir.
        assertTrue(egret.callFromGame("1025", ""));
        app.advance(100);
        assertFalse(new File(gameDir).exists());
        egret.callFromGame("ReqGetVersion", "1.0.0");
        app.advance(100);
        assertEquals("1.0.0", lastToGame(egret, "ResVersionFinish"));
        // The APK toast shows once: back on 1.0.0, no newer APK is asked for.
        assertEquals(1, Collections.frequency(app.toasts(), "请下载最新游戏客户端"));
    }

    /** Job 2: a game config left cut short (the app ended while writing it) gives way to the packaged one at the next start. */
    @Test
    public void configCutShortGivesWayToThePackagedOne() throws Exception {
        AppDriver app = enterGame();
        // A config cut off mid-write, so it is not valid JSON.
        write(new File(APPConfig.ins.getAPP_gameDir(), "config").toPath(), "{\"baseVersion\":".getBytes("UTF-8"));
        APPConfig.ins = new APPConfig(); // as the new process has it
        app.restart();
        assertTrue(app.screen(), app.activities().get(0) instanceof MainActivity);
        // The zipServer comes from the packaged config.
        assertEquals("https://res.gamesdk.example/xycq/", APPConfig.ins.getString("zipServer"));
    }

    /** Job 3: Back twice within a second asks to exit; cancel keeps the game, confirm ends it and the process. */
    @Test
    public void backTwiceAsksToExitAndConfirmEndsTheProcess() {
        AppDriver app = enterGame();
        MainActivity main = game(app);
        app.back();
        assertTrue(app.screen(), app.screen().contains("toast \"  再按一次退出游戏  \""));
        // The first Back only shows the toast, with no dialog yet.
        assertNull(app.dialog());
        app.back();
        // The button reading 取消 here cancels, and the game keeps running.
        app.tap("xyyou_tv_ok_dialog", "取消");
        assertNull(app.dialog());
        assertTrue(main.nativeAndroid.callFromGame("10002", ""));

        // 1.5 s later the next Back counts as a first press again, outside the one-second window.
        app.advance(1500);
        app.back();
        assertNull(app.screen(), app.dialog());
        app.back();
        assertTrue(app.screen(), app.screen().contains("是否确认退出游戏？"));
        // On this dialog the cancel-id view reads 确定 and confirms the exit.
        app.tap("xyyou_tv_cancel_dialog", "确定");
        assertTrue(app.processKilled());
        assertNull(app.top());
        assertTrue(main.isFinishing());
        // After the exit, the game no longer handles 10002.
        assertFalse(main.nativeAndroid.callFromGame("10002", ""));
    }
    /**
     * Job 4: offline and online reports as the game leaves and comes back, a click report, and a blacklisted app
     * found by the plugin timer, which is reported and leaves the player only the way out.
     */
    @Test
    public void backgroundReportsAndTheAppBlacklist() throws Exception {
        AppDriver app = enterGame();
        MainActivity main = game(app);
        XYUserInfo user = XYLoginCenter.getUser();
        String uid = user.id;
        // The channel ids set in up() reach the AppLog init.
        assertTrue(logs("AppLog").contains("init aid=9001 app=xycq_tt channel=1001_1"));
        main.nativeAndroid.callFromGame("1004", ROLE);
        app.advance(100);
        // the one-key registration that logged in was told to the channels
        assertTrue(logs("TurboAgent").containsAll(Arrays.asList("create role 剑客", "register")));
        assertTrue(logs("AppLog").containsAll(Arrays.asList("user " + uid, "register wechat success=true")));
        assertEquals(uid + " " + user.account, lastReport("/h5/api/reglog").get("uid") + " " + lastReport("/h5/api/reglog").get("username"));
        // Counted first, so only the reports from the home and reopen pair are checked.
        int before = GameShell.reportsTo("/sdkv3/antiaddiction/gameOnline").size();
        app.home();
        app.reopen();
        List<Map<String, String>> online = GameShell.reportsTo("/sdkv3/antiaddiction/gameOnline");
        online = online.subList(before, online.size());
        assertEquals(2, online.size());
        // Going home sends state 0 with exit 0, and reopening sends state 1.
        assertEquals("0 " + uid + " 0", online.get(0).get("state") + " " + online.get(0).get("uid") + " " + online.get(0).get("exit"));
        assertEquals("1", online.get(1).get("state"));

        XYSdk.getXYUserCenter(main); // as a tap on the float ball opens it
        app.advance(100);
        app.tap("tv_usercener_txt", "客服");
        Map<String, String> click = lastReport("/sdkv3/log/clickEvent");
        assertEquals("1 " + uid + " BallFunction_support 1", click.get("origin") + " " + click.get("uid") + " " + click.get("page_id") + " " + click.get("num"));
        // At most three Backs, stopping once the game is on top.
        for (int i = 0; i < 3 && app.top() != main; i++) {
            app.back(); // the service page closes on a second Back, then the user centre
        }

        String cheat = "com.cheat.speeder.example";
        AppDriver.install(cheat, "变速器");
        XYSdkPresenter.timer(main); // the check the SDK schedules at start, due at once again
        // Gives the check time to run before advance delivers its result.
        Thread.sleep(300);
        app.advance(100);
        assertTrue(app.screen(), app.screen().contains("检测到违规应用【变速器】"));
        Map<String, String> plugin = lastReport("/sdkv3/sdkinit/pluginReport");
        assertEquals(uid + " 变速器 " + cheat, plugin.get("uid") + " " + plugin.get("app_name") + " " + plugin.get("package"));
        app.tap("android:id/button1", "退出游戏");
        assertTrue(main.isDestroyed());
        List<String> offline = new ArrayList<>();
        for (Map<String, String> sent : GameShell.reportsTo("/sdkv3/antiaddiction/gameOnline")) {
            offline.add(sent.get("uid") + " " + sent.get("state") + " " + sent.get("exit"));
        }
        // Leaving through the dialog reports exit 1, unlike the 0 sent on going home.
        assertTrue(offline.toString(), offline.contains(uid + " 0 1")); // the game's screen is gone
    }

    static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    public static void write(Path file, byte[] bytes) throws Exception {
        // Creates parent dirs so nested paths such as xycq/1.0.1/... can be written.
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }

    public static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream finishes the archive, so the bytes are read only after the try block.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }
}
