/*
 * Checks whether a package is installed and opens its store listing, trying the market: scheme
 * first and the Play web page second.
 */
package com.weltenia.commons.misc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.weltenia.commons.log.WelteniaDLog;

/**
 * Installed-package check and store page.
 */
public class WelteniaPackageUtil {

    private static final String TAG = "WelteniaPackageUtil";

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed or not
     * visible to this app, which is reported as false.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of packageName, in the browser when no store app handles it.
     * subPackageName is not used: nothing tells what it is for.
     */
    public static void goMarket(Context context, String packageName, String subPackageName) {
        // Uri.encode keeps characters in packageName from breaking the query string.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Uri.encode(packageName)));
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + Uri.encode(packageName)));
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no app handles either intent, only a warning is logged and nothing opens.
        try {
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException e2) {
                WelteniaDLog.w(TAG, "no activity for " + web.getData());
            }
        }
    }
}
