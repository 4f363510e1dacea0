package com.cysaro.dronalite.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.InfoImages;

import dhq__.images.ImageLoader;

import java.io.File;

/**
 * The image view of the app's logos, icons and thumbnails. It can show an image from the app's
 * image cache by path, receives the images ImageLoader loads for it, and carries a label that
 * describes the image.
 */
public class ImageThumbLayout extends ImageView implements ImageLoader.Listener {

    public ImageThumbLayout(Context context) {
        super(context);
    }

    public ImageThumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabel(String label) {
        setContentDescription(label);
    }

    /**
     * Shows the cached image at the path; a missing or undecodable file leaves the view as it is.
     */
    public void setImagePath(String path) {
        File file = new File(path);
        if (file.exists()) {
            Bitmap bitmap = Utils.decodeBitmapSafely(file);
            if (bitmap != null) {
                setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onImageLoaded(InfoImages image, Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
