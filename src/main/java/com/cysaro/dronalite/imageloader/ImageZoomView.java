/*
 * onTouchEvent passes every event to both detectors. Pinch and double-tap go through zoomBy, which
 * alone sets scale, zoomMatrix and fitScaleType. Drags move the matrix only while zoomed. The
 * gallery pager's swipe is blocked through ImageGalleryActivity while the image is zoomed or two
 * fingers touch, and allowed again once the image is back at 1x.
 */
package com.cysaro.dronalite.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.cysaro.dronalite.activities.ImageGalleryActivity;
import com.cysaro.dronalite.vo.InfoImages;

import dhq__.images.ImageLoader;

/**
 * The gallery's image view: pinch or double-tap to zoom (up to 4x), drag to move the zoomed
 * image, a single tap is its click. While the image is zoomed the gallery pager does not swipe.
 */
public class ImageZoomView extends ImageView implements ImageLoader.Listener {

    static final float MAX_SCALE = 4f;

    /**
     * The image matrix while zoomed, scaled and translated in place by each gesture.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * The scale type from before zooming. It is non-null exactly while the view is in MATRIX mode,
     * and it is put back at 1x.
     */
    private ScaleType fitScaleType;
    /**
     * The zoom relative to the fitted image, from 1 to MAX_SCALE.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ImageZoomView(Context context) {
        super(context);
        init(context);
    }

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // At 1x the factor is 2, giving 2x. When zoomed the factor is 1/scale, e.g. 1/3 at
                // 3x, so the product is 1 and the image returns to its fitted view.
                zoomBy(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // Scroll distances are the previous position minus the current one, so they
                    // are negated to make the image follow the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(zoomMatrix);
                }
                return true;
            }
        });
    }

    /**
     * Multiplies the zoom by factor around the focus point, kept between 1x (the image fitted as
     * the layout shows it) and MAX_SCALE.
     */
    void zoomBy(float factor, float focusX, float focusY) {
        // The clamp keeps the product in range: at 3x a factor of 2 gives 6, which becomes 4.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        // Restoring the fitted scale type drops the zoom matrix, including any drag offset.
        if (newScale <= 1f) {
            scale = 1f;
            if (fitScaleType != null) {
                setScaleType(fitScaleType);
                fitScaleType = null;
            }
            ImageGalleryActivity.allowPagerSwipe();
            return;
        }
        if (fitScaleType == null) {
            // Start from the matrix the fitted scale type gives, so zooming starts from what is shown.
            zoomMatrix.set(getImageMatrix());
            fitScaleType = getScaleType();
            setScaleType(ScaleType.MATRIX);
        }
        // The matrix is scaled by the ratio, e.g. 4/2 = 2 going from 2x to 4x, so its total zoom
        // over the fitted matrix equals newScale.
        zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        setImageMatrix(zoomMatrix);
        ImageGalleryActivity.blockPagerSwipe();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A second finger blocks the pager at once, before the scale detector reports any zoom.
        if (event.getPointerCount() > 1) {
            ImageGalleryActivity.blockPagerSwipe();
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // When the fingers lift at 1x the pager may swipe again; while zoomed it stays blocked.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scale <= 1f) {
            ImageGalleryActivity.allowPagerSwipe();
        }
        // Returning true for every event, ACTION_DOWN included, keeps the moves and lifts of the
        // gesture coming to this view.
        return true;
    }

    @Override
    public void onImageLoaded(InfoImages image, Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
