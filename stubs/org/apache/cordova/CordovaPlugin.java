// Stand-in for Apache Cordova's CordovaPlugin (not served here): a replacement written for this
// build from its callers. Base class of the app's plug-ins; PluginManager creates each one and
// hands it the calls that pages make to its service.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    public String serviceName;
    public CordovaInterface cordova;
    public CordovaWebView webView;
    public CordovaPreferences preferences;

    /** Called once by PluginManager after the fields above are set. */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    }

    /**
     * Runs an action a page asked for. Returns false when the plug-in has no such action; the
     * result goes back to the page through callbackContext.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    /** The result of an activity this plug-in started through CordovaInterface. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** The answer to a permission request this plug-in made through CordovaInterface. */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
    }

    // Lifecycle of the hosting screen, passed on by CordovaWebViewImpl.

    public void onPause(boolean multitasking) {
    }

    public void onResume(boolean multitasking) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }
}
