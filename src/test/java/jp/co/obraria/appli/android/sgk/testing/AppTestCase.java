package jp.co.obraria.appli.android.sgk.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.SplashActivity;
import jp.co.obraria.appli.android.sgk.stubs.StubServers;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Base of the job tests: a fresh host, the server stand-ins reset, and the static state that the
 * app keeps per process (one process per test here) cleared.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public abstract class AppTestCase {
    protected AppHost host;

    @Before
    public void setUpHost() throws Exception {
        StubServers.reset();
        clearStatic("com.zallavio.plugins.PluginsMain", "instance");
        clearStatic("com.daldelia.isweetysdk.daldeLia", "instance");
        clearStatic("com.daldelia.isweetysdk.daldeLia", "mCurrentActivity");
        clearStatic("com.daldelia.isweetysdk.Orientation", "mActivity");
        clearStatic("com.daldelia.isweetysdk.GetResourceID", "instance");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        host = new AppHost();
        // App.onCreate asked for the server list; the links are ready once it has arrived.
        host.runUntil("server list", 10000, host::asyncTasksDone);
    }

    private static void clearStatic(String cls, String field) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** First run: terms page, agree, login dialog, guest login; returns the active title screen. */
    protected SplashActivity loginAsGuest() {
        SplashActivity splash = (SplashActivity) host.launch();
        agreeAndLoginAsGuest();
        waitForTitle(splash);
        return splash;
    }

    /** From a first run's terms page: agree, then guest login in the login dialog. */
    protected void agreeAndLoginAsGuest() {
        host.runUntil("terms page", 10000, () -> host.top().getClass().getSimpleName().equals("ISGWebviewAgreeActivity"));
        host.top().findViewById(com.daldelia.isweetysdk.R.id.btn_agree).performClick();
        host.runUntil("login dialog", 10000, () -> showing(com.daldelia.isweetysdk.R.id.btn_login_fast) != null);
        showing(com.daldelia.isweetysdk.R.id.btn_login_fast).performClick();
        host.runUntil("guest confirm", 5000, () -> dialogWithText("快速登入") != null);
        clickButton(dialogWithText("快速登入"), DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits until the title screen shows the version text (login finished either way). */
    protected void waitForTitle(SplashActivity splash) {
        TextView version = splash.findViewById(jp.co.obraria.android.lib.social.R.id.lib_social_version);
        host.runUntil("title screen", 15000, () -> version.getText().length() > 0);
    }

    /** A view with this id in a showing dialog, or null. */
    protected static View showing(int id) {
        for (Dialog d : AppHost.dialogs()) {
            View v = d.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The showing dialog whose texts contain the given text, or null. */
    protected static Dialog dialogWithText(String text) {
        for (Dialog d : AppHost.dialogs()) {
            if (AppHost.texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }

    protected void clickButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        host.step();
    }

    protected static void assertRequested(String action, int times) {
        int n = 0;
        for (StubServers.Request r : StubServers.requests()) {
            n += r.actions().contains(action) ? 1 : 0;
        }
        assertEquals("requests with action " + action, times, n);
    }
}
