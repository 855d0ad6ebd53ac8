/*
 * Handles the result of LevelPlay initialization: success starts the first rewarded video load,
 * whose outcome then arrives at the separately registered rewarded listener, while failure is only
 * logged with its code and message, so no load is attempted.
 */
package jp.co.obraria.android.lib.social.rewardedVideoAd;

import com.weltenia.commons.log.WelteniaDLog;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;

public class IronSourceInitializationListener implements LevelPlayInitListener  {

    private final String TAG = "IronSourceInitializationListener";
    @Override
    public void onInitSuccess(LevelPlayConfiguration configuration) {
        String methodName = "onInitSuccess";
        WelteniaDLog.d(TAG, methodName);

        IronSource.loadRewardedVideo();
    }

    @Override
    public void onInitFailed(LevelPlayInitError error) {
        String methodName = "onInitFailed";
        WelteniaDLog.e(TAG, methodName + ". Error code: " + error.getErrorCode() + " Error message: " + error.getErrorMessage());
    }
}
