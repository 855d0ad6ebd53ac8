// Stand-in for the LevelPlay SDK's LevelPlayInitError: an init failure's code and message. The
// init stand-in always succeeds, so it never makes one.
package com.unity3d.mediation;

public class LevelPlayInitError {
    private final int mErrorCode;
    private final String mErrorMessage;

    public LevelPlayInitError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
