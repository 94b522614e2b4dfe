package com.xy.mobile.xycq;

import static org.junit.Assert.assertTrue;

import com.xy.common.xysdk.ui.XYLoginDialogActivity;
import com.xy.common.xysdk.ui.XYUserAgreementActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.run.AppDriver;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The stub server is started once for the whole class and stopped after the last test, so
     * every test shares it.
     */
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void down() throws Exception {
        StubServer.stop();
    }

    /** First start: the agreement gate, then the game shell with the login screen over it. */
    @Test
    public void agreeingOpensTheLoginScreenOverTheGame() {
        AppDriver app = AppDriver.launch();
        // Each assertion passes app.screen() as its message, so a failure prints what was on
        // screen.
        assertTrue(app.screen(), app.top() instanceof XYUserAgreementActivity);

        app.tap("tv_xyyou_agree");

        // Tapping agree must leave the login dialog on top.
        assertTrue(app.screen(), app.top() instanceof XYLoginDialogActivity);
        // The game shell stays first in the list under the login dialog.
        assertTrue(app.screen(), app.activities().get(0) instanceof MainActivity);
    }
}
