/*
 * Renders a showcase overlay into an off-screen bitmap. erase fills the buffer with the stored
 * background colour, drawShowcase clears a width-by-height rectangle centred on the target point,
 * and drawToCanvas copies the buffer onto the screen canvas with a plain paint. Calls are expected
 * in that order, with setBackgroundColour made before erase.
 */
package com.cysaro.dronalite.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.cysaro.wipro.R;

import com.github.amlcurran.showcaseview.ShowcaseDrawer;

/**
 * Showcase drawer that cuts a fixed-size rectangle out of the overlay
 * around the showcased point.
 */
public class CustomShowcaseDrawer implements ShowcaseDrawer {

    public final float width;
    public final float height;
    public final float radius;
    public final Paint eraserPaint;
    public final Paint basicPaint;
    public final RectF renderRect;

    public CustomShowcaseDrawer(Resources resources) {
        width = resources.getDimension(R.dimen.custom_showcase_width);
        height = resources.getDimension(R.dimen.custom_showcase_height);
        radius = resources.getDimension(R.dimen.showcase_radius_material);
        eraserPaint = new Paint();
        eraserPaint.setColor(0xFFFFFF);
        eraserPaint.setAlpha(0);
        // With MULTIPLY the result alpha is source alpha times destination alpha, so a source
        // alpha of zero makes every pixel under the rectangle fully transparent.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        eraserPaint.setAntiAlias(true);

        basicPaint = new Paint();

        renderRect = new RectF();
    }

    @Override
    public void setShowcaseColour(int color) {

    }

    @Override
    public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) {
        final Canvas bufferCanvas = new Canvas(buffer);

        // Centres the rectangle on the point: for x = 100 and width = 40 it spans left 80 to right
        // 120; renderRect is reused on each call.
        renderRect.left = x - width / 2f;
        renderRect.right = x + width / 2f;
        renderRect.top = y - height / 2f;
        renderRect.bottom = y + height / 2f;

        bufferCanvas.drawRect(renderRect, eraserPaint);

    }

    @Override
    public int getShowcaseWidth() {
        // The reported size is twice the radius, truncated to int (a radius of 10.5 gives 21), and
        // does not depend on width or height.
        return (int) (radius * 2);
    }

    @Override
    public int getShowcaseHeight() {
        return (int) (radius * 2);
    }

    @Override
    public float getBlockedRadius() {
        return radius;
    }

    @Override
    public void setBackgroundColour(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public void erase(Bitmap bitmapBuffer) {
        bitmapBuffer.eraseColor(backgroundColor);
    }

    @Override
    public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
        canvas.drawBitmap(bitmapBuffer, 0, 0, basicPaint);
    }

    public int backgroundColor;
}
