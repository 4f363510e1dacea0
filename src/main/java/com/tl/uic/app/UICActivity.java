/*
 * Base activity that passes each lifecycle, touch and configuration callback to ViewBinder before
 * calling the framework's version, and reports page start, end and destruction to Tracker under
 * the page's tag. onCreate paints the content view with backgroundColor and registers a
 * LayoutListener built from the tag, logLevel, verbose and Config. If the content view lookup
 * returns null, it reports an error map to Tracker instead. Subclasses steer this through the
 * public fields, which onCreate reads once.
 */
package com.tl.uic.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import sdk.core.Config;
import sdk.core.Tracker;
import sdk.layout.LayoutListener;
import dhq__.instrumentation.InstrumentationState;
import app.ui.ViewBinder;

import java.util.HashMap;

public abstract class UICActivity extends Activity {
    public View uiContentView;
    public Boolean trackPageView = false;
    public String tag = "";
    public Boolean overlayVisible = false;
    public int backgroundColor = Color.BLACK;
    public long pageDuration = 0L;

    static {
        // Runs once when the class loads, and any Throwable from touching the shared flag is
        // caught here, so this block cannot make class loading fail.
        try {
            if (!InstrumentationState.initialized) {
                InstrumentationState.initialized = true;
            }
        } catch (Throwable e) {}
    }

    public final void setOverlayVisible(Boolean visible) {
        overlayVisible = visible;
    }

    public final String getTag() {
        // The fallback is the page's own simple class name: com.example.HomePage gives HomePage.
        // With no dot, -1 + 1 keeps the whole name. The result is stored in tag, so later calls
        // return it directly.
        if ((tag == null) || tag.equals("")) {
            String className = getClass().getName();
            int lastDotIndex = className.lastIndexOf('.') + 1;

            tag = className.substring(lastDotIndex);
        }

        return tag;
    }

    public final long getDuration() {
        return pageDuration;
    }

    public final Boolean getTrackingEnabled() {
        return trackPageView;
    }

    public final Boolean getOverlayVisible() {
        return overlayVisible;
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        // ViewBinder sees the creation before super.onCreate runs, and uiContentView is assigned
        // only after both.
        ViewBinder.onActivityCreated(this, savedBundle);

        super.onCreate(savedBundle);

        uiContentView = findViewById(android.R.id.content);

        if (uiContentView != null) {
            uiContentView.setBackgroundColor(getBackgroundColor());

            //setup tracking
            uiContentView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, uiContentView, getTag(), logLevel, verbose, Config.getConfig()));
        } else {
            // With no content view no listener is registered, so the failure is reported with a
            // null first argument and a single extraMessage entry.
            HashMap<String, String> errorInfo = new HashMap<>();

            errorInfo.put("extraMessage", "Class extending from UICAndroid has not setContentView yet! Please fix.");

            Tracker.report(null, errorInfo);
        }
    }

    @Override
    public void onDestroy() { ViewBinder.onActivityDestroyed(this);

        Tracker.pageDestroyed(this, getTag());

        super.onDestroy();
    }

    @Override
    public void onPause() { ViewBinder.onActivityPaused(this);

        // pageEnd here and pageStart in onResume bracket each visible stretch of the page, and
        // both carry the cached tag unless the tag field is changed between them.
        Tracker.pageEnd(this, getTag());

        super.onPause();
    }

    @Override
    public void onResume() { ViewBinder.onActivityResumed(this);

        Tracker.pageStart(this, getTag());

        super.onResume();
    }

    public final int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) { ViewBinder.onTouchEvent(this, ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { ViewBinder.onConfigurationChanged(this, newConfig);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRestart() { ViewBinder.onActivityRestarted(this);

        super.onRestart();
    }

    @Override
    public void onStart() { ViewBinder.onActivityStarted(this);

        super.onStart();
    }

    @Override
    public void onStop() { ViewBinder.onActivityStopped(this);

        super.onStop();
    }

    /**
     * Read only when onCreate builds the LayoutListener, so values set after onCreate do not reach
     * that listener.
     */
    public int logLevel = 1;
    public Boolean verbose = false;
}
