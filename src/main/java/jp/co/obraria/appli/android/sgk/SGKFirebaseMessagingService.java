/*
 * Turns each incoming Firebase message's data payload into a system notification.
 * onMessageReceived copies the data map into a Bundle and passes it to SendNotification, which
 * reads the title and body keys and posts a notification that opens the app's launch activity. On
 * API 26 and later it first creates a high-importance channel and builds with
 * Notification.Builder; on older versions it uses NotificationCompat with the default notification
 * sound. Every notification uses the same ID, so a new one replaces the one still shown.
 */
package jp.co.obraria.appli.android.sgk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.daldelia.isweetysdk.R;

import java.util.Map;

public class SGKFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
    }

    /**
     * 受信時
     * @param message
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // Only the data payload is read; fields of a notification payload are not used here.
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        SendNotification(data);
    }


    /**
     * 通知表示
     *
     * @param data
     */
    private void SendNotification(Bundle data) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final Context context = getApplicationContext();
        // Tapping the notification opens this launch intent.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // A missing title falls back to a fixed title below, and a missing body to an empty
        // string.
        String title = data.getString("title");
        String msg = data.getString("body");
        Uri defalutSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel ID is fixed; on API 26 and later sound, lights and vibration come from
            // the channel settings, not from the builder.
            String chid = "SGKNotification";
            CharSequence name = "美男戰國◆穿越時空之戀";
            NotificationChannel mChannel = new NotificationChannel(chid, name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("美男戰國推播通知");
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);

            // The content PendingIntent is FLAG_IMMUTABLE, which apps targeting API 31 or later
            // must declare.
            Notification noti = new Notification.Builder(context)
                    .setSmallIcon(com.Isgame.ikemensgk2016.R.drawable.ic_push)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(title == null ? "美男戰國◆穿越時空之戀" : title)
                    .setContentText(msg == null ? "" : msg)
                    .setStyle(new Notification.BigTextStyle().bigText(msg == null ? "" : msg))
                    .setAutoCancel(true)
                    .setChannelId(chid)
                    .setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE))
                    .build();

            notificationManager.notify(123, noti);
        } else {
            // Older versions have no channels, so the default notification sound is set directly
            // on the builder.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(com.Isgame.ikemensgk2016.R.drawable.ic_push)
                    .setLargeIcon(largeIcon)
                    .setSound(defalutSoundUri)
                    .setContentTitle(title == null ? "美男戰國◆穿越時空之戀" : title)
                    .setContentText(msg == null ? "" : msg)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg == null ? "" : msg))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            notificationManager.notify(123, builder.build());
        }
    }
}
