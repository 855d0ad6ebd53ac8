/*
 * Tests of point purchases: the page's point link goes through GooglePlay, a static wrapper around
 * BillingImp. Confirmed purchases reach the server as buyPoint requests and are also kept in
 * PurchaseManager's store. In this build the store flow always ends cancelled. A paid purchase is
 * therefore handed straight to BillingImp's listener or unfinished-item callback, read from
 * GooglePlay.mBillingImp by reflection. Results are read from the StubServers request log, from
 * the billing preferences (per-order flags and the start timestamp), from revenue events tracked
 * through Adjust, and from log messages. GooglePlay is disposed before and after each test because
 * it keeps static state.
 */
package jp.co.obraria.android.lib.social.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.MainActivity;
import jp.co.obraria.android.lib.social.R;
import jp.co.obraria.android.lib.social.SplashActivity;
import jp.co.obraria.android.lib.social.VideoPlayerActivity;
import jp.co.obraria.appli.android.sgk.stubs.StubServers;
import jp.co.obraria.appli.android.sgk.testing.AppTestCase;
import jp.co.obraria.googlebilling_android.BillingImp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Job 9: purchase from the point hook, with the billing stand-in (unpaid) and with a purchase that
 * only test code hands in; recovery of unfinished and stored purchases; the rules they rest on.
 */
public class PurchaseFlowTest extends AppTestCase {

    /** GooglePlay keeps its state in statics; an earlier test's game screen may have left it set up. */
    @Before
    @After
    public void resetBilling() {
        GooglePlay.dispose();
    }

    @Test
    public void pointTapWithUnpaidStoreGrantsNothing() {
        SplashActivity splash = loginAsGuest();
        splash.findViewById(R.id.lib_social_btn_start).performClick();
        host.runUntil("opening video", 10000, () -> host.top() instanceof VideoPlayerActivity);
        // The skip button is the first ImageButton found depth-first in the window's view tree.
        clickFirstImageButton((ViewGroup) host.top().getWindow().getDecorView());
        host.runUntil("skip question", 3000, () -> dialogWithText("跳過") != null);
        // In this dialog the negative button is the one that skips the video.
        clickButton(dialogWithText("跳過"), DialogInterface.BUTTON_NEGATIVE);
        host.runUntil("game screen", 5000, () -> host.top() instanceof MainActivity);
        MainActivity main = (MainActivity) host.top();
        // The revenue event count is taken here, so only events from this test's purchases are
        // compared.
        int events = revenueEvents().size();

        // No payment token from the game server: the failure dialog, and no store flow.
        StubServers.failNext("preBuyPoint", 500);
        tapPoint(main, 1);
        host.runUntil("failure dialog", 10000, () -> dialogWithText("購買失敗") != null);
        // "startConnect." is absent from the logs, so no store connection was started.
        assertFalse(logged("startConnect."));
        clickButton(dialogWithText("購買失敗"), DialogInterface.BUTTON_POSITIVE);

        // With a token the store flow starts for the sku of skuList.json and ends cancelled.
        tapPoint(main, 1);
        // With a token the store flow starts and ends cancelled.
        host.runUntil("store flow cancelled", 10000, () -> logged("Canceled by user."));
        assertTrue(logged("No purchase can be made in this build (point_120)."));
        host.runFor(500);
        // Both taps asked for a token, no purchase was confirmed and no revenue event was tracked.
        assertRequested("preBuyPoint", 2);
        assertRequested("buyPoint", 0);
        assertEquals(events, revenueEvents().size());
    }

