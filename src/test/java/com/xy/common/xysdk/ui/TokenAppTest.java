package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;

import stub.run.AppDriver;
import stub.run.Downloads;
import stub.run.FreshProcess;
import stub.server.StubServer;
import stub.server.Update;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Downloads.class)
public class TokenAppTest {

    /** The platform's token app is one whose MD5 starts with 0. */
    @BeforeClass
    public static void up() {
        StubServer.start();
        // The loop has no bound and ends at the first input whose MD5 starts with 0. The inputs
        // are fixed, so every run finds the same one.
        for (int i = 0; ; i++) {
            byte[] apk = ("token app " + i).getBytes(StandardCharsets.UTF_8);
            if (Update.md5(apk).startsWith("0")) {
                Update.publishTokenApp(apk);
                return;
            }
        }
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** The SDK keeps its session in statics, which outlive a test: the next launch starts as a new process. */
    @After
    public void reset() {
        FreshProcess.reset();
    }

    /**
     * The token app from the help page's download link: the version check, the storage
     * permission, the download, the MD5 check and the install; once installed, the same link
     * opens it, before any login too.
     */
    @Test
    public void tokenAppIsDownloadedCheckedAndInstalled() {
        AppDriver app = AppDriver.launch();
        app.tap("tv_xyyou_agree");
        XYLoginCenter.instance().getAppHelp(app.top(), "ForgetVipApp_Android"); // the forgot-password screen's app button
        app.advance(0);
        // Runs the page's appDownload link on the help web view.
        app.page("wb_app_download", "appDownload");
        // Exactly one download is queued, and it runs.
        assertEquals(1, Downloads.run(1));
        app.advance(0);
        ForcedUpdateTest.assertInstallerOpened(app);

        // Once the package counts as installed, the same link opens the app instead of downloading
        // it.
        AppDriver.install("com.xy.mobiletoken");
        app.page("wb_app_download", "appDownload");
        // The last intent sent outside the app targets the token app.
        assertEquals("com.xy.mobiletoken", app.outside().get(app.outside().size() - 1).getComponent().getPackageName());
    }

    /** A token app file that is gone when its download completes is refused, not installed. */
    @Test
    public void fileGoneWhenTheDownloadCompletesIsRefused() {
        AppDriver app = AppDriver.launch();
        app.tap("tv_xyyou_agree");
        XYLoginCenter.instance().getAppHelp(app.top(), "ForgetVipApp_Android");
        app.advance(0);
        app.page("wb_app_download", "appDownload");
        assertEquals(1, Downloads.run(1));
        // Deleted after the download runs but before advance(0) handles its completion, so the
        // completion finds no file. The path must match where the download saves it.
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apkDownloads/xyToken.apk").delete();
        app.advance(0);
        assertTrue(app.toasts().toString(), app.toasts().contains("下载文件有误，已删除"));
        // No intent with the APK's package-archive type was sent, so no installer opened.
        assertFalse(app.outside().toString(), app.outside().toString().contains("package-archive"));
    }
}
