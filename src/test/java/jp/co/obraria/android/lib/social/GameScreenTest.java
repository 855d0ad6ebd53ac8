/*
 * Exercises MainActivity in Robolectric: the first load with its identify header and user agent,
 * the page-script bridges it registers, and the global menu buttons and their images. It also
 * covers load errors, the back key, push parameters, the pre-registration link and the menu sound.
 * Each test reaches the game through GameTestCase, either by the title screen's Start button or by
 * starting MainActivity directly. Bridges are called through js, so they run off the UI thread as
 * in a real WebView.
 */
package jp.co.obraria.android.lib.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.obraria.android.lib.social.file.FileUtil;
import jp.co.obraria.android.lib.social.globalmenu.JSBridgeGlobalMenu;
import jp.co.obraria.android.lib.social.sound.JSBridge;
import jp.co.obraria.appli.android.sgk.stubs.GameServer;
import jp.co.obraria.appli.android.sgk.stubs.StubServers;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowWebView;

/** Job 6: the game screen (MainActivity). */
public class GameScreenTest extends GameTestCase {

    @Test
    public void startLoadsTheInitLinkWithIdentifyAndMenuButtonsLoadTheirLinks() {
        MainActivity game = startGame();
        ShadowWebView web = web(game);

        assertEquals("https://web.game.example/#mypage/application", web.getLastLoadedUrl());
        // The header value is encoded; StubServers.decodeIdentify turns it back into the uid that
        // the fastlogin reply gave the guest.
        String identify = web.getLastAdditionalHttpHeaders().get("X-CY-IDENTIFY");
        assertEquals(guestUid(), StubServers.decodeIdentify(identify));
        assertTrue(webView(game).getSettings().getUserAgentString().endsWith(" -cyapp-1.0.4"));
        for (String name : new String[] {"android", "android_gm", "androidRewardedVideo", "android_sendtoga",
                "android_sdk", "androidNotification"}) {
            assertNotNull(name, web.getJavascriptInterface(name));
        }
        // The first four entries of RESOURCE_ID_ARRAY map, in order, to these hashes, and every
        // click must resend the same identify header as the first load.
        String[] links = {"#event", "#shop", "#mypage", "#roomtop"};
        for (int i = 0; i < links.length; i++) {
            game.findViewById(Consts.RESOURCE_ID_ARRAY[i]).performClick();
            assertEquals("https://web.game.example/" + links[i], web.getLastLoadedUrl());
            assertEquals(identify, web.getLastAdditionalHttpHeaders().get("X-CY-IDENTIFY"));
        }
    }

    @Test
    public void pageScriptSwapsMenuImagesAndTheNextStartKeepsThem() {
        MainActivity game = openGame();
        JSBridgeGlobalMenu menu = bridge(game, "android_gm");
        View bar = game.findViewById(R.id.globalmenu);

        // js runs each call on a separate thread, so these checks pass only because the bridge
        // forwards to the UI thread before touching views.
        js(menu::hideGlobalMenu);
        assertEquals(View.GONE, bar.getVisibility());
        js(menu::appearGlobalMenu);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // "id1,1" is id 1 with category 1, after which every button shows lib_social_btn_chara1.
        js(() -> menu.changeGlobalMenuImage("id1,1"));
        assertMenuImages(game, R.drawable.lib_social_btn_chara1);

        game.finish();
        host.step();
        // A fresh MainActivity, started after the first one finished, must show the chosen image,
        // so the choice outlives the activity.
        MainActivity again = (MainActivity) host.start(new Intent(host.app(), MainActivity.class));
        assertMenuImages(again, R.drawable.lib_social_btn_chara1);
        JSBridgeGlobalMenu menu2 = bridge(again, "android_gm");
        // "id0" goes back to the per-button defaults, so each button gets its own _on image rather
        // than one shared drawable.
        js(() -> menu2.changeGlobalMenuImage("id0"));
        assertEquals(R.drawable.lib_social_btn_00_on, imageOf(again, 0));
        assertEquals(R.drawable.lib_social_btn_03_on, imageOf(again, 3));
    }

    @Test
    public void loadErrorShowsTheErrorPageOrTheReloadLayout() {
        MainActivity game = openGame();
        WebView wv = webView(game);
        WebViewClient client = web(game).getWebViewClient();

        // With the reload page in use, a host-lookup failure loads the bundled error.html asset.
        client.onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "no host", Consts.INIT_LINK);
        assertEquals("file:///android_asset/error.html", web(game).getLastLoadedUrl());

