/*
 * Runs the launch screen: it resets shared app state, finds the local database, reads the stored
 * user and session, and decides whether a migration, a token refresh or a full sync must come
 * first. It then posts navigateToNext, which sends a signed-out user to DronaLoginActivity and a
 * signed-in one through the license and upgrade check to MPinActivity or the home screen. The
 * proceed flag is shared by onCreate, checkLicenseAndUpgrade, runMigration and handleSharedText;
 * once any of them clears it, the delayed navigation is not scheduled. Background API work reports
 * back through ActionReceiver broadcasts, which can restart navigation once a migration completes.
 */
package com.cysaro.dronalite;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.activities.MPinActivity;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.wipro.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.config.AppConfig;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.dialog.ConfirmDialog;
import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import common.helper.DatabaseFileUtils;
import dhq__.common.DialogHelper;
import dhq__.helpers.HomeIntentFactory;
import dhq__.instrumentation.InstrumentationState;
import app.ui.ViewBinder;
import app.net.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each stage of the launch decision runs on the main thread, either from onCreate, from the posted
 * splashRunnable, or from ActionReceiver.
 */
public class SplashScreenActivityNew extends Activity {

    /**
     * Assigned in the static block only after the instrumentation flag is set, so it is available
     * to the token callback in onCreate.
     */
    public static final String TAG;

    /**
     * Filled by loadSplashLogo and used to build the path of the logo image under the dhq/Images
     * folder.
     */
    public String splashLogoName = "";
    /**
     * Only userKey starts as ""; userId, deviceId and sessionToken stay null until onCreate finds
     * a database file, so with no database navigateToNext takes the login route.
     */
    public String userId, deviceId, sessionToken, userKey = "";
    /**
     * Both runnables are removed from their handlers on back press, onStop, the info dialog's OK
     * button and the close-app broadcast, so the splash cannot navigate after any of these.
     */
    public Runnable timeoutRunnable, splashRunnable;
    public ActionReceiver actionReceiver;
    /**
     * Both in minutes: expiryMinutes comes from the stored expiry time and elapsedMinutes from the
     * last sync time; onCreate compares them to decide on a token refresh.
     */
    public Long elapsedMinutes, expiryMinutes;
    /**
     * proceed gates the posted navigation and every later launch stage; showLogo is cleared while
     * the migration API call is outstanding so loadSplashLogo skips the image.
     */
    public boolean proceed = true, showLogo = true;
    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread creating
     * the activity, so posted runnables run on the main thread after onCreate returns.
     */
    public Handler splashHandler = new Handler();
    public Handler timeoutHandler = new Handler();
    /**
     * Passed to Utils.getElapsedMillis to find how long ago the last sync happened.
     */
    public String lastSyncTime = "";

    static {
        // Sets the instrumentation flag once per process; any throwable is swallowed so class
        // loading still reaches the TAG assignment.
        try {
            if (!InstrumentationState.initialized) {
                InstrumentationState.initialized = true;
            }
        } catch (Throwable ignored) {
        }
        TAG = SplashScreenActivityNew.class.getSimpleName();
    }

    /**
     * Called by splashRunnable, by onActivityResult, by the migration-done broadcast and by
     * onNewIntent for notification intents; a non-empty userId means a stored session, anything
     * else means the login screen.
     */
    public final void navigateToNext() {
        if (userId != null && userId.length() > 0) {
            // Stores the user id in AppState before the license check, which may clear proceed,
            // show a dialog and finish the activity.
            initLicenseCheck();
            // An account-expired or forced-upgrade notice has shown its dialog and closed the splash.
            if (!proceed) {
                return;
            }
            // Crash reports are tagged with the user and device ids only after the blocking checks
            // have passed.
            FirebaseCrashlytics.getInstance().setUserId(userId);
            FirebaseCrashlytics.getInstance().setCustomKey("UID", userId);
            FirebaseCrashlytics.getInstance().setCustomKey("DeviceID", deviceId);
            // Only a launch screen of "KB" looks at the incoming intent; for any other value the
            // extras are dropped and routing starts with null.
            if (AppState.getInstance().getMetaVO().getApplicationVO().getLaunchScreen().equalsIgnoreCase("KB")) {
                try {
                    // The deep link is parsed first because parseDeepLink writes the extras that
                    // routeAfterLogin and startMpinActivity read afterwards.
                    if (getIntent().getData() != null && !TextUtils.isEmpty(getIntent().getData().toString())) {
                        parseDeepLink();
                        this.routeAfterLogin(getIntent().getExtras());
                    } else if (getIntent().getExtras().getBoolean("notificationPage", false)) {
                        this.routeAfterLogin(getIntent().getExtras());
                    } else if (getIntent().getExtras().getBoolean("shortcut_click", false) || "shortcut_open_microapp".equals(getIntent().getAction())) {
                        // A launcher shortcut carries only its action and app id, as on the login route below.
                        getIntent().putExtra("shortcut_click", true);
                        this.routeAfterLogin(getIntent().getExtras());
                    } else if (getIntent().getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                        this.routeAfterLogin(getIntent().getExtras());
                    } else if (getIntent().getAction() != null && getIntent().getAction().equals("com.google.android.gms.actions.SEARCH_ACTION")) {
                        // Marks a search launch so startMpinActivity forwards it together with the
                        // "query" extra.
                        getIntent().putExtra("isFromGoogleSearch", true);
                        this.routeAfterLogin(getIntent().getExtras());
                    } else {
                        this.routeAfterLogin(null);
                    }
                } catch (Exception ex) {
                    // Any failure while inspecting the intent still routes the user, just without
                    // extras.
                    this.routeAfterLogin(null);
                }
                // Cleared after routing, whichever branch was taken.
                AppState.getInstance().setOpenKnowledgeBase(false);
            } else {
                this.routeAfterLogin(null);
            }
        } else {
            // No stored user: the login screen gets only the launcher shortcut action and its app
            // id, so it can open that micro-app after sign-in.
            Intent intent = new Intent(this, DronaLoginActivity.class);
            if (getIntent().getAction() != null) {
                if (getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                    intent.setAction("shortcut_open_microapp");
                    intent.putExtra("shortcut_app_id", getIntent().getStringExtra("shortcut_app_id"));
                    intent.putExtra("shortcut_click", true);
                }
            }
            // CLEAR_TOP, NEW_TASK and SINGLE_TOP start the login screen on top of a cleared stack;
            // the splash then finishes itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            this.startActivity(intent);
            finish();
        }
    }

