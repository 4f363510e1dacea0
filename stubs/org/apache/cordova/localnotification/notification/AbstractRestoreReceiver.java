// Stand-in for the Cordova local-notification plug-in's AbstractRestoreReceiver (not served here),
// written for this build. The app only names it, to switch the plug-in's receivers off on sign-out;
// nothing here schedules notifications to restore.
package org.apache.cordova.localnotification.notification;

import android.content.BroadcastReceiver;

public abstract class AbstractRestoreReceiver extends BroadcastReceiver {
}
