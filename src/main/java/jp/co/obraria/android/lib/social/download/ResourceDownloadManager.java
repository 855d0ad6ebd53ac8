/*
 * Gives one shared entry point for checking server resources. It owns a single
 * ResourceDownloadController, and its two check methods differ only in the force flag they pass.
 * When a caller gives no listener, the manager stands in, and its callbacks only log the codes and
 * data. isResourceDownload combines the global switch in Consts with the voice setting saved in
 * preferences.
 */
package jp.co.obraria.android.lib.social.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltenia.commons.log.WelteniaDLog;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.Utilities;

public class ResourceDownloadManager implements ResourceDownloadListener {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static ResourceDownloadManager self = new ResourceDownloadManager();
	
	private ResourceDownloadController mDLController;
	
	private final String TAG = "ResourceDownloadManager";
	
	private ResourceDownloadManager() {
		mDLController = new ResourceDownloadController();
	}
	
	public static ResourceDownloadManager getInstance() {
		return self;
	}
	
	/**
	 * Whether resource download is enabled and voice data is played from the application
	 */
	public boolean isResourceDownload(Context context) {
		if (Consts.isResourceDownload() == false) {
			return false;
		}
		// Voice data play source
		SharedPreferences pref =
				context.getSharedPreferences(Consts.APP_SETTING_FILE_NAME, Context.MODE_PRIVATE);
		// Saved voice setting, "server" when not set
		String voiceSetting =
				pref.getString("play_voice_setting_key",  "server");
		// Only the exact value "appli" enables it; the default "server" or any other stored value
		// gives false.
		return voiceSetting.equals("appli");
	}

	/**
	 * Check existence of download data
	 * 
	 * <p>
	 * Works asynchronously
	 * </p>
	 */
	public void checkExistDownloadData(Context context, ResourceDownloadListener listener) {
		if (listener == null) {
			listener = self;
		}
		// Passes false, so a hash equal to the saved one ends with result 1 and no onJsonData
		// call.
		mDLController.getJsonResponseHeader(context, false, listener);
	}
	
	public void getLatestDownloadData(Context context, ResourceDownloadListener listener) {
		if (listener == null) {
			listener = self;
		}
		// Passes true, which skips the hash comparison, so a valid URL always gives result 2
		// followed by onJsonData.
		mDLController.getJsonResponseHeader(context, true, listener);
	}

	@Override
	public void onResult(int result, int httpStatusCode) {
		WelteniaDLog.d(TAG, Utilities.appendStrings("onResult result code : [", Integer.toString(result), "] statusCode : [", Integer.toString(httpStatusCode), "]"));
	}

	@Override
	public void onJsonData(ResourceDownloadJsonData jsonData) {
		WelteniaDLog.d(TAG, Utilities.appendStrings("onJsonData requestUrl : [", jsonData.mRequestUrl, "]"));
		WelteniaDLog.d(TAG, Utilities.appendStrings("onJsonData hashCode : [", jsonData.mHashCode, "]"));
	}
}
