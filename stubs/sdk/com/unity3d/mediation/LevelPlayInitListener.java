// Stand-in for the LevelPlay SDK's LevelPlayInitListener: the outcome of LevelPlay.init.
package com.unity3d.mediation;

public interface LevelPlayInitListener {
    void onInitSuccess(LevelPlayConfiguration configuration);

    void onInitFailed(LevelPlayInitError error);
}
