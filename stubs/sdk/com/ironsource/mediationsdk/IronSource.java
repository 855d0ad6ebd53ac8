// Stand-in for the ironSource SDK's IronSource (legacy rewarded-video API): only the calls this
// app makes. No ad is fetched or shown: a load makes an ad ready (onAdReady); a show of a ready ad
// runs the listener's opened, rewarded and closed callbacks in turn; a show with no ready ad
// reports onAdShowFailed. Every callback is delivered on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

public class IronSource {
    /** ironSource's error code for a show with no ad loaded. */
    private static final int ERROR_NO_ADS_TO_SHOW = 509;
    private static final String DEFAULT_PLACEMENT = "DefaultRewardedVideo";
    private static final String AD_UNIT = "rewarded_video";
    /** No ad network serves the ads of this stand-in. */
    private static final String AD_NETWORK = "none";

    private static LevelPlayRewardedVideoManualListener sListener;
    private static boolean sAvailable = false;

    private IronSource() {
    }

    public static synchronized void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        sListener = listener;
    }

    public static void loadRewardedVideo() {
        post(() -> {
            LevelPlayRewardedVideoManualListener listener;
            synchronized (IronSource.class) {
                sAvailable = true;
                listener = sListener;
            }
            if (listener != null) {
                listener.onAdReady(new AdInfo(AD_UNIT, AD_NETWORK));
            }
        });
    }

    public static synchronized boolean isRewardedVideoAvailable() {
        return sAvailable;
    }

    public static synchronized void showRewardedVideo() {
        final LevelPlayRewardedVideoManualListener listener = sListener;
        final AdInfo adInfo = new AdInfo(AD_UNIT, AD_NETWORK);
        if (!sAvailable) {
            post(() -> {
                if (listener != null) {
                    listener.onAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show"), adInfo);
                }
            });
            return;
        }
        sAvailable = false;
        final Placement placement = new Placement(DEFAULT_PLACEMENT);
        post(() -> {
            if (listener != null) {
                listener.onAdOpened(adInfo);
                listener.onAdRewarded(placement, adInfo);
                listener.onAdClosed(adInfo);
            }
        });
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
