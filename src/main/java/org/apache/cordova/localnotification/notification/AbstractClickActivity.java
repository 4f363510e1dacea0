/*
 * Opened when a notification is tapped, this activity turns the tap into a call on its subclass
 * and then closes. onCreate reads the JSON string in the "NOTIFICATION_OPTIONS" extra and gives it
 * to a Builder. The subclass's buildNotification builds a Notification from that Builder, and the
 * result goes to the subclass's onClick. onResume then finishes the activity. launchApp finds a
 * category from Utils.registrationIdCache and opens ActionButtonWebview for it. Each lifecycle
 * override reports to ViewBinder before calling the superclass.
 */
package org.apache.cordova.localnotification.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;

import dhq__.instrumentation.InstrumentationState;
import app.ui.ViewBinder;
import dhq__.data.DownloadDatabase;
import dhq__.core.AppState;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractClickActivity extends Activity {
    // Marks the lifecycle hooks as loaded.
    static
    {
        try
        {
            if (!InstrumentationState.initialized)
                InstrumentationState.initialized = true;

        } catch (Throwable e)
        {
        }
    }

    /**
     * Set by launchApp to the category id in Utils.registrationIdCache, its "cat" prefix dropped
     * as Builder does.
     */
    public String catId;

    /**
     * Performs the click action.
     *
     * @param notification
     */
    public abstract void onClick(Notification notification);

    /**
     * Two-step search, the same one Builder.getPackageDetails runs. It first looks for a top-level
     * category whose id equals catId. If none matches, it looks through the children of each
     * "folderview" category. If neither search matches, the method returns and nothing is started.
     */
    public void launchApp() {
        CategoryVO catView = null;
        Context ctx = getApplicationContext();
        // Throws StringIndexOutOfBoundsException if the cached string is shorter than three
        // characters; for example "cat42" gives catId "42".
        catId = Utils.registrationIdCache.substring(3);
        boolean defaultView = true;
        MetaVO meta_screen = DownloadDatabase.getInstance().getMetaVO();
        for (int i = 0; i < meta_screen.getActionarray().size(); i++) {
            // The id is tested on the AppState list, but the category is read from the
            // DownloadDatabase list at the same index, so the two lists are read as aligned by
            // position.
            if (AppState.getInstance().getMetaVO().getActionarray().get(i).getCategoryId().equals(catId)) {
                catView = meta_screen.getActionarray().get(i);
                defaultView = false;
                break;
            }
        }

        if (defaultView) {
            // The outer loop does not stop after an inner match, so when several folders hold the
            // id, the last one wins.
            for (int i = 0; i < meta_screen.getActionarray().size(); i++) {
                if (meta_screen.getActionarray().get(i).getDescription().equalsIgnoreCase("folderview")) {
                    CategoryVO mainCat = meta_screen.getActionarray().get(i);
                    for (int k = 0; k < mainCat.getActionarray().size(); k++) {
                        if (mainCat.getActionarray().get(k).getCategoryId().equals(catId)) {
                            // The folder itself becomes the target, not the matching child, so
                            // folderCategoryId below carries the folder's id while catId keeps the
                            // child's id.
                            catView = AppState.getInstance().getMetaVO().getActionarray().get(i);
                            break;
                        }
                    }
                }
            }
        }
        if (catView == null) {
            return;
        }
        Intent in = new Intent(ctx, ActionButtonWebview.class);
        in.putExtra("title", catView.getName());
        in.putExtra("url", catView.getDesignation());
        in.putExtra("catId", catId);
        in.putExtra("folderCategoryId", catView.getCategoryId());
        if (catView.getDescription().equalsIgnoreCase("localview")) {
            in.putExtra("isLocalView", true);
        }

        in.putExtra("actionbuttonscreentype", 2);
        // NEW_TASK is needed because startActivity is called on the application context rather
        // than on an activity; REORDER_TO_FRONT brings an existing ActionButtonWebview forward
        // instead of stacking a new one.
        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ctx.startActivity(in);

    }

    /**
     * Build the notification options.
     *
     * @param builder
     */
    public abstract Notification buildNotification(Builder builder);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ViewBinder.onActivityCreated(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Context context = getApplicationContext();

        // A JSONException from bad options is logged, and onClick is skipped, but the activity
        // still finishes in onResume.
        try {
            String optStr = extras.getString("NOTIFICATION_OPTIONS");
            JSONObject opts = new JSONObject(optStr);
            Builder builder = new Builder(context, opts);
            Notification notification = buildNotification(builder);
            this.onClick(notification);

        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
    }

    @Override
    public void onResume() {
        ViewBinder.onActivityResumed(this);
        super.onResume();
        // This activity only handles the click, so it closes right away.
        this.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        ViewBinder.onTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        ViewBinder.onConfigurationChanged(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onDestroy() {
        ViewBinder.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        ViewBinder.onActivityPaused(this);
        super.onPause();
    }

    @Override
    public void onRestart() {
        ViewBinder.onActivityRestarted(this);
        super.onRestart();
    }

    @Override
    public void onStart() {
        ViewBinder.onActivityStarted(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        ViewBinder.onActivityStopped(this);
        super.onStop();
    }
}
