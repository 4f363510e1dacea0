package dhq__.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.DialogThemeActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import dhq__.core.AppState;

/**
 * Opens the app's dialogs. A message is shown by DialogThemeActivity, which reads the extras
 * title, description, type, id and cid; the type picks its buttons and what they do.
 */
public final class DialogHelper {

    /**
     * The screen registered as the host of dialogs asked for with a context that is not an
     * activity (a service or the application), so that they open in its task.
     */
    private static WeakReference<Activity> host;

    private DialogHelper() {
    }

    public static void register(Activity activity) {
        host = new WeakReference<Activity>(activity);
    }

    /**
     * Forgets the registered host, when the app's stored state is cleared.
     */
    public static void setup(Context context) {
        host = null;
    }

    /**
     * Shows a message in DialogThemeActivity. The flag is not read by DialogThemeActivity.
     */
    public static void showDialog(Context context, String title, String message, int type, int id, boolean flag, String cid) {
        Intent intent = new Intent(context, DialogThemeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("description", message);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("cid", cid);
        start(context, intent);
    }

    /**
     * Opens a category's micro-app screen with the category extras in the bundle (title, url,
     * isLocalView, catId, folderCategoryId).
     */
    public static void showCategory(Context context, int flags, Bundle extras) {
        Intent intent = new Intent(context, ActionButtonWebview.class);
        intent.putExtras(extras);
        intent.putExtra("actionbuttonscreentype", 2);
        intent.addFlags(flags);
        start(context, intent);
    }

    /**
     * Closes the notification dialogs that are open.
     */
    public static void dismissDialogs(Context context) {
        List<?> dialogs = AppState.getInstance().getNotificationDialogActivities();
        for (Object dialog : dialogs) {
            if (dialog != null) {
                ((Activity) dialog).finish();
            }
        }
        dialogs.clear();
    }

    /**
     * The intent that opens the app for a notification action, with the extras the notification
     * screens read.
     */
    public static Intent buildNotificationIntent(Context context, Class<?> target, String notiId, int nid, String actionType,
                                                 String catId, String action, String actionId, String actionData,
                                                 String message, String cid, int count, String redirectTo) {
        Intent intent = new Intent(context, target);
        intent.putExtra("noti_id", notiId);
        intent.putExtra("nid", nid);
        intent.putExtra("action_type", actionType);
        intent.putExtra("catId", catId);
        intent.putExtra("action", action);
        intent.putExtra("action_id", actionId);
        intent.putExtra("action_data", actionData);
        intent.putExtra("message", message);
        intent.putExtra("cid", cid);
        intent.putExtra("numberOfNotifications", count);
        intent.putExtra("redirectTo", redirectTo);
        return intent;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            Activity registered = host != null ? host.get() : null;
            if (registered != null && !registered.isFinishing()) {
                context = registered;
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        context.startActivity(intent);
    }
}
