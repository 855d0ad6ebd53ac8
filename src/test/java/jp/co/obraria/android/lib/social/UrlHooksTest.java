package jp.co.obraria.android.lib.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.obraria.appli.android.sgk.stubs.GameServer;
import jp.co.obraria.appli.android.sgk.stubs.StubServers;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 8: application:// links of the game pages, through CyWebViewClient and HookUtils. */
public class UrlHooksTest extends GameTestCase {

    @Test
    public void hooksOpenMailBrowserCopyPushSendLogsLineTapjoyAndPurchase() throws Exception {
        MainActivity game = openGame();
        List<Map<String, String>> tapjoy = new ArrayList<>();
        // The handler keeps the parameter map of each TAPJOY message, so the tapjoy link's
        // parameters can be checked.
        Consts.mMessageSender.registerHandler((context, type, params) -> {
            if (type == MessageSender.TAPJOY) {
                tapjoy.add(params);
            }
        });

        // Parameters are URL-decoded: %40 becomes "@" and %20 a space.
        Intent mail = hook(game, "application://?func=mail&to=help%40game.example&subject=Hello&body=Line%201");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"help@game.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Line 1", mail.getStringExtra(Intent.EXTRA_TEXT));
        Intent browser = hook(game, "application://?func=browser&url=https%3A%2F%2Fweb.game.example%2Fhelp%3Fa%3D1");
        assertEquals(Uri.parse("https://web.game.example/help?a=1"), browser.getData());
        hook(game, "application://?func=copy&text=ABC-123");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A toast confirms the copied text.
        assertEquals("已複製：ABC-123", ShadowToast.getTextOfLatestToast());
        Intent push = hook(game, "application://?func=push");
        // The push link opens this app's notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, push.getAction());
        assertEquals(game.getPackageName(), push.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        hook(game, "application://?func=getlogs");
        host.runUntil("log sent", 5000, () -> GameServer.appLogs().size() == 1);
        // The log upload is a Base64 string of UTF-8 JSON; the JSONArray constructor throws if it
        // is not an array.
        new JSONArray(new String(Base64.decode(GameServer.appLogs().get(0), 0), StandardCharsets.UTF_8));
        // The sent toast only comes after the upload, so it is polled for.
        host.runUntil("sent toast", 5000, () -> "已送出記錄。".equals(ShadowToast.getTextOfLatestToast()));

        hook(game, "application://?func=tapjoy&currency=gem");
        assertEquals("gem", tapjoy.get(0).get("currency"));

        hook(game, "application://?func=point&pointId=2");
        // The point link asks the game server for a payment token, which shows up as the last
        // recorded action.
        host.runUntil("payment token", 5000, () -> lastAction().equals("preBuyPoint"));
    }

    @Test
    public void lineLinkNeedsLineInstalledAndAbleToOpenIt() {
        MainActivity game = openGame();
        hook(game, "application://?func=line&text=Join%20me");
        // Without the package named in Consts.LINE_PACKAGE_NAME, the link only shows a toast.
        assertEquals("尚未安裝LINE。", ShadowToast.getTextOfLatestToast());

        PackageInfo line = new PackageInfo();
        line.packageName = Consts.LINE_PACKAGE_NAME;
        shadowOf(game.getPackageManager()).installPackage(line);
        hook(game, "application://?func=line&text=Join%20me");
        assertEquals("此裝置無法使用LINE。", ShadowToast.getTextOfLatestToast());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/Join+me"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = Consts.LINE_PACKAGE_NAME;
        handler.activityInfo.name = "LineActivity";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(view, handler);
        // Once a handler resolves the VIEW intent, the hook starts it with that data.
        assertEquals(view.getData(), hook(game, "application://?func=line&text=Join%20me").getData());
    }

    @Test
    public void onlyApplicationLinksAreHookedAndTheirParametersParsed() {
        MainActivity game = openGame();
        WebViewClient client = web(game).getWebViewClient();
        int started = host.started.size();

        // An ordinary https link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView(game), "https://web.game.example/#mypage"));
        // An empty value counts as absent: nothing is copied.
        hook(game, "application://?func=copy&text=");
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // An unknown func starts nothing: the started-intent count is unchanged.
        hook(game, "application://?func=unknown&url=https%3A%2F%2Fweb.game.example%2F");
        assertEquals(started, host.started.size());
        // Without "?" the link is read as plain key=value pairs, for the browser only.
        hook(game, "application://func=copy&text=ABC");
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The unencoded url keeps its own "?id=7", since the link has no "?" of its own before
        // func.
        Intent browser = hook(game, "application://func=browser&url=https://web.game.example/news?id=7");
        assertEquals(Uri.parse("https://web.game.example/news?id=7"), browser.getData());
    }

    /** Hands the link to the game's WebViewClient as a page navigation would; returns the last intent started. */
    private Intent hook(MainActivity game, String url) {
        // The link is the assertion message, so a link that was not intercepted is named in the
        // failure.
        assertTrue(url, web(game).getWebViewClient().shouldOverrideUrlLoading(webView(game), url));
        host.step();
        // Returns null only when nothing was ever started; otherwise the intent may be left from
        // an earlier hook, so callers check the fields they expect.
        return host.started.isEmpty() ? null : host.started.get(host.started.size() - 1);
    }

    private static String lastAction() {
        List<StubServers.Request> all = StubServers.requests();
        // String.valueOf turns a null action into "null", so a caller's equals never meets null.
        return String.valueOf(all.get(all.size() - 1).action());
    }
}
