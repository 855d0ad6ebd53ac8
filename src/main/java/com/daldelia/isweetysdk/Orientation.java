/*
 * Resolves screen orientation from the app's manifest "orientation" meta-data and can seed
 * Constants.ORIENTATION with it. get is static and reads the Activity stored through
 * getOrientation, so getOrientation must be called before get. Only "PORTRAIT" gives sensor
 * portrait; any other value, a missing key or absent meta-data gives sensor landscape.
 */
package com.daldelia.isweetysdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Orientation {
    private static final String TAG = "Orientation";
    private static Orientation singleton;
    private static Activity mActivity;

    public static Orientation getOrientation(Activity cActivity) {
        // Once an Activity is stored, later calls return the first instance even when given
        // another Activity.
        if (mActivity == null) {
            singleton = new Orientation(cActivity);
        }

        return singleton;
    }

    private Orientation(Activity cActivity) {
        mActivity = cActivity;
    }

    public void update() {
        // Fills Constants.ORIENTATION only while it is still UNSPECIFIED, keeping any value
        // already set.
        if (Constants.ORIENTATION == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            Constants.ORIENTATION = get();
    }

    public static int get() {
        String mMetadata_Orientation = "LANDSCAPE";
        try {
            ApplicationInfo app = mActivity
                    .getPackageManager().getApplicationInfo(mActivity
                                                    .getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null) {
                mMetadata_Orientation = bundle.getString("orientation");
            }
        } catch (PackageManager.NameNotFoundException e) {};
        if("PORTRAIT".equals(mMetadata_Orientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
}
