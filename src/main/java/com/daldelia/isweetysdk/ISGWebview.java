/*
 * A WebView preset for the SDK's pages. It turns on JavaScript, DOM storage, database and file
 * access, adds " android.mobile" to the user agent, registers a JavaScriptInterface under the name
 * "Android", and turns page alerts into native dialogs. Loads from loadPage and links caught by
 * the client pass through the overridden loadUrl. That method keeps only https URLs whose host is
 * listed in Constants.PAGE_HOSTS and hands every other URL to an external ACTION_VIEW activity.
 * getInstance keeps one shared instance, built with the first context it receives.
 */
package com.daldelia.isweetysdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Arrays;

public class ISGWebview extends WebView {
    private String TAG = "ISGWebview"; //---debug tag---

    private Context mContext;
    /**
     * Filled only by getInstance; views built directly through the constructors do not replace it.
     */
    private static ISGWebview mThisInstance;
    private JavaScriptInterface javaScriptInterface;

    public ISGWebview(Context context) {
        super(context);
        // The interface is created before initWebView in every constructor, because initWebView
        // registers it with the page.
        javaScriptInterface = JavaScriptInterface.createInstance(context, this);
        mContext = context;
        initWebView();
    }

    public ISGWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        javaScriptInterface = JavaScriptInterface.createInstance(context, this);
        mContext = context;
        initWebView();
    }

    public ISGWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        javaScriptInterface = JavaScriptInterface.createInstance(context, this);
        mContext = context;
        initWebView();
    }

    //---Singleton---
    public static ISGWebview getInstance(Context context) {
        if (mThisInstance == null) {
            mThisInstance = new ISGWebview(context);
        }
        return mThisInstance;
    }

    private void initWebView() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " android.mobile");

        //--- Process javascript alert---
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create().show();
                return true;
            }
        });

        IsWebViewClient mWeb = new IsWebViewClient();
        setWebViewClient(mWeb);
        addJavascriptInterface(javaScriptInterface, "Android");
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollbarOverlay(true);

        setLayoutParams(
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
    }

    //---Load new page---
    public void loadPage(String page) {
        Log.d(TAG, page);
        loadUrl(page);
    }

    //---only the SDK's own https pages load here, with the Android bridge; other sites open in the browser---
    @Override
    public void loadUrl(String url) {
        Uri uri = Uri.parse(url);
        if ("https".equals(uri.getScheme()) && Arrays.asList(Constants.PAGE_HOSTS).contains(uri.getHost())) {
            super.loadUrl(url);
        } else {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");

        // Back with history goes back one page and consumes the key.
        if ((canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {//---go back---
            goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "removeView");
            ViewGroup group = (ViewGroup) getParent();
            group.removeView(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    //---WebViewClient class---
    private class IsWebViewClient extends WebViewClient {
        /**
         * Client state for one view: loadingFinish turns true after the first finished page, so
         * the loading dialog appears only for the first load.
         */
        ProgressDialog progressDialog = null;
        Boolean loadingFinish = false;

        /**
         * Called for every resource. The null check keeps it to a single loading dialog.
         */
        public void onLoadResource(WebView view, String url) {
            if (progressDialog == null && !loadingFinish) {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }
        }

        //---onPageStarted---
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i(TAG, "onPageStarted: " + url);
        }

        //---with override return true---
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            Log.i(TAG, "shouldOverrideUrlLoading: " + url);
            view.loadUrl(url);
            return true;
        }

        //---onPageFinished---
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i(TAG, "onPageFinished: " + url);

            // Dismisses the loading dialog and clears the field, then sets loadingFinish so later
            // resource loads do not show it again.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                loadingFinish = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
