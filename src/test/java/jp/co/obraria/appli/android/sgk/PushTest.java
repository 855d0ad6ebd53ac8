/*
 * Tests push messages and topic subscriptions. post builds a MESSAGING_EVENT intent from key/value
 * pairs and runs SGKFirebaseMessagingService on it. It then reads notification id 123 from the
 * notification manager's shadow and checks that the notification's channel exists. The topic test
 * empties the static topic set, logs in as a guest and compares the subscribed topics in
 * subscription order.
 */
package jp.co.obraria.appli.android.sgk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.weltenia.aid.WelteniaAID;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import jp.co.obraria.appli.android.sgk.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 11: push messages and topic subscriptions. */
public class PushTest extends AppTestCase {

    @Test
    public void messagePostsNotificationWithItsTitleAndBody() {
        Notification n = post("title", "New event", "body", "It starts today");
        assertEquals("New event", text(n, Notification.EXTRA_TITLE));
        assertEquals("It starts today", text(n, Notification.EXTRA_TEXT));
        // Without a title the game's name is shown; without a body, no text.
        n = post("other", "x");
        assertEquals("美男戰國◆穿越時空之戀", text(n, Notification.EXTRA_TITLE));
        assertEquals("", text(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void topicsAreSubscribedAtStartThenTheUserTopicAfterLogin() throws Exception {
        // The set is static, so emptying it first keeps topics from earlier tests out of the
        // comparison.
        Field f = FirebaseMessaging.class.getDeclaredField("sTopics"); // the stand-in keeps them per JVM
        f.setAccessible(true);
        ((Set<?>) f.get(null)).clear();

        loginAsGuest();
        // The set's iteration order must match this list; the app's AID, subscribed after login,
        // comes last.
        assertEquals(Arrays.asList("gl", "news", "Android_TW_1.0.4", "test_gl", WelteniaAID.getWelteniaAID(host.app())),
                new ArrayList<>(FirebaseMessaging.getSubscribedTopics()));
    }

    /** Hands the message to the service as FCM does; returns the notification it posted. */
    private Notification post(String... data) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments are read as key/value pairs; an odd count fails at data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(SGKFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // If no notification was posted under 123, n is null and the channel check throws.
        Notification n = shadowOf(nm).getNotification(123);
        assertNotNull("channel", nm.getNotificationChannel(n.getChannelId()));
        return n;
    }

    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }
}
