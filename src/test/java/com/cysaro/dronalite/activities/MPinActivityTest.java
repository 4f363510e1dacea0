/*
 * Robolectric tests of MPinActivity: creating an MPIN after sign-in, unlocking at launch, losing
 * tries and being signed out, changing the MPIN from settings, and unlocking by fingerprint.
 * Before each test, process state is reset and the backend replacement started; after it, the
 * server is stopped. The static helpers build on each other: mpinAfterSignIn walks the password
 * sign-in to the MPIN creation screen, and mpinAtLaunch creates 1234 there and then relaunches
 * through the splash screen. Results are checked through the next started intent, the on-screen
 * messages, and the stored value in DownloadDatabase keyed by device id.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.TestBackend;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.wipro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;
import dhq__.helpers.PasscodeHelper;

/** The MPIN is created after the sign-in, then unlocks the app, changes, takes a fingerprint, and nine wrong tries sign out. */
@RunWith(RobolectricTestRunner.class)
public class MPinActivityTest {
    BackendServer server;

    @Before
    public void start() {
        FreshProcess.reset();
        server = TestBackend.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    static Activity build(Intent intent) throws ClassNotFoundException {
        // The activity class is resolved from the intent's component name, so any screen an intent
        // names can be built and fully set up.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static String storedMpin() {
        // Null when no MPIN is stored for this device id.
        return DownloadDatabase.getInstance().getMpin(AppState.getInstance().getDeviceId(RuntimeEnvironment.getApplication()));
    }

    /**
     * Setting the text is what triggers the check: no submit button is pressed, and the tests read
     * the outcome right after this returns.
     */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        DronaLoginActivityTest.waitFor(() -> true);
    }

    /** Signs ravi in through the login and password screens; the landing screen then asks for a new MPIN. */
    static MPinActivity mpinAfterSignIn() throws Exception {
        PasswordActivity password = PasswordActivityTest.signIn(PasswordActivityTest.open("ravi@drona.example"), "ravi-pass-2");
        // The screen after the password screen is built, and it is the one that asks for an MPIN.
        Activity landing = build(DronaLoginActivityTest.nextScreen(password));
        Intent mpin = DronaLoginActivityTest.nextScreen(landing);
        assertEquals(MPinActivity.class.getName(), mpin.getComponent().getClassName());
        return (MPinActivity) build(mpin);
    }

    /** Signed in with the MPIN 1234, then the app is opened again from the launcher. */
    static MPinActivity mpinAtLaunch() throws Exception {
        MPinActivity created = mpinAfterSignIn();
        type(created, R.id.create_mpin_edittext, "1234");
        type(created, R.id.enter_mpin_edittext, "1234");
        // Consumes the screen the created MPIN starts, so the launch that follows starts clean.
        DronaLoginActivityTest.nextScreen(created);
        return mpinOnLaunch();
    }

    /** The app opened from the launcher by a user with an MPIN: the MPIN screen. */
    static MPinActivity mpinOnLaunch() throws Exception {
        SplashScreenActivityNew splash = Robolectric.buildActivity(SplashScreenActivityNew.class).setup().get();
        // The splash screen starts its next screen later; peek does not consume the intent, so
        // nextScreen can still take it.
        DronaLoginActivityTest.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent mpin = DronaLoginActivityTest.nextScreen(splash);
        assertEquals(MPinActivity.class.getName(), mpin.getComponent().getClassName());
        assertTrue(mpin.getBooleanExtra("fromSplash", false));
        return (MPinActivity) build(mpin);
    }

    static String incorrectMessage(Activity screen) {
        return ((TextView) screen.findViewById(R.id.incorrect_mpin_message)).getText().toString();
    }

    @Test
    public void theMpinIsCreatedAndConfirmedAfterTheSignIn() throws Exception {
        MPinActivity mpin = mpinAfterSignIn();
        type(mpin, R.id.create_mpin_edittext, "1234");
        type(mpin, R.id.enter_mpin_edittext, "4321");
        // Mismatched entries store nothing and show the difference message.
        assertNull(storedMpin());
        assertEquals(mpin.getString(R.string.mpin_cannot_b_different), DronaLoginActivityTest.shownMessage());

        type(mpin, R.id.enter_mpin_edittext, "1234");
        // The stored value equals PasscodeHelper.encrypt of the PIN, not the PIN itself.
        assertEquals(PasscodeHelper.encrypt("1234"), storedMpin());
        Intent home = DronaLoginActivityTest.nextScreen(mpin);
        assertTrue(home.getBooleanExtra("isfromMpin", false));
        assertTrue(mpin.isFinishing());
    }

    @Test
    public void theMpinUnlocksTheAppAtLaunchAndAWrongOneCostsATry() throws Exception {
        MPinActivity mpin = mpinAtLaunch();
        type(mpin, R.id.enter_mpin_edittext, "1111");
        // One wrong MPIN leaves 9 tries, shown in the formatted message, and starts no screen.
        assertEquals(String.format(mpin.getString(R.string.incorrect_mpin_message), "9"), incorrectMessage(mpin));
        assertNull(DronaLoginActivityTest.nextScreen(mpin));

        type(mpin, R.id.enter_mpin_edittext, "1234");
        Intent home = DronaLoginActivityTest.nextScreen(mpin);
        assertTrue(home.getBooleanExtra("isfromMpin", false));
    }

