/*
 * Sets up PDFs in external storage and the files directory, a database item and deletion times in
 * delete_pdf_info_pref, then opens the home that HomeIntentFactory builds. HomePackageActivity
 * must start both background services in order. The asynchronous clean-up must then delete
 * everything kept for 1005 and leave 1006 and 1007 untouched.
 */
package dhq__.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.services.BackGroundContentReciever_New;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.config.AppConfig;
import dhq__.core.AppState;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.helpers.HomeIntentFactory;
import testsupport.FreshProcess;
import testsupport.SignedIn;

/**
 * The home of a channel with a home package starts the background report and upload and
 * the clean-up, which removes PDFs kept longer than two days (both copies, the stored item and the
 * entry) and keeps newer ones and entries whose time can't be read.
 */
@RunWith(RobolectricTestRunner.class)
public class OldPdfCleanupTaskTest {

    /**
     * Creates an empty PDF at dhq/PDF/<cid>.pdf under root; the assertion fails if the file
     * already exists, so each run needs fresh storage.
     */
    static File pdf(File root, String cid) throws Exception {
        File file = new File(root, "dhq/PDF/" + cid + ".pdf");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    /**
     * Formats now minus millisAgo in GMT as yyyy-MM-dd HH:mm:ss, the form of the deletion times
     * below.
     */
    static String gmt(long millisAgo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() - millisAgo));
    }

    @Test
    public void theHomePackageStartsTheBackgroundWorkAndPdfsOlderThanTwoDaysAreDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FreshProcess.reset();
        AppSessionTracker.initialize(context);
        File external = new File(AppConfig.storageDir);
        // cid 1005 has a copy in both places, and the clean-up must delete both.
        File oldExternal = pdf(external, "1005");
        File oldInternal = pdf(context.getFilesDir(), "1005");
        File recent = pdf(context.getFilesDir(), "1006");
        File unreadable = pdf(context.getFilesDir(), "1007");
        DataVO vo = new DataVO();
        vo.setCid("1005");
        DownloadDatabase.getInstance().saveDataVO("1005", vo);
        SharedPreferences prefs = context.getSharedPreferences("delete_pdf_info_pref", Context.MODE_PRIVATE);
        // 3 * 24 * 3600 * 1000 = 259,200,000 ms makes 1005 three days old and 1006 one day old;
        // "yesterday" does not match the date format, so 1007's time can't be read.
        prefs.edit().putString("1005", gmt(3 * 24 * 3600 * 1000L)).putString("1006", gmt(24 * 3600 * 1000L))
                .putString("1007", "yesterday").commit();

        // Home state with one category, id 11 named Videos; with it, createHomeIntent resolves to
        // HomePackageActivity.
        MetaVO meta = new MetaVO();
        CategoryVO videos = new CategoryVO();
        videos.setCategoryId("11");
        videos.setName("Videos");
        meta.getCategoryarray().add(videos);
        AppState.getInstance().setMetaVO(meta);
        Intent home = HomeIntentFactory.createHomeIntent(context, null, false);
        assertEquals(HomePackageActivity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(HomePackageActivity.class, home).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedService returns services in start order, so BackGroundContentReciever must
        // start before BackGroundContentReciever_New.
        assertEquals(BackGroundContentReciever.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(BackGroundContentReciever_New.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // The clean-up runs asynchronously; the removal of 1005's preference entry is the sign
        // that it got that far.
        assertTrue(SignedIn.waitFor(() -> !prefs.contains("1005")));
        assertFalse(oldExternal.exists() || oldInternal.exists());
        // The database item for 1005 goes along with its files.
        assertNull(DownloadDatabase.getInstance().getDataVO("1005"));
        assertTrue(recent.exists() && unreadable.exists());
        // The newer entry and the unreadable one stay in the preferences unchanged.
        assertNotNull(prefs.getString("1006", null));
        assertEquals("yesterday", prefs.getString("1007", null));
    }
}
