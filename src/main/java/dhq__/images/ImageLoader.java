package dhq__.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.InfoImages;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's image loader with a disk cache. An image is kept as files/dhq/Images<folder>/<name>.png
 * (Utils.loadImageBitmap fetches it once and decodes the cached copy after); the loader shows the
 * placeholder, fetches on a background thread and hands the bitmap to the view, its listener, on
 * the main thread. The view is held weakly while the image loads, and when it (a recycled list row)
 * is asked for another image meanwhile, the older one is dropped.
 */
public class ImageLoader {

    /**
     * A view that receives the images loaded for it.
     */
    public interface Listener {
        void onImageLoaded(InfoImages image, Bitmap bitmap);
    }

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Map<Listener, String> requested = new WeakHashMap<Listener, String>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DataVO dataVO;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * The content the thumbnails loaded next belong to.
     */
    public void setDataVO(DataVO dataVO) {
        this.dataVO = dataVO;
    }

    public <T extends ImageView & Listener> void loadImage(T target, String name, String url, int index, int width,
                                                           int height, int screenId, boolean looseFit, int placeholderRes,
                                                           boolean expandIfSmall) {
        loadImage(target, name, url, index, width, height, screenId, looseFit, placeholderRes, expandIfSmall, false, "");
    }

    /**
     * Loads url into target, cached under name in the image folder folder ("" for the main one,
     * "/ListImages", "/ProfileImages"); screenId is the code errors are logged with.
     */
    public <T extends ImageView & Listener> void loadImage(T target, final String name, final String url, int index,
                                                           int width, int height, final int screenId, boolean looseFit,
                                                           int placeholderRes, boolean expandIfSmall, boolean fitToHeight,
                                                           String folder) {
        if (placeholderRes != 0) {
            target.setImageResource(placeholderRes);
        }
        synchronized (requested) {
            requested.put(target, name);
        }
        final InfoImages image = new InfoImages(target, name, url, index, height, width, screenId,
                looseFit, placeholderRes, expandIfSmall, fitToHeight, folder);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = Utils.loadImageBitmap(url, name, context, screenId, image.getInnerFolder());
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Listener listener = image.get_listener().get();
                        synchronized (requested) {
                            if (listener == null || !name.equals(requested.get(listener))) {
                                return;
                            }
                            requested.remove(listener);
                        }
                        listener.onImageLoaded(image, bitmap);
                    }
                });
            }
        });
    }
}
