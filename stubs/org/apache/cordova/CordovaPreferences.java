// Stand-in for Apache Cordova's CordovaPreferences (not served here): a replacement written for
// this build from its callers. Named settings of the web view; names are case-insensitive.
package org.apache.cordova;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CordovaPreferences {

    private final Map<String, String> values = new HashMap<>();

    public void set(String name, String value) {
        values.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public String getString(String name, String defaultValue) {
        String value = values.get(name.toLowerCase(Locale.ENGLISH));
        return value != null ? value : defaultValue;
    }
}
