// Stand-in for the LevelPlay SDK's LevelPlayInitRequest: the app key and the legacy ad formats.
package com.unity3d.mediation;

import java.util.ArrayList;
import java.util.List;

public class LevelPlayInitRequest {
    private final String mAppKey;
    private final List<LevelPlay.AdFormat> mLegacyAdFormats;

    private LevelPlayInitRequest(String appKey, List<LevelPlay.AdFormat> legacyAdFormats) {
        mAppKey = appKey;
        mLegacyAdFormats = legacyAdFormats;
    }

    String getAppKey() {
        return mAppKey;
    }

    List<LevelPlay.AdFormat> getLegacyAdFormats() {
        return mLegacyAdFormats;
    }

    public static class Builder {
        private final String mAppKey;
        private List<LevelPlay.AdFormat> mLegacyAdFormats = new ArrayList<>();

        public Builder(String appKey) {
            mAppKey = appKey;
        }

        public Builder withLegacyAdFormats(List<LevelPlay.AdFormat> legacyAdFormats) {
            mLegacyAdFormats = new ArrayList<>(legacyAdFormats);
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(mAppKey, mLegacyAdFormats);
        }
    }
}
