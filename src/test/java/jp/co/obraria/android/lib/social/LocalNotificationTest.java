/*
 * Checks the local-notification flow of LocalNotification, AddedLocalNotification and
 * CustomAlarmReceiver against Robolectric's alarm and notification managers. Saved info, whether
 * fetched or the bundled default, is scheduled with request codes equal to the entry index, and
 * info added by the page gets codes from 1000. The tests follow it from registration at pause or
 * focus loss, through a fired alarm that posts a notification and records its code as notified, to
 * cancellation at resume. Registration is gated by stored consent and by notifications being
 * enabled.
 */
package jp.co.obraria.android.lib.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.obraria.android.lib.social.notification.JsBridgeNotification;
import jp.co.obraria.appli.android.sgk.stubs.StubServers;
import jp.co.obraria.appli.android.sgk.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Job 10: local notifications (saved/default info, info added by the page, the alarm receiver). */
public class LocalNotificationTest extends AppTestCase {

    @Test
    public void pauseRegistersFetchedInfoAlarmPostsAndResumeCancelsAndFetchesAgain() {
        // openMain waits until the info is saved, so exactly one localpush request has been made
        // and nothing is scheduled while the game is in front.
        MainActivity main = openMain();
        assertRequested("localpush", 1);
        assertTrue(alarms().isEmpty());

        leave(main);
        // The info the game server gave on resume: entry index = request code.
        assertEquals(2, alarms().size());
        ScheduledAlarm once = alarm(0);
        assertEquals("One day has passed (api_type 0). Come back!", message(once));
        // Interval 0 marks a one-shot alarm, while entry 1 repeats every 259200000 ms, which is
        // three days.
        assertEquals(0, once.interval);
        // Due about one day (86400000 ms) after the pause, checked within a minute.
        assertEquals(System.currentTimeMillis() + 86400000L, once.triggerAtTime, 60000);
        assertEquals(259200000L, alarm(1).interval);

        shadowOf(alarmManager()).fireAlarm(once);
        host.step();
        assertPosted(0, "One day has passed (api_type 0). Come back!");
        // Firing recorded request code 0 in the notified list.
        assertEquals(1, LocalNotification.getNotifiedRequestCodeList(host.app()).size());

        back(main);
        assertTrue(alarms().isEmpty());
        assertTrue(LocalNotification.getNotifiedRequestCodeList(host.app()).isEmpty());
        // The resume starts a second fetch asynchronously, so the test waits for the request count
        // to reach 2.
        host.runUntil("info fetched again", 10000, () -> requests("localpush") == 2);
    }

    @Test
    public void notificationBridgeFetchesAndSavesTheInfoUsedAtPause() {
        MainActivity main = openMain();
        JsBridgeNotification bridge = bridge(main);
        // Without api_type nothing is requested; the next call, with api_type 2, is the only new
        // request.
        bridge.updateLocalNotificationInfo("{\"type\":2}"); // no api_type: nothing is asked
        bridge.updateLocalNotificationInfo("{\"api_type\":2}");
        host.runUntil("info of api_type 2", 10000,
                () -> prefs("LocalNotification").getString("notificationInfo", "").contains("api_type 2"));
        // Two in all: the fetch during openMain plus this one.
        assertRequested("localpush", 2);

        // Saved info replaces the fetched info, so the pause schedules one alarm, with request
        // code 0.
        bridge.saveLocalNotificationInfo(info(3600, "Your stamina is full", 0));
        leave(main);
        assertEquals(1, alarms().size());
        assertEquals("Your stamina is full", message(alarm(0)));
    }

