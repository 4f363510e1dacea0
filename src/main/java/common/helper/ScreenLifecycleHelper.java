package common.helper;

import android.app.Activity;
import android.content.Context;

import com.cysaro.dronalite.Utils.Utils;

/**
 * The app-resume step of a screen that does not make it itself: on resume it hands the screen to
 * Utils.onAppResumed with the pause/resume preferences. Pausing and destroying the screen hold
 * nothing to release.
 */
public class ScreenLifecycleHelper {

    private final Activity activity;

    public ScreenLifecycleHelper(Activity activity) {
        this.activity = activity;
    }

    public void resume() {
        Utils.onAppResumed(activity, activity.getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE));
    }

    public void pause() {
    }

    public void destroy() {
    }
}
