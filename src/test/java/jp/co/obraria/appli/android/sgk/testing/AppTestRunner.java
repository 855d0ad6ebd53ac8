package jp.co.obraria.appli.android.sgk.testing;

import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.obraria.appli.android.sgk.stubs.StubServers;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * RobolectricTestRunner whose sandbox does NOT acquire org.apache.http.*.
 *
 * android-all 15 ships 15 legacy org.apache.http classes (conn.ssl.SSLSocketFactory, params.HttpConnectionParams,
 * ...). The sandbox class loader prefers android-all's bytes over the class path for every class it acquires,
 * which breaks httpclient 4.5.14 (IncompatibleClassChangeError: SSLSocketFactory does not implement
 * SchemeSocketFactory). Not acquiring the package makes all of org.apache.http come from the app class path
 * (where httpclient/httpcore must precede android-all).
 *
 * doNotAcquireClass(...) for the clashing classes is needed as well: Robolectric caches sandboxes by
 * InstrumentationConfiguration, whose equals()/hashCode() ignore packagesToNotAcquire but include
 * classesToNotAcquire. Without it, a sandbox built earlier by a plain RobolectricTestRunner test in the
 * same JVM is reused and the clash comes back (order-dependent failures).
 *
 * The server stand-ins are not acquired either: one copy of them serves every sandbox. They start
 * here, outside the sandbox, with one request made to them, so that the JDK's TLS classes are set
 * up before Robolectric puts its own security provider first (the JDK's server side then fails
 * on that provider's elliptic-curve support).
 */
public class AppTestRunner extends RobolectricTestRunner {
    static final String[] ANDROID_ALL_APACHE_HTTP_CLASSES = {
        "org.apache.http.conn.ConnectTimeoutException",
        "org.apache.http.conn.scheme.HostNameResolver",
        "org.apache.http.conn.scheme.LayeredSocketFactory",
        "org.apache.http.conn.scheme.SocketFactory",
        "org.apache.http.conn.ssl.AbstractVerifier",
        "org.apache.http.conn.ssl.AllowAllHostnameVerifier",
        "org.apache.http.conn.ssl.AndroidDistinguishedNameParser",
        "org.apache.http.conn.ssl.BrowserCompatHostnameVerifier",
        "org.apache.http.conn.ssl.SSLSocketFactory",
        "org.apache.http.conn.ssl.StrictHostnameVerifier",
        "org.apache.http.conn.ssl.X509HostnameVerifier",
        "org.apache.http.params.CoreConnectionPNames",
        "org.apache.http.params.HttpConnectionParams",
        "org.apache.http.params.HttpParams",
    };

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            StubServers.start();
            HttpURLConnection c = (HttpURLConnection) new URL("https://config.example/").openConnection();
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                        .doNotAcquirePackage("org.apache.http.")
                        .doNotAcquirePackage("jp.co.obraria.appli.android.sgk.stubs.");
        for (String c : ANDROID_ALL_APACHE_HTTP_CLASSES) {
            b.doNotAcquireClass(c);
        }
        return b.build();
    }
}
