package com.weltenia.commons.misc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * First-launch check. The flag is persisted, so only the first call after install returns true.
 */
public class WelteniaRunCheck {

    private static final String PREF_NAME = "weltenia_run_check";
    private static final String KEY_LAUNCHED = "launched";

    public static synchronized boolean isFirstRun(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_LAUNCHED, false)) {
            return false;
        }
        prefs.edit().putBoolean(KEY_LAUNCHED, true).commit();
        return true;
    }
}
