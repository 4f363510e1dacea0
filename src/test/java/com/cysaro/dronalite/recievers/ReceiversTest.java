/*
 * Drives the app's broadcast receivers directly or through real broadcasts and checks their
 * effects through Robolectric shadows. A boot broadcast must arm a repeating RTC alarm every 5
 * minutes. Firing it must leave a pending job for the sync service, and running that service's
 * work sends a queued upload once and empties the upload list. Other tests cover cancelling the
 * poll alarm, the time-changed flag on and off line, and the share intent a custom-tab action
 * starts.
 */
package com.cysaro.dronalite.recievers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.DownloadUploadSyncService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.BackendServer;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import testsupport.FreshProcess;
import testsupport.ReceivedRequests;
import testsupport.SignedIn;
import testsupport.StoredRows;
import testsupport.TestBackend;

/**
 * The 5-minute poll alarm hands its sync to the sync service, which sends the queued
 * request; the clock-change and custom-tab share broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * Shared by the class; started once and stopped after the last test.
     */
    static BackendServer server;
    Application context;
    ShadowAlarmManager alarms;

    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        FreshProcess.reset();
        AppSessionTracker.initialize(context);
        // The shadow records alarms set through the real AlarmManager, so tests can inspect and
        // fire them.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void bootArmsThePollWhoseAlarmRunsTheSync() throws Exception {
        ReceivedRequests received = new ReceivedRequests(server);
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
        // A queued upload row whose marker should appear in exactly one request once the sync
        // runs.
        StoredRows.add("upload_sync_table", "remote_url", "https://api.app.example/interface/v3/ListAccessed.aspx",
                "request_data", "{\"queued\":\"poll-1\"}");

        // setPackage makes the broadcast explicit, so it is delivered to this app's own receiver.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        // Delivers the broadcast, whose receiver is expected to set the poll alarm.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The repeat interval is 5 × 60 × 1000 = 300 000 ms.
        assertEquals(5 * 60 * 1000L, alarm.interval);

        // Sending the alarm's PendingIntent stands for the alarm going off.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm path is expected to hand the sync to JobScheduler rather than run it; get(0)
        // throws if no job is pending.
        JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(DownloadUploadSyncService.class.getName(), job.getService().getClassName());
        // onHandleWork is called directly with the poll action, so the upload finishes on this
        // thread before the assertions below.
        Robolectric.buildService(DownloadUploadSyncService.class).create().get().onHandleWork(new Intent(PollReciever.ACTION_POLL));
        assertEquals(1, received.matching("\"queued\":\"poll-1\"").size());
        // After the row's request is sent, the upload list is empty.
        assertTrue(DownloadDatabase.getInstance().getUploadSyncList().isEmpty());
    }

    /** cancelAlarm (at sign-out) finds the alarm startAlarm set. */
    @Test
    public void signOutCancelsThePoll() {
        PollReciever.startAlarm(context);
        PollReciever.cancelAlarm(context);
        // After the cancel, no alarm is left scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }

    /** A clock change sets the time-changed flag offline and clears it online. */
    @Test
    public void clockChangeFlagsOnlyOffline() {
        Intent timeSet = new Intent(Intent.ACTION_TIME_CHANGED);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline half.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Offline, the clock-change broadcast must leave the flag set.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new C2DMReciever().onReceive(context, timeSet);
        assertTrue(Utils.isTimeChanged(context, context.getSharedPreferences("timeChangedDialog", Context.MODE_PRIVATE)));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The same broadcast received online must clear the flag again.
        new C2DMReciever().onReceive(context, timeSet);
        assertFalse(Utils.isTimeChanged(context, context.getSharedPreferences("timeChangedDialog", Context.MODE_PRIVATE)));
    }

    /** The custom tab's share opens a share with the URL; with no URL the text is left out. */
    @Test
    public void customTabShareCarriesTheUrl() {
        // The URL comes from the url_to_share extra.
        new CustomTabReceiver().onReceive(context, new Intent().putExtra("url_to_share", "https://portal.example/a/1"));
        Intent share = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://portal.example/a/1", share.getStringExtra(Intent.EXTRA_TEXT));
        new CustomTabReceiver().onReceive(context, new Intent());
        // With no url_to_share extra, the second share intent carries no EXTRA_TEXT.
        assertFalse(shadowOf(context).getNextStartedActivity().hasExtra(Intent.EXTRA_TEXT));
    }
}
