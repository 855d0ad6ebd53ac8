/*
 * Configures the shared application base class at startup and then finishes its creation. onCreate
 * sets debug, dialog, API path, sound and WebView options, starts two background tasks and creates
 * the local notification channel before calling doSuperCreate. The first task downloads a server
 * list, compares version codes in it to flag needed updates, sets the web, API and resource hosts
 * in Consts, and then calls doSuperCreate again. The second stores the advertising ID in
 * Consts.ADID when it arrives. Static helpers read the version name and code from the package
 * manager.
 */
package jp.co.obraria.appli.android.sgk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.Isgame.ikemensgk2016.R;
import com.weltenia.commons.file.json.JSONException;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.zallavio.plugins.PluginsMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.LocalNotification;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * アプリケーションエントリポイント
 */
public class App extends Consts implements Configuration.Provider {

    /**
     * アプリケーション起動時にsetterを呼び出し、このアプリに適した値を設定する。
     * 設定したい値はすべてsetterを用意してある。
     */
    @Override
    public void onCreate() {
        /* ===========================
         * リリース時に変更すべき項目
         ============================ */

        /** デバッグモードON/OFF **/
        this.setDebugMode(false);

        // version check of native code.
        fetchDefaultDomain(this);

        // Runs asynchronously, so Consts.ADID is assigned only after onCreate has returned; a
        // failed lookup assigns null.
        getAdvertisingId();

        setAgreementDialogVersionForGooglePlay(20140825);
        setAgreementDialogVersionForPush(2012121801);

        setUseBillingV2(true);

        setUseOriginalDomain(false);


        /** 初期化処理時にアクセスする URL のPath部分を設定します。 **/
        setInitLink("/#mypage/application");

        /** 復帰時の画面のURLのPath部分を設定します。今回はSNS紐付け画面を設定します。**/
        setRecoveryLink("/#snsbinding");

        //setup api urls
        this.setGetApiUrl("/api/get");
        this.setSetApiUrl("/api/set");
        this.setCheckApiUrl("/api/check");
        this.setShowApiUrl("/api/show");

        //setup funcs
        this.setWebViewCacheOn();

        Consts.canHelpButtonBeOff = true;

        this.setPlayingVideo(true);

        this.setParamEncryptKey("PARAM_ENCRYPT_KEY");

        // The format resource receives the version name and then the version code, both as
        // strings; they are "" and "0" when the package lookup fails.
        this.setAppVersionInfo(String.format(getResources().getString(R.string.version_info_format),
                App.getVersionName(this), App.getVersionCode(this)));

        this.setAppVersionName(App.getVersionName(this));
        this.setAppVersionCode(App.getVersionCode(this));

        // setup of background sound effect.
        this.setPlaySoundMode(true);
        this.setPlayedMenuSoundMode(true);
        this.setMenuSoundFileName("SGK_SE_1.mp3");
        this.setTitleSoundFileName("SGK_BGM-THEME2.mp3");
        this.setTitleCallVoiceArray(this.getResources().getStringArray(R.array.title_call_voice_array));
        this.setDownloadingSoundFileName("SGK_BGM_SITE_1.mp3");

        this.setWebViewPermeation(true);

        this.setUseReloadHtml(true);
        this.setResourceDownload(true);

        // Android O 以上で本関数の呼び出しに先立って、予め channel を構築しておく。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later a notification needs an existing channel; creating a channel
            // whose ID already exists does not add a second one.
            String channelId = getString(R.string.local_notification_channel_id);
            String channelName = getString(R.string.local_notification_channel_name);
            NotificationChannel channel
                    = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        // ローカル通知使用時はチャンネル IDをあらかじめ設定
        LocalNotification.setLocalNotificationChannelId(getString(R.string.local_notification_channel_id));

        // First run of the base setup, with whatever host values Consts holds before the server
        // list arrives.
        doSuperCreate();
    }

    // Runs again once the server list has arrived: Consts.onCreate then builds a new message
    // sender and new menu models, so the handler and the menu links are set up after each run.
    private void doSuperCreate() {
        super.onCreate();

        // adjust handler for SGK
        new AdjustHandler(mMessageSender);


        /*
         * GLOBALMENU setting
         */
        this.setGlobalMenuLImageSize();

        // Set a link URL and the sound mode for each GLOBALMENU_NUMBER.
        this.setGlobalMenuLinkAndPlaySound(GLOBALMENU_NUMBER.GLOBALMENU_00, "/#event", false);
        this.setGlobalMenuLinkAndPlaySound(GLOBALMENU_NUMBER.GLOBALMENU_01, "/#shop", false);
        this.setGlobalMenuLinkAndPlaySound(GLOBALMENU_NUMBER.GLOBALMENU_02, "/#mypage", false);
        this.setGlobalMenuLinkAndPlaySound(GLOBALMENU_NUMBER.GLOBALMENU_03, "/#roomtop", false);
        this.setGlobalMenuLinkAndPlaySound(GLOBALMENU_NUMBER.GLOBALMENU_04, "******",  false);
    }


