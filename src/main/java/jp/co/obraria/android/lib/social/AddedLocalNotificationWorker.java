/*
 * WorkManager job that schedules the saved page notifications using the application context, and
 * always reports success, even when registration returned early or hit a JSON error.
 */
package jp.co.obraria.android.lib.social;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Registers the AddedLocalNotification alarms when MainActivity loses focus.
 */
public class AddedLocalNotificationWorker extends Worker {

    public AddedLocalNotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        AddedLocalNotification.registerLocalNotification(getApplicationContext());
        return Result.success();
    }
}
