/*
 * Collects form fields in insertion order and encodes them as an application/x-www-form-urlencoded
 * UTF-8 string for WelteniaAsyncHttpClient.
 */
package com.weltenia.commons.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields for WelteniaAsyncHttpClient.post(String, WelteniaRequestParams, handler).
 */
public class WelteniaRequestParams {

    /**
     * Putting an existing key replaces its value but keeps its first position in the encoded form.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    /**
     * application/x-www-form-urlencoded body, UTF-8.
     */
    String toFormUrlEncoded() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                // "&" goes before every field except the first; no fields give "".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                // URLEncoder turns spaces into "+" and reserved bytes into %XX, so put("q", "a
                // b&c") yields "q=a+b%26c"; a null value makes encode throw.
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
