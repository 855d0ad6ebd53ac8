package jp.co.obraria.android.lib.social.globalmenu;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import jp.co.obraria.android.lib.social.MainActivity;

/**
 * Exposed to page script as "android_gm": shows, hides and reskins the global menu.
 * JavaScript calls arrive on a background thread, so each call runs on the UI thread.
 */
public class JSBridgeGlobalMenu {
    private final MainActivity mActivity;

    public JSBridgeGlobalMenu(MainActivity activity, WebView webView) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void appearGlobalMenu() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.appearGlobalMenu();
            }
        });
    }

    @JavascriptInterface
    public void hideGlobalMenu() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.hideGlobalMenu();
            }
        });
    }

    /**
     * @param characterInfo "id0" (default images) or "id&lt;N&gt;,&lt;category&gt;"
     */
    @JavascriptInterface
    public void changeGlobalMenuImage(final String characterInfo) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.changeGlobalMenuImage(characterInfo);
            }
        });
    }
}
