// Stand-in for the page-event interface of the forked Apache Cordova framework the app was built
// with (not served by any registry): a replacement written for this build from its callers.
// CordovaWebViewImpl reports the load of each page of its web view to it.
package org.apache.cordova;

public interface CordovaPageHandler {

    void onPageLoadStarted(String url);

    void onPageLoadFinished(String url);

    /** errorCode is one of android.webkit.WebViewClient's ERROR_* codes. */
    void onPageLoadError(String url, int errorCode);
}
