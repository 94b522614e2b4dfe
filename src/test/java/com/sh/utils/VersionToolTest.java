package com.sh.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.msg.MessageManager;
import com.xy.mobile.xycq.GameShellTest;
import com.ys.soul.SoulTest;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import stub.server.GameShell;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VersionToolTest {

    @BeforeClass
    public static void up() {
        StubServer.start();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /**
     * Only the versions after ours in the server's list are applied, in order, each from its zip and the target
     * version also from its _1 zip; a zip that is missing stops the update at the last version applied.
     */
    @Test
    public void versionsAfterOursApplyInOrderUntilAZipIsMissing() throws Exception {
        Path zips = Files.createTempDirectory("zipserver");
        // The CRLF ending and the leading space make the parser trim each line before it compares
        // versions.
        GameShellTest.write(zips.resolve("xycq/1.0.3/adreversion.txt"), "0.9.0\n1.0.0\n1.0.1\r\n 1.0.2\n1.0.3\n".getBytes("UTF-8"));
        // No zips are served for 0.9.0 or 1.0.0, so the update only gets past them if they are not
        // after ours.
        GameShellTest.write(zips.resolve("xycq/1.0.1/1.0.1.zip"), GameShellTest.zip("b.txt", "1"));
        GameShellTest.write(zips.resolve("xycq/1.0.2/1.0.2.zip"), GameShellTest.zip("a.txt", "2"));
        // 1.0.3.zip is present but its _1 zip is not. So 1.0.3 is never applied, and 1.0.2 is the
        // last version.
        GameShellTest.write(zips.resolve("xycq/1.0.3/1.0.3.zip"), GameShellTest.zip("a.txt", "3"));
        GameShell.serveFiles(zips);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        APPVersion.ins.init(activity);
        final EgretNativeAndroid egret = new EgretNativeAndroid(activity);
        MessageManager.ins.nativeAndroid = egret;
        // Without updateState set, the finish message may not be sent to the game, and the wait
        // below would spin.
        MessageManager.ins.updateState = true;

        VersionTool.ins.handleRemoteVersion("1.0.3");
        SoulTest.runUntil(() -> !egret.getMessagesToGame().isEmpty());

        assertEquals("ResVersionFinish 1.0.2", egret.getMessagesToGame().get(0)[0] + " " + egret.getMessagesToGame().get(0)[1]);
        String game = APPConfig.ins.getAPP_gameDir();
        // b.txt came only from 1.0.1's zip, so "1" shows that the later zips left it in place.
        assertEquals("1.0.2 1", FileTool.readFile(game + "/version") + " " + FileTool.readFile(game + "b.txt"));
    }
}
