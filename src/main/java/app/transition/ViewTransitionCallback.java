package app.transition;

import android.view.View;

/**
 * Told when a view is added to or removed from a transition's overlay.
 */
public interface ViewTransitionCallback {
    void onViewAdded(View view);

    void onViewRemoved(View view);
}
