/*
 * Stores the page's local-notification JSON in its own preferences file, later turns each usable
 * entry into an alarm, and cancels those alarms again. saveNotificationInfo must run before
 * registerLocalNotification has anything to schedule. A registered-alarm counter in the same file
 * goes up by one for each alarm set, and is reset by OnceRegisteredAlarmCountClear and
 * cancelAllLocalNotification. When cancelling, that counter and the number of saved entries
 * together decide how many request codes to clear.
 */
package jp.co.obraria.android.lib.social;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.weltenia.commons.log.WelteniaDLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local notifications set by the page (androidNotification.jsiSetLocalNotification). Kept in the
 * "AddedLocalNotification" preferences file in LocalNotification's format
 * {"login":[{pushTime, pushMessage, repeatFlg}]}, scheduled through CustomAlarmReceiver with
 * request codes REQUEST_CODE_BASE + index so they never meet LocalNotification's 0..N-1.
 */
public class AddedLocalNotification {
    static final String PREFERENCES_FILE_NAME = "AddedLocalNotification";
    static final String NOTIFICATION_INFO = "notificationInfo";
    static final String REGISTERED_ALARM_COUNT = "registeredAlarmCount";

    static final String TAG = "addedLocalNotification";

    /**
     * Entry i gets request code 1000 + i: the third entry (i = 2) gets 1002, and cancelling with a
     * count of 3 clears 1000, 1001 and 1002.
     */
    static final int REQUEST_CODE_BASE = 1000;

    /**
     * ページから受け取ったローカル通知情報を保存する
     */
    public static void saveNotificationInfo(Context c, String notificationInfo) {
        WelteniaDLog.d(Consts.TAG, TAG + "#saveNotificationInfo() notificationInfo = " + notificationInfo);
        // The string is stored unchecked, so malformed JSON only shows up when registering.
        // apply() updates the in-memory preferences at once, so a registration right after this
        // call reads the new value.
        getPreferences(c).edit().putString(NOTIFICATION_INFO, notificationInfo).apply();
    }

    /**
     * 保存済みのローカル通知情報をAlarmへ登録する
     */
    public static void registerLocalNotification(Context c) {
        WelteniaDLog.d(Consts.TAG, TAG + "#registerLocalNotification()");

        // Same conditions as LocalNotification.registerLoaclNotification.
        if (!LocalNotification.getAgreeToTerm(c)) {
            WelteniaDLog.d(Consts.TAG, TAG + "#registerLocalNotification() Decline push dialog.");
            return;
        }
        if (!NotificationManagerCompat.from(c).areNotificationsEnabled()) {
            WelteniaDLog.d(Consts.TAG, TAG + "#registerLocalNotification() Permission to notify PUSH is denied.");
            return;
        }
        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        // With no saved info, or an empty string, nothing is scheduled and the counter is left as
        // it was.
        String json = getPreferences(c).getString(NOTIFICATION_INFO, null);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            // A missing "login" array, or a missing or non-numeric field in any entry, throws and
            // ends the whole loop. Alarms already set for earlier entries stay registered.
            JSONArray jsonArray = new JSONObject(json).getJSONArray("login");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject notificationObj = jsonArray.getJSONObject(i);
                int pushTime = notificationObj.getInt("pushTime");
                String pushMessage = notificationObj.getString("pushMessage");
                int repeatFlg = notificationObj.getInt("repeatFlg");
                // The code comes from the entry's position, so saving a reordered array gives the
                // same message a different request code.
                int requestCode = REQUEST_CODE_BASE + i;

                // A skipped entry still uses up its index, so later entries keep their codes.
                if (pushTime <= 0 || TextUtils.isEmpty(pushMessage)) {
                    WelteniaDLog.d(Consts.TAG, TAG + "#registerLocalNotification() Skipping due to insufficient parameters."
                            + " requestCode = " + requestCode);
                    continue;
                }

                // 通知済みのRequestCode (CustomAlarmReceiverが記録する共通リスト) と登録済みのものは登録しない
                if (LocalNotification.isNotified(c, requestCode)
                        || !LocalNotification.setAlarm(c, alarmManager, requestCode, pushTime, pushMessage, repeatFlg)) {
                    continue;
                }

                // The counter is read and written again for every alarm; if all three entries are
                // set, it grows by 3.
                saveRegisteredAlarmCount(c, getRegisteredAlarmCount(c) + 1);
            }
        } catch (JSONException e) {
            // The JSON error is recorded and the method returns normally, so callers cannot tell
            // it apart from success.
            Consts.saveException(e);
        }
    }

    /**
     * 登録済みのローカル通知を全てキャンセルする
     */
    public static void cancelAllLocalNotification(Context c) {
        WelteniaDLog.d(Consts.TAG, TAG + "#cancelAllLocalNotification()");

        AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        // The count is cleared at every MainActivity start, so the saved entries also bound the
        // codes to cancel: alarms left by an earlier process are found too.
        int count = Math.max(getRegisteredAlarmCount(c), getSavedEntryCount(c));
        for (int i = 0; i < count; i++) {
            LocalNotification.cancelAlarm(c, alarmManager, REQUEST_CODE_BASE + i);
        }

        // The notified list is shared with LocalNotification, whose cancelAllLocalNotification
        // (called beside this one) clears it.
        saveRegisteredAlarmCount(c, 0);
    }

    /**
     * 起動時に登録済みアラーム数をクリアする
     */
    public static void OnceRegisteredAlarmCountClear(Context c) {
        WelteniaDLog.d(Consts.TAG, TAG + "#OnceRegisteredAlarmCountClear()");
        // Only the counter is reset; the saved JSON and any set alarms are left alone.
        saveRegisteredAlarmCount(c, 0);
    }

    /**
     * Counts every saved entry, including ones registration would skip. Missing or malformed JSON
     * gives 0.
     */
    private static int getSavedEntryCount(Context c) {
        String json = getPreferences(c).getString(NOTIFICATION_INFO, null);
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        try {
            return new JSONObject(json).getJSONArray("login").length();
        } catch (JSONException e) {
            return 0;
        }
    }

    private static void saveRegisteredAlarmCount(Context c, int alarmCount) {
        getPreferences(c).edit().putInt(REGISTERED_ALARM_COUNT, alarmCount).apply();
    }

    private static int getRegisteredAlarmCount(Context c) {
        // Gives 0 when no count has been saved yet.
        return getPreferences(c).getInt(REGISTERED_ALARM_COUNT, 0);
    }

    private static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }
}