        // Without the reload page the reload layout stands in for the WebView until a load succeeds.
        Consts.setUseReloadHtml(false);
        View layout = game.findViewById(R.id.lib_social_reload_layout);
        // The failed load is started, errors and finishes; only then is the reload layout shown
        // and the WebView hidden.
        client.onPageStarted(wv, Consts.INIT_LINK, null);
        client.onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "no host", Consts.INIT_LINK);
        client.onPageFinished(wv, Consts.INIT_LINK);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(View.GONE, wv.getVisibility());
        game.findViewById(R.id.lib_social_reload_button).performClick();
        assertEquals(1, web(game).getReloadInvocations());
        assertEquals(View.VISIBLE, game.findViewById(R.id.lib_social_progress_bar).getVisibility());
        // A later load that finishes without an error swaps them back.
        client.onPageStarted(wv, Consts.INIT_LINK, null);
        client.onPageFinished(wv, Consts.INIT_LINK);
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(View.VISIBLE, wv.getVisibility());
    }

    @Test
    public void backKeyIsBlockedByThePageGoesBackOrLeavesTheGame() {
        MainActivity game = openGame();
        JSBridge android = bridge(game, "android");
        // canGoBack true lets the second press navigate back instead of finishing.
        web(game).setCanGoBack(true);

        // The flag arrives from page script as the string "true" or "false", not as a boolean.
        js(() -> android.disableBackKey("true"));
        pressBack(game);
        assertEquals(0, web(game).getGoBackInvocations());
        assertFalse(game.isFinishing());

        js(() -> android.disableBackKey("false"));
        pressBack(game);
        assertEquals(1, web(game).getGoBackInvocations());
        assertFalse(game.isFinishing());

        web(game).setCanGoBack(false);
        pressBack(game);
        assertTrue(game.isFinishing());
    }

    @Test
    public void pushParametersOpenThePushLinkAndPreRegistrationPostsTheCode() {
        MainActivity pushed = openGame(new Intent().putExtra("params", "/#present/list"));
        assertEquals("https://web.game.example/#present/list", web(pushed).getLastLoadedUrl());
        // The parameters are used once: a later resume stays on the page.
        webView(pushed).loadUrl("https://web.game.example/#mypage");
        uncover(cover());
        assertEquals("https://web.game.example/#mypage", web(pushed).getLastLoadedUrl());

        // A link tapped outside the app: the system resolves it from the manifest.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sgk://entry?prereg=PRE-2024"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // MATCH_DEFAULT_ONLY needs the DEFAULT category in the manifest filter, as for a link
        // opened from a browser, and the found activity must also be exported.
        ResolveInfo target = host.app().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("no activity for the link", target);
        assertTrue(target.activityInfo.exported);
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        assertTrue(host.start(link) instanceof MainActivity);
        // appEntry runs asynchronously, so the test waits up to 5 s for the stub game server to
        // record the code, then checks that it was sent only once.
        host.runUntil("appEntry", 5000, () -> GameServer.serialCodes().contains("PRE-2024"));
        assertRequested("appEntry", 1);
    }

    @Test
    public void menuButtonReloadsAndPlaysTheMenuSoundOnlyWithSoundOn() {
        Consts app = (Consts) host.app();
        // GLOBALMENU_RELOAD_WEBVIEW as the link makes button 04 reload the current page instead of
        // loading a URL.
        app.setGlobalMenuLinkAndPlaySound(Consts.GLOBALMENU_NUMBER.GLOBALMENU_04, Consts.GLOBALMENU_RELOAD_WEBVIEW, true);
        app.setGlobalMenuLinkAndPlaySound(Consts.GLOBALMENU_NUMBER.GLOBALMENU_00, "/#event", true);
        MainActivity game = openGame();
        ShadowSoundPool pool = shadowOf((SoundPool) field(game, "mSoundPool"));
        // The menu sound is SGK_SE_1.mp3 in the external package data directory, and the shadow
        // pool records plays by path.
        String menuSound = FileUtil.getExternalStoragePackageDataDir(game, false) + "/SGK_SE_1.mp3";

        game.findViewById(R.id.lib_social_04).performClick();
        assertEquals(1, web(game).getReloadInvocations());
        assertTrue(pool.wasPathPlayed(menuSound));

        // Clearing the record makes the next assertions see only plays from this point on.
        pool.clearPlayed();
        game.findViewById(R.id.lib_social_01).performClick();
        assertFalse("button without sound", pool.wasPathPlayed(menuSound));
        JSBridge android = bridge(game, "android");
        // With sound set OFF, button 00 still loads its link but plays nothing.
        js(() -> android.soundSetting("OFF"));
        game.findViewById(R.id.lib_social_00).performClick();
        assertEquals("https://web.game.example/#event", web(game).getLastLoadedUrl());
        assertFalse("sound is off", pool.wasPathPlayed(menuSound));
    }

    @Test
    public void menuButtonWorksWithEncryptedSoundsAndTheMenuSoundOn() {
        // Encrypted sound playback replaces the plain sound bridge; the menu sound stays configured.
        Consts.setPlaySoundCryptMode(true);
        // Both modes are static settings in Consts; this test only checks that navigation still
        // works and the activity keeps running.
        Consts.setPlayedMenuSoundMode(true);
        ((Consts) host.app()).setGlobalMenuLinkAndPlaySound(Consts.GLOBALMENU_NUMBER.GLOBALMENU_00, "/#event", true);
        MainActivity game = openGame();

        game.findViewById(R.id.lib_social_00).performClick();
        assertEquals("https://web.game.example/#event", web(game).getLastLoadedUrl());
        assertFalse(game.isFinishing());
    }

    private void pressBack(MainActivity game) {
        // Only ACTION_DOWN is dispatched, so the back handling has to react to the down event.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static int imageOf(MainActivity game, int button) {
        // getCreatedFromResId gives the drawable resource that the button's background was built
        // from.
        return shadowOf(game.findViewById(Consts.RESOURCE_ID_ARRAY[button]).getBackground()).getCreatedFromResId();
    }

    private static void assertMenuImages(MainActivity game, int drawable) {
        // Walks as many buttons as mGLOBALMenuModelArray has models, indexing RESOURCE_ID_ARRAY by
        // the same position.
        for (int i = 0; i < Consts.mGLOBALMenuModelArray.length; i++) {
            assertEquals("button " + i, drawable, imageOf(game, i));
        }
    }
}
