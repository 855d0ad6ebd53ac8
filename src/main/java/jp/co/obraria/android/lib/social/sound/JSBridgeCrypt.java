/*
 * Exposes methods to WebView JavaScript for checking, downloading, decrypting and playing sound
 * files kept under the app's external package data directory. existsSoundFile compares a file's
 * SHA-1 with a given hash, and downloadSoundFile parses a JSON request and opens a download dialog
 * on the UI thread. initSoundFiles decrypts each named file into a MediaPlayer held in soundMap,
 * which playSoundFile, stopSoundFile and releaseSoundFiles then share. After a player finishes or
 * is stopped, the file is decrypted again so the name stays ready to play. Results of
 * initialisation go back to the page as javascript: URLs through wrapLoadUrl, and each path built
 * from a file name is checked with isInDataDir before it is opened.
 */
package jp.co.obraria.android.lib.social.sound;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.weltenia.commons.file.WelteniaFileUtil;
import com.weltenia.commons.log.WelteniaDLog;
import com.weltenia.commons.tracker.WelteniaTrackerWrapper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.file.DialogManager;
import jp.co.obraria.android.lib.social.file.Utils;
import jp.co.obraria.app.android.lib.crypt.CYDecrypt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSブリッジ, 暗号化された音声ファイル再生向け
 */
public class JSBridgeCrypt {

	static final String TAG = "JSBridge";

	private Context context = null;
	private WebView webview = null;

	/**
	 * Static, so each new instance overwrites it; initSoundFiles appends it to the tracker event
	 * sent when decryption fails.
	 */
	public static String mDebugInfo;

	public JSBridgeCrypt(Context context, WebView webview) {
		this.context = context;
		this.webview = webview;

		// Builds one line of OS version, API level, device and model details, also written to the
		// debug log.
		mDebugInfo = "Debug-infos:";
		mDebugInfo += " OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
		mDebugInfo += " OS API Level: " + Build.VERSION.SDK_INT;
		mDebugInfo += " Device: " + Build.DEVICE;
		mDebugInfo += " Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
		Log.d(TAG, mDebugInfo);
	}

	/**
	 * Returns 1 when the file lies inside the data directory, exists and its SHA-1 equals sha1
	 * ignoring case. Returns -1 when it exists but either hash is null or they differ, and 0 when
	 * it is absent or resolves outside the directory; for example a name such as ../x gives 0.
	 */
	@JavascriptInterface
	public int existsSoundFile(String fileName, String sha1) {
		String path = WelteniaFileUtil.getExternalStoragePackageDataDir(context, true) + File.separator + fileName;
		File file = new File(path);
		if (isInDataDir(file) && file.exists()) {
			String fileSha1 = Utils.getSha1Hash(path);
			if((fileSha1 != null) && (sha1 != null) && fileSha1.equalsIgnoreCase(sha1)){
				return 1;
			}
			return -1;
		}
		return 0;
	}

