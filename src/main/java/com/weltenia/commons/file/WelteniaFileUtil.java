package com.weltenia.commons.file;

import android.content.Context;

import jp.co.obraria.android.lib.social.file.FileUtil;

/**
 * Resource data directory. Same directory as FileUtil's, because JSBridge and JSBridgeCrypt serve
 * the same files to the page.
 */
public class WelteniaFileUtil {

    public static String getExternalStoragePackageDataDir(Context context, boolean create) {
        return FileUtil.getExternalStoragePackageDataDir(context, create);
    }
}