    @Test
    public void tenWrongMpinsSignTheUserOut() throws Exception {
        // The sign-out path uses the media service, so it is bound before the test begins.
        SignOutTest.bindMediaService();
        MPinActivity mpin = mpinAtLaunch();
        for (int i = 0; i < 9; i++) {
            type(mpin, R.id.enter_mpin_edittext, "1111");
        }
        // Each wrong entry lowers the count by one: after nine, 1 try is left.
        assertEquals(String.format(mpin.getString(R.string.incorrect_mpin_message), "1"), incorrectMessage(mpin));
        // Earlier dialogs are cleared so the max-tries dialog is the latest one shown.
        ShadowDialog.reset();
        type(mpin, R.id.enter_mpin_edittext, "1111");
        assertEquals(mpin.getString(R.string.mpin_max_tries), DronaLoginActivityTest.shownMessage());
        SignOutTest.tapOk();
        Intent login = SignOutTest.awaitLogin(mpin);
        // The tenth wrong entry signs the user out: the login screen gets the logout flag and the
        // stored MPIN is removed.
        assertTrue(login.getBooleanExtra("logout_user_key", false));
        assertNull(storedMpin());
    }

    @Test
    public void theMpinIsChangedFromTheSettingsAfterTheCurrentOneAndTheNewOneUnlocks() throws Exception {
        MPinActivity unlock = mpinAtLaunch();
        type(unlock, R.id.enter_mpin_edittext, "1234");
        DronaLoginActivityTest.nextScreen(unlock);
        SettingsActivity settings = (SettingsActivity) build(HomePackageActivityTest.menuEntry(R.id.menu_settings));
        settings.changeMpinText.performClick();
        // Changing the MPIN first opens an MPIN screen that asks for the current one.
        MPinActivity current = (MPinActivity) build(DronaLoginActivityTest.nextScreen(settings));
        type(current, R.id.enter_mpin_edittext, "1234");
        Intent next = DronaLoginActivityTest.nextScreen(current);
        // The extra key is spelled exactly as the app uses it.
        assertTrue(next.getBooleanExtra("allow_chnaging_mpin_key", false));

        MPinActivity newMpin = (MPinActivity) build(next);
        type(newMpin, R.id.create_mpin_edittext, "5678");
        type(newMpin, R.id.enter_mpin_edittext, "5678");
        assertEquals(PasscodeHelper.encrypt("5678"), storedMpin());
        Intent done = DronaLoginActivityTest.nextScreen(newMpin);
        // The change ends on a screen whose description is the success text.
        assertEquals(newMpin.getString(R.string.mpin_screen_change_success), done.getStringExtra("description"));
        assertTrue(newMpin.isFinishing());

        MPinActivity again = mpinOnLaunch();
        type(again, R.id.enter_mpin_edittext, "5678");
        assertTrue(DronaLoginActivityTest.nextScreen(again).getBooleanExtra("isfromMpin", false));
    }

    @Test
    public void aFingerprintUnlocksAndCancellingItAsksForTheMpin() throws Exception {
        synchronized (server.data) {
            // Biometrics are switched on in channel 5's app metadata before the sign-in, so the
            // configuration the app fetches includes it.
            server.find("channels", "channel_id", "5").getJSONObject("app_meta").put("biometric_enable", true);
        }
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        // Hardware present and one enrolled fingerprint, so the app offers the fingerprint prompt.
        fingerprints.setDefaultFingerprints(1);
        MPinActivity created = mpinAfterSignIn();
        type(created, R.id.create_mpin_edittext, "1234");
        type(created, R.id.enter_mpin_edittext, "1234");
        // the app went to the background; back in front, the MPIN screen asks for the fingerprint
        Utils.setPauseResumeInfo(app, app.getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE), true);
        MPinActivity mpin = (MPinActivity) build(new Intent(app, MPinActivity.class).putExtra("fromSplash", true));
        // With the app marked as resumed, building the MPIN screen shows the fingerprint prompt as
        // the latest dialog.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Cancelling the prompt falls back to the MPIN field.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        DronaLoginActivityTest.waitFor(() -> true);
        assertEquals(View.VISIBLE, mpin.findViewById(R.id.enter_mpin_edittext).getVisibility());
        // no PIN typed yet: no wrong-PIN message and no try spent
        assertEquals(View.GONE, mpin.findViewById(R.id.incorrect_mpin_section).getVisibility());

        MPinActivity again = (MPinActivity) build(new Intent(app, MPinActivity.class).putExtra("fromSplash", true));
        // A successful fingerprint unlocks the app the same way a correct MPIN does.
        fingerprints.authenticationSucceeds();
        DronaLoginActivityTest.waitFor(() -> true);
        assertTrue(DronaLoginActivityTest.nextScreen(again).getBooleanExtra("isfromMpin", false));
    }
}
