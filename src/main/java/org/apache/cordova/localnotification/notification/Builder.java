/*
 * Turns parsed Options into a NotificationCompat.Builder and wraps the result in a Notification.
 * build() copies the text, badge and colours, picks icon resources by SDK level, and then attaches
 * a tap intent and a delete intent. For the tap intent, getPackageDetails resolves catId and
 * categoryVO from Utils.registrationIdCache, or from Utils.lastDeviceId when the cache is empty. A
 * found category makes the tap open ActionButtonWebview; otherwise the tap uses the app's launch
 * intent. categoryVO is only ever assigned, never reset to null, so a second build() on the same
 * Builder keeps an earlier match when the new lookup finds none.
 */
package org.apache.cordova.localnotification.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.wipro.R;

import androidx.core.app.NotificationCompat;
import dhq__.data.DownloadDatabase;
import dhq__.core.AppState;

import org.json.JSONObject;

public class Builder {

    // Context
    public final Context context;

    // To modify the notification
    public final Options options;

    // Default click activity class
    public Class<?> clickActivity = ClickActivity.class;

    // Default clear receiver class
    public Class<?> clearReceiver = ClearReceiver.class;

    // Default trigger receiver class
    public Class<?> triggerReceiver;

    /**
     * Filled by getPackageDetails from a cached id with its first three characters dropped.
     */
    public String catId;

    /**
     * Stays null until a lookup matches; whether it is null decides which tap intent
     * applyContentReceiver builds.
     */
    public CategoryVO categoryVO = null;

    // Initializes the builder with options parsed from JSON.
    public Builder(Context context, JSONObject options) {
        this.context = context;
        this.options = new Options(context).parse(options);
    }

    /**
     * Takes the context from the options, so the options must already carry one.
     */
    public Builder(Options options) {
        this.context = options.getContext();
        this.options = options;
    }

    // Set the Activity for the notification click event
    public Builder setClickActivity(Class<?> clickActivity) {
        this.clickActivity = clickActivity;
        return this;
    }

    // Set the Receiver for the notification clear event
    public Builder setClearReceiver(Class<?> clearReceiver) {
        this.clearReceiver = clearReceiver;
        return this;
    }

    // Set the Receiver for the notification trigger event
    public Builder setTriggerReceiver(Class<?> triggerReceiver) {
        this.triggerReceiver = triggerReceiver;
        return this;
    }

    // Build the notification
    public Notification build() {
        Uri soundUri = options.getSoundUri();
        int smallIcon = options.getSmallIcon();
        int ledColor = options.getLedColor();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "112");
        // Clearing the defaults stops system sound, vibration and lights, so only the values set
        // below apply.
        builder.setDefaults(0);
        builder.setContentTitle(options.getTitle());
        builder.setContentText((CharSequence) options.getText());
        builder.setNumber(options.getBadgeNumber());
        builder.setTicker(options.getText());
        builder.setAutoCancel(options.isAutoClear());
        builder.setOngoing(options.isOngoing());
        builder.setColor(options.getColor());

        // A colour of 0 means no LED; any other value blinks at 100 ms on and 100 ms off.
        if (ledColor != 0) {
            builder.setLights(ledColor, 100, 100);
        }

        if (soundUri != null) {
            builder.setSound(soundUri);
        }

