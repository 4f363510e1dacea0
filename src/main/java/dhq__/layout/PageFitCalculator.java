/*
 * Computes on-screen page sizes under a fit policy: HEIGHT, BOTH, or width fitting for any other
 * value. The constructor runs computeScales, which sizes the reference sizes against viewSize and
 * derives widthScale and heightScale from them. calculateSize then applies those same factors to
 * any other page, so every page shares one scale. The three fit helpers keep a size's aspect ratio
 * and round the derived side down.
 */
package dhq__.layout;

import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.util.Size;
import com.shockwave.pdfium.util.SizeF;

public class PageFitCalculator {
    public FitPolicy fitPolicy;
    public final Size originalPageSize;
    public final Size originalThumbnailSize;
    public final Size viewSize;

    public float heightScale;
    public float widthScale;

    public SizeF fitPageSize;
    public SizeF fitThumbnailSize;

    public PageFitCalculator(FitPolicy fitPolicy, Size originalPageSize, Size originalThumbnailSize,
                             Size viewSize) {
        this.fitPolicy = fitPolicy;
        this.originalPageSize = originalPageSize;
        this.originalThumbnailSize = originalThumbnailSize;
        this.viewSize = viewSize;
        computeScales();
    }

    /**
     * Non-positive dimensions return 0x0 instead of dividing by zero. Each branch reads only the
     * scale that its own policy set: HEIGHT uses heightScale, the default branch uses widthScale,
     * and BOTH uses both.
     */
    public SizeF calculateSize(Size originalSize) {
        if (originalSize.getWidth() <= 0 || originalSize.getHeight() <= 0) {
            return new SizeF(0, 0);
        }
        switch (fitPolicy) {
            case HEIGHT:
                return fitHeight(originalSize, originalSize.getHeight() * heightScale);
            case BOTH:
                return fitBoth(originalSize, originalSize.getWidth() * widthScale,
                        originalSize.getHeight() * heightScale);
            default:
                return fitWidth(originalSize, originalSize.getWidth() * widthScale);
        }
    }

    public SizeF getFitThumbnailSize() {
        return fitThumbnailSize;
    }

    public SizeF getFitPageSize() {
        return fitPageSize;
    }

    /**
     * Keeps requestedWidth and derives the height from the aspect ratio. For example, 600x800 at
     * width 300 gives a ratio of 0.75 and a height of floor(300 / 0.75) = 400.
     */
    public final SizeF fitWidth(Size originalSize, float requestedWidth) {
        float ratio = originalSize.getWidth() / (float) originalSize.getHeight();
        float computedHeight = (float) Math.floor(requestedWidth / ratio);
        return new SizeF(requestedWidth, computedHeight);
    }

    /**
     * Call this again after changing fitPolicy. HEIGHT never writes widthScale and the default
     * branch never writes heightScale, so calculateSize would otherwise read a stale or zero
     * scale. The original sizes are divided by without checks, so they need positive dimensions.
     */
    public final void computeScales() {
        switch (fitPolicy) {
            case HEIGHT:
                fitThumbnailSize = fitHeight(originalThumbnailSize, viewSize.getHeight());
                heightScale = fitThumbnailSize.getHeight() / originalThumbnailSize.getHeight();
                fitPageSize = fitHeight(originalPageSize, originalPageSize.getHeight() * heightScale);
                break;
            case BOTH:
                // The page is fitted into the view first, and its width factor scales the
                // thumbnail, capped at the view height. The thumbnail's height factor then resizes
                // the page, still limited to the view width.
                SizeF pageFit = fitBoth(originalPageSize, viewSize.getWidth(), viewSize.getHeight());
                float ratio = pageFit.getWidth() / originalPageSize.getWidth();
                fitThumbnailSize = fitBoth(originalThumbnailSize,
                        originalThumbnailSize.getWidth() * ratio, viewSize.getHeight());
                heightScale = fitThumbnailSize.getHeight() / originalThumbnailSize.getHeight();
                fitPageSize = fitBoth(originalPageSize, viewSize.getWidth(),
                        originalPageSize.getHeight() * heightScale);
                widthScale = fitPageSize.getWidth() / originalPageSize.getWidth();
                break;
            // For example, a view width of 1080 and a 600x800 page give 1080x1440 and widthScale
            // 1.8. The thumbnail's width is then scaled by 1.8 as well.
            default:
                fitPageSize = fitWidth(originalPageSize, viewSize.getWidth());
                widthScale = fitPageSize.getWidth() / originalPageSize.getWidth();
                fitThumbnailSize = fitWidth(originalThumbnailSize,
                        originalThumbnailSize.getWidth() * widthScale);
                break;
        }
    }

    /**
     * Keeps requestedHeight and derives the width. For example, 400x800 at height 1000 gives a
     * ratio of 2 and a width of 500.
     */
    public final SizeF fitHeight(Size originalSize, float requestedHeight) {
        float ratio = originalSize.getHeight() / (float) originalSize.getWidth();
        float computedWidth = (float) Math.floor(requestedHeight / ratio);
        return new SizeF(computedWidth, requestedHeight);
    }

    /**
     * xRatio and yRatio act as the maximum width and height. For example, 600x800 in 1080x1200
     * first gives a height of 1440, which exceeds 1200, so the width becomes floor(0.75 * 1200) =
     * 900 and the result is 900x1200.
     */
    public final SizeF fitBoth(Size originalSize, float xRatio, float yRatio) {
        float ratio = originalSize.getWidth() / (float) originalSize.getHeight();
        float height = (float) Math.floor(xRatio / ratio);
        if (height > yRatio) {
            xRatio = (float) Math.floor(ratio * yRatio);
            height = yRatio;
        }
        return new SizeF(xRatio, height);
    }
}
