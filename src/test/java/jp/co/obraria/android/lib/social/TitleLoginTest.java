/*
 * Robolectric tests that drive the app from launch through the title screen. They use the shared
 * host from AppTestCase to launch activities, step the main looper and poll conditions with
 * runUntil. GameServer, LoginSdkServer and StubServers script replies and keep a log of the
 * requests received. Each test either logs in as a guest through loginAsGuest, or first arms a
 * broken reply and then logs in. It then checks dialogs by their text, which buttons are clickable
 * and how many requests of each kind were made. Static SDK fields changed by reflection are put
 * back in a finally block.
 */
package jp.co.obraria.android.lib.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import com.daldelia.isweetysdk.ISGWebviewActivity;
import com.daldelia.isweetysdk.ISGWebviewAgreeActivity;
import com.daldelia.isweetysdk.daldeLia;

import jp.co.obraria.appli.android.sgk.App;
import jp.co.obraria.appli.android.sgk.stubs.GameServer;
import jp.co.obraria.appli.android.sgk.stubs.LoginSdkServer;
import jp.co.obraria.appli.android.sgk.stubs.StubServers;
import jp.co.obraria.appli.android.sgk.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 1-2: app start (server list, links, update dialog) and login on the title screen. */
public class TitleLoginTest extends AppTestCase {

    @Test
    public void appStartBuildsLinksFromServerListAndOffersUpdate() {
        // These are checked before any activity is launched, so the links must already be set once
        // the application object exists.
        assertEquals("https://web.game.example/#mypage/application", Consts.INIT_LINK);
        assertEquals("https://api.game.example/api/get", Consts.API_GET_URL);
        assertEquals("https://web.game.example/#snsbinding", Consts.RECOVERY_LINK);
        // The menu links App sets survive the second Consts.onCreate that the server list runs.
        assertEquals("https://web.game.example/#event", Consts.mGLOBALMenuModelArray[0].getGlobalMenuLink());
        // Index 3 of the global menu array is expected to point at the room top page, index 0 at
        // the event page.
        assertEquals("https://web.game.example/#roomtop", Consts.mGLOBALMenuModelArray[3].getGlobalMenuLink());

        host.launch();
        // With the default version codes no update dialog shows after launch; dialogWithText
        // returns null when no dialog carries the text.
        assertTrue(dialogWithText("遊戲更新") == null);
        // The first of the two version codes is set one above DEFAULT_VERSION_CODE, and fetching
        // the default domain again must then bring up the update dialog.
        GameServer.setVersionCodes(GameServer.DEFAULT_VERSION_CODE + 1, GameServer.DEFAULT_VERSION_CODE);
        ((App) host.app()).fetchDefaultDomain(host.app());
        // runUntil polls the condition for at most 10000 ms; the first argument is the label it
        // reports.
        host.runUntil("update dialog", 10000, () -> dialogWithText("遊戲更新") != null);
    }

    @Test
    public void firstRunShowsTermsThenLogsInAsGuest() {
        // Guest login runs the terms page and the SDK login dialog and returns the title activity.
        SplashActivity splash = loginAsGuest();

        assertTrue(splash.findViewById(R.id.lib_social_btn_start).isClickable());
        assertTrue(splash.findViewById(R.id.lib_social_btn_recovery).isClickable());
        TextView version = splash.findViewById(R.id.lib_social_version);
        // The label shows the version name followed by the version code in brackets.
        assertEquals("Ver. 1.0.4 (1000400)", version.getText().toString());
        // Login makes exactly one profile request and one device-info request; a second would mean
        // the sequence ran twice.
        assertRequested("accessUserProfile", 1);
        assertRequested("saveDeviceInfo", 1);
    }

    @Test
    public void secondStartReloginsWithStoredToken() {
        SplashActivity first = loginAsGuest();
        // Finishing the first title screen and stepping the looper lets it be destroyed before the
        // second launch.
        first.finish();
        host.step();
        // Requests so far are counted, so that only those made by the second start are examined.
        int before = StubServers.requests().size();

        SplashActivity second = (SplashActivity) host.launch();
        waitForTitle(second);
        java.util.List<StubServers.Request> after = StubServers.requests();
        // For example, with 4 requests before and 7 after, subList(4, 7) keeps the three made by
        // the second start.
        after = after.subList(before, after.size());
        int relogins = 0;
        int profiles = 0;
        for (StubServers.Request r : after) {
            relogins += r.path.equals("/api/v0/relogin") ? 1 : 0;
            profiles += r.actions().contains("accessUserProfile") ? 1 : 0;
            // A fastlogin request would mean a new guest account was made instead of reusing the
            // stored token.
            assertFalse("no new guest", r.path.equals("/api/v0/fastlogin"));
        }
        // The stored token leads to exactly one relogin and one profile request.
        assertEquals(1, relogins);
        assertEquals(1, profiles);
        assertTrue(second.findViewById(R.id.lib_social_btn_start).isClickable());
    }

