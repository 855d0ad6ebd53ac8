package com.weltenia.aid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Per-install id. Created once (a random UUID) and kept in preferences; after a binding the
 * server's uid replaces it through saveUUID.
 */
public class WelteniaAID {

    private static final String PREF_NAME = "weltenia_aid";
    private static final String KEY_UUID = "uuid";

    public static synchronized String getWelteniaAID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    public static synchronized void saveUUID(Context context, String uuid) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_UUID, uuid).commit();
    }
}
