// Stand-in for Apache Cordova's PluginEntry (not served here): a replacement written for this
// build. One <feature> of res/xml/config.xml: the service name pages call and the plug-in class.
package org.apache.cordova;

public class PluginEntry {

    public final String service;
    public final String pluginClass;
    /** True when the plug-in is created as the web view starts instead of on its first call. */
    public final boolean onload;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }
}
