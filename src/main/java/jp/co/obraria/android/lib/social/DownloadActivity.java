/*
 * Runs a resource update screen: on resume it may first show an opening video, otherwise it
 * fetches a version-control JSON into external storage, asks the user to confirm the download
 * size, then downloads and unzips each zip not yet fetched for each category. Two AsyncTasks poll
 * a ResourceDownloadThread every 100 ms, and onPause cancels both and stops the looping background
 * sound, so each onResume restarts from the JSON fetch. Progress per category is kept in the
 * download_setting preferences as the zip_created_at of the last unzipped zip, which lets a retry
 * or a later run skip finished zips. On success the resource hash is stored and the main activity
 * follows; on failure a dialog offers a retry or a return to the splash activity, and declining
 * the download posts a voice-disable request before moving to the main activity.
 */
package jp.co.obraria.android.lib.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.weltenia.commons.http.WelteniaAsyncHttpResponseHandler;
import com.weltenia.commons.log.WelteniaDLog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.obraria.android.lib.social.download.ResourceDownloadManager;
import jp.co.obraria.android.lib.social.download.ResourceDownloadThread;
import jp.co.obraria.android.lib.social.file.FileUtil;
import jp.co.obraria.android.lib.social.file.Utils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the intent extras resourceUrl (the version JSON URL) and resource_hash (saved after
 * success), and forwards the recovery-button flag and LaunchURL to the main activity.
 */
public class DownloadActivity extends Activity {

    private String mResourceUrl = null;
    private String mResourceHashValue = null;
    private ProgressBar progressBar;
    private TextView downloadCountTextView;
    /**
     * Ends with File.separator so a zip file name can be appended directly; zips are written and
     * unzipped in this directory.
     */
    private String mExternalAppPath;
    /**
     * Set only after every zip succeeded; onActivityResult checks it to move on to the main
     * activity.
     */
    private boolean isFinishDownload = false;
    /**
     * Byte total of the zips still pending, summed from zip_size; set on the UI thread, then read
     * and decreased by the zip task's background thread as each zip finishes, and used as the
     * progress denominator.
     */
    private long totalSizeToDownloaded = 0;
    /**
     * Maps each DOWNLOAD_KEY_ARRAY entry to the zip_created_at of the last zip unzipped for that
     * category.
     */
    private SharedPreferences mDownloadreSettingPref;
    private MediaPlayer mBgmMP = null;
    /**
     * Both tasks are held in fields so onPause can cancel them.
     */
    private AsyncTask<String, Integer, Boolean> mJsonDownloadTask = null;
    private AsyncTask<String, Integer, Boolean> mZipDownloadTask  = null;
    private SharedPreferences mAppSettingPrefs;
    /**
     * Decimal factors: 1 KB = 1000 B, 1 MB = 1,000,000 B, 1 GB = 1,000,000,000 B, used for the
     * size shown in the confirmation dialog.
     */
    private final static long DOWNLOAD_DATA_UNIT_SIZE     = 1000;
    private final static long DOWNLOAD_DATA_UNIT_SIZE_KB  = DOWNLOAD_DATA_UNIT_SIZE;
    private final static long DOWNLOAD_DATA_UNIT_SIZE_MB  = DOWNLOAD_DATA_UNIT_SIZE_KB * 1000;
    private final static long DOWNLOAD_DATA_UNIT_SIZE_GB  = DOWNLOAD_DATA_UNIT_SIZE_MB * 1000;
    /** ローカル通知登録判定フラグ */
    private boolean isRegisterLocalNotification = true;

    /** ボイス無効API呼び出しフラグ */
    public static boolean callVoiceOffApiFlag;

