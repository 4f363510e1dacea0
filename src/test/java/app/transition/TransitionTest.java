/*
 * Checks the transition helpers on plain Robolectric views. One part is TranslationTransition's
 * animator together with the start position it saves in a view tag; the other is
 * ViewGroupTransition as an overlay that takes views from their parents.
 */
package app.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import androidx.transition.TransitionValues;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Translation animator, view-group overlay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransitionTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static TransitionValues valuesOf(View view) {
        TransitionValues values = new TransitionValues();
        values.view = view;
        return values;
    }

    @Test
    public void interruptedTranslationResumesWhereItStopped() {
        View view = new View(context);
        view.setTranslationX(5);
        // With start (100, 40), the saved position sets X to 5 + (120 - 100) = 25 and Y to 0 + (50
        // - 40) = 10.
        view.setTag(TagKeys.transitionPosition, new int[] {120, 50});

        Animator anim = TranslationTransition.createTranslationAnimator(view, valuesOf(view),
                100, 40, -300, -300, 0, 0, null);
        // Starts from the saved position (120, 50), not from the requested -300.
        assertEquals(25f, view.getTranslationX(), 0f);
        assertEquals(10f, view.getTranslationY(), 0f);
        // Reading the saved position also removes the tag.
        assertNull(view.getTag(TagKeys.transitionPosition));

        anim.start();
        // While paused, the view shows its own translation of 5; on resume the animated 25 is
        // back.
        anim.pause();
        assertEquals(5f, view.getTranslationX(), 0f);
        anim.resume();
        assertEquals(25f, view.getTranslationX(), 0f);

        // Cancelled at once: the reached position is saved again, and the view gets its own
        // translation back.
        anim.cancel();
        int[] saved = (int[]) view.getTag(TagKeys.transitionPosition);
        assertEquals(120, saved[0]);
        assertEquals(50, saved[1]);
        assertEquals(5f, view.getTranslationX(), 0f);
    }

    @Test
    public void noMovementPlacesTheViewWithoutAnAnimator() {
        View view = new View(context);
        // The start and end positions are equal (30, 0), so no animator is returned and the view
        // is placed at the end at once.
        assertNull(TranslationTransition.createTranslationAnimator(view, valuesOf(view),
                0, 0, 30, 0, 30, 0, null));
        assertEquals(30f, view.getTranslationX(), 0f);
    }

    @Test
    public void overlayTakesAViewFromItsParentAndGivesItBack() {
        FrameLayout host = new FrameLayout(context);
        FrameLayout parent = new FrameLayout(context);
        View badge = new View(context);
        parent.addView(badge);
        // from(host) returns the overlay constructed on host.
        ViewGroupTransition overlay = new ViewGroupTransition(context, host, host);
        assertSame(overlay, ViewGroupTransition.from(host));

        // Adding the view to the overlay detaches it from parent, yet it keeps a parent; removing
        // it leaves it with none rather than returning it to parent.
        overlay.onViewAdded(badge);
        assertEquals(0, parent.getChildCount());
        assertNotNull(badge.getParent());

        overlay.onViewRemoved(badge);
        assertNull(badge.getParent());
    }
}
