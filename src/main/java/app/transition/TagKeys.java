package app.transition;

import com.cysaro.wipro.R;

/**
 * View-tag keys of the transitions.
 */
public final class TagKeys {

    /** Holds a view's saved translation offsets while a translation transition runs. */
    public static final int transitionPosition = R.id.transition_position;

    private TagKeys() {
    }
}
