package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.xy.common.xysdk.util.AesCipher;
import com.xy.common.xysdk.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A plain stand-in for the game platform's server, not the platform itself: the endpoints the
 * app calls, answered from in-memory state (Platform) on 127.0.0.1:443 (TLS, with the build's
 * self-signed certificate) and 127.0.0.1:80. stubs/hosts points every host the app names here,
 * so one path serves all of them.
 *
 * Wire protocol: a request carries t (unix seconds) and o (URL-encoded AES of "k=v&k=v..." with t
 * as IV seed, StringUtils.REQUEST_KEY); the reply is {"errno":"200","msg":"","result":{"o","t"}}
 * with the answer's JSON sealed under StringUtils.RESPONSE_KEY, or {"errno","msg"} if refused.
 *
 * Adding an endpoint: StubServer.on("/sdkv3/part/name", params -> answer) in a part's register()
 * (see Startup), called from registerAll(). The answer is any object (sent as sealed JSON),
 * unsealed(object) for a plain result, sealed(msg, object) for one with a message, or a Reply sent as it is; throw Refusal for a refused
 * request. on(path, null, endpoint) takes the query as it is, unsealed.
 */
public final class StubServer {

    public interface Endpoint {
        Object answer(Map<String, String> params) throws Exception;
    }

    /** A request the platform turns down: HTTP 200 with this errno and msg. */
    public static final class Refusal extends Exception {
        final String errno;

        public Refusal(String errno, String msg) {
            super(msg);
            this.errno = errno;
        }
    }

    /** A reply sent as it is. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(Object body) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Unsealed {
        final Object result;

        Unsealed(Object result) {
            this.result = result;
        }
    }

    private static final class Route {
        final String requestKey;
        final Endpoint endpoint;

        Route(String requestKey, Endpoint endpoint) {
            this.requestKey = requestKey;
            this.endpoint = endpoint;
        }
    }

    static final Gson GSON = new Gson();
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static HttpsServer https;
    private static HttpServer http;
    private static ExecutorService workers;

    private StubServer() {
    }

    /** Each part of the platform registers its endpoints here. */
    private static void registerAll() {
        Startup.register();
        Profile.register();
        UserCenter.register();
        RealName.register();
        Login.register();
        Pay.register();
        GameShell.register();
    }

    /**
     * Binds both ports; a second call while running does nothing. Waits up to five minutes for ports
     * another test run on this machine still holds.
     */
    public static synchronized void start() {
        if (https != null) return;
        if (routes.isEmpty()) registerAll();
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("target/stub-tls/server.p12")) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(factory.getKeyManagers(), null, null);

            workers = Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stub-server");
                thread.setDaemon(true);
                return thread;
            });
            HttpHandler handler = StubServer::handle;
            for (int attempt = 0; ; attempt++) {
                try {
                    if (https == null) https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                    break;
                } catch (BindException busy) {
                    if (attempt == 600) throw busy;
                    Thread.sleep(500);
                }
            }
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            for (HttpServer server : new HttpServer[]{https, http}) {
                server.createContext("/", handler);
                server.setExecutor(workers);
                server.start();
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("the backend stand-in cannot start", e);
        }
    }

    public static synchronized void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        if (workers != null) workers.shutdownNow();
        https = null;
        http = null;
        workers = null;
    }

    /** An endpoint of the sealed protocol (request key StringUtils.REQUEST_KEY). */
    public static void on(String path, Endpoint endpoint) {
        on(path, StringUtils.REQUEST_KEY, endpoint);
    }

    /** requestKey opens the request's o; null takes the query as it is. */
    public static void on(String path, String requestKey, Endpoint endpoint) {
        routes.put(path, new Route(requestKey, endpoint));
    }

    /** An answer sent as the result in plain JSON, not sealed. */
    public static Object unsealed(Object result) {
        return new Unsealed(result);
    }

    /** A success reply carrying a message for the player as well, where the app shows the reply's msg. */
    public static Reply sealed(String msg, Object answer) throws Exception {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("errno", "200");
        envelope.addProperty("msg", msg);
        envelope.add("result", seal(GSON.toJson(answer), StringUtils.RESPONSE_KEY));
        return Reply.json(envelope);
    }

    /** What a phone or a person at the platform would see (SMS codes, reports). */
    public static void log(String line) {
        System.out.println("[stub server] " + line);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        Route route = routes.get(exchange.getRequestURI().getPath());
        if (route == null) {
            reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            try {
                reply = answer(route, parse(exchange.getRequestURI().getRawQuery()));
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply answer(Route route, Map<String, String> query) throws Exception {
        JsonObject envelope = new JsonObject();
        try {
            Map<String, String> params = query;
            if (route.requestKey != null) {
                String plain = query.get("o") == null || query.get("t") == null ? null
                        : AesCipher.decrypt(query.get("o"), route.requestKey, query.get("t"));
                if (plain == null) throw new Refusal("400", "请求参数错误");
                params = parse(plain);
            }
            Object answer = route.endpoint.answer(params);
            if (answer instanceof Reply) return (Reply) answer;
            envelope.addProperty("errno", "200");
            envelope.addProperty("msg", "");
            if (answer instanceof Unsealed) {
                envelope.add("result", GSON.toJsonTree(((Unsealed) answer).result));
            } else {
                envelope.add("result", seal(GSON.toJson(answer), StringUtils.RESPONSE_KEY));
            }
        } catch (Refusal refusal) {
            envelope.addProperty("errno", refusal.errno);
            envelope.addProperty("msg", refusal.getMessage());
        }
        return Reply.json(envelope);
    }

    /** {o: base64 AES of text under key, t: the IV seed (unix seconds)}. */
    static JsonObject seal(String text, String key) throws Exception {
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject sealed = new JsonObject();
        sealed.addProperty("o", AesCipher.encrypt(text, key, t));
        sealed.addProperty("t", t);
        return sealed;
    }

    /** "k=v&k=v" with URL-encoded values into a map; a later key wins, empty pairs are skipped. */
    static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException notEncoded) {
                // a raw value with a stray '%' stays as it came
            } catch (java.io.UnsupportedEncodingException impossible) {
                throw new IllegalStateException(impossible);
            }
            params.put(key, value);
        }
        return params;
    }
}
