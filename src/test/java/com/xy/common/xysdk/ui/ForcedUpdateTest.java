package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.xy.common.xysdk.ApkDownloader;
import com.xy.common.xysdk.GameApkDownloader;
import com.xy.common.xysdk.GameUpdateChecker;
import com.xy.common.xysdk.data.UpdateTipsData;
import com.xy.common.xysdk.util.ResourceIdResolver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stub.run.AppDriver;
import stub.run.Downloads;
import stub.server.StubServer;
import stub.server.Update;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Downloads.class)
public class ForcedUpdateTest {

    @BeforeClass
    public static void up() {
        StubServer.start();
    }

    @AfterClass
    public static void down() {
        // A newer game left published would put the update dialog in front of later test classes.
        Update.withdrawGame();
        StubServer.stop();
    }

    /**
     * A newer game package on the platform: the update dialog over the game; a download that fails
     * offers a retry and the help page of the tips; the next one shows its progress and ends in
     * the installer, through the FileProvider.
     */
    @Test
    public void newerGameIsDownloadedAndInstalled() {
        byte[] apk = "game package 2".getBytes(StandardCharsets.UTF_8);
        // Version 2 is newer than the installed game, so the dialog shows at launch.
        Update.publishGame(2, apk);
        AppDriver app = AppDriver.launch();
        app.tap("tv_xyyou_agree");
        assertTrue(app.screen(), app.top() instanceof DownloadUpActivity && app.screen().contains("xy_btn_action_update \"立即更新\""));

        // Withdrawn before the tap, so the first download fails.
        Update.withdrawGame();
        app.tap("xy_btn_action_update");
        // run returns how many downloads it moved. 1 means only the game download was started.
        assertEquals(1, Downloads.run(1));
        app.advance(1000);
        assertTrue(app.screen(), app.screen().contains("下载失败，请检查") && app.screen().contains("\"重新尝试\""));
        app.tap("xy_tv_download_try");
        assertTrue(app.screen(), app.top() instanceof DownloadUpTipWebActivity
                && app.screen().contains("web https://www.gamesdk.example/page/update-help.html"));
        app.tap("xyyou_iv_useragreementprivacy_back");

        // Published again, so the retry has a package to fetch.
        Update.publishGame(2, apk);
        app.tap("xy_btn_action_update");
        // Runs the download halfway, so the screen shows 50%.
        Downloads.run(0.5);
        app.advance(2000);
        assertTrue(app.screen(), app.screen().contains("xy_tv_percent_update \"50%\""));
        Downloads.run(1);
        app.advance(2000);
        // The same button now carries the install label once the download has finished.
        app.tap("xy_btn_action_update", "点击安装");
        assertInstallerOpened(app);
    }

    /** The last intent out of the app opens the installer on a package the FileProvider shares. */
    static void assertInstallerOpened(AppDriver app) {
        List<Intent> outside = app.outside();
        // Only the newest intent is checked, because earlier ones may be the help page or others.
        Intent install = outside.get(outside.size() - 1);
        assertEquals(app.screen(), Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The authority must match the FileProvider declared for the app, or the installer cannot
        // read the package.
        assertEquals("com.xy.mobile.xycq.fileprovider", install.getData().getAuthority());
    }

    /** Tips of no known type send the player to customer service. */
    @Test
    public void tipsOfNoTypeOpenCustomerService() {
        DownloadUpActivity screen = Robolectric.buildActivity(DownloadUpActivity.class,
                new Intent().putExtra("downloadUrl", "https://res.gamesdk.example/apk/xycq-2.apk")).setup().get();
        // A tips object with nothing set has no known type.
        screen.updateTips = new UpdateTipsData();
        screen.updateDialog.findViewById(ResourceIdResolver.getIdentifier(screen, "id", "xy_tv_problem_update")).performClick();
        assertEquals(XYServiceActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A second game download completes too, and the token download beside it leaves it alone; a
     * token file whose MD5 is not the server's is refused and deleted.
     */
    @Test
    public void downloadsCompleteEachTimeAndKeepApart() {
        Application context = RuntimeEnvironment.getApplication();
        String url = Update.publishGame(2, "game package".getBytes(StandardCharsets.UTF_8));
        // An array, so the anonymous callback can change the count.
        final int[] completed = {0};
        // Two rounds show that a second game download still completes after the first.
        for (int i = 0; i < 2; i++) {
            GameApkDownloader game = new GameApkDownloader(context, url, "游戏更新", "", "");
            game.callback = new GameUpdateChecker.UpdateCallback() {
                @Override
                public void onProgress(int progress, String currentSize, String totalSize) {
                }

                @Override
                public void onFailed(int status, int apkSize) {
                }

                @Override
                public void onComplete() {
                    completed[0]++;
                }
            };
            game.startDownload();
            // This MD5 is not the served file's, so the token file is refused and deleted.
            new ApkDownloader(context, "https://res.gamesdk.example/apk/xyToken.apk", "会员", "", "0123456789abcdef0123456789abcdef").startDownload();
            // Each round moves both downloads: the game one and the token one.
            assertEquals(2, Downloads.run(1));
            // Completion callbacks are posted to the main looper, so they run only when it is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, completed[0]);
        assertTrue(ShadowToast.showedToast("下载文件有误，已删除"));
        assertFalse(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apkDownloads/xyToken.apk").exists());
        // The game downloads report to the callback, and the token file is refused. So no
        // installer is started.
        assertEquals(null, shadowOf(context).getNextStartedActivity());
    }
}
