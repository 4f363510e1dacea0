package app.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * The hooks the app's screens and connections call for the monitoring agent. The binding calls
 * hand the listener on to the view; the lifecycle, touch and connection hooks report to the agent,
 * which this build does not include, so they do nothing and leave the call they bracket as it is.
 */
public final class ViewBinder {

    private ViewBinder() {
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public static void bindFocusChange(View view, View.OnFocusChangeListener listener) {
        view.setOnFocusChangeListener(listener);
    }

    public static void bindItemClick(AdapterView<?> view, AdapterView.OnItemClickListener listener) {
        view.setOnItemClickListener(listener);
    }

    public static void prepareWebView(WebView webView) {
    }

    public static void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public static void onActivityStarted(Activity activity) {
    }

    public static void onActivityResumed(Activity activity) {
    }

    public static void onActivityPaused(Activity activity) {
    }

    public static void onActivityStopped(Activity activity) {
    }

    public static void onActivityDestroyed(Activity activity) {
    }

    public static void onActivityRestarted(Activity activity) {
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
    }

    public static void onTouchEvent(Activity activity, MotionEvent event) {
    }

    public static void beforeRequest(URLConnection connection) {
    }

    public static void afterConnect(URLConnection connection) {
    }

    public static void afterResponse(URLConnection connection) {
    }

    public static void trackEnd(HttpURLConnection connection) throws IOException {
    }

    public static void onError(URLConnection connection, IOException e) {
    }

    public static InputStream getInputStream(URLConnection connection) throws IOException {
        return connection.getInputStream();
    }
}