    @Test
    public void loginErrorsShowTheirDialogs() {
        // i01: the game server does not answer accessUserProfile.
        assertStartError(() -> StubServers.failNext("accessUserProfile", 500), "i01");
        // i02: a reply without "response".
        assertStartError(() -> GameServer.editNext("accessUserProfile", body -> "{\"header\":{\"status\":200}}"), "i02");
        // i03: the user is not valid.
        assertStartError(() -> GameServer.editNext("accessUserProfile",
                body -> body.replace("\"valid\":true", "\"valid\":false")), "i03");
        // i04: saving the device info fails.
        assertStartError(() -> StubServers.failNext("saveDeviceInfo", 500), "i04");
    }

    @Test
    public void unreadableProfileReplyShowsAnErrorOnStart() {
        // A reply that is not JSON, and one without the nickname: the title screen still comes up.
        assertStartError(() -> GameServer.editNext("accessUserProfile", body -> "<html>busy</html>"), "i02");
        // Renaming the nickname key gives the same i02 code as a reply that is not JSON.
        assertStartError(() -> GameServer.editNext("accessUserProfile", body -> body.replace("\"nickname\"", "\"name\"")), "i02");
    }

    @Test
    public void refusedReloginShowsTheSdkErrorAndTheLoginDialog() {
        SplashActivity first = loginAsGuest();
        first.finish();
        host.step();
        // Arms the login SDK server to refuse the next relogin call with code "0", after the first
        // run has stored its token.
        LoginSdkServer.errorNext("relogin", "0");

        host.launch();
        // The refused relogin brings up the login-failed dialog.
        host.runUntil("SDK error", 10000, () -> dialogWithText("登入失敗") != null);
        Dialog error = dialogWithText("登入失敗");
        // Confirming the error must lead back to the SDK login dialog, whose fast-login button is
        // then on screen.
        clickButton(error, Dialog.BUTTON_POSITIVE);
        host.runUntil("login dialog again", 10000,
                () -> showing(com.daldelia.isweetysdk.R.id.btn_login_fast) != null);
    }

    @Test
    public void maintenanceHeaderShowsMaintenanceAndKeepsStartInactive() {
        SplashActivity splash = (SplashActivity) host.launch();
        // The maintenance flag is set after launch and before agreeing and logging in, so the
        // login replies carry it.
        GameServer.setMainte(true);
        agreeAndLoginAsGuest();
        host.runUntil("maintenance dialog", 10000, () -> dialogWithText("維護中") != null);
        // The start button stays unclickable while the maintenance dialog shows.
        assertFalse(splash.findViewById(R.id.lib_social_btn_start).isClickable());
    }

    @Test
    public void sdkWebViewLoadsSdkPagesAndOpensOtherSitesInTheBrowser() {
        host.launch();
        // A first launch with nothing stored opens the SDK's terms activity.
        host.runUntil("terms page", 10000, () -> host.top() instanceof ISGWebviewAgreeActivity);
        String terms = "https://policy-bucket.example/sgk/sgk_env/policy/agreement_iw_android.html";
        android.webkit.WebView view = host.top().findViewById(com.daldelia.isweetysdk.R.id.isg_webview);
        ShadowWebView web = shadowOf(view);
        assertEquals(terms, web.getLastLoadedUrl());
        // Returning true means the WebView does not load the link itself.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/x"));
        // The step lets the browser intent be started.
        host.step();
        // The terms page stays the last loaded URL; the other site went to an ACTION_VIEW intent
        // instead.
        assertEquals(terms, web.getLastLoadedUrl());
        assertEquals(Intent.ACTION_VIEW, host.started.get(host.started.size() - 1).getAction());
        assertEquals("https://other.example/x", host.started.get(host.started.size() - 1).getDataString());

        // Without a page extra the activity loads the SDK redirect page; with one, it loads
        // nothing and hands the page to the browser after a step.
        assertTrue(sdkPage(null).getLastLoadedUrl().startsWith("https://www.sdk-host.example/api-SdkRedirect.html?"));
        assertEquals(null, sdkPage("https://other.example/y").getLastLoadedUrl());
        host.step();
        assertEquals("https://other.example/y", host.started.get(host.started.size() - 1).getDataString());
    }

