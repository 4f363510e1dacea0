/*
 * Gates entry to the app behind a four-digit PIN, using a fingerprint scan on Android 6.0 and
 * later when it can. During onCreate, initViews reads the launch extras into mode flags (sign-in,
 * splash, notification, change passcode, allow changing, local zip notification, shortcut,
 * universal link). It also loads the stored PIN for the device id and lays out either the unlock
 * view or the create-and-confirm view. onResume registers LockReceiver and calls
 * setupKeyboardAndAuth, which picks a fingerprint prompt or typed entry. Text watchers on the two
 * fields drive PIN creation, change and checking, and checkMpinFromDb counts down remainingTries.
 * On a match, goToNextScreen routes by the flags unless a lock broadcast has set accountLocked.
 */
package com.cysaro.dronalite.activities;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.wipro.R;

import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.dialog.ConfirmDialog;
import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import dhq__.helpers.HomeIntentFactory;
import dhq__.helpers.PasscodeHelper;
import dhq__.common.Validator;
import app.ui.ViewBinder;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

/**
 * this Activty manages MPIN related activities
 *
 */
public class MPinActivity extends AbstractAppPauseActivity {

    private TextView createMpinTextView, enterMpinTextView, incorrectMpinMessage, createMpinMessage, forgotMpinSection,
            appNameText, createMpinTitle;
    /**
     * storedMpin is the stored value that DownloadDatabase returns for userId in initViews, and it
     * is what PasscodeHelper.matches compares against. An empty value means no PIN exists yet,
     * which turns isMpinSet false. userId is the device id from AppState and is the key under
     * which new PINs are saved.
     */
    private String storedMpin, userId;
    private EditText createMpinEditText, enterMpinEditText;
    private Intent intent;
    /**
     * These mode flags come from launch extras in initViews and onNewIntent. Each pass through
     * those if/else chains sets at most one of them. changePasscode asks for the current PIN
     * first. allowChangingMpin is the follow-up mode, where the create and confirm fields set a
     * new PIN.
     */
    private boolean fromSignIn, fromNotification, fromSplash, changePasscode, allowChangingMpin = false, shortcutClick;
    /**
     * isMpinSet is recomputed from storedMpin in initViews and again in initFingerprintAuth. The
     * text watcher and the editor action use it to choose between creating a PIN and checking one.
     */
    private boolean isMpinSet;
    private Typeface robotoLightTypeface, robotoRegularTypeface;
    private ImageThumbLayout splashBackground, appLogo;
    /**
     * This is the budget of wrong attempts. checkMpinFromDb shows the current count and then
     * decrements it. Fingerprint failures and error code 7 also take one each. Starting from 9
     * with typed entry only, the messages show 9, 8 … 1, and the tenth wrong PIN brings up the
     * max-tries dialog, whose OK logs the user out.
     */
    private int remainingTries = 9;
    private RelativeLayout appDetailsSection;
    private RelativeLayout createMpinSection;
    private RelativeLayout incorrectMpinSection;
    /**
     * fingerprintDialog holds the prompt currently on screen. cancelFingerprintDialogBox cancels
     * it and sets it to null before any new prompt is built, so only one is tracked at a time.
     */
    private AlertDialog fingerprintDialog = null;
    private Context context = MPinActivity.this;
    /**
     * cancellationSignal is created fresh on each initFingerprintAuth. It is cancelled by onPause,
     * by back, by the lock broadcast and by the prompt's cancel or back-key handlers, and a
     * cancelled signal cannot restart a scan.
     */
    private CancellationSignal cancellationSignal;
    private LockReceiver lockReceiver;
    /**
     * accountLocked is set only by LockReceiver on "action_lock_account". Once it is true,
     * goToNextScreen returns before routing anywhere, so even a correct PIN or fingerprint leaves
     * the user on this screen.
     */
    private boolean accountLocked;
    private SharedPreferences pauseResumePrefs;
    /**
     * These fields are copied from the local-zip-notification extras and forwarded unchanged to
     * ActionButtonWebview by goToNextScreen.
     */
    private String title, url, catId, folderCategoryId = "";
    private GifImageView progressBar;
    /**
     * resumeHandled is reset in onCreate, so the pause/resume bookkeeping in onResume runs only on
     * the first resume after creation and not on later returns to this screen.
     */
    private boolean resumeHandled = false;
    private MaterialDialog mpinDialog;
    private boolean pendingAction;
    private boolean universalLinkWebView = false;

