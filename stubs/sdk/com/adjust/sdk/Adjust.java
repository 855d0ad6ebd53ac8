// Stand-in for the Adjust SDK (4.x): only the calls this app makes. Nothing is sent anywhere;
// every tracked event is logged and recorded, oldest first, and can be read with getTrackedEvents.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static final String TAG = "Adjust";

    private static final List<AdjustEvent> sTrackedEvents = new ArrayList<>();

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        Log.d(TAG, "onCreate " + config);
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        synchronized (sTrackedEvents) {
            sTrackedEvents.add(event);
        }
        Log.d(TAG, "trackEvent " + event);
    }

    /** The events tracked so far in this process, oldest first. */
    public static List<AdjustEvent> getTrackedEvents() {
        synchronized (sTrackedEvents) {
            return new ArrayList<>(sTrackedEvents);
        }
    }
}