    @Test
    public void sdkBridgeDismissesItsOwnWebView() throws Exception {
        host.launch();
        // Two SDK pages are open at once, so the test can tell which WebView the bridge acts on.
        ShadowWebView first = sdkPage(null);
        ShadowWebView second = sdkPage(null);
        // The bridge is the object registered under the JavaScript name "Android".
        Object bridge = second.getJavascriptInterface("Android");
        java.lang.reflect.Method dismiss = bridge.getClass().getMethod("dissmissWebView");
        // setAccessible lets the reflective call go through even if the bridge class is not
        // public.
        dismiss.setAccessible(true);
        dismiss.invoke(bridge);
        // Only the WebView that owns the bridge is destroyed.
        assertTrue(second.wasDestroyCalled());
        assertFalse(first.wasDestroyCalled());
    }

    @Test
    public void agreeKeepsTheConfiguredPortraitOrientation() throws Exception {
        android.os.Bundle meta = new android.os.Bundle();
        meta.putString("orientation", "PORTRAIT");
        // The orientation meta-data is written into the app's package info.
        shadowOf(host.app().getPackageManager()).getInternalMutablePackageInfo(host.app().getPackageName())
                .applicationInfo.metaData = meta;
        // Constants.ORIENTATION is cleared to UNSPECIFIED so that the configured value must come
        // from the meta-data.
        java.lang.reflect.Field configured = Class.forName("com.daldelia.isweetysdk.Constants").getDeclaredField("ORIENTATION");
        configured.setAccessible(true);
        int before = configured.getInt(null);
        configured.setInt(null, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        try {
            host.launch();
            agreeAndLoginAsGuest();
            // After the terms are agreed, the SDK's current activity asks for sensor portrait,
            // which follows from the PORTRAIT meta-data.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, daldeLia.mCurrentActivity.getRequestedOrientation());
        } finally {
            // The old value is restored even when the test fails, so later tests see the original
            // orientation.
            configured.setInt(null, before);
        }
    }

    /** Opens the SDK web page activity (its own SDK page, or the given page as the login dialog's links do). */
    private ShadowWebView sdkPage(String page) {
        Intent intent = new Intent(host.app(), ISGWebviewActivity.class);
        // The extras type=oauth and page copy what the login dialog's links pass; without them the
        // activity opens its own SDK page.
        if (page != null) {
            intent.putExtra("type", "oauth").putExtra("page", page);
        }
        // host.start returns the started activity, whose WebView is then looked up.
        android.webkit.WebView view = host.start(intent).findViewById(com.daldelia.isweetysdk.R.id.isg_webview);
        return shadowOf(view);
    }

    /**
     * The failure is armed before login, but the error dialog is only awaited after start is
     * tapped, for up to 5000 ms. The generic login-verification dialog must show as well.
     */
    private void assertStartError(Runnable breakServer, String code) {
        setUpFresh();
        breakServer.run();
        SplashActivity splash = loginAsGuest();
        splash.findViewById(R.id.lib_social_btn_start).performClick();
        host.runUntil("error " + code, 5000, () -> dialogWithText("Error code: " + code) != null);
        assertNotNull(dialogWithText("登入驗證錯誤"));
    }

    /**
     * Returns the app to a first-run state inside one test method.
     */
    private void setUpFresh() {
        for (Dialog d : jp.co.obraria.appli.android.sgk.testing.AppHost.dialogs()) {
            d.dismiss();
        }
        for (android.app.Activity a : host.activities()) {
            a.finish();
        }
        // The step lets the finished activities be destroyed before storage is cleared.
        host.step();
        android.preference.PreferenceManager.getDefaultSharedPreferences(host.app()).edit().clear().commit();
        // The "isoauth" preference file is cleared along with the default preferences.
        host.app().getSharedPreferences("isoauth", 0).edit().clear().commit();
        // Server scripts and the request log start empty again.
        StubServers.reset();
    }
}
