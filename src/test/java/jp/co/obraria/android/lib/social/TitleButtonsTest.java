/*
 * Tests for the title screen's Start, Recovery and launcher buttons, and for the QA build's server
 * switch. Start is checked for moving files from the old external folder, the message after a
 * failed resource check, and going straight to the game screen when the stored hash is current.
 * The launcher tests check the CMS URL built from the stored profile, including the (pc + 1) << 2
 * value. The QA test changes the static hosts in Consts, so restoreHosts puts the production hosts
 * back after every test.
 */
package jp.co.obraria.android.lib.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

import jp.co.obraria.android.lib.social.file.FileUtil;
import jp.co.obraria.appli.android.sgk.stubs.GameServer;
import jp.co.obraria.appli.android.sgk.stubs.StubServers;
import jp.co.obraria.appli.android.sgk.testing.AppHost;
import jp.co.obraria.appli.android.sgk.testing.AppTestCase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Job 3-4: the title screen's Start, Recovery and launcher buttons, and the QA server switch. */
public class TitleButtonsTest extends AppTestCase {

    /**
     * Runs after each test, even a failing one, because later tests read these static fields.
     */
    @After
    public void restoreHosts() {
        // Consts keeps its hosts per process; the next test's App start rebuilds the links from them.
        Consts.URL_FQDN = "web.game.example";
        Consts.API_URL_FQDN = "api.game.example";
        // Unlike the two fields above, this host value includes its scheme.
        Consts.RSI_URL_FQDN = "http://rsi.game.example";
    }

