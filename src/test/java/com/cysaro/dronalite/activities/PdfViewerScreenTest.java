/*
 * Signs in fresh against a new backend for each test, takes PDF item "1002" from the feed and
 * opens the PDF screen twice through ContentScreens. With storage not mounted, the first open
 * downloads the file but refuses to show it. The file on disk keeps the server's length, and its
 * first byte is XORed with 0x37. The second open, with storage mounted, shows page 1 of 2 from a
 * decrypted file and records the view time in preferences. It also sends the PDF by mail.
 * Destroying the screen must encrypt the file again.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.wipro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import app.download.DownloadEngineTest;
import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.TestBackend;

/** A PDF from the feed downloaded, kept encrypted, decrypted to show its pages, and emailed. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerScreenTest {
    BackendServer server;
    Activity host;

    @Before
    public void signIn() throws Exception {
        FreshProcess.reset();
        // Unlike the class-wide servers of the other tests, a new backend is started and stopped
        // around each test.
        server = TestBackend.start();
        host = ContentScreens.signIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Returns -1 for an empty file, since InputStream.read reports the end of the stream that way.
     */
    static int firstByte(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            return in.read();
        }
    }

    @Test
    public void theDownloadedPdfIsRefusedWithoutStorageThenShownEmailedAndEncryptedAgainOnLeaving() throws Exception {
        DataVO item = ContentScreens.fromFeed(host, "12", "1002");
        // Binds the download engine to the host application so that the screen's download can run.
        DownloadEngineTest.bindEngine(host.getApplication());
        PdfViewerScreen first = ContentScreens.open(host, item, 1, PdfViewerScreen.class).get();
        ContentScreens.onTop(first);
        // The screen stores the download under its files directory as dhq/PDF/<content id>.pdf.
        File pdf = new File(first.getFilesDir() + "/dhq/PDF/1002.pdf");
        // Downloaded and stored encrypted; with no storage mounted the screen says so.
        Intent[] refusal = new Intent[1];
        // The one-element array lets the polling lambda keep the intent it found, since a lambda
        // cannot assign a local variable.
        assertTrue(ContentScreens.await(() -> (refusal[0] = shadowOf(first).getNextStartedActivity()) != null));
        assertEquals(first.getString(R.string.sdcard_removed), refusal[0].getStringExtra("description"));
        // Same length as the served file: the stored form changes bytes but not the size.
        assertEquals(server.fileBytes("handbook.pdf").length, pdf.length());
        // A PDF begins with '%' (0x25), so the stored first byte must be 0x25 ^ 0x37 = 0x12.
        assertEquals('%' ^ 0x37, firstByte(pdf));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<PdfViewerScreen> again = ContentScreens.open(host, item, 1, PdfViewerScreen.class);
        PdfViewerScreen screen = again.get();
        ContentScreens.onTop(screen);
        assertTrue(ContentScreens.await(() -> screen.pageCountText.getText().toString().equals("1/2")));
        // While shown, the file on disk holds the plain PDF again.
        assertEquals('%', firstByte(pdf));
        // The view is recorded, now, for the old-PDF clean-up, in the form it reads.
        SimpleDateFormat gmt = new SimpleDateFormat(screen.getString(R.string.standard_date_format));
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        long viewed = gmt.parse(screen.getSharedPreferences("delete_pdf_info_pref", 0).getString("1002", "")).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - viewed) < 60000);

        screen.findViewById(R.id.sharePDFSection).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Employee Handbook", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attachment is a content URI of the app's FileProvider authority, not a file path.
        assertEquals("com.cysaro.wipro.fileprovider", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // Re-encryption happens after destroy and is polled for. A read that fails while the file
        // is being rewritten counts as not yet done.
        again.pause().stop().destroy();
        assertTrue(ContentScreens.await(() -> {
            try {
                return firstByte(pdf) == ('%' ^ 0x37);
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