    /**
     * バージョン名を取得します
     * @param ctx コンテキスト
     * @return バージョン名
     */
    public static String getVersionName(Context ctx) {
        // Returns "" when the package lookup fails; versionName can also be null when the manifest
        // sets none.
        PackageManager pm = ctx.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ありえない例外なのでそのまま
            saveException(e);
        }
        return versionName;
    }

    /**
     * バージョンコードを取得します
     * @param ctx コンテキスト
     * @return バージョンコード
     */
    public static String getVersionCode(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            saveException(e);
        }
        // Returned as text, for example 42 becomes "42", and "0" after a failed lookup.
        return String.valueOf(versionCode);
    }

    /**
     * Reads a string from the application's manifest meta-data. Returns "empty" when the lookup
     * fails, and null when the key is absent or does not hold a string.
     */
    public String getMetaData(String targetPath) {
        String metaStr;
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);

            final Bundle meta = appInfo.metaData;
            metaStr = meta.getString(targetPath);
        } catch (PackageManager.NameNotFoundException e) {
            // 第一引数でわざわざpackage nameを指定しているのでありえない例外
            metaStr = "empty";
        }

        return metaStr;
    }

    /**
     * Bundle.getBoolean gives false for a missing key, so an absent key and a failed lookup both
     * return false.
     */
    public Boolean getMetaDataBool(String targetPath) {
        Boolean metaBool = false;
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle meta = appInfo.metaData;
            metaBool = meta.getBoolean(targetPath);
        } catch (PackageManager.NameNotFoundException e) {
            metaBool = false;
        }

        return metaBool;
    }

    // バージョン情報取得
    private static String getDefaultDomain() throws ClientProtocolException, IOException, JSONException, PackageManager.NameNotFoundException {
        // Fetches the server list with a GET and returns the body decoded as UTF-8.
        String result;

        URL url = new URL("https", "config.example", "/gameServerList.json");

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        urlConnection.getInputStream();

        int status = urlConnection.getResponseCode();
        InputStream is = null;
        if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
            is = urlConnection.getErrorStream();
        } else {
            is = urlConnection.getInputStream();
        }
        // Only status 200 returns a body; any other status closes the stream and throws
        // IOException, for example "HTTP Status : 404".
        if (status == HttpURLConnection.HTTP_OK) {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            int b;
            // Copies the response one byte at a time until read returns -1 at end of stream.
            while ((b = is.read()) != -1) {
                bao.write(b);
            }
            result = new String(bao.toByteArray(), "UTF-8");
            is.close();
            bao.close();
        } else {
            is.close();
            throw new IOException("HTTP Status : " + status);
        }

        return result;
    }

    /**
     * If the download fails, the result stays "{}", so onPostExecute throws JSONException on the
     * missing "lastest" array. That exception is caught, the hosts are left unchanged and
     * doSuperCreate is not called a second time.
     */
    public void fetchDefaultDomain(final Context context) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = "{}";
                try {
                    result = getDefaultDomain();

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                int code = 0;

                try {
                    // Version checks below compare against this installed package's versionCode
                    // and versionName.
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo;
                    String versionName = "";
                    packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                    versionName = packageInfo.versionName;
                    int versionCode = packageInfo.versionCode;


                    JSONObject root = new JSONObject(result);
                    JSONArray lastest = root.getJSONArray("lastest");

                    // An android entry with a higher versioncode flags an update and shows the
                    // alert, while an android_purchase entry with a higher code only sets the
                    // purchase flag. For example, installed code 10 and listed 12 shows the alert;
                    // a listed 10 does not.
                    for (int i = 0; i < lastest.length(); i++) {
                        JSONObject obj = lastest.getJSONObject(i);
                        String os = obj.getString("platform");

                        if (os.equals("android")) {
                            code = obj.getInt("versioncode");
                            if (code > versionCode) {
                                PluginsMain.setNeedUpdate(true);
                                PluginsMain.showUpdateAlert(false, "");
                            }
                        } else if (os.equals("android_purchase")) {
                            if (obj.getInt("versioncode") > versionCode) {
                                PluginsMain.setNeedUpdate_Purchase(true);
                            }
                        }
                    }

                    // An entry matching the exact versionName always sets the three hosts, while a
                    // default entry sets them only when URL_FQDN is still null. If default is
                    // listed first, a later exact match overwrites it; if the exact match comes
                    // first, default is skipped.
                    JSONArray google = root.getJSONArray("google");

                    for (int i = 0; i < google.length(); i++) {
                        JSONObject obj = google.getJSONObject(i);
                        String entryVersion = obj.getString("version");
                        if (entryVersion.equals(versionName)) {
                            Consts.URL_FQDN = obj.getString("webUrl");
                            Consts.API_URL_FQDN = obj.getString("apiUrl");
                            Consts.RSI_URL_FQDN = obj.getString("rsiUrl");
                        } else if (entryVersion.equals("default")) {
                            //default EntryPoint
                            if (Consts.URL_FQDN == null) {
                                Consts.URL_FQDN = obj.getString("webUrl");
                                Consts.API_URL_FQDN = obj.getString("apiUrl");
                                Consts.RSI_URL_FQDN = obj.getString("rsiUrl");
                            }
                        }
                    }

                    Log.d(Consts.TAG, "web: " + Consts.URL_FQDN + " api: " + Consts.API_URL_FQDN + " rsi: " + Consts.RSI_URL_FQDN);

                    // Runs the base setup a second time with the hosts chosen above, which
                    // rebuilds the message sender, the handler and the menu links.
                    doSuperCreate();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();

    }

    /**
     * Advertising Id を発行
     **/
    public void getAdvertisingId() {
        // Looks up the advertising ID off the main thread. Any lookup failure leaves adInfo null,
        // so getId throws NullPointerException, which is caught and leaves the result null.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    result = adInfo.getId();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread after onCreate has already continued, so code that reads
                // Consts.ADID earlier sees its previous value.
                Consts.ADID = result;
            }
        }.execute();

    }

    /**
     * WorkManager starts on demand with this configuration (AddedLocalNotificationWorker).
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
