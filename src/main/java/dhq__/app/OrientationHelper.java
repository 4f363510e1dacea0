package dhq__.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * Sets a screen's orientation. Locked, the screen stays in the orientation set; unlocked, it
 * follows the device again.
 */
public class OrientationHelper {
    private final Activity activity;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private boolean locked;

    private OrientationHelper(Activity activity) {
        this.activity = activity;
    }

    /** The helper of a screen; context must be the Activity. */
    public static OrientationHelper getInstance(Context context) {
        return new OrientationHelper((Activity) context);
    }

    /** One of ActivityInfo's SCREEN_ORIENTATION_ values; 0 is landscape. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        activity.setRequestedOrientation(orientation);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        activity.setRequestedOrientation(locked ? orientation : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
