/*
 * Robolectric tests drive the e-mail step of sign-in against a backend that each test starts fresh
 * and stops afterwards. launch walks from the splash screen to the login screen. submit fills in
 * the e-mail and the terms box and taps Continue, and waitFor pumps the main looper until the
 * screen settles. nextScreen and shownMessage then read what the activity started or showed. The
 * helpers are public static so that the other sign-in tests reuse them.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.TestBackend;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.wipro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The e-mail step of the sign-in against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class DronaLoginActivityTest {
    BackendServer server;

    @Before
    public void start() {
        // Process state is reset before the backend starts, so each test begins from the same
        // state whatever earlier tests did.
        FreshProcess.reset();
        server = TestBackend.start();
    }

    @After
    public void stop() {
        // Stopping after every test lets the next test's start bring up its own server.
        server.stop();
    }

    /** Runs the main looper, its clock keeping pace with the real one, until condition holds, for at most 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The 20-second deadline is wall-clock time, so a condition that never holds ends the loop
        // rather than hanging it, and the caller's assertions then fail on the unsettled screen.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the looper clock by 20 ms and then sleeps 20 ms of real time, so
            // posted delays and replies from background threads keep pace; for example, a reply
            // 300 ms away takes about 15 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            LockSupport.parkNanos(20_000_000L);
        }
        // A last idle runs whatever the final round posted, even when the deadline ended the loop.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started (permission requests left aside), or null. */
    public static Intent nextScreen(Activity activity) {
        // Reading the queue removes what is read, so every intent skipped here is gone for later
        // callers.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Intents without a component, such as permission requests, are passed over until a real
        // screen or the end of the queue.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    /** The login screen as the launcher opens it on a device with nobody signed in. */
    public static DronaLoginActivity launch() throws InterruptedException {
        SplashScreenActivityNew splash = Robolectric.buildActivity(SplashScreenActivityNew.class).setup().get();
        // The splash screen starts the login screen asynchronously, so the test waits for the
        // first started intent before taking it.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent intent = nextScreen(splash);
        assertEquals(DronaLoginActivity.class.getName(), intent.getComponent().getClassName());
        DronaLoginActivity login = Robolectric.buildActivity(DronaLoginActivity.class, intent).setup().get();
        // Both started-intent queues are drained, so a later nextScreen on the login screen sees
        // only what a submit starts.
        while (shadowOf(login).getNextStartedActivity() != null || shadowOf(login).getNextStartedActivityForResult() != null) {
            // the permission request of the login screen
        }
        return login;
    }

    /** Types the e-mail, ticks the terms, taps Continue and waits for the screen to settle. */
    public static void submit(DronaLoginActivity login, String email) throws InterruptedException {
        // Clearing the dialog record makes shownMessage read this submit's dialog, not one from an
        // earlier submit in the same test.
        ShadowDialog.reset();
        login.userNameEditText.setText(email);
        login.mTermsChkbox.setChecked(true);
        login.buttonLayout.performClick();
        // The e-mail field being enabled again is taken as the sign that the request has been
        // handled.
        waitFor(() -> login.userNameEditText.isEnabled());
    }

    public static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The message is the second child of the first view under the dialog's content root, so a
        // change to the dialog layout breaks this chain of casts.
        return ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getText().toString();
    }

    @Test
    public void anEmailWithOneChannelGoesToThePasswordStepOfThatChannel() throws Exception {
        DronaLoginActivity login = launch();
        submit(login, "ravi@drona.example");
        Intent next = nextScreen(login);
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        // The extras hand the address, its one channel and the app's name and logo on to the
        // password step.
        assertEquals("ravi@drona.example", next.getStringExtra("email"));
        assertEquals("DRONA5_Team687", next.getStringExtra("channel_name"));
        assertEquals("Drona Lite", next.getStringExtra("app_name"));
        assertTrue(next.getStringExtra("app_logo").endsWith("logo-team.png"));
    }

    @Test
    public void refusedAndMistypedEmailsShowTheirMessage() throws Exception {
        DronaLoginActivity login = launch();
        // All four inputs go through one activity; each submit clears the dialog record, so each
        // assertion sees its own message.
        submit(login, "");
        assertEquals(login.getString(R.string.email_cannot_b_empty), shownMessage());
        submit(login, "meera@drona.example");
        assertEquals(login.getString(R.string.user_account_deactivated), shownMessage());
        submit(login, "nobody@drona.example");
        assertTrue(shownMessage().startsWith(login.getString(R.string.msgbox_description_register)));
        submit(login, "kiran@drona.example");
        // A locked account shows a dialog fragment found by its tag instead of a plain dialog, and
        // no next screen is started.
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("account_lock_dialog"));
        assertNull(nextScreen(login));
    }

    @Test
    public void theOpenTwinSignsInTheSameWay() throws Exception {
        // The open variant is built directly rather than through the splash screen.
        DronaLoginActivityOpen open = Robolectric.buildActivity(DronaLoginActivityOpen.class).setup().get();
        open.emailEditText.setText("ravi@drona.example");
        open.termsCheckBox.setChecked(true);
        open.continueButtonSection.performClick();
        // The field starts out enabled, so waiting first for it to be disabled makes sure the
        // request began before re-enabling is taken as done.
        waitFor(() -> !open.emailEditText.isEnabled());
        waitFor(() -> open.emailEditText.isEnabled());
        Intent next = nextScreen(open);
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DRONA5_Team687", next.getStringExtra("channel_name"));
    }
}
