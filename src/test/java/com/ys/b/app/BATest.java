package com.ys.b.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.SoulTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BATest {

    @Before
    public void startServer() {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void blacklistIsFetchedAndOpened() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Soul.litBonfire(activity.getApplication(), false);
        BA.instance().appList = null;

        BA.instance().init(activity, false, StringUtils.AESencryption(activity, new StringBuilder(),
                "https://api.gamesdk.example/sdkv3/sdkinit/blackApp"));
        SoulTest.runUntil(() -> BA.instance().appList != null);

        assertEquals("com.cheat.speeder.example", BA.instance().appList.get(0).packageName);
    }
}
