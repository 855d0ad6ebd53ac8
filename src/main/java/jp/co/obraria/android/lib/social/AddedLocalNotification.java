package jp.co.obraria.android.lib.social;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.weltenia.commons.log.WelteniaDLog;

import java.util.Calendar;
import java.util.List;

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

    static final int REQUEST_CODE_BASE = 1000;

    /**
     * ページから受け取ったローカル通知情報を保存する
     */
    public static void saveNotificationInfo(Context c, String notificationInfo) {
        WelteniaDLog.d(Consts.TAG, TAG + "#saveNotificationInfo() notificationInfo = " + notificationInfo);
        getPreferences(c).edit().putString(NOTIFICATION_INFO, notificationInfo).apply();
    }

    /**
     * 保存済みのローカル通知情報をAlarmへ登録する
     */
    @SuppressWarnings("rawtypes")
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

        String json = getPreferences(c).getString(NOTIFICATION_INFO, null);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONArray jsonArray = new JSONObject(json).getJSONArray("login");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject notificationObj = jsonArray.getJSONObject(i);
                int pushTime = notificationObj.getInt("pushTime");
                String pushMessage = notificationObj.getString("pushMessage");
                int repeatFlg = notificationObj.getInt("repeatFlg");
                int requestCode = REQUEST_CODE_BASE + i;

                if (pushTime <= 0 || TextUtils.isEmpty(pushMessage)) {
                    WelteniaDLog.d(Consts.TAG, TAG + "#registerLocalNotification() Skipping due to insufficient parameters."
                            + " requestCode = " + requestCode);
                    continue;
                }

                // 通知済みのRequestCodeは登録しない (CustomAlarmReceiverが記録する共通リスト)
                if (isNotified(LocalNotification.getNotifiedRequestCodeList(c), requestCode)) {
                    WelteniaDLog.d(Consts.TAG, TAG + "#registerLocalNotification() Notified request code. requestCode = " + requestCode);
                    continue;
                }

                Intent intent = new Intent(c.getApplicationContext(), CustomAlarmReceiver.class);
                intent.setAction(LocalNotification.KEY_ACTION);
                intent.putExtra(LocalNotification.KEY_REQUEST_CODE, requestCode);
                intent.putExtra(LocalNotification.KEY_PUSH_MESSAGE, pushMessage);

                if (PendingIntent.getBroadcast(c.getApplicationContext(), requestCode, intent,
                        PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
                    WelteniaDLog.d(Consts.TAG, TAG + "#registerLocalNotification() Skip since it is already registered."
                            + " requestCode = " + requestCode);
                    continue;
                }

                PendingIntent pending = PendingIntent.getBroadcast(c.getApplicationContext(), requestCode, intent,
                        PendingIntent.FLAG_IMMUTABLE);

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                cal.add(Calendar.SECOND, pushTime);

                if (repeatFlg == LocalNotification.REPEAT_REGISTER_YES) {
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pushTime * 1000L, pending);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
                }

                saveRegisteredAlarmCount(c, getRegisteredAlarmCount(c) + 1);
            }
        } catch (JSONException e) {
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
            Intent intent = new Intent(c.getApplicationContext(), CustomAlarmReceiver.class);
            intent.setAction(LocalNotification.KEY_ACTION);
            PendingIntent pending = PendingIntent.getBroadcast(c.getApplicationContext(), REQUEST_CODE_BASE + i,
                    intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pending == null) {
                continue;
            }
            pending.cancel();
            alarmManager.cancel(pending);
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
        saveRegisteredAlarmCount(c, 0);
    }

    @SuppressWarnings("rawtypes")
    private static boolean isNotified(List notifiedRequestCodeList, int requestCode) {
        for (Object code : notifiedRequestCodeList) {
            if (((Number) code).intValue() == requestCode) {
                return true;
            }
        }
        return false;
    }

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
        return getPreferences(c).getInt(REGISTERED_ALARM_COUNT, 0);
    }

    private static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }
}
