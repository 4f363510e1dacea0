// Stand-in for the Cordova local-notification plug-in's ClearReceiver (not served here): a
// replacement written for this build. Builder's default clear receiver: a dismissed notification
// is removed under its id.
package org.apache.cordova.localnotification.notification;

public class ClearReceiver extends AbstractClearReceiver {

    @Override
    public Notification buildNotification(Builder builder) {
        return builder.build();
    }

    @Override
    public void onClear(Notification notification) {
        notification.clear();
    }
}
