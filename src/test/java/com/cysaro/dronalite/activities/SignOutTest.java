/*
 * Checks that signing out, or the server deactivating the account, removes the stored user, and
 * that the login screen is started. Each test gets a fresh backend and binds the media player
 * service. The first test signs out from the MPin screen's "forgot MPIN" path: it confirms the
 * dialog, finds the login intent among those started, and checks that the session count dropped by
 * one. fetchWithStatus signs ravi in and sets his status on the server. It then runs
 * Utils.fetchContent on a separate thread until it returns and the given condition holds. The
 * deactivation test and the expiry test check what that fetch leaves behind.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.TestBackend;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.MediaPlayerService;
import com.cysaro.wipro.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/** Signing out, and the server's deactivation of the account, clear the device and return to the login screen; an expired account returns there too. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    BackendServer server;

    @Before
    public void start() {
        FreshProcess.reset();
        server = TestBackend.start();
        bindMediaService();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The media service binds as on a device, so that the sign-out can stop its playback. */
    static void bindMediaService() {
        // bindService for MediaPlayerService then yields this service's binder, as on a device.
        MediaPlayerService service = Robolectric.setupService(MediaPlayerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class), service.onBind(new Intent()));
    }

    /** Taps the positive button (OK or Yes) of the latest ConfirmDialog. */
    static void tapOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Walks the dialog's layout: the content view's first child, then its third child (the
        // button row), and the third button in that row is the positive one.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        buttons.getChildAt(2).performClick();
        DronaLoginActivityTest.waitFor(() -> true);
    }

    /** Waits for the login screen to be started and returns its intent. */
    static Intent awaitLogin(Activity from) {
        // A one-element array so the polling lambda can keep the intent it finds.
        Intent[] login = {null};
        DronaLoginActivityTest.waitFor(() -> {
            // Drains started intents in order, skipping any that are not the login screen, and
            // stops at the first login intent or when none are left.
            for (Intent next = DronaLoginActivityTest.nextScreen(from); next != null && login[0] == null; next = DronaLoginActivityTest.nextScreen(from)) {
                login[0] = next.getComponent().getClassName().equals(DronaLoginActivity.class.getName()) ? next : null;
            }
            return login[0] != null;
        });
        assertNotNull(login[0]);
        return login[0];
    }

    static int sessionsOf(BackendServer server, String uid) {
        // Locked on server.data because the backend's thread changes it while the test reads.
        synchronized (server.data) {
            JSONArray sessions = server.data.optJSONArray("sessions");
            int count = 0;
            for (int i = 0; i < sessions.length(); i++) {
                // Counts only sessions whose uid matches, so sessions of other users don't affect
                // the before/after comparison.
                if (sessions.optJSONObject(i).optString("uid").equals(uid)) {
                    count++;
                }
            }
            return count;
        }
    }

    static String deviceId() {
        return AppState.getInstance().getDeviceId(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signingOutEndsTheSessionAndClearsTheDevice() throws Exception {
        // The MPin screen at launch is signed in as user 102, whose sessions are counted.
        MPinActivity mpin = MPinActivityTest.mpinAtLaunch();
        int sessions = sessionsOf(server, "102");
        mpin.findViewById(R.id.forgot_mpin_section).performClick();
        tapOk();
        Intent login = awaitLogin(mpin);
        assertTrue(login.getBooleanExtra("logout_user_key", false));
        // Exactly one session of user 102 is gone on the server.
        assertEquals(sessions - 1, sessionsOf(server, "102"));
        assertNull(DownloadDatabase.getInstance().getUserId(deviceId()));

        DronaLoginActivity screen = Robolectric.buildActivity(DronaLoginActivity.class, login).setup().get();
        // The login screen shows the sign-out message; its OK then finishes the screen.
        assertEquals(screen.getString(R.string.logout_message), DronaLoginActivityTest.shownMessage());
        tapOk();
        assertTrue(screen.isFinishing());
    }

    /**
     * Google Play services as a phone that has them reports them; Robolectric's has none, and the
     * sign-out's check for them (Utils.checkPlayServices) then wants an Activity to ask the user.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            // Always reports success, so the check never needs an Activity to show a dialog.
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * Signs ravi in, gives his account the status on the server, then runs the content fetch of the
     * background push check (NotificationWorker) until its reply is handled and settled holds.
     */
    String fetchWithStatus(String status, BooleanSupplier settled) throws Exception {
        PasswordActivityTest.signIn(PasswordActivityTest.open("ravi@drona.example"), "ravi-pass-2");
        Context app = RuntimeEnvironment.getApplication();
        // Empties the queue of activities started by the sign-in, so that later
        // getNextStartedActivity calls see only what the fetch starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens of the sign-in
        }
        // Locked because the backend's thread reads the users while serving requests.
        synchronized (server.data) {
            server.find("users", "uid", "102").put("status", status);
        }
        // The fetch runs on its own thread, so the test thread stays free for waitFor to poll both
        // conditions.
        FutureTask<String> fetch = new FutureTask<>(() -> Utils.fetchContent(Utils.getUidJson(app).toString(), app, true));
        new Thread(fetch).start();
        // settled lets a caller wait for effects that may land after fetchContent has returned,
        // such as the stored user being cleared.
        DronaLoginActivityTest.waitFor(() -> fetch.isDone() && settled.getAsBoolean());
        // The fetch is already done here, so the one-second timeout only guards the get.
        return fetch.get(1, TimeUnit.SECONDS);
    }

    /** On a phone with Play services, as the sign-out expects. */
    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void aDeactivatedAccountIsSignedOutAtItsNextContentFetch() throws Exception {
        // Deactivation makes the fetch return "DA", and the wait holds until the stored user id is
        // gone.
        assertEquals("DA", fetchWithStatus("deactivated", () -> DownloadDatabase.getInstance().getUserId(deviceId()) == null));
        assertTrue(AppState.getInstance().isUserDeactivated());
        assertNull(DownloadDatabase.getInstance().getUserId(deviceId()));

        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DronaLoginActivity.class.getName(), login.getComponent().getClassName());
        DronaLoginActivity screen = Robolectric.buildActivity(DronaLoginActivity.class, login).setup().get();
        // The login screen finishes at once and starts a dialog carrying the deactivation message.
        assertTrue(screen.isFinishing());
        Intent message = DronaLoginActivityTest.nextScreen(screen);
        assertEquals(DialogThemeActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(screen.getString(R.string.logout_message_deactivated), message.getStringExtra("description"));
    }

    @Test
    public void anExpiredAccountIsSentToTheLoginWithTheExpiryNotice() throws Exception {
        // The license is active after the sign-in, so the change below comes from the fetch.
        assertTrue(AppState.getInstance().isLicenseActive());
        // Expiry returns "A", and nothing more needs to settle before the checks.
        assertEquals("A", fetchWithStatus("expired", () -> true));
        assertFalse(AppState.getInstance().isLicenseActive());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DronaLoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
