// Stand-in for Apache Cordova's Config (not served here): a replacement written for this build
// from its callers. Reads the app's res/xml/config.xml:
//   <feature name="Service"><param name="android-package" value="fully.qualified.Plugin"/>
//       <param name="onload" value="true"/></feature>
//   <preference name="Name" value="value"/>
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class Config {

    private static List<PluginEntry> pluginEntries = new ArrayList<>();
    private static CordovaPreferences preferences = new CordovaPreferences();

    public static void init(Activity activity) {
        List<PluginEntry> entries = new ArrayList<>();
        CordovaPreferences prefs = new CordovaPreferences();
        int id = activity.getResources().getIdentifier("config", "xml", activity.getPackageName());
        if (id == 0) {
            Log.e("Config", "res/xml/config.xml is missing");
        } else {
            XmlResourceParser xml = activity.getResources().getXml(id);
            try {
                String service = null, pluginClass = null;
                boolean onload = false;
                // This stub reads only feature, param and preference tags, while Cordova's parser
                // also takes the start page from the content tag's src.
                for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                    String tag = xml.getName();
                    if (event == XmlPullParser.START_TAG && "feature".equals(tag)) {
                        service = xml.getAttributeValue(null, "name");
                        pluginClass = null;
                        onload = false;
                    } else if (event == XmlPullParser.START_TAG && "param".equals(tag) && service != null) {
                        String name = xml.getAttributeValue(null, "name");
                        String value = xml.getAttributeValue(null, "value");
                        // Only a param named android-package sets the plug-in class here;
                        // Cordova's parser also accepts one named package.
                        if ("android-package".equals(name)) {
                            pluginClass = value;
                        } else if ("onload".equals(name)) {
                            onload = "true".equals(value);
                        }
                    } else if (event == XmlPullParser.END_TAG && "feature".equals(tag)) {
                        if (pluginClass != null) {
                            entries.add(new PluginEntry(service, pluginClass, onload));
                        }
                        service = null;
                    } else if (event == XmlPullParser.START_TAG && "preference".equals(tag)) {
                        prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    }
                }
            } catch (Exception e) {
                Log.e("Config", "cannot read res/xml/config.xml", e);
            } finally {
                xml.close();
            }
        }
        pluginEntries = entries;
        preferences = prefs;
    }

    public static List<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public static CordovaPreferences getPreferences() {
        return preferences;
    }
}
