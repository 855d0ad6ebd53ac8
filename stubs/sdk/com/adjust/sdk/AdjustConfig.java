// Stand-in for the Adjust SDK's AdjustConfig (4.x): app token, environment and log level.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final String mAppToken;
    private final String mEnvironment;
    private LogLevel mLogLevel;

    /**
     * The context is ignored here, unlike the Adjust SDK, which keeps it.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        mAppToken = appToken;
        mEnvironment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        mLogLevel = logLevel;
    }

    @Override
    public String toString() {
        return "AdjustConfig{appToken=" + mAppToken + ", environment=" + mEnvironment + ", logLevel=" + mLogLevel + "}";
    }
}
