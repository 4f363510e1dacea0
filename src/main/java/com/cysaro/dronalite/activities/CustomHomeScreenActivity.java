/*
 * Acts as a loading screen: it shows the channel name and icon and a progress bar while the app's
 * data loads, then sends the user on to MPin, the web-view home or the home package. onCreate
 * binds the views through ButterKnife, starts the API client, handles notification and shortcut
 * intents, loads the meta data and starts a timer that creeps the bar toward 90. Each onResume
 * registers a HomeScreenReceiver. When it gets the knowledge-base-finished broadcast, it checks
 * the session and MPin settings and picks the next screen. The activity, the timer task and the
 * receiver share the view fields, progressTimer and the global AppState meta data, which
 * Utils.ensureMetaVo must load before any of them read it.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.cloudant.CloudantSyncWorker;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.wipro.R;

import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import common.helper.ScreenLifecycleHelper;
import dhq__.common.Validator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import app.net.ApiClient;
import dhq__.network.StartupTask;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.Config;

public class CustomHomeScreenActivity extends AbstractAppPauseActivity {

    public ImageView imgDecoration1;
    public ImageThumbLayout imgChannelIcon;
    public TextView txtChannelName;
    public ProgressBar pbConfiguring;
    public TextView tvConfiguring, tvBottomMsg;
    public RelativeLayout statusBarGradientView;
    public Typeface lightTypeface;
    public Typeface condensedLightTypeface;
    public HomeScreenReceiver homeScreenReceiver;
    public RelativeLayout homeScreenLoader;
    public SharedPreferences pauseResumePrefs, deletePdfPrefs;
    /**
     * Set by the first back press and cleared by a handler 2000 ms later, so exiting takes two
     * presses within that window.
     */
    public boolean backPressed;
    /**
     * Created in initHomeScreen and cancelled either when loading finishes successfully or in
     * onDestroy. Until then its background thread keeps running.
     */
    public Timer progressTimer;
    public ScreenLifecycleHelper sessionHelper;

    static {
        DownloadToken token = DownloadToken.DO_NOTHING;
    }

    /**
     * Called from onResume, so it runs each time the screen comes back. Unregistering first means
     * a second resume does not stack a duplicate registration of the same receiver.
     */
    private void registerLocalReceivers() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            intentFilter.addAction("action_hit_knowledgebase_task_finished");
            intentFilter.addAction("action_lock_account");
            intentFilter.addAction("profileImageUpdate");
            intentFilter.addAction("internetLost");
            intentFilter.addAction("action_offline");

            // Besides the close, data-load and connectivity actions above, this one starts a
            // Cloudant sync in the receiver.
            intentFilter.addAction("actioncouchdbhitcompleted");


            // One registration however often the screen resumes, so each broadcast routes once.
            Utils.unregisterReceiverSafely(this, homeScreenReceiver);
            Utils.registerLocalReceiver(this, intentFilter, homeScreenReceiver);

        } catch (Exception e) {
            Utils.logException(e, "registerLocalBroadCastManager", "CustomHomeScreenActivity");
        }
    }

    /**
     * Hide or show all the views on the screen
     *
     * @param visibility - Visibility type
     */
    public final void setContentVisibility(int visibility) {
        // Only the decoration, icon and name are toggled; the progress bar and its labels are left
        // as they are.
        imgDecoration1.setVisibility(visibility);
        imgChannelIcon.setVisibility(visibility);
        txtChannelName.setVisibility(visibility);
    }

    /**
     * Reads AppState's meta data, so onCreate calls Utils.ensureMetaVo just before it.
     */
    public final void initHomeScreen() {
        int statusHeight = Utils.getStatusBarHeight(this);
        if (statusHeight != 0) {
            Utils.adjustLayoutHeight(this, statusBarGradientView, statusHeight);
        }
        Config.init(this);
        homeScreenLoader = (RelativeLayout) findViewById(R.id.home_screen_loader);
        // With a 100 ms period the first tick lifts the bar to 1, and 89 more steps take it to 90
        // in about 9 s. The last stretch to 100 is set only by the receiver once loading finishes.
        progressTimer = new Timer();
        // Advances the progress bar by one step every 100 ms, up to 90
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (pbConfiguring.getProgress() < 1) {
                    pbConfiguring.setProgress(1);
                } else if (pbConfiguring.getProgress() < 90) {
                    pbConfiguring.setProgress(pbConfiguring.getProgress() + 1);
                }
            }
        }, 0, 100);
        lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        Typeface thinTypeface = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
        condensedLightTypeface = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
        Typeface condensedBoldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");

        tvConfiguring.setTypeface(lightTypeface);
        tvBottomMsg.setTypeface(condensedLightTypeface);

        // With no stored user, AppState is flagged for a refresh before loading goes on.
        if(DownloadDatabase.getInstance().getCurrentUser() == null) {
            AppState.getInstance().setRefreshNeeded(true);
        }
        // Both the header text and the icon name come from the application part of the meta data.
        showChannelHeader(AppState.getInstance().getMetaVO().getApplicationVO().getTopBarText(), AppState.getInstance().getMetaVO().getApplicationVO().getTopBarIcon());
    }

    @Override
    public void onBackPressed() {
        // A press within 2000 ms of the previous one sees the flag still set and finishes with a
        // slide-out.
        if (backPressed) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }

        this.backPressed = true;
        Toast.makeText(this, getResources().getString(R.string.click_again_to_exit), Toast.LENGTH_SHORT)
                .show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressed = false;
            }
        }, 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_custom_home_screen);
            DialogHelper.register(this);

            // The bound fields, statusBarGradientView included, stay null until this call, so it
            // must come before anything below that touches them.
            ButterKnife.bind(this);
            // getDrawable(int) on the activity needs API 21, so older devices simply hide the
            // gradient bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                GradientDrawable grad = (GradientDrawable) getDrawable(R.drawable.splash_gradient);
                applyGradientBackground(this, statusBarGradientView, grad);
            } else {
                statusBarGradientView.setVisibility(View.GONE);
            }
            // Created here because onResume calls sessionHelper.resume() and always runs after
            // onCreate.
            sessionHelper = new ScreenLifecycleHelper(this);
            DialogHelper.register(this);
            AppSessionTracker.initialize(this);
            // Only created here; onResume does the registering.
            homeScreenReceiver = new HomeScreenReceiver();

            Utils.reservedHook(this);
            ApiClient apiClient = new ApiClient(this);
            apiClient.start(this, false);
            apiClient.refresh(this);
            // Notification routing: with redirectTo "openStatusApp" nothing is routed. A cid other
            // than "0" goes to handleNotificationIntent. Because the getString default is "", a
            // missing cid also counts as not "0" and takes that path. A cid of "0" uses
            // action_data when is_action is set, and otherwise hidden_payload when it is not
            // empty.
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("notificationPage", false)) { // to handle case if the notification page is opened
                if (!getIntent().getExtras().getString("redirectTo", "").equals("openStatusApp")) { // skipped when redirecting to the status app
                    if (getIntent().getExtras().getString("cid", "") != null && !getIntent().getExtras().getString("cid", "").equals("0")) { // If the notification had a cid
                        Utils.handleNotificationIntent(this, getIntent());
                    } else if (getIntent().getExtras().getString("cid", "") != null && getIntent().getExtras().getString("cid", "").equals("0")) {
                        if (getIntent().getExtras().getBoolean("is_action", false)) { // to handle notification redirection (action)
                            setDeepLinkingData((Object) getIntent().getExtras().getString("action_data", ""));
                        } else if (getIntent().getExtras().getBoolean("notificationPage", false)) { // to handle notification redirection
                            if (!"".equals(getIntent().getExtras().getString("hidden_payload", ""))) {
                                setDeepLinkingData((Object) getIntent().getExtras().getString("hidden_payload"));
                            }
                        }
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                final View decorView = getWindow().getDecorView();
                // Lets the layout draw under the status bar, where the gradient view fills that
                // strip.
                decorView
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Phones are held in portrait; tablets, detected by the isTablet resource, may rotate.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }


            Utils.ensureMetaVo();

            initHomeScreen();

            Utils.checkFcmRegistration(this);

            // Runs the start-up task with no callback and a false argument.
            new StartupTask(this, null).execute(false);

            // The PDF clean-up preferences are read here and passed to the shared session work.
            deletePdfPrefs = getSharedPreferences("delete_pdf_info_pref", Context.MODE_PRIVATE);
                startSessionWork(this, deletePdfPrefs);


            // Handled last, after the meta data and header are ready, because it reloads the meta
            // data and may open a web view straight away.
            handleShortcutIntent(getIntent());
        } catch (Exception e) {
            Utils.logException(e, "onCreate", "BannerScreen");
        }
    }

    /**
     * The session's start-up work, on whichever home the user lands (this loader or the home
     * package): the background report, the pending-data upload and the old-PDF clean-up.
     */
    public static void startSessionWork(Activity activity, SharedPreferences deletePdfPrefs) {
        // Starts both background services and the asynchronous preference sync. It is static so
        // the same work can be started from an Activity other than this one.
        activity.startService(new Intent(activity, com.cysaro.dronalite.services.BackGroundContentReciever.class));
        activity.startService(new Intent(activity, com.cysaro.dronalite.services.BackGroundContentReciever_New.class));
        Utils.syncPreferencesAsync(activity, deletePdfPrefs);
    }

    /**
     * on start
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * on stop
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * on destroy
     */
    @Override
    public void onDestroy() {

        // Clears the notification flag from this activity's intent.
        if ((getIntent() != null) && (getIntent().getExtras() != null) && getIntent().getExtras().getBoolean("notificationPage", false)) {
            getIntent().removeExtra("notificationPage");
        }
        Utils.unregisterReceiverSafely(this, homeScreenReceiver);
        // Without this cancel the timer thread would keep updating the progress bar of a destroyed
        // screen.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * on resume.
     */
    @Override
    public void onResume() {

        super.onResume();
        // With a session already active the loader and the header are hidden, leaving a blank
        // screen until the receiver moves on.
        if (ActivityHelper.isSessionActive(getApplicationContext())) {
            homeScreenLoader.setVisibility(View.GONE);
            setContentVisibility(View.GONE);
        }
        Utils.initAppTimer();
        registerLocalReceivers();

        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.onAppResumed(this, pauseResumePrefs);
        sessionHelper.resume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Handle different short cut items
     *
     * @param intent
     */
    public final void handleShortcutIntent(Intent intent) {

        String action = intent.getAction();
        // Only the home-screen shortcut action is handled; any other action, or none, does
        // nothing.
        if ((action != null) && action.equals("shortcut_open_microapp")) {
            // Reloads the meta data from the database so the lookup below sees the current
            // category list.
            AppState.getInstance().setMetaVO(DownloadDatabase.getInstance().getMetaVO());
            String appId = intent.getStringExtra("shortcut_app_id");
            CategoryVO categoryVO = Utils.findCategory(AppState.getInstance().getMetaVO(), appId);
            // The category must exist and must not be marked hidden. In every other case a short
            // toast says the micro app is not available.
            if ((categoryVO != null) && !Utils.toBoolean(categoryVO.getIsHidden())) {
                Utils.routeCategoryClick(this, new Intent(this, ActionButtonWebview.class), categoryVO);
            } else {
                Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Receives close, data-load, sync and connectivity broadcasts for the home screen
     */
    public class HomeScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // getAction() is used without a null check; a null action throws inside the try
                // and is only logged.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                } else if (intent.getAction().equalsIgnoreCase("action_hit_knowledgebase_task_finished")) {
                    // Completes the API client run, then reloads the meta data that the checks
                    // below read.
                    new ApiClient(context).complete(CustomHomeScreenActivity.this);
                    Utils.ensureMetaVo();
                    // Session active: if MPin is on and a stored MPin is not empty, go
                    // to MPin. Otherwise finish the bar at 100, stop the timer and open the
                    // webview home.
                    if (ActivityHelper.isSessionActive(getApplicationContext())) {
                        // The device id is the key used to look up the stored MPin in the
                        // database.
                        String session = AppState.getInstance().getDeviceId(CustomHomeScreenActivity.this);
                        String token = DownloadDatabase.getInstance().getMpin(session);
                        if (AppState.getInstance().getMetaVO().getApplicationVO().isMpinEnabled() && !Validator.isEmpty(token)) {
                            Intent mPinIntent = new Intent(getApplicationContext(), MPinActivity.class);
                            mPinIntent.putExtra("fromSignIn", true);
                            mPinIntent.putExtra("notificationPage", true);
                            CustomHomeScreenActivity.this.startActivity(mPinIntent);
                            CustomHomeScreenActivity.this.finish();
                        } else {
                            homeScreenLoader.setVisibility(View.GONE);
                            setContentVisibility(View.GONE);
                            pbConfiguring.setProgress(100);
                            progressTimer.cancel();
                            launchWebviewHome(true);
                        }
                    } else {
                        // With no active session: MPin when it is enabled and no user is stored,
                        // and the home package otherwise, with the original fromSignIn flag passed
                        // along.
                        Intent intent1;
                        if (AppState.getInstance().getMetaVO().getApplicationVO().isMpinEnabled() && DownloadDatabase.getInstance().getCurrentUser() == null) {
                            intent1 = new Intent(CustomHomeScreenActivity.this, MPinActivity.class);
                            intent1.putExtra("fromSignIn", true);
                        } else {
                            intent1 = new Intent(CustomHomeScreenActivity.this, HomePackageActivity.class);
                            intent1.putExtra("fromSignIn", getIntent().getBooleanExtra("fromSignIn", false));
                        }
                        // Shortcut and universal-link details from this screen's intent are copied
                        // to the next screen, so they are not lost when this one finishes.
                        if ((getIntent().getAction() != null) && getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                            intent1.setAction("shortcut_open_microapp");
                            intent1.putExtra("shortcut_app_id", getIntent().getStringExtra("shortcut_app_id"));
                            intent1.putExtra("shortcut_click", true);
                        }
                        if ((getIntent().getExtras() != null) && getIntent().getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
                            intent1.putExtra("loadUniversalLinkInWebView", true);
                            intent1.putExtra("universalLink", getIntent().getExtras().getString("universalLink"));
                        }
                        if ((getIntent().getExtras() != null) && getIntent().getExtras().getBoolean("openContentFromUniversalLink", false)) {
                            intent1.putExtra("openContentFromUniversalLink", true);
                            intent1.putExtra("openContentKeyFromUniversalLink", getIntent().getExtras().getString("openContentKeyFromUniversalLink"));
                        }
                        startActivity(intent1);
                        CustomHomeScreenActivity.this.finish();
                    }
                } else if (intent.getAction().equalsIgnoreCase("actioncouchdbhitcompleted")) {
                    // A failure to queue the sync is logged here, so it does not reach the outer
                    // handler.
                    try {
                        CloudantSyncWorker.enqueue(getApplicationContext(), null);
                    } catch (Exception e) {
                        Utils.logException(e, "recievecouchdbcompletedcall", "ActionButtonWebview");
                    }
                } else if (intent.getAction().equalsIgnoreCase("internetLost") || intent.getAction().equalsIgnoreCase("action_offline")) {
                    // Going offline hides the bar and shows the offline text. The timer keeps
                    // running.
                    pbConfiguring.setVisibility(View.INVISIBLE);
                    tvConfiguring.setText(getResources().getString(R.string.you_are_offline));
                }
            } catch (Exception e) {
                Utils.logException(e, "onReceive", "MyReceiver");
            }
        }
    }

    /**
     * Opens the web-view home with the category extras for "homescreen" and the success flag, then
     * finishes so back does not return to the loader.
     */
    public final void launchWebviewHome(boolean success) {
        Intent intent = new Intent(CustomHomeScreenActivity.this, ActionButtonWebview.class);
        Utils.putCategoryExtrasById(intent, "homescreen", 6, success);
        startActivity(intent);

        CustomHomeScreenActivity.this.finish();
    }

    /**
     * Shows the channel name and icon on the loading screen
     *
     * @param appName
     * @param appImage
     */
    public final void showChannelHeader(String appName, String appImage) {
        try {
            // A null or empty name leaves the text view as the layout set it and skips the font
            // change.
            if (appName != null && !appName.isEmpty()) {
                txtChannelName.setText(Utils.decodeUnicodeEscapes(appName));
                Typeface condensedTypeface = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
                txtChannelName.setTypeface(condensedTypeface);
            }

            // The cached icon is looked up under the app's private files directory, in dhq/Images,
            // as a .png named from appImage without its extension.
            String pathName = getFilesDir() + "/dhq/Images/";
            File dir = new File(pathName);

            File file = new File(dir, Utils.getFileNameWithoutExtension(appImage) + ".png");
            // The file is decoded twice: once to test for a usable bitmap and once to show it. If
            // decoding fails, the bundled app icon is shown instead.
            if (Utils.decodeBitmapFromFile(file) != null) {
                imgChannelIcon.setImageBitmap(Utils.decodeBitmapFromFile(file));
            } else {
                imgChannelIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.appicon));

            }
            // Glide then loads the splash icon URL into the same view. DiskCacheStrategy.ALL keeps
            // both the source and the resized image on disk, and the bundled icon serves as
            // placeholder.
            String url = AppState.getInstance().getMetaVO().getApplicationVO().getSplashAppIconUrl();
            DrawableTypeRequest<String> request = Glide.with(this).load(url);
            request.diskCacheStrategy(DiskCacheStrategy.ALL);
            request.placeholder(R.drawable.appicon);
            request.into(imgChannelIcon);
            imgChannelIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            Utils.decodeBitmapSafely(file);
        } catch (Exception ex) {
            Utils.logException(ex, "initUI", "CustomHomeScreenActivity");
        }
    }

    /**
     * Within this file only DO_NOTHING is referenced, in the static initializer.
     */
    public enum DownloadToken {
        DO_NOTHING,
        JUST_AFTER_LOGIN
    }
}
