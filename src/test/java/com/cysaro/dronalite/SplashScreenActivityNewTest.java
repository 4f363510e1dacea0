/*
 * Robolectric tests that launch SplashScreenActivityNew with different intents and check which
 * screen it starts next: login, the MPin screen, a blocking dialog, or a toast after shared text
 * is sent. One backend serves the whole class, and every test starts from FreshProcess.reset
 * before setting up any sign-in or stored state. launch first checks that the intent resolves to
 * the splash screen in the manifest. It then builds the activity and runs the main looper until
 * the activity starts a screen or finishes, and returns the intent it started.
 */
package com.cysaro.dronalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.SignedIn;
import testsupport.TestBackend;

import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.activities.MPinActivity;
import com.cysaro.dronalite.vo.NotificationsVO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import dhq__.data.DownloadDatabase;

/** The launcher routes a launch to the screen that handles it. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityNewTest {
    /**
     * Started once before all tests and stopped after them; every test signs in against this same
     * instance.
     */
    static BackendServer server;
    SplashScreenActivityNew splash;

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

    /** Starts the activity the intent resolves to in the manifest and returns the screen it starts next, if any, before it closes (30 s at most). */
    Intent launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fails early if the manifest stops routing this intent to the splash screen, so the
        // routing checks below always concern this activity.
        assertEquals(SplashScreenActivityNew.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        splash = Robolectric.buildActivity(SplashScreenActivityNew.class, intent).setup().get();
        // The deadline is 30 000 ms of wall-clock time, separate from the looper's simulated
        // clock.
        long end = System.currentTimeMillis() + 30000;
        // The loop stops as soon as a started screen is queued, the splash is finishing, or the
        // deadline passes.
        while (shadowOf(app).peekNextStartedActivity() == null && !splash.isFinishing() && System.currentTimeMillis() < end) {
            // Advancing the paused looper by 50 ms of simulated time lets delayed posts run, and
            // the short real sleep gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // This takes the intent off the queue; if the loop ended on finishing or on the deadline
        // with nothing started, it is null.
        return shadowOf(app).getNextStartedActivity();
    }

    static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void aFreshInstallLandsOnLoginAndASignedInUserOnTheMpin() throws Exception {
        assertEquals(DronaLoginActivity.class.getName(), launch(launcher()).getComponent().getClassName());

        // Resets again, so the second launch, after signing in, starts like a new process.
        FreshProcess.reset();
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
        assertEquals(MPinActivity.class.getName(), launch(launcher()).getComponent().getClassName());
    }

    /** A content migration left pending by an older version runs at a launch, which goes on; so does the next. */
    @Test
    public void theLaunchesAfterAContentMigrationGoOnToTheMpin() throws Exception {
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
        // commit writes synchronously, so the flag is stored before the activity is built and
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("migrateInfoPref", 0).edit().putBoolean("isMigrate", true).commit();
        assertEquals(MPinActivity.class.getName(), launch(launcher()).getComponent().getClassName());
        // The pending migration ran during that launch and marked the stored meta as migrated.
        assertTrue(DownloadDatabase.getInstance().getMetaVO().isMigrationDone());

        // The next launch in a new process, with the migration already done, must still reach the
        // MPin screen.
        FreshProcess.reset();
        assertEquals(MPinActivity.class.getName(), launch(launcher()).getComponent().getClassName());
    }

    @Test
    public void aStoredAccountExpiryNoticeStopsTheLaunchWithItsDialog() throws Exception {
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
        NotificationsVO notice = new NotificationsVO();
        notice.setId("18");
        notice.setDesc("expired");
        DownloadDatabase.getInstance().insertNotification(notice, true);

        Intent next = launch(launcher());
        assertEquals(DialogThemeActivity.class.getName(), next.getComponent().getClassName());
        // startsWith allows the description to carry more text after the account-expired message.
        assertTrue(next.getStringExtra("description").startsWith(splash.getString(com.cysaro.wipro.R.string.msgbox_description_account_expired)));
        assertTrue(splash.isFinishing());
        // The dialog was the only screen started: nothing else is left in the queue after launch
        // took it.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aShortcutAndADeepLinkCarryTheirMicroAppOnAndSharedTextIsSent() throws Exception {
        // Without a sign-in, a shortcut lands on login but still carries its app id "22" onward.
        Intent login = launch(new Intent("shortcut_open_microapp").putExtra("shortcut_app_id", "22"));
        assertEquals(DronaLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("22", login.getStringExtra("shortcut_app_id"));

        FreshProcess.reset();
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
        // A browsable deep link to /mapp/22 becomes the same shortcut_app_id extra, "22", on the
        // MPin intent.
        Intent mpin = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://dronalite.example/mapp/22")).addCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(MPinActivity.class.getName(), mpin.getComponent().getClassName());
        assertEquals("22", mpin.getStringExtra("shortcut_app_id"));

        FreshProcess.reset();
        // A shared plain-text link; its returned intent is not checked, only that the splash
        // closes and reports the send.
        launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Read this https://news.example/a"));
        assertTrue(splash.isFinishing());
        // The toast is polled, because launch returns once the splash is finishing, which can come
        // before the toast appears.
        assertTrue(SignedIn.waitFor(() -> splash.getString(com.cysaro.wipro.R.string.file_sent_succesfully).equals(ShadowToast.getTextOfLatestToast())));
    }
}
