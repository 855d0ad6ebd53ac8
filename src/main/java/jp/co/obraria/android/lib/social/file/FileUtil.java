package jp.co.obraria.android.lib.social.file;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Where the downloaded resources (version.json, zips, sound.json, voice.json, audio files) live.
 */
public class FileUtil {

    /**
     * The parent of the per-package external directories, i.e. {@code <external>/Android/data}.
     */
    public static String getExternalStorageDataDirPath() {
        return Environment.getExternalStorageDirectory().getPath()
                + File.separator + "Android"
                + File.separator + "data";
    }

    /**
     * The resource data directory, without a trailing separator.
     * <p>
     * From Android 10 (API 29) it is getExternalFilesDir(null), where SplashActivity moves the old
     * resources to (getFilesDir() when shared storage is unavailable). Below that it is the old
     * location {@code <external>/Android/data/<package>}.
     * </p>
     * @param create true: create the directory when it is missing
     */
    public static String getExternalStoragePackageDataDir(Context context, boolean create) {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
        } else {
            dir = new File(getExternalStorageDataDirPath() + File.separator + context.getPackageName());
        }
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
