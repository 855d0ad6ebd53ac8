/*
 * Posts a local notification from a background IntentService, using the text carried in the "msg"
 * extra of each delivered intent. onCreate fetches the notification manager first. Each queued
 * intent then goes through onHandleIntent to handleCommand and createNotification, which builds
 * the notification and posts it under one shared id, so a new message replaces the one still
 * shown.
 */
package com.zallavio.plugins;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import jp.co.obraria.android.lib.social.R;

public class LocalPusher extends IntentService 
{
	private static String LOG_TAG = "com.zallavio.plugins.LocalPusher";
	/**
	 * Set in onCreate, which the service runs before any onHandleIntent call, so
	 * createNotification can rely on it.
	 */
	NotificationManager mNM;
	
	/**
	 * Reused for every post, so the system keeps only the latest notification from this service.
	 */
	public static final int NOTIFICATION_ID = 1;

	public LocalPusher() 
	{
		super("LocalPusher");
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}
	
	private void handleCommand(Intent intent) 
	{
		// A null intent, or one without "msg", still yields a notification, with a fixed fallback
		// text.
		if(intent!=null && intent.hasExtra("msg") )
		{
		    createNotification(intent.getStringExtra("msg"));
		}
		else
		{
		    createNotification("內文錯誤");
		}

	}
	
	private void createNotification(String inMsg)
	{
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());

		// Tapping the notification opens the app's launcher activity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// From Android 8.0 a notification without an existing channel is not shown (App creates this one).
		builder.setChannelId(getString(R.string.local_notification_channel_id));
		builder.setSmallIcon(R.drawable.app_icon);
		builder.setLights(0xff0000ff, 1000, 300);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		
		builder.setStyle( new NotificationCompat.BigTextStyle().bigText(inMsg) );
		String title = null;

		// If the app label lookup fails, title stays null and the notification is still built and
		// posted.
		try {
			PackageManager pm = this.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(
					this.getApplicationContext().getPackageName(), 0);
			title = ai.loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		builder.setContentTitle(title);
		builder.setTicker(title+":"+inMsg);
		builder.setContentText(inMsg);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentIntent(contentIntent);
		Notification notification = builder.build();
		
		mNM.notify(NOTIFICATION_ID, notification);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Log.d(LOG_TAG, "onHandleIntent");
		handleCommand(intent);
	}

}
