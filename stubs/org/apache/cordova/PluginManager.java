// Stand-in for Apache Cordova's plug-in manager (not served here): a replacement written for this
// build. Creates the plug-ins named by config.xml's features (on load, or on their first call) and
// routes each exec(service, action, args, callbackId) from a page to the plug-in's execute().
package org.apache.cordova;

import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

public class PluginManager {

    private final Map<String, PluginEntry> entries = new LinkedHashMap<>();
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();
    private final CordovaInterface cordova;
    private final CordovaWebView webView;
    private final CordovaPreferences preferences;

    public PluginManager(CordovaInterface cordova, CordovaWebView webView, Iterable<PluginEntry> pluginEntries,
                         CordovaPreferences preferences) {
        this.cordova = cordova;
        this.webView = webView;
        this.preferences = preferences;
        for (PluginEntry entry : pluginEntries) {
            entries.put(entry.service, entry);
        }
        for (PluginEntry entry : entries.values()) {
            if (entry.onload) {
                getPlugin(entry.service);
            }
        }
    }

    /** The plug-in of a service, created on first use; null when config.xml has no such feature. */
    public CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        PluginEntry entry = entries.get(service);
        if (plugin == null && entry != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
            } catch (Exception e) {
                Log.e("PluginManager", "cannot create plug-in " + entry.pluginClass, e);
                return null;
            }
            plugin.serviceName = service;
            plugin.cordova = cordova;
            plugin.webView = webView;
            plugin.preferences = preferences;
            plugin.initialize(cordova, webView);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    public void exec(String service, String action, String rawArgs, String callbackId) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            // Cordova answers a missing service with the status CLASS_NOT_FOUND_EXCEPTION, while
            // this stub sends an error message.
            callbackContext.error("No plug-in for service " + service);
            return;
        }
        try {
            JSONArray args = new JSONArray(rawArgs == null || rawArgs.isEmpty() ? "[]" : rawArgs);
            if (!plugin.execute(action, args, callbackContext)) {
                // Cordova answers here with the status INVALID_ACTION, and for bad JSON below with
                // JSON_EXCEPTION, while this stub sends these messages.
                callbackContext.error("Invalid action " + action);
            }
        } catch (JSONException e) {
            callbackContext.error("JSON error: " + e.getMessage());
        } catch (Exception e) {
            Log.e("PluginManager", "exec " + service + "." + action, e);
            callbackContext.error(String.valueOf(e.getMessage()));
        }
    }

    // The host screen's lifecycle, passed on to every created plug-in.

    public void onPause(boolean multitasking) {
        for (CordovaPlugin plugin : plugins.values()) plugin.onPause(multitasking);
    }

    public void onResume(boolean multitasking) {
        for (CordovaPlugin plugin : plugins.values()) plugin.onResume(multitasking);
    }

    public void onStart() {
        for (CordovaPlugin plugin : plugins.values()) plugin.onStart();
    }

    public void onStop() {
        for (CordovaPlugin plugin : plugins.values()) plugin.onStop();
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : plugins.values()) plugin.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        for (CordovaPlugin plugin : plugins.values()) plugin.onNewIntent(intent);
    }
}
