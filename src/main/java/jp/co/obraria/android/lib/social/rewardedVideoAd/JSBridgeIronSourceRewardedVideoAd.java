/*
 * Connects page JavaScript to ironSource rewarded video ads. setupIronSourceSdk creates the
 * listener, registers it with the SDK and starts LevelPlay initialization, whose success handler
 * begins the first load; rewardedVideoLoad and rewardedVideoStart are the calls the page makes
 * afterwards. rewardedVideoStart relies on setup having run, since the listener field is only
 * assigned there. Failures detected here are reported with the same JavaScript callback and
 * message shape the listener uses.
 */
package jp.co.obraria.android.lib.social.rewardedVideoAd;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.weltenia.commons.log.WelteniaDLog;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayInitRequest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBridgeIronSourceRewardedVideoAd {
    private static final String TAG = "JSBridgeIronSourceRewardedVideoAd";

    private static final Integer ERROR_CODE_DISPLAY_BEFORE_LOAD = 9991;
    private static final Integer ERROR_CODE_JSON_FAILED_ON_LOAD = 9992;
    private static final Integer ERROR_CODE_JSON_FAILED_ON_START = 9993;
    private static final Integer ERROR_CODE_UNEXPECTED_ON_LOAD = 9994;
    private static final Integer ERROR_CODE_UNEXPECTED_ON_START = 9995;
    /**
     * Same value as in IronSourceRewardedVideoAdListener, so the page sees one code for a callback
     * message that fails to parse, whichever class sent it.
     */
    private static final Integer ERROR_CODE_JSON_FAILED_ON_CALLBACK = 9996;
    private static final String CALLBACK_PAYLOAD_JSON_KEY = "callback_payload";

    private static final String AD_TYPE_JSON_KEY = "type";
    private static final String AD_UNIT_ID_DEBUG_JSON_KEY = "ad_unit_id_debug";
    private static final String AD_UNIT_ID_RELEASE_JSON_KEY = "ad_unit_id_release";


    private final HashSet<String> rewardedVideoAdTypeSet = new HashSet<>();

    private Context mContext;
    private MainActivity mActivity;
    private WebView mWebview;
    /**
     * Guards setupIronSourceSdk so listener creation and SDK init happen once per instance.
     */
    private boolean isSetup = false;
    private static final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
    private static final String REWARDED_AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";
    /**
     * Null until setupIronSourceSdk runs.
     */
    private IronSourceRewardedVideoAdListener rewardedVideoAdListener;

    public JSBridgeIronSourceRewardedVideoAd(Context context, WebView webview) {
        mWebview = webview;
        mContext = context;
        mActivity = (MainActivity) mContext;
    }

    public void setupIronSourceSdk() {
        if (isSetup)
            return;

        // Set before any SDK call, so a later call returns early even if initialization fails.
        isSetup = true;

        // Create Rewarded Video Ad Unit

        rewardedVideoAdListener = new IronSourceRewardedVideoAdListener(mContext, mWebview, REWARDED_AD_UNIT_ID);

        // Registered before LevelPlay.init so the load started by the init success handler reports
        // its result to this listener.
        IronSource.setLevelPlayRewardedVideoManualListener(rewardedVideoAdListener);

        List<LevelPlay.AdFormat> legacyAdFormats = Arrays.asList(LevelPlay.AdFormat.REWARDED);

        LevelPlayInitRequest initRequest =
                new LevelPlayInitRequest.Builder(APP_KEY)
                        .withLegacyAdFormats(legacyAdFormats)
                        .build();

        WelteniaDLog.d(TAG, "init ironSource SDK with appKey: " + APP_KEY);
        LevelPlay.init(mContext, initRequest, new IronSourceInitializationListener());
    }

    /**
     * argsStr is only logged. The load result reaches the page later through the listener's
     * onAdReady or onAdLoadFailed, not from this method.
     */
    @JavascriptInterface
    public void rewardedVideoLoad(String argsStr) {
        String methodName = "rewardedVideoLoad";
        WelteniaDLog.d(TAG, methodName + " start. argsStr: " + argsStr);

        IronSource.loadRewardedVideo();

        WelteniaDLog.d(TAG, methodName + " end");
    }

    /**
     * Expects JSON with an object under "callback_payload", e.g. {"callback_payload":{"stage":3}}
     * passes {"stage":3} to showAd. Bad JSON or a missing or non-object key reports code 9993 with
     * an empty payload; any exception from showAd, including a NullPointerException before setup,
     * reports 9995 with the payload echoed.
     */
    @JavascriptInterface
    public void rewardedVideoStart(String argsStr) {
        String methodName = "rewardedVideoStart";
        WelteniaDLog.d(TAG, methodName + " start. argsStr" + argsStr);

        JSONObject jsonCallbackPayload;

        try {
            JSONObject jsonAdInfo = new JSONObject(argsStr);
            jsonCallbackPayload = jsonAdInfo.getJSONObject(CALLBACK_PAYLOAD_JSON_KEY);

            try {
                rewardedVideoAdListener.showAd(jsonCallbackPayload);
            } catch (Exception e) {
                // JSONObject.quote escapes the exception text and wraps it in double quotes; the
                // regex drops the first and last character, leaving the escaped text to embed.
                String errorMessage = "Unexpected exception while starting ad. Exception: " + JSONObject.quote(e.toString()).replaceAll("^.|.$", "");
                String resultString = "{'error_code':" + ERROR_CODE_UNEXPECTED_ON_START + ",'error_message':'" + errorMessage + "','ad_unit_id':'" + REWARDED_AD_UNIT_ID + "','callback_payload':" + jsonCallbackPayload.toString() + "}";
                sendCallback("rewardedvideofailed", resultString);
            }
        } catch (JSONException e) {
            Consts.saveException(e);
            WelteniaDLog.e(TAG, e.toString());
            String errorMessage = "Json parse failed on rewardedVideoStart. Exception: " + JSONObject.quote(e.toString()).replaceAll("^.|.$", "");
            // Unlike the listener's reports, this message also carries an empty 'type' field.
            String resultString = "{'error_code':" + ERROR_CODE_JSON_FAILED_ON_START + ",'error_message':'" + errorMessage + "','ad_unit_id':'','type':'','callback_payload':{}}";
            sendCallback("rewardedvideofailed", resultString);
        }

        WelteniaDLog.d(TAG, methodName + " end");
    }

    /**
     * Validates and dispatches like the listener's sendCallback; its fallback message also
     * includes an empty 'type'.
     */
    private void sendCallback(String eventName, String message) {
        String methodName = "sendCallback";
        WelteniaDLog.d(TAG, methodName + " start " + "functionName: " + eventName + "; functionArgs: " + message);

        try {
            new JSONObject(message);
        } catch (JSONException e) {
            WelteniaDLog.e(TAG, "Json parse failed on " + methodName + ": " + e.toString());
            eventName = "rewardedvideofailed";
            message = "{'error_code':" + ERROR_CODE_JSON_FAILED_ON_CALLBACK + ",'error_message':'Json parse failed on " + methodName + ".','ad_unit_id':'','type':'','callback_payload':{}}";
        }
        final String script = "javascript:" + eventName + "(" + message + ")";
        WelteniaDLog.d(TAG, methodName + " script:" + script);

        if (mActivity != null) {
            // JavaScriptのコールバック
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mWebview != null) {
                        mWebview.loadUrl(script);
                    }
                }
            });
        }

        WelteniaDLog.d(TAG, methodName + " end");
    }
}
