/*
 * Runs PdfCryptoTask and DecryptPdfTask on the app's TaskExecutor against a small PDF in the files
 * directory. After each run it checks the file's first byte, the flags the screen's
 * onDecryptComplete received and the status kept in shared preferences.
 */
package dhq__.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cysaro.dronalite.activities.PdfViewerScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The PDF viewer's file protection: a stored PDF is kept encrypted (its first byte changed), made readable
 * for the viewer, which then hears onDecryptComplete, and left alone while a decryption runs.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfCryptoTaskTest {

    /**
     * Records each onDecryptComplete argument so the test can check how often, and with what flag,
     * the viewer is told.
     */
    public static class RecordingScreen extends PdfViewerScreen {
        public final List<Boolean> completed = new ArrayList<>();

        @Override
        public void onDecryptComplete(boolean openExternal) {
            completed.add(openExternal);
        }
    }

    static int firstByte(File file) throws Exception {
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            return in.read();
        }
    }

    /**
     * The latch countdown is queued after the task, so awaiting it waits for the task when the
     * executor runs tasks in submission order; idling the main looper then delivers anything the
     * task posted there.
     */
    static void runOn(Runnable task) throws Exception {
        TaskExecutor.getInstance().getExecutor().execute(task);
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        TaskExecutor.getInstance().getExecutor().execute(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedPdfIsEncryptedAndDecryptedForTheViewer() throws Exception {
        RecordingScreen screen = Robolectric.buildActivity(RecordingScreen.class).get();
        File pdf = new File(screen.getFilesDir() + "/dhq/PDF/1002.pdf");
        pdf.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        }

        // With 2 as the fifth argument the file stays readable.
        runOn(new PdfCryptoTask(true, "1002", null, screen, 2, "bi"));
        assertEquals('%', firstByte(pdf));

        // With 0 the first byte becomes '%' XOR 0x37.
        runOn(new PdfCryptoTask(true, "1002", null, screen, 0, "bi"));
        assertEquals('%' ^ 0x37, firstByte(pdf));
        // A second run with 0 and an empty last argument leaves the already changed byte as it is
        // rather than changing it back.
        runOn(new PdfCryptoTask(true, "1002", null, screen, 0, ""));
        assertEquals('%' ^ 0x37, firstByte(pdf));

        // Decrypting restores '%', calls onDecryptComplete once with false and stores 2 for cid
        // 1002 in the status preferences.
        runOn(new DecryptPdfTask(pdf, pdf.getPath(), "1002", false, screen, true, ""));
        assertEquals('%', firstByte(pdf));
        assertEquals("[false]", screen.completed.toString());
        assertEquals(2, screen.getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE).getInt("1002", 0));
    }
}
