package common.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J19: the list's status strip slides open and shut. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeightAnimationTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private TextView strip(int visibility) {
        TextView view = new TextView(activity);
        view.setVisibility(visibility);
        new FrameLayout(activity).addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** Runs the animation to the given fraction of its duration (it starts at time 0). */
    private static void runTo(HeightAnimation animation, float fraction) {
        animation.getTransformation((long) (animation.getDuration() * fraction), new Transformation());
    }

    @Test
    public void openingShowsTheHiddenViewAndGrowsItToTheTarget() {
        TextView view = strip(View.GONE);
        HeightAnimation animation = new HeightAnimation(view, 1000, 0);
        animation.setTargetHeight(80);
        animation.initialize(0, 0, 1080, 1920);
        animation.setStartTime(0);

        assertEquals(View.VISIBLE, view.getVisibility());
        runTo(animation, 0.5f);
        assertEquals(40, view.getLayoutParams().height);
        runTo(animation, 1f);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.getLayoutParams().height);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void openingAViewNotLaidOutYetUsesItsMeasuredHeight() {
        TextView view = strip(View.GONE);
        view.setText("You are offline");
        HeightAnimation animation = new HeightAnimation(view, 1000, 0);
        animation.setTargetHeight(view.getHeight());
        animation.initialize(0, 0, 1080, 1920);
        animation.setStartTime(0);
        runTo(animation, 0.5f);

        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(view.getMeasuredHeight() > 0);
        assertEquals(view.getMeasuredHeight() / 2, view.getLayoutParams().height);
    }

    @Test
    public void shuttingShrinksTheViewAndHidesItAtTheEnd() {
        TextView view = strip(View.VISIBLE);
        HeightAnimation animation = new HeightAnimation(view, 500, 1);
        animation.setTargetHeight(60);
        animation.initialize(1080, 60, 1080, 1920);
        animation.setStartTime(0);

        runTo(animation, 0.5f);
        assertEquals(30, view.getLayoutParams().height);
        assertEquals(View.VISIBLE, view.getVisibility());
        runTo(animation, 1f);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.getLayoutParams().height);
    }
}
