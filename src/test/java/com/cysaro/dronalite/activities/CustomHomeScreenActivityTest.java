/*
 * Robolectric tests of CustomHomeScreenActivity, the screen that a sign-in or a home intent leads
 * to. One backend serves the class and each test resets first. signIn goes through
 * PasswordActivity and returns the home intent it started, and nextScreen idles the main looper
 * until the loader starts something. Two tests hold AsyncTasks on a PausedExecutorService, so the
 * screens the loader starts first can be checked before its background work runs; that work then
 * runs on a separate thread. The third test runs offline with no stored session.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;
import dhq__.helpers.HomeIntentFactory;

/** The home loader shows the channel, loads the configuration under the loading popup and routes to the home. */
@RunWith(RobolectricTestRunner.class)
public class CustomHomeScreenActivityTest {
    /**
     * Started before all tests and stopped after them; each test signs in against this same
     * instance.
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

    /** Signs in through the password screen and returns the home intent it started. */
    static Intent signIn(String channelName) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class).putExtra("email", "asha@drona.example")
                .putExtra("email_to_show", "asha@drona.example").putExtra("channel_name", channelName);
        // PasswordActivityTest.signIn enters the password on the built screen; the screen it
        // starts is the home intent returned.
        PasswordActivity password = PasswordActivityTest.signIn(Robolectric.buildActivity(PasswordActivity.class, intent).setup().get(), "asha-pass-1");
        return shadowOf(password).getNextStartedActivity();
    }

    /** Idles the main looper until the screen starts another one (30 s at most). */
    static Intent nextScreen(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Polls the loader's own started-activity queue for up to 30 000 ms of wall-clock time.
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            // idle runs only the tasks already due and does not advance the looper's clock.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Null when nothing was started before the deadline.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aSignInToAChannelWithAWebHomeLoadsTheConfigurationUnderTheLoadingPopupThenOpensTheWebHome() throws Exception {
        Intent home = signIn("DRONA7_Partners");
        assertEquals(CustomHomeScreenActivity.class.getName(), home.getComponent().getClassName());
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks now queue on this executor and stay pending until runAll, so the popup can be
        // checked before the configuration load runs.
        ShadowPausedAsyncTask.overrideExecutor(background);

        CustomHomeScreenActivity loader = Robolectric.buildActivity(CustomHomeScreenActivity.class, home).setup().get();
        // Channel DRONA7_Partners is shown as Partners.
        assertEquals("Partners", loader.txtChannelName.getText().toString());
        Intent loading = shadowOf(loader).getNextStartedActivity();
        assertEquals(DialogPopup.class.getName(), loading.getComponent().getClassName());
        DialogPopup popup = Robolectric.buildActivity(DialogPopup.class, loading).setup().get();
        assertTrue(popup.progressDialog.isShowing());
        assertFalse(popup.isFinishing());

        // runAll runs on its own thread so the test thread can keep idling the main looper, where
        // the tasks' requests are answered; as a daemon thread it does not keep the JVM alive if
        // it hangs.
        Thread task = new Thread(background::runAll);
        task.setDaemon(true);
        task.start();
        Intent web = nextScreen(loader);
        // The popup finishes once the configuration has loaded.
        assertTrue(popup.isFinishing());
        assertEquals(ActionButtonWebview.class.getName(), web.getComponent().getClassName());
        // The web home is category 51, opened with screen type 6.
        assertEquals("51", web.getStringExtra("catId"));
        assertEquals(6, web.getIntExtra("actionbuttonscreentype", -1));
        // The loader closes after handing over.
        assertTrue(loader.isFinishing());
    }

    @Test
    public void aShortcutOpensItsAppAndWithAnMpinSetTheRouterAsksForItOnceHoweverOftenTheScreenResumed() throws Exception {
        signIn("DRONA5_Team687");
        Context app = RuntimeEnvironment.getApplication();
        // An MPIN stored for this device is what sends the router to the MPin screen.
        DownloadDatabase.getInstance().saveMpin(AppState.getInstance().getDeviceId(app), "digest-of-1234");
        // The start-up task waits until the shortcut is handled: it rewrites the stored configuration.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        Intent shortcut = new Intent(app, CustomHomeScreenActivity.class).setAction("shortcut_open_microapp").putExtra("shortcut_app_id", "22");
        ActivityController<CustomHomeScreenActivity> controller = Robolectric.buildActivity(CustomHomeScreenActivity.class, shortcut).setup();
        CustomHomeScreenActivity loader = controller.get();
        // The shortcut's screen is queued first and the popup second; getNextStartedActivity takes
        // them in that order.
        Intent privacy = shadowOf(loader).getNextStartedActivity();
        assertEquals(DialogPopup.class.getName(), shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ActionButtonWebview.class.getName(), privacy.getComponent().getClassName());
        // The shortcut's app 22 resolves to the Privacy address with the channel name appended.
        assertEquals("https://portal.example/privacy?chan_name=DRONA5_Team687", privacy.getStringExtra("url"));

        // Two extra pause and resume cycles; the router must still start the MPin screen only
        // once.
        controller.pause().resume().pause().resume();
        // It then runs on a thread of its own, as its request is answered on the main looper that nextScreen idles.
        Thread task = new Thread(background::runAll);
        task.setDaemon(true);
        task.start();
        Intent mpin = nextScreen(loader);
        assertEquals(MPinActivity.class.getName(), mpin.getComponent().getClassName());
        // The MPin screen is told that it follows a sign-in.
        assertTrue(mpin.getBooleanExtra("fromSignIn", false));
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper is drained again, no second screen has been started.
        assertNull(shadowOf(loader).getNextStartedActivity());
    }

    @Test
    public void offlineWithoutASessionItSaysSoAndHandsTheShortcutOnToTheHomePackage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the loader sees the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Bundle launch = new Bundle();
        launch.putBoolean("shortcut_click", true);
        launch.putString("shortcut_app_id", "22");
        // The factory sends a home launch that carries a shortcut to the loader.
        Intent home = HomeIntentFactory.createHomeIntent(app, launch, false);
        assertEquals(CustomHomeScreenActivity.class.getName(), home.getComponent().getClassName());

        CustomHomeScreenActivity loader = Robolectric.buildActivity(CustomHomeScreenActivity.class, home).setup().get();
        // Nothing is stored yet: the shortcut's app is unknown here.
        assertEquals(app.getString(R.string.short_cut_micro_app_not_available), ShadowToast.getTextOfLatestToast());
        Intent next = nextScreen(loader);
        // The progress bar is hidden and the status text reads you are offline.
        assertEquals(View.INVISIBLE, loader.pbConfiguring.getVisibility());
        assertEquals(app.getString(R.string.you_are_offline), loader.tvConfiguring.getText().toString());
        // The shortcut is passed on to HomePackageActivity with its action, its app id and the
        // shortcut_click flag.
        assertEquals(HomePackageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("shortcut_open_microapp", next.getAction());
        assertEquals("22", next.getStringExtra("shortcut_app_id"));
        assertTrue(next.getBooleanExtra("shortcut_click", false));
    }
}
