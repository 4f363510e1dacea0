package common.helper;

import android.content.Context;
import android.os.Build;

import com.cysaro.wipro.R;

/**
 * What the micro-app web view appends to its user agent: the app's name and version, then the
 * platform and device, e.g. "Drona/5.2 (Android 14; Pixel 7)".
 */
public class UserAgentProvider {

    public static String getUserAgent(Context context) {
        String name = context.getResources().getString(R.string.app_name).replace(' ', '_');
        String version = context.getResources().getString(R.string.version_name);
        return name + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
