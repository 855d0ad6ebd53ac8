package jp.co.obraria.appli.android.sgk.devtools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric (the host) against the server stand-ins (AppTestRunner starts them):
 *   mvn -B -q test-compile exec:exec@run-app
 * Drives AppLaunchScenario through JUnitCore (Robolectric needs its runner to build the sandbox).
 */
public final class AppLauncher {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(AppLaunchScenario.class);
        for (Failure f : r.getFailures()) {
            System.err.println("LAUNCH FAILED: " + f.getTestHeader());
            System.err.println(f.getTrace());
        }
        System.out.println("launcher: " + (r.wasSuccessful() ? "OK" : "FAILED") + " in " + r.getRunTime() + " ms");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
