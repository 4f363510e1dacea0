/*
 * Drives the password screen in Robolectric against one backend replacement that is started for
 * the whole class, and resets process state before each test. open reaches the password step
 * through the login screen's own test helpers. signIn types a password, clicks, and pumps the main
 * looper until the progress bar hides. The single test signs in twice on the same activity. The
 * wrong password must leave no stored user and start no screen; the right one must store the
 * session and meta data, then start a landing screen and finish.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.TestBackend;

import com.cysaro.wipro.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/** The password step against the backend replacement: the refusal, then a session and the next screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {
    /**
     * Static and started once in startServer, so every test in the class talks to the same backend
     * and its data.
     */
    static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshStart() {
        FreshProcess.reset();
    }

    /** The password step as the login screen opens it for the e-mail. */
    static PasswordActivity open(String email) throws Exception {
        // Goes through the real login screen so that the intent carries whatever the login step
        // puts in it, rather than extras made up here.
        DronaLoginActivity login = DronaLoginActivityTest.launch();
        DronaLoginActivityTest.submit(login, email);
        Intent intent = DronaLoginActivityTest.nextScreen(login);
        return Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
    }

    /** Types the password, taps "Sign in" and waits for the reply to be handled. */
    static PasswordActivity signIn(PasswordActivity activity, String password) throws Exception {
        activity.passwordEdit.setText(password);
        activity.signInButton.performClick();
        // The deadline is 30000 ms from the click; the loop ends as soon as the progress bar is no
        // longer VISIBLE or the deadline passes, whichever is first.
        long end = System.currentTimeMillis() + 30000;
        while (activity.progressBar.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            // idle runs the main-thread tasks queued so far; the sleep gives the request's
            // background work time to post its reply.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle handles anything posted in the same pass that hid the progress bar.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneStoresTheSessionAndOpensTheLandingScreen() throws Exception {
        PasswordActivity activity = signIn(open("ravi@drona.example"), "not-ravis");
        // The device id is the key for every DownloadDatabase lookup below, before and after the
        // successful sign-in.
        String deviceId = AppState.getInstance().getDeviceId(activity);
        DownloadDatabase database = DownloadDatabase.getInstance();
        assertEquals(View.VISIBLE, activity.errorText.getVisibility());
        assertEquals(activity.getString(R.string.incorrect_password), activity.errorText.getText().toString());
        assertNull(database.getUserId(deviceId));
        // Null means the refused attempt started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Reuses the refused activity, so this also checks that the screen accepts a second
        // attempt after an error.
        signIn(activity, "ravi-pass-2");
        assertEquals("102", database.getUserId(deviceId));
        assertEquals("uk-102", database.getUserKey(deviceId));
        assertFalse(database.getToken(deviceId).isEmpty());
        assertNotNull(database.getSessionToken(deviceId, activity));
        assertEquals("5", database.getChannelId(deviceId, activity));
        assertEquals("ravi@drona.example", AppState.getInstance().getMetaVO().getUserVO().getEmailID());
        assertTrue(AppState.getInstance().getMetaVO().getApplicationVO().isMpinEnabled());
        assertEquals("Videos and Audio", database.getMetaVO().getCategoryarray().get(0).getName());
        assertEquals(2, database.getMetaVO().getActionarray().size());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Either home screen is accepted here; the test pins down only that one of the two is
        // started.
        assertTrue(Arrays.asList(HomePackageActivity.class.getName(), CustomHomeScreenActivity.class.getName())
                .contains(next.getComponent().getClassName()));
        assertTrue(next.getBooleanExtra("fromSignIn", false));
        assertTrue(activity.isFinishing());
    }
}
