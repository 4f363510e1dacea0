/*
 * Robolectric test of sign-in through an identity provider. It starts at the login screen with an
 * e-mail of such a channel and expects that screen to open ThirdPartyLoginActivity with a login
 * URL. It then posts the provider's form itself and passes the redirect address to handleCallback.
 * Afterwards it expects the user and channel ids to be stored for the device, a next screen to be
 * started and the activity to be finishing. One backend serves the whole class, while process
 * state is reset before each test.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.TestBackend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/** An e-mail of an identity-provider channel opens its sign-in page, whose callback signs the user in. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginActivityTest {
    static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Posts the provider's sign-in form as the WebView would and returns the address it redirects to. */
    static String providerRedirect(String loginUrl, String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(loginUrl).openConnection();
        // Redirects are not followed, so the 302 itself and its Location header can be read.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"))
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than a redirect fails the test, before a missing Location can be
        // returned.
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    @Before
    public void freshStart() {
        // Only process state is reset per test; the backend started for the class keeps running.
        FreshProcess.reset();
    }

    @Test
    public void theCallbackTokenSignsInToTheChannel() throws Exception {
        DronaLoginActivity login = DronaLoginActivityTest.launch();
        DronaLoginActivityTest.submit(login, "neha@partners.example");
        Intent intent = DronaLoginActivityTest.nextScreen(login);
        assertEquals(ThirdPartyLoginActivity.class.getName(), intent.getComponent().getClassName());
        // The provider's login URL reaches the new screen as an intent extra.
        String loginUrl = intent.getStringExtra("third_party_login_url");
        ThirdPartyLoginActivity activity = Robolectric.buildActivity(ThirdPartyLoginActivity.class, intent).setup().get();
        assertEquals("DRONA7_Partners", ThirdPartyLoginActivity.channelName);
        // The bare login URL is not a callback, so handleCallback returns false for it.
        assertFalse(activity.handleCallback(loginUrl));

        // The provider's redirect target carries the callback, which handleCallback accepts and
        // acts on.
        assertTrue(activity.handleCallback(providerRedirect(loginUrl, "neha@partners.example", "neha-pass-5")));
        // The sign-in finishes asynchronously, so the main looper is idled every 20 ms, for at
        // most 30 seconds, until the activity has started its next screen.
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String deviceId = AppState.getInstance().getDeviceId(activity);
        // User 105 and channel 7 from the backend are stored under this device's id.
        assertEquals("105", DownloadDatabase.getInstance().getUserId(deviceId));
        assertEquals("7", DownloadDatabase.getInstance().getChannelId(deviceId, activity));
        // peekNextStartedActivity only looked at the started intent; getNextStartedActivity
        // consumes it.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
