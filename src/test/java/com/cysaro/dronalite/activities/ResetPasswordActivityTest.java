/*
 * Changes a signed-in user's password from the settings screen against one backend that is started
 * for the whole class. open signs in and opens the settings from the home menu's entry. It taps
 * "Change password" and builds the reset screen from the intent that tap starts. submit fills all
 * three fields and waits for the progress view to hide. The test first gives a wrong current
 * password, then the right one, and then signs in on the password step with the new password.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.SignedIn;
import testsupport.TestBackend;

import com.cysaro.wipro.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A change of password from the settings, through ResetPasswordTask, for a session of the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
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

    /** The screen as "Change password" of the settings opens it for a signed-in user, the settings opened from the home menu. */
    static ResetPasswordActivity open(String email, String password) throws Exception {
        SignedIn.as(server, email, password);
        Intent entry = HomePackageActivityTest.menuEntry(R.id.menu_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, entry).setup().get();
        settings.findViewById(R.id.change_password_text).performClick();
        // The assertion makes sure the tap led to the reset screen and not to some other screen.
        Intent intent = DronaLoginActivityTest.nextScreen(settings);
        assertEquals(ResetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
    }

    static void submit(ResetPasswordActivity activity, String oldPassword, String newPassword) {
        activity.oldPasswordEdit.setText(oldPassword);
        activity.newPasswordEdit.setText(newPassword);
        // The confirm field always gets the new password, so only the current-password check can
        // refuse.
        activity.confirmPasswordEdit.setText(newPassword);
        activity.submitButton.performClick();
        // Waits until the progress view is no longer VISIBLE, which this test takes as the reply
        // having been handled.
        DronaLoginActivityTest.waitFor(() -> activity.progressView.getVisibility() != View.VISIBLE);
    }

    @Test
    public void aWrongCurrentPasswordIsShownOnItsFieldAndTheRightOneChangesIt() throws Exception {
        ResetPasswordActivity activity = open("ravi@drona.example", "ravi-pass-2");
        submit(activity, "not-ravis", "ravi-pass-22");
        assertFalse(activity.isFinishing());
        // The refusal is an error on the old-password field itself, and the screen stays open.
        assertEquals(activity.getString(R.string.old_password_cannot_be_different), activity.oldPasswordEdit.getError().toString());

        // Same activity again, now with the current password right.
        submit(activity, "ravi-pass-2", "ravi-pass-22");
        assertTrue(activity.isFinishing());
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogThemeActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(activity.getString(R.string.password_changed), dialog.getStringExtra("description"));
        // The password step signs in with the new password.
        Intent step = new Intent(activity, PasswordActivity.class).putExtra("email", "ravi@drona.example")
                .putExtra("email_to_show", "ravi@drona.example").putExtra("channel_name", "DRONA5_Team687");
        PasswordActivity signIn = PasswordActivityTest.signIn(Robolectric.buildActivity(PasswordActivity.class, step).setup().get(), "ravi-pass-22");
        // GONE means no error was shown, and a next screen was started.
        assertEquals(View.GONE, signIn.errorText.getVisibility());
        assertNotNull(DronaLoginActivityTest.nextScreen(signIn));
    }
}