    /**
     * Runs Utils.checkForUpdates, then checks two kinds of stored notifications; a type "18" entry
     * always blocks, and a type "286" entry blocks only when its version is ahead of the installed
     * one.
     */
    public final void checkLicenseAndUpgrade() {
        try {
            Utils.checkForUpdates(this);
            List<NotificationsVO> notifications = DownloadDatabase.getInstance().getNotifications("18");

            // Any stored type "18" entry blocks the app and shows the account-expired dialog with
            // a support address.
            if (notifications.size() > 0) {
                proceed = false;
                AppState.getInstance().setAppBlocked(true);

                String supportId = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();

                String message = getResources().getString(R.string.msgbox_description_account_expired);

                // The configured support email is appended to the message; when it is empty the
                // default_support_id string is used instead.
                if (!supportId.isEmpty() && !supportId.equals("")) {
                    message = message + supportId;
                } else {
                    message = message + getResources().getString(R.string.default_support_id);
                }

                DialogHelper.showDialog(
                        this,
                        getResources().getString(R.string.msgbox_title_account_expired),
                        message,
                        1,
                        0,
                        false,""
                );
                // proceed is already false, so navigateToNext returns right after this call and
                // the dialog is the last thing the splash shows.
                this.finish();
            } else if (DownloadDatabase.getInstance().getNotifications("286").size() > 0) {
                proceed = false;
                // Only the first stored type "286" entry is read.
                NotificationsVO notificationsVO = (NotificationsVO) DownloadDatabase.getInstance().getNotifications("286").get(0);
                try {
                    // The upgrade notice holds type, version, link, message and deadline separated by "%91~"
                    String[] upgradeString = notificationsVO.getDesc().split("%91~");
                    AppState.getInstance().getUpgradeInfo().setUpgrade_type(upgradeString[0]);
                    AppState.getInstance().getUpgradeInfo().setUpgrade_version(upgradeString[1]);
                    AppState.getInstance().getUpgradeInfo().setUpgrade_link(upgradeString[2]);
                    AppState.getInstance().getUpgradeInfo().setUpgrade_message(upgradeString[3]);
                    AppState.getInstance().getUpgradeInfo().setUpgrade_deadline(upgradeString[4]);
                } catch (Exception e) {
                    Utils.logException(e, "hittingGetContentForLicenceChcek", "SplashScreenActivityNew");
                }
                String updateVersion = AppState.getInstance().getUpgradeInfo().getUpgrade_version();
                String currentVersion = getResources().getString(R.string.version_name);
                // An empty or "NA" version means the notice is discarded and the launch goes on.
                if (!updateVersion.equals("") && !updateVersion.equalsIgnoreCase("NA")) {
                    // The installed version is the version_name string; the notice blocks only
                    // when Utils.isGreaterThan reports the notice version as ahead of it.
                    if (Utils.isGreaterThan(updateVersion, currentVersion)) {
                        AppState.getInstance().setAppBlocked(true);
                        DialogHelper.showDialog(
                                this,
                                getResources().getString(R.string.upgrademessage),
                                AppState.getInstance().getUpgradeInfo().getUpgrade_message(),
                                286,
                                0,
                                true,""
                        );
                        // The dialog is shown and the splash closes, leaving proceed false so
                        // routing stops.
                        this.finish();
                    } else {
                        // An outdated notice is deleted so later launches no longer check it, and
                        // the launch continues.
                        DownloadDatabase.getInstance().deleteNotifications("286");
                        proceed = true;
                    }
                } else {
                    DownloadDatabase.getInstance().deleteNotifications("286");
                    proceed = true;
                }
            }
        } catch (Exception e) {
            // Any exception is logged, and proceed keeps whatever value it had at that point.
            Utils.logException(e, "hittingGetContentForLicenceChcek", SplashScreenActivityNew.class.getSimpleName());
        }
    }

