/*
 * Drives PluginsMain.setAlart with hand-built JSON responses and checks, through Robolectric's
 * alarm manager, which LocalPusher alarms it schedules. It then fires them and reads the
 * notification text LocalPusher posts. Helpers build the response JSON, narrow the scheduled
 * alarms to those that start a service, and look one up by request code. fire chains the alarm,
 * the started service and the notification in the order the app would run them.
 */
package com.zallavio.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.obraria.appli.android.sgk.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Job 10: PluginsMain.setAlart schedules the plugin alarms and LocalPusher posts them. */
public class PluginsMainTest extends AppTestCase {

    @Test
    public void setAlartSchedulesAlarmsThatLocalPusherPosts() {
        host.launch();
        // Whole minutes since the epoch plus 2880 minutes, multiplied back, give a time exactly on
        // a minute boundary. The push entry only carries yyyyMMdd and HHmm, so a time with seconds
        // could not round-trip.
        long at = (System.currentTimeMillis() / 60000 + 2 * 24 * 60) * 60000; // in two days, on the minute
        // The second push lies one day in the past (at minus three days), so only the first is
        // expected to be scheduled.
        PluginsMain.Plugins(host.app()).setAlart(alart(true,
                push(at, "The event starts") + "," + push(at - 3 * 86400000L, "Already past"),
                "{\"message\":\"Come back 1\"},{\"message\":\"Come back 2\"}"));

        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        ScheduledAlarm event = alarm(333);
        assertEquals(AlarmManager.RTC_WAKEUP, event.type);
        assertEquals(at, event.triggerAtTime, 999);
        // The return alarms share one request code: the last one stays, six days from now.
        ScheduledAlarm ret = alarm(1);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, ret.type);
        // The return alarm runs on the elapsed-realtime clock, so it is compared against
        // SystemClock with a one-minute tolerance rather than against wall time.
        assertEquals(SystemClock.elapsedRealtime() + 6 * 86400000L, ret.triggerAtTime, 60000);

        assertEquals("The event starts", fire(event));
        assertEquals("Come back 2", fire(ret));
    }

    @Test
    public void invalidOrMissingResponseSchedulesNothing() {
        host.launch();
        long at = System.currentTimeMillis() + 2 * 86400000L;
        // valid false disables the whole list, and the next response, which has no pushdata,
        // schedules nothing either.
        PluginsMain.Plugins(host.app()).setAlart(alart(false, push(at, "x"), "{\"message\":\"y\"}"));
        PluginsMain.Plugins(host.app()).setAlart("{\"response\":[{\"data\":{\"valid\":false,\"msg\":\"no list\"}}]}");
        assertTrue(alarms().isEmpty());

        // No response at all means maintenance.
        PluginsMain.Plugins(host.app()).setAlart("{\"header\":{\"status\":200}}");
        assertTrue(alarms().isEmpty());
        assertNotNull(dialogWithText("維護中"));
    }

    // ---- helpers ----

    private static String push(long at, String message) {
        // Date and time are formatted in the JVM's default time zone, and Locale.US keeps the
        // digits ASCII. The message is inserted unescaped, so it must not contain quotes.
        Date d = new Date(at);
        return "{\"date\":\"" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(d) + "\",\"datetime\":\""
                + new SimpleDateFormat("HHmm", Locale.US).format(d) + "\",\"message\":\"" + message + "\"}";
    }

    private static String alart(boolean valid, String pushes, String returns) {
        // Builds response[0].data with valid, an empty msg and pushdata holding the default and
        // sevendaysreturn arrays. pushes and returns are already comma-joined JSON objects.
        return "{\"response\":[{\"data\":{\"valid\":" + valid + ",\"msg\":\"\",\"pushdata\":{\"default\":[" + pushes
                + "],\"sevendaysreturn\":[" + returns + "]}}}]}";
    }

    /** Fires the alarm, runs the service it starts and returns the text it posted. */
    private String fire(ScheduledAlarm alarm) {
        shadowOf(alarmManager()).fireAlarm(alarm);
        Intent started = shadowOf((Application) host.app()).getNextStartedService();
        assertEquals(LocalPusher.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(LocalPusher.class, started).create().handleIntent();
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(LocalPusher.NOTIFICATION_ID);
        // Fails both when the notification has no channel id and when its channel was never
        // created.
        assertNotNull("channel", n.getChannelId() == null ? null : nm.getNotificationChannel(n.getChannelId()));
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarms that start LocalPusher (the title screen sets its own local-notification alarms). */
    private List<ScheduledAlarm> alarms() {
        List<ScheduledAlarm> list = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
            // Keeps only alarms whose PendingIntent targets a service, which drops the title
            // screen's own alarms.
            if (shadowOf(a.operation).isService()) {
                list.add(a);
            }
        }
        return list;
    }

    private ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm a : alarms()) {
            if (shadowOf(a.operation).getRequestCode() == requestCode) {
                return a;
            }
        }
        // A missing request code fails the test here instead of returning null.
        throw new AssertionError("no alarm with request code " + requestCode);
    }
}
