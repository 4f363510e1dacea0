/*
 * Checks the page and thumbnail sizes PageFitCalculator computes for each fit policy, comparing
 * widths and heights exactly.
 */
package dhq__.layout;

import static org.junit.Assert.assertEquals;

import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.util.Size;
import com.shockwave.pdfium.util.SizeF;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page and thumbnail sizes the PDF view draws at, for each fit policy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageFitCalculatorTest {
    /**
     * Delta 0 makes the float comparison exact.
     */
    private static void assertSize(float w, float h, SizeF size) {
        assertEquals(w, size.getWidth(), 0f);
        assertEquals(h, size.getHeight(), 0f);
    }

    @Test
    public void widthPolicyFillsTheViewWidthAndScalesTheThumbnailAlike() {
        // Width 1080 over 540 gives a factor of 2, so page 540x720 becomes 1080x1440 and thumbnail
        // 100x150 becomes 200x300.
        PageFitCalculator calc = new PageFitCalculator(FitPolicy.WIDTH,
                new Size(540, 720), new Size(100, 150), new Size(1080, 1920));
        assertSize(1080, 1440, calc.getFitPageSize());
        assertSize(200, 300, calc.getFitThumbnailSize());
        assertSize(1080, 1440, calc.calculateSize(new Size(540, 720)));
    }

    @Test
    public void heightAndBothPoliciesKeepThePageInsideTheView() {
        // Height 800 over 400 gives 2, so 300x400 becomes 600x800.
        PageFitCalculator height = new PageFitCalculator(FitPolicy.HEIGHT,
                new Size(300, 400), new Size(300, 400), new Size(1000, 800));
        assertSize(600, 800, height.getFitPageSize());

        // Width would allow 1.5 but height only 1, so the smaller factor wins and 200x100 stays as
        // it is.
        PageFitCalculator both = new PageFitCalculator(FitPolicy.BOTH,
                new Size(200, 100), new Size(200, 100), new Size(300, 100));
        assertSize(200, 100, both.getFitPageSize());
        // A page of zero width comes out 0x0.
        assertSize(0, 0, both.calculateSize(new Size(0, 10)));
    }
}
