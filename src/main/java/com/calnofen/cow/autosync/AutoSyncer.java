package com.calnofen.cow.autosync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.calnofen.cow.bean.CowConfig;
import com.calnofen.cowsdk.Client;

import io.swagger.client.ApiException;

/**
 * Broadcast receiver fired by the repeating alarm set in enableAutoSync; each delivery triggers
 * one full sync.
 */
public class AutoSyncer extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the broadcast is handled and the sync
        // runs, so the device does not sleep mid-sync.
        final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wl.acquire();
        // Keeps the broadcast, and so the process, active until the sync below is over.
        final PendingResult result = goAsync();

        Log.i("AutoSyncer", "syncing...");

        // Client must be initialised before getInstance is used on the background thread below.
        Client.init(CowConfig.Endpoint, context);
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // The context arrives as the single execute() argument.
                Context ctx = (Context) params[0];
                try {
                    Client.getInstance(ctx).syncAll(true);
                } catch (ApiException e) {
                    e.printStackTrace();
                } finally {
                    // Released once the sync is over, so the CPU stays awake until then.
                    wl.release();
                    result.finish();
                }
                return null;
            }
        }.execute(context);
    }

    /**
     * Request code 0 and the same Intent target must match disableAutoSync so cancel() finds this
     * alarm.
     */
    public static void enableAutoSync(Context context) {
        AlarmManager am = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
        Intent i = new Intent(context, AutoSyncer.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // first run five seconds from now, then every ten minutes
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (5 * 1000),
                AlarmManager.INTERVAL_HOUR / 6, pi);

    }

    /**
     * Builds a PendingIntent equal to the one in enableAutoSync (same component, request code 0)
     * so the alarm is cancelled.
     */
    public static void disableAutoSync(Context context) {
        Intent intent = new Intent(context, AutoSyncer.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
