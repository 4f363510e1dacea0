/*
 * A 400 by 300 red PNG is written to the cache directory, and its absolute path is passed as the
 * "uri" extra to ImageCropperActivity. The test then taps Done and checks that the screen ends
 * with RESULT_OK. It also checks that the path in the "bitmap" result extra decodes as an image.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The picked picture is cropped and its file handed back in the extra the profile screen reads. */
@RunWith(RobolectricTestRunner.class)
public class ImageCropperActivityTest {

    @Test
    public void doneReturnsTheCroppedPictureFile() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the written file.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A plain file path is passed under "uri", not a content URI.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropperActivity.class).putExtra("uri", picked.getAbsolutePath());
        ImageCropperActivity activity = Robolectric.buildActivity(ImageCropperActivity.class, intent).setup().get();

        // The layout's R is fully qualified, because this file does not import it.
        activity.findViewById(com.cysaro.wipro.R.id.crop_done_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("bitmap");
        // decodeFile returns null when the file is missing or not a decodable image, so a non-null
        // bitmap shows a real image was written at the returned path.
        assertNotNull(BitmapFactory.decodeFile(path));
    }
}
