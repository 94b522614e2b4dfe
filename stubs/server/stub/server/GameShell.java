package stub.server;

import com.xy.common.xysdk.util.StringUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

/**
 * Part of the backend stand-in (a plain stand-in for the game platform's server): what the SDK
 * reports while the game runs (role, online time, click, plugin and register logs), kept in
 * {@link #reports}; the one-key login that lets the game start; and the hot-update files of the
 * zip server, served from a folder a test fills ({@link #serveFiles}).
 */
public final class GameShell {

    /** One report the SDK sent: its path and its params. */
    public static final class Report {
        public final String path;
        public final Map<String, String> params;

        Report(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    /** Every report received, oldest first. */
    public static final List<Report> reports = new CopyOnWriteArrayList<>();

    private GameShell() {
    }

    static void register() {
        for (String path : new String[]{"/sdkv3/role/loginGame", "/sdkv3/role/createRole", "/sdkv3/role/roleLog",
                "/sdkv3/role/upgradeRole", "/sdkv3/log/clickEvent", "/sdkv3/sdkinit/pluginReport"}) {
            StubServer.on(path, params -> keep(path, params));
        }
        // the player's time online counts only for a logged-in session
        StubServer.on("/sdkv3/antiaddiction/gameOnline", params -> {
            Platform.session(params);
            return keep("/sdkv3/antiaddiction/gameOnline", params);
        });
        StubServer.on("/h5/api/reglog", StringUtils.YYB_KEY, params -> keep("/h5/api/reglog", params));
    }

    /** The reports sent to path, oldest first. */
    public static List<Map<String, String>> reportsTo(String path) {
        List<Map<String, String>> sent = new ArrayList<>();
        for (Report r : reports) {
            if (r.path.equals(path)) sent.add(r.params);
        }
        return sent;
    }

    private static Object keep(String path, Map<String, String> params) {
        reports.add(new Report(path, params));
        StubServer.log("report " + path + " " + params);
        return Collections.emptyMap();
    }

    /**
     * Serves each file under root at its path there ("xycq/1.0.1/1.0.1.zip" answers
     * /xycq/1.0.1/1.0.1.zip on every host), read when asked: the zip server's version lists and
     * update zips. Call it again after adding files.
     */
    public static void serveFiles(Path root) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(Files::isRegularFile).forEach(file -> StubServer.on(
                    "/" + root.relativize(file).toString().replace('\\', '/'), null,
                    params -> new StubServer.Reply(200, "application/octet-stream", Files.readAllBytes(file))));
        }
    }
}
