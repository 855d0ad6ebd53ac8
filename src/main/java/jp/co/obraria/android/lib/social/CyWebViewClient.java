package jp.co.obraria.android.lib.social;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * MainActivity の WebViewClient。
 * "application://" の URL はアプリ側で処理し、読み込みエラー時はリロード画面を出す。
 */
public class CyWebViewClient extends WebViewClient {
    private static final String APPLICATION_SCHEME = "application://";

    private final MainActivity mActivity;

    // Set by onReceivedError for the page being loaded; onPageStarted clears it.
    private boolean mLoadError = false;

    public CyWebViewClient(MainActivity activity) {
        mActivity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return hookUrl(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return hookUrl(request.getUrl().toString());
    }

    private boolean hookUrl(String url) {
        if (url != null && url.startsWith(APPLICATION_SCHEME)) {
            HookUtils.hookApplication(mActivity, url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mLoadError = false;
    }

    /**
     * Called for main-frame errors only; on API 23+ the framework's
     * onReceivedError(WebView, WebResourceRequest, WebResourceError) forwards main-frame errors here.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        mLoadError = true;
        // With reload html this loads the error page; otherwise it shows the reload button.
        mActivity.setReloadLayoutVisibility(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!mLoadError) {
            // Hides the reload layout and shows the WebView again after a successful (re)load.
            mActivity.setReloadLayoutVisibility(false);
        }
    }
}
