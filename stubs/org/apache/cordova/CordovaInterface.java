// Stand-in for Apache Cordova's CordovaInterface (org.apache.cordova, a forked framework that no
// registry serves here): a replacement written for this build from its callers. The activity that
// hosts a CordovaWebViewImpl implements it; plug-ins reach their host through it.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

    /** Starts an activity whose result goes back to the given plug-in's onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /** Makes the given plug-in the receiver of the next activity result. */
    void setActivityResultCallback(CordovaPlugin plugin);

    Activity getActivity();

    Context getContext();

    /** A message from the web view or a plug-in to the host; the answer may be null. */
    Object onMessage(String id, Object data);

    /** Threads on which plug-ins run work that must leave the UI thread. */
    ExecutorService getThreadPool();

    /** Asks for one permission; the answer goes to the plug-in's onRequestPermissionResult. */
    void requestPermission(CordovaPlugin plugin, int requestCode, String permission);

    void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions);

    boolean hasPermission(String permission);

    // The fork's status-bar callbacks, which the host screen carries out for its web app.

    void showStatusBar();

    void hideStatusBar();

    void setStatusBarGradient(GradientDrawable gradient);

    void resetStatusBarColor();
}
