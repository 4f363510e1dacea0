package dhq__.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.PdfViewerScreen;

import java.io.File;

/**
 * Makes a downloaded PDF readable for PdfViewerScreen: its first byte, which the app's file
 * encryption changes while the file is stored, is put back. While it runs, the cid's status in
 * "file_encryption_decryption_status_pref" is 2 (PdfViewerScreen.onDestroy then asks for the
 * re-encryption to follow, status 3). The screen's onDecryptComplete then runs on its UI thread,
 * with openExternal telling it to hand the file to another viewer.
 */
public class DecryptPdfTask implements Runnable {

    public final File pdfFile;
    public final String path;
    public final String cid;
    public final boolean openExternal;
    public final PdfViewerScreen screen;
    public final boolean canEmail;
    public final String url;

    public DecryptPdfTask(File pdfFile, String path, String cid, boolean openExternal, PdfViewerScreen screen, boolean canEmail, String url) {
        this.pdfFile = pdfFile;
        this.path = path;
        this.cid = cid;
        this.openExternal = openExternal;
        this.screen = screen;
        this.canEmail = canEmail;
        this.url = url;
    }

    @Override
    public void run() {
        SharedPreferences prefs = screen.getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
        prefs.edit().putInt(cid, 2).commit();
        if (pdfFile != null && pdfFile.exists()) {
            Utils.encryptOrDecryptFile(pdfFile, false, false, true);
        }
        screen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screen.onDecryptComplete(openExternal);
            }
        });
    }
}
