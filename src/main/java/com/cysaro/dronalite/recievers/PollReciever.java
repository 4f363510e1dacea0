/*
 * Drives periodic sync through a repeating alarm. startAlarm arms a broadcast back to this
 * receiver with ACTION_POLL every five minutes, and onReceive enqueues DownloadUploadSyncService
 * work with that intent. Because the poll intent carries no "serviceName" extra, the service runs
 * both upload and download sync. cancelAlarm builds an identical PendingIntent so the alarm
 * manager matches and removes the alarm startAlarm set.
 */
package com.cysaro.dronalite.recievers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.DownloadUploadSyncService;

import java.util.Calendar;

/**
 * The polling alarm's broadcast hands the sync to DownloadUploadSyncService; every other broadcast
 * re-arms the alarm.
 */
public class PollReciever extends BroadcastReceiver {

    public static final String ACTION_POLL = "com.cysaro.dronalite.action.POLL_SYNC";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (ACTION_POLL.equals(intent.getAction())) {
            // Job ID 1005 identifies this work to JobIntentService; every enqueue for the same
            // service class must use the same ID.
            JobIntentService.enqueueWork(context, DownloadUploadSyncService.class, 1005, intent);
        } else {
            startAlarm(context);
        }
    }

    public static void startAlarm(final Context context) {
        final Calendar cal = Calendar.getInstance();
        final Intent pollIntent = new Intent(context, PollReciever.class).setAction(ACTION_POLL);
        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pollPIntent = PendingIntent.getBroadcast(context, 0, pollIntent, 0);
        // RTC starts at the current time and fires every 5 * 60 * 1000 = 300000 ms. RTC does not
        // wake the device, so alarms due while it sleeps are delivered when it next wakes.
        alarmMgr.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), 5 * 60 * 1000, pollPIntent);
        Utils.logMessage("e", "Polling Activity:", "Alarm Started");
    }

    public static void cancelAlarm(final Context context) {
        try {
            final Intent pollIntent = new Intent(context, PollReciever.class).setAction(ACTION_POLL);
            final PendingIntent pollPIntent = PendingIntent.getBroadcast(context, 0, pollIntent, 0);
            final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr != null) {
                alarmMgr.cancel(pollPIntent);
            }
        } catch (final Exception e1) {
            Utils.logException(e1, "cancelAlarm", "PollReciever");
        }
    }
}
