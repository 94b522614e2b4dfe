package stub.server;

import com.ys.b.app.CipherUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the backend stand-in (a plain stand-in for the game platform's server): the endpoints
 * the SDK calls while it starts, plus the error report any failed call sends.
 */
final class Startup {

    private static final Color[] PICTURE_COLORS = {new Color(0x3F6FB5), new Color(0x3E9B5A), new Color(0xC8782A)};

    private Startup() {
    }

    static void register() {
        StubServer.on("/sdkv3/sdkinit/sdkConfig", params -> Platform.data("config"));
        StubServer.on("/sdkv3/sdkinit/sdkSettings", params -> Platform.data("settings"));
        // the channel's package id is its channel (aid); the main package is "0"
        StubServer.on("/sdkv3/sdkinit/getQudaoPackageId", params -> Collections.singletonMap("package_id",
                isEmpty(params.get("aid")) ? "0" : params.get("aid")));
        StubServer.on("/sdkv3/sdkinit/getVerifyCodeImages", params -> Collections.singletonMap("pics", Arrays.asList(
                picture(1), picture(2), picture(3))));
        StubServer.on("/captcha/pic.png", null, Startup::picture);
        StubServer.on("/sdkv3/sdkinit/blackApp", params -> blackApps());
        StubServer.on("/sdkv3/account/getRegAccount", Startup::regAccount);
        StubServer.on("/mgsdk/account/getRegAccount", null, params -> {
            Map<String, String> suggestion = new LinkedHashMap<>();
            suggestion.put("account", Platform.freeAccountName());
            suggestion.put("password", Platform.randomText(8));
            return StubServer.unsealed(suggestion);
        });
        StubServer.on("/api/insdk/anderrlog", null, params -> {
            StubServer.log("error report: " + params);
            return StubServer.Reply.json(Collections.singletonMap("errno", "200"));
        });
    }

    /**
     * A fresh account name and password for one-key registration; with isonekeyusername=1 the
     * account is created at once, so the app can log in with it.
     */
    private static Object regAccount(Map<String, String> params) {
        String account = Platform.freeAccountName();
        String password = Platform.randomText(8);
        if ("1".equals(params.get("isonekeyusername"))) Platform.addAccount(account, password);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("onekeyusername", account);
        answer.put("onekeypassword", password);
        return answer;
    }

    /**
     * The blacklist library reads its own envelope: {errno, msg, data: {o, t}} with o in hex.
     */
    private static Object blackApps() throws Exception {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("errno", "200");
        envelope.put("msg", "");
        Map<String, String> data = new LinkedHashMap<>();
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        byte[] cipher = Base64.getDecoder().decode(com.xy.common.xysdk.util.AesCipher.encrypt(
                StubServer.GSON.toJson(Platform.data("blackApps")), CipherUtil.KEY, t));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher) hex.append(String.format("%02x", b));
        data.put("o", hex.toString());
        data.put("t", t);
        envelope.put("data", data);
        return StubServer.Reply.json(envelope);
    }

    private static String picture(int n) {
        return "https://res.gamesdk.example/captcha/pic.png?n=" + n;
    }

    /** A captcha picture: one solid colour per n. */
    private static Object picture(Map<String, String> params) throws Exception {
        int n = Integer.parseInt(params.get("n"));
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D canvas = image.createGraphics();
        canvas.setColor(PICTURE_COLORS[(n - 1) % PICTURE_COLORS.length]);
        canvas.fillRect(0, 0, 320, 160);
        canvas.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StubServer.Reply(200, "image/png", png.toByteArray());
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
