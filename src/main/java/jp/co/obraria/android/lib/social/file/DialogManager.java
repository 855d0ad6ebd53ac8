/*
 * Shows a confirm dialog on the UI thread; OK starts a background thread that downloads the zip,
 * checks its hash and extracts it. The result is posted back to the main looper, where the WebView
 * loads the redirect or the error page. All settings come from the constructor and never change,
 * so the worker thread reads them without locking.
 */
package jp.co.obraria.android.lib.social.file;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.weltenia.commons.log.WelteniaDLog;

import java.io.File;
import java.net.URL;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.download.ResourceDownloadHelper;

/**
 * サウンドZIPのダウンロード確認ダイアログ。
 * OKで url のZIPをデータフォルダへ保存し、SHA-1を確認して展開した後、
 * 成功時は redirect、失敗時は error を WebView で開く。
 * url が "0" のときはダウンロードせず redirect を開く。
 */
public class DialogManager {

    /**
     * "0" marks "no value" both for the zip URL and for the pages to load; loadUrl ignores it.
     */
    private static final String NONE = "0";

    private final Context mContext;
    private final WebView mWebView;
    private final String mMessage;
    private final String mUrl;
    private final String mRedirect;
    private final String mError;
    private final String mHash;

    public DialogManager(Context context, WebView webView, String message, String url,
                         String redirect, String error, String hash) {
        mContext = context;
        mWebView = webView;
        mMessage = message;
        mUrl = url;
        mRedirect = redirect;
        mError = error;
        mHash = hash;
    }

    /**
     * Shows the message with OK / cancel. Call on the UI thread.
     */
    public void startDownloadDialog() {
        new AlertDialog.Builder(mContext)
                .setMessage(mMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the UI thread when OK is tapped; the null cancel listener only
                        // closes the dialog.
                        startDownload();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void startDownload() {
        if (NONE.equals(mUrl)) {
            loadUrl(mRedirect);
            return;
        }
        // Computed, and created if missing, on the UI thread before the worker starts. The
        // trailing separator lets file names be appended directly.
        final String dataDir = FileUtil.getExternalStoragePackageDataDir(mContext, true) + File.separator;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = downloadAndExtract(dataDir);
                // The WebView may only be used on the UI thread, so the page is loaded through a
                // main-looper Handler.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl(success ? mRedirect : mError);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the worker thread.
     */
    private boolean downloadAndExtract(String dataDir) {
        File zip = null;
        try {
            String path = new URL(mUrl).getPath();
            // Takes the last path segment: a path "/a/b/sound.zip" gives "sound.zip", while a path
            // ending in "/" gives an empty name and fails below.
            String zipName = path.substring(path.lastIndexOf('/') + 1);
            // Rejecting "." and ".." stops the zip file from resolving to the data directory or
            // its parent.
            if (zipName.isEmpty() || zipName.equals(".") || zipName.equals("..")) {
                WelteniaDLog.e(Consts.TAG, "DialogManager: no file name in " + mUrl);
                return false;
            }
            zip = new File(dataDir + zipName);
            ResourceDownloadHelper helper = new ResourceDownloadHelper(mContext);
            helper.setUrl(mUrl);
            // The path is absolute, so the helper ignores its save directory and writes straight
            // into dataDir.
            helper.setFilePath(zip.getPath());
            if (helper.download() != ResourceDownloadHelper.ResDownloadErrorValue.NON_ERROR) {
                WelteniaDLog.e(Consts.TAG, "DialogManager: download failed for " + mUrl);
                // The helper removes incomplete files itself, so this delete covers the HTTP error
                // and cancel results.
                zip.delete();
                return false;
            }
            // An empty hash skips the check; otherwise the SHA-1 must match, ignoring case, or the
            // zip is deleted.
            if (!TextUtils.isEmpty(mHash)) {
                String sha1 = Utils.getSha1Hash(zip.getPath());
                if (sha1 == null || !sha1.equalsIgnoreCase(mHash)) {
                    WelteniaDLog.e(Consts.TAG, "DialogManager: hash mismatch " + sha1);
                    zip.delete();
                    return false;
                }
            }
            Utils.unZip(zipName, dataDir);
            return true;
        } catch (Exception e) {
            Consts.saveException(e);
            if (zip != null) {
                zip.delete();
            }
            return false;
        }
    }

    private void loadUrl(String url) {
        // A null WebView, or an empty or "0" target, loads nothing, so the page stays as it is.
        if (mWebView != null && !TextUtils.isEmpty(url) && !NONE.equals(url)) {
            mWebView.loadUrl(url);
        }
    }
}
