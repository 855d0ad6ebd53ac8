package com.weltenia.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Push helpers (legacy GCM names). Push itself arrives through FCM topics; this class keeps the
 * local registration id, the WebView user agent, the push link parameters and the settings screen.
 */
public class WelteniaGCMUtilities {

    private static final String PREF_NAME = "weltenia_gcm";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_USER_AGENT = "user_agent";

    /**
     * Intent extra of a push notification: the path (and query) below the site root to open.
     */
    private static final String EXTRA_PARAMS = "params";

    private static String sUserAgent;
    private static Context sAppContext;

    /**
     * Registers this install: creates the registration id once and keeps it.
     */
    public static synchronized void runGCM(Activity activity) {
        sAppContext = activity.getApplicationContext();
        SharedPreferences prefs = prefs(activity);
        if (prefs.getString(KEY_REGISTRATION_ID, "").isEmpty()) {
            prefs.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString()).commit();
        }
    }

    /**
     * The registration id, or "" before runGCM has run.
     */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * Stores the WebView user agent; it is also saved once a context is known, so the next
     * launch can use it before any WebView exists.
     */
    public static synchronized void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
        if (sAppContext != null) {
            prefs(sAppContext).edit().putString(KEY_USER_AGENT, userAgent).apply();
        }
    }

    /**
     * The stored WebView user agent, or the system one before a WebView has run.
     */
    public static synchronized String getUserAgent(Context context) {
        sAppContext = context.getApplicationContext();
        if (sUserAgent != null) {
            return sUserAgent;
        }
        String ua = prefs(context).getString(KEY_USER_AGENT, null);
        if (ua == null) {
            ua = System.getProperty("http.agent");
        }
        return ua != null ? ua : "Android";
    }

    /**
     * The push link parameters the intent carries (extra "params", without a leading "/"), or "".
     * The extra is consumed, so the link is opened once.
     */
    public static String parseParametersString(Intent intent) {
        if (intent == null) {
            return "";
        }
        String params = intent.getStringExtra(EXTRA_PARAMS);
        if (params == null) {
            return "";
        }
        intent.removeExtra(EXTRA_PARAMS);
        while (params.startsWith("/")) {
            params = params.substring(1);
        }
        return params;
    }

    /**
     * Opens the system notification settings of this app.
     */
    public static void launchPerfActivity(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
