/*
 * Turns off a named receiver component through PackageManager with DONT_KILL_APP, so the running
 * process is kept; the disabled state persists until something enables the component again.
 */
package dhq__.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Turns the app's broadcast receivers off.
 */
public final class ReceiverHelper {

    private ReceiverHelper() {
    }

    public static void disableReceiver(Context context, Class<?> receiver) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, receiver),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
