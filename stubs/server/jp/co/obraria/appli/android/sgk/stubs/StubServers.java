/*
 * Stand-in for the app's servers on one local HTTPS server (127.0.0.1): the game server
 * (config.example, web.game.example, api.game.example; see GameServer) and the login SDK server
 * (sdk.sample.example; see LoginSdkServer). Requests are routed by path, and by Host where two hosts
 * share a path. Every request is recorded, with the reply sent, for tests to assert on.
 */
package jp.co.obraria.appli.android.sgk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServers {

    static final String CONFIG_HOST = "config.example";
    static final String WEB_HOST = "web.game.example";
    static final String API_HOST = "api.game.example";
    static final String SDK_HOST = "sdk.sample.example";

    /** Guards all state of the stand-ins (requests, switches, accounts). */
    static final Object LOCK = new Object();

    private static HttpsServer running;
    private static final List<Request> requests = new ArrayList<>();
    private static final Map<String, Integer> failNext = new HashMap<>();

    private StubServers() {
    }

    /** One received request, and the reply that was sent for it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        /** Header names are case-insensitive. */
        public final Map<String, List<String>> headers;
        public final String body;
        public volatile int replyStatus;
        public volatile String replyBody;

        Request(String method, String host, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** A form-urlencoded body field, decoded; null when absent. */
        public String form(String key) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                if (name.equals(key)) {
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        /** The actions of a game API body ({"requests":[{"action":...}]}), in order; empty otherwise. */
        public List<String> actions() {
            List<String> actions = new ArrayList<>();
            try {
                JSONArray list = new JSONObject(body).getJSONArray("requests");
                for (int i = 0; i < list.length(); i++) {
                    actions.add(list.getJSONObject(i).optString("action"));
                }
            } catch (Exception e) {
                // not a game API body
            }
            return actions;
        }

        /** The first game action, or null. */
        public String action() {
            List<String> actions = actions();
            return actions.isEmpty() ? null : actions.get(0);
        }

        /** The user id carried by X-CY-IDENTIFY, "" when absent or undecodable. */
        public String user() {
            return decodeIdentify(header("X-CY-IDENTIFY"));
        }
    }

    /**
     * X-CY-IDENTIFY is URL-safe Base64 (no padding) of "<user id>__<yyyyMMddHHmmss>"; returns the
     * user id, or "" when the value is absent or malformed.
     */
    public static String decodeIdentify(String value) {
        if (value == null) {
            return "";
        }
        try {
            String text = new String(Base64.getUrlDecoder().decode(value.trim()), StandardCharsets.UTF_8);
            int sep = text.lastIndexOf("__");
            return sep < 0 ? "" : text.substring(0, sep);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Starts the servers once per JVM; later calls reuse the running instance. */
    public static void start() throws Exception {
        synchronized (LOCK) {
            if (running != null) {
                return;
            }
            String dir = System.getProperty("sgk.tls.dir", "target/test-tls");
            char[] password = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(dir + "/server.p12")) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(
                    new InetSocketAddress("127.0.0.1", Integer.getInteger("sgk.stub.port", 443)), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ctx));
            server.createContext("/", StubServers::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "sgk-stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            running = server;
        }
    }

    public static void stop() {
        synchronized (LOCK) {
            if (running != null) {
                running.stop(0);
                running = null;
            }
        }
    }

    /** Restores every default: switches, accounts, records and the resource set. */
    public static void reset() {
        synchronized (LOCK) {
            requests.clear();
            failNext.clear();
            GameServer.clear();
            LoginSdkServer.clear();
        }
    }

    /** A copy of the requests received since start or reset, oldest first. */
    public static List<Request> requests() {
        synchronized (LOCK) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * The next request for this game action (e.g. "accessUserProfile") or path (e.g.
     * "/resource/sound_1.zip", "/gameServerList.json", "/api/v0/fastlogin") gets this HTTP status.
     */
    public static void failNext(String actionOrPath, int httpStatus) {
        synchronized (LOCK) {
            failNext.put(actionOrPath, httpStatus);
        }
    }

    /** A JSON object from alternating keys and values (org.json's checked exceptions wrapped). */
    static JSONObject obj(Object... keyValues) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
            return o;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A reply to send: status, content type, body and extra headers. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            headers.putAll(ex.getRequestHeaders());
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            Request r = new Request(ex.getRequestMethod(), host, ex.getRequestURI().getPath(),
                    ex.getRequestURI().getRawQuery(), Collections.unmodifiableMap(headers), body);
            synchronized (LOCK) {
                requests.add(r);
                reply = route(r);
            }
            r.replyStatus = reply.status;
            r.replyBody = reply.type.startsWith("application/zip") ? "<" + reply.body.length + " bytes>"
                    : new String(reply.body, StandardCharsets.UTF_8);
        } catch (Exception e) {
            reply = Reply.json(500, obj("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private static Reply route(Request r) throws Exception {
        boolean get = "GET".equals(r.method);
        boolean gameApi = API_HOST.equals(r.host)
                && ("/api/get/data".equals(r.path) || "/api/set/data".equals(r.path) || "/api/set".equals(r.path));
        Reply reply;
        Integer fail = failNext.remove(r.path);
        for (String action : r.actions()) {
            if (fail == null && gameApi) {
                fail = failNext.remove(action);
            }
        }
        if (fail != null) {
            reply = Reply.json(fail, obj("header", obj("status", fail)));
        } else if (CONFIG_HOST.equals(r.host) && "/gameServerList.json".equals(r.path) && get) {
            reply = GameServer.serverList();
        } else if (SDK_HOST.equals(r.host) && r.path.startsWith("/api/v0/") && !get) {
            reply = LoginSdkServer.handle(r);
        } else if (gameApi && !get) {
            reply = GameServer.api(r);
        } else if (API_HOST.equals(r.host) && r.path.startsWith("/resource/") && get) {
            reply = GameServer.resource(r.path.substring("/resource/".length()));
        } else if (WEB_HOST.equals(r.host) && "/xxxxxxxxxxxxx.php".equals(r.path) && !get) {
            reply = GameServer.log(r);
        } else {
            reply = null;
        }
        if (reply == null) {
            reply = Reply.json(404, obj("error", "no such resource: " + r.method + " " + r.host + r.path));
        }
        if (gameApi) {
            GameServer.markMainte(reply);
        }
        return reply;
    }
}
