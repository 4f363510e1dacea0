// Stand-in for Apache Cordova's CordovaWebViewEngine (not served here): a replacement written for
// this build from its callers. Holds the android.webkit.WebView that shows the pages, set up for
// web apps: JavaScript, DOM storage, local files, and the "AppendUserAgent" preference.
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CordovaWebViewEngine {

    public final WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public CordovaWebViewEngine(Context context, CordovaPreferences preferences) {
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        String appendUserAgent = preferences.getString("AppendUserAgent", null);
        if (appendUserAgent != null) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + appendUserAgent);
        }
    }
}
