package com.daldelia.isweetysdk;

import android.content.pm.ActivityInfo;

/**
 * SDK configuration.
 */
class Constants {
    //---ActivityInfo.SCREEN_ORIENTATION_*; Orientation.update() fills it while UNSPECIFIED---
    static int ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    static String CLIENT_ID = "YOUR_APP_ID";
    static String FB_APPID = "YOUR_FB_APP_ID";
    static String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";

    //---hosts of the SDK's own pages (SDK pages, terms and policy); ISGWebview opens other sites in the browser---
    static String[] PAGE_HOSTS = {"www.sdk-host.example", "policy-bucket.example"};

    //---"en" or "zh_TW" (Zone)---
    static String LOCALE = "zh_TW";

    static String ADVERTISING_ID = "";
    static String MAC = "";
    static String IMEI = "";
}
