/*
 * Hosts a web-based game inside a WebView, with a native menu bar along the bottom of the screen
 * that is sized to the screen width. setUpWebView runs on the first onResume. It registers the
 * JavaScript bridges, builds the identifying request headers kept in mHeaders and loads the start
 * page; later loads through the menu, push links and billing callbacks reuse those headers. The
 * lifecycle methods pause and resume the bridge sounds and the ad and attribution SDKs. They also
 * swap local notifications: they are cancelled while the activity is resumed and registered when
 * it pauses. A purchase starts when a message reaches handler: the server is asked for a payment
 * token, then Google Play billing is started, and the listener set in initIab passes each finished
 * purchase to postConfirmPaymentJson, which reports it to the server and returns the page to its
 * point section.
 */
package jp.co.obraria.android.lib.social;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.Purchase;
import com.weltenia.aid.WelteniaAID;
import com.weltenia.commons.http.WelteniaAsyncHttpResponseHandler;
import com.weltenia.commons.log.WelteniaDLog;
import com.weltenia.commons.tracker.WelteniaTrackerWrapper;
import com.weltenia.gcm.WelteniaGCMUtilities;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.obraria.android.lib.social.billing.GooglePlay;
import jp.co.obraria.android.lib.social.globalmenu.GlobalMenuModel;
import jp.co.obraria.android.lib.social.globalmenu.JSBridgeGlobalMenu;
import jp.co.obraria.android.lib.social.notification.JsBridgeNotification;
import jp.co.obraria.android.lib.social.rewardedVideoAd.JSBridgeIronSourceRewardedVideoAd;
import jp.co.obraria.android.lib.social.sendToGA.JSBridgeSendToGA;
import jp.co.obraria.android.lib.social.sendToSdk.JSBridgeSendToSdk;
import jp.co.obraria.android.lib.social.sound.JSBridge;
import jp.co.obraria.android.lib.social.sound.JSBridgeCrypt;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    /**
     * Stays null until setUpWebView first runs from onResume, which is why onKeyDown checks it
     * before use.
     */
    private WebView mWebView;
    /**
     * Created only when Consts.isPlaySound() is true; in every other configuration it stays null,
     * so each sound call below first checks it.
     */
    private JSBridge mJSBridge = null;
    private JSBridgeGlobalMenu mJSBridgeGlobalMenu = null;
    private JSBridgeSendToGA mJSBridgeSendToGA = null;
    private JSBridgeSendToSdk mJSBridgeSendToSdk = null;
    private JsBridgeNotification mJsBridgeNotification = null;
    private JSBridgeIronSourceRewardedVideoAd mJSBridgeIronSourceRewardVideoAd = null;
    private SoundPool mSoundPool;
    /**
     * When true, onResume cancels pending local notifications and onPause registers them again;
     * setUpWebView assigns true for the recovery and default start pages and leaves it unchanged
     * for the Facebook start page.
     */
    private boolean isLocalNotification = true;

    /**
     * Headers sent with every loadUrl that passes them: the identify header plus any extra headers
     * from Consts; while it is null, setUpWebView rebuilds the whole WebView setup.
     */
    private HashMap<String, String> mHeaders;
    private RelativeLayout mReloadLayout;
    private Button mReloadButton;
    private ProgressBar mProgressBar;
    private SharedPreferences sPrefs;

    private int mSoundId;
    /**
     * Filled from the message that handler receives; once non-null, the confirm-payment callbacks
     * send the WebView back to the start page's point section.
     */
    private HashMap<String, String> mBillingRequestParams = null;
    /**
     * Holds the payment_token returned by the server for the current purchase request, and is
     * reset to null when that request fails.
     */
    private String mDeveloperPayload;

    /**
     * Public and static, assigned in onCreate; it is null for any reader that runs before the
     * first onCreate.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * onWindowFocusChanged acts on a loss of focus only when more than 50 ms have passed since
     * this stamp.
     */
    private Long unnecessaryFocusTriggerTimeStamp = 0L;

    /**
     * Becomes true when a loss of focus has been handled and false when focus returns, so each
     * loss of focus enqueues at most one notification work request.
     */
    private boolean recentAppsOpened = false;

    // 課金リクエストを受け取り、決済トークンを取得してから購入を開始する
    public Handler handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper. msg.obj must be a HashMap<String, String> with a numeric
        // "pointId", because the unchecked cast and Integer.parseInt throw on anything else.
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            mBillingRequestParams = (HashMap<String, String>) msg.obj;
            // Without billing V2 the parameters are only stored and no token request or purchase
            // starts.
            if (Consts.isUseBillingV2()) {
                final String pointId = mBillingRequestParams.get("pointId");
                Log.d(Consts.TAG, "pointId = " + pointId);
                JSONObject paymentTokenJson = JsonUtils.createPaymentTokenJson(MainActivity.this, Integer.parseInt(pointId));

                // The millisecond timestamp makes every request URL unique; for example, time 1234
                // gives "?rand=1234-189".
                String rand = String.valueOf(new Date().getTime());
                String requestUrl = Consts.API_SET_URL + "/data" + "?rand=" + rand + "-189";

                // postJson returns false when the request could not be started; that case shows
                // the same failure dialog as onFailure.
                if (!JsonUtils.postJson(MainActivity.this, requestUrl, paymentTokenJson, new WelteniaAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.d(Consts.TAG, "Getting payment token is success");
                        try {
                            // Expects a body shaped like
                            // {"response":[{"data":{"payment_token":...}}]}; a missing key throws
                            // JSONException, which is recorded through saveException without
                            // showing any dialog.
                            JSONArray response = new JSONObject(new String(responseBody)).getJSONArray("response");
                            if (response.length() > 0) {
                                JSONObject data = response.getJSONObject(0).getJSONObject("data");
                                mDeveloperPayload = data.getString("payment_token");
                                // An empty token ends the flow silently: no purchase starts and no
                                // dialog is shown.
                                if (TextUtils.isEmpty(mDeveloperPayload)) {
                                    Log.d(Consts.TAG, "payment_token is empty");
                                    return;
                                }
                                Log.d(Consts.TAG, "payment_token = " + mDeveloperPayload);
                                // skuList.json maps pointId strings to product ids; pointId "3",
                                // for instance, buys the product stored under the key "3".
                                JSONObject skuList = new JSONObject(Utilities.getAssetsFile(MainActivity.this, "skuList.json"));
                                GooglePlay.refresh();
                                GooglePlay.buyItem(skuList.getString(String.valueOf(pointId)), false);
                                return;
                            }
                            // Reached only when the response array is empty; the case is logged
                            // and no purchase is made.
                            Log.d(Consts.TAG, "Can't get payment token response");
                        } catch (JSONException e) {
                            Consts.saveException(e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.d(Consts.TAG, "Getting payment token is failure");
                        // Clearing the payload here means a failed token request leaves no token
                        // from an earlier request behind.
                        mDeveloperPayload = null;
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(getString(R.string.failed_payment_dialog_title));
                        builder.setMessage(getString(R.string.failed_payment_dialog_message));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WelteniaDLog.d(Consts.TAG, "Click alertdialog OK button");
                            }
                        });
                        builder.create().show();
                    }
                })) {
                    // Same handling as onFailure, for a request that postJson never sent.
                    WelteniaDLog.d(Consts.TAG, "Getting payment token is failure");
                    mDeveloperPayload = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getString(R.string.failed_payment_dialog_title));
                    builder.setMessage(getString(R.string.failed_payment_dialog_message));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WelteniaDLog.d(Consts.TAG, "Click alertdialog OK button");
                        }
                    });
                    builder.create().show();
                }
            }
        }
    };

    /**
     * Returns local time as year, month, day, hour, minute and second with no separators (14
     * digits), using the device's default time zone; a new formatter is made on each call because
     * SimpleDateFormat keeps mutable state.
     */
    public static String getNowDateAndTime()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The six-button layout is chosen only when Consts reports GLOBALMENU_SIX_BUTTON; any
        // other button count uses the default layout.
        setContentView(Consts.getGlobalmenuButtonNum() == Consts.GLOBALMENU_SIX_BUTTON ?
                R.layout.lib_social_activity_six_button_main : R.layout.lib_social_activity_main);

        // グローバルメニューのサイズを画面幅に合わせる
        Display display = getWindowManager().getDefaultDisplay();
        float displayWidth;
        // Display.getSize exists only from API level 13, so older devices fall back to the
        // deprecated getWidth.
        if(Build.VERSION.SDK_INT < 13){
            //API Level が13未満の時
            displayWidth = display.getWidth();
        }else{
            //API Level が13以上の時
            Point size = new Point();
            display.getSize(size);
            displayWidth = size.x;
        }

        LinearLayout ll = (LinearLayout) findViewById(R.id.globalmenu);
        // Scales the icon height by the same factor as its width so the bar keeps the icon's
        // aspect ratio; for example, a 640x100 icon on a 1080-pixel-wide screen gives 100 * (1080
        // / 640) = 168.75, which the cast below truncates to 168.
        float globalMenuHeight = Consts.getGlobalMenuIconHeight() * (displayWidth/Consts.getGlobalMenuIconWidth());

        RelativeLayout.LayoutParams globalMenuParams = new RelativeLayout.LayoutParams((int)displayWidth, (int)globalMenuHeight);
        globalMenuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ll.setLayoutParams(globalMenuParams);

        // Unless overlap is configured, the WebView is anchored above the menu so the bar does not
        // cover page content.
        if(!Consts.isWebViewOverlapGlobalMenu()) {
            WebView wv = ((WebView) findViewById(R.id.lib_social_webview));
            RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            webViewParams.addRule(RelativeLayout.ABOVE, R.id.globalmenu);
            wv.setLayoutParams(webViewParams);
        }

        sPrefs = getSharedPreferences(Consts.APP_SETTING_FILE_NAME, MODE_PRIVATE);
        // The saved value is the character string last applied by changeGlobalMenuImage, such as
        // "id3,1".
        String characterInfo = sPrefs.getString(Consts.GLOBALMENU_CHARACTER_INFO, "");
        if(characterInfo == "" || characterInfo == "id0")
        {
            // Only the first getGlobalmenuButtonNum() ids of RESOURCE_ID_ARRAY receive the press
            // animation; images stay as the layout defines them.
            for(int i = 0; i < Consts.getGlobalmenuButtonNum(); i++)
            {
                dentGlobalMenu((ImageButton) findViewById(Consts.RESOURCE_ID_ARRAY[i]));
            }
        }
        else {
            // changeGlobalMenuImage also attaches the press animation and saves the string again.
            changeGlobalMenuImage(characterInfo);
        }

        if(Consts.hideGlobalMenuAtAppLaunch()){
            hideGlobalMenu();
        }

        WelteniaDLog.setDebuggable(Consts.isDebugable());

        // A GCM setup failure is logged and recorded, and startup continues.
        try {
            WelteniaGCMUtilities.runGCM(MainActivity.this);
        } catch (Exception e) {
            WelteniaDLog.e(Consts.TAG,"Fail run GCM" + e.toString());
            Consts.saveException(e);
        }

        WelteniaDLog.d(Consts.TAG, "GCM registration id = " + WelteniaGCMUtilities.getRegistrationID(this));

        /**
         * Create Firebase
         */
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        /**
         * Launch Game
         */
        mFirebaseAnalytics.logEvent("FA_launchGame", null);

        /**
         * Adjust Trackable EventToken
         */
        AdjustEvent adjustEvent = new AdjustEvent("mt58xa");
        // Sends the same fixed Adjust event token on every onCreate, including creations after a
        // configuration change.
        Adjust.trackEvent(adjustEvent);

        // アプリが終了状態から起動した場合に呼び出される
        getIntent().getData();

        sPrefs = getSharedPreferences(Consts.APP_SETTING_FILE_NAME, MODE_PRIVATE);

        // Makes the hardware volume keys adjust the music stream, which the bridge sounds and the
        // menu sound pool use.
        if (Consts.isPlaySound())
        {
            // Setting the Audio Stream
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        // The result listener is registered through initIab before GooglePlay.init runs.
        if (Consts.WITHOUT_USING_GL_PURCHASE == false) {
            initIab();
            GooglePlay.init(this);
        }

        /* clear the registered alarm count at startup */
        AddedLocalNotification.OnceRegisteredAlarmCountClear(this);
    }



    @Override
    protected void onStart() {
        super.onStart();

    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onResume() {
        // ロードより先にボタンの設定をしないとエラー画面が表示されない。
        setUpReloadButton();

        // The WebView is built and the start page loaded only on the first resume, or whenever
        // mWebView or mHeaders is null; later resumes keep the current page.
        setUpWebView();
        Consts.isAppNotActive = false;
        // Push parameters carried by the launch intent are appended to PUSH_LINK and loaded after
        // setUpWebView, so they replace the start page that setUpWebView may have just requested.
        String notification = WelteniaGCMUtilities.parseParametersString(getIntent());
        if (!notification.isEmpty()) {
            String linkNewsLTP = Consts.PUSH_LINK;
            linkNewsLTP += notification;
            WelteniaDLog.e(Consts.TAG, "the new url is " + linkNewsLTP);
            WelteniaDLog.e(Consts.TAG, "the top url is " + Consts.GLOBALMENU_00_LINK);
            mWebView.loadUrl(linkNewsLTP, mHeaders);
        }
        if (Consts.isPlaySound()) {
            // isPaused is checked so sounds resume only after onPause paused them.
            if (mJSBridge != null && mJSBridge.isPaused) {
                mJSBridge.resumeAllSESoundFile();
                mJSBridge.resumeSoundFile();
            }
        }

        // グローバルメニューボタン押下時のSE再生のための設定
        if (Consts.isPlayedMenuSound() && !Consts.getMenuSoundFileName().equals("")) {
            // Rebuilt on every resume because onStop releases mSoundPool when sound is enabled.
            initSESound(Consts.getMenuSoundFileName());
        }

        super.onResume();

        IronSource.onResume(this);


        // A VIEW intent whose URI carries a non-empty "prereg" query value posts pre-registration
        // data; both outcomes are only logged.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            final Uri uri = getIntent().getData();
            if (uri != null) {
                String value = uri.getQueryParameter("prereg");
                if (!TextUtils.isEmpty(value)) {
                    JSONObject json = JsonUtils.createPreRegistrationJson(this, value);
                    JsonUtils.postJson(this, Consts.API_SET_URL, json, new WelteniaAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            WelteniaDLog.d(Consts.TAG, "Pre-registration post is success");
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            WelteniaDLog.d(Consts.TAG, "Pre-registration post is failure");
                        }
                    });
                }
            }
        }

        // The opening video plays until onActivityResult records RESULT_OK, so a cancelled video
        // plays again on the next resume. Recovery launches skip it. The early return also skips
        // Adjust.onResume and the notification refresh for that resume.
        boolean hasPlayedMovie = sPrefs.getBoolean(Consts.KEY_PLAYED_MOVIE, false);
        if(Consts.isPlayingVideo() && !hasPlayedMovie){
            if(!getIntent().getBooleanExtra(Consts.INTENT_KEY_IS_RECOVERY_BUTTON, false)){
                Intent intent = new Intent(MainActivity.this,VideoPlayerActivity.class);
                intent.putExtra(VideoPlayerActivity.KEY_VIDEO_FILEPATH, "opening.mp4");
                intent.setAction(Intent.ACTION_VIEW);
                startActivityForResult(intent, getResources().getInteger(R.integer.request_id_video_activity));
                return;
            }
        }

        Adjust.onResume();

        // Pending local notifications are cleared while the game is in the foreground, and fresh
        // notification info is requested with the start-game API type.
        if (isLocalNotification) {
            LocalNotification.cancelAllLocalNotification(this);
            AddedLocalNotification.cancelAllLocalNotification(this);
            LocalNotification.getLocalNotificationInfo(this, JsonUtils.API_TYPE_START_GAME);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        WelteniaDLog.d(Consts.TAG, "#onWindowFocusChanged() Start.");

        // Regaining focus only clears the flag, so the next loss of focus can enqueue work again.
        if (hasFocus && recentAppsOpened) {
            recentAppsOpened = false;
            WelteniaDLog.d(Consts.TAG, "#onWindowFocusChanged(): focused.");
        } else if (!hasFocus && !recentAppsOpened) {
            // Compares elapsed milliseconds with the stored stamp; a loss of focus within 50 ms of
            // that stamp is ignored and leaves the flag false.
            if ((System.currentTimeMillis() - unnecessaryFocusTriggerTimeStamp) > (50)) { // 50ms以上の時間が経過している場合。
                recentAppsOpened = true;
                // Hands the notification work to WorkManager, which runs it in the background
                // regardless of this activity's state.
                OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(AddedLocalNotificationWorker.class)
                        .build();
                WorkManager.getInstance(MainActivity.this).enqueue(work);

                WelteniaDLog.d(Consts.TAG, "#onWindowFocusChanged(): out of focus.");
            }
        }

        super.onWindowFocusChanged(hasFocus);

        WelteniaDLog.d(Consts.TAG, "#onWindowFocusChanged() Finish.");
    }

    @Override
    public void onUserLeaveHint() {
    }

    /**
     * Called when transition to a diffrent Activiy.
     */
    @Override
    protected void onPause() {
        // Pauses sound effects and background music and resets the voice before the superclass
        // pauses; nothing runs when sound is disabled or the bridge was never created.
        if (Consts.isPlaySound()) {
            if (mJSBridge != null) {
                mJSBridge.pauseAllSEFile();
                mJSBridge.pauseSoundFile();
                mJSBridge.resetVoice();
            }
        }
    	super.onPause();


        IronSource.onPause(this);

    	Consts.isAppNotActive = true;
        Adjust.onPause();

        if (isLocalNotification) {
            // Pairs with the cancel in onResume, so local notifications are pending only while the
            // activity is not in the foreground.
            LocalNotification.registerLoaclNotification(this, null);
        }
    }
    /**
     *  Called when the Activity is no longer visible.
     */
    @Override
    protected void onStop() {
        // The menu sound pool is released here only inside the isPlaySound branch; onResume
        // creates a new one through initSESound.
        if (Consts.isPlaySound()) {
            if (mJSBridge != null) {
                mJSBridge.pauseAllSEFile();
                mJSBridge.pauseSoundFile();
                mJSBridge.pauseVoice();
            }
            if (mSoundPool != null) {
                mSoundPool.release();
                mSoundPool = null;
            }
        }

        super.onStop();
    }

    /**
     * Perform any final cleanup before the Activity is destroyed.
     */

    @Override
    public void onDestroy() {
        // Releases the billing connection that GooglePlay.init opened in onCreate.
        GooglePlay.dispose();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The video request code comes from resources; any result for it returns here, and only
        // RESULT_OK marks the video as played.
        if (getResources().getInteger(R.integer.request_id_video_activity) == requestCode) {
            if (resultCode == RESULT_OK) {
                // commit writes synchronously, so the next onResume reads the updated flag.
                sPrefs.edit().putBoolean(Consts.KEY_PLAYED_MOVIE, true).commit();
             }
            return;
        }

        if (data == null) {
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Either extra being present is enough to send both, with a timestamp, as one tracker
        // event; missing values appear as "null" in the text.
        if (purchaseData != null || dataSignature != null) {
            WelteniaTrackerWrapper.sendEvent("CYIabLibrary","all data from Google Play", 	sdf.format(new Date()) + " purchaseData is " + purchaseData + " dataSignature is " + dataSignature, 1L);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            // KEYCODE_BACK is the only case; with no break, every path that does not return falls
            // through to super.onKeyDown.
            case KeyEvent.KEYCODE_BACK:
                WelteniaDLog.d(Consts.TAG, "onKeyDown() Click back key");
                if(mWebView != null) {
                    // When the page has disabled the back key through KEY_BACK_KEY_STATE, the key
                    // is consumed and nothing happens.
                    if (sPrefs.getBoolean(Consts.KEY_BACK_KEY_STATE, false)) {
                        WelteniaDLog.d(Consts.TAG, "onKeyDown() Disable back key");
                        return true;
                    } else {
                        if (mWebView.canGoBack()) {
                            WelteniaDLog.d(Consts.TAG, "onKeyDown() Go back");
                            mWebView.goBack();
                            WelteniaDLog.d(Consts.TAG, "" + mWebView.getUrl());
                            try {
                                // Holds the main thread for 100 ms before consuming the key; an
                                // interrupt is recorded and the key is still consumed.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                Consts.saveException(e);
                            }
                            return true;
                        } else {
                            WelteniaDLog.d(Consts.TAG, "onKeyDown() Finish app");
                            // With no WebView history left, bridge sounds are released and the
                            // activity finishes; super.onKeyDown still receives the key
                            // afterwards.
                            if (mJSBridge != null) {
                                mJSBridge.releaseSoundFiles();
                                mJSBridge.releaseSESoundFiles();
                                mJSBridge.pauseVoice();
                            }
                            Consts.isAppNotActive = true;
                            finish();
                        }
                    }
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    //すべてのグローバルメニューボタンタッチ時に呼ばれるメソッド
    //定数の処理のみ記述。
    public void onButtonClick(View target){
        String linkUrlSetting;
        boolean mode = false;
        // Every model whose resource id matches the tapped view is handled, and mode ends up with
        // the sound flag of the last match.
        for(GlobalMenuModel model : Consts.mGLOBALMenuModelArray)
        {
            if(target.getId() == model.getResourceId())
            {
                linkUrlSetting = model.getGlobalMenuLink();
                // The sentinel link GLOBALMENU_RELOAD_WEBVIEW reloads the current page instead of
                // navigating; every other link loads with mHeaders.
                if(linkUrlSetting.equals(Consts.GLOBALMENU_RELOAD_WEBVIEW))
                {
                    mWebView.reload();
                }else {
                    mWebView.loadUrl(linkUrlSetting, mHeaders);
                }
                WelteniaTrackerWrapper.sendEvent(Consts.GA_MAIN_ACTIVITY_BUTTON_CATEGORY, Consts.GA_BUTTON_ACTION,model.getGlobalMenuLinkLabel() , 1L);

                mode = model.getPlaySoundMode();
            }
        }
        // The tap sound needs all of the following: menu sound enabled, a non-empty file name, an
        // existing bridge with its sound setting on, and a matched model that asks for sound.
        if (Consts.isPlayedMenuSound() && (!Consts.getMenuSoundFileName().equals("")) && (mJSBridge != null) && (mJSBridge.getSoundSetting())) {
            if (mode == true) {
                playSESoundFile(mSoundId);
            }
        }
    }

    public void setReloadLayoutVisibility(boolean visible) {
        // Showing the error state either loads the bundled error page (error_dev.html for debug
        // builds, error.html otherwise) into the WebView, or hides the WebView behind the native
        // reload layout with its button showing.
        if (visible) {
            if (Consts.isUseReloadHtml()) {
                String url = "file:///android_asset/";
                if (Consts.isDebugable()) {
                    url += "error_dev.html";
                } else {
                    url += "error.html";
                }
                mWebView.loadUrl(url);
            } else {
                mReloadButton.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mReloadLayout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            }
        } else {
            // Hiding always restores the WebView and hides the reload layout, whichever form the
            // error state took.
            mReloadLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    public void onClickReloadButton(View target) {
        // Reloads and swaps the button for the progress bar; the layout stays up until
        // setReloadLayoutVisibility(false) is called.
        if (target.getId() == R.id.lib_social_reload_button) {
            if (mWebView != null) {
                mWebView.reload();
                mReloadButton.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void notifyTutorialClear() {
        // Sends message code 0 with no payload to every handler registered on the shared
        // MessageSender.
        Consts.mMessageSender.notifyHandlers(this, 0, null);
    }

    public void notifyBillingResult(String sku, String price, String currency_code) {
    	// Removes every character except digits, '.' and '|' (a literal inside the brackets);
    	// "$4.99" becomes "4.99" and "¥1,200" becomes "1200". Here gaPrice is only logged, and the
    	// map below carries the raw price.
    	String gaPrice = price.replaceAll("[^0-9|.]", "");
        WelteniaDLog.d(Consts.TAG, "#notifyBillingResult gaPrice = " + gaPrice + ", productName = "+price+", currency_code = " + currency_code);
        Map<String, String> values = new HashMap<String, String>();
        values.put("sku", sku);
        values.put("price", price);
        values.put("currency_code", currency_code);
        // Handlers receive SEND_TRANSACTION with the keys "sku", "price" and "currency_code".
        Consts.mMessageSender.notifyHandlers(this, MessageSender.SEND_TRANSACTION, values);
    }

    public void changeGlobalMenuImage(String characterInfo)
    {
        TypedArray imgs = null;
        // Expects "id<number>" optionally followed by ",<category>"; a non-zero number needs the
        // category field, or info[1] throws.
        String[] info = characterInfo.split(",");

        Pattern p = Pattern.compile("id");
        // Removes the first "id" only; for "id3,1" the number is 3.
        String replacedCharacterId = p.matcher(info[0]).replaceFirst("");
        int characterCategoryId = Integer.parseInt(replacedCharacterId);
        // Number 0 selects the default image set and ignores any category.
        if(characterCategoryId == 0)
        {
            imgs = getResources().obtainTypedArray(R.array.id0_globalmenu_items);
        }
        else {
            int category;
            TypedArray imgTypeArray = null;
            category = Integer.parseInt(info[1]);
            // Category 1 is the only known category; any other value logs and returns before any
            // image changes or anything is saved.
            switch(category)
            {
                case 1:
                    imgTypeArray = getResources().obtainTypedArray(R.array.character_globalmenu_1);
                    break;
                default:
                    WelteniaDLog.d("globalmenu","引数が不正なもの");
                    break;
            }
            if(imgTypeArray == null) return;
            // The character number is 1-based, so "id3,1" reads entry 2 of character_globalmenu_1;
            // that entry is itself an array resource holding one image per button, and a missing
            // entry yields 0.
            int resId = imgTypeArray.getResourceId(characterCategoryId - 1, 0);
            imgTypeArray.recycle();
            imgs = getResources().obtainTypedArray(resId);
        }

        // Button i takes image i, so the image array must have at least as many entries as
        // mGLOBALMenuModelArray.
        for(int i = 0; i < Consts.mGLOBALMenuModelArray.length; i++)
        {
            ImageButton btn = ((ImageButton) findViewById((Consts.mGLOBALMenuModelArray[i].getResourceId())));
            btn.setBackgroundResource(imgs.getResourceId(i, 0));
            dentGlobalMenu(btn);
        }
        imgs.recycle();
        SharedPreferences sp = getSharedPreferences(Consts.APP_SETTING_FILE_NAME, MODE_PRIVATE);
        // Saved so that onCreate reapplies the same images on the next launch.
        sp.edit().putString(Consts.GLOBALMENU_CHARACTER_INFO, characterInfo).commit();
    }


     // Dentトリガー設定メソッド
    public void dentGlobalMenu(ImageButton imageButton) {
        // With the animation disabled the button gets no touch listener.
        if(Consts.isGlobalmenuButtonAnimation()) {
            View.OnTouchListener listener = new View.OnTouchListener(){
                // Built lazily on the first touch, once the button has a measured size, so it
                // scales around the button's centre; later touches reuse it.
                ScaleAnimation scale = null;

                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    ImageButton mImageButton = (ImageButton) view;
                    if (scale == null) {
                        scale = new ScaleAnimation(1, Consts.getGlobalmenuButtonAnimScale(), 1, Consts.getGlobalmenuButtonAnimScale(), mImageButton.getMeasuredWidth() / 2, mImageButton.getMeasuredHeight() / 2);
                    }
                    switch( event.getAction() )
                    {
                        case MotionEvent.ACTION_DOWN:
                            // fillAfter keeps the button enlarged while the finger is down, until
                            // ACTION_UP clears the animation.
                            scale.setFillAfter(true);
                            mImageButton.startAnimation(scale);
                            break;
                        case MotionEvent.ACTION_UP:
                            mImageButton.clearAnimation();
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the normal click still
                    // reaches onButtonClick.
                    return false;
                }
            };
            imageButton.setOnTouchListener(listener);
        }
    }

    // 出現トリガー実行メソッド
    public void appearGlobalMenu()
    {
        Animation anim = AnimationUtils.loadAnimation(this,R.anim.appear_animation);
        LinearLayout ll = (LinearLayout) findViewById(R.id.globalmenu);
        // Animates only when the bar is actually hidden, so repeated calls do not replay the
        // animation.
        if(ll.getVisibility()==View.GONE)
        {
            ll.startAnimation(anim);
            ll.setVisibility(View.VISIBLE);
        }
    }

    // 隠れるトリガー実行メソッド
    public void hideGlobalMenu()
    {
        Animation anim = AnimationUtils.loadAnimation(this,R.anim.hide_animation);
        LinearLayout ll = (LinearLayout) findViewById(R.id.globalmenu);
        // Animates only while the bar is visible; GONE is set right after the hide animation
        // starts.
        if(ll.getVisibility()==View.VISIBLE)
        {
            ll.startAnimation(anim);
            ll.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
	private void setUpWebView() {
        // Set webview
        if (mWebView == null || mHeaders == null) {
            mWebView = (WebView) findViewById(R.id.lib_social_webview);
            mWebView.setVerticalScrollbarOverlay(true);
            // A transparent WebView lets the views behind it show through the page.
            if (Consts.getWebViewPermeation() == true) {
                mWebView.setBackgroundColor(Color.TRANSPARENT);
            }

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            webSettings.setTextZoom(100);
            // This mode is replaced by LOAD_DEFAULT further down before any load, so pages load
            // with default caching.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setSaveFormData(true);

            // Billing V2 also enables the database API and stores it in an app-private
            // "localstorage" directory; otherwise only DOM storage is enabled, with the files
            // directory as database path.
            if (Consts.isUseBillingV2()) {
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                webSettings.setDatabasePath(getApplicationContext().getDir("localstorage", Context.MODE_PRIVATE).getPath());
            } else {
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabasePath(this.getFilesDir().getAbsolutePath());
            }
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setJavaScriptEnabled(true);
            String ua = webSettings.getUserAgentString();
            // The suffix and version are appended only when absent, so rebuilding the settings
            // never doubles them; with suffix S and version 2.1, "S2.1" is added once.
            if(!ua.contains(Consts.UA_SUFFIX +Utilities.getVersionName(this))) {
                webSettings.setUserAgentString(webSettings.getUserAgentString() + Consts.UA_SUFFIX + Utilities.getVersionName(this));
            }
            // The GCM utilities receive the same final user agent string the WebView sends.
            WelteniaGCMUtilities.setUserAgent(webSettings.getUserAgentString());
            WelteniaDLog.d(Consts.TAG, webSettings.getUserAgentString());
            webSettings.setGeolocationEnabled(true);

            mWebView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // Grants geolocation to every origin that asks, for this session only, because
                    // retain is false.
                    callback.invoke(origin, true, false);
                }
            });

            CyWebViewClient wvc = new CyWebViewClient(this);
            mWebView.setWebViewClient(wvc);

            // Remote WebView debugging is turned on for debuggable builds and for version names
            // containing either qa marker.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            if (Consts.getAppVersionName().contains("1.0.3_qa") || Consts.getAppVersionName().contains("1.0.4_qa")) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            
            // For SoundModel
            if (Consts.isPlaySound()) {
            	mJSBridge = new JSBridge(this, mWebView);
            	mWebView.addJavascriptInterface(mJSBridge, "android");
            } else if (Consts.isPlaySoundCrypt()) {
                mWebView.addJavascriptInterface(new JSBridgeCrypt(this, mWebView), "android");
            }

            // For GlobalMenu
            mJSBridgeGlobalMenu = new JSBridgeGlobalMenu(this, mWebView);
            mWebView.addJavascriptInterface(mJSBridgeGlobalMenu, "android_gm");

            // For IronSource RewardVideo
            mJSBridgeIronSourceRewardVideoAd = new JSBridgeIronSourceRewardedVideoAd(this, mWebView);
            mWebView.addJavascriptInterface(mJSBridgeIronSourceRewardVideoAd, "androidRewardedVideo");
            // The rewarded-video SDK is set up once its bridge is registered.
            mJSBridgeIronSourceRewardVideoAd.setupIronSourceSdk();

            // For GA
            mJSBridgeSendToGA = new JSBridgeSendToGA();
            mWebView.addJavascriptInterface(mJSBridgeSendToGA, "android_sendtoga");

            // For SendToSdk
            mJSBridgeSendToSdk = new JSBridgeSendToSdk(this);
            mWebView.addJavascriptInterface(mJSBridgeSendToSdk, "android_sdk");

            mJsBridgeNotification = new JsBridgeNotification(this, Consts.mMessageSender);
            mWebView.addJavascriptInterface(mJsBridgeNotification, "androidNotification");



            String uuid = "";
            try {
                // If the id lookup throws, uuid stays empty and the identify header is still built
                // from it.
                uuid = WelteniaAID.getWelteniaAID(this);
            } catch (Exception e) {
                WelteniaDLog.e(Consts.TAG,"setUpWebView getUuid fail " + this.toString());
                Consts.saveException(e);
            }
            // Assigning mHeaders here is what stops the guard above from rerunning this setup on
            // later resumes.
            mHeaders = new HashMap<>();
            mHeaders.put(Consts.CY_IDENTIFY, Utilities.formatCyIdentify(uuid));

            // extra headers
            Map<String, String> extraHeaders = Consts.getExtraHeaders();
            if ((extraHeaders != null) && (extraHeaders.size() > 0)) {
                WelteniaDLog.d(Consts.TAG, "MainActivity : add custom headers = " + extraHeaders);
                // putAll lets extra headers replace the identify header if they use the same key.
                mHeaders.putAll(extraHeaders);
            }

            String linkUrl = Consts.INIT_LINK;
            // The recovery flag is checked first, so it wins when the intent also carries the
            // Facebook flag.
            if (getIntent().getBooleanExtra(Consts.INTENT_KEY_IS_RECOVERY_BUTTON, false)) {
                linkUrl = Consts.RECOVERY_LINK;
                isLocalNotification = true;
            } else if (getIntent().getBooleanExtra(Consts.INTENT_KEY_IS_FACEBOOK_BUTTON, false)) {
                linkUrl = Consts.FACEBOOK_LINK;
            } else {
                isLocalNotification = true;
            }

            mWebView.loadUrl(linkUrl, mHeaders);
            // These settings are applied after loadUrl has been called and add file access on top
            // of the storage settings above.
            if (Consts.DOSE_USE_WEBVIEW_CACHE) {
                mWebView.getSettings().setDomStorageEnabled(true);
                mWebView.getSettings().setAllowFileAccess(true);
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        }
    }

    private void initIab() {
        // Consumable purchases are confirmed with the server; subscription and non-consumable
        // results are only logged.
        GooglePlay.setResultReturnedListener(new GooglePlay.OnResultReturnedListener() {
            @Override
            public void OnItemsReturned(com.android.billingclient.api.Purchase purchase, String userData) {
                WelteniaDLog.d(Consts.TAG, "#OnItemsReturned purchase: " + purchase);
                WelteniaDLog.d(Consts.TAG, "#OnItemsReturned purchase.getOrderId(): " + purchase.getOrderId());

                String orderId;
                // When Play returns no order id, the test-purchase prefix and the purchase token
                // stand in; prefix P and token T give "P__T".
                if (TextUtils.isEmpty(purchase.getOrderId())) {
                    orderId = Consts.getTestPurchaseString() + "__" + purchase.getPurchaseToken();
                } else {
                    orderId = purchase.getOrderId();
                }

                WelteniaDLog.d(Consts.TAG, "#OnItemsReturned orderId : " + orderId);

                if (Consts.isUseBillingV2()) {
                    final String innerOrderId = orderId;

                    final Handler handler = new Handler(Looper.getMainLooper());
                    // Confirmation runs 100 ms later on the main looper instead of inside this
                    // callback.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            postConfirmPaymentJson(purchase, innerOrderId);
                        }
                    }, 100);
                }
            }

            @Override
            public void OnSubscriptionReturned(ArrayList<String> purchaseSkuList, ArrayList<String> purchaseTokenList, ArrayList<String> purchasePayloadList, ArrayList<String> purchaseStateList) {
                WelteniaDLog.d(Consts.TAG, "MainActivity#OnSubscriptionReturned subIds = " + purchaseSkuList + "purchaseTokens = " + purchaseTokenList + "developerPayloads = " + purchasePayloadList + "purchaseStates = " + purchaseStateList);
            }

            @Override
            public void OnNonConsumableItemsReturned(com.android.billingclient.api.Purchase purchase, String userData) {
                WelteniaDLog.d(Consts.TAG, "MainActivity#OnNonConsumableItemsReturned p = " + purchase + "extra = " + userData);
            }

        });
    }

    public void postConfirmPaymentJson(com.android.billingclient.api.Purchase purchase, final String orderId) {

        String paymentToken = purchase.getPurchaseToken();
        // purchaseState stays 0 when the original JSON lacks the field or cannot be parsed.
        int purchaseState = 0;
        try{
            JSONObject purchaseJson = new JSONObject(purchase.getOriginalJson());
            purchaseState = purchaseJson.optInt("purchaseState");
        }catch (org.json.JSONException e){
            WelteniaDLog.e(Consts.TAG,"JsonException is occurred: " + e.toString());
        }
        String developerPayload = purchase.getDeveloperPayload();
        String originalJson = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        JSONObject confirmPaymentJson = JsonUtils.createConfirmPaymentJson(this, paymentToken, purchaseState, developerPayload, originalJson, signature, orderId);

        String rand = String.valueOf(new Date().getTime());
        // Same unique-URL scheme as the token request, with the "-200" tail; time 1234 gives
        // "?rand=1234-200".
        String requestUrl = Consts.API_SET_URL+"/data" + "?rand=" + rand + "-200";

        // postJson の前にログを出力
        Log.d(Consts.TAG, "confirmPaymentJson: " + confirmPaymentJson.toString());

        try {
            // postJson の呼び出しまたはその内部でエラーが発生する可能性があるため、try-catch ブロック内に配置
            if (!JsonUtils.postJson(this, requestUrl, confirmPaymentJson, new WelteniaAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.d(Consts.TAG, "postConfirmPaymentJson() is success");
                    String content = new String(responseBody);
                    Log.d(Consts.TAG, "status = " + statusCode + ", content = " + content);

                    try {
                        JSONObject contentJson = new JSONObject(content);
                        // Expects {"header":{"status":...},"response":[{"data":{"price":...}}]};
                        // any missing key throws and is recorded below, after which the page still
                        // returns to the point section.
                        JSONObject header = contentJson.getJSONObject("header");
                        String status = header.getString("status");

                        JSONObject rsJson = contentJson.getJSONArray("response").getJSONObject(0);
                        JSONObject data = rsJson.getJSONObject("data");
                        String productPrice = data.getString("price");

                        // A price of "-1" returns at once, which also skips the point-section
                        // reload below.
                        if (productPrice.equals("-1")) {
                            return;
                        }
                        // The order id is recorded whatever the status; only status "200"
                        // (case-insensitive) goes on to request the price of the purchase's first
                        // SKU.
                        if (status.equalsIgnoreCase("200")) {
                            GooglePlay.updateSharedPref(orderId);
                            GooglePlay.requestSkuPrice(purchase, purchase.getSkus().get(0));
                        } else {
                            GooglePlay.updateSharedPref(orderId);

                        }
                    } catch (Exception e) {
                        Consts.saveException(e);
                    }

                    // Only purchases started through handler, which set mBillingRequestParams,
                    // send the page back to the point section.
                    if (mBillingRequestParams != null) {
                        mWebView.loadUrl(Consts.INIT_LINK + "#point");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    WelteniaDLog.d(Consts.TAG, "postConfirmPaymentJson() is failure");

                    if (mBillingRequestParams != null) {
                        mWebView.loadUrl(Consts.INIT_LINK + "#point");
                    }
                }
            }) && mBillingRequestParams != null) {
                mWebView.loadUrl(Consts.INIT_LINK + "#point");
            }
        } catch (Exception e) {
            // ここで他のエラーまたは例外が発生した場合、ログを出力
            Log.e(Consts.TAG, "An exception occurred: ", e);
        }
    }

    private void setUpReloadButton () {
        // Any missing view reference triggers a fresh lookup of all three views.
        if (mReloadLayout == null || mReloadButton == null || mProgressBar == null) {
            mReloadLayout = (RelativeLayout) findViewById(R.id.lib_social_reload_layout);
            mReloadButton = (Button) findViewById(R.id.lib_social_reload_button);
            mProgressBar = (ProgressBar) findViewById(R.id.lib_social_progress_bar);
        }
    }

    @SuppressWarnings("deprecation")
	private void initSESound(String mSefilename) {
        // The sound file path comes from the bridge, so without mJSBridge the pool is left as it
        // was.
        if(mJSBridge != null) {

            String mFilePath = mJSBridge.getFilePath(mSefilename);

            // Releases the previous pool before creating a new one so resumes do not stack up
            // pools.
            if (mSoundPool != null) {
                mSoundPool.release();
                mSoundPool = null;
            }

            // One stream at most, so a new tap sound stops the one still playing.
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

            // The returned id is kept in mSoundId for playSESoundFile.
            mSoundId = mSoundPool.load(mFilePath, 1);
        }

    }

    private void playSESoundFile (int mSoundId) {
    	// Plays at full volume on both channels, priority 1, no repeat and normal rate; mSoundPool
    	// must already exist.
    	mSoundPool.play(mSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }
}