    public final void loadSplashLogo() {
        if (AppState.getInstance().getMetaVO().getApplicationVO() != null) {
            if (!AppState.getInstance().getMetaVO().getApplicationVO().getTopBarText().equals("")) {
                AppState.getInstance().getMetaVO().getApplicationVO().getTopBarText().equalsIgnoreCase("NA");
            }
        }
        // Runs only while showLogo is set; the name from Utils.getFileNameWithoutExtension gets a
        // .png suffix under filesDir/dhq/Images before the image is decoded.
        if (showLogo) {
            splashLogoName = Utils.getFileNameWithoutExtension(AppState.getInstance().getMetaVO().getApplicationVO().getSplashLogoUrl());
            String path = getFilesDir() + "/dhq/Images/" + splashLogoName + ".png";
            Utils.decodeBitmapSafely(new File(path));
        }
    }

    /**
     * Reads the deep link path (type/id/subtype/payload) into intent extras.
     */
    public final void parseDeepLink() {
        String completeURL = getIntent().getData().toString();
        String uniqueString = "https://" + this.getResources().getString(R.string.deeplink_host) + "/";
        String linkPath = completeURL.replace(uniqueString, "");
        List<String> items = new ArrayList<String>(Arrays.asList(linkPath.split("/")));
        String catId = "";
        String catName = "";
        String type = "";
        String payload = "";
        // The size checks turn missing segments into empty strings, so a link with only a type
        // still reaches the switch.
        if (items.size() > 0 && items.get(0) != null)
            type = items.get(0);
        if (items.size() > 1 && items.get(1) != null)
            catId = items.get(1);
        if (items.size() > 2 && items.get(2) != null)
            catName = items.get(2);
        if (items.size() > 3 && items.get(3) != null)
            payload = items.get(3);
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                // "opn" adds no extras; the intent is routed as it is.
                case "opn": {
                    break;
                }
                // A micro-app link needs an id; the payload is forwarded only when the third
                // segment is exactly "p".
                case "mapp": {
                    if (!TextUtils.isEmpty(catId)) {
                        getIntent().putExtra("shortcut_click", true);
                        getIntent().putExtra("shortcut_app_id", catId);
                        getIntent().setAction("shortcut_open_microapp");
                        if (catName.equals("p")) {
                            getIntent().putExtra("universal_link_payload", payload);
                        }
                    }
                    break;
                }
                // A notification link sets notificationPage, so the routing above and
                // startMpinActivity treat it as a notification open; the id is stored as "cid".
                case "noti": {
                    getIntent().putExtra("notificationPage", true);
                    getIntent().putExtra("hidden_payload", payload);
                    getIntent().putExtra("cid", catId);
                    break;
                }
                // Only id "0" is handled; it asks routeAfterLogin to open the status app through
                // the openStatusApp redirect.
                case "res": {
                    if (!TextUtils.isEmpty(catId)) {
                        if (catId.equals("0")) {
                            getIntent().putExtra("redirectTo", "openStatusApp");
                            getIntent().putExtra("notificationPage", true);
                            getIntent().putExtra("hidden_payload", payload);
                        }
                    }
                    break;
                }
                // Sets a content key that startMpinActivity or the home intent can open.
                case "cid": {
                    getIntent().putExtra("openContentFromUniversalLink", true);
                    getIntent().putExtra("openContentKeyFromUniversalLink", catId);
                    break;
                }
                default: {
                    if (isDeepLinkHost(getIntent().getData())) {
                        getIntent().putExtra("loadUniversalLinkInWebView", true);
                        getIntent().putExtra("universalLink", completeURL);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Matches scheme "https" and the deeplink_host string, both ignoring case; a null uri or host
     * gives false.
     */
    private boolean isDeepLinkHost(android.net.Uri uri) {
        String host = this.getResources().getString(R.string.deeplink_host);
        return uri != null && "https".equalsIgnoreCase(uri.getScheme())
                && uri.getHost() != null && uri.getHost().equalsIgnoreCase(host);
    }

    public final void createNotificationChannels() {
        // IMPORTANCE_DEFAULT is used from API 24 on and 0 below it, though
        // createNotificationChannel builds channels only from API 26 on.
        int importance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? NotificationManager.IMPORTANCE_DEFAULT : 0;
        // Two channels with fixed ids and labels from AppConfig are created on every launch.
        createNotificationChannel("111", AppConfig.pushLabel, importance);
        createNotificationChannel("112", AppConfig.localLabel, importance);
    }

    /**
     * Registered at the end of onCreate, which still runs before the posted splashRunnable, since
     * that runs on a later turn of the main looper; onDestroy unregisters the receiver.
     */
    public final void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1);
        filter.addAction("finish_all_activities_close_app");
        filter.addAction("migration_Not_done");
        filter.addAction("action_refreshing_access_token_done");
        filter.addAction("action_download_images");
        filter.addAction("action_knowledge_base_finished");
        filter.addAction("action_offline");
        filter.addAction("action_timedout");
        filter.addAction("action_update_finished");
        filter.addAction("action_app_meta_finished");
        filter.addAction("action_hit_migration_api_done");
        filter.addAction("action_retry_migration");
        Utils.registerLocalReceiver(this, filter, actionReceiver);
    }

    /**
     * Empties the migrateInfoPref preferences, stores isMigrate false with an asynchronous apply,
     * and clears the AppState flag so runMigration does not start again.
     */
    public final void clearMigrationInfo() {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("migrateInfoPref", 0).edit();
            editor.clear();
            editor.putBoolean("isMigrate", false);
            editor.apply();
            AppState.getInstance().setMigrationRequired(false);
        } catch (Exception e) {
            Utils.logException(e, "setMigrationFinishedInPreferences", SplashScreenActivityNew.class.getSimpleName());
        }
    }