    @Test
    public void addedInfoIsRegisteredOnFocusLossAndCancelledOnResume() {
        MainActivity main = openMain();
        bridge(main).jsiSetLocalNotification(info(1800, "The event ends soon", 0, 7200, "Daily bonus", 1));

        // Recent apps: the window loses focus (the worker registers the added info), then pause.
        main.onWindowFocusChanged(false);
        leave(main);
        // The added entries get request codes 1000 and 1001, and with the two saved ones that
        // makes four alarms. They are scheduled by a worker, hence the wait.
        host.runUntil("added alarms", 10000, () -> alarms().size() == 4);
        assertEquals("The event ends soon", message(alarm(1000)));
        // 7200 s with repeatFlg 1 gives a 7200000 ms interval.
        assertEquals(7200000L, alarm(1001).interval);
        assertNotNull(alarm(0));

        // The notification id is the alarm's request code.
        shadowOf(alarmManager()).fireAlarm(alarm(1000));
        host.step();
        assertPosted(1000, "The event ends soon");

        back(main);
        // Resume and regained focus together leave no alarm of either kind.
        main.onWindowFocusChanged(true);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void registrationSkipsInvalidNotifiedAndRegisteredEntriesAndCancelFindsThemAll() {
        Context c = host.app();
        LocalNotification.setAgreeToTerm(c, true);
        // Codes 5 and 1002 count as already notified, so entry 5 of the saved info and entry 2 of
        // the added info are skipped.
        LocalNotification.saveNotifiedRequestCodeList(c, new ArrayList<>(Arrays.asList(5, 1002)));
        // Entries by index: 0 has pushTime 0, 1 an empty message, 2 repeatFlg 0, 3 repeatFlg 1, 4
        // repeatFlg 2, and 5 is notified. Only 2, 3 and 4 are expected as alarms.
        String json = info(0, "no time", 0, 60, "", 0, 60, "once", 0, 120, "repeat", 1, 180, "flag 2", 2, 240, "notified", 0);

        LocalNotification.registerLoaclNotification(c, json);
        LocalNotification.registerLoaclNotification(c, json); // already registered: nothing doubles
        assertEquals(3, alarms().size());
        assertEquals(0, alarm(2).interval);
        // Entry 3's pushTime of 120 s becomes a 120000 ms interval.
        assertEquals(120000L, alarm(3).interval);
        assertEquals(0, alarm(4).interval); // only repeatFlg 1 repeats

        // Added info: own request codes from 1000; the notified one is skipped too.
        AddedLocalNotification.saveNotificationInfo(c, info(0, "no time", 0, 60, "added", 0, 90, "notified", 0));
        // Of the added entries only index 1 survives, under code 1000 + 1.
        AddedLocalNotification.registerLocalNotification(c);
        assertEquals(4, alarms().size());
        assertEquals("added", message(alarm(1001)));

        // A broken entry ends the registration; what came before it stays.
        LocalNotification.registerLoaclNotification(c, "{\"login\":[{\"pushTime\":30,\"pushMessage\":\"x\"}]}");
        assertEquals(4, alarms().size());

        // The count is cleared at each game-screen start; the added alarms are found all the same.
        AddedLocalNotification.OnceRegisteredAlarmCountClear(c);
        LocalNotification.cancelAllLocalNotification(c);
        // LocalNotification's cancel leaves one alarm, the added 1001, which only
        // AddedLocalNotification's cancel removes; that cancel also clears the notified list.
        assertEquals(1, alarms().size());
        AddedLocalNotification.cancelAllLocalNotification(c);
        assertTrue(alarms().isEmpty());
        assertTrue(LocalNotification.getNotifiedRequestCodeList(c).isEmpty());
    }

    @Test
    public void consentAndNotificationPermissionGateAlarmsAndPosting() {
        Context c = host.app();
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        AddedLocalNotification.saveNotificationInfo(c, info(60, "added", 0));

        // No consent stored yet.
        LocalNotification.registerLoaclNotification(c, null);
        AddedLocalNotification.registerLocalNotification(c);
        assertTrue(alarms().isEmpty());

        // Consent given but notifications turned off.
        LocalNotification.setAgreeToTerm(c, true);
        shadowOf(nm).setNotificationsEnabled(false);
        LocalNotification.registerLoaclNotification(c, null);
        AddedLocalNotification.registerLocalNotification(c);
        assertTrue(alarms().isEmpty());

        // Both given, nothing saved: the bundled default info.
        shadowOf(nm).setNotificationsEnabled(true);
        // null info falls back to R.string.default_local_notifycation_info, checked by rebuilding
        // it from the two scheduled messages: entry 0 repeats daily and entry 1 is a one-shot
        // after 259200 s. Only LocalNotification registers here, so the added info adds nothing.
        LocalNotification.registerLoaclNotification(c, null);
        assertEquals(2, alarms().size());
        assertEquals(c.getString(R.string.default_local_notifycation_info),
                info(86400, message(alarm(0)), 1, 259200, message(alarm(1)), 0));

        // The permission withdrawn before the alarm fires: recorded as notified, nothing posted.
        shadowOf((Application) c).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(alarmManager()).fireAlarm(alarm(0));
        host.step();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(1, LocalNotification.getNotifiedRequestCodeList(c).size());
        // A broadcast with another action is ignored.
        new CustomAlarmReceiver().onReceive(c, new Intent("other").putExtra(LocalNotification.KEY_REQUEST_CODE, 1));
        assertEquals(1, LocalNotification.getNotifiedRequestCodeList(c).size());
    }

    // ---- helpers ----

    /** Logs in as guest and opens the game screen by the recovery button. */
    private MainActivity openMain() {
        SplashActivity splash = loginAsGuest();
        splash.findViewById(R.id.lib_social_btn_recovery).performClick();
        host.runUntil("game screen", 15000, () -> host.top() instanceof MainActivity);
        // Waiting for notificationInfo makes sure the first fetch has finished before a test
        // starts.
        host.runUntil("local-notification info", 10000,
                () -> prefs("LocalNotification").contains("notificationInfo"));
        return (MainActivity) host.top();
    }

    /** The user leaves the game screen (home key), as far as onPause. */
    private void leave(MainActivity main) {
        // Calls onPause only, without onStop, then lets queued work run.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        host.step();
    }

    /** The user comes back to the game screen. */
    private void back(MainActivity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        host.step();
    }

    private static JsBridgeNotification bridge(MainActivity main) {
        WebView web = main.findViewById(R.id.lib_social_webview);
        return (JsBridgeNotification) shadowOf(web).getJavascriptInterface("androidNotification");
    }

    /** {"login":[...]} from triples pushTime, pushMessage, repeatFlg. */
    private static String info(Object... v) {
        StringBuilder sb = new StringBuilder("{\"login\":[");
        // Reads v in steps of three, so a length not divisible by three overruns the array.
        // Messages go in unescaped.
        for (int i = 0; i < v.length; i += 3) {
            sb.append(i == 0 ? "" : ",").append("{\"pushTime\":").append(v[i]).append(",\"pushMessage\":\"")
                    .append(v[i + 1]).append("\",\"repeatFlg\":").append(v[i + 2]).append('}');
        }
        return sb.append("]}").toString();
    }

    private static int requests(String action) {
        int n = 0;
        for (StubServers.Request r : StubServers.requests()) {
            // A request counts once even if it carries this action alongside others.
            n += r.actions().contains(action) ? 1 : 0;
        }
        return n;
    }

    private android.content.SharedPreferences prefs(String name) {
        return host.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE);
    }

    private List<ScheduledAlarm> alarms() {
        // All scheduled alarms, whatever their target.
        return shadowOf(alarmManager()).getScheduledAlarms();
    }

    /** The scheduled alarm with this request code, or null. */
    private ScheduledAlarm alarm(int requestCode) {
        for (ScheduledAlarm a : alarms()) {
            if (shadowOf(a.operation).getRequestCode() == requestCode) {
                return a;
            }
        }
        // Returning null lets callers check presence with assertNotNull, as after the focus loss.
        return null;
    }

    private static String message(ScheduledAlarm a) {
        // The message is read from the intent saved in the alarm's PendingIntent, under
        // KEY_PUSH_MESSAGE.
        return shadowOf(a.operation).getSavedIntent().getStringExtra(LocalNotification.KEY_PUSH_MESSAGE);
    }

    /** A notification with this id and text is posted on a channel that exists. */
    private void assertPosted(int id, String text) {
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(id);
        assertNotNull("notification " + id, n);
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull("channel", nm.getNotificationChannel(n.getChannelId()));
        // No notification under id + 1 shows the alarm posted under its own code and nothing
        // spilled into the next one.
        assertNull(shadowOf(nm).getNotification(id + 1));
    }
}
