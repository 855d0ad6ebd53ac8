/*
 * Builds request bodies for a JSON API and posts them. Each builder wraps one action object,
 * usually with a "data" object, in a one-element "requests" array beside a "header" object, e.g.
 * {"requests":[{"action":"top"}],"header":{...}}. createJsonHeader fills the header with platform,
 * app version, the device identifier and a random "iv". createCodeValidateJson uses
 * createDummyJsonHeader instead, with a fixed placeholder uuid. postJson sends any of these bodies
 * as UTF-8 JSON with a user agent and an identity header. When a JSONException occurs, the
 * builders log it through Consts.saveException and return null, or an object built only in part.
 */
package jp.co.obraria.android.lib.social;

import android.content.Context;
import android.util.Log;

import com.weltenia.aid.WelteniaAID;
import com.weltenia.commons.http.WelteniaAsyncHttpClient;
import com.weltenia.commons.http.WelteniaAsyncHttpResponseHandler;
import com.weltenia.commons.log.WelteniaDLog;
import com.weltenia.gcm.WelteniaGCMUtilities;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static int API_TYPE_START_GAME = 0;

	/**
	 * Returns null if reading the device identifier or building the random iv throws. org.json's
	 * put with a null value removes the key, so the caller's request then has no "header" at all.
	 */
	private static JSONObject createJsonHeader(Context context) {
		JSONObject headerJson = null;
		try {
			headerJson = new JSONObject();
			headerJson.put("token", "");
			headerJson.put("platform", "Google");
			headerJson.put("app_version", Consts.getAppVersionName());
			headerJson.put("request_encrypt_type", 0);
			headerJson.put("time_stamp", "");
			
			try {
				String iv = "";
				// The iv comes from Utilities.createRandomString(16) and is new on every call, so
				// two requests never share a header object.
				iv = Utilities.createRandomString(16);
				headerJson.put("uuid", WelteniaAID.getWelteniaAID(context));
				headerJson.put("iv", iv);
			} catch (Exception e) {
				Consts.saveException(e);
				return null;
			}
		} catch (JSONException e) {
			Consts.saveException(e);
		}
		return headerJson;
	}

	/**
	 * Unlike the builders that return null, the catch path returns topJson as far as it got: null
	 * if the failure came before it was created, otherwise an object that may lack "header".
	 */
	public static JSONObject createTopJson(Context context) {
		JSONObject topJson = null;
		try {
			JSONObject requestJson = new JSONObject();
			requestJson.put("action", "top");

			JSONArray requestParam = new JSONArray();
			requestParam.put(requestJson);

			topJson = new JSONObject();
			topJson.put("requests", requestParam);
			topJson.put("header", createJsonHeader(context));

			Log.d(Consts.TAG, "JsonUtils#createTopJson() topJson = " + topJson.toString());
			return topJson;
		} catch (JSONException e) {
			Consts.saveException(e);
		}
		return topJson;
	}

	/**
	 * Sends the serial code under the "appEntry" action; any JSON failure yields null.
	 */
	public static JSONObject createPreRegistrationJson(Context context, String serialCode) {
		try {
			// data
			JSONObject dataJson = new JSONObject();
			dataJson.put("serial_code", serialCode);

			// request
			JSONObject requestJson = new JSONObject();
			requestJson.put("action", "appEntry");
			requestJson.put("data", dataJson);

			// requests
			JSONArray requestsJson = new JSONArray();
			requestsJson.put(requestJson);

			// request param
			JSONObject paramJson = new JSONObject();
			paramJson.put("requests", requestsJson);
			paramJson.put("header", createJsonHeader(context));

			WelteniaDLog.d(Consts.TAG, "createPreRegistrationJson() preRegJson = " + paramJson.toString());

			return paramJson;
		} catch (JSONException e) {
			Consts.saveException(e);
		}

		return null;
	}

	/**
	 * The "data" object is sent empty; the only payload is the action name "disablevoice".
	 */
	public static JSONObject createDisableVoiceJson(Context context) {
		JSONObject disableVoiceJson = null;
		try {
			JSONObject dataJson = new JSONObject();

			JSONObject requestJson = new JSONObject();
			requestJson.put("action", "disablevoice");
			requestJson.put("data", dataJson);

			JSONArray requestParam = new JSONArray();
			requestParam.put(requestJson);

			disableVoiceJson = new JSONObject();
			disableVoiceJson.put("requests", requestParam);
			disableVoiceJson.put("header", createJsonHeader(context));

			WelteniaDLog.d(Consts.TAG, "JsonUtils#createDisableVoiceJson() disableVoiceJson = " + disableVoiceJson.toString());
		} catch (JSONException e) {
			Consts.saveException(Consts.TAG, "JsonUtils#createDisableVoiceJson() JSONException", e);
			return disableVoiceJson;
		}
		return disableVoiceJson;
	}

	/**
	 * index is sent as "point_id" under the "preBuyPoint" action; the reply to this request is
	 * presumably what supplies the paymentToken later passed to createConfirmPaymentJson.
	 */
	public static JSONObject createPaymentTokenJson(Context context, int index) {
		try {
			// data
			JSONObject dataJson = new JSONObject();
			dataJson.put("point_id", index);

			// request
			JSONObject requestJson = new JSONObject();
			requestJson.put("action", "preBuyPoint");
			requestJson.put("data", dataJson);

			// requests
			JSONArray requestsJson = new JSONArray();
			requestsJson.put(requestJson);

			// request param
			JSONObject paramJson = new JSONObject();
			paramJson.put("requests", requestsJson);
			paramJson.put("header", createJsonHeader(context));

			Log.d(Consts.TAG, "createPaymentTokenJson() paymentTokenJson = " + paramJson.toString());

			return paramJson;
		} catch (JSONException e) {
			Consts.saveException(e);
		}

		return null;
	}

	/**
	 * Renames the arguments for the server: resultCode becomes "result", jsonData "purchase_data",
	 * orderId "receipt_order_id", paymentToken "payment_token".
	 */
	public static JSONObject createConfirmPaymentJson(Context context, String receipt, int resultCode, String paymentToken, String jsonData, String signature, String orderId) {
		WelteniaDLog.d(Consts.TAG, "createConfirmPaymentJson() receipt = " + receipt);
		WelteniaDLog.d(Consts.TAG, "createConfirmPaymentJson() result = " + resultCode);
		WelteniaDLog.d(Consts.TAG, "createConfirmPaymentJson() paymentToken = " + paymentToken);
		WelteniaDLog.d(Consts.TAG, "createConfirmPaymentJson() originalJson = " + jsonData);
		WelteniaDLog.d(Consts.TAG, "createConfirmPaymentJson() signature = " + signature);
		WelteniaDLog.d(Consts.TAG, "createConfirmPaymentJson() orderId = " + orderId);

		try {
			// data
			JSONObject dataJson = new JSONObject();
			dataJson.put("receipt", receipt);
			dataJson.put("result", resultCode);
			dataJson.put("payment_token", paymentToken);
			dataJson.put("purchase_data", jsonData);
			dataJson.put("signature", signature);
			dataJson.put("receipt_order_id", orderId);

			// request
			JSONObject requestJson = new JSONObject();
			requestJson.put("action", "buyPoint");
			requestJson.put("data", dataJson);

			// requests
			JSONArray requestsJson = new JSONArray();
			requestsJson.put(requestJson);

			// request param
			JSONObject paramJson = new JSONObject();
			paramJson.put("requests", requestsJson);
			paramJson.put("header", createJsonHeader(context));

			WelteniaDLog.d(Consts.TAG, "createConfirmPaymentJson() confirmPaymentJson = " + paramJson.toString());

			return paramJson;
		} catch (JSONException e) {
			Consts.saveException(e);
		}

		return null;
	}

	public static JSONObject createCodeValidateJson(Context context, String token) {
		// Only whether the token is null is logged; any non-null value prints as "***".
		WelteniaDLog.d(Consts.TAG, "createCodeValidateJson() accessToken = " + (token == null ? "null" : "***"));

		try {
			// data
			JSONObject dataJson = new JSONObject();
			dataJson.put("token", token);

			// request
			JSONObject requestJson = new JSONObject();
			requestJson.put("action", "accessUserProfile");
			requestJson.put("data", dataJson);

			// requests
			JSONArray requestsJson = new JSONArray();
			requestsJson.put(requestJson);

			// request param
			JSONObject paramJson = new JSONObject();
			paramJson.put("requests", requestsJson);
			// This request carries the dummy header, so no token, platform or app_version goes
			// with it.
			paramJson.put("header", createDummyJsonHeader(context));

			WelteniaDLog.d(Consts.TAG, "createCodeValidateJson() codeValidateJson created");

			return paramJson;
		} catch (JSONException e) {
			Consts.saveException(e);
		}

		return null;

	}

	/**
	 * apiType is passed through unchanged as "api_type" on the "localpush" action.
	 */
	public static JSONObject createLocalNotificationInfoJson(Context context, int apiType) {
		JSONObject localNotificationInfoJson = null;
		try {
			JSONObject dataJson = new JSONObject();
			dataJson.put("api_type", apiType);

			JSONObject requestJson = new JSONObject();
			requestJson.put("action", "localpush");
			requestJson.put("data", dataJson);

			JSONArray requestParam = new JSONArray();
			requestParam.put(requestJson);

			localNotificationInfoJson = new JSONObject();
			localNotificationInfoJson.put("requests", requestParam);
			localNotificationInfoJson.put("header", createJsonHeader(context));

			WelteniaDLog.d(Consts.TAG, "JsonUtils#createLocalNotificationInfoJson() localNotificationInfoJson = " + localNotificationInfoJson.toString());
		} catch (JSONException e) {
			Consts.saveException(Consts.TAG, "JsonUtils#createLocalNotificationInfoJson() JSONException", e);
			return localNotificationInfoJson;
		}
		return localNotificationInfoJson;
	}

	public static JSONObject createSaveDeviceInfoJson(Context context) {
		try {
			JSONObject dataJson = new JSONObject();
			// Consts.ADID is read when this is called; if it is still null, put leaves
			// "advertising_id" out of the data object.
			dataJson.put("advertising_id", Consts.ADID);

			JSONObject requestJson = new JSONObject();
			requestJson.put("action", "saveDeviceInfo");
			requestJson.put("data", dataJson);

			JSONArray requestParam = new JSONArray();
			requestParam.put(requestJson);

			JSONObject paramJson = new JSONObject();
			paramJson.put("requests", requestParam);
			paramJson.put("header", createJsonHeader(context));

			WelteniaDLog.d(Consts.TAG, "createSaveDeviceInfoJson() saveDeviceInfoJson = " + paramJson.toString());

			return paramJson;
		} catch (JSONException e) {
			Consts.saveException(e);
		}

		return null;
	}

	/**
	 * Builds the same header shape as createJsonHeader minus token, platform and app_version, with
	 * a fixed uuid; returns null only when a JSONException escapes.
	 */
	private static JSONObject createDummyJsonHeader(Context context) {
		try {
			JSONObject headerJson = new JSONObject();
			headerJson.put("request_encrypt_type", 0);
			headerJson.put("time_stamp", "");

			String iv = "";
			iv = Utilities.createRandomString(16);
			try {
				headerJson.put("uuid", "xxxxxxxxxxx");
			} catch (Exception e) {
				Consts.saveException(e);
			}
			headerJson.put("iv", iv);

			return headerJson;
		} catch (JSONException e) {
			Consts.saveException(e);
		}

		return null;
	}

	/**
	 * Returns false and sends nothing when the formatted identifier is empty or the UTF-8 entity
	 * cannot be built. If the identifier lookup throws, the error is logged and the post still
	 * goes out without that header. A true result means only that the post was handed to the
	 * client; the response goes to handler.
	 */
	public static boolean postJson(Context context, String url, JSONObject paramJson, WelteniaAsyncHttpResponseHandler handler) {
		WelteniaAsyncHttpClient client = new WelteniaAsyncHttpClient();

		// add header for Weltenia AID
		client.setUserAgent(WelteniaGCMUtilities.getUserAgent(context) +
				Consts.UA_SUFFIX + Utilities.getVersionName(context));
		String cyIdentify = "";
		try {
			cyIdentify = Utilities.formatCyIdentify(WelteniaAID.getWelteniaAID(context));
			if ("".equals(cyIdentify)) {
				return false;
			}
			client.addHeader(Consts.CY_IDENTIFY, cyIdentify);
		} catch (Exception e) {
			Consts.saveException(Consts.TAG, "JsonUtils#postJson() Exception", e);
		}

		StringEntity entity;
		try {
			// The body is paramJson's string form, typed "application/json" in UTF-8; a null
			// paramJson throws NullPointerException here, which this method does not catch.
			entity = new StringEntity(paramJson.toString(), "application/json", "UTF-8");
			client.post(context, url, entity, "application/json", handler);
		} catch (UnsupportedEncodingException e) {
			Consts.saveException(Consts.TAG, "JsonUtils#postJson() UnsupportedEncodingException", e);
			return false;
		}
		return true;
	}
}
