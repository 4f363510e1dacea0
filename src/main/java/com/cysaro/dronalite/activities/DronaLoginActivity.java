/*
 * Runs the email-first login screen. The user types an email and ticks the terms box.
 * validateAndSubmit then starts UserAuthTask, which posts the email off the UI thread, and
 * handleLoginResponse routes the reply. The reply leads to an error dialog, an account-lock
 * dialog, a channel picker, or, through openAuthScreen, a password or third-party login screen. A
 * second path uses Google Sign-In: startGoogleSignIn's result comes back in onActivityResult and
 * is turned into a signed JWT for the login API. onCreate also handles logout, deactivation and
 * close extras and asks for location and storage permissions. AuthResultReceiver, registered in
 * onResume and removed in onDestroy, finishes the screen on two broadcast actions.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import androidx.core.app.ActivityCompat;
import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import dhq__.common.Validator;
import app.config.AppConfig;
import androidx.core.content.ContextCompat;
import dhq__.data.DownloadDatabase;
import dhq__.dialog.ConfirmDialog;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import app.net.ApiClient;
import app.ui.ViewBinder;

import io.jsonwebtoken.SignatureAlgorithm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements OnClickListener so the continue button, both terms views and the checkbox wrapper
 * share the single id switch in onClick.
 */
