package jp.co.obraria.appli.android.sgk.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the host's part for the app under Robolectric: starts the activities the app asks for
 * (Robolectric only records them), pauses the one below, destroys finished ones and hands their
 * results back, and lets the main looper and the app's background threads run.
 */
public final class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<int[]> requestCodes = new ArrayList<>();
    /** Every intent the app started, in order, including those for other apps (browser, store). */
    public final List<Intent> started = new ArrayList<>();

    public Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the LAUNCHER activity as the home screen would. */
    public Activity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(launch, -1);
    }

    public Activity start(Intent intent) {
        return start(intent, -1);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity class for " + intent, e);
        }
        Activity below = top();
        if (below != null && !below.isFinishing()) {
            controllerOf(below).pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        requestCodes.add(new int[] {requestCode, below == null ? -1 : stack.size() - 2});
        return c.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Live activities, bottom first. */
    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            list.add(c.get());
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (cls.isInstance(stack.get(i).get())) {
                return (T) stack.get(i).get();
            }
        }
        return null;
    }

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new AssertionError("not hosted: " + a);
    }

    /** One host step; returns true when something happened. */
    public boolean step() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = false;
        List<ShadowActivity.IntentForResult> asked = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = nextStarted()) != null) {
            asked.add(next);
        }
        Collections.reverse(asked);
        for (ShadowActivity.IntentForResult ask : asked) {
            started.add(ask.intent);
            ComponentName cn = ask.intent.getComponent();
            if (cn == null) {
                cn = ask.intent.resolveActivity(app().getPackageManager());
            }
            if (cn != null && cn.getPackageName().equals(app().getPackageName())) {
                Intent explicit = new Intent(ask.intent).setComponent(cn);
                start(explicit, ask.requestCode);
                changed = true;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                finish(i);
                changed = true;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return changed;
    }

    private ShadowActivity.IntentForResult nextStarted() {
        // The list is kept by Robolectric's instrumentation, so any hosted activity reads it.
        Activity any = top();
        return any == null ? null : shadowOf(any).getNextStartedActivityForResult();
    }

    private void finish(int index) {
        ActivityController<? extends Activity> c = stack.remove(index);
        int[] req = requestCodes.remove(index);
        Activity a = c.get();
        boolean wasTop = index == stack.size();
        c.pause().stop().destroy();
        if (req[0] >= 0 && req[1] >= 0 && req[1] < stack.size()) {
            Activity caller = stack.get(req[1]).get();
            ShadowActivity sa = shadowOf(a);
            shadowOf(caller).callOnActivityResult(req[0], sa.getResultCode(), sa.getResultIntent());
        }
        if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
            controllerOf(top()).resume();
        }
    }

    /** Runs the host until the condition holds; fails after the timeout. */
    public void runUntil(String what, long timeoutMs, BooleanSupplier done) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "\n" + describe());
            }
            pass(20);
        }
    }

    /** Lets the time pass, for the app's background threads and for its delayed posts alike. */
    private static void pass(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * True once no AsyncTask is running; what the finished ones posted has then run too.
     * A task handed to a pool thread that hasn't started yet isn't counted active by the pool,
     * so the serial executor's current task is checked as well.
     */
    public boolean asyncTasksDone() {
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        synchronized (android.os.AsyncTask.SERIAL_EXECUTOR) {
            if (org.robolectric.util.ReflectionHelpers.getField(android.os.AsyncTask.SERIAL_EXECUTOR, "mActive") != null) {
                return false;
            }
        }
        if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
            return false;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Runs the host for a while (background work, delayed posts). */
    public void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            pass(20);
        }
    }

    /** Dialogs still showing, oldest first. */
    public static List<Dialog> dialogs() {
        List<Dialog> list = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                list.add(d);
            }
        }
        return list;
    }

    /** All texts visible in a view tree. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    public String describe() {
        StringBuilder sb = new StringBuilder("activities:");
        for (Activity a : activities()) {
            sb.append(' ').append(a.getClass().getSimpleName());
        }
        sb.append("\ndialogs:");
        for (Dialog d : dialogs()) {
            sb.append("\n  ").append(texts(d.getWindow().getDecorView()).replace('\n', '|'));
        }
        return sb.toString();
    }
}
