package jp.co.obraria.android.lib.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.obraria.appli.android.sgk.stubs.StubServers;
import jp.co.obraria.appli.android.sgk.testing.AppTestCase;

import org.junit.After;
import org.robolectric.shadows.ShadowWebView;

/** Base of the game-screen tests: reaching MainActivity and calling its page-script bridges. */
public abstract class GameTestCase extends AppTestCase {
    private HandlerThread javaBridge;

    @After
    public void stopJavaBridge() {
        if (javaBridge != null) {
            javaBridge.quitSafely();
        }
    }

    /** A returning player (opening video watched): title screen, guest login, Start. */
    protected MainActivity startGame() {
        host.app().getSharedPreferences("app_setting", 0).edit().putBoolean("played_movie_key", true).commit();
        SplashActivity splash = loginAsGuest();
        splash.findViewById(R.id.lib_social_btn_start).performClick();
        host.runUntil("game screen", 10000, () -> host.top() instanceof MainActivity);
        return (MainActivity) host.top();
    }

    /** After the guest login, the game screen started directly with this intent. */
    protected MainActivity openGame(Intent intent) {
        host.app().getSharedPreferences("app_setting", 0).edit().putBoolean("played_movie_key", true).commit();
        loginAsGuest();
        MainActivity game = (MainActivity) host.start(intent.setClass(host.app(), MainActivity.class));
        host.step();
        return game;
    }

    protected MainActivity openGame() {
        return openGame(new Intent());
    }

    protected static WebView webView(Activity game) {
        return game.findViewById(R.id.lib_social_webview);
    }

    protected static ShadowWebView web(Activity game) {
        return shadowOf(webView(game));
    }

    /** The object MainActivity registered for page script under this name. */
    @SuppressWarnings("unchecked")
    protected static <T> T bridge(Activity game, String name) {
        return (T) web(game).getJavascriptInterface(name);
    }

    /** Runs a page-script call as the WebView does, on its JavaBridge thread, then lets the host run. */
    protected void js(Runnable call) {
        if (javaBridge == null) {
            javaBridge = new HandlerThread("JavaBridge");
            javaBridge.start();
        }
        CountDownLatch done = new CountDownLatch(1);
        RuntimeException[] failure = new RuntimeException[1];
        new Handler(javaBridge.getLooper()).post(() -> {
            try {
                call.run();
            } catch (RuntimeException e) {
                failure[0] = e;
            }
            done.countDown();
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("page-script call did not return");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        host.step();
    }

    /** Another screen (an SDK web page) over the game, which pauses it. */
    protected Activity cover() {
        return host.start(new Intent(host.app(), com.daldelia.isweetysdk.ISGWebviewActivity.class));
    }

    /** Closes the covering screen; the game resumes. */
    protected void uncover(Activity cover) {
        cover.finish();
        host.step();
    }

    /** A private field the app keeps (sound pools that Robolectric records plays on). */
    protected static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The uid the login SDK server gave the guest (the app's id afterwards). */
    protected static String guestUid() {
        for (StubServers.Request r : StubServers.requests()) {
            if (r.path.equals("/api/v0/fastlogin")) {
                return r.replyBody.replaceAll(".*\"uid\":\"(\\d+)\".*", "$1");
            }
        }
        throw new AssertionError("no guest login");
    }
}
