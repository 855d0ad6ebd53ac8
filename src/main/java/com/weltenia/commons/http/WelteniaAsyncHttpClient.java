/*
 * Sends HTTP POST requests with HttpURLConnection on a shared pool of daemon threads and reports
 * each outcome to a WelteniaAsyncHttpResponseHandler on the main looper. Both post overloads first
 * reduce their input to a byte array, the entity on the worker thread and the form params on the
 * calling thread, and then run execute. execute applies the timeouts, the user agent, the stored
 * headers and the content type, writes the body and reads the response or error stream. A 2xx
 * status goes to onSuccess; any other status goes to onFailure with an HttpResponseException; a
 * thrown exception goes to onFailure with status 0. The user agent and headers are instance fields
 * read on the worker thread when each request runs.
 */
package com.weltenia.commons.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP POST. The request runs on a background thread; the handler is called on
 * the main thread.
 */
public class WelteniaAsyncHttpClient {

    /**
     * 10 s to connect and 30 s for each read; a timeout throws and reaches onFailure with status
     * 0.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * A cached pool reuses idle threads and starts a new one whenever all are busy, with no upper
     * bound; daemon threads do not keep the process's JVM from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "WelteniaAsyncHttpClient");
        t.setDaemon(true);
        return t;
    });

    /**
     * Insertion order is the order headers are added to the connection; adding the same name again
     * replaces its value.
     */
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private String mUserAgent;

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    /**
     * Posts the entity with the given content type.
     */
    public void post(Context context, final String url, final HttpEntity entity, final String contentType,
                     final WelteniaAsyncHttpResponseHandler handler) {
        // The entity is serialized on the worker thread; if that fails, onFailure gets status 0
        // and no connection is opened.
        EXECUTOR.execute(() -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                entity.writeTo(body);
            } catch (Exception e) {
                deliverFailure(handler, 0, null, null, e);
                return;
            }
            execute(url, body.toByteArray(), contentType, handler);
        });
    }

    /**
     * Posts the params as an application/x-www-form-urlencoded form.
     */
    public void post(final String url, final WelteniaRequestParams params,
                     final WelteniaAsyncHttpResponseHandler handler) {
        // Encoded now, on the caller's thread, so params changed after this call do not affect the
        // request.
        final byte[] body = params.toFormUrlEncoded().getBytes(StandardCharsets.UTF_8);
        EXECUTOR.execute(() -> execute(url, body,
                "application/x-www-form-urlencoded; charset=UTF-8", handler));
    }

    private void execute(String url, byte[] body, String contentType, WelteniaAsyncHttpResponseHandler handler) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Stored headers use addRequestProperty, which adds to a value already set, so a
            // "User-Agent" from addHeader is added after the set one; Content-Type is set
            // afterwards and replaces one from addHeader.
            if (mUserAgent != null) {
                conn.setRequestProperty("User-Agent", mUserAgent);
            }
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                conn.addRequestProperty(header.getKey(), header.getValue());
            }
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            // Sends Content-Length as body.length and streams without buffering, e.g. "a=1&b=2"
            // declares 7 bytes; the whole array is written next, so the count matches.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            // Blocks until the status line arrives; IOExceptions from here on fall to the outer
            // catch.
            int status = conn.getResponseCode();
            Header[] headers = toHeaders(conn.getHeaderFields());
            if (status >= 200 && status < 300) {
                deliverSuccess(handler, status, headers, readAll(conn.getInputStream()));
            } else {
                // Stays null if reading the error stream fails; a null stream gives an empty array
                // from readAll.
                byte[] errorBody = null;
                try {
                    errorBody = readAll(conn.getErrorStream());
                } catch (IOException e) {
                    // the status is still reported without a body
                }
                deliverFailure(handler, status, headers, errorBody,
                        new HttpResponseException(status, conn.getResponseMessage()));
            }
        } catch (Exception e) {
            // Covers a malformed URL, connect and write failures, and a failure while reading a
            // 2xx body, all reported with status 0 and no headers.
            deliverFailure(handler, 0, null, null, e);
        } finally {
            // Each request uses its own connection, released here on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Each value becomes its own BasicHeader, so two Set-Cookie values give two entries.
     */
    private static Header[] toHeaders(Map<String, List<String>> fields) {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            // the status line comes with a null key
            if (field.getKey() == null) {
                continue;
            }
            for (String value : field.getValue()) {
                headers.add(new BasicHeader(field.getKey(), value));
            }
        }
        return headers.toArray(new Header[0]);
    }

    /**
     * Returns an empty array for a null stream and closes the stream even when a read throws.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static void deliverSuccess(final WelteniaAsyncHttpResponseHandler handler, final int status,
                                       final Header[] headers, final byte[] body) {
        // A Handler on the main looper makes the callback run on the main thread, after the worker
        // has finished with the connection.
        new Handler(Looper.getMainLooper()).post(() -> handler.onSuccess(status, headers, body));
    }

    private static void deliverFailure(final WelteniaAsyncHttpResponseHandler handler, final int status,
                                       final Header[] headers, final byte[] body, final Throwable error) {
        new Handler(Looper.getMainLooper()).post(() -> handler.onFailure(status, headers, body, error));
    }
}
