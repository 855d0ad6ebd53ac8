/*
 * Tests for the page-script bridges on the game screen. Each test opens a MainActivity, fetches a
 * bridge object by its page name, calls its methods through js(...) and checks what follows. The
 * effects checked are requests recorded by StubServers, dialogs, started intents, Adjust events,
 * Firebase log lines, WebView loads and reloads, and SharedPreferences entries. The helpers at the
 * end close stray screens, read the newest started intent and find the newest request for a path.
 */
package jp.co.obraria.android.lib.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.weltenia.aid.WelteniaAID;

import java.util.ArrayList;
import java.util.List;

import jp.co.obraria.android.lib.social.notification.JsBridgeNotification;
import jp.co.obraria.android.lib.social.rewardedVideoAd.JSBridgeIronSourceRewardedVideoAd;
import jp.co.obraria.android.lib.social.sendToGA.JSBridgeSendToGA;
import jp.co.obraria.android.lib.social.sendToSdk.JSBridgeSendToSdk;
import jp.co.obraria.android.lib.social.sound.JSBridge;
import jp.co.obraria.appli.android.sgk.stubs.StubServers;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Job 7: the page-script bridges other than sound playback. */
public class PageBridgesTest extends GameTestCase {

    @Test
    public void googleAndFacebookBindingOfTheGuestUidAndItsCheck() {
        MainActivity game = openGame();
        JSBridge android = bridge(game, "android");
        // The guest uid that both binding requests and the later binding check must carry in their
        // "uid" form field.
        String uid = WelteniaAID.getWelteniaAID(game);

        js(android::googleLogin);
        // Polls for up to 10000 ms until the success dialog for the Google binding is showing.
        host.runUntil("google bound", 10000, () -> dialogWithText("Google帳號綁定成功") != null);
        StubServers.Request google = lastRequest("/api/v0/binding");
        assertEquals(uid, google.form("uid"));
        assertTrue(google.replyBody, google.replyBody.contains("\"platform\":\"google\""));
        // Its OK button restarts the app (process exit), so the binding screens are closed by hand.
        dialogWithText("Google帳號綁定成功").dismiss();
        // Finishes every activity except the game and any SplashActivity, so the Facebook call
        // starts from the game screen.
        backToGame(game);

        js(android::facebookLogin);
        // A second binding for the same uid is answered with a refusal dialog instead of a success
        // dialog.
        host.runUntil("facebook refused", 10000, () -> dialogWithText("您的帳號已綁定在其他SNS上") != null);
        StubServers.Request facebook = lastRequest("/api/v0/binding");
        assertEquals(uid, facebook.form("uid"));
        assertEquals("YOUR_FB_APP_ID", facebook.form("app_id"));
        clickButton(dialogWithText("您的帳號已綁定在其他SNS上"), Dialog.BUTTON_POSITIVE);
        // The positive button of the refusal dialog returns control to the game activity.
        host.runUntil("back in the game", 5000, () -> host.top() == game);

        // The game screen opens anew (as after a resource download); the check shows its result there.
        game.finish();
        // The step lets the finish take effect before a fresh game screen is started from the
        // application context.
        host.step();
        MainActivity again = (MainActivity) host.start(new Intent(host.app(), MainActivity.class));
        JSBridge android2 = bridge(again, "android");
        // bindAccount on the new screen sends the checkbinding request, and its result appears in
        // a dialog containing "google_".
        js(android2::bindAccount);
        host.runUntil("binding shown", 10000, () -> dialogWithText("google_") != null);
        assertEquals(uid, lastRequest("/api/v0/checkbinding").form("uid"));
        // The dialog's context unwraps to the new activity, so the result is attached to the
        // screen just opened and not to the finished one.
        assertEquals(again, ((ContextWrapper) dialogWithText("google_").getContext()).getBaseContext());
    }

    @Test
    public void pageLinksReviewAnalyticsAndLocalStorage() {
        MainActivity game = openGame();
        JSBridge android = bridge(game, "android");
        String uid = WelteniaAID.getWelteniaAID(game);

        assertEquals(Consts.INIT_LINK, android.getInitUrl());
        // The page is moved elsewhere first, so the load done by openInitLink can be seen as a
        // change of the last loaded URL.
        webView(game).loadUrl("https://web.game.example/#gacha");
        js(android::openInitLink);
        assertEquals(Consts.INIT_LINK, web(game).getLastLoadedUrl());
        js(android::goReportPage);
        host.step();
        // The report page URL carries the locale, the client id and the guest uid as query
        // parameters.
        assertTrue(lastStarted().getDataString().contains("mobile-servicereport.html?locale=zh_TW&client_id=YOUR_APP_ID&uid=" + uid));
        js(() -> android.goMarket("jp.naver.line.android", ""));
        // goMarket with an empty second argument opens the store details URL built from the
        // package name alone.
        assertEquals("market://details?id=jp.naver.line.android", lastStarted().getDataString());

        // The count is taken before the calls, so only the events from the review, ticket and
        // gacha calls are compared below.
        int tracked = Adjust.getTrackedEvents().size();
        js(android::callReview);
        // The negative button of the review dialog opens the store page of the app.
        clickButton(dialogWithText("來自安土城全員的問候信"), Dialog.BUTTON_NEGATIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.Isgame.ikemensgk2016", lastStarted().getDataString());
        js(() -> android.useTicket(3));
        js(() -> android.gacha("premium"));
        List<String> events = new ArrayList<>();
        for (Object e : Adjust.getTrackedEvents().subList(tracked, Adjust.getTrackedEvents().size())) {
            // The revenue and currency fields are stripped from each event's text, so the
            // comparison covers only the token and the callback parameters.
            events.add(e.toString().replaceAll(", revenue=null, currency=null", ""));
        }
        // Expected order: one event for the review, one for useTicket(3) with Count=3, and one for
        // gacha with Type=premium.
        assertEquals("[AdjustEvent{token=r87s7z, callbackParameters={}}, AdjustEvent{token=v0koln, callbackParameters={Count=3}},"
                + " AdjustEvent{token=l8swda, callbackParameters={Type=premium}}]", events.toString());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("logEvent FA_gacha Bundle[{Type=premium}]"));

        int reloads = web(game).getReloadInvocations();
        // A non-null user id leaves the reload count unchanged.
        js(() -> android.setUserId("12345"));
        assertEquals(reloads, web(game).getReloadInvocations());
        // A null user id writes the guest uid into the page's localStorage through a javascript:
        // URL and then reloads exactly once.
        js(() -> android.setUserId(null));
        assertTrue(web(game).getLastLoadedUrl().startsWith("javascript:window.localStorage.setItem('uuid', '" + uid + "');"));
        assertEquals(reloads + 1, web(game).getReloadInvocations());

        js(android::goClientTop);
        // goClientTop brings the title screen (SplashActivity) to the top.
        assertTrue(host.top() instanceof SplashActivity);
    }