    @Test
    public void paidPurchaseIsConsumedConfirmedTrackedAndRecorded() throws Exception {
        MainActivity main = openGameScreen();
        int events = revenueEvents().size();
        tapPoint(main, 2);
        host.runUntil("store flow", 10000, () -> logged("Canceled by user."));

        // Only test code makes a purchase go through: it hands the store's listener a purchase.
        Purchase bought = purchase("GPA.0001", "point_600", "token-1");
        // Response code 0 with a mutable list holding the purchase, as the store's update listener
        // would receive it.
        billing().onPurchasesUpdated(ok(), new ArrayList<>(List.of(bought)));
        // The revenue event is awaited; it comes after the server has confirmed the purchase.
        host.runUntil("revenue event", 10000, () -> revenueEvents().size() > events);

        assertTrue("consumed", billing().isAcknowledgePurchase());
        List<StubServers.Request> confirms = buyPoints();
        assertEquals(1, confirms.size());
        JSONObject data = data(confirms.get(0));
        // The confirmation carries the purchase token as receipt, result 0, the original purchase
        // JSON, the signature and the order id.
        assertEquals("token-1", data.getString("receipt"));
        assertEquals(0, data.getInt("result"));
        assertEquals(bought.getOriginalJson(), data.getString("purchase_data"));
        assertEquals("sig-token-1", data.getString("signature"));
        assertEquals("GPA.0001", data.getString("receipt_order_id"));
        assertTrue(confirms.get(0).replyBody.contains("\"price\":\"600\""));
        // The price "600" in the server reply becomes revenue 600.0 in TWD on the tracked event.
        assertTrue(revenueEvents().get(events).toString().contains("revenue=600.0, currency=TWD"));
        // A true flag under the order id in the billing preferences marks the order as reported.
        assertTrue("order recorded", billingPrefs().getBoolean("GPA.0001", false));
        WebView web = main.findViewById(R.id.lib_social_webview);
        // After the purchase the page is reloaded at INIT_LINK + "#point".
        assertEquals(Consts.INIT_LINK + "#point", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void recoveryReportsStoredAndUnfinishedPurchasesOnce() throws Exception {
        // Logging in first means openGameScreen does not log in again, and the stored purchase is
        // in place before the game screen starts.
        loginAsGuest();
        // Kept in PurchaseDB by an earlier run and never confirmed.
        PurchaseManager.addTransaction(host.app(), purchase("GPA.0002", "point_120", "token-2"));
        MainActivity main = openGameScreen();
        host.runUntil("stored purchase confirmed", 10000, () -> buyPoints().size() == 1);

        // Found unfinished when the game screen starts (the stand-in owns none, so test code hands it in).
        billing().getMBillingCallback().onGetUnFinishedItem(List.of(purchase("GPA.0003", "point_1200", "token-3")));
        host.runUntil("orders recorded", 10000,
                () -> billingPrefs().getBoolean("GPA.0002", false) && billingPrefs().getBoolean("GPA.0003", false));
        assertEquals("GPA.0002", data(buyPoints().get(0)).getString("receipt_order_id"));
        assertEquals("GPA.0003", data(buyPoints().get(1)).getString("receipt_order_id"));
        // Two stored rows: GPA.0002 added above, and GPA.0003 stored when it was reported.
        assertEquals(2, PurchaseManager.getAllTransaction(host.app()).size());

        // Next game screen: of the stored orders only the one not yet recorded is reported.
        PurchaseManager.addTransaction(host.app(), purchase("GPA.0004", "point_120", "token-4"));
        main.finish();
        host.step();
        host.start(new Intent(host.app(), MainActivity.class));
        // GPA.0002 and GPA.0003 are already flagged, so only GPA.0004 should be sent.
        host.runUntil("new stored purchase confirmed", 10000, () -> billingPrefs().getBoolean("GPA.0004", false));
        // An extra second gives any further confirmation time to show up before the count is
        // checked.
        host.runFor(1000);
        assertEquals(3, buyPoints().size());
        assertEquals("GPA.0004", data(buyPoints().get(2)).getString("receipt_order_id"));
    }

    @Test
    public void purchaseDataKeepsNonLatinText() throws Exception {
        loginAsGuest();
        PurchaseManager.addTransaction(host.app(), new Purchase("{\"orderId\":\"GPA.0020\",\"productId\":\"point_120\",\"purchaseState\":0,"
                + "\"developerPayload\":\"ポイント購入\",\"purchaseToken\":\"token-20\"}", "sig-20"));
        openGameScreen();
        host.runUntil("stored purchase confirmed", 10000, () -> buyPoints().size() == 1);
        // The Japanese payload survives the store and the request JSON unchanged.
        assertEquals("ポイント購入", new JSONObject(data(buyPoints().get(0)).getString("purchase_data")).getString("developerPayload"));
    }

    @Test
    public void buyTapsWithinOneSecondAreDropped() {
        openGameScreen();
        // GooglePlay reads the wall clock, so real time passes here.
        GooglePlay.buyItem("point_120", false);
        // idle(0) runs the tasks already posted; sleep moves the wall clock, which idle does not.
        idle(0);
        sleep(300);
        GooglePlay.buyItem("point_120", false);
        idle(0);
        sleep(900);
        // Taps at about 0, 300 and 1200 ms: the second falls within a second of the first and is
        // dropped, so there are two connections and two cancels.
        GooglePlay.buyItem("point_120", false);
        idle(0);
        assertEquals(2, count("startConnect."));
        assertEquals(2, count("Canceled by user."));
    }

    @Test
    public void reportsCarryTheStepReachedOrTheSecondsSinceThePurchase() throws Exception {
        openGameScreen();
        List<String> steps = new ArrayList<>();
        // The listener collects the step string reported with each consumable item, in order.
        GooglePlay.setResultReturnedListener(new GooglePlay.OnResultReturnedListener() {
            @Override
            public void OnItemsReturned(Purchase p, String step) {
                steps.add(step);
            }

            @Override
            public void OnNonConsumableItemsReturned(Purchase p, String step) {
            }

            @Override
            public void OnSubscriptionReturned(ArrayList<String> a, ArrayList<String> b, ArrayList<String> c, ArrayList<String> d) {
            }
        });
        GooglePlay.buyItem("point_120", false);
        // 100 ms of looper time lets the store connection reach its step before the first report.
        idle(100);
        // The step of the store connection, then none left: a report clears it.
        unfinished(purchase("GPA.0004", "point_120", "token-4"), purchase("GPA.0005", "point_120", "token-5"));
        // The retry queries after a purchase: seconds since it, then no start time left.
        // The start time is taken from the wall clock, in seconds.
        GooglePlay.recoveryUnreflectedPurchase();
        // The start time is kept in the billing preferences in seconds; 0 if absent.
        long start = billingPrefs().getLong(BillingConsts.INAPP_START_TIMESTAMP, 0);
        idle(5000);
        // Sleeping 2 s of real time makes the elapsed seconds at least 2.
        sleep(2000);
        // least and most bound the seconds the report can carry: elapsed time read just before and
        // just after it.
        long least = System.currentTimeMillis() / 1000 - start;
        unfinished(purchase("GPA.0006", "point_120", "token-6"));
        long most = System.currentTimeMillis() / 1000 - start;
        idle(6000);
        unfinished(purchase("GPA.0007", "point_120", "token-7"));

        // Expected order: GPA.0004 gives "2", GPA.0005 gives get_step_index_error, GPA.0006 the
        // seconds, GPA.0007 get_start_ts_error.
        assertEquals(4, steps.size());
        assertEquals(List.of("2", "get_step_index_error"), steps.subList(0, 2));
        long seconds = Long.parseLong(steps.get(2));
        // For example, with the start at 1000 s and the report at 1002 s, least is 2, and the
        // reported seconds must lie between least and most.
        assertTrue(seconds + "s", least >= 2 && seconds >= least && seconds <= most);
        assertEquals("get_start_ts_error", steps.get(3));
        assertEquals("each reported purchase is stored", 4, PurchaseManager.getAllTransaction(host.app()).size());
    }

    @Test
    public void purchaseDbRoundTripsThroughCreateTransaction() throws Exception {
        Purchase bought = new Purchase("{\"orderId\":\"GPA.0010\",\"productId\":\"point_600\",\"purchaseState\":0,"
                + "\"purchaseTime\":1700000000000,\"developerPayload\":\"payload-10\",\"purchaseToken\":\"token-10\"}", "sig-10");
        Purchase cancelled = new Purchase("{\"orderId\":\"GPA.0011\",\"productId\":\"point_120\",\"purchaseState\":1,"
                + "\"purchaseToken\":\"token-11\"}", "sig-11");
        PurchaseManager.addTransaction(host.app(), bought);
        PurchaseManager.addTransaction(host.app(), cancelled);
        // Adding the same purchase again still leaves one row per order id.
        PurchaseManager.addTransaction(host.app(), bought);

        List<Purchase> all = PurchaseManager.getAllTransaction(host.app());
        assertEquals("one row per order id", 2, all.size());
        // Row order is not fixed, so the rows are picked by order id.
        Purchase back = all.get(0).getOrderId().equals("GPA.0010") ? all.get(0) : all.get(1);
        Purchase backCancelled = back == all.get(0) ? all.get(1) : all.get(0);
        assertEquals(List.of("point_600"), back.getSkus());
        assertEquals(Purchase.PurchaseState.PURCHASED, back.getPurchaseState());
        assertEquals(1700000000000L, back.getPurchaseTime());
        assertEquals("payload-10", back.getDeveloperPayload());
        assertEquals("token-10", back.getPurchaseToken());
        assertEquals("sig-10", back.getSignature());
        assertEquals("GPA.0011", backCancelled.getOrderId());
        // The cancelled state 1 is kept in the original JSON.
        assertEquals(1, new JSONObject(backCancelled.getOriginalJson()).getInt("purchaseState"));
    }

    // ---- helpers ----

    /** After login, the game screen opened directly (opening video already watched). */
    private MainActivity openGameScreen() {
        if (host.top() == null) {
            loginAsGuest();
        }
        // Marking the video watched keeps the game screen from opening the video first.
        host.app().getSharedPreferences("app_setting", 0).edit().putBoolean("played_movie_key", true).commit();
        MainActivity main = (MainActivity) host.start(new Intent(host.app(), MainActivity.class));
        // Waits for GooglePlay to be initialized and for the app's async tasks to finish, then
        // steps once more.
        host.runUntil("billing ready", 5000, () -> GooglePlay.isInitialied() && host.asyncTasksDone());
        host.step();
        return main;
    }

    /** The page asks for a purchase: the WebView client gets the application:// link. */
    private void tapPoint(MainActivity main, int pointId) {
        WebView web = main.findViewById(R.id.lib_social_webview);
        // The assertion fails if the client does not intercept the point link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "application://?func=point&pointId=" + pointId));
    }

    private void unfinished(Purchase... purchases) throws Exception {
        billing().getMBillingCallback().onGetUnFinishedItem(List.of(purchases));
        idle(0);
    }

    /**
     * The signature is "sig-" plus the token, which
     * paidPurchaseIsConsumedConfirmedTrackedAndRecorded checks.
     */
    private static Purchase purchase(String orderId, String sku, String token) throws Exception {
        return new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.Isgame.ikemensgk2016\",\"productId\":\""
                + sku + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"" + token
                + "\",\"acknowledged\":false}", "sig-" + token);
    }

    private static BillingResult ok() {
        // Response code 0 is BillingResponseCode.OK.
        return BillingResult.newBuilder().setResponseCode(0).build();
    }

    private static BillingImp billing() throws Exception {
        // mBillingImp is a private static field of GooglePlay, so it is read by reflection with a
        // null receiver.
        Field f = GooglePlay.class.getDeclaredField("mBillingImp");
        f.setAccessible(true);
        return (BillingImp) f.get(null);
    }

    private SharedPreferences billingPrefs() {
        return host.app().getSharedPreferences(BillingConsts.SP_FILE_NAME, 0);
    }

    private static List<StubServers.Request> buyPoints() {
        List<StubServers.Request> list = new ArrayList<>();
        for (StubServers.Request r : StubServers.requests()) {
            if (r.actions().contains("buyPoint")) {
                list.add(r);
            }
        }
        return list;
    }

    private static JSONObject data(StubServers.Request r) throws Exception {
        // The request body holds a "requests" array; the first entry's "data" object holds the
        // purchase fields.
        return new JSONObject(r.body).getJSONArray("requests").getJSONObject(0).getJSONObject("data");
    }

    private static List<AdjustEvent> revenueEvents() {
        List<AdjustEvent> list = new ArrayList<>();
        for (AdjustEvent e : Adjust.getTrackedEvents()) {
            // Events tracked without revenue print "revenue=null" and are left out.
            if (!e.toString().contains("revenue=null")) {
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Exact matches in the billing tag only, unlike logged, which matches substrings in any tag.
     */
    private static int count(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleBilling_Android")) {
            n += item.msg.equals(message) ? 1 : 0;
        }
        return n;
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the app's clock and main looper move on by this many milliseconds. */
    private static void idle(long millis) {
        // idleFor advances Robolectric's clock and runs the tasks that fall due; the wall clock
        // does not move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is turned into a test failure rather than ignored.
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search; returns what performClick returned on the first ImageButton, or false
     * when there is none.
     */
    private static boolean clickFirstImageButton(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof ImageButton) {
                return v.performClick();
            }
            if (v instanceof ViewGroup && clickFirstImageButton((ViewGroup) v)) {
                return true;
            }
        }
        return false;
    }
}
