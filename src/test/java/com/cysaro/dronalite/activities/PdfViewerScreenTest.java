package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cysaro.dronalite.vo.DataVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.BackendServer;
import testsupport.FreshProcess;
import testsupport.TestBackend;

/** J25: the PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerScreenTest {
    BackendServer server;
    Activity host;

    @Before
    public void signIn() throws Exception {
        FreshProcess.reset();
        server = TestBackend.start();
        host = ContentScreens.signIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void explore() throws Exception {
        DataVO item = ContentScreens.fromFeed(host, "12", "1002");
        app.download.DownloadEngineTest.bindEngine(host.getApplication());
        final java.util.List<String> heard = new java.util.ArrayList<>();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(host).registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context c, android.content.Intent i) { heard.add(i.getAction() + " top=" + com.cysaro.dronalite.Utils.Utils.getTopActivityClassName(c)); }
        }, new android.content.IntentFilter("open_pdf"));
        final PdfViewerScreen screen = ContentScreens.open(host, item, 1, PdfViewerScreen.class).get();
        ContentScreens.onTop(screen);
        boolean shown = ContentScreens.await(() -> screen.pageCountText.getText().toString().contains("/"));
        File pdf = new File(screen.getFilesDir() + "/dhq/PDF/1002.pdf");
        System.out.println("PDF shown " + shown + " pages " + screen.pageCountText.getText() + " file " + pdf.exists() + " " + pdf.length() + " progress " + dhq__.data.DownloadDatabase.getInstance().getProgress("1002") + " loaded " + screen.fullyLoaded);
        System.out.println("HEARD " + heard + " token " + app.config.AppConfig.getToken() + " status " + screen.getEncryptionStatus() + " opened " + screen.opened + " first " + new java.io.FileInputStream(pdf).read());
        synchronized (server.data) { System.out.println("LOG " + server.data.optJSONArray("access_log")); }
    }
}
