/*
 * Appends timestamped log entries to a JSON array stored as one string in private preferences and
 * returns the whole array Base64-encoded. addLog reads the array, appends the entry, keeps only
 * the newest MAX_LOGS and commits the result. Both public methods are synchronized on the class,
 * so their read and write steps do not interleave within the process.
 */
package com.weltenia.commons.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * In-app log store, kept in preferences as a JSON array of {time, tag, message}.
 * Only the newest MAX_LOGS entries are kept.
 */
public class WelteniaApplicationLogManager {

    private static final String PREF_NAME = "weltenia_app_log";
    private static final String KEY_LOGS = "logs";
    private static final int MAX_LOGS = 100;

    public static synchronized void addLog(Context context, String tag, String message) {
        JSONArray logs = readLogs(context);
        JSONObject entry = new JSONObject();
        try {
            entry.put("time", System.currentTimeMillis());
            // String.valueOf stores a null tag or message as the text "null" instead of dropping
            // the field.
            entry.put("tag", String.valueOf(tag));
            entry.put("message", String.valueOf(message));
        } catch (JSONException e) {
            return;
        }
        logs.put(entry);
        JSONArray kept = new JSONArray();
        // The start index keeps the last MAX_LOGS entries: with 101 entries it starts at 1,
        // dropping the oldest; with 100 or fewer it starts at 0.
        for (int i = Math.max(0, logs.length() - MAX_LOGS); i < logs.length(); i++) {
            kept.put(logs.opt(i));
        }
        prefs(context).edit().putString(KEY_LOGS, kept.toString()).commit();
    }

    /**
     * All entries as a JSON array, UTF-8, Base64 without line breaks.
     */
    public static synchronized String getAllLogsJsonStringBase64Encoded(Context context) {
        String json = readLogs(context).toString();
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * A missing value reads as "[]"; unparsable stored text also gives an empty array, so the next
     * addLog overwrites it.
     */
    private static JSONArray readLogs(Context context) {
        try {
            return new JSONArray(prefs(context).getString(KEY_LOGS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
