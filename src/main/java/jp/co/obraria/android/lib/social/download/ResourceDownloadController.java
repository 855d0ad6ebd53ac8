/*
 * Posts the top JSON to the data endpoint and turns the reply into a numeric result code for a
 * ResourceDownloadListener, adding the download URL and hash when a download is due. The checks
 * run in a fixed order, and the first one that applies ends the handling: a maintenance header
 * gives 100, a failed request gives 1003, and a body status other than 200 gives 1002. After that,
 * an empty hash gives 1001, a hash equal to the saved one without forcing gives 1, and an empty
 * URL gives 1004. Otherwise the result is 0, or 2 when forced, followed by the data; a JSON error
 * gives 9999.
 */
package jp.co.obraria.android.lib.social.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltenia.commons.http.WelteniaAsyncHttpResponseHandler;
import com.weltenia.commons.log.WelteniaDLog;

import java.util.Date;

import jp.co.obraria.android.lib.social.Consts;
import jp.co.obraria.android.lib.social.JsonUtils;
import jp.co.obraria.android.lib.social.Utilities;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceDownloadController {
	
	/**
	 * Get download data of response header
	 * 
	 * <p>
	 * Avoid parsing and processing when response failure
	 * </p>
	 */
	void getJsonResponseHeader(final Context context, final boolean forceGetDLData, final ResourceDownloadListener listener) {
		// The rand parameter is the current time in milliseconds followed by "-201", so requests
		// made in different milliseconds use different URLs.
		JsonUtils.postJson(
			context,
			Consts.API_SET_URL + "/data?rand=" +
			String.valueOf((new Date()).getTime()) + "-201",
			JsonUtils.createTopJson(context),
			new WelteniaAsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					WelteniaDLog.d(Consts.TAG, "SplashActivity#prepareResourceDownload() Top Json post is success");
					// Maintenance mode special processing
					for (Header header : headers) {
						// The header name is compared without regard to case, and the first match
						// reports 100 before the body is parsed at all.
						if (header.getName().equalsIgnoreCase("Mainte-Mode") && header.getValue().equalsIgnoreCase("true")) {
							listener.onResult(100, statusCode);
							return;
						}
					}
					try {
						// Response body
						JSONObject jsonObj = new JSONObject(new String(responseBody));
						// Header of JsonObject
						JSONObject header = jsonObj.getJSONObject("header");
						// A missing "status" or "header" throws JSONException, which ends in
						// result 9999 rather than 1002.
						int status = header.getInt("status");
						if (status != 200) {
							WelteniaDLog.d(Consts.TAG, "SplashActivity#prepareResourceDownload() Response header is none");
							// Here the second argument is the status from the JSON body, not the
							// HTTP status code used by the other results.
							listener.onResult(1002, header.getInt("status"));
							return;
						}
						ResourceDownloadJsonData dlData = new ResourceDownloadJsonData();
						// hash_code of response header
						dlData.mHashCode = header.getString("resource_hash");
						if (TextUtils.isEmpty(dlData.mHashCode)) {
							WelteniaDLog.d(Consts.TAG, "SplashActivity#prepareResourceDownload() resource_hash is empty");
							listener.onResult(1001, statusCode);
							return;
						}
						WelteniaDLog.d(Consts.TAG, Utilities.appendStrings("SplashActivity#prepareResourceDownload() resource_hash = ", dlData.mHashCode));
						// hash_code saved in application
						SharedPreferences pref = context.getSharedPreferences("resource_hash", Context.MODE_PRIVATE);
						String localHashCode = pref.getString("hash_value_key", "");
						// hash_code of server is equal to local
						if (!forceGetDLData && !TextUtils.isEmpty(localHashCode) && localHashCode.equals(dlData.mHashCode)) {
							WelteniaDLog.d(Consts.TAG, "SplashActivity#prepareResourceDownload() Hash values match");
							listener.onResult(1, statusCode);
							return;
						}
						// Get URL for download
						dlData.mRequestUrl = header.getString("resource_url");
						if (TextUtils.isEmpty(dlData.mRequestUrl)) {
							WelteniaDLog.d(Consts.TAG, "ResourceDownloadController#onSuccess() resource_url is empty");
							listener.onResult(1004, statusCode);
							return;
						}
						// onResult is always called before onJsonData, so a listener sees code 0
						// or 2 and then receives the URL and hash.
						if (forceGetDLData) {
							listener.onResult(2, statusCode);
						} else {
							listener.onResult(0, statusCode);
						}
						listener.onJsonData(dlData);
					} catch (JSONException e) {
						// Error processing
						Consts.saveException(e);
						listener.onResult(9999, statusCode);
						return;
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					WelteniaDLog.d(Consts.TAG, "SplashActivity#prepareResourceDownload() Top Json post is failure");
					listener.onResult(1003, statusCode);
				}
				
			}
		);
	}

}
