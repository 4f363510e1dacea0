// Stand-in for the Cordova local-notification plug-in's Options (not served here): a replacement
// written for this build from its callers (Builder). The settings of one notification, read from
// the JSON a web app gives: id, title, text, badge, sound ("default" or a URI), smallIcon (a
// drawable name), led and color ("RRGGBB"), autoClear, ongoing.
package org.apache.cordova.localnotification.notification;

import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import org.json.JSONObject;

public class Options {

    private final Context context;
    private JSONObject options = new JSONObject();

    public Options(Context context) {
        this.context = context;
    }

    public Options parse(JSONObject options) {
        this.options = options;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public int getId() {
        return options.optInt("id", 0);
    }

    public String getIdStr() {
        return String.valueOf(getId());
    }

    public CharSequence getTitle() {
        String title = options.optString("title", "");
        return title.isEmpty() ? context.getApplicationInfo().loadLabel(context.getPackageManager()) : title;
    }

    public String getText() {
        return options.optString("text", "");
    }

    public int getBadgeNumber() {
        return options.optInt("badge", 0);
    }

    public Uri getSoundUri() {
        String sound = options.optString("sound", "");
        if (sound.isEmpty()) {
            return null;
        }
        return "default".equals(sound) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(sound);
    }

    /** The drawable named by smallIcon, or 0 when none is named or found. */
    public int getSmallIcon() {
        String name = options.optString("smallIcon", "");
        return name.isEmpty() ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public int getLedColor() {
        return color("led");
    }

    public int getColor() {
        return color("color");
    }

    /** An opaque colour from "RRGGBB" or "#RRGGBB", or 0 when none is given. */
    private int color(String key) {
        String hex = options.optString(key, "");
        if (hex.isEmpty()) {
            return 0;
        }
        return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex) | 0xFF000000;
    }

    public boolean isAutoClear() {
        return options.optBoolean("autoClear", true);
    }

    public boolean isOngoing() {
        return options.optBoolean("ongoing", false);
    }

    /** The options as JSON, as they were given. */
    @Override
    public String toString() {
        return options.toString();
    }
}
