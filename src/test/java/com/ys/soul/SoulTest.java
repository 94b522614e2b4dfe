package com.ys.soul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.TokenOrder;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.model.Response;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SoulTest {

    private static final String SETTINGS = "https://api.gamesdk.example/sdkv3/sdkinit/sdkSettings";
    private Application app;

    /**
     * One server serves the whole class, while Soul is re-initialised before each test.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void lightSoul() {
        app = RuntimeEnvironment.getApplication();
        Soul.init(app, false);
    }

    /** Runs the main looper's work while the app's network threads answer, until done. */
    public static void runUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("no answer in 20 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Records what a callback hears, in order. */
    private class Recorder extends XYJsonCallback<XYCommonResp<TokenOrder>> {
        final StringBuilder events = new StringBuilder();
        XYCommonResp<TokenOrder> body;

        Recorder() {
            // The anonymous TypeToken subclass keeps the generic response type so the body can be
            // parsed into it.
            super(new TypeToken<XYCommonResp<TokenOrder>>() {
            }, app);
        }

        @Override
        public void onSuccess(Response<XYCommonResp<TokenOrder>> response) {
            events.append("success ");
            body = response.body();
        }

        @Override
        public void onError(Response<XYCommonResp<TokenOrder>> response) {
            // The base onError runs first so its network toast still shows, as the last test
            // checks.
            super.onError(response);
            events.append("error ");
        }

        @Override
        public void onFinish() {
            events.append("finish");
        }

        Recorder await() throws Exception {
            runUntil(() -> events.toString().endsWith("finish"));
            return this;
        }
    }

    @Test
    public void settingsComeBackDecrypted() throws Exception {
        Recorder reply = new Recorder();
        // The request URL is sealed with AESencryption, as the app's own calls are.
        Soul.get(StringUtils.AESencryption(app, new StringBuilder(), SETTINGS)).execute(reply);

        assertEquals("success finish", reply.await().events.toString());
        assertTrue(reply.body.isSuccess());
        XY2Settings settings = new Gson().fromJson(
                StringUtils.AESdecrypt(reply.body.result.orderNo, reply.body.result.token), XY2Settings.class);
        assertEquals("xy3default", settings.XYTheme);
        assertEquals(Arrays.asList("1", "3", "4"), settings.floatSwitchSet);
    }

    @Test
    public void blockingCallCarriesItsParamsToTheServer() throws Exception {
        // The blocking execute() returns the raw okhttp3 response without a callback. The params
        // are sealed into the URL, so the echoed package_id shows they reached the server.
        okhttp3.Response response = Soul.get(StringUtils.AESencryption("&appid=1&aid=77",
                "https://api.gamesdk.example/sdkv3/sdkinit/getQudaoPackageId")).execute();

        // body().string() consumes the body, so it is read only once.
        JSONObject result = new JSONObject(response.body().string()).optJSONObject("result");
        // The answer's "o" and "t" fields decrypt to JSON, the same way the settings do above.
        JSONObject answer = new JSONObject(StringUtils.AESdecrypt(result.optString("o"), result.optString("t")));
        assertEquals("77", answer.optString("package_id"));
    }

    @Test
    public void refusedRequestReachesOnSuccessWithServerMessage() throws Exception {
        Recorder reply = new Recorder();
        // sealed with another key, so the platform cannot open it and refuses it
        Soul.get(StringUtils.YYBAESencryption(app, "appid=1", SETTINGS)).execute(reply);

        // A refusal still arrives as a parsed body in onSuccess. Only isSuccess() and msg tell it
        // apart.
        assertEquals("success finish", reply.await().events.toString());
        assertFalse(reply.body.isSuccess());
        assertEquals("请求参数错误", reply.body.msg);
        // A refusal shows no network toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPageAndUnreadableBodyEndInOnErrorWithNetworkToast() throws Exception {
        Recorder missing = new Recorder();
        // A path the server does not serve ends in onError, and the base class shows the network
        // toast.
        Soul.get(StringUtils.AESencryption(app, new StringBuilder(), "https://api.gamesdk.example/sdkv3/sdkinit/none")).execute(missing);
        assertEquals("error finish", missing.await().events.toString());
        assertEquals("网络异常，请检查网络连接", ShadowToast.getTextOfLatestToast());

        Recorder picture = new Recorder();
        // A PNG body cannot be parsed as JSON, so it too ends in onError. Only the events are
        // checked here.
        Soul.get("https://res.gamesdk.example/captcha/pic.png?n=1").execute(picture);
        assertEquals("error finish", picture.await().events.toString());
    }
}
