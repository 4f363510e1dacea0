/*
 * Checks dynamic SSL pinning when the backend's pinning lists are not accepted. One test backend
 * serves the whole class and records each request it gets, and failed list updates are counted
 * from log entries under the pinning tag. The first test waits for the two start-up failures and
 * finds both stores EMPTY. It then takes a connection from the app's Volley queue by reflection,
 * expects that connection's hostname verifier to throw, and sees each list fetched once more. The
 * second test builds a verifier whose platform check refuses and expects no fetch at all.
 */
package com.cysaro.dronalite.sslpinning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.wultra.android.sslpinning.ValidationResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import app.config.AppConfig;
import backend.BackendServer;
import testsupport.ReceivedRequests;
import testsupport.SignedIn;
import testsupport.TestBackend;

/**
 * The cert stores fetch the backend's signed pinning lists; signed with a key other than the
 * app's pinned one, the update fails into the listeners' failure branch and the stores stay empty,
 * so ApplicationController's request queue refuses HTTPS hosts and asks for the lists again.
 */
@RunWith(RobolectricTestRunner.class)
public class SSLPinningTest {
    /**
     * Base64 text of a DER-encoded X.509 certificate; session() parses it into the one peer
     * certificate both tests present.
     */
    static final String CERT = "MIIBiTCCAS+gAwIBAgIULZzpPoEP+CSvdRuan7yaHUuGPccwCgYIKoZIzj0EAwIwGjEYMBYGA1UEAwwPYXBpLmFwcC5leGFtcGxlMB4XDTI2"
            + "MTIxNzAwMzAyNVoXDTM2MTIxNDAwMzAyNVowGjEYMBYGA1UEAwwPYXBpLmFwcC5leGFtcGxlMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEUrulN09y+CgB"
            + "tsNLmVW3aWQ/ZtSLmTXAdmF7DiNm5ViJiJRDT8I3hdPgqI4EAju0ev4J+KGHbshm2bSlVZjUa6NTMFEwHQYDVR0OBBYEFKHEzFUcB3rpQ/V61V8WfIm2ol7n"
            + "MB8GA1UdIwQYMBaAFKHEzFUcB3rpQ/V61V8WfIm2ol7nMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIhAOcFFBvYm3L2HamST+EPs473KcvX"
            + "5RuvYLhyWzYLBJhsAiAVxC2y0EUPfUEKcIgZ9fGGWQDlX11LY3i4W1iFZqYRfg==";
    static BackendServer server;
    static ReceivedRequests received;

    /** Before the application starts, so its start's updates are seen. */
    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
        received = new ReceivedRequests(server);
        AppConfig.debugEnabled = true;
    }

    @AfterClass
    public static void stopServer() {
        AppConfig.debugEnabled = false;
        server.stop();
    }

    /** A TLS session whose peer presents the backend host's certificate. */
    static SSLSession session() throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(java.util.Base64.getDecoder().decode(CERT)));
        // Dynamic proxy: getPeerCertificates returns the parsed certificate and every other
        // SSLSession method returns null, so code under test can rely only on the peer
        // certificates; a method with a primitive return type would throw NullPointerException
        // instead.
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[]{SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new X509Certificate[]{cert} : null);
    }

    /**
     * Counts log entries under the pinning tag whose message starts with the update error text.
     * The tests read this count as the number of failed list updates: two after start-up, then one
     * more per store for each later refresh.
     */
    static int failures() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dynamic SSLPinning Certificate")) {
            count += item.msg.startsWith("There was an error during the update") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void listsSignedByAnotherKeyLeaveTheStoresEmptyAndHttpsRefused() throws Exception {
        // The application's start refreshed both stores: each fetched its list and failed.
        assertTrue(SignedIn.waitFor(() -> failures() == 2));
        assertFalse(received.matching("GET /pinning.json").isEmpty());
        assertFalse(received.matching("GET /partner_pinning.json").isEmpty());
        // Clearing here makes the exact counts at the end cover only the fetches that the refused
        // connection sets off.
        received.all.clear();
        Context context = RuntimeEnvironment.getApplication();
        SSLPinning pinning = SSLPinning.Companion.getInstance(context);
        X509Certificate cert = (X509Certificate) session().getPeerCertificates()[0];
        // EMPTY rather than a mismatch: with no list accepted, the store has no pins to compare
        // the certificate against.
        assertEquals(ValidationResult.EMPTY, pinning.getPrimaryCertStore().validateCertificate(cert));
        assertEquals(ValidationResult.EMPTY, pinning.getFlavorCertStore().validateCertificate(cert));

        // The queue's connections check the host through the pins: refused, and the lists are asked for again.
        RequestQueue queue = ((ApplicationController) context).getRequestQueue(context);
        // Volley keeps the network and its HTTP stack in private fields, so reflection walks from
        // RequestQueue.mNetwork to that BasicNetwork's mBaseHttpStack. The casts fail if the queue
        // is built with any other network or stack.
        Field network = RequestQueue.class.getDeclaredField("mNetwork");
        network.setAccessible(true);
        Field stack = com.android.volley.toolbox.BasicNetwork.class.getDeclaredField("mBaseHttpStack");
        stack.setAccessible(true);
        HurlStack hurl = (HurlStack) stack.get(network.get(queue));
        // createConnection is a protected HurlStack method. Calling it gives the
        // HttpsURLConnection the queue would use, with the hostname verifier the stack sets on it,
        // without connecting.
        java.lang.reflect.Method create = HurlStack.class.getDeclaredMethod("createConnection", URL.class);
        create.setAccessible(true);
        // Saved so the finally block can put the platform default back whether or not the check
        // passes.
        javax.net.ssl.HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true); // the platform accepts the host
        try {
            HttpsURLConnection connection = (HttpsURLConnection) create.invoke(hurl, new URL("https://api.app.example/interface/v3/GetContent.aspx"));
            // The verifier is called directly with the proxy session. The pins are expected to
            // refuse by throwing a RuntimeException that wraps an SSLException, not by returning
            // false.
            connection.getHostnameVerifier().verify("api.app.example", session());
            // Reached only if verify returned at all. AssertionError is an Error, so the
            // RuntimeException catch below does not swallow it.
            throw new AssertionError("an unpinned certificate passed");
        } catch (RuntimeException refused) {
            assertTrue(refused.getCause() instanceof SSLException);
        } finally {
            HttpsURLConnection.setDefaultHostnameVerifier(platform);
        }
        // Four failures: the two from start-up plus one more per store, after the refusal asked
        // for the lists again.
        assertTrue(SignedIn.waitFor(() -> failures() == 4));
        assertEquals(1, received.matching("GET /pinning.json").size());
        assertEquals(1, received.matching("GET /partner_pinning.json").size());
    }

    /** A host the platform's own check refuses is refused without asking the pins. */
    @Test
    public void hostRefusedByThePlatformSkipsThePins() throws Exception {
        // Waiting for the start-up failures lets those fetches finish before the clear, so a late
        // start-up request cannot show up in the empty check below.
        assertTrue(SignedIn.waitFor(() -> failures() == 2));
        received.all.clear();
        ApplicationController.PinningHostnameVerifier verifier =
                new ApplicationController.PinningHostnameVerifier((host, session) -> false, true);
        assertFalse(verifier.verify("api.app.example", session()));
        // A fixed pause gives any asynchronous list request time to reach the backend before the
        // check that none arrived.
        Thread.sleep(300);
        assertTrue(received.all.toString(), received.all.isEmpty());
    }
}
