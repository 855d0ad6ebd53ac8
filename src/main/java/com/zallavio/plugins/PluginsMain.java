/*
 * Schedules local-push alarms from a server JSON reply and shows update and maintenance dialogs. A
 * single instance, made by Plugins, stores the first context and the alarm service in static
 * fields. Every static dialog and launch method also reads those fields, so Plugins must run
 * before any of them. setAlart walks response[0].data.pushdata. Each "default" entry becomes a
 * wall-clock alarm and each "sevendaysreturn" entry a six-day alarm, all firing LocalPusher with
 * the message in its "msg" extra.
 */
package com.zallavio.plugins;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginsMain
{
    public static String Domain = "";
    public static final String PLUGINFILENAME = "com_zallavio_plugins";
    private static AlarmManager alarmMgr;
    private static Context context;
    private static boolean isNeedUpdated;
    public static boolean isNeedUpdated_Purchase;
    private static PluginsMain instance = null;
    /**
     * Fixed request code, so each return alarm replaces the one set before it.
     */
    private static final int REVANANTREQUESTCODE = 1;
    private static final String LOG_TAG = "PluginsMain";

    private PluginsMain(Context mainContext)
    {
        context = mainContext;
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        isNeedUpdated = false;
        isNeedUpdated_Purchase = false;
    }

    /**
     * Lazily builds the single instance; later calls return it and ignore their context argument,
     * so the first context stays in use.
     */
    public static PluginsMain Plugins(Context mainContext)
    {
        if(instance==null)
        {
            instance = new PluginsMain(mainContext);
        }
        return instance;
    }

    public void setAlart(String inAlartJson)
    {
        try
        {
            JSONObject json = new JSONObject(inAlartJson);
            // A missing or null "response" is taken as maintenance and shows the blocking alert
            // instead of scheduling anything.
            if(!json.isNull("response"))
            {
                JSONArray res = json.getJSONArray("response");

                JSONObject jbData = res.getJSONObject(0).getJSONObject("data");
                if(jbData.getBoolean("valid"))
                {
                    JSONObject localPushData = jbData.getJSONObject("pushdata");
                    
                    // 當前一段時間的排程
                    JSONArray localPushes = localPushData.getJSONArray("default");
                    // The index is passed on so each entry gets its own request code.
                    for (int i = 0; i < localPushes.length(); i++)
                    {
                        JSONObject localPush = localPushes.getJSONObject(i);
                        setAlarm(localPush,i);
                    }
                    
                    // 七天登入排程
                    JSONArray sevenDaysReturns = localPushData.getJSONArray("sevendaysreturn");
                    // All entries share one request code, so after the loop only the last entry's
                    // message remains scheduled.
                    for (int i = 0; i < sevenDaysReturns.length(); i++)
                    {
                        JSONObject sevenDaysReturn = sevenDaysReturns.getJSONObject(i);
                        setRevanantreAlarm(sevenDaysReturn);
                    }
                }
                else
                {
                    String msg = jbData.getString("msg");
                    Log.d(LOG_TAG, "Fetch LP list error msg:"+msg);
                }
            }
            else
            {
                showMainteAlert();
            }
        }
        catch (JSONException e)
        {
            // A structural error in the reply stops parsing, but alarms already set stay set.
            e.printStackTrace();
        }
    }

    private void setRevanantreAlarm(JSONObject sevenDaysReturn)
    {
        try {
            String msg = sevenDaysReturn.getString("message");
            
            Intent intent = new Intent();
            intent.setClass(context.getApplicationContext(), LocalPusher.class);
            intent.putExtra("msg", msg);
            PendingIntent pi = PendingIntent.getService(context, REVANANTREQUESTCODE, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Six days is 6*24*60*60*1000 = 518,400,000 ms, within int range. Elapsed-realtime
            // timing is not shifted by wall-clock changes and wakes the device.
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 6 * 24 * 60 * 60 * 1000,
                    pi);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects "date" as yyyyMMdd and "datetime" as HHmm. The request code is i+333, so entry 0
     * uses 333 and entry 1 uses 334, and a later call with the same index replaces that alarm.
     */
    private void setAlarm(JSONObject localPush, int i)
    {
        try {
            String time = localPush.getString("datetime");
            String msg = localPush.getString("message");
            String date = localPush.getString("date");
            
            Intent intent = new Intent();
            intent.setClass(context.getApplicationContext(), LocalPusher.class);
            intent.putExtra("msg", msg);
            PendingIntent pi = PendingIntent.getService(context, (i+333), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // For "0930" as datetime, hour becomes "09" and minute "30"; day is everything after
            // the sixth character of date. Only JSONException is caught here, so short or
            // non-digit strings throw out of this method.
            String year = date.substring(0, 4);
            String month = date.substring(4, 6);
            String day = date.substring(6);
            String hour = time.substring(0, 2);
            String min = time.substring(2);
            Log.d(LOG_TAG, year+" " + month+" " + day+" " + hour+" " + min+": " + msg);

            Calendar schedule = Calendar.getInstance();
            schedule.setTimeInMillis(System.currentTimeMillis());
            schedule.set(Calendar.YEAR, Integer.parseInt(year));
            // Calendar months run from zero, so month "01" maps to index 0.
            schedule.set(Calendar.MONTH, Integer.parseInt(month)-1 );
            schedule.set(Calendar.DATE, Integer.parseInt(day));
            schedule.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            schedule.set(Calendar.MINUTE, Integer.parseInt(min));
            schedule.set(Calendar.SECOND, 0);
            
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTimeInMillis(System.currentTimeMillis());
            // Times already past are skipped, since an RTC alarm set in the past would fire at
            // once.
            if( schedule.before(currentTime) )
            {
                return;
            }
            else
            {
                // The Calendar uses the default time zone, so the fields are read as local time
                // and turned into UTC millis for RTC_WAKEUP.
                alarmMgr.set(AlarmManager.RTC_WAKEUP, schedule.getTimeInMillis(), pi);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gate read by showUpdateAlert, which shows nothing until this is set true.
     */
    public static void setNeedUpdate(boolean status)
    {
        isNeedUpdated = status;
    }
    
    public static void setNeedUpdate_Purchase(boolean status)
    {
    	isNeedUpdated_Purchase = status;
    }

    /**
     * Shows a non-cancelable dialog only while the update flag is set. Its button opens url when
     * isBrowser is true and otherwise the store page.
     */
    public static void showUpdateAlert(final boolean isBrowser, final String url)
    {
        if(isNeedUpdated)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("遊戲更新");
            builder.setMessage("美男戰國新版本發佈囉！\n趕快升級體驗更多貼心功能吧！");
            builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if( isBrowser )
                    {
                    	launchBrowser(url);
                    }
                    else
                    {
                    	launchGLStore();
                    }
                }
            }).setCancelable(false);
            builder.show();
        }
    }

    /**
     * Non-cancelable, so the only way out is the button, which restarts the app.
     */
    public static void showMainteAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("維護中");
        builder.setMessage("美男戰國◆穿越時空之戀維護中，\n請耐心等待！\n※更多詳情，請關注美男戰國粉絲團。");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                restartApp();
            }
        }).setCancelable(false);
        builder.show();
    }

    /**
     * Tries the store's market: scheme first; if no activity handles it, falls back to the https
     * store page for the same package.
     */
    private static void launchGLStore()
    {
    	String packageName = context.getPackageName();
    	try {
    		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    	} 
    	catch(ActivityNotFoundException anfe) {
    		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    	}
    }
    
    private static void launchBrowser(final String url) 
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
    
    /**
     * Starts a fresh task at the launcher activity, then ends the process. The start must come
     * first, since nothing runs after exit.
     */
    public static void restartApp()
    {

            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            ComponentName componentName = intent.getComponent();
            // makeRestartActivityTask clears the existing task so the launcher activity starts as
            // its root.
            Intent mainIntent = Intent.makeRestartActivityTask(componentName);
            context.startActivity(mainIntent);
            Runtime.getRuntime().exit(0);

    }
}
