/*
 * Stand-in for the game server: the server list (config.example), the game API and the
 * downloadable resource set (api.game.example) and the app-log endpoint (web.game.example). Each
 * game API reply is built from what was posted; the resource zips are made in memory and hold
 * sound.json / voice.json and small placeholder sound files (a few bytes, not real audio).
 * Switches for tests: maintenance, server-list version codes, editing the next reply of an action,
 * resource-set version bump.
 */
package jp.co.obraria.appli.android.sgk.stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import jp.co.obraria.appli.android.sgk.stubs.StubServers.Reply;
import jp.co.obraria.appli.android.sgk.stubs.StubServers.Request;

import static jp.co.obraria.appli.android.sgk.stubs.StubServers.LOCK;
import static jp.co.obraria.appli.android.sgk.stubs.StubServers.obj;

public final class GameServer {

    public static final int DEFAULT_VERSION_CODE = 1000400;
    static final String RESOURCE_BASE = "https://" + StubServers.API_HOST + "/resource/";

    private static boolean mainte;
    private static int androidVersionCode = DEFAULT_VERSION_CODE;
    private static int purchaseVersionCode = DEFAULT_VERSION_CODE;
    private static int resourceVersion = 1;
    private static int paymentCount;
    private static final Map<String, UnaryOperator<String>> edits = new HashMap<>();
    private static final Map<String, Integer> purchaseCash = new HashMap<>();
    private static final List<String> serialCodes = new ArrayList<>();
    private static final List<String> appLogs = new ArrayList<>();
    /** Zips depend only on their name, so they are built once. */
    private static final Map<String, byte[]> zips = new HashMap<>();

    private GameServer() {
    }

    // ---- switches and observation ----

    /** When on, every game API reply carries the header "Mainte-Mode: true". */
    public static void setMainte(boolean on) {
        synchronized (LOCK) {
            mainte = on;
        }
    }

    /** The "versioncode" listed for platform "android" and "android_purchase". */
    public static void setVersionCodes(int android, int androidPurchase) {
        synchronized (LOCK) {
            androidVersionCode = android;
            purchaseVersionCode = androidPurchase;
        }
    }

    /**
     * The next game API reply for this action goes through edit: it receives the reply body built
     * from the request (JSON text) and returns the body to send instead.
     */
    public static void editNext(String action, UnaryOperator<String> edit) {
        synchronized (LOCK) {
            edits.put(action, edit);
        }
    }

    /** Adds one sound zip and one voice zip to the resource set (changing its hash); returns the new version. */
    public static int bumpResources() {
        synchronized (LOCK) {
            return ++resourceVersion;
        }
    }

