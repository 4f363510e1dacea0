/*
 * Sticky service that repeatedly fetches content while seamless data is allowed. onCreate reads
 * the configured interval and starts a Timer whose task calls sendContent, which posts the device
 * ID, channel name and app details to Utils.fetchContent. When seamless data is not allowed,
 * storeOrSendDate saves or compares the current date instead. On destroy the timer stops and,
 * unless the offline or low-battery preferences are set, an alarm restarts the service ten seconds
 * later.
 */
package com.cysaro.dronalite.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.recievers.AlarmReciever;
import com.cysaro.wipro.R;

import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.core.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BackGroundContentReciever extends Service {
    public Timer contentTimer;
    /**
     * Thread currently running the timer task, kept so stopTimer can interrupt its sleep. It is
     * volatile because it is written on the timer thread and read on the main thread.
     */
    private volatile Thread timerThread;
    public String deviceId;
    public Context appContext;

    public static boolean syncInProgress;
    /**
     * sendPending is only cleared in sendContent, after fetchContent returns without an exception.
     */
    public static boolean sendPending;

    public long intervalMillis;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void triggerContentSend(BackGroundContentReciever backGroundContentReciever) {
        backGroundContentReciever.sendContent();
    }

    public static long getIntervalMillis(BackGroundContentReciever backGroundContentReciever) {
        return backGroundContentReciever.intervalMillis;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppSessionTracker.initialize(this);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and restarts the timer.
        return START_STICKY;
    }

    @Override
    public void onLowMemory() {
        Utils.logError(9008, "Low Memory", AppState.getInstance().getDeviceId(this), this, null);
    }

    public final void sendContent() {

        // Without seamless data nothing is sent, and the date bookkeeping in storeOrSendDate runs
        // instead.
        if (Utils.canUseSeamlessData(appContext)) {
            try {
                String dId = AppState.getInstance().getDeviceId(appContext);
                String cName = DownloadDatabase.getInstance().getChannelName(dId, appContext);

                final JSONObject jsonObj = new JSONObject();
                jsonObj.put("did", dId).put("channame", cName).put("appversion", getResources().getString(R.string.version_name)).put("appname", getResources().getString(R.string.app_name)).toString();

                Utils.fetchContent(jsonObj.toString(), appContext, true);

                sendPending = false;
            } catch (Error e) {
                Log.d("", e.getMessage());
            } catch (Exception ex) {
                Utils.logException(ex, "", "");
            }

        } else {
            storeOrSendDate();
        }

    }

    public final void scheduleAlarm() {
        Intent intent = new Intent();
        intent.setClass(this, BackGroundContentReciever.class);
        // The alarm fires a PendingIntent that starts this service again.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Schedule the alarm!
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000L, pendingIntent);


    }

    @Override
    public void onCreate() {

        super.onCreate();
        try {
            appContext = this;
            AppSessionTracker.initialize(this);
            if (Utils.canUseSeamlessData(this)) {

                deviceId = AppState.getInstance().getDeviceId(this);
                contentTimer = new Timer();

                // The stored setting is an index into R.array.percentarray, whose entry is parsed
                // as the interval in minutes.
                int value = DownloadDatabase.getInstance().readIntSetting("getcontent_time_settings", "settings_table", deviceId);
                final String[] dataArray = getResources().getStringArray(R.array.percentarray);
                value = Integer.parseInt(dataArray[value]);

                // value is in minutes
                intervalMillis = value * 6 * 10000;

                // value * 6 * 10000 equals value * 60000, converting minutes to milliseconds, so
                // an entry of 5 gives 300000 ms. startTimer must follow that assignment because it
                // uses intervalMillis as the period.
                startTimer();
            } else {
                storeOrSendDate();
            }
        } catch (Error e) {
            Log.d("", e.getMessage());
        } catch (Exception ex) {
            Utils.logException(ex, "", "");
        }

    }

    public final void stopTimer() {
        if (contentTimer != null) {
            contentTimer.cancel();
        }
        Thread thread = timerThread;
        if (thread != null) {
            thread.interrupt();
        }

    }

    public final void storeOrSendDate() {
        String systemCurrentTime = new SimpleDateFormat(getResources().getString(R.string.standard_date_format)).format(new Date());
        // When the stored time is empty, the current time is saved. Otherwise the stored time is
        // compared only if it is not "9" and no AlarmReciever alarm exists.
        if (DownloadDatabase.getInstance().getStoredTime().equals("")) {
            DownloadDatabase.getInstance().saveStoredTime(systemCurrentTime);

        } else if (!DownloadDatabase.getInstance().getStoredTime().equalsIgnoreCase("9")) {
            Intent intent = new Intent(this, AlarmReciever.class);
            // FLAG_NO_CREATE returns null instead of creating the PendingIntent, so a null result
            // means no matching AlarmReciever alarm is set.
            PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE);
            boolean isAlarm = (sender != null);// To check alarm is created
            if (!isAlarm) {
                Utils.getTimeDifference(DownloadDatabase.getInstance().getStoredTime(), systemCurrentTime, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            stopTimer();
            if (Utils.canUseSeamlessData(this)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                String atOffline = prefs.getString("atOffline", "0");
                String atLowBattery = prefs.getString("atBatteryLow", "0");
                // Both preferences default to "0", and the restart alarm is scheduled only when
                // both are still "0".
                boolean isSetAlarm = !atOffline.equalsIgnoreCase("0") || !atLowBattery.equalsIgnoreCase("0");
                if (!isSetAlarm) {
                    scheduleAlarm();
                }
            } else {
                storeOrSendDate();
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } catch (Error e) {
            Log.d("", e.getMessage());
        }
        // super.onDestroy runs last, after the timer is stopped and any restart alarm is set.
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        AppSessionTracker.initialize(this);
    }

    public final void startTimer() {

        // A delay of 0 runs the first send immediately; later runs are spaced by intervalMillis.
        contentTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // Recorded on each run, so stopTimer interrupts whichever thread is sleeping.
                timerThread = Thread.currentThread();
                try {
                    if (Utils.canUseSeamlessData(BackGroundContentReciever.this)) {
                        BackGroundContentReciever.triggerContentSend(BackGroundContentReciever.this);
                        // The sleep holds the Timer's single thread for a full interval after each
                        // send. An interrupt from stopTimer ends it and lands in the catch below.
                        Thread.sleep(getIntervalMillis(BackGroundContentReciever.this));
                    }
                } catch (Exception exception) {
                    Utils.logMessage("e", getClass().getSimpleName(), "ContentIntervalTimer InterruptedException" + exception.toString());
                }

            }
        }, 0, intervalMillis);
    }


}
