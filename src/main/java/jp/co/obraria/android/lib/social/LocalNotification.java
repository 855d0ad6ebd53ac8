/*
 * Schedules local notifications as broadcast alarms from a JSON description whose "login" array
 * entries each give a delay in seconds, a message and a repeat flag; an entry's array index
 * becomes its request code. The description comes from the caller, or else from the copy kept in
 * private SharedPreferences, which getLocalNotificationInfo refreshes from a server reply and
 * saveLocalNotificationInfo overwrites. registerLoaclNotification schedules only after
 * setAgreeToTerm has stored true and while the system allows notifications. It skips codes found
 * in the notified list or already pending, and it records one past the highest scheduled code.
 * cancelAllLocalNotification cancels codes from 0 up to that bound and empties the notified list.
 * Every persisted value lives in one preferences file, while the channel id is held only in a
 * static field.
 */
package jp.co.obraria.android.lib.social;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.weltenia.commons.http.WelteniaAsyncHttpResponseHandler;
import com.weltenia.commons.log.WelteniaDLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotification {
	// ローカル通知情報保存用キー
	static final String PREFERENCES_FILE_NAME = "LocalNotification";
	/**
	 * Keys inside the preferences file: the consent flag, the notification JSON, the
	 * Gson-serialized list of notified codes, and the bound of request codes to cancel.
	 */
	static final String AGREEMENT_PUSH_DIALOG = "agreementPushDialog";
	static final String NOTIFICATION_INFO = "notificationInfo";
	static final String NOTIFIED_REQUEST_CODE_LIST = "notifiedRequestCodeList";
	static final String REGISTERED_ALARM_COUNT = "registeredAlarmCount";

	static final String TAG = "localNotification";

	/**
	 * Values of an entry's repeatFlg; only REPEAT_REGISTER_YES makes setAlarm repeat, so any other
	 * number, including 0, schedules a single alarm.
	 */
	static final int REPEAT_REGISTER_NO = 0;
	static final int REPEAT_REGISTER_YES = 1;

	// Alarmにセットするキー
	public static String KEY_ACTION = "LocalNotification";

	// RequestCode追加
	public static String KEY_REQUEST_CODE = "RequestCode";

	// PushMessage追加
	public static String KEY_PUSH_MESSAGE = "PushMessage";

	private static boolean isAgreeToTerm = false;
	/**
	 * Held only in memory, so after a process restart it is empty until
	 * setLocalNotificationChannelId runs again; below Android O it is never written.
	 */
	private static String localNotificationChannelId = "";

	/**
	 * apply() writes to disk in the background, but a later getAgreeToTerm already reads the new
	 * value.
	 */
	public static void setAgreeToTerm(Context c, boolean isAgree) {
		WelteniaDLog.d(Consts.TAG, TAG + "#setAgreeToTerm()"
			+ " context = " + c
			+ " isAgree = " + isAgree);

		SharedPreferences sp = c.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putBoolean(AGREEMENT_PUSH_DIALOG, isAgree);
		ed.apply();
	}

	public static boolean getAgreeToTerm(Context c) {
		WelteniaDLog.d(Consts.TAG, TAG + "#getAgreeToTerm()"
			+ " context = " + c);

		SharedPreferences sp = c.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		// Defaults to false, so registerLoaclNotification refuses to schedule until consent has
		// been stored at least once.
		return sp.getBoolean(AGREEMENT_PUSH_DIALOG, false);
	}

	/**
	 * ローカル通知した情報をAlarmへ登録
	 *
	 * @param c コンテキスト
	 * @param localNotificationJson ローカル通知情報のJsonStr
	 */
	public static void registerLoaclNotification(Context c, String localNotificationJson) {
		WelteniaDLog.d(Consts.TAG, TAG + "#registerLoaclNotification()"
			+ " context = " + c
			+ " localNotificationJson = " + localNotificationJson);

		if (c == null) {
			WelteniaDLog.d(Consts.TAG, TAG + "#registerLoaclNotification() context is null");
			return;
		}

		// プッシュ許諾ダイアログで拒否してる場合は何もしない
		if (!getAgreeToTerm(c)) {
			WelteniaDLog.d(Consts.TAG, TAG + "#registerLoaclNotification() Decline push dialog.");
			return;
		}

		// Checked after consent: even with consent stored, nothing is scheduled while
		// notifications are turned off for the app.
		if (!NotificationManagerCompat.from(c).areNotificationsEnabled()) {
			WelteniaDLog.d(Consts.TAG, TAG+ "#onReceive() Permission to notify PUSH is denied.");
			return;
		}

		AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			return;
		}

		if (TextUtils.isEmpty(localNotificationJson)) {
			// 引数が空の場合は保存済みの通知情報を使う
			localNotificationJson = getNotificationInfo(c);
		}

		WelteniaDLog.d(Consts.TAG, TAG + "#registerLoaclNotification() jsonStr = " + localNotificationJson);

		JSONObject jsonObj;
		try {
			// A missing key or wrong type anywhere throws JSONException and ends the whole loop;
			// entries after a malformed one are not scheduled, while alarms already set for
			// earlier entries stay set.
			jsonObj = new JSONObject(localNotificationJson);
			JSONArray jsonArray = jsonObj.getJSONArray("login");
			// The index i is the request code, so reordering the array changes which alarms count
			// as notified or already pending.
			for(int i=0; i<jsonArray.length(); i++) {
				JSONObject notificationObj = jsonArray.getJSONObject(i);

				int pushTime = notificationObj.getInt("pushTime");
				String pushMessage = notificationObj.getString("pushMessage");
				int repeatFlg = notificationObj.getInt("repeatFlg");
				WelteniaDLog.d(Consts.TAG, TAG + "#registerLoaclNotification()"
					+ " pushTime = " + pushTime
					+ " pushMessage = " + pushMessage
					+ " repeatFlg = " + repeatFlg);

				// 引数値が正常かチェック
				if (pushTime <= 0 || TextUtils.isEmpty(pushMessage)) {
					WelteniaDLog.d(Consts.TAG, TAG + "#registerLoaclNotification()"
						+ " Skipping due to insufficient parameters."
						+ " requestCode = " + i);
					continue;
				}

				// The notified check runs first, so setAlarm is reached only for codes not yet
				// notified; a false from setAlarm means an alarm is already pending, and the
				// stored bound is then not raised for this entry.
				if (isNotified(c, i) || !setAlarm(c, alarmManager, i, pushTime, pushMessage, repeatFlg)) {
					continue;
				}

				// The stored value is the bound of request codes cancelAllLocalNotification cancels,
				// starting at 0, so skipped entries before this one stay below it.
				int registeredAlarmCount = Math.max(getRegisteredAlarmCount(c), i + 1);
				// Example: with a stored bound of 2 and a newly scheduled entry at index 4, max(2,
				// 5) stores 5; a later entry at index 1 leaves it at 5, because the bound never
				// shrinks here.
				saveRegisteredAlarmCount(c, registeredAlarmCount);
			}
		} catch (JSONException e) {
			// The exception is recorded and not rethrown, so the caller cannot tell a partial
			// registration from a full one.
			Consts.saveException(e);
		}
	}

	/**
	 * 既存のローカル通知を全てキャンセルする
	 *
	 * @param c コンテキスト
	 */
	public static void cancelAllLocalNotification(Context c) {
		WelteniaDLog.d(Consts.TAG, TAG + "#cancelAllLocalNotification()"
			+ " context = " + c);

		if (c == null) {
			return;
		}

		AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			WelteniaDLog.d(Consts.TAG, TAG + "#cancelAllLocalNotification() Failed to release local notification.");
			return;
		}

		// The bound is re-read from preferences on every pass; codes below it that have no pending
		// alarm are only logged and skipped by cancelAlarm.
		for (int i = 0; i < getRegisteredAlarmCount(c); i++) {
			cancelAlarm(c, alarmManager, i);
		}

		// Resetting the bound and emptying the notified list lets the next
		// registerLoaclNotification schedule every entry again, starting from index 0.
		saveRegisteredAlarmCount(c, 0);

		saveNotifiedRequestCodeList(c, new ArrayList());
	}

	/**
	 * 通知済みRequestCodeかどうか (CustomAlarmReceiverが記録したリスト). LocalNotification and
	 * AddedLocalNotification share the list.
	 */
	static boolean isNotified(Context c, int requestCode) {
		// 過去に通知済みのRequestCodeリスト取得
		List nofifiedRequestCodeList = getNotifiedRequestCodeList(c);

		// 同じRequestCodeであれば重複チェック
		for(int j=0; j<nofifiedRequestCodeList.size(); j++) {
			// Gson reads the untyped list back with its numbers as Double, so each element is
			// unboxed as double and narrowed to int before the comparison.
			int notifiedRequestCode = (int)((double)nofifiedRequestCodeList.get(j));
			if (requestCode == notifiedRequestCode) {
				WelteniaDLog.d(Consts.TAG, TAG + "#registerLoaclNotification() Notified request code. k = " + j);
				WelteniaDLog.d(Consts.TAG, TAG + "#registerLoaclNotification()"
					+ " Skip alarm registration."
					+ " requestCode = " + requestCode);
				return true;
			}
		}
		// Also reached when nothing is stored yet, since the list is then empty and every code
		// counts as not notified.
		return false;
	}

	/**
	 * Schedules an alarm that makes CustomAlarmReceiver post pushMessage under requestCode. Returns
	 * false, scheduling nothing, when an alarm is already registered under the code.
	 */
	static boolean setAlarm(Context c, AlarmManager alarmManager, int requestCode, int pushTime, String pushMessage, int repeatFlg) {
		// 通知日時を設定
		Calendar cal = Calendar.getInstance();
		// The fire time is now plus pushTime seconds; for example, pushTime 3600 fires one hour
		// after registration.
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.SECOND, pushTime);

		// Receiver class, action and request code identify the PendingIntent; extras take no part
		// in that match, so a pending alarm's message is never replaced by a new one.
		Intent intent = new Intent(c.getApplicationContext(), CustomAlarmReceiver.class);
		intent.setAction(LocalNotification.KEY_ACTION);
		intent.putExtra(LocalNotification.KEY_REQUEST_CODE, requestCode);
		intent.putExtra(LocalNotification.KEY_PUSH_MESSAGE, pushMessage);

		// 登録済みチェック
		PendingIntent existingPendingIntent = PendingIntent.getBroadcast(
			c.getApplicationContext(),
			requestCode,
			intent,
			PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE ); // ALARMに既に設定済みのインテントを取得する
		// With FLAG_NO_CREATE the lookup returns null unless a matching PendingIntent still
		// exists, so a non-null result means this code was scheduled earlier and has not been
		// cancelled.
		if (existingPendingIntent != null) {
			WelteniaDLog.d(Consts.TAG, TAG + "#registerLoaclNotification()"
				+ " Skip since it is already registered."
				+ " requestCode = " + requestCode);
			return false;
		}

		// No matching PendingIntent existed at the check above, so this call creates a new one
		// carrying the current extras.
		PendingIntent pending = PendingIntent.getBroadcast(
			c.getApplicationContext(),
			requestCode,
			intent,
			PendingIntent.FLAG_IMMUTABLE ); // センド用のpendingIntent

		// アラーム登録
		if(repeatFlg == REPEAT_REGISTER_YES) {
			// pushTime is both the first delay and the interval: pushTime 86400 fires after one
			// day and then every 86400 * 1000 ms; the 1000L keeps the product in long, so large
			// pushTime values do not overflow int.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pushTime * 1000L, pending);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
		}
		return true;
	}

	/**
	 * 指定RequestCodeのアラームをキャンセルする
	 */
	static void cancelAlarm(Context c, AlarmManager alarmManager, int requestCode) {
		// Extras are left out because the match ignores them; the same class, action and request
		// code find the alarm that setAlarm created.
		Intent intent = new Intent(c.getApplicationContext(), CustomAlarmReceiver.class);
		intent.setAction(LocalNotification.KEY_ACTION);
		PendingIntent pending = PendingIntent.getBroadcast(
			c.getApplicationContext(),
			requestCode,
			intent,
			PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE ); // ALARMに設定済みのインテントを取得する
		if(pending == null) {
			WelteniaDLog.d(Consts.TAG, TAG + "#cancelAllLocalNotification()"
				+ " pending is null."
				+ " requestCode = " + requestCode);
			return;
		}
		// Cancelling the PendingIntent makes later FLAG_NO_CREATE lookups return null, so setAlarm
		// can schedule this code again; alarmManager.cancel removes the scheduled alarm itself.
		pending.cancel();
		alarmManager.cancel(pending);
		WelteniaDLog.d(Consts.TAG, TAG + "#cancelAllLocalNotification()"
			+ " Successful release of local notification."
			+ " requestCode = " + requestCode);
	}

	/**
	 * ローカル通知情報をSharedPreferencesに保存する
	 *
	 * @param c コンテキスト
	 * @param localNotificationJson ローカル通知情報のJsonStr
	 */
	public static void saveLocalNotificationInfo(Context c, String localNotificationJson) {
		WelteniaDLog.d(Consts.TAG, TAG + "#saveLocalNotificationInfo()"
			+ " context = " + c
			+ " localNotificationJson = " + localNotificationJson);

		// A null context or an empty string leaves the stored description unchanged, so a blank
		// argument cannot erase it.
		if(c == null || TextUtils.isEmpty(localNotificationJson)) {
			return;
		}

		saveNotificationInfo(c, localNotificationJson);
	}

	/**
	 * ローカル通知情報をnotificationApiに問い合わせて、結果をSharedPreferencesに保存する
	 *
	 * @param c コンテキスト
	 */
	public static void getLocalNotificationInfo(final Context c, final int apiType) {
		WelteniaDLog.d(Consts.TAG, TAG + "#getLocalNotificationInfo()"
			+ " context = " + c
			+ " apiType = " + apiType);

		if (c == null) {
			return;
		}

		// The request body is built by JsonUtils for the given apiType; the stored description
		// changes only later, in the onSuccess callback below.
		JSONObject localNotificationInfo = JsonUtils.createLocalNotificationInfoJson(c, apiType);
		JsonUtils.postJson(c, Consts.API_SET_URL, localNotificationInfo, new WelteniaAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] responseBody) {
				WelteniaDLog.d(Consts.TAG, TAG + "#getLocalNotificationInfo() Successful acquisition of latest local notification information.");

				try {
					JSONObject jsonObj = new JSONObject(new String(responseBody));
					WelteniaDLog.d(Consts.TAG, TAG + "#getLocalNotificationInfo()"
						+ " status = " + status
						+ ", jsonObj = " + jsonObj);

					// レスポンスの受け皿
					JSONObject header = jsonObj.getJSONObject("header");
					// The code checked is the status inside the JSON header, not the HTTP status;
					// only the data object of the first response element is saved, replacing the
					// previous description.
					int statusCode = header.getInt("status");
					if (statusCode == 200) {
						JSONArray response = jsonObj.getJSONArray("response");
						JSONObject innerJsonObj = response.getJSONObject(0);
						JSONObject data = innerJsonObj.getJSONObject("data");
						String jsonStr = data.toString();
						WelteniaDLog.d(Consts.TAG, TAG + "#getLocalNotificationInfo()"
							+ " Save notification Info."
							+ " jsonStr = " + jsonStr);

						if(!TextUtils.isEmpty(jsonStr)) {
							saveNotificationInfo(c, jsonStr);
						}
					}
				} catch (Exception e) {
					// Parse errors, missing keys or an empty response array all end here, and the
					// previously stored description stays in place.
					Consts.saveException(e);
				}
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed request only logs, so the stored description, or the resource default,
				// remains in use.
				WelteniaDLog.d(Consts.TAG, TAG + "#getLocalNotificationInfo() Failed to get the latest local notification information.");
			}
		});
	}

	/**
	 * 通知済みRequestCodeのリストをSharedPreferencesに保存する
	 *
	 * @param c コンテキスト
	 * @param notifiedRequestCodeList 通知済みRequestCodeリスト
	 */
	public static void saveNotifiedRequestCodeList(Context c, List notifiedRequestCodeList){
		WelteniaDLog.d(Consts.TAG, TAG + "#saveNotifiedRequestCodeList()"
			+ " context = " + c
			+ " notifiedRequestCodeList = " + notifiedRequestCodeList);

		SharedPreferences sp = c.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		// Written as a JSON array, so an empty list is stored as [] and reads back as an empty
		// list.
		ed.putString(NOTIFIED_REQUEST_CODE_LIST, new Gson().toJson(notifiedRequestCodeList));
		ed.apply();
	}

	/**
	 * 通知済みRequestCodeのリストをSharedPreferencesから読み込む
	 *
	 * @param c コンテキスト
	 */
	public static List getNotifiedRequestCodeList(Context c) {
		WelteniaDLog.d(Consts.TAG, TAG + "#getNotifiedRequestCodeList()"
			+ " context = " + c);

		SharedPreferences sp = c.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		String savedNotifiedRequestCodeListJson = sp.getString(NOTIFIED_REQUEST_CODE_LIST, null);
		// A missing entry or an empty string yields a new empty list rather than null, so callers
		// can iterate without a null check.
		if(!TextUtils.isEmpty(savedNotifiedRequestCodeListJson)) {
			// The raw TypeToken gives Gson no element type, so numbers come back as Double, which
			// isNotified accounts for.
			return new Gson().fromJson(savedNotifiedRequestCodeListJson, new TypeToken<List>(){}.getType());
		} else {
			return new ArrayList();
		}
	}

	public static void setLocalNotificationChannelId(String id) {
		// Below Android O the id is dropped, and the getter returns null there whatever was passed
		// in.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			localNotificationChannelId = id;
		}
	}

	public static String getLocalNotificationChannelId() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return localNotificationChannelId;
		} else {
			return null;
		}
	}

	/**
	 * アラーム登録した数をSharedPreferencesに保存する
	 *
	 * @param c コンテキスト
	 * @param alarmCount リクエストコード上限値
	 */
	private static void saveRegisteredAlarmCount(Context c, int alarmCount) {
		// The stored value is the highest scheduled request code plus one, read back as the upper
		// bound of request codes to cancel.
		WelteniaDLog.d(Consts.TAG, TAG + "#saveRegisteredAlarmCount()"
			+ " context = " + c
			+ " maxRequestCode = " + alarmCount);

		SharedPreferences sp = c.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putInt(REGISTERED_ALARM_COUNT, alarmCount);
		ed.apply();
	}

	/**
	 * アラーム登録した数をSharedPreferencesから読み込む
	 *
	 * @param c コンテキスト
	 */
	private static int getRegisteredAlarmCount(Context c) {
		WelteniaDLog.d(Consts.TAG, TAG + "#getRegisteredAlarmCount()"
			+ " context = " + c);

		SharedPreferences sp = c.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		// Defaults to 0, so when nothing is stored cancelAllLocalNotification cancels no alarms.
		return sp.getInt(REGISTERED_ALARM_COUNT, 0);
	}

	/**
	 * 通知情報をSharedPreferencesに保存する.
	 *
	 * @param c コンテキスト
	 * @param notificationInfo 通知情報
	 */
	private static void saveNotificationInfo(Context c, String notificationInfo) {
		WelteniaDLog.d(Consts.TAG, TAG + "#saveNotificationInfo()"
			+ " context = " + c
			+ " notificationInfo = " + notificationInfo);

		SharedPreferences sp = c.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putString(NOTIFICATION_INFO, notificationInfo);
		ed.apply();
	}

	/**
	 * 通知情報をSharedPreferencesから読み込む.
	 *
	 * @param c コンテキスト
	 */
	private static String getNotificationInfo(Context c) {
		WelteniaDLog.d(Consts.TAG, TAG + "#getNotificationInfo()"
			+ " context = " + c);

		SharedPreferences sp = c.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		// Until a description has been saved, the string resource default_local_notifycation_info
		// is returned, so registration can run before the first server reply.
		return sp.getString(NOTIFICATION_INFO, c.getResources().getString(R.string.default_local_notifycation_info));
	}
}
