package dhq__.images;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.cysaro.dronalite.vo.InfoImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** J19, J26: list rows show their cached images, and a recycled row only the last one asked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageLoaderTest {

    static class RecordingView extends ImageView implements ImageLoader.Listener {
        final List<String> shown = new ArrayList<>();

        RecordingView(Context context) {
            super(context);
        }

        @Override
        public void onImageLoaded(InfoImages image, Bitmap bitmap) {
            shown.add(image.getId());
        }
    }

    private static void cache(Context context, String name) throws Exception {
        File dir = new File(context.getFilesDir(), "dhq/Images/ListImages");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aRowAskedForTwoImagesShowsOnlyTheLastFromTheCache() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        cache(activity, "first");
        cache(activity, "second");
        RecordingView row = new RecordingView(activity);
        ImageLoader loader = new ImageLoader(activity);

        // The addresses are unreachable: the images can only come from the cache.
        loader.loadImage(row, "first", "http://127.0.0.1:9/first.png", 0, 0, 0, 9078, true, 0, true, false, "/ListImages");
        loader.loadImage(row, "second", "http://127.0.0.1:9/second.png", 1, 0, 0, 9078, true, 0, true, false, "/ListImages");

        for (int i = 0; i < 100 && row.shown.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("second"), row.shown);
    }
}
