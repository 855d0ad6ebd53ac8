/*
 * Thin wrappers over the AndroidX compat permission calls: a synchronous granted check, and a
 * request that returns at once and whose answer arrives later, tagged with the requestCode given
 * here.
 */
package jp.co.obraria.android.lib.social;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * ランタイムパーミッションの確認と要求。
 * 要求の結果は Activity の onRequestPermissionsResult に届く。
 */
public class RuntimePermissionChecker {

    public static boolean hasSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