        // The options' icon only decides whether a large icon is added; the drawable itself is
        // always an app resource chosen by SDK level (notification_icon from M onward, icon before
        // it).
        if (smallIcon == 0) {
            if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
                builder.setSmallIcon(R.drawable.notification_icon);
            } else {
                builder.setSmallIcon(R.drawable.icon);
            }
        } else {
            if (Utils.getSdkVersion() >= Build.VERSION_CODES.M) {
                builder.setSmallIcon(R.drawable.notification_icon);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.notification_icon));
            } else {
                builder.setSmallIcon(R.drawable.icon);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon));
            }
        }

        // applyContentReceiver runs the category lookup that sets catId and categoryVO.
        applyContentReceiver(builder);
        applyDeleteReceiver(builder);

        return new Notification(context, options, builder, triggerReceiver);
    }

    private void applyContentReceiver(NotificationCompat.Builder builder) {
        // A null clickActivity turns off the tap intent completely, although the class itself is
        // never used as the target.
        if (clickActivity == null) return;

        // Must run first, because the branch below depends on the categoryVO it sets.
        getPackageDetails();

        Intent intent;
        if (categoryVO != null) {
            intent = new Intent(context, ActionButtonWebview.class);

            // Searches again for a top-level match only; when none is found, categoryVO keeps the
            // value from getPackageDetails, such as a folder found by the fallback search.
            MetaVO meta_screen1 = DownloadDatabase.getInstance().getMetaVO();
            for (int i = 0; i < meta_screen1.getActionarray().size(); i++) {
                if (AppState.getInstance().getMetaVO().getActionarray().get(i).getCategoryId().equals(catId)) {
                    categoryVO = meta_screen1.getActionarray().get(i);
                    break;
                }
            }

            Log.e("catId",catId);
            intent.putExtra("title", categoryVO.getName());
            intent.putExtra("url", categoryVO.getDesignation());
            intent.putExtra("catId", catId);
            intent.putExtra("folderCategoryId", categoryVO.getCategoryId());
            intent.putExtra("isFromLocalZipNotificaiton",true);
            intent.putExtra("actionbuttonscreentype", 2);

            if (categoryVO.getDescription().equalsIgnoreCase("localview")) {
                intent.putExtra("isLocalView", true);
            }
        } else {
            String packageName = context.getPackageName();
            Log.e("packagesdfjgbfds","safdjha;lkfjgksdj");
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }

        // A time-based request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of another pending notification.
        int requestCode = Utils.getCurrentTimeMillisInt();
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(contentIntent);
    }

    private void applyDeleteReceiver(NotificationCompat.Builder builder) {
        if (clearReceiver == null) return;

        // Setting the action to the notification id keeps delete intents distinct even though they
        // share request code 0; the receiver gets the options JSON so it can rebuild the
        // notification.
        Intent intent = new Intent(context, clearReceiver)
                .setAction(options.getIdStr())
                .putExtra("NOTIFICATION_OPTIONS", options.toString());

        PendingIntent deleteIntent = PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setDeleteIntent(deleteIntent);
    }

    /**
     * Uses registrationIdCache when it is not empty and otherwise lastDeviceId. If both are empty,
     * catId and categoryVO keep their previous values. Both branches run the same search as
     * AbstractClickActivity.launchApp: first a top-level id match, then the children of each
     * "folderview" category, where the last matching folder wins.
     */
    private void getPackageDetails(){
        if (Utils.registrationIdCache.isEmpty()) {
            if (!Utils.lastDeviceId.isEmpty()) {
                catId = Utils.lastDeviceId.substring(3);
                boolean defaultView = true;
                MetaVO meta_screen = DownloadDatabase.getInstance().getMetaVO();
                for (int i = 0; i < meta_screen.getActionarray().size(); i++) {
                    if (AppState.getInstance().getMetaVO().getActionarray().get(i).getCategoryId().equals(catId)) {
                        categoryVO = meta_screen.getActionarray().get(i);
                        defaultView = false;
                        break;
                    }
                }

                if (defaultView) {
                    for (int i = 0; i < meta_screen.getActionarray().size(); i++) {
                        if (meta_screen.getActionarray().get(i).getDescription().equalsIgnoreCase("folderview")) {
                            CategoryVO mainCat = meta_screen.getActionarray().get(i);
                            for (int k = 0; k < mainCat.getActionarray().size(); k++) {
                                if (mainCat.getActionarray().get(k).getCategoryId().equals(catId)) {
                                    // The folder is taken from the AppState list at index i, while
                                    // the match is tested on the DownloadDatabase list.
                                    categoryVO = AppState.getInstance().getMetaVO().getActionarray().get(i);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }else {
            // Throws StringIndexOutOfBoundsException if the cached string is shorter than three
            // characters.
            catId = Utils.registrationIdCache.substring(3);

            boolean defaultView = true;
            MetaVO meta_screen = DownloadDatabase.getInstance().getMetaVO();
            for (int i = 0; i < meta_screen.getActionarray().size(); i++) {
                if (AppState.getInstance().getMetaVO().getActionarray().get(i).getCategoryId().equals(catId)) {
                    categoryVO = meta_screen.getActionarray().get(i);
                    defaultView = false;
                    break;
                }
            }

            if (defaultView) {
                for (int i = 0; i < meta_screen.getActionarray().size(); i++) {
                    if (meta_screen.getActionarray().get(i).getDescription().equalsIgnoreCase("folderview")) {
                        CategoryVO mainCat = meta_screen.getActionarray().get(i);
                        for (int k = 0; k < mainCat.getActionarray().size(); k++) {
                            if (mainCat.getActionarray().get(k).getCategoryId().equals(catId)) {
                                categoryVO = AppState.getInstance().getMetaVO().getActionarray().get(i);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

}
