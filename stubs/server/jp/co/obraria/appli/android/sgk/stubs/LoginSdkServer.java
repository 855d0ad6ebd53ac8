/*
 * Stand-in for the login SDK server (https://sdk.sample.example/api/v0/...): guest fast login,
 * relogin with the bearer token, Facebook / Google login, binding a social account to a uid and
 * checking a uid's binding. Accounts and tokens live in memory; the game server accepts the tokens
 * issued here. Replies use the SDK's shape: {"valid":"true",...} or {"valid":"false","msgId","msg"}.
 * Switch for tests: make the next reply of an endpoint an error with a given msgId.
 */
package jp.co.obraria.appli.android.sgk.stubs;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.obraria.appli.android.sgk.stubs.StubServers.Reply;
import jp.co.obraria.appli.android.sgk.stubs.StubServers.Request;

import static jp.co.obraria.appli.android.sgk.stubs.StubServers.LOCK;
import static jp.co.obraria.appli.android.sgk.stubs.StubServers.obj;

public final class LoginSdkServer {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> tokenUid = new HashMap<>();
    private static final Set<String> uids = new HashSet<>();
    /** Social account ("platform:access_token") to uid, and back. */
    private static final Map<String, String> socialUid = new HashMap<>();
    private static final Map<String, String> uidSocial = new HashMap<>();
    private static final Map<String, String> errors = new HashMap<>();
    private static int lastUid = 10000000;

    private LoginSdkServer() {
    }

    /** The next reply of this endpoint (e.g. "fastlogin", "relogin", "binding") is an error with msgId. */
    public static void errorNext(String endpoint, String msgId) {
        synchronized (LOCK) {
            errors.put(endpoint, msgId);
        }
    }

    /** Creates a guest account as fastlogin does; returns {token, uid} (e.g. to store a token before a relogin test). */
    public static String[] newGuest() {
        synchronized (LOCK) {
            String uid = newUid();
            return new String[] {issueToken(uid), uid};
        }
    }

    /** The uid a token was issued for, or null. */
    static String uidOf(String token) {
        return token == null ? null : tokenUid.get(token);
    }

    static void clear() {
        tokenUid.clear();
        uids.clear();
        socialUid.clear();
        uidSocial.clear();
        errors.clear();
    }

    static Reply handle(Request r) {
        String endpoint = r.path.substring("/api/v0/".length());
        String msgId = errors.remove(endpoint);
        if (msgId != null) {
            return error(msgId, endpoint + " refused");
        }
        switch (endpoint) {
            case "fastlogin": {
                if (isEmpty(r.form("client_id"))) {
                    return error("0", "client_id is missing");
                }
                String uid = newUid();
                return ok("token", issueToken(uid), "uid", uid);
            }
            case "relogin": {
                String auth = String.valueOf(r.header("Authorization"));
                String token = auth.startsWith("Bearer ") ? auth.substring(7) : "";
                String uid = uidOf(token);
                return uid == null ? error("0", "login expired, please log in again") : ok("token", token, "uid", uid);
            }
            case "facebooklogin":
                return socialLogin("facebook", r);
            case "googlelogin":
                return socialLogin("google", r);
            case "binding":
                return binding(r);
            case "checkbinding": {
                String uid = r.form("uid");
                if (isEmpty(uid) || !uids.contains(uid)) {
                    return error("8", "unknown uid");
                }
                String social = uidSocial.get(uid);
                return social == null ? error("1002", "not bound")
                        : ok("platform", platformOf(social), "username", username(social));
            }
            default:
                return null;
        }
    }

    /** Same social account, same uid: the first login creates the account and binds it. */
    private static Reply socialLogin(String platform, Request r) {
        String accessToken = r.form("access_token");
        if (isEmpty(accessToken)) {
            return error("0", "access_token is missing");
        }
        String social = platform + ":" + accessToken;
        String uid = socialUid.get(social);
        if (uid == null) {
            uid = newUid();
            socialUid.put(social, uid);
            uidSocial.put(uid, social);
        }
        return ok("token", issueToken(uid), "uid", uid);
    }

    /** The platform is Google when app_id names Google, Facebook otherwise. */
    private static Reply binding(Request r) {
        String accessToken = r.form("access_token");
        String appId = String.valueOf(r.form("app_id"));
        String uid = r.form("uid");
        if (isEmpty(accessToken)) {
            return error("0", "access_token is missing");
        }
        if (isEmpty(uid) || !uids.contains(uid)) {
            return error("1003", "unknown uid");
        }
        String social = (appId.toLowerCase().contains("google") ? "google" : "facebook") + ":" + accessToken;
        String boundUid = socialUid.get(social);
        if (boundUid != null && !boundUid.equals(uid)) {
            return error("1001", "this social account is bound to another uid");
        }
        String boundSocial = uidSocial.get(uid);
        if (boundSocial != null && !boundSocial.equals(social)) {
            return error("1004", "this uid is bound to another social account");
        }
        socialUid.put(social, uid);
        uidSocial.put(uid, social);
        return ok("uid", uid, "platform", platformOf(social), "username", username(social));
    }

    private static String newUid() {
        String uid = String.valueOf(++lastUid);
        uids.add(uid);
        return uid;
    }

    private static String issueToken(String uid) {
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        String token = GameServer.sha1(bytes);
        tokenUid.put(token, uid);
        return token;
    }

    private static String platformOf(String social) {
        return social.substring(0, social.indexOf(':'));
    }

    private static String username(String social) {
        return platformOf(social) + "_" + GameServer.sha1(social.getBytes(StandardCharsets.UTF_8)).substring(0, 8);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Reply ok(String... keyValues) {
        Object[] all = new Object[keyValues.length + 2];
        all[0] = "valid";
        all[1] = "true";
        System.arraycopy(keyValues, 0, all, 2, keyValues.length);
        return Reply.json(200, obj(all));
    }

    /** msgId 1411 (signed in on another device) also carries device {name, validKey}. */
    private static Reply error(String msgId, String msg) {
        byte[] key = new byte[8];
        RANDOM.nextBytes(key);
        return Reply.json(200, obj("valid", "false", "msgId", msgId, "msg", msg, "device", "1411".equals(msgId)
                ? obj("name", "Android,other device,14,34", "validKey", GameServer.sha1(key)) : null));
    }
}
