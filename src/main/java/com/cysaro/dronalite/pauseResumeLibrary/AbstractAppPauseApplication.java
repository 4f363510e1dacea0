package com.cysaro.dronalite.pauseResumeLibrary;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Application base that tells when the whole app goes to the background and comes back. It counts
 * the started activities: the first start calls onAppForeground, the last stop calls
 * onAppBackground, each once per transition. A stop caused by a configuration change (rotation)
 * is not a move to the background.
 */
public abstract class AbstractAppPauseApplication extends Application {

    private int startedActivities;
    private boolean inForeground;

    @Override
    public void onCreate() {
        super.onCreate();
        // A separate callback object, so subclasses that implement ActivityLifecycleCallbacks
        // themselves do not replace the counting.
        registerActivityLifecycleCallbacks(new PauseResumeTracker());
    }

    /**
     * Called when an activity of the app starts while none was started.
     */
    public void onAppForeground() {
    }

    /**
     * Called when the last started activity of the app stops.
     */
    public void onAppBackground() {
    }

    private final class PauseResumeTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            if (!inForeground) {
                inForeground = true;
                onAppForeground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0) {
                startedActivities--;
            }
            if (startedActivities == 0 && inForeground && !activity.isChangingConfigurations()) {
                inForeground = false;
                onAppBackground();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
