// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: only the calls this app makes. Topic
// subscriptions are recorded (no server is told) and can be read with getSubscribedTopics.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";

    private static final FirebaseMessaging sInstance = new FirebaseMessaging();
    private static final Set<String> sTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void subscribeToTopic(String topic) {
        synchronized (sTopics) {
            sTopics.add(topic);
        }
        Log.d(TAG, "subscribeToTopic " + topic);
    }

    /** The topics subscribed so far in this process, in the order first subscribed. */
    public static Set<String> getSubscribedTopics() {
        synchronized (sTopics) {
            return new LinkedHashSet<>(sTopics);
        }
    }
}