    /** The resource_hash the "top" action reports now (SHA-1 hex of version.json). */
    public static String resourceHash() {
        synchronized (LOCK) {
            return sha1(versionJson().toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Serial codes posted with "appEntry", oldest first. */
    public static List<String> serialCodes() {
        synchronized (LOCK) {
            return new ArrayList<>(serialCodes);
        }
    }

    /** Field "q" of each post to the log endpoint, oldest first. */
    public static List<String> appLogs() {
        synchronized (LOCK) {
            return new ArrayList<>(appLogs);
        }
    }

    static void clear() {
        mainte = false;
        androidVersionCode = DEFAULT_VERSION_CODE;
        purchaseVersionCode = DEFAULT_VERSION_CODE;
        resourceVersion = 1;
        paymentCount = 0;
        edits.clear();
        purchaseCash.clear();
        serialCodes.clear();
        appLogs.clear();
    }

    // ---- handlers (called by StubServers under LOCK) ----

    static void markMainte(Reply reply) {
        if (mainte) {
            reply.headers.put("Mainte-Mode", "true");
        }
    }

    static Reply serverList() {
        JSONArray lastest = new JSONArray()
                .put(obj("platform", "android", "versioncode", androidVersionCode))
                .put(obj("platform", "android_purchase", "versioncode", purchaseVersionCode));
        JSONArray google = new JSONArray().put(obj("version", "default", "webUrl", StubServers.WEB_HOST,
                "apiUrl", StubServers.API_HOST, "rsiUrl", "http://rsi.game.example"));
        return Reply.json(200, obj("lastest", lastest, "google", google));
    }

    static Reply api(Request r) throws Exception {
        JSONObject posted;
        try {
            posted = new JSONObject(r.body);
        } catch (Exception e) {
            return Reply.json(400, obj("header", obj("status", 400, "message", "body is not JSON")));
        }
        String user = r.user();
        JSONObject header = obj("status", 200);
        JSONArray response = new JSONArray();
        JSONArray requests = posted.optJSONArray("requests");
        for (int i = 0; requests != null && i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            JSONObject data = request.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
            }
            String action = request.optString("action");
            JSONObject answer;
            switch (action) {
                case "accessUserProfile":
                    answer = accessUserProfile(data.optString("token"));
                    break;
                case "top":
                    header.put("resource_hash", sha1(versionJson().toString().getBytes(StandardCharsets.UTF_8)));
                    header.put("resource_url", RESOURCE_BASE + "version.json");
                    answer = new JSONObject();
                    break;
                case "localpush":
                    answer = localpush(data.optInt("api_type"));
                    break;
                case "preBuyPoint":
                    answer = obj("payment_token", user.isEmpty() || !data.has("point_id") ? ""
                            : sha1((user + "__" + data.get("point_id") + "__" + ++paymentCount).getBytes(StandardCharsets.UTF_8)));
                    break;
                case "buyPoint":
                    answer = obj("price", buyPoint(user, data.optString("purchase_data")));
                    break;
                case "appEntry":
                    serialCodes.add(data.optString("serial_code"));
                    answer = obj("result", "ok");
                    break;
                case "saveDeviceInfo":
                case "disablevoice":
                    answer = obj("result", "ok");
                    break;
                default:
                    header.put("status", 400);
                    answer = obj("error", "unknown action: " + action);
            }
            response.put(obj("data", answer));
        }
        String body = obj("header", header, "response", response).toString();
        for (int i = 0; requests != null && i < requests.length(); i++) {
            UnaryOperator<String> edit = edits.remove(requests.getJSONObject(i).optString("action"));
            if (edit != null) {
                body = edit.apply(body);
                break;
            }
        }
        return new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The token decides the account: bind_uid is the login-SDK uid the token was issued for (the
     * app then keeps it as its id, so later X-CY-IDENTIFY headers carry it).
     */
    private static JSONObject accessUserProfile(String token) {
        String uid = LoginSdkServer.uidOf(token);
        if (uid == null) {
            return obj("valid", false);
        }
        String code = sha1(uid.getBytes(StandardCharsets.UTF_8)).substring(0, 10).toUpperCase();
        return obj("valid", true, "bind_uid", uid, "friend_search_code", code,
                "nickname", "guest_" + uid, "purchase_cash", purchaseCash.getOrDefault(uid, 0));
    }

    /** The local-notification info LocalNotification stores: {"login":[{pushTime, pushMessage, repeatFlg}]}. */
    private static JSONObject localpush(int apiType) {
        JSONArray login = new JSONArray()
                .put(obj("pushTime", 86400, "pushMessage", "One day has passed (api_type " + apiType + "). Come back!", "repeatFlg", 0))
                .put(obj("pushTime", 259200, "pushMessage", "Three days have passed (api_type " + apiType + ").", "repeatFlg", 1));
        return obj("login", login);
    }

    /** The price is the number ending the productId of purchase_data; "-1" when the data is invalid. */
    private static String buyPoint(String user, String purchaseData) {
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            String productId = purchase.optString("productId");
            if (productId.isEmpty() && purchase.optJSONArray("productIds") != null) {
                productId = purchase.getJSONArray("productIds").optString(0);
            }
            Matcher m = Pattern.compile("(\\d+)$").matcher(productId);
            if (user.isEmpty() || purchase.optInt("purchaseState", 0) != 0 || !m.find()) {
                return "-1";
            }
            int price = Integer.parseInt(m.group(1));
            purchaseCash.merge(user, price, Integer::sum);
            return String.valueOf(price);
        } catch (Exception e) {
            return "-1";
        }
    }

    static Reply log(Request r) {
        String q = r.form("q");
        if (q == null) {
            return Reply.json(400, obj("result", "ng", "message", "field q is missing"));
        }
        appLogs.add(q);
        return Reply.json(200, obj("result", "ok"));
    }

    // ---- resource set ----

    /** version.json: one zip per category and version step, oldest first. */
    private static JSONObject versionJson() {
        JSONArray sound = new JSONArray();
        JSONArray voice = new JSONArray();
        for (int k = 1; k <= resourceVersion; k++) {
            sound.put(zipInfo("sound_" + k + ".zip", k));
            voice.put(zipInfo("voice_" + k + ".zip", k));
        }
        return obj("sound", sound, "voice", voice);
    }

    private static JSONObject zipInfo(String name, int k) {
        return obj("zip_url", RESOURCE_BASE + name,
                "zip_created_at", LocalDate.of(2024, 1, 1).plusDays(k - 1) + " 00:00:00",
                "zip_size", (long) zip(name).length);
    }

    static Reply resource(String name) {
        if ("version.json".equals(name)) {
            return Reply.json(200, versionJson());
        }
        Matcher m = Pattern.compile("(sound|voice)_(\\d+)\\.zip").matcher(name);
        if (!m.matches() || Integer.parseInt(m.group(2)) < 1 || Integer.parseInt(m.group(2)) > resourceVersion) {
            return null;
        }
        return new Reply(200, "application/zip", zip(name));
    }

    /**
     * sound_k.zip holds bgm_k.mp3, se_k.mp3 and sound.json listing every sound of steps 1..k;
     * voice_k.zip holds voice_k.mp3 and voice.json listing every voice of steps 1..k.
     */
    private static byte[] zip(String name) {
        return zips.computeIfAbsent(name, n -> {
            boolean voice = n.startsWith("voice_");
            int k = Integer.parseInt(n.replaceAll("\\D", ""));
            JSONArray list = new JSONArray();
            Map<String, byte[]> files = new LinkedHashMap<>();
            for (int i = 1; i <= k; i++) {
                if (voice) {
                    String file = "voice_" + i + ".mp3";
                    list.put(obj("voice_id", String.valueOf(i), "voice_type", "1", "voice_name", "voice " + i,
                            "voice_cd", "v" + i, "file_name", file, "volume", "100", "play_type", "1",
                            "page", "mypage", "condition", "0", "story_ticket_cd", "0", "chara_cd", String.valueOf(i),
                            "hash", sha1(placeholder(file)), "start", "0", "end", "0"));
                    if (i == k) {
                        files.put(file, placeholder(file));
                    }
                } else {
                    for (String kind : new String[] {"bgm", "se"}) {
                        String file = kind + "_" + i + ".mp3";
                        list.put(obj("sound_id", String.valueOf(kind.equals("bgm") ? 2 * i - 1 : 2 * i),
                                "sound_type", kind, "file_name", file, "loop_count", kind.equals("bgm") ? "-1" : "1",
                                "volume", "100", "hash", sha1(placeholder(file)), "start", "0", "end", "0"));
                        if (i == k) {
                            files.put(file, placeholder(file));
                        }
                    }
                }
            }
            files.put(voice ? "voice.json" : "sound.json", list.toString().getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Map.Entry<String, byte[]> f : files.entrySet()) {
                    ZipEntry entry = new ZipEntry(f.getKey());
                    entry.setTime(1704067200000L); // fixed, so the size never changes
                    zip.putNextEntry(entry);
                    zip.write(f.getValue());
                    zip.closeEntry();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    private static byte[] placeholder(String file) {
        return ("placeholder " + file + "\n").getBytes(StandardCharsets.UTF_8);
    }

    static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