    /**
     * Reads the persisted flag, defaulting to false when it was never written.
     */
    public final boolean isMigrationPending() {
        return getSharedPreferences("migrateInfoPref", 0).getBoolean("isMigrate", false);
    }

    /**
     * Does nothing without a stored user id, so signed-out launches skip the license and upgrade
     * checks.
     */
    public final void initLicenseCheck() {
        if (userId != null && userId.length() > 0) {
            AppState.getInstance().setUserId(userId);
            checkLicenseAndUpgrade();
        }
    }

    /**
     * Inner class, so it can cancel the splash handlers and change proceed and showLogo; the
     * checks are independent ifs, so one action can match several blocks.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancels any pending navigation before closing so the splash cannot start another
            // screen afterwards.
            if (intent.getAction().equals("finish_all_activities_close_app")) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                splashHandler.removeCallbacks(splashRunnable);
                finish();
            }
            if (intent.getAction().equals("action_hit_migration_api_done")) {
                // The logo is hidden and the launch held while the migration call started in
                // onCreate is outstanding; once it reports back, the launch goes on.
                showLogo = true;
                new ApiClient(SplashScreenActivityNew.this);
                // The metadata is read back from the database before routing so navigateToNext
                // sees what the migration stored.
                AppState.getInstance().setMetaVO(DownloadDatabase.getInstance().getMetaVO());
                proceed = true;
                navigateToNext();
            }
            if (intent.getAction().equals("migration_Not_done")) {
                // A failed migration signs the user out.
                Utils.logOutUser(SplashScreenActivityNew.this, false);
            }
            if (intent.getAction().equals("action_retry_migration")) {
                // Shows a retry dialog whose positive button calls the migration API again and
                // whose negative button closes the splash.
                showMessageDialog(
                        getResources().getString(R.string.connection_timeout_exception),
                        getResources().getString(R.string.msgbox_title_Info),
                        getResources().getString(R.string.retry),
                        getResources().getString(R.string.cancel));
            }
            intent.getAction().equals("action_refreshing_access_token_done");
            // For example "action_offline" matches both this block and the next, so it sets
            // analyticsEnabled and adsEnabled.
            if (intent.getAction().equals("action_update_finished") || intent.getAction().equals("action_download_images") || intent.getAction().equals("action_offline") || intent.getAction().equals("action_timedout") || intent.getAction().equals("action_knowledge_base_finished")) {
                AppConfig.analyticsEnabled = true;
            }
            if (intent.getAction().equals("action_app_meta_finished") || intent.getAction().equals("action_offline")) {
                AppConfig.adsEnabled = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The ViewBinder hook runs before super.onCreate, as in the other lifecycle methods.
        ViewBinder.onActivityCreated(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        try {

            // The FCM token is fetched asynchronously; the callback only logs it or logs the
            // failure and does not block the launch.
            FirebaseMessaging.getInstance()
                    .getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            try {
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                    return;
                                }

                                String token = task.getResult();
                                Utils.logMessage("d","token",token);
                            } catch (Exception e) {
                                Utils.logException(e,"registerInBackground","Utils");
                            }
                        }
                    });
        } catch (Exception e) {
            Utils.logException(e,"registerInBackground","Utils");
        }
        try {
            actionReceiver = new ActionReceiver();
            // The shared AppState singleton can outlive an earlier launch, so blocked, syncing,
            // locked and pending-task state are reset for this one.
            AppState.getInstance().setAppBlocked(false);
            AppState.getInstance().setSyncing(false);
            AppState.getInstance().getPendingTasks().clear();
            AppState.getInstance().setFreshLaunch(true);
            AppState.getInstance().setLocked(false);
            // Every launch starts allowed; later steps may only clear proceed or set it back.
            proceed = true;
            // Legacy folders are moved before the database lookup and any other file access below.
            moveLegacyFiles(this);
            ApiClient apiClient = new ApiClient(this);
            // The encrypted database is preferred; "Drona.db" is used only when the encrypted file
            // is missing.
            File dbFile = Utils.getDatabaseFile(this, "DronaEncrypted.db");
            if(!dbFile.exists()) {

                dbFile = Utils.getDatabaseFile(this, "Drona.db");
            }
            // With no database file, userId stays null and the launch heads for the login screen.
            if (!dbFile.exists()) {

                AppConfig.analyticsEnabled = true ;
                AppConfig.adsEnabled = true;
            } else {
                AppSessionTracker.initialize(this);

                deviceId = AppState.getInstance().getDeviceId(SplashScreenActivityNew.this);
                userId = DownloadDatabase.getInstance().getUserId(deviceId);
                sessionToken = DownloadDatabase.getInstance().getSessionToken(deviceId, SplashScreenActivityNew.this);
                // A missing user id or session token also leads to the login route, with analytics
                // and ads enabled.
                if (userId == null || userId.length() <= 0 || sessionToken == null) {
                    AppConfig.analyticsEnabled = true ;
                    AppConfig.adsEnabled = true;
                } else {
                    userKey = DownloadDatabase.getInstance().getUserKey(deviceId);
                    // The stored expiry value is divided by 60, e.g. 3600 becomes 60 minutes.
                    expiryMinutes = DownloadDatabase.getInstance().getExpiryTime(deviceId) / 60L;
                    // Without a user key, the migration API is called when online, with the logo
                    // hidden, and the launch waits for its answer. Offline, an info dialog closes
                    // the splash on OK.
                    if(userKey == null ||  userKey.equals("")) {
                        // Without a user key, routing waits: online, the migration API is called
                        // with the logo hidden; offline, an info dialog closes the splash on OK.
                        proceed = false;
                        if (Utils.isNetworkConnected(getApplicationContext())) {
                            showLogo = false;
                            apiClient.hitMigrationApi(this);
                        } else {
                            showInfoDialog(getResources().getString(R.string.migration_no_internet), false);
                        }
                    } else {
                        lastSyncTime = DownloadDatabase.getInstance().getLastSyncTime(deviceId);
                        // Milliseconds since the last sync become minutes, e.g. 5,400,000 ms gives
                        // 5400 s and then 90 minutes; -1 is passed as the fallback to
                        // Utils.getElapsedMillis.
                        elapsedMinutes = (Utils.getElapsedMillis(this.getApplicationContext(), lastSyncTime, -1L) / 1000L) / 60L;
                        AppState.getInstance().setMetaVO(DownloadDatabase.getInstance().getMetaVO());
                        // The stored metadata counts as usable when the device row exists and
                        // categories are present, or when any action is present; otherwise a sync
                        // is flagged.
                        if ((DownloadDatabase.getInstance().recordExists(deviceId, "user_id_table", "device_id") && AppState.getInstance().getMetaVO().getCategoryarray().size() > 0) || ((AppState.getInstance().getMetaVO().getActionarray().size() > 0))) {
                            // Refresh the access token when it expires within 15 minutes
                            if ((expiryMinutes - elapsedMinutes) <= 15) {
                                AppConfig.logEnabled = true;
                                apiClient.refreshToken(this.getApplicationContext(), true, null);
                            } else {
                                // The screenshot block is applied only on the no-refresh path.
                                if (AppState.getInstance().getMetaVO().getApplicationVO().getScreenshotDisabled()) {
                                    /*
                                     * FLAG_SECURE prevents another app capturing a photo of your windows content
                                     */
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                                }
                            }
                        } else {
                            // Static flag on ApiClient, so it stays set for any ApiClient created
                            // later.
                            ApiClient.syncRequired = true;
                        }

                        if (getIntent().getExtras() != null) {
                            if (getIntent().getExtras().getBoolean("notificationPage", false)) {
                                // A launch from a notification resets the stored notification
                                // count.
                                DownloadDatabase.getInstance().resetNotificationCount();
                            }
                        }
                    }
                }
            }
            // Runs after every branch above and may finish the activity or clear proceed while a
            // migration is running.
            runMigration(apiClient);
            // The notification worker is scheduled whatever the launch outcome.
            Utils.setWorkerForNotifications(ApplicationController.getAppContext());
        } catch (Exception e) {
            Utils.logException(e, "onCreate", "SplashScreenActivity");
        }
        try {
            // isFinishing() is true once any step above has called finish(), so no splash work is
            // done for a closing activity.
            if (this.proceed && !isFinishing()) {
                AppConfig.sandboxMode = false;
                Intent intent2 = getIntent();
                Bundle extras = intent2.getExtras();
                String intentAction = intent2.getAction();
                // Housekeeping on old list images and the log file happens only on launches that
                // go on.
                Utils.trimOldFiles("/dhq/Images/ListImages");
                Utils.trimLogFile(this);
                // handleSharedText can clear proceed and finish, so proceed is checked again right
                // after it.
                handleSharedText(extras, intentAction);

                if (proceed) {
                    AppState.getInstance().setDensity(Utils.getDensityBucket(SplashScreenActivityNew.this));
                    AppState.getInstance().setSplashShown(true);
                    loadSplashLogo();
                    try {
                        this.splashRunnable = new Runnable() {

                            @Override
                            public void run() {
                                navigateToNext();
                            }
                        };
                        // The 1 ms delay moves navigateToNext past the end of onCreate, after the
                        // receiver is registered and the channels are created.
                        splashHandler.postDelayed(splashRunnable, 1);
                        timeoutHandler.postDelayed(timeoutRunnable, 1);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e4) {
            Utils.logException(e4, "onResume", SplashScreenActivityNew.class.getSimpleName());
        }
        registerActionReceiver();
        createNotificationChannels();
    }

    /**
     * Copies the in-memory migration flag into preferences with a synchronous commit, then clears
     * it in memory; the return value reads preferences, so a migration left pending from an
     * earlier launch also counts.
     */
    public final boolean markMigrationIfNeeded() {
        try {
            boolean checkMigrationFlag = AppState.getInstance().isMigrationRequired();
            if (checkMigrationFlag) {
                SharedPreferences.Editor editor = getSharedPreferences("migrateInfoPref", 0).edit();
                editor.clear();
                editor.putBoolean("isMigrate", true);
                editor.commit();
                AppState.getInstance().setMigrationRequired(false);
            }
        } catch (Exception e) {
        }
        return isMigrationPending();
    }

    /**
     * A pending migration ends one of three ways: already done in the stored metadata clears the
     * info and finishes, a stored user starts the migration and holds routing, otherwise the
     * metadata is marked done and inserted and the launch goes on.
     */
    public final void runMigration(ApiClient apiClient) {
        if (markMigrationIfNeeded()) {
            loadSplashLogo();
            AppState.getInstance().setDensity(Utils.getDensityBucket(SplashScreenActivityNew.this));
            ApiClient.syncRequired = true;
            // Reads the metadata from the database, not the in-memory AppState copy.
            if (DownloadDatabase.getInstance().getMetaVO().isMigrationDone()) {
                clearMigrationInfo();
                finish();
            } else if (DownloadDatabase.getInstance().getUserId(deviceId) != null) {
                apiClient.startMigration(this);
                // Routing waits for the migration broadcasts handled in ActionReceiver.
                proceed = false;
            } else {
                AppState.getInstance().getMetaVO().setMigrationDone(true);
                Utils.startDatabaseInsertService(SplashScreenActivityNew.this, AppState.getInstance().getMetaVO());
                clearMigrationInfo();
            }
        }
    }

    /**
     * Handles text shared into the app: it finds a URL and a title, stores them in AppState's
     * shared content, and then shares at once for a signed-in user or lets the login route
     * continue.
     */
    public final void handleSharedText(Bundle extras, String intentAction) {
        String url = null;
        ApiClient apiClient = new ApiClient(this);
        // Only the SEND action is handled, and only while the launch may still proceed.
        if ("android.intent.action.SEND".equals(intentAction) && proceed) {
            if (extras.containsKey("android.intent.extra.TEXT")) {
                try {
                    String messageText = extras.get("android.intent.extra.TEXT").toString().trim();
                    // Text that itself starts with a link is taken whole as the URL, and the title
                    // comes from SUBJECT when it is present.
                    if (messageText.startsWith("http://")) {
                        url = messageText.trim();
                    } else if (messageText.startsWith("https://")) {
                        url = messageText.trim();
                    }
                    String title = "";
                    if (url == null) {
                        // The shared text does not start with a link, so look for one inside it
                        String[] scUrl = extras.get("android.intent.extra.TEXT").toString().split("http://");
                        url = "";
                        try {
                            if (scUrl.length == 2 && !scUrl[scUrl.length - 1].trim().equals("")) {
                                url = "http://" + scUrl[scUrl.length - 1];
                                if (!extras.containsKey("android.intent.extra.SUBJECT")) {
                                    title = scUrl[0];
                                }
                            } else {
                                scUrl = extras.get("android.intent.extra.TEXT").toString().split("https://");
                                if (scUrl.length == 2 && !scUrl[scUrl.length - 1].trim().equals("")) {
                                    url = "https://" + scUrl[scUrl.length - 1];
                                } else {
                                    url = "";
                                }
                                if (!extras.containsKey("android.intent.extra.SUBJECT")) {
                                    title = scUrl[0];
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            Utils.logException(e, "sharingSplashScreen", TAG);
                        }
                    } else if (extras.containsKey("android.intent.extra.SUBJECT")) {
                        title = extras.get("android.intent.extra.SUBJECT").toString();
                    }


                    AppState.getInstance().getSharedContent().setUrl(url);
                    AppState.getInstance().getSharedContent().setTitle(title);
                    // A signed-in user shares straight away and the splash closes; otherwise the
                    // content stays in AppState while the login route continues.
                    if (userId != null && userId.length() > 0) {
                        proceed = false;
                        apiClient.shareContent(SplashScreenActivityNew.this, AppState.getInstance().getSharedContent());

                        finish();
                    } else {
                        proceed = true;
                    }
                } catch (Exception e) {
                    // Any parsing failure stops the launch and closes the splash.
                    proceed = false;
                    Utils.logException(e, "sharingSplashScreen", "SplashScreenActivity");
                    finish();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewBinder.onTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The first button calls the migration API again, so a successful retry ends in the same
     * broadcast as the first call; the second button closes the splash.
     */
    public void showMessageDialog(String message, String title, String btn1Text, String btn2Text) {

        final ConfirmDialog dialog = new ConfirmDialog(this, android.R.style.Theme_Dialog);
        dialog.setup(btn1Text, btn2Text, message, title, false,
                getWindowManager().getDefaultDisplay().getWidth(),
                getWindowManager().getDefaultDisplay().getHeight());
        ViewBinder.setOnClickListener(dialog.getPositiveButton(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient apiClient = new ApiClient(SplashScreenActivityNew.this);
                apiClient.hitMigrationApi(SplashScreenActivityNew.this);
                dialog.dismiss();
            }
        });
        ViewBinder.setOnClickListener(dialog.getNegativeButton(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();

            }
        });
    }

    /**
     * Single-button info dialog: OK cancels pending navigation and, unless showMPinDialog is set,
     * closes the splash; onCreate passes false.
     */
    public final void showInfoDialog(String message, final boolean showMPinDialog) {
        final ConfirmDialog dialog = new ConfirmDialog(SplashScreenActivityNew.this, android.R.style.Theme_Dialog);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        dialog.setup(null, null, message, getResources().getString(R.string.msgbox_title_Info),
                true, width, height);

        ViewBinder.setOnClickListener(dialog.getPositiveButton(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                splashHandler.removeCallbacks(splashRunnable);
                dialog.dismiss();
                if (!showMPinDialog) {
                    finish();
                }
            }
        });
    }

    /**
     * Forwards only the extras of the first matching case, checked in this order: notification,
     * shortcut, search, local zip, universal link, content key, and fromSplash when none matches.
     */
    public void startMpinActivity(Context context, Bundle extras) {
        Intent intent = new Intent(context, MPinActivity.class);
        if (extras != null && extras.getBoolean("notificationPage", false)) {
            // Notification extras are copied by Utils.putNotificationExtras rather than one by
            // one.
            Utils.putNotificationExtras(context, intent, extras);
        } else if (extras != null && extras.getBoolean("shortcut_click", false)) {
            intent.putExtra("shortcut_click", true);
            intent.putExtra("shortcut_app_id", extras.getString("shortcut_app_id"));
            intent.setAction("shortcut_open_microapp");
        } else if (extras != null && extras.getBoolean("isFromGoogleSearch", false)) {
            intent.putExtra("isFromGoogleSearch", true);
            intent.putExtra("query", extras.getString("query"));
        } else if (extras != null && extras.getBoolean("isFromLocalZipNotificaiton", false)) {
            intent.putExtra("title", extras.getString("title"));
            intent.putExtra("url", extras.getString("url"));
            intent.putExtra("catId", extras.getString("catId"));
            intent.putExtra("folderCategoryId", extras.getString("folderCategoryId"));
            intent.putExtra("isLocalView", true);
            intent.putExtra("isFromLocalZipNotificaiton", true);
        } else if (extras != null && extras.getBoolean("loadUniversalLinkInWebView", false)) {
            intent.putExtra("loadUniversalLinkInWebView", true);
            intent.putExtra("universalLink", extras.getString("universalLink"));
        } else if (extras != null && extras.getBoolean("openContentFromUniversalLink", false)) {
            intent.putExtra("openContentFromUniversalLink", true);
            intent.putExtra("openContentKeyFromUniversalLink", extras.getString("openContentKeyFromUniversalLink"));
        } else {
            intent.putExtra("fromSplash", true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Utils.startActivityNewTask(context, intent, true);
    }

    public final void routeAfterLogin(Bundle extras) {
        // Re-reads the device and user ids from the database, so a session removed since onCreate
        // results in no navigation at all.
        deviceId = AppState.getInstance().getDeviceId(SplashScreenActivityNew.this);
        userId = DownloadDatabase.getInstance().getUserId(deviceId);

        if (userId != null && userId.length() > 0) {
            // With MPIN enabled in the app metadata, every signed-in launch goes through
            // MPinActivity.
            if (AppState.getInstance().getMetaVO().getApplicationVO().isMpinEnabled()) {
                startMpinActivity(this, extras);
            } else {
                Intent intent;
                boolean isMPINSet = ActivityHelper.isMpinSet(SplashScreenActivityNew.this);
                // The status app redirect is used only when extras exist, the MPIN is either not
                // set or is to be shown, and redirectTo equals "openStatusApp".
                if (extras != null && (ActivityHelper.isShowMpin(SplashScreenActivityNew.this) || !isMPINSet) && extras.getString("redirectTo", "").equals("openStatusApp")) {
                    // The home screen starts first, so the status web view or the unavailable
                    // toast appears on top of it.
                    intent = HomeIntentFactory.createHomeIntent(SplashScreenActivityNew.this, extras, false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Utils.startActivityNewTask(this, intent, false);

                    if (AppState.getInstance().getMetaVO().getApplicationVO().isShowStatusApp()) {
                        Utils.openActionButtonWebview(this, extras, true);
                    } else {
                        Toast.makeText(SplashScreenActivityNew.this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Any other signed-in launch goes straight to the home screen with the extras
                    // passed through.
                    intent = HomeIntentFactory.createHomeIntent(SplashScreenActivityNew.this, extras, false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    Utils.startActivityNewTask(this, intent, true);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 1 retries navigation; other results are ignored.
        if (requestCode == 1 && resultCode == 1) {
            navigateToNext();
        }
    }

    @Override
    public void onStart() {
        ViewBinder.onActivityStarted(this);
        super.onStart();
    }

    @Override
    public void onRestart() {
        ViewBinder.onActivityRestarted(this);
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // Cancelling both runnables means leaving with back does not start the next screen later.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        splashHandler.removeCallbacks(splashRunnable);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        ViewBinder.onActivityResumed(this);
        super.onResume();
        // Utils.runGarbageCollection is called on every resume.
        Utils.runGarbageCollection();
    }

    @Override
    public void onStop() {
        ViewBinder.onActivityStopped(this);
        // Pending navigation is cancelled when the splash stops, and nothing in onStart, onRestart
        // or onResume posts it again.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        splashHandler.removeCallbacks(splashRunnable);
        super.onStop();
    }

    @Override
    public void onPause() {
        ViewBinder.onActivityPaused(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ViewBinder.onActivityDestroyed(this);
        // Undoes registerActionReceiver from onCreate.
        Utils.unregisterReceiverSafely(this, actionReceiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        ViewBinder.onConfigurationChanged(this, configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes getIntent() return the new intent, so the check and navigateToNext
        // read the extras of the new intent.
        super.onNewIntent(intent);
        setIntent(intent);
        // Only notification intents trigger navigation; any other new intent just replaces the
        // current one.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getBoolean("notificationPage", false)) {
                    navigateToNext();
                }
            }
        }
    }

    /**
     * Moves files from the legacy CDZing and DronaLite folders into the dhq folder.
     */
    public void moveLegacyFiles(Context context) {
        try {
            String filesPath = context.getFilesDir().getCanonicalPath();
            long length1 = new File(filesPath + "/CDZing").length();
            long length2 = new File(filesPath + "/DronaLite").length();
            long totalLength = length1 + length2;
            if (totalLength > 0l) {
                DatabaseFileUtils.moveDirectory(filesPath + "/CDZing", filesPath + "/dhq");
                DatabaseFileUtils.moveDirectory(filesPath + "/DronaLite", filesPath + "/dhq");
                Utils.logMessage("i", "File Migration", "Files Migrated");
            }
        } catch (Exception e) {
            Utils.logException(e, "moveFiles", "SplashScreenActivityNew");
        }
    }

    /**
     * Channels exist only from API 26 on; below that the call does nothing. Android keeps one
     * channel per id, so repeated launches reuse the same two ids.
     */
    public void createNotificationChannel(String channelId, CharSequence channelName, int importance) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // The pattern waits 100 ms and then vibrates for 200 ms.
            mChannel.setVibrationPattern(new long[]{100, 200});
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

}