    /**
     * In normal unlock mode, back means leaving the app. It broadcasts the close-all action to
     * activities listening for it and stops any running fingerprint scan. In change-passcode mode
     * it only clears that flag.
     */
    public void onBackPressed() {
        if (!changePasscode && !allowChangingMpin) {
            Utils.broadcastAction("finish_all_activities_close_app", MPinActivity.this, null);

            cancelAuthentication(cancellationSignal);
        } else if (changePasscode) {
            changePasscode = false;
        }
        // Utils.isBackAllowed chooses between the default back behaviour and finishAffinity, which
        // finishes this activity and the ones below it in the same task.
        if (Utils.isBackAllowed)
            super.onBackPressed();
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            this.finishAffinity();
        super.onBackPressed();
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Phones are locked to portrait, while tablets (R.bool.isTablet) may rotate. That is why
        // the background drawable is chosen by orientation here and again in onResume.
        if (!MPinActivity.this.getResources().getBoolean(R.bool.isTablet)) {
            MPinActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        intent = getIntent();
        Utils.logMessage("i", "GridActivity", "onCreate: Mpin has come");
        // This global flag is set as soon as the screen is created, so other code reading
        // Utils.isMpinScreenShown sees the PIN screen as shown.
        Utils.isMpinScreenShown = true;
        resumeHandled = false;
        setContentView(R.layout.mpin_layout);
        Utils.reservedHook(MPinActivity.this);
        // The receiver is only created here. registerLocalReceiver attaches it on every onResume,
        // and onDestroy releases it.
        lockReceiver = new LockReceiver();
        AppSessionTracker.initialize(this);
        AppState.getInstance().getMetaVO().getApplicationVO();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = getWindow().getDecorView();
        // The window flag is cleared and the decor view's system-UI flags are set instead, so the
        // layout can extend under a hidden status bar. The guard exists because these View flags
        // need API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        progressBar = (GifImageView) findViewById(R.id.progressbar);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.permission_required);
        builder.content(R.string.phone_state_permission_content);
        builder.canceledOnTouchOutside(false);
        builder.positiveText(R.string.ok);

        // The OK button dismisses mpinDialog, broadcasts the close-all action (which LockReceiver
        // answers by finishing) and records pendingAction.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {

            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                mpinDialog.dismiss();

                Utils.broadcastAction("finish_all_activities_close_app", context, null);

                pendingAction = true;
            }
        });


        // initViews must run after setContentView because it looks up views. It must also run
        // before the drawable lines below, since splashBackground is assigned inside it.
        initViews();


        if (MPinActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashBackground.setImageDrawable(MPinActivity.this.getResources().getDrawable(R.drawable.splash_landscape_gradient_scren));
        } else {
            splashBackground.setImageDrawable(MPinActivity.this.getResources().getDrawable(R.drawable.splash_gradient));
        }
    }

    @Override
    protected void onDestroy() {
        // This releases the LockReceiver that registerLocalReceiver attached in onResume.
        Utils.unregisterReceiverSafely(MPinActivity.this, lockReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The stored intent is replaced only when the new one carries extras, so a relaunch
        // without extras keeps the earlier extras that goToNextScreen and checkMpinFromDb read.
        if (intent.getExtras() != null)
            this.intent = intent;

        // Only fromSignIn and fromSplash are reset here. The other mode flags keep any value set
        // by an earlier intent. The chain repeats initViews' order, so the first true key wins.
        if (this.intent.getExtras() != null) {
            fromSignIn = false;
            fromSplash = false;
            if (this.intent.getExtras().getBoolean("fromSignIn", false)) {
                fromSignIn = this.intent.getExtras().getBoolean("fromSignIn", false);
            } else if (this.intent.getExtras().getBoolean("change_passcode_key", false)) {
                changePasscode = this.intent.getExtras().getBoolean("change_passcode_key", false);
            } else if (this.intent.getExtras().getBoolean("allow_chnaging_mpin_key", false)) {
                allowChangingMpin = this.intent.getExtras().getBoolean("allow_chnaging_mpin_key", false);
            } else if (this.intent.getExtras().getBoolean("fromSplash", false)) {
                fromSplash = this.intent.getExtras().getBoolean("fromSplash", false);
            } else if (this.intent.getExtras().getBoolean("notificationPage", false)) {
                fromNotification = this.intent.getExtras().getBoolean("notificationPage", false);
                this.intent.getExtras().getString("message");
                this.intent.getExtras().getString("cid");

            } else if (this.intent.getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                // This flag is static on Utils, so its value outlives this activity instance and
                // is what goToNextScreen tests.
                Utils.isFromLocalZipNotification = this.intent.getExtras().getBoolean("isFromLocalZipNotificaiton", false);
                title = this.intent.getExtras().getString("title");
                url = this.intent.getExtras().getString("url");
                catId = this.intent.getExtras().getString("catId");
                folderCategoryId = this.intent.getExtras().getString("folderCategoryId");
            } else if (this.intent.getExtras().getBoolean("shortcut_click", false)) {
                this.shortcutClick = true;
            } else if (this.intent.getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
                this.universalLinkWebView = true;
            }
        }
    }

    @Override
    protected void onPause() {
        // Pausing stops any pending fingerprint scan, so the sensor is not held while the screen
        // is hidden. onResume starts a new scan through setupKeyboardAndAuth with a new signal.
        Utils.sendAppTimeSpentOnScreenSleep(MPinActivity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (cancellationSignal != null) {
                if (!cancellationSignal.isCanceled()) {
                    cancellationSignal.cancel();
                }
            }
        }
        InputMethodManager in = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (in != null) {
            // enterMpinEditText is assigned in initViews during onCreate, so it exists by the time
            // any pause happens.
            in.hideSoftInputFromWindow(enterMpinEditText.getWindowToken(), 0);
        }


        enterMpinEditText.clearFocus();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Utils.logMessage("i", "MPinActivity", "KEYBOARD HIDDEN 4");
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1999:
                if (permissions.length > 0) {
                    switch (permissions[0]) {

                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // This bookkeeping runs only on the first resume. In change mode the pause/resume info is
        // written as true. Otherwise Utils.onAppResumed is handed the same preferences file that
        // goToNextScreen later writes false into.
        if (!resumeHandled) {
            resumeHandled = true;
            pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
            if (allowChangingMpin) {
                Utils.setPauseResumeInfo(MPinActivity.this, pauseResumePrefs, true);

            } else {
                Utils.onAppResumed(MPinActivity.this, pauseResumePrefs);

            }
        }
        if (MPinActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashBackground.setImageDrawable(MPinActivity.this.getResources().getDrawable(R.drawable.splash_landscape_gradient_scren));
        } else {
            splashBackground.setImageDrawable(MPinActivity.this.getResources().getDrawable(R.drawable.splash_gradient));
        }
        // The typed-entry field is hidden and unfocused first. setupKeyboardAndAuth, called last,
        // then either shows it again for typing or leaves it hidden behind the fingerprint prompt.
        enterMpinEditText.setVisibility(View.GONE);
        enterMpinTextView.setVisibility(View.GONE);
        enterMpinEditText.clearFocus();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Utils.logMessage("i", "MPinActivity", "KEYBOARD HIDDEN 3");
        progressBar.setVisibility(View.GONE);
        // Registration repeats on every resume, while the matching release happens only in
        // onDestroy.
        registerLocalReceiver();
        Utils.initAppTimer();
        setupKeyboardAndAuth();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * This routes after a successful check, in priority order. A lock stops everything. Splash or
     * sign-in go home. A notification goes to a home screen or the status app. A local zip
     * notification goes to the web view. A shortcut or universal link goes home with the original
     * extras. With none of these flags, the screen simply finishes.
     */
    private void goToNextScreen() {
        if (accountLocked) {
            Utils.logMessage("e", "MPinActivity->goToNextScreen",
                    "Account Lock received, ignoring switch activity");
            return;
        }
        Utils.logMessage("e", "MPinActivity->goToNextScreen",
                "switch activity");

        // Before leaving, the pause/resume info is written as false in the same preferences file
        // that onResume and the create path use.
        Utils.setPauseResumeInfo(MPinActivity.this, getSharedPreferences("pause_resume_info_Pref",
                Context.MODE_PRIVATE), false);

        if (fromSplash || fromSignIn) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isfromMpin", true);

            // From splash or sign-in, the home intent is built with an "isfromMpin" marker, and
            // fromSignIn is passed on to HomeIntentFactory.
            Utils.startActivityNewTask(this, HomeIntentFactory.createHomeIntent(this, bundle, fromSignIn), true);
            return;
        }
        if (fromNotification) {
            AppState.getInstance().setFromNotification(true);
            Intent intent = null;

            boolean isLatestFlowEnabled = ActivityHelper.isLatestFlowEnabled(this.context);

            // redirectTo and the extras copied below come from this.intent, which
            // onNewIntent may have replaced. Example: with a custom home screen and redirectTo
            // "openStatusApp", the else branch runs and the status app opens over the next screen.
            if (!ActivityHelper.isCustomHomeScreen(this.context) && isLatestFlowEnabled || !this.intent.getExtras().getString("redirectTo", "").equals("openStatusApp")) {
                // Because && binds tighter than ||, the outer test passes when the latest flow is
                // on without a custom home screen, or when redirectTo is anything but
                // "openStatusApp". For example, with the latest flow off and redirectTo absent,
                // the "" default passes and the custom-home branch runs.
                if (!ActivityHelper.isCustomHomeScreen(this.context) && isLatestFlowEnabled) {
                    intent = new Intent(this.context, HomePackageActivity.class);
                } else {
                    Utils.broadcastAction("action_hit_knowledgebase_task_finished", MPinActivity.this, null);
                    intent = new Intent(this.context, CustomHomeScreenActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The notification extras from the stored intent are copied onto the chosen home
                // intent so the next screen can act on the notification.
                Utils.putNotificationExtras(MPinActivity.this, intent, this.intent.getExtras());

                // The flag argument recomputes the same expression as the enclosing branch test.
                Utils.startActivityNewTask(this, intent, !ActivityHelper.isCustomHomeScreen(this.context) && isLatestFlowEnabled || !this.intent.getExtras().getString("redirectTo", "").equals("openStatusApp"));
            } else {
                // This branch is reached only for "openStatusApp" when the first part of the test
                // fails. Home opens first. Then the status-app web view opens on top if the
                // application config enables it, and otherwise a toast says it is unavailable.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isfromMpin", true);

                Utils.startActivityNewTask(this, HomeIntentFactory.createHomeIntent(this, bundle, fromSignIn), false);
                if (AppState.getInstance().getMetaVO().getApplicationVO().isShowStatusApp()) {
                    Utils.openActionButtonWebview(MPinActivity.this, this.intent.getExtras(), true);
                } else {
                    Toast.makeText(this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();


                }
            }
            return;
        }

        // This reads the static flag set from extras, so a value left by an earlier launch also
        // routes here.
        if (Utils.isFromLocalZipNotification) {
            Intent zipIntent = new Intent(MPinActivity.this, ActionButtonWebview.class);
            zipIntent.putExtra("title", title);
            zipIntent.putExtra("url", url);
            zipIntent.putExtra("catId", catId);
            zipIntent.putExtra("folderCategoryId", folderCategoryId);
            zipIntent.putExtra("isLocalView", true);
            zipIntent.putExtra("isFromLocalZipNotificaiton", true);
            zipIntent.putExtra("actionbuttonscreentype", 2);

            Utils.startActivityNewTask(MPinActivity.this, zipIntent, true);
            return;
        }
        // Here intent is the field, because the local declared in the notification block is out of
        // scope. Its extras go to HomeIntentFactory so the home screen can open the shortcut or
        // link target.
        if (shortcutClick || universalLinkWebView || (intent.getExtras() != null && intent.getExtras()
                .getBoolean("openContentFromUniversalLink", false))) {

                Utils.startActivityNewTask(this, HomeIntentFactory.createHomeIntent(this, intent.getExtras(), fromSignIn), true);

            return;
        }

            // With no mode flag set, the screen was shown on top of existing activities. It
            // finishes to reveal them and broadcasts that authentication is done.
            MPinActivity.this.finish();
            Utils.broadcastAction("action_mpin_authentication_done", MPinActivity.this, null);


    }

    /**
     * this method is used to initiate fingerprint authentication
     */
    private void initFingerprintAuth() {
        // isMpinSet is recomputed because storedMpin could differ from when initViews ran. When it
        // is false, the method skips fingerprint and shows the create field.
        isMpinSet = !Validator.isEmpty(storedMpin);
        if (isMpinSet) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without the fingerprint permission, the method falls back to typed entry and
                // returns before any signal or prompt is created.
                if (ContextCompat.checkSelfPermission(this, permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    enterMpinEditText.setVisibility(View.VISIBLE);
                    enterMpinTextView.setVisibility(View.VISIBLE);
                    showKeyboard(enterMpinEditText);
                    this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 1");
                    return;
                }
                try {

                    final AlertDialog.Builder builder;
                    FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                    // A new signal is needed for every scan, because a cancelled
                    // CancellationSignal stays cancelled.
                    cancellationSignal = new CancellationSignal();
                    builder = new AlertDialog.Builder(context);
                    FingerprintManager.AuthenticationCallback authenticationCallback = new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                            super.onAuthenticationError(errMsgId, errString);
                            switch (errMsgId) {
                                case 7:
                                    cancelFingerprintDialogBox();
                                    // Only error code 7 is acted on; any other error leaves the
                                    // prompt as it is. On code 7 the prompt closes, one try is
                                    // used up and PIN entry is wired up; the check then runs
                                    // when the field holds something or no tries are left.
                                    remainingTries--;
                                    setupListeners();
                                    if (enterMpinEditText.getText().length() > 0 || remainingTries <= 0)
                                        checkMpinFromDb();
                                    break;

                            }
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            cancelFingerprintDialogBox();
                            builder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                            builder.setView(R.layout.fingerprintfaildialog);
                            builder.setCancelable(true);
                            fingerprintDialog = builder.create();
                            fingerprintDialog.setCanceledOnTouchOutside(false);

                            fingerprintDialog.show();
                            MPinActivity.this.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            Utils.logMessage("i", "MPinActivity", "KEYBOARD HIDDEN 1");
                            remainingTries--;
                        }

                        @Override
                        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                            super.onAuthenticationHelp(helpMsgId, helpString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            MPinActivity.this.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 3");
                            progressBar.setVisibility(View.VISIBLE);

                            cancelFingerprintDialogBox();
                            builder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                            builder.setView(R.layout.fingerprintsuccessdialog);
                            builder.setCancelable(true);
                            fingerprintDialog = builder.create();
                            fingerprintDialog.setCanceledOnTouchOutside(false);
                            fingerprintDialog.show();
                            goToNextScreen();

                            progressBar.setVisibility(View.GONE);
                            cancelFingerprintDialogBox();

                        }
                    };
                    // A scan needs sensor hardware, at least one enrolled finger and
                    // Utils.biometricEnabled; failing any of these falls back to typed entry.
                    if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {

                        // With Utils.biometricEnabled off, typed entry is used even though the
                        // sensor and an enrolled finger are present.
                        if (Utils.biometricEnabled) {
                            enterMpinEditText.setVisibility(View.GONE);
                            enterMpinTextView.setVisibility(View.GONE);
                            try {
                                // Hiding the keyboard is wrapped in a try block so that a failure
                                // there only gets logged and does not stop the prompt from being
                                // built.
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(enterMpinEditText.getWindowToken(), 0);
                                MPinActivity.this.getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                Utils.logMessage("i", "MPinActivity", "KEYBOARD HIDDEN 2");
                            } catch (Exception e) {
                                Utils.logException(e, "initFingerPrintAuth", this.getClass().getSimpleName());
                            }
                            // Cancel switches to typed entry. It shows the field and closes the
                            // prompt. It checks right away if the field already holds text or no
                            // tries are left, then wires up the watchers, stops the scan and
                            // brings up the keyboard.
                            builder.setNegativeButton(MPinActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    enterMpinEditText.setVisibility(View.VISIBLE);
                                    enterMpinTextView.setVisibility(View.VISIBLE);
                                    cancelFingerprintDialogBox();
                                    if (enterMpinEditText.getText().length() > 0 || remainingTries <= 0)
                                        checkMpinFromDb();
                                    setupListeners();
                                    cancelAuthentication(cancellationSignal);
                                    enterMpinEditText.requestFocus();
                                    showKeyboard(enterMpinEditText);
                                }
                            });
                            // This key handler returns true for every key, so the dialog consumes
                            // them all. Back does the same switch to typed entry as Cancel, but
                            // without the immediate PIN check.
                            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_BACK:
                                            enterMpinEditText.setVisibility(View.VISIBLE);
                                            enterMpinTextView.setVisibility(View.VISIBLE);
                                            setupListeners();
                                            cancelAuthentication(cancellationSignal);
                                            enterMpinEditText.requestFocus();
                                            showKeyboard(enterMpinEditText);
                                            MPinActivity.this.getWindow().setSoftInputMode(
                                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                            Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 8");
                                            break;

                                    }
                                    return true;
                                }
                            });
                            // Any earlier prompt is cancelled before the new one is created, so
                            // fingerprintDialog tracks only the one built next.
                            cancelFingerprintDialogBox();
                            builder.setTitle(R.string.use_fingerprint_to_authenticate_title);
                            builder.setView(R.layout.fingerprintdialog);
                            builder.setCancelable(true);
                            fingerprintDialog = builder.create();
                            fingerprintDialog.setCanceledOnTouchOutside(false);
                            // The prompt appears only when the application config enables
                            // biometrics. The scan below starts either way, so with that config
                            // off the sensor listens while the typed field stays hidden.
                            if (AppState.getInstance().getMetaVO().getApplicationVO().isBiometriceEnabled())
                                fingerprintDialog.show();
                            if (fingerprintManager != null) {
                                // No crypto object is passed, so a match only confirms an enrolled
                                // finger. The null handler delivers the callbacks on the main
                                // thread.
                                fingerprintManager.authenticate(null, cancellationSignal, 1, authenticationCallback, null);
                            }
                        } else {
                            enterMpinEditText.setVisibility(View.VISIBLE);
                            enterMpinTextView.setVisibility(View.VISIBLE);
                            showKeyboard(enterMpinEditText);
                            this.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 4");

                        }
                    } else {
                        enterMpinEditText.setVisibility(View.VISIBLE);
                        enterMpinTextView.setVisibility(View.VISIBLE);
                        showKeyboard(enterMpinEditText);
                        this.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 4");
                    }
                } catch (Exception e) {
                    Utils.logException(e, "initFingerPrintAuth", "MPinActivity");
                }
            }
        } else {
            // With no stored PIN, this is PIN creation. The create field takes focus and the
            // keyboard is shown for it.
            enterMpinEditText.setVisibility(View.VISIBLE);
            enterMpinTextView.setVisibility(View.VISIBLE);
            showKeyboard(createMpinEditText);
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 5");
            createMpinEditText.requestFocus();
        }
    }

    /**
     * this method is used to initialize the views.
     */
    private void initViews() {
        // Only the first true key in this chain sets its flag, so, for example, fromSignIn wins
        // over change_passcode_key if both arrive. Keys must match senders exactly as spelled,
        // including "allow_chnaging_mpin_key", which checkMpinFromDb also sends.
        if (intent.getExtras() != null)
            if (intent.getExtras().getBoolean("fromSignIn", false)) {
                fromSignIn = intent.getExtras().getBoolean("fromSignIn", false);
            } else if (intent.getExtras().getBoolean("change_passcode_key", false)) {
                changePasscode = intent.getExtras().getBoolean("change_passcode_key", false);
            } else if (intent.getExtras().getBoolean("allow_chnaging_mpin_key", false)) {
                allowChangingMpin = intent.getExtras().getBoolean("allow_chnaging_mpin_key", false);
            } else if (intent.getExtras().getBoolean("fromSplash", false)) {
                fromSplash = intent.getExtras().getBoolean("fromSplash", false);
            } else if (intent.getExtras().getBoolean("notificationPage", false)) {
                fromNotification = intent.getExtras().getBoolean("notificationPage", false);
                intent.getExtras().getString("message");
                intent.getExtras().getString("cid");
            } else if (intent.getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
                Utils.isFromLocalZipNotification = intent.getExtras().getBoolean("isFromLocalZipNotificaiton", false);
                title = intent.getExtras().getString("title");
                url = intent.getExtras().getString("url");
                catId = intent.getExtras().getString("catId");
                folderCategoryId = intent.getExtras().getString("folderCategoryId");
            } else if (intent.getExtras().getBoolean("shortcut_click", false)) {
                shortcutClick = true;
            } else if (intent.getExtras() != null && intent.getExtras()
                    .getBoolean("loadUniversalLinkInWebView", false)) {
                universalLinkWebView = true;
            }
        // The device id is the database key for the PIN, so a different device id finds no stored
        // PIN and leads to creation.
        userId = AppState.getInstance().getDeviceId(this);
        storedMpin = DownloadDatabase.getInstance().getMpin(userId);
        isMpinSet = !Validator.isEmpty(storedMpin);
        createMpinMessage = (TextView) findViewById(R.id.create_mpin_message);
        createMpinTextView = (TextView) findViewById(R.id.create_mpin_textview);
        createMpinTitle = (TextView) findViewById(R.id.create_mpin_title);
        enterMpinTextView = (TextView) findViewById(R.id.enter_mpin_textview);
        appNameText = (TextView) findViewById(R.id.appNameText);
        incorrectMpinMessage = (TextView) findViewById(R.id.incorrect_mpin_message);
        forgotMpinSection = (TextView) findViewById(R.id.forgot_mpin_section);
        createMpinEditText = (EditText) findViewById(R.id.create_mpin_edittext);
        enterMpinEditText = (EditText) findViewById(R.id.enter_mpin_edittext);
        splashBackground = (ImageThumbLayout) findViewById(R.id.splashtop);
        appLogo = (ImageThumbLayout) findViewById(R.id.appLogo);
        appDetailsSection = (RelativeLayout) findViewById(R.id.appDetailsSection);
        createMpinSection = (RelativeLayout) findViewById(R.id.create_mpin_section);
        incorrectMpinSection = (RelativeLayout) findViewById(R.id.incorrect_mpin_section);
        // The keyboard is shown for the create field unless a PIN exists, the API level allows
        // fingerprint and the permission is granted. In that last case initFingerprintAuth decides
        // later.
        if (!isMpinSet || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            showKeyboard(createMpinEditText);
            Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 6");

        }

        robotoLightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        robotoRegularTypeface = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        splashBackground.setAdjustViewBounds(true);
        splashBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        appLogo.setAdjustViewBounds(true);
        appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // If a PIN exists and this is not change mode, the unlock layout is used: the create
        // widgets are hidden and the app name, logo and forgot link are shown. Otherwise the
        // create-and-confirm layout stays.
        if (isMpinSet && !allowChangingMpin) {
            createMpinMessage.setVisibility(View.GONE);
            createMpinTitle.setVisibility(View.GONE);
            createMpinSection.setVisibility(View.GONE);
            appDetailsSection.setVisibility(View.VISIBLE);
            forgotMpinSection.setVisibility(View.VISIBLE);
            // The top-bar text replaces the app name unless it is empty or "NA", and escapes in it
            // are decoded before display.
            if (AppState.getInstance().getMetaVO().getApplicationVO() != null &&
                    !AppState.getInstance().getMetaVO().getApplicationVO().getTopBarText().equals("") &&
                    !AppState.getInstance().getMetaVO().getApplicationVO().getTopBarText().equalsIgnoreCase("NA")) {
                appNameText.setText(Utils.decodeUnicodeEscapes(AppState.getInstance().getMetaVO().getApplicationVO().getTopBarText()));
            }
            // The logo cache file is filesDir/dhq/Images/ plus the icon URL's file name and
            // ".png". When online, a fresh copy loads asynchronously. Meanwhile the cached file is
            // shown, or any bitmap from that folder.
            File path = new File(getFilesDir() + "/dhq/Images/");
            File file = new File(path, Utils.getFileNameWithoutExtension(AppState.getInstance().getMetaVO().getApplicationVO().getSplashAppIconUrl()) + ".png");

            if (Utils.isNetworkConnected(this) && AppState.getInstance().getMetaVO().getApplicationVO().getSplashAppIconUrl() != null) {
                Utils.loadThumbnailAsync(AppState.getInstance().getMetaVO().getApplicationVO().getSplashAppIconUrl(), this, file, appLogo);
            }

            if (Utils.decodeBitmapFromFile(file) != null) {
                appLogo.setImageBitmap(Utils.decodeBitmapFromFile(file));
            } else {
                try {
                    appLogo.setImageBitmap(Utils.loadBitmapFromDirectory(path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } else {
            // In create or change mode, the second field becomes the re-enter field. It stays
            // unfocusable until createMpinWatcher sees four characters in the first field.
            enterMpinTextView.setText(getResources().getString(R.string.reenter_mpin));
            enterMpinEditText.setFocusable(false);
            enterMpinEditText.setText("");
        }
        createMpinMessage.setTypeface(robotoLightTypeface);
        createMpinTitle.setTypeface(robotoRegularTypeface);
        createMpinTextView.setTypeface(robotoLightTypeface);
        enterMpinTextView.setTypeface(robotoLightTypeface);
        appNameText.setTypeface(robotoLightTypeface);
        incorrectMpinMessage.setTypeface(robotoLightTypeface);
        forgotMpinSection.setTypeface(robotoLightTypeface);
        createMpinEditText.setTypeface(robotoLightTypeface);
        enterMpinEditText.setTypeface(robotoLightTypeface);
        // Listeners are attached last, after the fields have their typefaces and the re-enter
        // field has been cleared.
        setupListeners();

    }

    /**
     * The confirm field unlocks only when the create field holds exactly four characters. Any
     * other length, for example 3 or 5, makes it unfocusable again.
     */
    private TextWatcher createMpinWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (createMpinEditText.getText().toString().length() == 4) {
                enterMpinEditText.setFocusableInTouchMode(true);
                enterMpinEditText.requestFocus();
            } else
                enterMpinEditText.setFocusable(false);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * This watcher acts only when the entry field reaches exactly four characters. It then
     * creates, changes or checks the PIN, depending on isMpinSet and allowChangingMpin.
     */
    private TextWatcher enterMpinWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {

                if (enterMpinEditText.getText().toString().length() == 4) {
                    if (!isMpinSet) {

                        // During creation both fields must match. For example, "1234" followed by
                        // "1243" clears the confirm field and shows the mismatch message, and
                        // nothing is saved.
                        if (!createMpinEditText.getText().toString().equals(enterMpinEditText.getText().toString())) {
                            enterMpinEditText.setText("");
                            showMessageForEditText(enterMpinEditText, getResources().getString(R.string.mpin_cannot_b_different));
                        } else {

                            // The pause/resume info is written false only when the database still
                            // has no PIN for this device, which marks this as the first PIN
                            // created.
                            if (Validator.isEmpty(DownloadDatabase.getInstance().getMpin(AppState.getInstance().getDeviceId(MPinActivity.this)))) {

                                SharedPreferences pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);

                                Utils.setPauseResumeInfo(MPinActivity.this, pauseResumePrefs, false);

                            }

                            // Only the value from PasscodeHelper.encrypt is stored, under userId.
                            // checkMpinFromDb later compares typed input against that stored form
                            // with PasscodeHelper.matches.
                            String encryptedpassword = PasscodeHelper.encrypt(enterMpinEditText.getText().toString());
                            DownloadDatabase.getInstance().saveMpin(userId, encryptedpassword);
                            createMpinEditText.setCursorVisible(false);
                            goToNextScreen();
                        }
                    } else if (allowChangingMpin) {
                        String createMpinStr;
                        createMpinStr = enterMpinEditText.getText().toString();

                        if (!createMpinEditText.getText().toString().equals(enterMpinEditText.getText().toString())) {
                            enterMpinEditText.setText("");
                            showMessageForEditText(enterMpinEditText, getResources().getString(R.string.mpin_cannot_b_different));
                        } else {
                            String encryptedpassword = PasscodeHelper.encrypt(createMpinStr);
                            DownloadDatabase.getInstance().saveMpin(userId, encryptedpassword);
                            DialogHelper.showDialog(MPinActivity.this, getResources().getString(R.string.msgbox_title_Info),
                                    getResources().getString(R.string.mpin_screen_change_success),
                                    11, 0, false, "");
                            finish();

                        }
                    } else {
                        // In unlock mode, the fourth character triggers the check without any key
                        // press.
                        checkMpinFromDb();
                    }
                }
            } catch (Exception ex) {
                handleError(ex, "onTextChanged");
            }
        }


    };

    /**
     * The keyboard's action key is a second path into the same logic. In unlock mode it checks
     * whatever is typed, so a short entry counts as a wrong attempt. In creation it only shows
     * guidance messages, because saving happens in enterMpinWatcher.
     */
    public void setEditorActionListener() {

        enterMpinEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                try {

                    if (isMpinSet && !changePasscode) {

                        if (allowChangingMpin) {
                            String createMpinStr;
                            createMpinStr = enterMpinEditText.getText().toString();

                            if (!createMpinEditText.getText().toString().equals(enterMpinEditText.getText().toString())) {
                                enterMpinEditText.setText("");
                                showMessageForEditText(enterMpinEditText, getResources().getString(R.string.mpin_cannot_b_different));
                            } else {
                                String encryptedpassword = PasscodeHelper.encrypt(createMpinStr);
                                DownloadDatabase.getInstance().saveMpin(userId, encryptedpassword);
                                DialogHelper.showDialog(MPinActivity.this, getResources().getString(R.string.msgbox_title_Info),
                                        getResources().getString(R.string.mpin_screen_change_success),
                                        11, 0, false, "");
                                finish();
                            }
                        } else {
                            checkMpinFromDb();
                        }

                    } else if (!Validator.isEmpty(createMpinEditText.getText().toString()) && isValidMpin(createMpinEditText)) {

                        if (Validator.isEmpty(enterMpinEditText.getText().toString()))
                            showMessageForEditText(enterMpinEditText, getResources().getString(R.string.confirm_mpin));
                        else if (!isValidMpin(enterMpinEditText))
                            showMessageForEditText(enterMpinEditText, getResources().getString(R.string.mpin_correct_length));


                    } else {
                        showMessageForEditText(createMpinEditText, getResources().getString(R.string.mpin_correct_length));
                    }
                } catch (Exception ex) {
                    Utils.logException(ex, "setClickListener", "MPinActivity");
                }
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // handling still runs.
                return false;
            }
        });
    }

    /**
     * this methos setups all the listeners
     */
    private void setupListeners() {
        // Each watcher is removed before it is added, so setupListeners can run several times
        // (from initViews and the fingerprint fallbacks) and each field still ends up with exactly
        // one copy of its watcher.
        createMpinEditText.removeTextChangedListener(createMpinWatcher);
        createMpinEditText.addTextChangedListener(createMpinWatcher);

        enterMpinEditText.removeTextChangedListener(enterMpinWatcher);
        enterMpinEditText.addTextChangedListener(enterMpinWatcher);

        setEditorActionListener();

        // The forgot link opens a yes/no dialog, and yes logs the user out.
        ViewBinder.setOnClickListener(forgotMpinSection, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(getResources().getString(R.string.forgot_mpin_message), true);
            }
        });
    }

    private void registerLocalReceiver() {
        try {
            IntentFilter iFilter = new IntentFilter();
            // The filter takes three actions, but LockReceiver handles only close-all and lock.
            // The knowledge-base action reaches its default branch and is ignored.
            iFilter.setPriority(1);
            iFilter.addAction("finish_all_activities_close_app");
            iFilter.addAction("action_hit_knowledgebase_task_finished");
            iFilter.addAction("action_lock_account");
            Utils.registerLocalReceiver(MPinActivity.this, iFilter, lockReceiver);
        } catch (Exception e) {
            handleError(e, "registerLocalBroadCastManager");
        }
    }

    private void setupKeyboardAndAuth() {
        // Fingerprint is tried only on API 23 and above and outside both change modes. Change
        // modes always use typed entry, so the old PIN is typed and the new one is set in the two
        // fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !changePasscode && !allowChangingMpin) {
            initFingerprintAuth();
        } else {
            enterMpinEditText.setVisibility(View.VISIBLE);
            enterMpinTextView.setVisibility(View.VISIBLE);
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            enterMpinEditText.requestFocus();

            showKeyboard(enterMpinEditText);
        }
    }

    /**
     * this method checks the MPIN
     */
    private void checkMpinFromDb() {
        try {
            String enteredPinValue = enterMpinEditText.getText().toString();

            if (enteredPinValue != null) {
                // The typed text is compared with the stored form through PasscodeHelper. In
                // changePasscode mode, a match relaunches this activity in allow-changing mode and
                // finishes this one. Otherwise goToNextScreen routes onward.
                if (PasscodeHelper.matches(enteredPinValue, storedMpin)) {
                    if (changePasscode) {
                        changePasscode = false;
                        Intent intent = new Intent(MPinActivity.this, MPinActivity.class);
                        // A launch from a "shortcut_open_microapp" shortcut keeps its action and
                        // app id on the relaunch intent, so that information is not lost when the
                        // change-mode instance takes over.
                        if (this.intent.getAction() != null && this.intent.getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                            String shortCutId;
                            intent.setAction("shortcut_open_microapp");
                            shortCutId = this.intent.getStringExtra("shortcut_app_id");
                            intent.putExtra("shortcut_app_id", shortCutId);
                            intent.putExtra("shortcut_click", true);
                        }
                        intent.putExtra("allow_chnaging_mpin_key", true);
                        startActivity(intent);
                        finish();
                    } else {
                        goToNextScreen();
                    }
                } else if (remainingTries > 0) {
                    // The message shows the count before it is decremented. With remainingTries at
                    // 9, the user sees 9 and the count becomes 8. The field is cleared so the next
                    // four digits trigger a new check.
                    String message = String.format(getResources().getString(R.string.incorrect_mpin_message), "" + remainingTries);
                    incorrectMpinMessage.setText(message);
                    incorrectMpinSection.setVisibility(View.VISIBLE);
                    enterMpinEditText.setText("");
                    remainingTries--;
                } else {
                    // With no tries left, a wrong PIN hides the countdown and shows an info dialog
                    // whose OK logs the user out.
                    enterMpinEditText.setText("");
                    incorrectMpinSection.setVisibility(View.GONE);
                    showDialog(getResources().getString(R.string.mpin_max_tries), false);
                }
            }
        } catch (Exception e) {
            handleError(e, "checkMpinFromDB");
        }

    }

    /**
     * Setting the field to null after cancelling makes repeated calls harmless and makes the next
     * prompt be built fresh.
     */
    private void cancelFingerprintDialogBox() {
        if (fingerprintDialog != null) {
            fingerprintDialog.cancel();
            fingerprintDialog = null;
        }
    }

    /**
     * A null signal means no scan was started, and then the prompt is left alone as well.
     * Otherwise both the scan and the prompt are closed.
     */
    private void cancelAuthentication(CancellationSignal signal) {
        if (signal != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                signal.cancel();
            }
            cancelFingerprintDialogBox();

        }
    }

    /**
     * The soft keyboard is requested after 500 ms, giving the view time to become visible and
     * focused first. The Handler posts to the looper of the thread that calls this method.
     */
    private void showKeyboard(final View view) {
        int delay = 500;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imgr = (InputMethodManager) MPinActivity.this.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imgr != null) {
                    imgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    Utils.logMessage("i", "MPinActivity", "KEYBOARD POPPED UP 7");
                }
            }
        }, delay);
    }

    /**
     * This counts characters after trimming and requires four or more. For example, " 12 " trims
     * to "12" and fails, while "12345" passes. It does not check for digits.
     */
    public boolean isValidMpin(EditText edit) {
        return edit.getText().toString().trim().length() >= 4 ? true : false;
    }

    /**
     * Shows an info dialog sized to the display. Its OK button returns focus to the field the
     * message refers to, and its close button only dismisses it.
     */
    private void showMessageForEditText(final EditText editText, String message) {
        try {
            final ConfirmDialog dialog = new ConfirmDialog(MPinActivity.this, android.R.style.Theme_Dialog);
            Display display = getWindowManager().getDefaultDisplay();
            int width, height;
            width = display.getWidth();
            height = display.getHeight();
            dialog.setup(null, null, message,
                    getResources().getString(R.string.msgbox_title_Info), true, width, height);
            ViewBinder.setOnClickListener(dialog.getPositiveButton(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    editText.requestFocus();
                    dialog.dismiss();
                }
            });

            ViewBinder.setOnClickListener(dialog.getCloseButton(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            handleError(e, "showMessageForEditText");
        }

    }


    /**
     * In forgot mode, this is a yes/no dialog and yes logs the user out. Otherwise it is an info
     * dialog whose OK always logs out, which is how the max-tries lockout ends.
     */
    private void showDialog(String message, boolean isForgotMpinDialog) {
        final ConfirmDialog dialog = new ConfirmDialog(MPinActivity.this, android.R.style.Theme_Dialog);
        Display display = getWindowManager().getDefaultDisplay();
        int width, height;
        width = display.getWidth();
        height = display.getHeight();
        if (isForgotMpinDialog) {
            dialog.setup(getResources().getString(R.string.yes), getResources().getString(R.string.no),
                    message, getResources().getString(R.string.systemmessage), false, width, height);
            ViewBinder.setOnClickListener(dialog.getPositiveButton(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Utils.logOutUser(MPinActivity.this, false);
                }
            });
            ViewBinder.setOnClickListener(dialog.getNegativeButton(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ViewBinder.setOnClickListener(dialog.getCloseButton(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.setup(null, null, message,
                    getResources().getString(R.string.msgbox_title_Info), true, width, height);
            ViewBinder.setOnClickListener(dialog.getPositiveButton(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Utils.logOutUser(MPinActivity.this, false);
                }
            });
        }
    }

    /**
     * LockReceiver handles this activity's local broadcasts: close-all finishes the screen, while
     * a lock sets accountLocked and stops any fingerprint scan and prompt.
     */
    public class LockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Switching on a null action string throws a NullPointerException, which the catch
                // below logs.
                switch (intent.getAction()) {

                    case "finish_all_activities_close_app":
                        MPinActivity.this.finish();
                        break;

                    case "action_lock_account":
                        accountLocked = true;
                        cancelAuthentication(cancellationSignal);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                handleError(e, "MyReceiver");
            }
        }
    }

    /**
     * All failures caught in this activity are logged with the given method name and the tag
     * "MPinActivity", and they are not rethrown.
     */
    public void handleError(Exception e, String methodName) {
        Utils.logException(e, methodName, "MPinActivity");
    }
}
