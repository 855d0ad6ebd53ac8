// Stand-in for the LevelPlay SDK's LevelPlay: only the calls this app makes. init reaches no
// server and reports success on the main looper.
package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LevelPlay {
    private static final String TAG = "LevelPlay";

    public enum AdFormat {
        REWARDED
    }

    private LevelPlay() {
    }

    public static void init(Context context, LevelPlayInitRequest initRequest, final LevelPlayInitListener listener) {
        Log.d(TAG, "init appKey=" + initRequest.getAppKey() + ", legacyAdFormats=" + initRequest.getLegacyAdFormats());
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitSuccess(new LevelPlayConfiguration()));
    }
}