	/**
	 * Expects a JSON object with url, hash, redirect, error and message; url, redirect and error
	 * are URL-decoded as UTF-8, while hash and message are used as given. A missing key throws
	 * JSONException, which is saved and logged, and no dialog is shown.
	 */
	@JavascriptInterface
	public void downloadSoundFile(String json) {
		try {
			JSONObject jsonobj = new JSONObject(json);
			Log.d(TAG, json.toString());

			final String url = URLDecoder.decode(jsonobj.getString("url"), "utf-8");
			final String hash = jsonobj.getString("hash");
			final String redirect = URLDecoder.decode(jsonobj.getString("redirect"), "utf-8");
			final String error = URLDecoder.decode(jsonobj.getString("error"), "utf-8");
			final String message = jsonobj.getString("message");

			// The dialog opens unless url and redirect are both the literal "0". A url that fails
			// the pattern only shows a toast, and the dialog still opens.
			if (!url.toString().equals("0") || !redirect.toString().equals("0")) {
				// Accepts http, https or ftp followed by :// and one or more URL characters; an
				// empty url fails the match.
				if (!url.toString().matches("^(https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+)$")) {
					Toast.makeText(context, "ZIPURLが不正のようです。", Toast.LENGTH_LONG).show();
				}

				// Show dialog on a new UI thread
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread because JavascriptInterface methods are called on
						// a WebView background thread, and the dialog needs the UI thread.
						DialogManager dManager = new DialogManager(context, webview, message, url, redirect, error, hash);
						dManager.startDownloadDialog();
					}
				});
			}
		} catch (JSONException e) {
			Consts.saveException(e);
			WelteniaDLog.e(TAG, e.toString());
		} catch (UnsupportedEncodingException e) {
			// エンコーディング非対応時は記録して続行
			Consts.saveException(e);
		}
	}

	/**
	 * Maps each file name, as the page passes it, to its prepared MediaPlayer.
	 */
	private Map<String, MediaPlayer> soundMap = new HashMap<String, MediaPlayer>();

	/**
	 * Decrypts the named files in order. The first failure stops the loop and calls initError with
	 * code 1 when the file is missing or outside the directory, 2 when decryption fails, or 99 for
	 * any other exception; players prepared before it stay in the map. initSuccess runs only when
	 * every name loads, and an empty array gives an empty map and initSuccess.
	 */
	@JavascriptInterface
	public void initSoundFiles(String[] fileNames) {
		// soundMap is set when the object is created and only ever replaced by a new map, so this
		// always releases the previous players first.
		if (soundMap != null)
			releaseSoundFiles();

		soundMap = new HashMap<String, MediaPlayer>();
		for (int i = 0; i < fileNames.length; i++) {
			try {
				final String filePath = WelteniaFileUtil.getExternalStoragePackageDataDir(context, true) + File.separator + fileNames[i];
				File outputFile = new File(filePath);
				CYDecrypt decrypt = new CYDecrypt(context);
				if (isInDataDir(outputFile) && outputFile.exists()) {
					try {
						MediaPlayer mp = decrypt.CYLoadMediaPlayFromEncrypted(filePath);
						soundMap.put(fileNames[i], mp);
					} catch (Exception e) { // 例外の種別が不明。
						Consts.saveException(e);
						// trackerに送信
						WelteniaTrackerWrapper.sendEvent("音声処理", "prepare_sound", e.getMessage() + mDebugInfo, 1L);
						wrapLoadUrl("javascript:initError({'code':'2','message':'DecodeIsFailed','fileName':'" + fileNames[i] + "'})");
						return;
					}
				} else {
					wrapLoadUrl("javascript:initError({'code':'1','message':'FileIsNotFound','fileName':'" + fileNames[i] + "'})");
					return;
				}
			} catch (Exception e) {
				Consts.saveException(e);
				wrapLoadUrl("javascript:initError({'code':'99','message':'AnotherException','fileName':'" + fileNames[i] + "'})");
				return;
			}
		}
		wrapLoadUrl("javascript:initSuccess()");
		return;
	}

	/**
	 * Decrypts one file back into soundMap after its player was released. A missing file is
	 * skipped without notice, and a decryption failure is only saved and logged, so the name is
	 * then left without an entry.
	 */
	private void loadSoundFile(String fileName) {
		final String filePath = WelteniaFileUtil.getExternalStoragePackageDataDir(context, true) + File.separator + fileName;
		File outputFile = new File(filePath);
		CYDecrypt decrypt = new CYDecrypt(context);
		if (isInDataDir(outputFile) && outputFile.exists()) {
			try {
				MediaPlayer mp = decrypt.CYLoadMediaPlayFromEncrypted(filePath);
				soundMap.put(fileName, mp);
			} catch (Exception e) {
				Consts.saveException(e);
				WelteniaDLog.e(TAG, "failed to re-initiate sound: " + fileName);
			}
		}
	}

	/**
	 * Resolves the data directory and the file to canonical paths, which removes .. segments and
	 * follows symbolic links, and accepts the file only if its path starts with the directory plus
	 * a separator. The separator stops a sibling such as data2 from matching a base named data,
	 * and the directory itself does not match. Any IOException counts as outside.
	 */
	private boolean isInDataDir(File file) {
		try {
			String base = new File(String.valueOf(WelteniaFileUtil.getExternalStoragePackageDataDir(context, true))).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			Consts.saveException(e);
			return false;
		}
	}

	/**
	 * For a loaded name, starts the player and sets a completion listener that releases it and
	 * decrypts the file again. For a name not in the map, it releases the first entry in the map's
	 * iteration order, loads the requested file and starts it if loading worked; with an empty map
	 * nothing plays.
	 */
	@JavascriptInterface
	public void playSoundFile(final String fileName) {
		if (soundMap.containsKey(fileName)) {
			soundMap.get(fileName).start();
			soundMap.get(fileName).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					soundMap.remove(fileName);
					loadSoundFile(fileName);
				}
			});
		} else {
			Iterator<Map.Entry<String, MediaPlayer>> iterator = soundMap.entrySet().iterator();
			if (iterator.hasNext()) {
				Map.Entry<String, MediaPlayer> entry = iterator.next();
				soundMap.get(entry.getKey()).release();
				soundMap.remove(entry.getKey());
				loadSoundFile(fileName);
				if (soundMap.containsKey(fileName)) {
					soundMap.get(fileName).start();
				}
			}
		}
	}

	/**
	 * Stops, releases and reloads the named player, so a later play starts from the beginning on a
	 * fresh instance; names not in the map are ignored.
	 */
	@JavascriptInterface
	public void stopSoundFile(String fileName) {
		if (soundMap.containsKey(fileName)) {
			soundMap.get(fileName).stop();///////////////////////should BE EXPLICITLY STOPPED.
			soundMap.get(fileName).release();
			soundMap.remove(fileName);
			loadSoundFile(fileName);
		}
	}

	/**
	 * Releases every player and empties the map; the same map object is kept, so later calls find
	 * it empty.
	 */
	@JavascriptInterface
	public void releaseSoundFiles() {
		for (MediaPlayer mp : soundMap.values()) {
			mp.release();
		}
		soundMap.clear();
		System.gc();
	}

	/**
	 * JsBridgeからWebViewのwebView.loadUrl()を呼び出す際に使用します
	 *
	 * @param js ... Callbackに使うURLを設定します
	 */
	private void wrapLoadUrl(final String js) {
		// No callback is sent without a context. The cast requires the context to be an Activity,
		// and loadUrl runs on the UI thread, where WebView methods must be called.
		if (context == null) {
			return;
		}
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (js != null && webview != null) {
					webview.loadUrl(js);
				}
			}
		});
	}

}
