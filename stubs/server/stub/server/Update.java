package stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the backend stand-in (a plain stand-in for the game platform's server): the game's
 * forced update and its tips, the token app's version, and the APK files they point at. No update
 * is out until a test publishes one; the token app is a small file the stand-in makes.
 */
public final class Update {

    private static final String FILES = "https://res.gamesdk.example";
    private static volatile int gameVersion;
    private static volatile String gameUrl = "";
    private static volatile Map<String, Object> tokenApp;
    /** The update tips the platform holds (UpdateTipsData). */
    public static final Map<String, String> tips = new LinkedHashMap<>();

    private Update() {
    }

    static void register() {
        tips.put("android_forced_type", "2");
        tips.put("android_forced_tips", "更新遇到问题？点此查看帮助");
        tips.put("android_forced_link", "https://www.gamesdk.example/page/update-help.html");
        tips.put("notice_url", "https://www.gamesdk.example/page/notice.html");
        publishTokenApp("xy token app 1.0".getBytes(StandardCharsets.UTF_8));
        // url of the newer game package, "" when the asking version is the latest
        StubServer.on("/sdkv3/forcedupdate/hanlder", params -> StubServer.unsealed(Collections.singletonMap("url",
                number(params.get("request_version")) < gameVersion ? gameUrl : "")));
        StubServer.on("/sdkv3/forcedupdate/getUpdateTips", params -> tips);
        StubServer.on("/mobile/version", null, params -> StubServer.Reply.json(tokenApp));
    }

    /** Puts out a game package with this version code; the app's update check finds it. Its URL. */
    public static String publishGame(int versionCode, byte[] apk) {
        gameUrl = serve("xycq-" + versionCode + ".apk", apk);
        gameVersion = versionCode;
        return gameUrl;
    }

    /** Takes the game's updates back: no update is out, and its file is gone. */
    public static void withdrawGame() {
        if (!gameUrl.isEmpty()) {
            StubServer.on(gameUrl.substring(FILES.length()), null, params -> new StubServer.Reply(404, "text/plain", new byte[0]));
        }
        gameVersion = 0;
        gameUrl = "";
    }

    /** Puts out this token app: /mobile/version tells its file and MD5. */
    public static void publishTokenApp(byte[] apk) {
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("versionCode", "1");
        version.put("versionName", "1.0");
        version.put("fileName", "xyToken.apk");
        version.put("important", false);
        version.put("download", serve("xyToken.apk", apk));
        version.put("fileMd5", md5(apk));
        tokenApp = version;
    }

    /** MD5 as 32 hex digits. */
    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String serve(String name, final byte[] apk) {
        StubServer.on("/apk/" + name, null, params -> new StubServer.Reply(200, "application/vnd.android.package-archive", apk));
        return FILES + "/apk/" + name;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
