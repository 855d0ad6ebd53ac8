package com.weltenia.commons.http;

import org.apache.http.Header;

/**
 * Result callbacks of WelteniaAsyncHttpClient, called on the main thread.
 * A 2xx response goes to onSuccess (headers and body never null); any other status or a
 * network error goes to onFailure (status 0 for network errors).
 */
public abstract class WelteniaAsyncHttpResponseHandler {

    public WelteniaAsyncHttpResponseHandler() {
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
