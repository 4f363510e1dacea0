package common.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view open (mode 0) or shut (mode 1) by animating its height. Opening shows the view and
 * grows it from 0 to the target height; shutting shrinks it from the target height to 0 and then
 * hides it (GONE). A target of 0 (a view not laid out yet) opens the view to its measured height.
 * The view's own layout height is restored at the end.
 */
public class HeightAnimation extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private final View view;
    private final int mode;
    private int targetHeight;
    private int layoutHeight;

    public HeightAnimation(View view, int durationMs, int mode) {
        this.view = view;
        this.mode = mode;
        setDuration(durationMs);
    }

    public void setTargetHeight(int height) {
        targetHeight = height;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        layoutHeight = view.getLayoutParams().height;
        if (mode == EXPAND) {
            if (targetHeight <= 0) {
                int widthSpec = parentWidth > 0
                        ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                targetHeight = view.getMeasuredHeight();
            }
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (interpolatedTime >= 1f) {
            params.height = layoutHeight;
            if (mode == COLLAPSE) {
                view.setVisibility(View.GONE);
            }
        } else if (mode == EXPAND) {
            params.height = (int) (targetHeight * interpolatedTime);
        } else {
            params.height = (int) (targetHeight * (1f - interpolatedTime));
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
