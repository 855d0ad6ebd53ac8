/*
 * Runs the game's launch screen. It asks for a runtime permission, logs in through the daldeLia
 * instance, checks the returned code against the game API and records device info, and only then
 * enables the start and recovery buttons. Login results arrive through listener callbacks and HTTP
 * handlers; each one sets isConnectionSuccess and an error message and code, then calls
 * onFinishGenerate. A button press moves old resource files into app-specific storage where the
 * platform allows, checks for pending downloads, and opens either the download screen or the main
 * activity. Title voice, music and click sounds play through MediaPlayer fields that onPause
 * releases.
 */
package jp.co.obraria.android.lib.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.weltenia.aid.WelteniaAID;
import com.weltenia.commons.http.WelteniaAsyncHttpResponseHandler;
import com.weltenia.commons.log.WelteniaDLog;
import com.weltenia.commons.misc.WelteniaRunCheck;
import com.weltenia.gcm.WelteniaDismissHooker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zallavio.plugins.PluginsMain;
import com.daldelia.isweetysdk.daldeLia;
import com.daldelia.isweetysdk.daldeLiaListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.obraria.android.lib.social.download.ResourceDownloadJsonData;
import jp.co.obraria.android.lib.social.download.ResourceDownloadListener;
import jp.co.obraria.android.lib.social.download.ResourceDownloadManager;
import jp.co.obraria.android.lib.social.file.AsyncAssetsExtractorTask;
import jp.co.obraria.android.lib.social.file.FileUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own login listener (daldeLiaListener), dismiss hook and permission-result callback,
 * so the SDK, the dismiss hook and the platform all call back into this one instance.
 */
