package jp.co.obraria.android.lib.social.sendToGA;

import android.webkit.JavascriptInterface;

import com.weltenia.commons.tracker.WelteniaTrackerWrapper;

import jp.co.obraria.android.lib.social.Consts;

/**
 * JSからネイティブへのブリッジ(Google Analytics向け専用)
 *
 */
public class JSBridgeSendToGA
{
    /**
     * Web-View 内リンク(A-Tagなど)を利用し、アプリ内(Web)から遷移したとのトラッキング情報を送信
     * @param label 各リンクごとのラベル(HTMLから制御される)
     */
    @JavascriptInterface
    public void sendLinkInfo(String label)
    {
        // Google Analytics に送信。category は固定の文字列を設定。
        WelteniaTrackerWrapper.sendEvent("Web内リンク", Consts.GA_BUTTON_ACTION, label, 1L);
    }

}
