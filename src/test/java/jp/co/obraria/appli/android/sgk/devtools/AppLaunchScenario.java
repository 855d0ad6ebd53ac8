/*
 * Boots the app, lets it run for about four seconds of host steps, and then reports what it ended
 * up showing. For each live activity, bottom first, and then each dialog still showing, it prints
 * the view tree and saves a PNG. It then lists the requests the servers received and every intent
 * the app started. Files go to the folder named by the sgk.out property, target/launch by default,
 * with one counter numbering the activities and dialogs together.
 */
package jp.co.obraria.appli.android.sgk.devtools;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.obraria.appli.android.sgk.stubs.StubServers;
import jp.co.obraria.appli.android.sgk.testing.AppHost;
import jp.co.obraria.appli.android.sgk.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a surefire test (the name doesn't end in Test); run by AppLauncher. Boots App, starts the
 * LAUNCHER activity, lets the app run, then prints what the screen shows and saves PNGs of the
 * windows. It taps nothing. The host has notifications allowed for the app, as a device where
 * the user already answered the system's permission prompt.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class AppLaunchScenario {

    @Test
    public void launch() throws Exception {
        // The permission is granted before the launch, so the app's first check already finds it
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        AppHost host = new AppHost();
        Activity first = host.launch();
        System.out.println("launcher activity: " + first.getClass().getName());
        // runFor steps the host about every 20 ms of real time, so background threads and delayed
        // posts both get to run.
        host.runFor(4000);

        File out = new File(System.getProperty("sgk.out", "target/launch"));
        out.mkdirs();
        // Because activities and dialogs share the counter, the saved files sort in the same order
        // as the printout.
        int n = 0;
        for (Activity a : host.activities()) {
            System.out.println("== activity " + a.getClass().getName());
            dump(a.getWindow().getDecorView(), 1);
            save(a.getWindow().getDecorView(), new File(out, (n++) + "-" + a.getClass().getSimpleName() + ".png"));
        }
        for (Dialog d : AppHost.dialogs()) {
            System.out.println("== dialog " + d.getClass().getName());
            dump(d.getWindow().getDecorView(), 1);
            save(d.getWindow().getDecorView(), new File(out, (n++) + "-dialog.png"));
        }
        for (StubServers.Request r : StubServers.requests()) {
            System.out.println("server: " + r.method + " " + r.host + r.path + " " + r.actions() + " -> " + r.replyStatus);
        }
        for (android.content.Intent i : host.started) {
            System.out.println("started: " + i);
        }
    }

    /**
     * A view that has not been laid out is skipped, because Bitmap.createBitmap rejects a width or
     * height of 0.
     */
    private static void save(View root, File file) throws Exception {
        int w = root.getWidth(), h = root.getHeight();
        if (w == 0 || h == 0) {
            System.out.println("(" + file.getName() + ": window not laid out)");
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // PNG is lossless, so the quality value of 100 has no effect.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + file.getAbsolutePath() + " (" + w + "x" + h + ")");
    }

    /**
     * A GONE view is skipped along with its whole subtree, while an INVISIBLE view is printed with
     * a marker and its children are still visited; each level indents by two spaces, starting at
     * two for the root.
     */
    private static void dump(View v, int depth) {
        if (v.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
                // an id without a resource name
            }
        }
        if (v.getVisibility() != View.VISIBLE) sb.append(" (invisible)");
        // Only non-empty text is printed, so labels that are blank appear as a class name alone.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" text=\"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
