// Stand-in for Apache Cordova's CallbackContext (not served here): a replacement written for this
// build from its callers. Delivers a plug-in's answer to the page callback of one exec call, by
// running cordova.nativeCallback(id, success, message) in the page (see CordovaWebViewImpl).
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(String message) {
        send(true, JSONObject.quote(message));
    }

    public void success(JSONObject message) {
        send(true, String.valueOf(message));
    }

    public void success(JSONArray message) {
        send(true, String.valueOf(message));
    }

    public void error(String message) {
        send(false, JSONObject.quote(message));
    }

    public void error(JSONObject message) {
        send(false, String.valueOf(message));
    }

    public void error(int message) {
        send(false, String.valueOf(message));
    }

    /** The message is a JavaScript literal. */
    private void send(boolean success, String message) {
        webView.sendJavascript("cordova.nativeCallback(" + JSONObject.quote(callbackId) + "," + success + "," + message + ");");
    }
}