    @Test
    public void rewardedVideoCallsThePageBack() {
        MainActivity game = openGame();
        JSBridgeIronSourceRewardedVideoAd video = bridge(game, "androidRewardedVideo");

        // The start payload's callback_payload object is echoed unchanged into the
        // rewardedvideocomplete call made on the page.
        js(() -> video.rewardedVideoLoad("{}"));
        js(() -> video.rewardedVideoStart("{\"callback_payload\":{\"item\":\"ticket\"}}"));
        assertEquals("javascript:rewardedvideocomplete({'is_user_rewarded':true,'ad_unit_id':'YOUR_REWARDED_AD_UNIT_ID',"
                + "'adnetwork_name':'none','creative_id':'','callback_payload':{\"item\":\"ticket\"}})", web(game).getLastLoadedUrl());
        // A start argument that is not a JSON object makes the bridge call rewardedvideofailed
        // with error code 9993 instead.
        js(() -> video.rewardedVideoStart("ticket"));
        assertTrue(web(game).getLastLoadedUrl(), web(game).getLastLoadedUrl().startsWith("javascript:rewardedvideofailed({'error_code':9993,"));
    }

    @Test
    public void tutorialNotificationAndAnalyticsBridges() {
        MainActivity game = openGame();
        JSBridgeSendToSdk sdk = bridge(game, "android_sdk");
        JsBridgeNotification notification = bridge(game, "androidNotification");
        List<Integer> messages = new ArrayList<>();
        // Records the type of every message sent through Consts.mMessageSender while the test
        // runs.
        Consts.mMessageSender.registerHandler((context, type, params) -> messages.add(type));

        assertEquals("NO", sdk.isTutorialClear());
        // notifyTutorialClear flips the state from NO to YES and sends exactly one message, of
        // type 0.
        js(sdk::notifyTutorialClear);
        assertEquals("YES", sdk.isTutorialClear());
        assertEquals("[0]", messages.toString());
        // A value other than YES or NO leaves the stored state as it was.
        js(() -> sdk.setTutorialClear("MAYBE"));
        assertEquals("YES", sdk.isTutorialClear());
        js(() -> sdk.setTutorialClear("NO"));
        assertEquals("NO", sdk.isTutorialClear());

        String info = "{\"login\":[{\"pushTime\":3600,\"pushMessage\":\"Come back\",\"repeatFlg\":0}]}";
        js(() -> notification.saveLocalNotificationInfo(info));
        // The notification info is stored verbatim in the LocalNotification preferences.
        assertEquals(info, host.app().getSharedPreferences("LocalNotification", 0).getString("notificationInfo", null));
        js(() -> notification.updateLocalNotificationInfo("{\"api_type\":3}"));
        // String.valueOf turns a missing entry into "null", so contains() cannot throw while
        // polling for the fetched info.
        host.runUntil("info fetched", 5000, () -> String.valueOf(host.app().getSharedPreferences("LocalNotification", 0)
                .getString("notificationInfo", null)).contains("(api_type 3)"));
        String added = "[{\"id\":1,\"time\":60,\"message\":\"Stamina is full\"}]";
        js(() -> notification.jsiSetLocalNotification(added));
        // Added notifications are stored verbatim under the AddedLocalNotification file and key.
        assertEquals(added, host.app().getSharedPreferences(AddedLocalNotification.PREFERENCES_FILE_NAME, 0)
                .getString(AddedLocalNotification.NOTIFICATION_INFO, null));

        // Link tracking only reaches the debug log (off in this build); the call must just return.
        JSBridgeSendToGA ga = bridge(game, "android_sendtoga");
        js(() -> ga.sendLinkInfo("banner_event"));
    }

    /**
     * Finishes every activity except the given game screen and any SplashActivity, then steps so
     * the finishes take effect.
     */
    private void backToGame(MainActivity game) {
        for (Activity a : host.activities()) {
            if (a != game && !(a instanceof SplashActivity)) {
                a.finish();
            }
        }
        host.step();
    }

    private Intent lastStarted() {
        // Throws IndexOutOfBoundsException if no intent has been started yet.
        return host.started.get(host.started.size() - 1);
    }

    /**
     * Scans the whole request log and keeps the last request whose path matches; the assertion
     * fails if there is none.
     */
    private static StubServers.Request lastRequest(String path) {
        StubServers.Request found = null;
        for (StubServers.Request r : StubServers.requests()) {
            found = r.path.equals(path) ? r : found;
        }
        assertNotNull("request to " + path, found);
        return found;
    }
}
