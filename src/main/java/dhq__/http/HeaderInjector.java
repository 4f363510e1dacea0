package dhq__.http;

import android.content.Context;
import android.util.Base64;

import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.wipro.R;

import dhq__.core.AppState;
import okhttp3.Request;

/**
 * The headers every OkHttp request of the app carries besides its Authorization, the same as
 * the Volley requests of Utils.executeAuthorizedRequest: DeviceId (Base64 of the device id) and
 * AppVersion.
 */
public class HeaderInjector {

    public static Request.Builder addHeaders(Request.Builder builder) {
        Context context = ApplicationController.getAppContext();
        if (context == null) {
            return builder;
        }
        String deviceId = AppState.getInstance().getDeviceId(context);
        builder.header("DeviceId", Base64.encodeToString((deviceId == null ? "" : deviceId).getBytes(), Base64.NO_WRAP));
        builder.header("AppVersion", context.getResources().getString(R.string.version_name));
        return builder;
    }
}
