package jp.co.obraria.android.lib.social.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.weltenia.commons.log.WelteniaDLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.obraria.android.lib.social.Consts;

/**
 * Copies the assets under assetDir/ into the resource data directory, keeping their paths
 * relative to assetDir, when the stored version differs from the given one; then stores it.
 * Files already in the data directory (downloaded resources) are never overwritten, so it is
 * safe to run on every start.
 */
public class AsyncAssetsExtractorTask extends AsyncTask<Void, Void, Boolean> {

    private static final String PREFS_NAME = "app_setting";
    private static final String PREFS_KEY_VERSION = "default_file_version_key";

    private final Context mContext;
    private final String mAssetDir;
    private final int mVersion;

    public AsyncAssetsExtractorTask(Context context, String assetDir, int version) {
        mContext = context.getApplicationContext();
        mAssetDir = assetDir;
        mVersion = version;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getInt(PREFS_KEY_VERSION, -1) == mVersion) {
            return true;
        }
        File dataDir = new File(FileUtil.getExternalStoragePackageDataDir(mContext, true));
        try {
            extract(mContext.getAssets(), mAssetDir, dataDir);
        } catch (IOException e) {
            // The version is not stored, so the next start tries again.
            Consts.saveException(e);
            return false;
        }
        prefs.edit().putInt(PREFS_KEY_VERSION, mVersion).commit();
        WelteniaDLog.d(Consts.TAG, "AsyncAssetsExtractorTask: extracted " + mAssetDir + " version " + mVersion);
        return true;
    }

    /**
     * assetPath is a directory when list() has entries, otherwise a file.
     */
    private void extract(AssetManager assets, String assetPath, File target) throws IOException {
        String[] names = assets.list(assetPath);
        if (names != null && names.length > 0) {
            for (String name : names) {
                extract(assets, assetPath + "/" + name, new File(target, name));
            }
            return;
        }
        if (assetPath.equals(mAssetDir) || target.exists()) {
            return;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Written under a temporary name first, so an interrupted copy never looks like a
        // finished file.
        File tmp = new File(target.getPath() + ".tmp");
        try (InputStream in = assets.open(assetPath);
             OutputStream out = new FileOutputStream(tmp)) {
            Utils.copy(in, out);
        }
        if (target.exists()) {
            tmp.delete();
        } else if (!tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("cannot rename " + tmp + " to " + target);
        }
    }
}
