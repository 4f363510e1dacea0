package app.transition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.WeakHashMap;

/**
 * A container drawn over a host view group, in the host's overlay, that holds the views a
 * transition draws outside the normal hierarchy; get returns the one made for a host.
 */
public class ViewTransitionBase {

    private static final WeakHashMap<ViewGroup, ViewTransitionBase> overlays = new WeakHashMap<ViewGroup, ViewTransitionBase>();

    /** The overlay container, as large as the root view. */
    protected final ViewGroup delegate;

    public ViewTransitionBase(Context context, ViewGroup host, View root) {
        delegate = new FrameLayout(context);
        delegate.layout(0, 0, root.getWidth(), root.getHeight());
        host.getOverlay().add(delegate);
        overlays.put(host, this);
    }

    public static ViewTransitionBase get(ViewGroup host) {
        return overlays.get(host);
    }
}
