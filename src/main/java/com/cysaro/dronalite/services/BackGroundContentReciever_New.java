/*
 * Sticky service that, while seamless data is allowed, sends the device's pending data from
 * DownloadDatabase through ApiClient once every five days on a Timer. onDestroy stops the timer
 * and always sets an alarm that restarts the service five days later, and the new onCreate starts
 * the timer again.
 */
package com.cysaro.dronalite.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cysaro.dronalite.Utils.Utils;

import app.net.ApiClient;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.core.AppState;

import java.util.Timer;
import java.util.TimerTask;

public class BackGroundContentReciever_New extends Service {
    public Timer contentTimer;
    /**
     * Set by the timer task so stopTimer can interrupt the sleeping thread; it is volatile because
     * it is shared across threads.
     */
    private volatile Thread timerThread;
    public long intervalMillis;
    public Context appContext;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void triggerContentSend(BackGroundContentReciever_New backGroundContentReciever) {
        backGroundContentReciever.sendPendingData();
    }

    public static long getIntervalMillis(BackGroundContentReciever_New backGroundContentReciever) {
        return backGroundContentReciever.intervalMillis;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppSessionTracker.initialize(this);
        return START_STICKY;
    }

    @Override
    public void onLowMemory() {
        Utils.logError(9008, "Low Memory", AppState.getInstance().getDeviceId(this), this, null);
    }

    public final void sendPendingData() {

        // The pending data for this device is read and handed to ApiClient as it is.
        final String deviceId = AppState.getInstance().getDeviceId(appContext);
        final String pendingData = DownloadDatabase.getInstance().getPendingData(deviceId);

        new ApiClient(appContext).sendData(appContext,pendingData);

    }

    public final void scheduleAlarm() {
        Intent intent = new Intent();
        intent.setClass(this, BackGroundContentReciever_New.class);
        // The alarm restarts this service after 5 * 24 * 3600 * 1000L = 432000000 ms, five days;
        // the L suffix keeps the arithmetic in long.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Schedule the alarm!
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5 * 24 * 3600 * 1000L, pendingIntent);


    }

    @Override
    public void onCreate() {

        super.onCreate();
        try {

            appContext = this;
            AppSessionTracker.initialize(this);
            // When seamless data is not allowed, no timer is created and contentTimer stays null,
            // which stopTimer tolerates.
            if (Utils.canUseSeamlessData(this)) {

                AppState.getInstance().getDeviceId(this);
                contentTimer = new Timer();


                // five days
                long interval = 5 * 24 * 3600 * 1000;
                // 5 * 24 * 3600 * 1000 = 432000000 fits in an int, so the int product widens to
                // the correct long.
                intervalMillis = interval;

                // startTimer must run after intervalMillis is set, because it becomes the
                // fixed-rate period.
                startTimer();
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


    @Override
    public void onDestroy() {
        try {
            stopTimer();
            // The restart alarm is set on every destroy, whether or not seamless data is allowed.
            scheduleAlarm();
        } catch (Exception e) {
            Utils.logException(e, "", "");
        } catch (Error e) {
            Log.d("", e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        AppSessionTracker.initialize(this);
    }

    public final void startTimer() {

        contentTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                timerThread = Thread.currentThread();
                try {
                    if (Utils.canUseSeamlessData(BackGroundContentReciever_New.this)) {

                        BackGroundContentReciever_New.triggerContentSend(BackGroundContentReciever_New.this);
                        // The sleep keeps the Timer thread busy for another full interval after
                        // each send, until stopTimer interrupts it.
                        Thread.sleep(getIntervalMillis(BackGroundContentReciever_New.this));
                    }
                } catch (Exception exception) {
                    Utils.logMessage("e", getClass().getSimpleName(), "ContentIntervalTimer InterruptedException" + exception.toString());
                }

            }
        }, 0, intervalMillis);
    }


}
