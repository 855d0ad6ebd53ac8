/*
 * Receives rewarded video events from the ironSource SDK and reports them to the page by loading a
 * "javascript:" URL that calls rewardedvideofailed or rewardedvideocomplete in the WebView. The
 * callbacks share state: a retry counter and last error code driven by load results, a reward flag
 * set during playback and read on close, and the callback payload supplied by showAd. That payload
 * is echoed in every later report so the page can match it to its request. The expected cycle is a
 * load, onAdReady, showAd, optionally onAdRewarded, then onAdClosed, which reports completion and
 * starts the next load. Load failures retry themselves with exponential backoff.
 */
package jp.co.obraria.android.lib.social.rewardedVideoAd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.weltenia.commons.log.WelteniaDLog;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.concurrent.TimeUnit;

import jp.co.obraria.android.lib.social.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceRewardedVideoAdListener implements LevelPlayRewardedVideoManualListener {
    private static final String TAG = "IronSourceRewardedVideoAdListener";

    /**
     * Sent as error_code when showAd finds no ad available; 9996 is used by sendCallback when its
     * own message does not parse.
     */
    private static final Integer ERROR_CODE_NOT_YET_LOADED = 9990;
    private static final Integer ERROR_CODE_JSON_FAILED_ON_CALLBACK = 9996;

    /**
     * Consecutive load failures since the last onAdReady; sets the backoff delay in
     * onAdLoadFailed.
     */
    private int retryAttempt = 0;
    /**
     * Set by onAdRewarded, reported and then cleared by onAdClosed.
     */
    private Boolean isUserRewarded = false;
    /**
     * Starts as an empty object, so failures before the first showAd report 'callback_payload':{}.
     */
    private JSONObject callbackPayload = new JSONObject();
    /**
     * Most recent load or show error code, reset to 0 on ready and on close; shown in showAd's
     * not-ready message.
     */
    private Integer lastErrorCode = 0;

    private final String adUnitId;

    private Context mContext;
    private MainActivity mActivity;
    private WebView mWebview;

    public IronSourceRewardedVideoAdListener(Context context, WebView webview, String adUnitId) {
        String methodName = "RewardedVideoAdUnit";
        WelteniaDLog.d(TAG, methodName + " start. adUnitId: " + adUnitId);

        this.adUnitId = adUnitId;
        this.mContext = context;
        // The cast throws ClassCastException unless the context is a MainActivity, which
        // sendCallback needs for runOnUiThread.
        this.mActivity = (MainActivity) mContext;
        this.mWebview = webview;

        WelteniaDLog.d(TAG, methodName + " end");
    }

    @Override
    public void onAdReady(AdInfo adInfo) {
        String methodName = "onAdAvailable";
        WelteniaDLog.d(TAG, methodName);

        retryAttempt = 0;
        lastErrorCode = 0;
    }

    @Override
    public void onAdLoadFailed(IronSourceError error) {
        String methodName = "onAdLoadFailed";
        WelteniaDLog.d(TAG, methodName);

        // Code -1000 is not logged as an error, but it is still stored and reported to the page
        // below.
        if (error.getErrorCode() != -1000)
            WelteniaDLog.e(TAG, methodName + ". Error code: " + error.getErrorCode() + " Error message: " + error.getErrorMessage());

        lastErrorCode = error.getErrorCode();

        // Single-quoted keys and strings pass both the lenient JSONObject check in sendCallback
        // and JavaScript object literal syntax; apostrophes in the SDK message are
        // backslash-escaped so the literal is not cut short.
        String resultString = "{'error_code':" + error.getErrorCode() + ",'error_message':'" + error.getErrorMessage().replace("'", "\\'") + "','ad_unit_id':'" + adUnitId + "','callback_payload':" + callbackPayload.toString() + "}";
        sendCallback("rewardedvideofailed", resultString);

        retryAttempt++;
        // Delay is 2^min(6, retryAttempt) seconds: the first failure waits 2 s, the third 8 s, and
        // from the sixth on it stays at 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        WelteniaDLog.d(TAG, methodName + " set delay = " + delayMillis);

        // The retry runs on the main thread; retryAttempt is read when it runs, so the log shows
        // the count at that moment.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String methodName = "onAdLoadFailed loadAd";
                WelteniaDLog.d(TAG, methodName + " start. Retry " + retryAttempt);
                IronSource.loadRewardedVideo();
            }
        }, delayMillis);
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        WelteniaDLog.d(TAG, "adInfo = " + adInfo);
    }

    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
        WelteniaDLog.d(TAG, "error = " + error + " | adInfo = " + adInfo);

        String methodName = "onAdDisplayFailed";
        WelteniaDLog.d(TAG, methodName + " start");
        WelteniaDLog.e(TAG, methodName + ". Error code: " + error.getErrorCode() + " Error message: " + error.getErrorMessage());

        String resultString = "{'error_code':" + error.getErrorCode() + ",'error_message':'" + error.getErrorMessage().replace("'", "\\'") + "','ad_unit_id':'" + adUnitId + "','callback_payload':" + callbackPayload.toString() + "}";
        // A show failure is reported in the same shape as a load failure, but no reload or retry
        // is scheduled here.
        sendCallback("rewardedvideofailed", resultString);

        lastErrorCode = error.getErrorCode();

        WelteniaDLog.d(TAG, methodName + " end");
    }

    @Override
    public void onAdClicked(Placement placement, AdInfo adInfo) {
        WelteniaDLog.d(TAG, "placement = " + placement + " | adInfo = " + adInfo);
    }

    @Override
    public void onAdRewarded(Placement placement, AdInfo adInfo) {
        WelteniaDLog.d(TAG, "placement = " + placement + " | adInfo = " + adInfo);

        isUserRewarded = true;
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        String methodName = "onAdHidden";
        WelteniaDLog.d(TAG, "adInfo = " + adInfo);

        WelteniaDLog.d(TAG, methodName + " start");
        lastErrorCode = 0;

        // Closing always reports rewardedvideocomplete; is_user_rewarded tells the page whether
        // onAdRewarded fired first, and creative_id is always sent empty.
        String resultString = "{'is_user_rewarded':" + isUserRewarded + ",'ad_unit_id':'" + adUnitId + "','adnetwork_name':'" + adInfo.getAdNetwork() + "','creative_id':'" + "" + "','callback_payload':" + callbackPayload.toString() + "}";
        sendCallback("rewardedvideocomplete", resultString);

        // Cleared after reporting so the next ad starts unrewarded; the next ad is then loaded at
        // once so one can be ready for the following showAd.
        isUserRewarded = false;

        IronSource.loadRewardedVideo();

        WelteniaDLog.d(TAG, methodName + " end");
    }

    /**
     * Stores the payload before checking availability, so the failure or completion that follows
     * echoes it. When no ad is available it reports code 9990 with lastErrorCode and does not
     * start a load itself.
     */
    public void showAd(JSONObject jsonCallbackPayload) {
        String methodName = "showAd";
        WelteniaDLog.d(TAG, methodName + " start. ; adUnitId: " + adUnitId + "; CallbackPayload: " + jsonCallbackPayload.toString());

        callbackPayload = jsonCallbackPayload;

        if (IronSource.isRewardedVideoAvailable()) {
            WelteniaDLog.d(TAG, methodName + " ready");
            IronSource.showRewardedVideo();
        } else {
            WelteniaDLog.d(TAG, methodName + " not ready");
            String errorMessage = "Trying to display not yet loaded ad. Loading started but not finished. Please try again later. Last happened error code: " + lastErrorCode;
            String resultString = "{'error_code':" + ERROR_CODE_NOT_YET_LOADED + ",'error_message':'" + errorMessage + "','ad_unit_id':'" + adUnitId + "','callback_payload':" + callbackPayload.toString() + "}";
            sendCallback("rewardedvideofailed", resultString);
        }

        WelteniaDLog.d(TAG, methodName + " end");
    }

    /**
     * Checks that message parses as a JSONObject; if not, it swaps in a rewardedvideofailed report
     * with code 9996 and empty fields. The result is wrapped as javascript:eventName(message), so
     * message is evaluated as an object literal argument. Loading runs via runOnUiThread, and
     * nothing is sent when the activity or WebView is null.
     */
    private void sendCallback(String eventName, String message) {
        String methodName = "sendCallback";
        WelteniaDLog.d(TAG, methodName + " start " + "functionName: " + eventName + "; functionArgs: " + message);

        try {
            new JSONObject(message);
        } catch (JSONException e) {
            WelteniaDLog.e(TAG, "Json parse failed on " + methodName + ": " + e.toString());
            eventName = "rewardedvideofailed";
            message = "{'error_code':" + ERROR_CODE_JSON_FAILED_ON_CALLBACK + ",'error_message':'Json parse failed on " + methodName + ".','ad_unit_id':'','callback_payload':{}}";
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