    @Test
    public void startMovesOldResourcesChecksThemAndOpensMain() throws Exception {
        SplashActivity splash = loginAsGuest();
        // The old folder sits under the external storage data path and is named after the package.
        // It gets a subfolder and a loose file.
        File old = new File(FileUtil.getExternalStorageDataDirPath(), host.app().getPackageName());
        assertTrue(new File(old, "files").mkdirs());
        assertTrue(new File(old, "voice_old.mp3").createNewFile());
        // The page chose to play voices from the app, which turns the resource check on.
        host.app().getSharedPreferences("app_setting", 0).edit().putString("play_voice_setting_key", "appli").commit();

        // A failed check leaves the user on the title screen with a message.
        StubServers.failNext("top", 500);
        splash.findViewById(R.id.lib_social_btn_start).performClick();
        host.runUntil("check failed", 10000, () -> dialogWithText("無法確認遊戲資料") != null);
        // Even though the check failed, the loose file was moved into the app's external files
        // directory, while the "files" subfolder stayed in the old folder.
        assertTrue(new File(host.app().getExternalFilesDir(null), "voice_old.mp3").exists());
        assertTrue(new File(old, "files").exists());
        assertFalse(new File(old, "voice_old.mp3").exists());
        assertNull(host.find(MainActivity.class));
        clickButton(dialogWithText("無法確認遊戲資料"), Dialog.BUTTON_POSITIVE);

        // Resources already up to date: straight to the game screen.
        host.app().getSharedPreferences("resource_hash", 0).edit().putString("hash_value_key", GameServer.resourceHash()).commit();
        splash.findViewById(R.id.lib_social_btn_start).performClick();
        host.runUntil("game screen", 10000, () -> host.find(MainActivity.class) != null);
        // Two top requests in total, one for each Start click.
        assertRequested("top", 2);
        assertTrue(splash.isDestroyed());
        for (Intent i : host.started) {
            // None of the started intents targets DownloadActivity; intents without a component
            // are compared as null.
            assertFalse(String.valueOf(i), DownloadActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()));
        }
    }

    @Test
    public void recoveryOpensMainOnTheRecoveryLink() {
        SplashActivity splash = loginAsGuest();
        splash.findViewById(R.id.lib_social_btn_recovery).performClick();
        host.runUntil("game screen", 10000, () -> host.find(MainActivity.class) != null);
        MainActivity main = host.find(MainActivity.class);
        WebView web = main.findViewById(R.id.lib_social_webview);
        // Recovery loads the #snsbinding link and does not show the opening video.
        assertEquals("https://web.game.example/#snsbinding", shadowOf(web).getLastLoadedUrl());
        assertNull("no opening video on recovery", host.find(VideoPlayerActivity.class));
    }

    @Test
    public void launcherOpensTheCmsPageOfTheStoredProfile() throws Exception {
        // The profile reply is edited to purchase_cash 10, so the launcher sends (10 + 1) << 2 =
        // 44.
        GameServer.editNext("accessUserProfile", body -> body.replace("\"purchase_cash\":0", "\"purchase_cash\":10"));
        SplashActivity splash = loginAsGuest();
        // The expected search code and nickname are read from the profile reply the login
        // received.
        JSONObject profile = profileReply();
        splash.findViewById(R.id.lib_social_btn_launcher).performClick();
        host.step();
        // pc is sent as (pc + 1) << 2.
        assertEquals("https://cms.game.example/index/sgk/" + profile.getString("friend_search_code") + "/"
                + profile.getString("nickname") + "/44", lastBrowserUrl());
    }

    @Test
    public void qaBuildSwitchesServersAndAppliesTheChoiceAtStart() {
        // A version name ending in _qa makes the debug button visible on the title screen.
        Consts.setAppVersionName("1.0.4_qa");
        SplashActivity splash = (SplashActivity) host.launch();
        View debug = splash.findViewById(R.id.lib_social_btn_isweetydebug);
        assertEquals(View.VISIBLE, debug.getVisibility());

        // List item 0 switches the links to the QA hosts, and item 1 switches them back to
        // production.
        chooseServer(splash, 0);
        assertEquals("https://qa.game.example:9001/#mypage/application", Consts.INIT_LINK);
        assertEquals("https://qa.game.example/api/get", Consts.API_GET_URL);
        chooseServer(splash, 1);
        assertEquals("https://web.game.example/#mypage/application", Consts.INIT_LINK);
        assertEquals("https://api.game.example/api/set", Consts.API_SET_URL);
        debug.performClick();
        // The welcome dialog names the server currently in use.
        assertNotNull(dialogWithText("目前伺服器：正式服"));
        clickButton(dialogWithText("歡迎使用QA版"), Dialog.BUTTON_POSITIVE);

        // Nothing stored before login: placeholders, and pc 0 is sent as 4.
        splash.findViewById(R.id.lib_social_btn_launcher).performClick();
        host.step();
        // With no stored profile, the URL carries a placeholder code and a percent-encoded
        // placeholder nickname, and pc 0 gives (0 + 1) << 2 = 4.
        assertEquals("https://devcms.game.example/index/sgk/XXXXXXXXX/%E5%85%AC%E4%B8%BB/4", lastBrowserUrl());

        // The next start of a QA build comes up on the QA hosts; the saved choice takes it to production.
        Consts.URL_FQDN = "qa.game.example:9001";
        Consts.API_URL_FQDN = "qa.game.example";
        Consts.INIT_LINK = "https://qa.game.example:9001/#mypage/application";
        Consts.API_GET_URL = "https://qa.game.example/api/get";
        for (android.app.Activity a : host.activities()) {
            a.finish();
        }
        host.step();
        host.launch();
        assertEquals("https://web.game.example/#mypage/application", Consts.INIT_LINK);
        assertEquals("https://api.game.example/api/get", Consts.API_GET_URL);
    }

    /**
     * The negative button of the welcome dialog opens the server list, which is taken as the most
     * recently shown dialog.
     */
    private void chooseServer(SplashActivity splash, int item) {
        splash.findViewById(R.id.lib_social_btn_isweetydebug).performClick();
        clickButton(dialogWithText("歡迎使用QA版"), Dialog.BUTTON_NEGATIVE);
        java.util.List<Dialog> shown = AppHost.dialogs();
        AlertDialog servers = (AlertDialog) shown.get(shown.size() - 1);
        // Clicks the item at this position; the list closes once the step has run.
        servers.getListView().performItemClick(null, item, item);
        host.step();
        assertFalse(servers.isShowing());
    }

    private String lastBrowserUrl() {
        Intent last = host.started.get(host.started.size() - 1);
        // The launcher must open a browser view intent; its data URI is returned.
        assertEquals(Intent.ACTION_VIEW, last.getAction());
        return last.getData().toString();
    }

    /**
     * Returns the data object of the first accessUserProfile reply, or fails the test if the login
     * never requested it.
     */
    private static JSONObject profileReply() throws Exception {
        for (StubServers.Request r : StubServers.requests()) {
            if (r.actions().contains("accessUserProfile")) {
                return new JSONObject(r.replyBody).getJSONArray("response").getJSONObject(0).getJSONObject("data");
            }
        }
        throw new AssertionError("no accessUserProfile");
    }
}