public class SplashActivity extends Activity implements WelteniaDismissHooker, daldeLiaListener, ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Request codes passed to RuntimePermissionChecker and matched again in
	 * onRequestPermissionsResult; the two runtime permission codes must stay distinct.
	 */
	private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
	private static final int POST_NOTIFICATIONS_REQUEST_CODE = 2;
	private static final int CODE_WRITE_SETTINGS_PERMISSION = 111;
	/**
	 * Name of the preferences file that holds the access token, relogin key, server choice and the
	 * profile fields saved after login.
	 */
	private static final String SPKey = "isoauth";
	private static final String RELOGINKEY = "relogin_key";

	/**
	 * Login SDK instance; its callbacks, such as getCodeCallback and bindingCallback, drive the
	 * connection check.
	 */
	private daldeLia mIsGame;
	private ImageView mSplashScreen;
	private ImageButton mStartButton;
	private ImageButton mRecoveryButton;
	private ImageButton mLauncherButton;
	private ImageButton daldeLiaDebugButton;
	private TextView mVersionTextView;
	private Animation mFadeOutAnimation;
	private SharedPreferences sPrefs;
	/**
	 * Loaded from the "sound_setting_key" preference in onCreate, defaulting to true; title sounds
	 * and click sounds play only when it is set.
	 */
	private boolean isPlaySound = false;
	private MediaPlayer mBgmMP = null;
	private MediaPlayer mTitleCallMP = null;
	private MediaPlayer mPushedButtonMP = null;
	/**
	 * Stays true until launchMainActivity or launchDownloadActivity clears it, so onPause
	 * registers the local notification only while the user is still on this screen.
	 */
	private boolean isRegisterLocalNotification = true;
	/**
	 * Read from the server-choice preference only in QA builds; elsewhere it stays false and the
	 * default Consts URLs are used.
	 */
	private boolean isQAServer = false;
	// Resource moving
	private ProgressDialog progressDialog;
	/**
	 * Created in prepareResourceDownload only when old files need moving, and used for a single
	 * move task.
	 */
	private ExecutorService execService;
	/**
	 * Main-looper handler that completeMoveResourceFilesTask uses to return from the worker thread
	 * to the UI thread.
	 */
	private Handler guiThreadHandler;
	// Notifying Connection Status
	private boolean isConnectionSuccess = false;
	/**
	 * Message and code shown in the login error dialog; each failure path overwrites both before
	 * it calls onFinishGenerate.
	 */
	private String connectionCheckMessage = "請在良好的連線環境下重試";
	private String connectionCheckErrorCode = "i00";
	// Delayed title sound playback
    Handler handler = null;
	Runnable titleCallRunnable = null;
	Runnable titleBgmRunnable = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Plug in Init
		PluginsMain.Plugins(this);
		// sPrefs first points at the app settings file and is switched to the "isoauth" file at
		// the end of this method, so any read in between uses the settings file.
		sPrefs = getSharedPreferences(Consts.APP_SETTING_FILE_NAME, MODE_PRIVATE);
		setContentView(R.layout.lib_social_activity_splash_after_tutorial);

		mSplashScreen = (ImageView) findViewById(R.id.lib_social_splashscreen);
		mSplashScreen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(Consts.TAG, "SplashActivity#onClick() Splash image touched.");
			}

		});

		mStartButton = (ImageButton) findViewById(R.id.lib_social_btn_start);
		// Start and recovery stay unclickable until onFinishGenerate adds their listeners, once
		// the login check has produced a result.
		mStartButton.setClickable(false);
		mRecoveryButton = (ImageButton) findViewById(R.id.lib_social_btn_recovery);
		mRecoveryButton.setClickable(false);
		mLauncherButton = (ImageButton) findViewById(R.id.lib_social_btn_launcher);
		mLauncherButton.setClickable(true);
		mLauncherButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(Consts.TAG, "SplashActivity#onClick() Launcher button touched.");
				openLauncher(v);
			}
		});

		// Only builds whose version name contains one of these QA markers show the server-switch
		// button and may read a saved server choice.
		if (Consts.getAppVersionName().contains("1.0.3_qa") || Consts.getAppVersionName().contains("1.0.4_qa")) {
			daldeLiaDebugButton = (ImageButton) findViewById(R.id.lib_social_btn_isweetydebug);
			daldeLiaDebugButton.setScaleX(0.8f);
			daldeLiaDebugButton.setScaleY(0.8f);
			daldeLiaDebugButton.setVisibility(View.VISIBLE);
			daldeLiaDebugButton.setClickable(true);
			// Reads the server choice from "isoauth", where the server dialog saves it (sPrefs is
			// still "app_setting" here). A missing value means the QA server.
			isQAServer = getSharedPreferences(SPKey, MODE_PRIVATE).getBoolean("DALDELIA_DEBUG_UD_ISQASERVER", true);
			// When production was chosen earlier, the host fields are overwritten and every
			// derived URL is rebuilt, because the URLs are joined from prefix, host and path and
			// do not follow a later host change on their own.
			if (!isQAServer) {
				Consts.URL_FQDN = "web.game.example";
				Consts.API_URL_FQDN = "api.game.example";
				Consts.RSI_URL_FQDN = "http://rsi.game.example";
				Consts.INIT_LINK = Consts.URL_PREFIX + Consts.URL_FQDN + Consts.getInitLink();
				Consts.API_GET_URL = Consts.API_URL_PREFIX + Consts.API_URL_FQDN + Consts.getGetApiUrl();
				Consts.API_SET_URL = Consts.API_URL_PREFIX + Consts.API_URL_FQDN + Consts.getSetApiUrl();
				Consts.API_CHECK_URL = Consts.API_URL_PREFIX + Consts.API_URL_FQDN + Consts.getCheckApiUrl();
				Consts.API_SHOW_URL = Consts.API_URL_PREFIX + Consts.API_URL_FQDN + Consts.getShowApiUrl();
			}
		}

		mVersionTextView = (TextView) findViewById(R.id.lib_social_version);
		mVersionTextView.setTextColor(Color.rgb(224, 224, 224));
		mVersionTextView.setShadowLayer(1.0f, 4.0f, 4.0f, Color.DKGRAY);
		mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);

		if (Consts.isPlaySound()) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}

		// Tells the message handlers about the first launch only when WelteniaRunCheck reports
		// one.
		if (WelteniaRunCheck.isFirstRun(this)) {
			Consts.mMessageSender.notifyHandlers(this, MessageSender.FIRST_BOOT, null);
		}
		// ##############################################
		// NOTE: SET THE PROPER ENVIRONMENT AND TOKEN!
		// ##############################################
		String appToken = "YOUR_ADJUST_APP_TOKEN";
		String environment;

		// Debuggable builds send tracking to the sandbox environment with verbose logging; other
		// builds go to production.
		if (Consts.isDebugable()) {
			environment = AdjustConfig.ENVIRONMENT_SANDBOX;
		} else {
			environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
		}

		AdjustConfig config = new AdjustConfig(this, appToken, environment);

		if (Consts.isDebugable()) {
			config.setLogLevel(LogLevel.VERBOSE);
		}

		Adjust.onCreate(config);

		SharedPreferences preferences = getSharedPreferences(
				Consts.APP_SETTING_FILE_NAME, MODE_PRIVATE);
		// Sound defaults to on when the user has never saved a choice.
		isPlaySound = preferences.getBoolean("sound_setting_key", true);
		// From here on sPrefs is the "isoauth" file, which every later read and write in this
		// class uses.
		sPrefs = getSharedPreferences(SPKey, Context.MODE_PRIVATE);
		// GET daldeliaSDK Instances
		mIsGame = daldeLia.getInstance(this);
		// SET callback
		mIsGame.setListener(this);
		// Subscribe the global notification
		FirebaseMessaging.getInstance().subscribeToTopic("gl");
		FirebaseMessaging.getInstance().subscribeToTopic("news");
		// One topic is named after the app version, so pushes can target a single release.
		FirebaseMessaging.getInstance().subscribeToTopic("Android_TW_" + Consts.getAppVersionName());
		FirebaseMessaging.getInstance().subscribeToTopic("test_gl");
		// Runtime permission
		if (Build.VERSION.SDK_INT > 32) {
			if (!RuntimePermissionChecker.hasSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)) {
				RuntimePermissionChecker.requestPermission(this, POST_NOTIFICATIONS_REQUEST_CODE, android.Manifest.permission.POST_NOTIFICATIONS);
			} else {
				PerformPostProcessingAfterPermission();
			}
		} else {
			if (!RuntimePermissionChecker.hasSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				RuntimePermissionChecker.requestPermission(this, WRITE_EXTERNAL_STORAGE_REQUEST_CODE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			} else {
				PerformPostProcessingAfterPermission();
			}
		}

	}
	// Init App
	public void startSdk() {
		// Missing tokens are passed as empty strings, which lets the SDK start a fresh login.
		String reloginKey = sPrefs.getString(RELOGINKEY, "");
		String accessTokenKey = sPrefs.getString("access_token_key", "");
		// If WelteniaAID throws, login still proceeds with an empty id.
		String welteniaAID = "";
		try {
			welteniaAID = WelteniaAID.getWelteniaAID(this);
		} catch (Exception e){
			e.printStackTrace();
		}
		// The result comes back asynchronously through getCodeCallback, or bindingCallback for a
		// binding.
		mIsGame.startLogin(accessTokenKey, reloginKey, welteniaAID);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any update alert left from an earlier screen and records terms agreement each
		// time the screen comes back.
		Consts.mMessageSender.notifyHandlers(this, MessageSender.ON_RESUME, null);
		// Reset 
		PluginsMain.showUpdateAlert(false, "");
		// 設定同意利用規約
		LocalNotification.setAgreeToTerm(this, true);

	}

	@Override
	public void onPause() {
		// Cancel delayed sound playback
        if (handler != null) {
			handler.removeCallbacks(titleCallRunnable);
			handler.removeCallbacks(titleBgmRunnable);
		}
		
		// Each player is stopped, released and nulled so none holds audio resources while the
		// screen is paused; the null check skips players that were never created or were already
		// released.
		if(mTitleCallMP != null){
			mTitleCallMP.stop();
			mTitleCallMP.release();
			mTitleCallMP = null;
		}
		if(mBgmMP != null){
			mBgmMP.stop();
			mBgmMP.release();
			mBgmMP = null;
		}
		if(mPushedButtonMP != null){
			mPushedButtonMP.stop();
			mPushedButtonMP.release();
			mPushedButtonMP = null;
		}
		// A notification is scheduled only when the user leaves without moving on to the game or
		// download screen.
		if(isRegisterLocalNotification){
			LocalNotification.registerLoaclNotification(this, null);
		}
		
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Consts.mMessageSender.notifyHandlers(this, MessageSender.ON_DESTROY, null);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		Consts.mMessageSender.notifyHandlers(this, MessageSender.ON_NEW_INTENT, null);
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful return from the opening video is recorded, so handleDismiss skips the video
		// on later launches.
		if(getResources().getInteger(R.integer.request_id_video_activity) == requestCode){
			if (resultCode == RESULT_OK) {
				//動画を見終えた
				SharedPreferences.Editor editor = sPrefs.edit();
				editor.putBoolean(Consts.KEY_PLAYED_MOVIE, true).commit();
			}
		}

		// Whatever the request code or result, the flow then continues to resource handling or to
		// the main activity.
		if (isResourceDownload()) {
			prepareResourceDownload(false);
		} else {
			launchMainActivity(false);
		}
	}

	@Override
	public void handleDismiss() {
		// Continues the launch when the dismiss hook fires: it either plays the opening video
		// first or goes straight to resources or the main activity.
		moveResourceLog("ResourceMove", "start handleDismiss");

		// 設定同意利用規約
		LocalNotification.setAgreeToTerm(this, true);
		
		// アプリ起動時の動画再生済み判別
		boolean playedMovie = sPrefs.getBoolean(Consts.KEY_PLAYED_MOVIE, false);

		// The video plays only when video playback is enabled, it has not been watched yet, and
		// the activity was not opened from the recovery button.
		if(Consts.isPlayingVideo() && !playedMovie && !getIntent().getBooleanExtra(Consts.INTENT_KEY_IS_RECOVERY_BUTTON, false)){
			Intent intent = new Intent(this, VideoPlayerActivity.class);
			intent.putExtra(VideoPlayerActivity.KEY_VIDEO_FILEPATH, "opening.mp4");
			intent.setAction(Intent.ACTION_VIEW);
			startActivityForResult(intent, getResources().getInteger(R.integer.request_id_video_activity));
		} else {
			if (isResourceDownload()) {
				prepareResourceDownload(false);
			} else {
				launchMainActivity(false);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// A denied storage permission ends the activity through either the dialog button or
		// cancel; a granted one continues to login.
		if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
			if (!RuntimePermissionChecker.hasSelfPermission(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(getString(R.string.run_time_permission_decline_dialog_title));
				alertDialog.setMessage(getString(R.string.run_time_permission_decline_dialog_message));
				alertDialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				alertDialog.show();
			} else {
				PerformPostProcessingAfterPermission();
			}
		}
		// Notification permission does not block the launch: login starts whether or not it was
		// granted.
		if (requestCode == POST_NOTIFICATIONS_REQUEST_CODE) {
			PerformPostProcessingAfterPermission();
		}
	}
	
	/**
	 * Called at the end of every login outcome, success or failure, so the buttons always become
	 * usable and the splash always fades; each call attaches new button listeners.
	 */
	public void onFinishGenerate() {

		mStartButton.setClickable(true);
		mStartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button is disabled for 5000 ms after a tap, so repeated taps in that window
				// are ignored.
				mStartButton.setClickable(false);
				Handler handler = new Handler(Looper.getMainLooper());
		        handler.postDelayed(new Runnable() {
		            public void run() {
		            	mStartButton.setClickable(true);
		        	}
		        }, 5000);
				Log.d(Consts.TAG, "SplashActivity#onClick() Start button touched.");
				startButton(v);
			}
		});
		
		mRecoveryButton.setClickable(true);
		mRecoveryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mRecoveryButton.setClickable(false);
				Handler handler = new Handler(Looper.getMainLooper());
		        handler.postDelayed(new Runnable() {
		            public void run() {
		            	mRecoveryButton.setClickable(true);
		        	}
		        }, 5000);
				Log.d(Consts.TAG, "SplashActivity#onClick() Recovery button touched.");
				recoveryButton(v);
			}
		});

		Consts.mMessageSender.notifyHandlers(this, MessageSender.ON_CREATE, null);

		// After 100 ms the splash image is faded and hidden, the version text is set and the title
		// sounds are scheduled.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				mSplashScreen.startAnimation(mFadeOutAnimation);
				mSplashScreen.setVisibility(View.GONE);

				if (mVersionTextView != null) {
					mVersionTextView.setText(Consts.getAppVersionInfo());
				}
				
				playTitleSounds();
			}
		}, 100);

		// Extracts the bundled "defaultFile" assets, tagged with a version taken from the app
		// version code.
		AsyncAssetsExtractorTask extractorTask = new AsyncAssetsExtractorTask(this, "defaultFile", getDefaultFileVersion());
		extractorTask.execute();
	}

	/**
	 * Jump to the game screen.
	 */
	public void startButton(View obj) {
		// Starts the game from the start button, or shows the stored login error and restarts the
		// app when the connection check failed.
		moveResourceLog("ResourceMove", "start startButton");

		// Cancels pending title voice and music so they do not overlap the game-start sound or the
		// next screen.
		if(handler != null){
			Log.d("dev", "Canceled delayed playback of voice & bgm...");
			handler.removeCallbacks(titleCallRunnable);
			handler.removeCallbacks(titleBgmRunnable);
		}
		
		playPushedButtonSound(true);
		// 設定同意利用規約
		LocalNotification.setAgreeToTerm(this, true);
		
		// A successful login leads to resource preparation without recovery mode; otherwise the
		// only way out of the dialog restarts the whole process.
		if (isConnectionSuccess) {
			prepareResourceDownload(false);
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("登入驗證錯誤");
			dialog.setMessage(connectionCheckMessage + "\n" + "\n" + "Error code: " + connectionCheckErrorCode);
			dialog.setCancelable(false);
			// PushAlertButton被押した場合
			dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					SplashActivity.restartApp(getApplicationContext());
				}
			});
			dialog.show();
		}
	}

	/**
	 * The QA debug dialog shows the current server, defaulting to QA, read from "isoauth", the
	 * file showSettingServerDialog writes.
	 */
	public void daldeliaDebugButton(View obj){
		String appServer;
		isQAServer = sPrefs.getBoolean("DALDELIA_DEBUG_UD_ISQASERVER", true);
		if (isQAServer) {
			appServer = "QA服";
		} else {
			appServer = "正式服";
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("歡迎使用QA版");
		dialog.setMessage("目前伺服器：" + appServer);

		dialog.setNegativeButton("切換伺服器", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showSettingServerDialog();
				dialog.dismiss();
			}
		});

		dialog.setPositiveButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showSettingServerDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("切換伺服器");
		dialog.setCancelable(false);
		String[] items = {"QA服", "正式服"};
		dialog.setItems(items, new DialogInterface.OnClickListener() {
		    @Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 selects the QA hosts and index 1 the production hosts; both branches
				// rebuild every derived URL and save the choice, which onCreate reads on the next
				// launch.
				switch(which) {
					case 0:
						// The QA web host differs by QA build: the 1.0.3 QA build uses one port
						// and any other build uses the other.
						Consts.URL_FQDN = Consts.getAppVersionName().contains("1.0.3_qa") ? "qa.game.example:9000" : "qa.game.example:9001";
						Consts.API_URL_FQDN = "qa.game.example";
						Consts.RSI_URL_FQDN = "http://192.168.200.24/RSI_SERVER";
						Consts.INIT_LINK = Consts.URL_PREFIX + Consts.URL_FQDN + Consts.getInitLink();
						Consts.API_GET_URL = Consts.API_URL_PREFIX + Consts.API_URL_FQDN + Consts.getGetApiUrl();
						Consts.API_SET_URL = Consts.API_URL_PREFIX + Consts.API_URL_FQDN + Consts.getSetApiUrl();
						Consts.API_CHECK_URL = Consts.API_URL_PREFIX + Consts.API_URL_FQDN + Consts.getCheckApiUrl();
						Consts.API_SHOW_URL = Consts.API_URL_PREFIX + Consts.API_URL_FQDN + Consts.getShowApiUrl();
						sPrefs.edit().putBoolean("DALDELIA_DEBUG_UD_ISQASERVER", true).apply();
						dialog.dismiss();
						break;
					case 1:
						Consts.URL_FQDN = "web.game.example";
						Consts.API_URL_FQDN = "api.game.example";
						Consts.RSI_URL_FQDN = "http://rsi.game.example";
						Consts.INIT_LINK = Consts.URL_PREFIX + Consts.URL_FQDN + Consts.getInitLink();
						Consts.API_GET_URL = Consts.API_URL_PREFIX + Consts.API_URL_FQDN + Consts.getGetApiUrl();
						Consts.API_SET_URL = Consts.API_URL_PREFIX + Consts.API_URL_FQDN + Consts.getSetApiUrl();
						Consts.API_CHECK_URL = Consts.API_URL_PREFIX + Consts.API_URL_FQDN + Consts.getCheckApiUrl();
						Consts.API_SHOW_URL = Consts.API_URL_PREFIX + Consts.API_URL_FQDN + Consts.getShowApiUrl();
						sPrefs.edit().putBoolean("DALDELIA_DEBUG_UD_ISQASERVER", false).apply();
						dialog.dismiss();
						break;
					default:
						break;
				}
			}
		});

		dialog.show();
	}

	/**
	 * Jump to the game screen.
	 */
	public void recoveryButton(View obj) {
		moveResourceLog("ResourceMove", "start recoveryButton");
		
		playPushedButtonSound(false);
		// 設定同意利用規約
		LocalNotification.setAgreeToTerm(this, true);
		
		if (isConnectionSuccess) {
			prepareResourceDownload(true);
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("登入驗證錯誤");
			dialog.setMessage(connectionCheckMessage + "\n" + "\n" + "Error code: " + connectionCheckErrorCode);
			dialog.setCancelable(false);
			// PushAlertButton被押した場合
			dialog.setPositiveButton("確定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					SplashActivity.restartApp(getApplicationContext());
				}
			});
			
			dialog.show();
		}
	}

	/**
	 * Opens an external launcher page in a browser intent, built from the saved friend code, the
	 * URL-encoded nickname and the encoded purchase count.
	 */
	public void openLauncher(View obj) {
		playPushedButtonSound(false);
		String code = sPrefs.getString("friend_search_code", "");
		String nick = sPrefs.getString("nick_name", "");
		int payNum = sPrefs.getInt("pc", 0);
		// Missing profile values are replaced by fixed placeholders, so the URL always has all
		// three path parts.
		if ("".equals(code)) {
			code = "XXXXXXXXX";
		}
		if ("".equals(nick)) {
			nick = "公主";
		}
		// The purchase count is sent as (pc + 1) shifted left by 2; for example pc 3 becomes 4 and
		// then 16, and a missing count of 0 becomes 4.
		payNum += 1;
		payNum <<= 2;
		String launcherURL = "https://cms.game.example/index/sgk/" + code + "/" + Uri.encode(nick) + "/" + payNum;
		// QA builds point at the development host with the same path.
		if (Consts.getAppVersionName().contains("1.0.3_qa") || Consts.getAppVersionName().contains("1.0.4_qa")) {
			launcherURL = "https://devcms.game.example/index/sgk/" + code + "/" + Uri.encode(nick) + "/" + payNum;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(launcherURL));
		startActivity(intent);
	}

	/**
	 * Opens the main activity with the Facebook flag set and closes this screen, without any login
	 * or resource check.
	 */
	public void facebookButton(View obj) {
		//Jump to MainActivity
		playPushedButtonSound(false);
		Intent intent = new Intent(this, Utilities.getMainActivityClass(this));
		intent.putExtra(Consts.INTENT_KEY_IS_FACEBOOK_BUTTON, true);
		startActivity(intent);
		finish();
	}

	/**
	 * Schedules a fresh launch of the package's launcher activity in a new task and then ends the
	 * current process with exit code 0, so static state such as the Consts URLs is rebuilt from
	 * scratch.
	 */
	public static void restartApp(Context context) {
		Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		context.startActivity(Intent.makeRestartActivityTask(i.getComponent()));
		Runtime.getRuntime().exit(0);
	}

	// ===========================================================
	// Implementation of daldeLiaListener
	// ===========================================================

	@Override
	public void bindingCallback(Boolean success) {
		// Whether or not binding succeeded, the app restarts.
		restartApp(getApplicationContext());
	}

	/**
	 * Receives the login code, stores it as the access token and posts it to the API for
	 * validation; the result continues in decodeByteToJSON or in the failure branch.
	 */
	@Override
	public void getCodeCallback(String token) {
		// The query adds the current time in milliseconds and a fixed suffix, so each request URL
		// is different.
		String url = Consts.API_GET_URL + "/data?rand=" + (new Date()).getTime() + "-1";
		// An empty code falls back to the stored token, so the saved value is not overwritten with
		// an empty string.
		if ("".equals(token)) {
			token = sPrefs.getString("access_token_key", "");
		}
		saveAccessToken(token);
		JSONObject obj = JsonUtils.createCodeValidateJson(this, token);
		JsonUtils.postJson(SplashActivity.this, url, obj, new WelteniaAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.d("postJson: ", "onSuccess");
				boolean isMainte = false;
				// Maintenance mode is detected from a "Mainte-Mode" header whose value is "true",
				// both compared ignoring case; in that case the body is not parsed and
				// onFinishGenerate is not called from here.
				for (Header header : headers) {
					if (header.getName().equalsIgnoreCase("Mainte-Mode")) {
						if (header.getValue().equalsIgnoreCase("true")) {
							isMainte = true;
							break;
						}
					}
				}
				if (isMainte) {
					PluginsMain.showMainteAlert();
				} else {
					decodeByteToJSON(responseBody);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.d("postJson: ", "onFailure");
				// A transport failure yields error code i01.
				isConnectionSuccess = false;
				connectionCheckMessage = "請在良好的連線環境下重試。";
				connectionCheckErrorCode = "i01";
				onFinishGenerate();
			}

		});
	}

	@Override
	public void autoSharingCallback(Boolean success, String message) {

	}

	@Override
	public void getAuthFriendListCallback(String json) {

	}

	@Override
	public void getRequestSubjectCallback(String json) {

	}

	@Override
	public void FB_getUserInfoCallback(String json) {

	}

	@Override
	public void FB_fetchInvitableFriendCallback(String json) {

	}

	// Move old resource files to the app-specific external files directory
	public class moveResourceFilesTask implements Runnable {
		private SplashActivity activity;
		private Boolean isRecoveryButton;
		private File[] moveTargetFiles;

		moveResourceFilesTask(SplashActivity activity, Boolean isRecoveryButton, File[] moveTargetFiles) {
			this.activity = activity;
			this.isRecoveryButton = isRecoveryButton;
			this.moveTargetFiles = moveTargetFiles;
		}

		@Override
		public void run() {
			try {
				String newResourcePath = getNewResourcePath();

				// Without an external files directory, nothing is moved and a failure is reported.
				if (newResourcePath == null) {
					moveResourceLog("ResourceMove", "moving file failed, newResourcePath is null");
					this.activity.completeMoveResourceFilesTask(false, this.isRecoveryButton);
					return;
				}

				for (File currentFile : this.moveTargetFiles) {
					File newFile = new File(newResourcePath + File.separator + currentFile.getName());

					moveResourceLog("ResourceMove", "moving file start: FROM " + currentFile.getPath() + " TO " + newFile);

					// A failed rename stops the loop at once: files moved before it stay in the
					// new place, and the failure is reported once.
					if (!currentFile.renameTo(newFile)) {
						moveResourceLog("ResourceMove", "moving file failed");
						this.activity.completeMoveResourceFilesTask(false, this.isRecoveryButton);
						return;
					}

					moveResourceLog("ResourceMove", "moving file completed");
					moveResourceLog("ResourceMove", "progress update");
					progressDialog.incrementProgressBy(1);

					// Success is reported only when the progress count reaches the dialog maximum,
					// which startAsyncMoveResourceFilesTask sets to the file count; with 3 files
					// the report comes after the third rename.
					if (progressDialog.getProgress() == progressDialog.getMax()) {
						this.activity.completeMoveResourceFilesTask(true, this.isRecoveryButton);
					}
				}
			} catch (Exception e) {
				// Any exception during the move is logged and reported as failure, so the caller
				// always receives an outcome.
				Consts.saveException("ResourceMove", "moveResourceFilesTask#run() Exception: ", e);
				this.activity.completeMoveResourceFilesTask(false, this.isRecoveryButton);
			}
		}
	}

	private void PerformPostProcessingAfterPermission() {//After obtained the run time permission by user.
		startSdk();
	}

	// Check resource download
	private boolean isResourceDownload() {
		ResourceDownloadManager resourceDownloadManager = ResourceDownloadManager.getInstance();

		return resourceDownloadManager.isResourceDownload(this.getApplicationContext());
	}

	// Check the possibility of copying old resources
	private Boolean isResourceCopyPossible() {
		// Moving is attempted only on API 29 (Q) and later.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}

	// Return old resource path
	private String getOldResourcePath() {
		Context context = getApplicationContext();

		// The old location is the package-named folder under the shared external data directory.
		return FileUtil.getExternalStorageDataDirPath()
				+ File.separator
				+ context.getPackageName();
	}

	// Return the path of the new resource file
	private String getNewResourcePath() {
		// getExternalFilesDir returns null when shared storage is not available; callers treat
		// null as a failed move.
		File file = this.getApplicationContext().getExternalFilesDir(null);

		if (file == null) return null;
		return file.getPath();
	}

	private void moveResourceLog(String tag, String msg) {
		WelteniaDLog.d(tag, msg);
	}

	private File[] getOldResourceFilesArray() {
		String srcDirectoryPath = getOldResourcePath();

		moveResourceLog("ResourceMove", "move from path: " + srcDirectoryPath);

		// listFiles returns null when the path is not a readable directory, and null is passed on
		// as "nothing to move".
		File[] fileList = new File(srcDirectoryPath).listFiles();
		ArrayList<File> targetFileList = new ArrayList<File>();

		if (fileList == null) {
			moveResourceLog("ResourceMove", "directory.listFiles() is null");
			return null;
		}

		// Exclude the "files" directory
		for(File file : fileList) {
			if (!file.getName().equals("files")) {
				targetFileList.add(file);
			}
		}

		return targetFileList.toArray(new File[0]);
	}

	/**
	 * Asks the download manager whether resources must be fetched. JSON data opens the download
	 * screen; in onResult, codes of 1000 and above show an alert and stay here, other nonzero
	 * codes go to the main activity, and 0 does nothing.
	 */
	public void checkExistDownloadData(final boolean isRecoveryButton) {
		ResourceDownloadManager resourceDownloadManager = ResourceDownloadManager.getInstance();
		final SplashActivity splashActivity = this;

		resourceDownloadManager.checkExistDownloadData(
				this.getApplicationContext(),
				new ResourceDownloadListener() {
					@Override
					public void onResult(int error_code, int http_status_code) {
						if( error_code >= 1000 ){
							AlertDialog.Builder alert = new AlertDialog.Builder(splashActivity);
							alert.setMessage(getResources().getString(R.string.resource_download_failed_message_for_top));
							alert.setPositiveButton(getResources().getString(R.string.failed_payment_dialog_button), null);
							alert.show();
						}
						else if (error_code != 0) {
							launchMainActivity(isRecoveryButton);
						}
					}

					@Override
					public void onJsonData(final ResourceDownloadJsonData jsonData) {
						launchDownloadActivity(isRecoveryButton, jsonData.mRequestUrl, jsonData.mHashCode);
					}
				}
		);
	}

	/**
	 * Called from the move worker; all UI work is posted to the main looper because dialogs cannot
	 * be shown from the executor thread.
	 */
	public void completeMoveResourceFilesTask(boolean success, final Boolean isRecoveryButton) {
		final SplashActivity activity = this;

		guiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				moveResourceLog("ResourceMove", "move ended, start completeMoveResourceFilesTask");

				// The progress dialog is dismissed and cleared before either outcome is handled.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// Don't start game
				if (!success) {
					AlertDialog alert = new AlertDialog.Builder(activity).setCancelable(false)
							.setTitle("複製檔案時發生錯誤")
							.setMessage("請檢查手機是否有足夠的存儲空間，並重新啟動美男戰國。如果問題依然存在，請前往客服回報。")
							.setPositiveButton("結束", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dial, int whichButton) {
									activity.finish();
								}
							}).show();
					return;
				}

				// After a successful move the flow joins the same download-or-launch choice used
				// when nothing needs moving.
				if (isResourceDownload()) {
					moveResourceLog("ResourceMove", "isResourceDownload is true, start checkExistDownloadData(1)");
					checkExistDownloadData(isRecoveryButton);
				} else {
					moveResourceLog("ResourceMove", "isResourceDownload is false, start launchMainActivity(1)");
					launchMainActivity(isRecoveryButton);
				}
			}
		});
	}

	/**
	 * Shows a non-cancellable progress dialog sized to the file count and submits one move task.
	 * The shutdown after submit still lets that task run; the executor simply accepts no further
	 * work.
	 */
	protected void startAsyncMoveResourceFilesTask(Boolean isRecoveryButton, File[] moveTargetFiles) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMax(moveTargetFiles.length);
		progressDialog.setTitle("準備語音檔案");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.show();

		moveResourceFilesTask asyncTask = new moveResourceFilesTask(this, isRecoveryButton, moveTargetFiles);
		execService.submit(asyncTask);
		execService.shutdown();
	}

	/**
	 * Three paths lead to the download check or the main activity: on API 29 and later with no
	 * files to move, on older versions at once, or after an asynchronous move.
	 */
	private void prepareResourceDownload(boolean isRecoveryButton) {
		moveResourceLog("ResourceMove", "start prepareResourceDownload");

		if (isResourceCopyPossible()) {
			moveResourceLog("ResourceMove", "isResourceCopyPossible is true");

			File[] moveTargetFiles = getOldResourceFilesArray();

			if (moveTargetFiles == null || moveTargetFiles.length == 0) {
				moveResourceLog("ResourceMove", "no files to move, start checkExistDownloadData or launchMainActivity");

				if (isResourceDownload()) {
					moveResourceLog("ResourceMove", "isResourceDownload is true, start checkExistDownloadData(2)");
					checkExistDownloadData(isRecoveryButton);
				} else {
					moveResourceLog("ResourceMove", "isResourceDownload is false, start launchMainActivity(2)");
					launchMainActivity(isRecoveryButton);
				}

				return;
			}

			moveResourceLog("ResourceMove", "count of files to move: " + moveTargetFiles.length);

			// A new executor and handler are created for each move, because the previous executor
			// was shut down after its single task.
			this.execService = Executors.newSingleThreadExecutor();
			this.guiThreadHandler = new Handler(Looper.getMainLooper());

			moveResourceLog("ResourceMove", "copyResourcesTask start");
			startAsyncMoveResourceFilesTask(isRecoveryButton, moveTargetFiles);
		} else {
			if (isResourceDownload()) {
				moveResourceLog("ResourceMove", "isResourceDownload is true, start checkExistDownloadData(3)");
				checkExistDownloadData(isRecoveryButton);
			} else {
				moveResourceLog("ResourceMove", "isResourceDownload is false, start launchMainActivity(3)");
				launchMainActivity(isRecoveryButton);
			}
		}
	}

	private void launchMainActivity(boolean isRecoveryButton) {
		// Cleared before leaving, so the onPause that follows does not register a local
		// notification.
		isRegisterLocalNotification = false;
		if (isRecoveryButton) {
			Intent intent = new Intent(this, Utilities.getMainActivityClass(this));
			intent.putExtra(Consts.INTENT_KEY_IS_RECOVERY_BUTTON, true);
			startActivity(intent);
			finish();
		} else {
			// Only the normal start path tells the message handlers about the start button; the
			// recovery path instead passes a flag to the main activity.
			Consts.mMessageSender.notifyHandlers(this, MessageSender.START_BUTTON, null);
			startActivity(new Intent(this, Utilities.getMainActivityClass(this)));
			finish();
		}
	}

	/**
	 * Passes the recovery flag and the resource URL and hash from the download check to the
	 * download screen, then closes this one.
	 */
	private void launchDownloadActivity(boolean isRecoveryButton, String requestUrl, String hashCode) {
		isRegisterLocalNotification = false;
		Intent intent = new Intent(this, DownloadActivity.class);
		intent.putExtra(Consts.INTENT_KEY_IS_RECOVERY_BUTTON, isRecoveryButton);
		intent.putExtra("resourceUrl", requestUrl);
		intent.putExtra("resource_hash", hashCode);

		startActivity(intent);
		finish();
	}

	private void playTitleSounds() {
		// asset/title_sound file
		handler = new Handler(Looper.getMainLooper());
		if (isPlaySound) {
			// Title call voice
	        titleCallRunnable = new Runnable(){
				public void run(){
					String[] titleCallVoiceArray = Consts.getTitleCallVoiceArray();
					if (titleCallVoiceArray != null && titleCallVoiceArray.length > 0) {
						// One title voice is chosen at random from the configured list; an empty
						// or missing list plays nothing.
						int voiceIndex = (new Random()).nextInt(titleCallVoiceArray.length);
						AssetFileDescriptor afdesc;
						String audiofile = titleCallVoiceArray[voiceIndex];
						try {
							afdesc = getAssets().openFd("title_sound/" + audiofile);
							mTitleCallMP = new MediaPlayer();
							// Asset files are passed by descriptor with start offset and length,
							// because an asset can sit inside a larger file; the descriptor is
							// closed once the data source is set.
							mTitleCallMP.setDataSource(afdesc.getFileDescriptor(),	afdesc.getStartOffset(), afdesc.getLength());
							afdesc.close();
							mTitleCallMP.prepare();
							mTitleCallMP.setLooping(false);
							mTitleCallMP.start();
						} catch (Exception e) {
							Consts.saveException(e);
						}
					}
				}
	        };
	        handler.postDelayed(titleCallRunnable, 0);

	        // The title music starts 3000 ms after the voice, which starts at once; both are
	        // cancelled if the user starts the game or the screen pauses first.
	        titleBgmRunnable = new Runnable(){
	        	public void run() {
	        	    String titleSoundFileName = Consts.getTitleSoundFileName();
	        	    if( !TextUtils.isEmpty( titleSoundFileName ) ) {
						try {
							// Background music
							AssetFileDescriptor afdesc;
							afdesc = getAssets().openFd("title_sound/" + titleSoundFileName);
							mBgmMP = new MediaPlayer();
							mBgmMP.setDataSource(afdesc.getFileDescriptor(),
									afdesc.getStartOffset(), afdesc.getLength());
							afdesc.close();
							mBgmMP.prepare();
							mBgmMP.setLooping(false);
							mBgmMP.start();
						} catch (Exception e) {
							Consts.saveException(e);
						}
					}
				}
			};
			// delayed exec
			handler.postDelayed(titleBgmRunnable, 3000);
		}
	}
	
	private void playPushedButtonSound(boolean isGameStart){
		// Plays nothing unless menu sounds are enabled in Consts and the user's sound setting is
		// on.
		if(!Consts.isPlayedMenuSound() || !isPlaySound){
			return;
		}
		String menu_sound_name = "";
		// A game start uses the start sound when one is configured; otherwise the menu sound is
		// used, and with neither configured nothing plays.
		if(isGameStart && !Consts.getGameStartSoundFileName().equals("")){
			menu_sound_name = Consts.getGameStartSoundFileName();
		}
		else if(!Consts.getMenuSoundFileName().equals("")){
			menu_sound_name = Consts.getMenuSoundFileName();
		}else{
			return;
		}
		
		AssetFileDescriptor afdesc;
		try {
			afdesc = getAssets().openFd("title_sound/" + menu_sound_name);
			// Any earlier click player is released before it is replaced, so repeated taps do not
			// leak players.
			if(mPushedButtonMP != null){
				mPushedButtonMP.release();
			}
			mPushedButtonMP = new MediaPlayer();
			mPushedButtonMP.setDataSource(afdesc.getFileDescriptor(), afdesc.getStartOffset(), afdesc.getLength());
			afdesc.close();
			mPushedButtonMP.prepare();
			mPushedButtonMP.setLooping(false);
			mPushedButtonMP.start();
			// Blocks the calling thread for 500 ms after playback starts, so the screen change
			// that follows comes after the sound has begun.
			Thread.sleep(500);
			
		} catch (Exception e) {
			Consts.saveException(e);
		} 
	}
	
	/**
	 * Derives the default-file version from the app version code: it must be non-empty and at
	 * least 7 characters, otherwise IllegalArgumentException is thrown. For example, "1020300"
	 * gives 102030000.
	 */
	private static int getDefaultFileVersion() {
		String versionCode = Consts.getAppVersionCode();

		if (versionCode.equals("")) {
			WelteniaDLog.e(Consts.TAG, "Default file version has not been set.");
			throw new IllegalArgumentException();
		}

		if (versionCode.length() < 7) {
			WelteniaDLog.e(Consts.TAG, "Invalid default file version is set.");
			throw new IllegalArgumentException();
		}

		return Integer.parseInt(versionCode) * 100;
	}
	
	// ===========================================================
	// Handling the Json Response
	// ===========================================================
	private void decodeByteToJSON(byte[] data){
		// Parses the validation response. A valid user leads to saving the profile and posting
		// device info; an invalid user gives i03; a missing response or any parse error gives i02.
		String json = new String(data);
		try {
			JSONObject jsonMain = new JSONObject(json);
			if(!jsonMain.isNull("response")) {
				// Only the first element of the "response" array is read.
				JSONObject object = ((JSONArray) jsonMain.get("response")).getJSONObject(0);
				JSONObject data_object = object.getJSONObject("data");
				if (data_object.getBoolean("valid")) {
					String newUID = data_object.getString("bind_uid");
					// Subscribes to a topic named by the bound uid and stores that uid with
					// WelteniaAID.
					FirebaseMessaging.getInstance().subscribeToTopic(newUID);
					// Save Data
					WelteniaAID.saveUUID(this, newUID);
					// These profile values are later read by openLauncher to build the launcher
					// URL.
					SharedPreferences.Editor editor = sPrefs.edit();
					editor.putString("friend_search_code", data_object.getString("friend_search_code"));
					editor.putString("nick_name", data_object.getString("nickname"));
					editor.putInt("pc", data_object.getInt("purchase_cash"));
					editor.apply();
					// Login counts as successful only after this second post succeeds.
					createSaveDeviceInfoJson();
				} else {
					Log.d("decodeByteToJSON","onFailure: Invalid user");
					isConnectionSuccess = false;
					connectionCheckMessage = "用戶認證失敗：Invalid user。";
					connectionCheckErrorCode = "i03";
					onFinishGenerate();
				}
			} else { // Game Server no response
				Log.d("decodeByteToJSON","onFailure: Game server no response");
				isConnectionSuccess = false;
				connectionCheckMessage = "遊戲伺服器無回應，請稍後再試。";
				connectionCheckErrorCode = "i02";
				onFinishGenerate();
			}
		} catch (Exception e) {
			// Any parse or type error is handled like a missing server response, with code i02.
			e.printStackTrace();
			isConnectionSuccess = false;
			connectionCheckMessage = "遊戲伺服器無回應，請稍後再試。";
			connectionCheckErrorCode = "i02";
			onFinishGenerate();
		}
	}
	
	/**
	 * Posts device info to the set API and finishes the login chain: success enables the start
	 * flow, and failure records code i04.
	 */
	private void createSaveDeviceInfoJson(){
		String url = Consts.API_SET_URL + "/data?rand=" + (new Date()).getTime() + "-202";
		JSONObject obj = JsonUtils.createSaveDeviceInfoJson(SplashActivity.this);
		JsonUtils.postJson(SplashActivity.this, url, obj, new WelteniaAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {	
				isConnectionSuccess = true;
				onFinishGenerate();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				isConnectionSuccess = false;
				connectionCheckMessage = "請在良好的連線環境下重試。";
				connectionCheckErrorCode = "i04";
				onFinishGenerate();
			}
		});
	}

	/**
	 * Saved asynchronously with apply; startSdk reads this key on the next login and
	 * getCodeCallback falls back to it.
	 */
	private void saveAccessToken(String token) {
		SharedPreferences.Editor editor = sPrefs.edit();
		editor.putString("access_token_key", token);
		editor.apply();
	}

}
