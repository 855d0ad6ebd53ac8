/*
 * Handles alarm broadcasts carrying LocalNotification's action. It first records the request code
 * in the shared notified list, which registration checks so that the code is not scheduled again.
 * Only then, if notifications are enabled and permitted, does it post a notification titled with
 * the app label. Because the code is recorded before the permission checks, it counts as notified
 * even when nothing is shown.
 */
package jp.co.obraria.android.lib.social;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.weltenia.commons.log.WelteniaDLog;

import java.util.List;

/**
 * Receives the alarms set by LocalNotification and AddedLocalNotification, posts the local
 * notification and records its request code as notified.
 */
public class CustomAlarmReceiver extends BroadcastReceiver {
    static final String TAG = "CustomAlarmReceiver";

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !LocalNotification.KEY_ACTION.equals(intent.getAction())) {
            return;
        }
        // If the extra is missing the code is -1, and -1 is then recorded and used as the
        // notification id.
        int requestCode = intent.getIntExtra(LocalNotification.KEY_REQUEST_CODE, -1);
        String message = intent.getStringExtra(LocalNotification.KEY_PUSH_MESSAGE);
        WelteniaDLog.d(Consts.TAG, TAG + "#onReceive() requestCode = " + requestCode
                + " message = " + message);

        // 通知済みRequestCodeとして記録する (登録時の重複チェックに使われる)
        List notifiedRequestCodeList = LocalNotification.getNotifiedRequestCodeList(context);
        boolean recorded = false;
        // The raw list's elements are cast to Number and compared by int value, so any numeric
        // element type matches.
        for (Object code : notifiedRequestCodeList) {
            if (((Number) code).intValue() == requestCode) {
                recorded = true;
                break;
            }
        }
        // The code is added only when absent, which keeps the list free of duplicates; it is saved
        // only when it changes.
        if (!recorded) {
            notifiedRequestCodeList.add(requestCode);
            LocalNotification.saveNotifiedRequestCodeList(context, notifiedRequestCodeList);
        }

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (!manager.areNotificationsEnabled()) {
            WelteniaDLog.d(Consts.TAG, TAG + "#onReceive() Notifications are disabled.");
            return;
        }
        // The POST_NOTIFICATIONS runtime permission exists only from API 33; below that, the
        // enabled check alone decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !RuntimePermissionChecker.hasSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)) {
            WelteniaDLog.d(Consts.TAG, TAG + "#onReceive() Permission to notify PUSH is denied.");
            return;
        }

        PackageManager pm = context.getPackageManager();
        CharSequence title = context.getApplicationInfo().loadLabel(pm);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                LocalNotification.getLocalNotificationChannelId())
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        // タップでアプリを起動する
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            // Using the request code as the PendingIntent code keeps each notification's tap
            // intent distinct. FLAG_IMMUTABLE is required from API 31.
            builder.setContentIntent(PendingIntent.getActivity(context, requestCode, launchIntent,
                    PendingIntent.FLAG_IMMUTABLE));
        }

        // The request code is the notification id, so each scheduled entry has its own notification.
        manager.notify(requestCode, builder.build());
    }
}
