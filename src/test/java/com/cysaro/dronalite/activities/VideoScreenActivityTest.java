package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cysaro.dronalite.vo.DataVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/** J23: the content screen makes the item current and hands it to the viewer of its type. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreenActivityTest {

    @Test
    public void aPdfOpensInThePdfViewerAsTheCurrentItem() {
        DataVO pdf = new DataVO();
        pdf.setCid("1002");
        pdf.setType("pdf");
        pdf.setTitle("Handbook");
        DownloadDatabase.getInstance().saveDataVO("1002", pdf);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoScreenActivity.class).putExtra("position", 3)
                .putExtra("uid", "101").putExtra("search", false).putExtra("isCascadeQuiz", false).putExtra("perishInfo", "")
                .putExtra("cid", "1002");
        VideoScreenActivity activity = Robolectric.buildActivity(VideoScreenActivity.class, intent).create().get();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerScreen.class.getName(), viewer.getComponent().getClassName());
        assertEquals(3, viewer.getIntExtra("position", -1));
        assertEquals("101", viewer.getStringExtra("uid"));
        assertTrue((viewer.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertEquals("1002", AppState.getInstance().getCurrentData().getCid());
        SharedPreferences prefs = activity.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
        assertEquals("1002", prefs.getString("cid", null));
        assertEquals(3, prefs.getInt("position", -1));
        assertTrue(activity.isFinishing());
    }
}
