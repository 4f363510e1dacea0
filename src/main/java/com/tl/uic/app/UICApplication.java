/*
 * Application base that creates a Tracker with this application when it starts, then forwards
 * low-memory and terminate callbacks to Tracker's static trimMemory and shutdown before calling
 * the framework's version.
 */
package com.tl.uic.app;

import android.app.Application;

import sdk.core.Tracker;

public class UICApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        new Tracker(this);
    }

    @Override
    public void onLowMemory() {
        Tracker.trimMemory();

        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        Tracker.shutdown();

        super.onTerminate();
    }
}
