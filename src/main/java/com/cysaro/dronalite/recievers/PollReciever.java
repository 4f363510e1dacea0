package com.cysaro.dronalite.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.DownloadUploadSyncService;

import java.util.Calendar;

/**
 * Every broadcast re-arms the polling alarm.
 */
public class PollReciever extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        startAlarm(context);
    }

    /**
     * Repeats from now every 5 * 60 * 1000 = 300,000 ms (5 minutes). RTC does not wake the device,
     * so alarms wait until it is awake. The same intent and request code 0 replace any earlier
     * alarm.
     */
    public static void startAlarm(final Context context) {
        final Calendar cal = Calendar.getInstance();
        final Intent pollIntent = new Intent(context, DownloadUploadSyncService.class);
        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pollPIntent = PendingIntent.getService(context, 0, pollIntent, 0);
        alarmMgr.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), 5 * 60 * 1000, pollPIntent);
        Utils.logMessage("e", "Polling Activity:", "Alarm Started");
    }

    /**
     * Must build the same intent with request code 0 as startAlarm, or the PendingIntent will not
     * match and nothing is cancelled.
     */
    public static void cancelAlarm(final Context context) {
        try {
            final Intent pollIntent = new Intent(context, DownloadUploadSyncService.class);
            final PendingIntent pollPIntent = PendingIntent.getService(context, 0, pollIntent, 0);
            final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr != null) {
                alarmMgr.cancel(pollPIntent);
            }
        } catch (final Exception e1) {
            Utils.logException(e1, "cancelAlarm", "PollReciever");
        }
    }
}
