// Stand-in, written for this build, for a type of the page-tracking (UIC) SDK that the first
// commit's com.tl.uic.app classes come from (not served here): only what they use.
// Reports each layout of a screen's content view to the Tracker.
package sdk.layout;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import sdk.core.Config;
import sdk.core.Tracker;

public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View view;
    private final String tag;
    private final boolean verbose;

    public LayoutListener(Activity activity, View view, String tag, int logLevel, Boolean verbose, Config config) {
        this.view = view;
        this.tag = tag;
        this.verbose = verbose != null && verbose;
    }

    @Override
    public void onGlobalLayout() {
        Tracker.layout(tag, view.getWidth(), view.getHeight());
        if (verbose) {
            Log.d("LayoutListener", tag + " laid out " + view.getWidth() + "x" + view.getHeight());
        }
    }
}