    /** Firebase Analytics */
    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_social_activity_download);
        mResourceUrl = getIntent().getStringExtra("resourceUrl");
        mResourceHashValue = getIntent().getStringExtra("resource_hash");
        // The same directory call builds the version.json path in downloadVersionControlFile, so
        // the JSON and the zips share this directory.
        mExternalAppPath = Utilities.appendStrings(FileUtil.getExternalStoragePackageDataDir(this, true), File.separator);
        mAppSettingPrefs = getSharedPreferences(Consts.APP_SETTING_FILE_NAME, MODE_PRIVATE);
        mDownloadreSettingPref = getSharedPreferences("download_setting", MODE_PRIVATE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        downloadCountTextView = (TextView)findViewById(R.id.download_zip_count_text);
        downloadCountTextView.setText("");

        // The field is static, so each new instance of this activity replaces the shared
        // reference.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the video or from any pause starts a fresh
        // version JSON fetch and a new BGM player.
        boolean isFirstPlayMovie = mAppSettingPrefs.getBoolean(Consts.KEY_PLAYED_MOVIE, false);
        // 最初にオープニング動画を再生します。
        boolean isRecoveryBtn = getIntent().getBooleanExtra(Consts.INTENT_KEY_IS_RECOVERY_BUTTON, false);
        // When the video returns, onActivityResult runs before this onResume, so after RESULT_OK
        // the played flag is already true and the download path is taken; any other result leaves
        // it false and the video starts again.
        if (Consts.isPlayingVideo() && !isFirstPlayMovie && !isRecoveryBtn) {
            // Keeps onPause, which runs as the video activity comes to the front, from registering
            // a local notification; nothing in this class sets the flag back to true.
            isRegisterLocalNotification = false;
            Intent intent = new Intent(this, VideoPlayerActivity.class);
            intent.putExtra(VideoPlayerActivity.KEY_VIDEO_FILEPATH, "opening.mp4");
            intent.setAction(Intent.ACTION_VIEW);
            startActivityForResult(intent, getResources().getInteger(R.integer.request_id_video_activity));
            return;
        }
        downloadVersionControlFile(this, mResourceUrl);
        playDownloadingSounds();
    }

    @Override
    public void onPause() {
        // Registers a local notification when the screen is left mid-download; the launch methods
        // and the video start clear the flag so leaving by those routes does not.
        if (isRegisterLocalNotification) {
            LocalNotification.registerLoaclNotification(this, null);
        }
        super.onPause();
        // After cancel(true) AsyncTask calls onCancelled instead of onPostExecute, so no failure
        // dialog appears; the interrupt can also break Thread.sleep in the polling loops, which
        // then return false.
        if (mJsonDownloadTask != null) {
            mJsonDownloadTask.cancel(true);
        }
        if (mZipDownloadTask != null) {
            mZipDownloadTask.cancel(true);
        }
        // Released and nulled so playDownloadingSounds on the next resume builds a new player.
        if (mBgmMP != null) {
            mBgmMP.stop();
            mBgmMP.release();
            mBgmMP = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The video request is told apart by the same integer resource used when starting it.
        if (getResources().getInteger(R.integer.request_id_video_activity) == requestCode && resultCode == RESULT_OK) {
            /** 最初のオープニング動画を再生とフラグ*/
            mAppSettingPrefs.edit().putBoolean(Consts.KEY_PLAYED_MOVIE, true).commit();
            return;
        }
        // Any other result arriving once all zips are unzipped moves on to the main activity.
        if (isFinishDownload) {
            launchMainActivity();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Runs on both focus gain and focus loss, restarting the frame animation each time.
        ImageView imageView = (ImageView) findViewById(R.id.downloading_image);
        imageView.setBackgroundResource(R.drawable.lib_social_animation);
        AnimationDrawable mAnimationDrawable = (AnimationDrawable) imageView.getBackground();
        mAnimationDrawable.start();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // The back key returns false without reaching super.onKeyDown, so the default back
        // handling that super would start is skipped on this screen.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 各カテゴリーごとにダウンロードファイルがあるかチェックしてあればzipをDLして、
     * 外部ストレージに展開します。
     *
     * @param versionControlJson jsonオブジェクト
     */
    private void downloadAndUnzipToExternalStorage(final JSONObject versionControlJson) {
        // The two lists stay index-aligned, one URL and one "prefKey,zip_created_at" entry per
        // pending zip, because onProgressUpdate looks up the entry by the zip's index.
        final List<String> zipUrlPathList = new ArrayList<>();
        // ダウンロードに成功したzipurlのkeyを記録してダウンロードのバージョンを管理するprefの値を後で更新します。
        final List<String> downloadCategoryAndKeyList = new ArrayList<>();
        // ダウンロードするためにzipの容量を保持します。
        totalSizeToDownloaded = 0;
        // FA追跡[ダウンロード開始]
        mFirebaseAnalytics.logEvent("FA_startDownload", null);
        Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN_START_DOWNLOAD"));
        // DOWNLOAD_KEY_ARRAY[j] is the preference key for category DOWNLOAD_CATEGORY_ARRAY[j], so
        // both arrays are read with the same index.
        for (int j = 0; j < Consts.DOWNLOAD_CATEGORY_ARRAY.length; j++) {
            try {
                JSONArray array = versionControlJson.getJSONArray(Consts.DOWNLOAD_CATEGORY_ARRAY[j]);
                if (array.length() == 0) {
                    WelteniaDLog.d(Consts.TAG, "DownloadActivity#downloadAndUnzipToExternalStorage() Can't get version control response");
                    continue;
                }
                // カテゴリーごとに前回ダウンロードしたzipのzip_created_atを保存している
                String lastZipCreatedAt = mDownloadreSettingPref.getString(Consts.DOWNLOAD_KEY_ARRAY[j], "");
                // Example: entries with zip_created_at A, B, C and a stored B give startIndex 2,
                // so only C is fetched; a stored value not found in the array leaves startIndex 0
                // and every entry is fetched again.
                int startIndex = 0;
                if (lastZipCreatedAt.length() != 0) {
                    for (int x = 0; x < array.length(); x++) {
                        JSONObject object = array.getJSONObject(x);
                        String zipCreatedAt = object.getString("zip_created_at");
                        if (lastZipCreatedAt.equals(zipCreatedAt)) {
                            // ダウンロード済みのzipの次から取得する
                            startIndex = x + 1;
                            break;
                        }
                    }
                } else {
                    WelteniaDLog.d(Consts.TAG, "DownloadActivity#downloadAndUnzipToExternalStorage() DownloadKey is empty");
                }

                //カテゴリーごとのjson配列の未ダウンロード分をループ
                for (int i = startIndex; i < array.length(); i++) {
                    //ループ内でjsonのオブジェクト単位でまとめる
                    JSONObject object = array.getJSONObject(i);
                    zipUrlPathList.add(object.getString("zip_url"));
                    downloadCategoryAndKeyList.add(
                            Utilities.appendStrings(Consts.DOWNLOAD_KEY_ARRAY[j], ",", object.getString("zip_created_at"))
                    );
                    //最後totalSizeToDownloadedに全部の容量を足します。
                    totalSizeToDownloaded += object.getLong("zip_size");
                }
            } catch (JSONException e) {
                // The empty URL put first makes the zip task return false on its first item, so
                // the failure dialog appears and no zip of this run is downloaded or recorded.
                Consts.saveException(e);
                // 不正なバージョン管理データはURLなしとしてダウンロード失敗にします。
                zipUrlPathList.add(0, "");
            }
        }
        // A new task is built per call, so the retry button can run it again with the same JSON;
        // startIndex is then recomputed from preferences, skipping zips recorded in the meantime.
        mZipDownloadTask = new AsyncTask<String, Integer, Boolean>() {
            private int maxDownloadCount = 0;
            private ResourceDownloadThread mDownloader;
            private File mTargetFile;

            @Override
            protected void onPreExecute() {
                WelteniaDLog.d(Consts.TAG, "DownloadActivity#onPreExecute() DownloadActivity#onPreExecute");
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                WelteniaDLog.d(Consts.TAG, Utilities.appendStrings("DownloadActivity#doInBackground() params = ", params.toString()));
                // A list with no URLs skips the loop and returns true, so the success path runs
                // with nothing downloaded.
                maxDownloadCount = params.length;
                int progress;
                for (int i = 0; i < maxDownloadCount; i++) {
                    // [進捗率, 何番目, 総数]の三つの数字を配列にして進捗を更新します
                    publishProgress(0, i, maxDownloadCount);
                    try {
                        String targetUrl = params[i];
                        if (TextUtils.isEmpty(targetUrl)) {
                            WelteniaDLog.d(Consts.TAG, "DownloadActivity#doInBackground() zipUrl is empty.");
                            return false;
                        }

                        WelteniaDLog.d(Consts.TAG, Utilities.appendStrings("DownloadActivity#doInBackground() zipUrl = ", targetUrl));
                        String[] urlParts = targetUrl.split("/");
                        // The file name is the URL's last path segment; a leftover file of that
                        // name is deleted first so its length does not count as progress.
                        String zipName = urlParts[(urlParts.length - 1)];
                        StringBuilder sb = new StringBuilder();
                        sb.append(mExternalAppPath);
                        sb.append(zipName);
                        mTargetFile = new File(sb.toString());

                        if (mTargetFile.exists()) {
                            mTargetFile.delete();
                        }
                        if (isCancelled()) {
                            return false;
                        }
                        mDownloader = new ResourceDownloadThread(DownloadActivity.this, targetUrl, sb.toString());
                        mDownloader.start();

                        // Polls every 100 ms; on cancel it interrupts the download thread and
                        // keeps waiting until that thread ends.
                        while(mDownloader.isAlive()) {
                            if (isCancelled()) {
                                mDownloader.interrupt();
                            }
                            Thread.sleep(100);
                            // 100%は展開後にだけ通知します（ダウンロード済みの記録に使うため）。
                            progress = Math.min(99, (int) ((float) mTargetFile.length()
                                    / (float) totalSizeToDownloaded * 100));
                            // The percentage is this zip's written bytes over the remaining total
                            // of all pending zips: with 10,000,000 bytes pending and 2,000,000
                            // written it shows 20. With a zero total, float division gives NaN
                            // (cast to 0) or Infinity (capped at 99).
                            publishProgress(progress, i, maxDownloadCount);
                        }
                        if (isCancelled()) {
                            return false;
                        }
                        // A missing file after the thread ends counts as failure, and a present
                        // file with isError set is rejected before unzipping.
                        if (mTargetFile.exists()){
                            if (isCancelled()) {
                                return false;
                            }
                            if (mDownloader.isError()) {
                                WelteniaDLog.d(Consts.TAG, "download fail.");
                                return false;
                            }
                            // Utils.unZip gets only the name and the directory, so the zip must
                            // sit in mExternalAppPath under that name.
                            Utils.unZip(zipName, mExternalAppPath);
                            publishProgress(100, i, maxDownloadCount);
                            // Subtracting the real file length keeps the next zip's percentage
                            // relative to what is left, e.g. 10,000,000 minus a 4,000,000 zip
                            // leaves 6,000,000.
                            totalSizeToDownloaded -= mTargetFile.length();
                            //プログレスを100%表示にしてから終了
                            Thread.sleep(500);
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        Consts.saveException(e);
                        return false;
                    }
                }
                return true;
            }

            /**
             * ここでプログレスの表示を更新
             * バックグランドスレットからの値で更新される
             * @param values onProgressUpdateの出力値
             *               [0] 進捗率
             *               [1] タスク全体の何番目か
             *               [2] パラメータ(zipのパス)の長さ
             */
            @Override
            protected void onProgressUpdate(Integer... values) {
                WelteniaDLog.d(Consts.TAG, Utilities.appendStrings("DownloadActivity#onProgressUpdate() values = ", values.toString()));
                // values[1] is zero-based, so the text reads "0 / 3" while the first of three zips
                // downloads, and only onPostExecute shows "3 / 3".
                progressBar.setProgress(values[0]);
                downloadCountTextView.setText(Utilities.appendStrings(String.valueOf(values[1]), " / ", String.valueOf(values[2])));
                //一つのzipファイルがダウンロードされた時、ダウンロードした項目を記録します。
                if (values[0] == 100) {
                    // The entry splits into the category's pref key and its zip_created_at; one
                    // commit per unzipped zip runs on the UI thread, so a later failure keeps
                    // earlier zips recorded.
                    String keyAndTimeStamp = downloadCategoryAndKeyList.get(values[1]);
                    String[] settingKeys = keyAndTimeStamp.split(",");
                    mDownloadreSettingPref.edit().putString(settingKeys[0], settingKeys[1]).commit();
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                WelteniaDLog.d(Consts.TAG, Utilities.appendStrings("DownloadActivity#onPostExecute() result = ", String.valueOf(result)));
                if (!result) {
                    showFailedDownloadDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ダウンロードの再チャレンジ
                            downloadAndUnzipToExternalStorage(versionControlJson);
                        }
                    });
                } else {
                    isFinishDownload = true;
                    // FA追跡[ダウンロード完了]
                    mFirebaseAnalytics.logEvent("FA_finishDownload", null);
                    Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN_FINISH_DOWNLOAD"));
                    downloadCountTextView.setText(Utilities.appendStrings(String.valueOf(maxDownloadCount),
                            " / ", String.valueOf(maxDownloadCount)));
                    progressBar.setProgress(100);
                    // Saved only after every pending zip succeeded, so the stored hash marks the
                    // full set as done.
                    getSharedPreferences("resource_hash", MODE_PRIVATE).edit().putString("hash_value_key", mResourceHashValue).commit();
                    // The main activity opens 3 seconds later, after the full count and full bar
                    // have been shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            launchMainActivity();
                        }
                    }, 3000L);
                }
            }
        };
        // The list becomes the varargs params, one URL per download, in category order.
        mZipDownloadTask.execute(zipUrlPathList.toArray(new String[0]));

    }

    // ダウンロード失敗ダイアログ（タイトルへ戻る／再チャレンジ）
    private void showFailedDownloadDialog(DialogInterface.OnClickListener retry) {
        // Not cancelable, so a choice is forced: the positive button returns to the splash
        // activity and the negative one runs the retry listener passed in.
        AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this).setCancelable(false);
        builder.setTitle(getString(R.string.failed_resource_download_dialog_title));
        builder.setMessage(getString(R.string.failed_resource_download_dialog_message));
        builder.setPositiveButton(getString(R.string.failed_resource_download_dialog_positive_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchSplashActivity();
            }
        });
        builder.setNegativeButton(getString(R.string.failed_resource_download_dialog_negative_button), retry);
        builder.show();
    }

    /**
     * リソースダウンロードに失敗した時の動作
     */
    private void launchSplashActivity() {
        // Cleared so the onPause caused by finish() does not register a local notification.
        isRegisterLocalNotification = false;
        Intent mainIntent = new Intent(DownloadActivity.this, Utilities.getSplashActivityClass(DownloadActivity.this));
        startActivity(mainIntent);
        finish();
    }

    /**
     * リソースダウンロードに成功した時の動作
     */
    private void launchMainActivity() {
        // Cleared for the same reason as in launchSplashActivity.
        isRegisterLocalNotification = false;
        Intent mainIntent = new Intent(DownloadActivity.this, Utilities.getMainActivityClass(DownloadActivity.this));
        // The recovery flag and LaunchURL are copied from this activity's intent; a missing
        // LaunchURL is passed on as null.
        mainIntent.putExtra(Consts.INTENT_KEY_IS_RECOVERY_BUTTON, getIntent().getBooleanExtra(Consts.INTENT_KEY_IS_RECOVERY_BUTTON, false));
        mainIntent.putExtra("LaunchURL", getIntent().getStringExtra("LaunchURL"));
        startActivity(mainIntent);
        finish();
    }

    /**
     * バージョン管理JSONをダウンロードする
     * @param context コンテキスト
     * @param targetUrl　バージョン管理JSONのURL
     */
    public void downloadVersionControlFile(Context context, String targetUrl) {
        // VersionControlJsonの保存先
        StringBuilder filePath = new StringBuilder();
        // Same directory as the zips, so version.json is overwritten on every fetch.
        filePath.append(FileUtil.getExternalStoragePackageDataDir(context, true));
        filePath.append(File.separator);
        filePath.append("version.json");

        mJsonDownloadTask = new AsyncTask<String, Integer, Boolean>() {
            private ResourceDownloadThread mDownloader;
            private File mTargetFile;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(String... params) {
                WelteniaDLog.d(Consts.TAG, Utilities.appendStrings("DownloadActivity#doInBackground() params = ", params.toString()));
                try {
                    String  targetUrl = params[0];

                    // An empty or null URL fails at once, which shows the failure dialog; a retry
                    // repeats the same URL.
                    if (TextUtils.isEmpty(targetUrl)) {
                        WelteniaDLog.d(Consts.TAG, "DownloadActivity#doInBackground() targetUrl is empty.");
                        return false;
                    }
                    WelteniaDLog.d(Consts.TAG, Utilities.appendStrings("DownloadActivity#doInBackground() targetUrl = ", targetUrl));
                    mTargetFile = new File(filePath.toString());

                    // Deleting the old copy first makes the later existence check reflect this
                    // download only.
                    if (mTargetFile.exists()) {
                        mTargetFile.delete();
                    }
                    if (isCancelled()) {
                        return false;
                    }
                    //URLのファイルをpathに保存します。
                    mDownloader = new ResourceDownloadThread(context, targetUrl, filePath.toString());
                    mDownloader.start();

                    while(mDownloader.isAlive()) {
                        if (isCancelled()) {
                            mDownloader.interrupt();
                        }
                        Thread.sleep(100);
                    }
                    if (isCancelled()) {
                        return false;
                    }
                    // Success here rests only on the file existing after the download thread ends.
                    if (!mTargetFile.exists()) {
                        return false;
                    }
                    if (isCancelled()) {
                        return false;
                    }
                    Thread.sleep(500);
                } catch (Exception e) {
                    Consts.saveException(Consts.TAG, "DownloadActivity#doInBackground() Exception", e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                WelteniaDLog.d(Consts.TAG, Utilities.appendStrings("DownloadActivity#onProgressUpdate() values = ", values.toString()));
            }

            @Override
            protected void onPostExecute(Boolean result) {
                WelteniaDLog.d(Consts.TAG, Utilities.appendStrings("DownloadActivity#onPostExecute() result = ", result.toString()));
                if (result) {
                    try {
                        // Reads the whole file in one read sized by available() and decodes it
                        // with the platform default charset.
                        FileInputStream in = new FileInputStream(filePath.toString());
                        byte[] buffer = new byte[in.available()];
                        in.read(buffer);
                        in.close();
                        final JSONObject versionControlJson = new JSONObject(new String(buffer));
                        // 合計DLファイルサイズを計算しておきたい
                        totalDownloadSize(versionControlJson);
                        // ダイアログ出す
                        String message = setResouceDownloadDailogMessage(totalSizeToDownloaded);
                        // totalDownloadSize has set totalSizeToDownloaded before the message is
                        // built; the dialog cannot be dismissed without choosing a button.
                        AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this).setCancelable(false);
                        builder.setTitle(getString(R.string.agreed_resource_download_dialog_title));
                        builder.setMessage(message);

                        // ボイスファイルのダウンロードを拒否した時に
                        builder.setNegativeButton(getString(R.string.agreed_resource_download_dialog_negative_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ボイス無効API呼び出す
                                callVoiceOffApiFlag = true;
                                // cancelVoiceDownload posts a voice-disable request and then opens
                                // the main activity on either outcome; no zip is downloaded.
                                cancelVoiceDownload();
                            }
                        });
                        // ボイスファイルのダウンロードを選択した時に
                        builder.setPositiveButton(
                                getString(R.string.agreed_resource_download_dialog_positive_button),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // zipファイルダウンロード
                                        downloadAndUnzipToExternalStorage(versionControlJson);
                                    }
                                });

                        builder.show();
                        // Returning here skips the failure dialog below, which is reached on a
                        // false result or on any exception while reading or parsing.
                        return;
                    } catch (Exception e) {
                        Consts.saveException(Consts.TAG, "DownloadActivity#onPostExecute() Exception", e);
                    }
                }
                // バージョン管理JSONの取得や読み込みに失敗した時
                showFailedDownloadDialog(new DialogInterface.OnClickListener() {
                    // The retry re-runs the whole fetch with the same context and URL, creating a
                    // new task.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ダウンロードの再チャレンジ
                        downloadVersionControlFile(context, targetUrl);
                    }
                });
            }
        };
        mJsonDownloadTask.execute(targetUrl);
    }


    /**
     * リソースダウンロード中かどうかを返却する
     * @return リソースダウンロード中かどうか
     */
    private boolean isResourceDownload() {
        // Delegates to the ResourceDownloadManager singleton with the application context.
        return ResourceDownloadManager.getInstance().isResourceDownload(getApplicationContext());
    }
    /**
     * 合計ダウンロードサイズを算出する
     * @param versionControlJson JSONファイル
     */
    private void totalDownloadSize(JSONObject versionControlJson) {
        // Repeats the pending-zip selection of downloadAndUnzipToExternalStorage to get a byte
        // total for the confirmation dialog; here a JSONException is only logged, and sizes summed
        // for that category before it stay in the total.
        final List<String> zipUrlPathList = new ArrayList<>();
        final List<String> downloadCategoryAndKeyList = new ArrayList<>();
        long totalSizeToDownload = 0;
        for (int j = 0; j < Consts.DOWNLOAD_CATEGORY_ARRAY.length; j++) {
            try {
                JSONArray array = versionControlJson.getJSONArray(Consts.DOWNLOAD_CATEGORY_ARRAY[j]);
                if (array.length() == 0) {
                    WelteniaDLog.d(Consts.TAG, "DownloadActivity#totalDownloadSize() Can't get version control response");
                    continue;
                }
                // カテゴリーごとに前回ダウンロードしたzipのzip_created_atを保存している
                String lastZipCreatedAt = mDownloadreSettingPref.getString(Consts.DOWNLOAD_KEY_ARRAY[j], "");
                int startIndex = 0;
                if (lastZipCreatedAt.length() != 0) {
                    for (int x = 0; x < array.length(); x++) {
                        JSONObject object = array.getJSONObject(x);
                        String zipCreatedAt = object.getString("zip_created_at");
                        if (lastZipCreatedAt.equals(zipCreatedAt)) {
                            // ダウンロード済みのzipの次から数える
                            startIndex = x + 1;
                            break;
                        }
                    }
                } else {
                    WelteniaDLog.d(Consts.TAG, "DownloadActivity#totalDownloadSize() DownloadKey is empty");
                }
                for (int i = startIndex; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    zipUrlPathList.add(object.getString("zip_url"));
                    downloadCategoryAndKeyList.add(
                            Utilities.appendStrings(Consts.DOWNLOAD_KEY_ARRAY[j],
                                    ",", object.getString("zip_created_at")));
                    totalSizeToDownload += object.getLong("zip_size");
                }
            } catch (JSONException e) {
                Consts.saveException(Consts.TAG,
                        "DownloadActivity#downloadAndUnzipToExternalStorage() JSONException", e);
            }
        }
        // Written to the field once at the end; downloadAndUnzipToExternalStorage later resets and
        // recomputes it.
        totalSizeToDownloaded = totalSizeToDownload;
    }

    /**
     * ダイアログテキスト設定
     * @param dataSize ボイスファイルサイズ
     * @return ダイアログに表示するテキスト
     */
    private String setResouceDownloadDailogMessage(double dataSize) {
        // Example: 2,345,678 bytes is at least 1,000,000, so magnitude is 2 and the value
        // 2.345678; floor(23.45678) / 10 gives 2.3, shown as "2.3" with "MB". Below 1000, e.g.
        // 999, it shows "999" with "B".
        int magnitude = 0;
        double dataSizeUnit = dataSize;
        if (dataSize >= DOWNLOAD_DATA_UNIT_SIZE_GB) {
            magnitude = 3;
            dataSizeUnit = dataSize / DOWNLOAD_DATA_UNIT_SIZE_GB;
        } else if (dataSize >= DOWNLOAD_DATA_UNIT_SIZE_MB) {
            magnitude = 2;
            dataSizeUnit = dataSize / DOWNLOAD_DATA_UNIT_SIZE_MB;
        } else if (dataSize >= DOWNLOAD_DATA_UNIT_SIZE_KB) {
            magnitude = 1;
            dataSizeUnit = dataSize / DOWNLOAD_DATA_UNIT_SIZE_KB;
        }
        String[] units = new String[]{"B",
                "KB",
                "MB",
                "GB"};
        String result = "";
        if (magnitude > 0) {
            // Truncates rather than rounds to one decimal, so 2.39 shows as 2.3; String.format
            // uses the default locale, so the decimal separator can vary.
            dataSizeUnit = Math.floor(dataSizeUnit * 10 ) / 10;
            result = String.format("%.1f", dataSizeUnit);
        } else {
            result = String.format("%.0f", dataSizeUnit);
        }
        String[] formatArgs = {result, units[magnitude]};
        // The string resource receives the formatted number and the unit name, in that order.
        String msg = String.format(this.getString(R.string.agreed_resource_download_dialog_message), formatArgs);
        return msg;
    }

    /*
     * ------------------------------------------------------------
     * サウンド
     * ------------------------------------------------------------
     */

    private void playDownloadingSounds() {
        // The asset path is title_sound/<name>; the sound setting defaults to on, and an empty
        // name from Consts means no sound is played.
        final String SOUND_FILE_ASSETS_PATH = "title_sound";
        //サウンドがOFFの場合は、BGMを鳴らさない
        SharedPreferences prefs = getSharedPreferences(Consts.APP_SETTING_FILE_NAME, MODE_PRIVATE);
        boolean isPlayingSound = prefs.getBoolean("sound_setting_key", true);
        if (!isPlayingSound)
            return;
        String soundFileName = Consts.getDownloadingSoundFileName();
        if (TextUtils.isEmpty(soundFileName))
            return;

        try {
            AssetFileDescriptor descriptor = getAssets().openFd(Utilities.appendStrings(SOUND_FILE_ASSETS_PATH, "/", soundFileName));
            // Looping playback runs until onPause stops and releases the player; any failure is
            // logged and the screen continues without sound.
            mBgmMP = new MediaPlayer();
            mBgmMP.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mBgmMP.prepare();
            mBgmMP.setLooping(true);
            mBgmMP.start();
        } catch (Exception e) {
            Consts.saveException(Consts.TAG, "DownloadActivity#playDownloadingSounds() Exception", e);
        }
    }
    //ボイスダウンロードをしなかったときの処理
    public void cancelVoiceDownload(){
        //パラーメータの取得
        JSONObject postData = JsonUtils.createDisableVoiceJson(this);
        // Both callbacks open the main activity, so the outcome of the request never keeps the
        // user on this screen.
        JsonUtils.postJson(this, Consts.API_SET_URL, postData, new WelteniaAsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // メイン画面へ切り替え
                WelteniaDLog.d(Consts.TAG, "DownloadActivity#cancelVoiceDownload() in onSuccess() disablevoice post is successful");
                launchMainActivity();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // メイン画面へ切り替え
                WelteniaDLog.d(Consts.TAG, "DownloadActivity#cancelVoiceDownload() in onFailure() disablevoice post is failure");
                launchMainActivity();
            }
        });
    }
}
