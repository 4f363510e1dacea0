package com.cysaro.dronalite.imageloader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J26: zooming a gallery image. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageZoomViewTest {

    private static float scaleOf(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void zoomStaysBetweenTheFittedImageAndFourTimesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageZoomView view = new ImageZoomView(activity);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 100, 100);

        view.zoomBy(2f, 0f, 0f);
        assertEquals(ImageView.ScaleType.MATRIX, view.getScaleType());
        assertEquals(2f, scaleOf(view), 0.001f);

        view.zoomBy(10f, 0f, 0f);
        assertEquals(ImageZoomView.MAX_SCALE, scaleOf(view), 0.001f);

        view.zoomBy(0.1f, 0f, 0f);
        assertEquals(ImageView.ScaleType.FIT_CENTER, view.getScaleType());
    }
}
