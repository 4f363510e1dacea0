package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;
import testsupport.TestBackend;

import com.cysaro.wipro.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/** J6: the password step against the backend replacement: the refusal, then a session and the next screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {
    static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static PasswordActivity open(String email) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, PasswordActivity.class).putExtra("email", email).putExtra("email_to_show", email)
                .putExtra("app_name", "Team 687").putExtra("channel_name", "DRONA5_Team687");
        return Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
    }

    /** Types the password, taps "Sign in" and waits for the reply to be handled. */
    static PasswordActivity signIn(PasswordActivity activity, String password) throws Exception {
        activity.passwordEdit.setText(password);
        activity.signInButton.performClick();
        long end = System.currentTimeMillis() + 30000;
        while (activity.progressBar.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneStoresTheSessionAndOpensTheLandingScreen() throws Exception {
        PasswordActivity activity = signIn(open("asha@drona.example"), "not-ashas");
        String deviceId = AppState.getInstance().getDeviceId(activity);
        DownloadDatabase database = DownloadDatabase.getInstance();
        assertEquals(View.VISIBLE, activity.errorText.getVisibility());
        assertEquals(activity.getString(R.string.incorrect_password), activity.errorText.getText().toString());
        assertNull(database.getUserId(deviceId));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        signIn(activity, "asha-pass-1");
        assertEquals("101", database.getUserId(deviceId));
        assertEquals("uk-101", database.getUserKey(deviceId));
        assertFalse(database.getToken(deviceId).isEmpty());
        assertNotNull(database.getSessionToken(deviceId, activity));
        assertEquals("5", database.getChannelId(deviceId, activity));
        assertEquals("asha@drona.example", AppState.getInstance().getMetaVO().getUserVO().getEmailID());
        assertTrue(AppState.getInstance().getMetaVO().getApplicationVO().isMpinEnabled());
        assertEquals("Videos and Audio", database.getMetaVO().getCategoryarray().get(0).getName());
        assertEquals(2, database.getMetaVO().getActionarray().size());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(Arrays.asList(HomePackageActivity.class.getName(), CustomHomeScreenActivity.class.getName())
                .contains(next.getComponent().getClassName()));
        assertTrue(next.getBooleanExtra("fromSignIn", false));
        assertTrue(activity.isFinishing());
    }
}
