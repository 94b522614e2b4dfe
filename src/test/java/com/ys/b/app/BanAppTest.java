package com.ys.b.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.SoulTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stub.server.Platform;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BanAppTest {

    /**
     * Unlike the other tests, this class starts and stops the stub server around every single
     * test.
     */
    @Before
    public void startServer() {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** The list is fetched and opened; an entry without a name is not taken for a process whose label is not found. */
    @Test
    public void blacklistIsFetchedAndOpened() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Soul.init(activity.getApplication(), false);
        // BanApp is a shared instance, so the list is cleared first; otherwise a list left by an
        // earlier test would end the wait at once.
        BanApp.instance().appList = null;
        JsonObject unnamed = new JsonObject();
        // This entry has an empty app_name and only a package name. It is appended after the
        // list's existing entries, so get(0) below still names the first of those.
        unnamed.addProperty("type", 2);
        unnamed.addProperty("app_name", "");
        unnamed.addProperty("package_name", "com.cheat.clicker.example");
        Platform.data("blackApps").getAsJsonArray().add(unnamed);
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // The only running process is the app's own ":push" process. Its label is not found, so
        // the empty name must not match it.
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(activity.getPackageName() + ":push", 2, null)));

        // The URL is sealed with AESencryption before BanApp fetches it.
        BanApp.instance().init(activity, false, StringUtils.AESencryption(activity, new StringBuilder(),
                "https://api.gamesdk.example/sdkv3/sdkinit/blackApp"));
        // Waits on the main looper until the fetched list is assigned, and fails after 20 s.
        SoulTest.runUntil(() -> BanApp.instance().appList != null);

        assertEquals("com.cheat.speeder.example", BanApp.instance().appList.get(0).packageName);
        // The nameless entry must not match the unlabelled process, so scan finds nothing.
        assertFalse(BanApp.instance().scan(activity));
    }
}
