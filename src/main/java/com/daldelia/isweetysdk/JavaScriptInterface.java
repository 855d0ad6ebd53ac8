/*
 * Keeps one shared instance tied to one WebView: createInstance reuses it for the same view and
 * replaces it when a different view is passed. dissmissWebView destroys whichever view the
 * instance currently holds.
 */
package com.daldelia.isweetysdk;

import android.content.Context;
import android.webkit.WebView;

class JavaScriptInterface {
    private WebView iWebView;
    private static JavaScriptInterface instance;

    public static JavaScriptInterface createInstance(Context iContext, final WebView mWebView) {
        if (instance == null || instance.iWebView != mWebView) {
            instance = new JavaScriptInterface(iContext, mWebView);
        }
        return instance;
    }

    private JavaScriptInterface(Context iContext, final WebView mWebView) {
      iWebView = mWebView;
    }

    public void dissmissWebView() {
        iWebView.destroy();
    }
}
