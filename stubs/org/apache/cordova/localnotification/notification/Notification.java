// Stand-in for the Cordova local-notification plug-in's Notification (not served here): a
// replacement written for this build from its callers (Builder, AbstractClickActivity). A built
// local notification, posted and removed under the id of its options.
package org.apache.cordova.localnotification.notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class Notification {

    private final Context context;
    private final Options options;
    private final NotificationCompat.Builder builder;

    /** triggerReceiver is for scheduled notifications, which are not rebuilt here; it is not used. */
    public Notification(Context context, Options options, NotificationCompat.Builder builder, Class<?> triggerReceiver) {
        this.context = context;
        this.options = options;
        this.builder = builder;
    }

    public Options getOptions() {
        return options;
    }

    public int getId() {
        return options.getId();
    }

    public void show() {
        NotificationManagerCompat.from(context).notify(getId(), builder.build());
    }

    public void clear() {
        NotificationManagerCompat.from(context).cancel(getId());
    }
}
