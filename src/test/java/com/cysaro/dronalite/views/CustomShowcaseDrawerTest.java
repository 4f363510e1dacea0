/*
 * Draws a showcase into a 400 by 300 bitmap at mdpi, where one dp is one pixel. It then checks the
 * colour that erase leaves and the cut-out's bounds and sizes around the point (200, 150).
 */
package com.cysaro.dronalite.views;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The showcase drawer's cut-out around the showcased point. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "mdpi")
public class CustomShowcaseDrawerTest {
    @Test
    public void cutOutIsCentredOnThePointAndTheOverlayErasesToItsColour() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        CustomShowcaseDrawer drawer = new CustomShowcaseDrawer(res);
        Bitmap buffer = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        drawer.setBackgroundColour(0xCC000000);
        drawer.erase(buffer);
        // erase fills the buffer with the set colour, alpha included, so the sampled pixel reads
        // back exactly 0xCC000000.
        assertEquals(0xCC000000, buffer.getPixel(10, 10));

        drawer.drawShowcase(buffer, 200, 150, 1f);
        // 96dp x 48dp at mdpi
        assertEquals(152f, drawer.renderRect.left, 0f);
        // Each bound is the point plus or minus half a size: 200 − 48 = 152 and 200 + 48 = 248
        // across, 150 − 24 = 126 and 150 + 24 = 174 down.
        assertEquals(248f, drawer.renderRect.right, 0f);
        assertEquals(126f, drawer.renderRect.top, 0f);
        assertEquals(174f, drawer.renderRect.bottom, 0f);
        assertEquals(96, drawer.getShowcaseWidth());
        assertEquals(48f, drawer.getBlockedRadius(), 0f);
    }
}
