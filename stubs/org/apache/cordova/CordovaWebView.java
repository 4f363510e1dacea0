// Stand-in for Apache Cordova's CordovaWebView (not served here): a replacement written for this
// build from its callers. Implemented by CordovaWebViewImpl.
package org.apache.cordova;

public interface CordovaWebView {

    /** Loads a page; a "javascript:" URL runs its script in the current page instead. */
    void loadUrl(String url);

    /** Runs a script in the current page. */
    void sendJavascript(String script);
}
