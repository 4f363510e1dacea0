// Stand-in for the Cordova local-notification plug-in's AbstractClearReceiver (not served here): a
// replacement written for this build. Receives the broadcast of a dismissed notification (action
// = its id, extra NOTIFICATION_OPTIONS = its options, see Builder), rebuilds the notification and
// hands it to onClear.
package org.apache.cordova.localnotification.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractClearReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String options = intent.getStringExtra("NOTIFICATION_OPTIONS");
        if (options == null) {
            return;
        }
        try {
            onClear(buildNotification(new Builder(context, new JSONObject(options))));
        } catch (JSONException e) {
            Log.e("ClearReceiver", "bad notification options " + options, e);
        }
    }

    public abstract Notification buildNotification(Builder builder);

    public abstract void onClear(Notification notification);
}
