/*
 * Drives a micro-app page's DronaHQ bridge calls against a PrinterDevice that records the bytes it
 * receives. Each test resets process state, clears DronaHQ.isPrinting and readies the printer
 * before signing in and opening the page. callThroughPairing completes the ScanningActivity round
 * trip that the first print or pair call needs. The tests compare the cordova.nativeCallback
 * scripts the bridge answers with as strings.
 */
package org.apache.cordova.thermalprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.cysaro.cordova.dronahq.DronaHQ;
import com.mazenrashed.printooth.data.PrinterDevice;
import com.mazenrashed.printooth.ui.ScanningActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.MicroAppPage;
import testsupport.PageScripts;
import testsupport.SignedIn;
import testsupport.TestBackend;

/**
 * A micro-app's page prints on a thermal printer: the first call pairs through the scanning
 * screen, rows of text and images go to the printer as ESC/POS bytes, the page hears "Printing
 * done" or the error, and can unpair.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScripts.class)
public class ThermalPrinterTest {
    static BackendServer server;
    MicroAppPage page;
    /**
     * One device per test instance; openPage resets its availability and received bytes so one
     * test never sees another's output.
     */
    PrinterDevice printer = PrinterDevice.nearby();

    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openPage() throws Exception {
        FreshProcess.reset();
        // The busy flag is static, so a test that leaves it set would make the next print answer
        // busy.
        DronaHQ.isPrinting = false;
        printer.setAvailable(true);
        printer.clearReceivedBytes();
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
        page = MicroAppPage.open("Privacy");
    }

    /** The page calls an action that first needs the printer paired: the scanning screen opens and answers. */
    String callThroughPairing(String action, String args, String callbackId) throws Exception {
        page.bridge.exec("DronaHQ", action, args, callbackId);
        ShadowActivity host = shadowOf(page.screen);
        // The bridge call must have started ScanningActivity for a result from the page's screen.
        Intent scan = host.getNextStartedActivityForResult().intent;
        assertEquals(ScanningActivity.class.getName(), scan.getComponent().getClassName());
        Activity scanning = Robolectric.buildActivity(ScanningActivity.class, scan).setup().get();
        // Hands the scanning screen's result code and intent back to the page's screen as its
        // activity result, which lets the pending action continue.
        host.receiveResult(scan, shadowOf(scanning).getResultCode(), shadowOf(scanning).getResultIntent());
        // Waits for the script that answers this callback id and returns it.
        return PageScripts.await("cordova.nativeCallback(\"" + callbackId + "\"");
    }

    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @After
    public void finishQueuedTasks() throws InterruptedException {
        MicroAppPage.finishQueuedTasks();
    }

    @Test
    public void aReceiptPrintsAsEscPosBytesAfterPairingAndThePrinterUnpairs() throws Exception {
        // A 120x60 all-black bitmap saved as PNG gives the image row a file to print.
        Bitmap logo = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        File logoFile = new File(page.screen.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(logoFile)) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String rows = "[{\"type\":\"text\",\"data\":\"Drona Cafe\",\"size\":1,\"align\":1,\"bold\":1,\"underline\":1,\"lineSpacing\":1},"
                + "{\"left\":\"Tea\",\"right\":\"5.00\"},"
                + "{\"type\":\"image\",\"data\":" + org.json.JSONObject.quote(logoFile.getPath()) + ",\"size\":0,\"align\":2}]";
        // No printer is paired after the reset, so the first print goes through pairing before it
        // answers Printing done.
        assertEquals("cordova.nativeCallback(\"print1\",true,\"Printing done\");", callThroughPairing("printWithThermalPrinter", rows, "print1"));

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Expected stream: a leading command, then for each text row its setting bytes, its text
        // and a closing 27 100 1, then the start of the image row.
        expected.write(bytes(27, 64));
        expected.write(bytes(27, 97, 1, 29, 33, 0x11, 27, 69, 1, 27, 45, 1, 27, 116, 0, 27, 51, 30));
        expected.write("Drona Cafe".getBytes("US-ASCII"));
        expected.write(bytes(27, 100, 1));
        expected.write(bytes(27, 97, 0, 29, 33, 0, 27, 69, 0, 27, 45, 0, 27, 116, 0, 27, 51, 60));
        // 3 + 25 + 4 = 32 characters, with spaces pushing the left and right texts apart.
        expected.write(("Tea" + " ".repeat(25) + "5.00").getBytes("US-ASCII"));
        expected.write(bytes(27, 100, 1));
        expected.write(bytes(27, 97, 2, 0x1D, 0x76, 0x30, 0));
        byte[] received = printer.getReceivedBytes();
        // Only the first expected.size() received bytes are compared, so the image data after the
        // image row's start goes unchecked; a shorter stream is padded with zeros and fails.
        assertArrayEquals(expected.toByteArray(), Arrays.copyOf(received, expected.size()));

        assertEquals("cordova.nativeCallback(\"un1\",true,\"Device Stand-in printer unpaired successfully\");",
                page.call("unPairThermalPrinter", "[]", "un1"));
    }

    @Test
    public void aBusyOrUnreachablePrinterAnswersWithAnError() throws Exception {
        assertEquals("cordova.nativeCallback(\"pair1\",true,\"Paired with Stand-in printer\");", callThroughPairing("pairThermalPrinter", "[]", "pair1"));
        // With the flag set, the call fails with error code 1 without touching the printer.
        DronaHQ.isPrinting = true;
        assertEquals("cordova.nativeCallback(\"busy1\",false,{\"error_code\":1,\"error_message\":\"Printer is busy\"});",
                page.call("printWithThermalPrinter", "[{\"data\":\"Total\"}]", "busy1"));
        DronaHQ.isPrinting = false;
        // An unreachable printer fails with a plain message, sends no bytes and leaves the busy
        // flag cleared.
        printer.setAvailable(false);
        assertEquals("cordova.nativeCallback(\"off1\",false,\"Failed to connect printer\");",
                page.call("printWithThermalPrinter", "[{\"data\":\"Total\"}]", "off1"));
        assertEquals(0, printer.getReceivedBytes().length);
        assertEquals(false, DronaHQ.isPrinting);
    }
}