public class DronaLoginActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    public static final String TAG = DronaLoginActivity.class.getSimpleName();
    /**
     * Trimmed email from the input field. validateAndSubmit sets it, and buildUserAuthJson sets it
     * again on the worker thread. It is then forwarded to the next screen by the auth_type branch
     * and by handleChannelList.
     */
    public String email = "";
    /**
     * Request code shared by startGoogleSignIn and onActivityResult; a result carrying any other
     * code is not treated as a Google sign-in.
     */
    public int RC_SIGN_IN = 1011;
    /**
     * Set when the activity object is constructed, so it is this activity and can be used wherever
     * an activity context is needed.
     */
    public Context context = this;
    public TextView labelForPasswordTextView;
    public TextView versionTextView;
    public TextView appNameTextView;
    public TextView loginButton;
    public TextView loginDescription;
    public TextView mTermsAndCondition;
    public LinearLayout termsSectionLayout;
    public LinearLayout termsAndConditionsLayout;
    public ImageThumbLayout appLogoImageView;
    public ImageThumbLayout splashImageView;
    public GifImageView progressGif;
    public RelativeLayout buttonLayout;
    public RelativeLayout statusBarGradientLayout;
    public Typeface regular;
    public Typeface robotocondensedbold;
    public Typeface robotocondensedregular;
    public EditText userNameEditText;
    public CheckBox mTermsChkbox;
    public FrameLayout mTermsChkboxLay;
    public ApiClient apiClient;
    public SharedPreferences pauseResumePrefs;
    public AuthResultReceiver authReceiver;
    /**
     * Cleared when a logout or deactivation dialog is shown, so the permission request later in
     * onCreate is skipped for a screen that is about to close.
     */
    public boolean permissionCheckPending = true;
    public MaterialDialog permissionDialog;
    /**
     * Holds the location-rationale builder from onCreate; onRequestPermissionsResult builds and
     * shows a dialog from it only when location was denied.
     */
    public MaterialDialog.Builder permissionDialogBuilder;
    public GoogleSignInClient mGoogleSignInClient;

    /**
     * Binds views, prepares the rationale dialog, reacts to the launch extras, requests
     * permissions and wires Google sign-in, in that order. The whole body sits in one try, so any
     * failure is only logged and the screen may be left partly set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.logMessage("e", TAG, "onCreate: DronaLoginActivity Initiated");
        setContentView(com.cysaro.wipro.R.layout.activity_drona_login_open);
        try {
            // Tablets keep free rotation; phones are locked to portrait.
            if (!getResources().getBoolean(com.cysaro.wipro.R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Must run before any step below that reads view fields, such as the focus request on
            // userNameEditText and the checkbox test in the Google button listener.
            bindViews();
            // Only created here; it is registered in onResume and unregistered in onDestroy.
            authReceiver = new AuthResultReceiver();
            MaterialDialog.Builder builder = new MaterialDialog.Builder(DronaLoginActivity.this);
            builder.title(com.cysaro.wipro.R.string.permission_required);
            builder.content(com.cysaro.wipro.R.string.phone_state_permission_content);
            builder.canceledOnTouchOutside(false);
            builder.positiveText(com.cysaro.wipro.R.string.ok);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog md, DialogAction da) {
                    DronaLoginActivity.this.finish();
                }
            });
            // The location-rationale dialog cannot be cancelled, and its OK button only dismisses
            // it, so the screen stays open after a denial.
            MaterialDialog.Builder builderLocation = new MaterialDialog.Builder(DronaLoginActivity.this);
            builderLocation.title(com.cysaro.wipro.R.string.permission_required);
            builderLocation.content(com.cysaro.wipro.R.string.location_permission_content);
            builderLocation.cancelable(false);
            builderLocation.positiveText(com.cysaro.wipro.R.string.ok);
            builderLocation.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog md, DialogAction da) {
                    md.dismiss();
                }
            });
            permissionDialogBuilder = builderLocation;
            // Both extras can be present at once. Each shows a dialog whose buttons finish this
            // activity, and each suppresses the permission request further down.
            if (getIntent().getBooleanExtra("user_deactivated", false)) {
                showInfoDialogAndFinish(getResources().getString(com.cysaro.wipro.R.string.msgbox_title_Info),
                        getResources().getString(com.cysaro.wipro.R.string.logout_message_deactivated), this);
                permissionCheckPending = false;
            }
            if (getIntent().getBooleanExtra("logout_user_key", false)) {
                showInfoDialogAndFinish(getResources().getString(com.cysaro.wipro.R.string.logout),
                        getResources().getString(com.cysaro.wipro.R.string.logout_message), this);
                permissionCheckPending = false;
            }
            // Finishes immediately with no display theme and no transition, yet still shows a
            // dialog. Deactivation is checked first, so a deactivated user whose license has also
            // lapsed sees only the deactivation message.
            if (getIntent().hasExtra("finishTestimonial") && getIntent().getExtras().getBoolean("finishTestimonial", false)) {
                setTheme(android.R.style.Theme_NoDisplay);
                finish();
                overridePendingTransition(0, 0);
                if (AppState.getInstance().isUserDeactivated()) {
                    DialogHelper.showDialog(this, getResources().getString(com.cysaro.wipro.R.string.msgbox_title_unauthorized),
                            getResources().getString(com.cysaro.wipro.R.string.logout_message_deactivated), 18,
                            0, false, "");
                } else if (!AppState.getInstance().isLicenseActive()) {
                    // The support address is appended straight after the message text; when it is
                    // empty the default_support_id string is used instead.
                    String applicationEmail = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
                    String msg = getResources().getString(com.cysaro.wipro.R.string.msgbox_description_account_expired);
                    if (applicationEmail.isEmpty() || applicationEmail.equals("")) {
                        msg = new StringBuilder(msg).append(getResources().getString(com.cysaro.wipro.R.string.default_support_id)).append("").toString();
                    } else {
                        msg = new StringBuilder(msg).append(applicationEmail).append("").toString();
                    }
                    DialogHelper.showDialog(this, getResources().getString(com.cysaro.wipro.R.string.msgbox_title_unauthorized), msg, 18,
                            0, false, "");
                }
            }
            // Runtime permissions only apply from API 23. In the checks below, a result of 0 is
            // PackageManager.PERMISSION_GRANTED.
            if (Utils.getSdkVersion() >= 23 && this.permissionCheckPending) {
                boolean allPerms = false;
                // Location and storage permissions are requested together when either is missing
                if (!(ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0)) {
                    allPerms = true;
                }
                if (!(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0)) {
                    allPerms = true;
                }
                if (allPerms) {
                    String[] permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE"};
                    // Request code 1999 must match the check in onRequestPermissionsResult, or the
                    // denial rationale is never shown.
                    ActivityCompat.requestPermissions(this, permissions, 1999);
                }
            }
            LinearLayout signUpLayout = (LinearLayout) findViewById(com.cysaro.wipro.R.id.ll_dont_have);
            TextView textView = (TextView) findViewById(com.cysaro.wipro.R.id.tv_signup);
            textView.setText(Html.fromHtml("<u>Sign Up</u>"));

            // Both the sign-up row and the open sign-in block are hidden straight after setup.
            signUpLayout.setVisibility(View.GONE);
            RelativeLayout signInLy=(RelativeLayout)findViewById(com.cysaro.wipro.R.id.rl_open_sign_in);
            signInLy.setVisibility(View.GONE);


            // Focus goes to the email field at once. The keyboard itself is requested through
            // showKeyboard's delayed post, so it is asked for after the layout has been attached.
            if(!userNameEditText.isFocused()){
                userNameEditText.requestFocus();
            }
            showKeyboard(userNameEditText);

            // Google sign-in asks only for the email scope. Any account cached from a previous
            // sign-in is signed out, so the next Google login starts without a remembered account.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().build();
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

            if(account!=null){
                signOutGoogle();
            }

            // The Google button enforces the same terms rule as the email path; while the box is
            // unticked it shows the terms message in place of starting sign-in.
            ViewBinder.setOnClickListener(findViewById(com.cysaro.wipro.R.id.sign_in_button), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!mTermsChkbox.isChecked()){
                        showEmailDialog(userNameEditText,getResources().getString(com.cysaro.wipro.R.string.terms_condition_message));
                    }else{
                        startGoogleSignIn();
                    }
                }
            });

            ViewBinder.setOnClickListener(findViewById(com.cysaro.wipro.R.id.tv_signup), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(DronaLoginActivity.this,DronaSignupOpen.class));
                }
            });


        } catch (Exception e) {
            // Any failure during setup is only logged; the activity stays open.
            logError(e, "onCreate");
        }
    }

    /**
     * Fire-and-forget: the completion listener is empty and is bound to this activity's lifecycle,
     * so nothing waits on the sign-out.
     */
    public final void signOutGoogle() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    /**
     * Wraps the signed token with Utils.buildUserJson and sends it through Utils.runBackgroundTask
     * with an empty string argument. It does not go through UserAuthTask.
     */
    public void sendGoogleToken(String token){
        Utils.runBackgroundTask(this, "", Utils.buildUserJson(this, token));
    }


    /**
     * Only the Google sign-in request code is handled. The progress gif is shown before parsing
     * and hidden again if getting the account throws.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            progressGif.setVisibility(View.VISIBLE);
            try {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleGaSignInResult(task);
            } catch (Exception e) {
                progressGif.setVisibility(View.GONE);
                Utils.logException(e, "onActivityResult", "DronaLoginActivity");
            }

        }
    }

    /**
     * Builds a JWT from the Google account and passes it to sendGoogleToken. A failed or cancelled
     * sign-in ends in the catch block, which hides the progress gif and shows a toast.
     */
    public final void handleGaSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows the sign-in failure as ApiException, so the code below only runs
            // with a real account.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String accountEmail = account.getEmail();
            String _name = account.getGivenName();

            // The Google account details are sent to the login API as an HS256-signed JWT
            SignatureAlgorithm algorithm = SignatureAlgorithm.HS256;
            JwtBuilder mJwt = Jwts.builder();
            mJwt.setHeaderParam("typ", "JWT");
            mJwt.setHeaderParam("alg", "HS256");
            // The claims carry issuer, email, given name, a login type of google and an action of
            // login. The server reads them after checking the signature.
            mJwt.claim("iss", "YOUR_JWT_ISSUER_ID");
            mJwt.claim("user_email", accountEmail);
            mJwt.claim("user_name", _name);
            mJwt.claim("type", "google");
            mJwt.claim("action", "login");
            // Signs with HMAC-SHA256 over the key's bytes; the server must verify with the same
            // key. compact() yields the dot-separated header.payload.signature string.
            mJwt.signWith(algorithm, "YOUR_JWT_SIGNING_SECRET".getBytes());
            sendGoogleToken(mJwt.compact());
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("ddd", "signInResult:failed code=" + e.getStatusCode());
            progressGif.setVisibility(View.GONE);
            Toast.makeText(context, "Google sign in did not complete. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When AppConfig.crashReportingEnabled is set, it first broadcasts the same close-app action
     * that AuthResultReceiver listens for, then does the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (AppConfig.crashReportingEnabled) {
            Utils.broadcastAction("finish_all_activities_close_app", this, null);
        }
        super.onBackPressed();
    }

    /**
     * Dispatches by view id for the four views registered in setupListeners; any other id is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.cysaro.wipro.R.id.continue_button_section:
                validateAndSubmit();
                break;
            // The frame around the checkbox toggles it, so a tap anywhere in that larger area
            // flips the tick.
            case com.cysaro.wipro.R.id.fl_term_condition_checkbox:
                if (mTermsChkbox.isChecked()) {
                    mTermsChkbox.setChecked(false);
                } else {
                    mTermsChkbox.setChecked(true);
                }
                break;
            // Both terms views open the same web page screen, with the tnc flag, a localized title
            // and screen type 1.
            case com.cysaro.wipro.R.id.termsAndConditionsMainlay:
            case com.cysaro.wipro.R.id.terms_and_conditions:
                Intent intent = new Intent(this, ActionButtonWebview.class);
                intent.putExtra("tnc", true);
                intent.putExtra("url", "https://portal.example/privacy?chan_name=DRONA5_Team687");
                intent.putExtra("title", getResources().getString(com.cysaro.wipro.R.string.terms_and_conditions));
                intent.putExtra("actionbuttonscreentype", 1);
                startActivity(intent);
                overridePendingTransition(com.cysaro.wipro.R.anim.slide_in_left, com.cysaro.wipro.R.anim.slide_out_left);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with registerAuthReceiver in onResume.
        Utils.unregisterReceiverSafely(this, authReceiver);
        super.onDestroy();
    }

    /**
     * Handles a reused instance receiving finishTestimonial. It finishes and shows the deactivated
     * or license-expired dialog, using different titles and messages from onCreate and without
     * switching theme.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("finishTestimonial") && intent.getExtras().getBoolean("finishTestimonial", false)) {
            finish();
            if (AppState.getInstance().isUserDeactivated()) {
                String string = context.getResources().getString(com.cysaro.wipro.R.string.user_account_deactivated);
                DialogHelper.showDialog(this, getResources().getString(com.cysaro.wipro.R.string.Deactivated), string, 18, 0, false, "");
            } else if (!AppState.getInstance().isLicenseActive()) {
                DialogHelper.showDialog(this, getResources().getString(com.cysaro.wipro.R.string.licenseexpired),
                        getResources().getString(com.cysaro.wipro.R.string.content_delivery_licence_expired), 18, 0, false, "");
            }
        }
    }

    @Override
    public void onPause() {
        // Records time spent on this screen before the pause is passed on.
        Utils.sendAppTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    /**
     * Only request 1999 is handled here; other codes, and results that contain no location entry,
     * go to super. The loop stops at the location entry and returns whatever its result was.
     * Example: permissions [location, storage] with results [-1, 0] and a rationale allowed gives
     * i=0, denied, dialog shown. After "don't ask again" the rationale check is false, so no
     * dialog appears. An empty results array, as from a cancelled request, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1999) {
            int i = 0;
            while (i < permissions.length) {
                if (!permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION")) {
                    i++;
                    continue;
                }
                // Explain the location permission when it was denied and a rationale may be shown
                if ((grantResults.length <= 0 || grantResults[i] != 0)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    permissionDialog = permissionDialogBuilder.build();
                    permissionDialog.show();
                }
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs on every return to the screen. It restarts the app timer, registers the broadcast
     * receiver and reports the resume using the private (mode 0) pause_resume_info_Pref
     * preferences.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.logMessage("e", TAG, "onResume: DronaLoginActivity onResume called");
        Utils.initAppTimer();
        registerAuthReceiver();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", 0);
        Utils.onAppResumed(this, pauseResumePrefs);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The chosen account comes back in onActivityResult under RC_SIGN_IN.
     */
    public final void startGoogleSignIn(){
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Looks up every view field, so it must run after setContentView. setupListeners and
     * applyTypefaces at the end depend on these fields being set.
     */
    public final void bindViews() {
        labelForPasswordTextView = (TextView) findViewById(com.cysaro.wipro.R.id.labelForPasswordTextView);
        versionTextView = (TextView) findViewById(com.cysaro.wipro.R.id.appVersionName);
        appNameTextView = (TextView) findViewById(com.cysaro.wipro.R.id.appNameText);
        loginButton = (TextView) findViewById(com.cysaro.wipro.R.id.continue_button);
        loginDescription = (TextView) findViewById(com.cysaro.wipro.R.id.term_description);
        mTermsAndCondition = (TextView) findViewById(com.cysaro.wipro.R.id.terms_and_conditions);
        termsSectionLayout = (LinearLayout) findViewById(com.cysaro.wipro.R.id.terms_and_condition_section);
        termsAndConditionsLayout = (LinearLayout) findViewById(com.cysaro.wipro.R.id.termsAndConditionsMainlay);
        appLogoImageView = (ImageThumbLayout) findViewById(com.cysaro.wipro.R.id.appLogo);
        splashImageView = (ImageThumbLayout) findViewById(com.cysaro.wipro.R.id.splashtop);
        progressGif = (GifImageView) findViewById(com.cysaro.wipro.R.id.progressbar);
        buttonLayout = (RelativeLayout) findViewById(com.cysaro.wipro.R.id.continue_button_section);
        statusBarGradientLayout = (RelativeLayout) findViewById(com.cysaro.wipro.R.id.status_bar_gradient_view);
        userNameEditText = (EditText) findViewById(com.cysaro.wipro.R.id.enter_email_edittext);
        mTermsChkbox = (CheckBox) findViewById(com.cysaro.wipro.R.id.term_condition_checkbox);
        mTermsChkboxLay = (FrameLayout) findViewById(com.cysaro.wipro.R.id.fl_term_condition_checkbox);
        apiClient = new ApiClient(this);
        // Color 0 is fully transparent ARGB, so the label keeps its space but shows nothing.
        labelForPasswordTextView.setTextColor(0);
        Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        regular = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        robotocondensedbold = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        robotocondensedregular = Typeface.createFromAsset(getAssets(), "roboto_condensed_regular.ttf");
        Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
        splashImageView.setAdjustViewBounds(true);
        splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        appLogoImageView.setAdjustViewBounds(true);
        appLogoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Shows the app text, a space, a v and the version, for example "App v5.1". The content
        // description adds a spoken prefix for accessibility.
        versionTextView.setText(getResources().getString(com.cysaro.wipro.R.string.txt_drona_mobile) + " v"
                + getResources().getString(com.cysaro.wipro.R.string.version_name));
        versionTextView.setContentDescription(getResources().getString(com.cysaro.wipro.R.string.appVersiontext)
                + getResources().getString(com.cysaro.wipro.R.string.txt_drona_mobile) + " v"
                + getResources().getString(com.cysaro.wipro.R.string.version_name));
        versionTextView.setPadding(0, 0, 0, 0);
        setupListeners();
        applyTypefaces();
        int statusBarHeight = Utils.getStatusBarHeight(this);
        // When the status bar height is known, the gradient strip is made INVISIBLE, which keeps
        // its space unlike GONE, and resized to that height.
        if (statusBarHeight != 0) {
            statusBarGradientLayout.setVisibility(View.INVISIBLE);
            Utils.adjustLayoutHeight(context, statusBarGradientLayout, statusBarHeight);
        }
        termsSectionLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Called from every onResume. Both actions end in finish() inside AuthResultReceiver; priority
     * 1 only affects ordering for ordered broadcasts.
     */
    public final void registerAuthReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1);
        filter.addAction("finish_testimonial");
        filter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, filter, authReceiver);
    }

    public final void setupListeners() {
        userNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is the IME "done" action
                if (actionId != 6) {
                    // Actions other than done are not consumed, so the framework applies its
                    // default handling.
                    return false;
                }
                // Returning true consumes the done action after the same validation the continue
                // button runs.
                validateAndSubmit();
                return true;
            }
        });
        // All four targets send their clicks to this activity's onClick.
        ViewBinder.setOnClickListener(buttonLayout, this);
        ViewBinder.setOnClickListener(mTermsAndCondition, this);
        ViewBinder.setOnClickListener(termsAndConditionsLayout, this);
        ViewBinder.setOnClickListener(mTermsChkboxLay, this);
    }

    public final void applyTypefaces() {
        versionTextView.setTypeface(regular);
        appNameTextView.setTypeface(robotocondensedbold);
        userNameEditText.setTypeface(robotocondensedregular);
        loginButton.setTypeface(robotocondensedregular);
        loginDescription.setTypeface(robotocondensedregular);
        mTermsAndCondition.setTypeface(robotocondensedregular);
    }

    public final void validateAndSubmit() {
        email = Utils.getTrimmedText(this.userNameEditText);

        if (Validator.isEmpty(userNameEditText.getText().toString())) {
            this.showEmailDialog(this.userNameEditText, getResources().getString(com.cysaro.wipro.R.string.email_cannot_b_empty));
        } else if (!Validator.isValidEmail(email)) {
            showEmailDialog(this.userNameEditText, getString(com.cysaro.wipro.R.string.customized_login_invalid_email,
                    getString(com.cysaro.wipro.R.string.invalid_email)));
        } else if (!mTermsChkbox.isChecked()) {
            showEmailDialog(this.userNameEditText, getResources().getString(com.cysaro.wipro.R.string.terms_condition_message));
        } else {
            new UserAuthTask().execute(new Void[0]);
            userNameEditText.setEnabled(false);
            mTermsChkbox.setEnabled(false);
        }
    }

    /**
     * Paired with enableClickables. onPreExecute disables these views, and onPostExecute
     * re-enables them one second after the response, or at once on error.
     */
    public final void disableClickables() {
        userNameEditText.setClickable(false);
        buttonLayout.setClickable(false);
        mTermsAndCondition.setClickable(false);
    }

    public final void enableClickables() {
        userNameEditText.setClickable(true);
        buttonLayout.setClickable(true);
        mTermsAndCondition.setClickable(true);
    }

    /**
     * Called from doInBackground, so it reads the input field on the worker thread and overwrites
     * the email field there. The body holds user_email and the fixed channel name; if a put fails,
     * the JSON built so far is still returned.
     */
    public final String buildUserAuthJson() {
        JSONObject requestJson = new JSONObject();
        try {
            email = Utils.getTrimmedText(this.userNameEditText);
            requestJson.put("user_email", email);
            requestJson.put("channel_name", "DRONA5_Team687");
        } catch (Exception e) {
            logError(e, "getUserAuthJson");
        }
        return requestJson.toString();
    }

    /**
     * Routes a login reply by key, in priority order: resp, then auth_type, then channel_list,
     * otherwise a server-error dialog. A body that fails to parse, including the empty string
     * doInBackground returns after an exception, shows something_went_wrong.
     */
    public final void handleLoginResponse(String response) {
        try {
            JSONObject respJson = new JSONObject(response);
            ActivityHelper.reset();
            if (respJson.has("resp")) {
                String respcode = respJson.optString("resp");
                // Resp values: 0 or 1 is a server error, 100 is an unregistered domain, 2 or 7 is
                // a lock or deactivation, and 10 means the user must register. Any other resp
                // value shows nothing.
                if (respcode.equalsIgnoreCase("0") || respcode.equalsIgnoreCase("1")) {
                    String applicationEmail = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
                    String errmsg = getResources().getString(com.cysaro.wipro.R.string.msgbox_description_server_error);
                    if (applicationEmail.isEmpty() || applicationEmail.equals("")) {
                        errmsg = new StringBuilder(errmsg).append(getResources().getString(com.cysaro.wipro.R.string.default_support_id)).append("").toString();
                    } else {
                        errmsg = new StringBuilder(errmsg).append(applicationEmail).append("").toString();
                    }
                    showEmailDialog(userNameEditText, errmsg);
                } else if (respcode.equalsIgnoreCase("100")) {
                    String applicationEmail = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
                    // Inserts the app name into the unregistered-client message with
                    // String.format, then appends the support address or the default one.
                    String domainNotRegisteredErrmsg = String.format(getResources().getString(com.cysaro.wipro.R.string.invalid_clint_message),
                            getResources().getString(com.cysaro.wipro.R.string.app_name));
                    String errmsg;

                    if (applicationEmail.isEmpty() || applicationEmail.equals("")) {
                        errmsg = new StringBuilder(domainNotRegisteredErrmsg).append(getResources().getString(com.cysaro.wipro.R.string.default_support_id)).append("").toString();
                    } else {
                        errmsg = new StringBuilder(domainNotRegisteredErrmsg).append(applicationEmail).append("").toString();
                    }
                    showEmailDialog(userNameEditText, errmsg);
                } else if (respcode.equalsIgnoreCase("2") || respcode.equalsIgnoreCase("7")) {
                    // A sub_code of AL means an account lock. The lock text, info link, image and
                    // button label are stored, and a lock dialog is shown from the stored lock
                    // info; every other 2 or 7 reply shows the deactivation message.
                    if (respJson.optString("sub_code").equals("AL")) {
                        ActivityHelper.setLockDetails(respJson.optString("lock_msg"), respJson.optString("info_url"), respJson.optString("img_url"), respJson.optString("action_button_text"));
                        ActivityHelper.newInstance(DownloadDatabase.getInstance().getLockInfo()).show(getSupportFragmentManager(), "account_lock_dialog");
                    } else {
                        String errmsg = context.getResources().getString(com.cysaro.wipro.R.string.user_account_deactivated);
                        showEmailDialog(userNameEditText, errmsg);
                    }
                } else if (respcode.equalsIgnoreCase("10")) {
                    String applicationEmail = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
                    String errmsg = getResources().getString(com.cysaro.wipro.R.string.msgbox_description_register);
                    if (applicationEmail.isEmpty() || applicationEmail.equals("")) {
                        errmsg = new StringBuilder(errmsg).append(getResources().getString(com.cysaro.wipro.R.string.default_support_id)).append("").toString();
                    } else {
                        errmsg = new StringBuilder(errmsg).append(applicationEmail).append("").toString();
                    }
                    showEmailDialog(userNameEditText, errmsg);
                }
            } else if (respJson.has("auth_type")) {
                // Passes two emails: the stored email field and the field's current trimmed text,
                // shown on the next screen.
                openAuthScreen(respJson, context, new StringBuilder(email).toString(), userNameEditText.getText().toString().trim());
            } else if (respJson.has("channel_list")) {
                handleChannelList(respJson);
            } else {
                String applicationEmail = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
                String errmsg = getResources().getString(com.cysaro.wipro.R.string.msgbox_description_server_error);
                if (applicationEmail.isEmpty() || applicationEmail.equals("")) {
                    errmsg = new StringBuilder(errmsg).append(getResources().getString(com.cysaro.wipro.R.string.default_support_id)).append("").toString();
                } else {
                    errmsg = new StringBuilder(errmsg).append(applicationEmail).append("").toString();
                }
                showEmailDialog(userNameEditText, errmsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showEmailDialog(userNameEditText, getResources().getString(com.cysaro.wipro.R.string.something_went_wrong));
        }
    }

    /**
     * Routes by channel count. More than one opens ChannelListActivity with the array serialized
     * as a string and both email forms. Exactly one is fed back into handleLoginResponse, so that
     * element must itself carry resp, auth_type or channel_list. An empty array shows a toast.
     */
    public final void handleChannelList(JSONObject respJson) {
        try {
            JSONArray channelList = respJson.getJSONArray("channel_list");
            if (channelList.length() > 0) {
                if (channelList.length() > 1) {
                    Intent intent = new Intent(context, ChannelListActivity.class);
                    intent.putExtra("channel_list", channelList.toString());
                    intent.putExtra("email", new StringBuilder(email).toString());
                    intent.putExtra("email_to_show", userNameEditText.getText().toString().trim());
                    startActivity(intent);
                    overridePendingTransition(com.cysaro.wipro.R.anim.slide_in_left, com.cysaro.wipro.R.anim.slide_out_left);
                    return;
                }
                // A single channel is handled like a direct login response
                handleLoginResponse(channelList.optJSONObject(0).toString());
                return;
            }
            Toast.makeText(context, com.cysaro.wipro.R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static but casts its Context to Activity, so callers must pass an Activity. It records
     * offline tracking, then compares auth_type case-insensitively. DHQ opens the password screen
     * with branding, EIdP opens the third-party login screen with its URLs, and any other value
     * shows a toast.
     */
    public static void openAuthScreen(JSONObject authJson, Context activity, String email, String emailToshow) {
        String authType = authJson.optString("auth_type");
        DownloadDatabase.getInstance().updateOfflineTracking(activity.getApplicationContext(), 1, true);
        if (authType.equalsIgnoreCase("DHQ")) {
            Intent intent = new Intent(activity, PasswordActivity.class);
            intent.putExtra("email", email);
            intent.putExtra("email_to_show", emailToshow);
            if (authJson.has("app_name")) {
                intent.putExtra("app_name", authJson.optString("app_name"));
            }
            if (authJson.has("app_logo")) {
                JSONObject logo_json = authJson.optJSONObject("app_logo");
                // Prefers the xxhdpi logo and falls back to xhdpi; optString returns an empty
                // string when that key is absent too.
                if (logo_json.has("xxhdpi")) {
                    intent.putExtra("app_logo", logo_json.optString("xxhdpi"));
                } else {
                    intent.putExtra("app_logo", logo_json.optString("xhdpi"));
                }
            }
            if (authJson.has("app_splash")) {
                JSONObject splash_json = authJson.optJSONObject("app_splash");
                // Only ldpi, mdpi, hdpi and xhdpi densities pick a splash. For example, a density
                // of xxhdpi adds no app_splash extra.
                if (AppState.getInstance().getScreenDensity().equalsIgnoreCase("ldpi")) {
                    intent.putExtra("app_splash", splash_json.optString("ldpi"));
                } else if (AppState.getInstance().getScreenDensity().equalsIgnoreCase("mdpi")) {
                    intent.putExtra("app_splash", splash_json.optString("mdpi"));
                } else if (AppState.getInstance().getScreenDensity().equalsIgnoreCase("hdpi")) {
                    intent.putExtra("app_splash", splash_json.optString("hdpi"));
                } else if (AppState.getInstance().getScreenDensity().equalsIgnoreCase("xhdpi")) {
                    intent.putExtra("app_splash", splash_json.optString("xhdpi"));
                }
            }
            // When this screen was opened from the shortcut_open_microapp action, the action, its
            // app id and a click flag are copied on. The next screen can then carry on with the
            // same shortcut.
            if (((Activity) activity).getIntent().getAction() != null && ((Activity) activity).getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id", ((Activity) activity).getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click", true);
            }
            intent.putExtra("channel_name", authJson.optString("channel_name"));
            activity.startActivity(intent);
            ((Activity) activity).overridePendingTransition(com.cysaro.wipro.R.anim.slide_in_left, com.cysaro.wipro.R.anim.slide_out_left);
        } else if (authType.equalsIgnoreCase("EIdP")) {
            Intent intent = new Intent(activity, ThirdPartyLoginActivity.class);
            if (((Activity) activity).getIntent().getAction() != null && ((Activity) activity).getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id", ((Activity) activity).getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click", true);
            }
            // Marks the third-party screen to sign in through a web view; the login and callback
            // URLs are added only when the reply contains them.
            intent.putExtra("signupusing", "webview");
            if (authJson.has("login_url")) {
                intent.putExtra("third_party_login_url", authJson.optString("login_url"));
            }
            if (authJson.has("callback_url")) {
                intent.putExtra("third_party_callback_url", authJson.optString("callback_url"));
            }
            intent.putExtra("channel_name", authJson.optString("channel_name"));
            activity.startActivity(intent);
            ((Activity) activity).overridePendingTransition(com.cysaro.wipro.R.anim.slide_in_left, com.cysaro.wipro.R.anim.slide_out_left);
        } else {
            Toast.makeText(activity, activity.getResources().getString(com.cysaro.wipro.R.string.unknown_authentication_type), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows most field-related messages on this screen, not only email ones. It is sized to the
     * display. The positive button returns focus to the given field before dismissing; the
     * negative button only dismisses.
     */
    public final void showEmailDialog(final EditText editText, String message) {
        try {
            final ConfirmDialog dialog = new ConfirmDialog(this, android.R.style.Theme_Dialog);
            dialog.setup(null, null, message, getResources().getString(com.cysaro.wipro.R.string.msgbox_title_Info), true,
                    getWindowManager().getDefaultDisplay().getWidth(),
                    getWindowManager().getDefaultDisplay().getHeight());
            ViewBinder.setOnClickListener(dialog.getPositiveButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.requestFocus();
                    dialog.dismiss();
                }
            });
            ViewBinder.setOnClickListener(dialog.getNegativeButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            logError(e, "showMessageForEditText");
        }
    }

    /**
     * Static so it can serve any activity. Either button dismisses the dialog and finishes that
     * activity; onCreate uses it for the logout and deactivation extras.
     */
    public static void showInfoDialogAndFinish(String title, String message, final Activity activity) {
        final ConfirmDialog dialog = new ConfirmDialog(activity, android.R.style.Theme_Dialog);
        dialog.setup(null, null, message, title, true, activity.getWindowManager().getDefaultDisplay().getWidth(),
                activity.getWindowManager().getDefaultDisplay().getHeight());
        ViewBinder.setOnClickListener(dialog.getPositiveButton(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        ViewBinder.setOnClickListener(dialog.getNegativeButton(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
    }

    public void logError(Exception e, String methodName) {
        Utils.logException(e, methodName, "DronaLoginActivity");
    }

    /**
     * Posts to the calling thread's looper, here the main thread, after 500 ms. Flag 1 is
     * InputMethodManager.SHOW_IMPLICIT, and the call is skipped if the service is unavailable.
     */
    public final void showKeyboard(final View view) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, 1);
                }
            }
        }, 500);
    }

    /**
     * onPreExecute runs on the UI thread, doInBackground on a worker thread and onPostExecute back
     * on the UI thread. As an inner class it holds this activity and reads its fields from all
     * three.
     */
    public class UserAuthTask extends AsyncTask<Void, Void, String> {
        public UserAuthTask() {
        }

        @Override
        public String doInBackground(Void... voids) {
            String response = "";
            try {
                // With no network it returns the "offline" marker without calling the server.
                // restoreInputs re-enables the input now, because the task has already disabled
                // it.
                if (!Utils.isNetworkConnected(getApplicationContext())) {
                    restoreInputs();
                    return "offline";
                }
                // A thrown exception leaves response as the empty string. onPostExecute then
                // passes it to handleLoginResponse, where parsing fails and something_went_wrong
                // is shown.
                response = apiClient.post(buildUserAuthJson(), "getuserauth.aspx", 9065);
            } catch (Exception e) {
                restoreInputs();
                logError(e, "UserAuthetication:doInBackground");
            }
            return response;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            disableClickables();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(userNameEditText.getWindowToken(), 0);
            buttonLayout.setVisibility(View.GONE);
            progressGif.setVisibility(View.VISIBLE);
        }

        /**
         * setEnabled must run on the UI thread, so the change is posted through runOnUiThread;
         * this lets doInBackground call it too.
         */
        public final void restoreInputs() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    userNameEditText.setEnabled(true);
                    mTermsChkbox.setEnabled(true);
                }
            });
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            restoreInputs();
            try {
                // "offline" is matched exactly, while "timedout" is matched ignoring case; any
                // other text, including the empty string, goes to handleLoginResponse.
                if (response != null && response.equals("offline")) {
                    showEmailDialog(userNameEditText,
                            getResources().getString(com.cysaro.wipro.R.string.no_connectivity));
                } else if (response != null && response.equalsIgnoreCase("timedout")) {
                    showEmailDialog(userNameEditText,
                            getResources().getString(com.cysaro.wipro.R.string.connection_timeout_exception));
                } else {
                    handleLoginResponse(response);
                }
                // The button and progress gif stay in their loading state for one more second
                // after the reply, even while a dialog is already open. The catch below restores
                // them at once instead.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableClickables();
                        progressGif.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            } catch (Exception e) {
                logError(e, "UserAuthetication: onPost");
                enableClickables();
                progressGif.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                showEmailDialog(userNameEditText,
                        getResources().getString(com.cysaro.wipro.R.string.connection_timeout_exception));
            }
        }
    }

    /**
     * Both handled actions finish this activity. The close-app action first sets a fade
     * transition, and other actions are ignored.
     */
    public class AuthResultReceiver extends BroadcastReceiver {
        public AuthResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_testimonial")) {
                try {
                    finish();
                } catch (Exception e) {
                    logError(e, "MyReceiver");
                }
            }
            if (intent.getAction().equals("finish_all_activities_close_app")) {
                overridePendingTransition(com.cysaro.wipro.R.anim.fade_in, com.cysaro.wipro.R.anim.fade_in);
                finish();
            }
        }
    }
}
