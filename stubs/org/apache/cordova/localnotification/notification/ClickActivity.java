// Stand-in for the Cordova local-notification plug-in's ClickActivity (not served here): a
// replacement written for this build. Builder's default click activity: it rebuilds the tapped
// notification and opens the micro-app it belongs to.
package org.apache.cordova.localnotification.notification;

public class ClickActivity extends AbstractClickActivity {

    @Override
    public Notification buildNotification(Builder builder) {
        return builder.build();
    }

    @Override
    public void onClick(Notification notification) {
        launchApp();
    }
}
