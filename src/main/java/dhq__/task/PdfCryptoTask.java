package dhq__.task;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.PdfViewerScreen;
import com.cysaro.dronalite.vo.DataVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.config.AppConfig;

/**
 * Encrypts a PDF while it is stored (after its download, and when PdfViewerScreen closes): the
 * first byte of the cid's file, in external or internal storage, is changed by
 * Utils.encryptOrDecryptFile unless it already is. Nothing is done while a decryption of the
 * file runs (status 2): PdfViewerScreen runs this task again once it finished.
 */
public class PdfCryptoTask implements Runnable {

    public final boolean canEmail;
    public final String cid;
    public final DataVO data;
    public final PdfViewerScreen screen;
    public final int status;
    public final String fromUser;

    public PdfCryptoTask(boolean canEmail, String cid, DataVO data, PdfViewerScreen screen, int status, String fromUser) {
        this.canEmail = canEmail;
        this.cid = cid;
        this.data = data;
        this.screen = screen;
        this.status = status;
        this.fromUser = fromUser;
    }

    @Override
    public void run() {
        if (status == 2) {
            return;
        }
        File file = new File(AppConfig.storageDir + "/dhq/PDF/" + cid + ".pdf");
        if (!file.exists()) {
            file = new File(screen.getFilesDir() + "/dhq/PDF/" + cid + ".pdf");
        }
        if (file.exists() && isPlain(file)) {
            Utils.encryptOrDecryptFile(file, false, true, false);
        }
    }

    /** A readable PDF starts with '%'. */
    public static boolean isPlain(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return in.read() == '%';
        } catch (Exception e) {
            return false;
        }
    }
}
