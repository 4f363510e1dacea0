package app.transition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * The overlay of a host view group, which draws the views a transition shows outside the normal
 * hierarchy; get returns the one made for a host.
 */
public class ViewTransitionBase {

    private static final WeakHashMap<ViewGroup, ViewTransitionBase> overlays = new WeakHashMap<ViewGroup, ViewTransitionBase>();

    /** Puts a view into the host's overlay (taking it from its parent) and out again. */
    protected final ViewTransitionCallback delegate;

    public ViewTransitionBase(Context context, ViewGroup host, View root) {
        final WeakReference<ViewGroup> hostRef = new WeakReference<ViewGroup>(host);
        delegate = new ViewTransitionCallback() {
            @Override public void onViewAdded(View view) {
                ViewGroup h = hostRef.get();
                if (h != null) {
                    ViewGroupOverlay overlay = h.getOverlay();
                    overlay.add(view);
                }
            }

            @Override public void onViewRemoved(View view) {
                ViewGroup h = hostRef.get();
                if (h != null) {
                    ViewGroupOverlay overlay = h.getOverlay();
                    overlay.remove(view);
                }
            }
        };
        overlays.put(host, this);
    }

    public static ViewTransitionBase get(ViewGroup host) {
        return overlays.get(host);
    }
}
