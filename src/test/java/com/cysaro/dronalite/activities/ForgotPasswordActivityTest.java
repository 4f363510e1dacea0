/*
 * Tests reach the forgot-password screen from the password step of ravi's sign-in and check what a
 * reset request leaves on the backend. One server serves the whole class and is started and
 * stopped once, while process state is reset before each test. resetsMailed counts the resets the
 * server recorded, to show whether a request was mailed. The confirm dialog's button then decides
 * whether the screen finishes.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.TestBackend;

import com.cysaro.wipro.R;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dhq__.dialog.ConfirmDialog;

/** "Forgot password" of the password step has the server mail a new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    static BackendServer server;

    @BeforeClass
    public static void startServer() {
        // The server is shared by all the tests, so its password_resets list keeps entries from
        // earlier tests; the tests compare counts or read the last entry instead of expecting an
        // empty list.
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

    /** The screen as the password step of ravi's sign-in opens it. */
    static ForgotPasswordActivity open() throws Exception {
        // The password-step opener is reused, so the e-mail typed there arrives in this screen's
        // field.
        PasswordActivity password = PasswordActivityTest.open("ravi@drona.example");
        password.forgotPasswordText.performClick();
        Intent intent = DronaLoginActivityTest.nextScreen(password);
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
    }

    /** Types the e-mail, taps Reset and waits for the reply to be handled. */
    static void submit(ForgotPasswordActivity screen, String email) {
        ShadowDialog.reset();
        screen.emailEdit.setText(email);
        screen.resetButtonSection.performClick();
        // Waits until the progress bar is no longer visible, which marks the reply as handled.
        DronaLoginActivityTest.waitFor(() -> screen.progressBar.getVisibility() != View.VISIBLE);
    }

    static int resetsMailed() {
        // server.data is read under its lock because the server may update it from its own thread.
        synchronized (server.data) {
            return server.data.optJSONArray("password_resets").length();
        }
    }

    @Test
    public void theEmailOfThePasswordStepGetsANewPasswordMailed() throws Exception {
        ForgotPasswordActivity screen = open();
        assertEquals("ravi@drona.example", screen.emailEdit.getText().toString());
        submit(screen, screen.emailEdit.getText().toString());
        assertEquals(screen.getString(R.string.password_sentl), DronaLoginActivityTest.shownMessage());
        synchronized (server.data) {
            JSONArray resets = server.data.optJSONArray("password_resets");
            // The newest entry belongs to this request, since earlier tests' resets stay in the
            // shared list.
            assertEquals("ravi@drona.example", resets.getJSONObject(resets.length() - 1).optString("email"));
        }
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyMistypedOrUnknownEmailShowsItsMessageAndMailsNothing() throws Exception {
        ForgotPasswordActivity screen = open();
        // The count is taken first, so the final check holds whatever earlier tests left in the
        // list.
        int mailed = resetsMailed();
        submit(screen, "");
        assertEquals(screen.getString(R.string.email_cannot_b_empty), DronaLoginActivityTest.shownMessage());
        // An address without a top-level domain and an address the backend doesn't know both get
        // the invalid_email message.
        submit(screen, "ravi@drona");
        assertEquals(screen.getString(R.string.invalid_email), DronaLoginActivityTest.shownMessage());
        submit(screen, "nobody@drona.example");
        assertEquals(screen.getString(R.string.invalid_email), DronaLoginActivityTest.shownMessage());
        assertEquals(mailed, resetsMailed());
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        assertFalse(screen.isFinishing());
    }
}
