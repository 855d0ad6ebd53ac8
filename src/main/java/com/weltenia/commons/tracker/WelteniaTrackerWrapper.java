package com.weltenia.commons.tracker;

import com.weltenia.commons.log.WelteniaDLog;

/**
 * Analytics event sink. Events are only written to the debug log.
 */
public class WelteniaTrackerWrapper {

    private static final String TAG = "WelteniaTracker";

    public static void sendEvent(String category, String action, String label, long value) {
        WelteniaDLog.d(TAG, "event category=" + category + " action=" + action
                + " label=" + label + " value=" + value);
    }
}
