/*
 * Tests DialogThemeActivity under Robolectric as the app actually opens it: from a saved upgrade
 * notice during startup, from DialogHelper.showDialog calls, and from a server reply saying the
 * user is logged out. One backend serves the whole class, and FreshProcess.reset runs before each
 * test so app state does not carry over between tests. Each test builds the dialog from the intent
 * the previous step started, taps its buttons, and then checks the intents, finishing state or
 * local broadcasts that result.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.SignedIn;
import testsupport.TestBackend;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.wipro.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dhq__.common.DialogHelper;
import dhq__.core.AppState;

/** The message dialogs the app opens, with their buttons and broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class DialogThemeActivityTest {
    static BackendServer server;
    final Application app = RuntimeEnvironment.getApplication();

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

    /**
     * setup() runs create, start and resume, so the dialog's views and click listeners exist
     * before a test clicks them.
     */
    static ActivityController<DialogThemeActivity> open(Intent intent) {
        return Robolectric.buildActivity(DialogThemeActivity.class, intent).setup();
    }

    @Test
    public void anUpgradeNoticeAtStartOpensTheStoreOnInstallAndClosesTheAppOnExit() throws Exception {
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
        // The assertions below check this saved notice's description and store link once the
        // splash screen turns it into the upgrade dialog.
        Utils.saveNotification("1%91~9.0%91~https://play.example/app%91~Please update%91~2026-12-31", 286, "Upgrade", true, 0);
        Robolectric.buildActivity(SplashScreenActivityNew.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The splash screen starts its next screen asynchronously. The loop advances the main
        // looper in 50 ms steps, with short real sleeps, until a started activity appears or 30
        // seconds pass.
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        DialogThemeActivity upgrade = open(shadowOf(app).getNextStartedActivity()).get();
        assertEquals("Please update", ((TextView) upgrade.findViewById(R.id.description)).getText().toString());
        // A second, unrelated dialog is opened so the exit check can show that leaving the upgrade
        // closes it too.
        DialogThemeActivity other = open(new Intent(app, DialogThemeActivity.class).putExtra("type", 11).putExtra("description", "Saved")).get();

        // Install starts an ACTION_VIEW intent on the notice's link but leaves the upgrade dialog
        // open.
        upgrade.yesButtonSection.performClick();
        Intent store = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.example/app", store.getDataString());
        assertFalse(upgrade.isFinishing());

        upgrade.noSection.performClick();
        // Finishing happens in posted work, so the looper must run before the finishing checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(upgrade.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void aSystemMessageReadsAsInfoWithOkAndADeleteIsConfirmedUnlessDeclined() {
        // Type 11 shows the Info title in place of the title that was passed, with a single OK
        // button and no two-button row.
        DialogHelper.showDialog(app, app.getString(R.string.systemmessage), "Saved", 11, 0, false, "");
        DialogThemeActivity info = open(shadowOf(app).getNextStartedActivity()).get();
        assertEquals(app.getString(R.string.msgbox_title_Info), ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, info.okButtonSection.getVisibility());
        assertEquals(View.GONE, info.twoButtonLayout.getVisibility());

        // Local broadcasts are delivered on the main looper, so the receiver only records them
        // once the idle call further down runs, and it records them in arrival order.
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("action_delete_content");
        filter.addAction("action_no_delete_content");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        DialogHelper.showDialog(app, app.getString(R.string.delete_title), app.getString(R.string.delete_message), 177, 0, false, "1001");
        Intent delete = shadowOf(app).getNextStartedActivity();
        // The same delete intent is opened twice. The first dialog is declined and then destroyed,
        // and the second is destroyed without any tap. The expected order therefore shows that a
        // dialog closed without a choice confirms the delete.
        ActivityController<DialogThemeActivity> declined = open(delete);
        declined.get().noSection.performClick();
        declined.destroy();
        open(delete).destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("action_no_delete_content", "action_delete_content"), heard);
    }

    @Test
    public void theLicenceExpiredOkClosesTheHomeAndTheLoggedOutOkGoesToTheLoginScreen() throws Exception {
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
        HomePackageActivity home = Robolectric.buildActivity(HomePackageActivity.class).setup().get();
        // Type 18 is shown over the home screen, and its OK must finish that home screen.
        DialogHelper.showDialog(home, app.getString(R.string.licenseexpired), app.getString(R.string.content_delivery_licence_expired), 18, 0, false, "");
        open(shadowOf(home).getNextStartedActivity()).get().okButtonSection.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());

        // The server answers that the user is logged out: the app says so, and its OK goes to the login screen.
        HomePackageActivity again = Robolectric.buildActivity(HomePackageActivity.class).setup().get();
        // A uid of "L" in the server reply makes the app open the logged-out dialog from the given
        // activity.
        Utils.handleUidResponse("{\"uid\":\"L\"}", AppState.getInstance().getDeviceId(app), again, false, false);
        DialogThemeActivity loggedOut = open(shadowOf(again).getNextStartedActivity()).get();
        assertEquals(app.getString(R.string.logout_successfull), ((TextView) loggedOut.findViewById(R.id.description)).getText().toString());
        loggedOut.okButtonSection.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        // After OK, the login screen is started from the home activity, which is finishing by
        // then.
        assertEquals(DronaLoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
