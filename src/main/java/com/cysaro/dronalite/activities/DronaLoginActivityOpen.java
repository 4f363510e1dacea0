/*
 * Runs an email-entry login screen that checks the address and the terms checkbox, posts an
 * authentication request on a background task, and routes the user by the server's reply.
 * submitEmail gates the input and starts UserAuthTask. Its doInBackground calls the network client
 * created in bindViews, and onPostExecute hands the reply string to handleAuthResponse. That
 * method shows messages for status codes, re-enters itself through handleChannelList for a
 * single-channel reply, or calls navigateByAuthType to open the password or third-party login
 * screen. bindViews must run before listeners, typefaces or the task, since they all read the view
 * fields it assigns. A local receiver registered in onResume and unregistered in onDestroy
 * finishes the screen on two broadcast actions.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.cysaro.wipro.R;

import androidx.core.app.ActivityCompat;
import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import dhq__.common.Validator;
import app.config.AppConfig;
import androidx.core.content.ContextCompat;
import dhq__.data.DownloadDatabase;
import dhq__.dialog.ConfirmDialog;
import app.net.ApiClient;
import app.ui.ViewBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own click listener, so onClick dispatches by view id for the views registered in
 * setListeners.
 */
public class DronaLoginActivityOpen extends AbstractAppPauseActivity implements View.OnClickListener {
    public static final String TAG = DronaLoginActivityOpen.class.getSimpleName();

    public TextView passwordLabelText;
    public TextView appVersionText;
    public TextView appNameText;
    public TextView continueButton;
    public TextView termDescriptionText;
    public TextView termsAndConditionsText;
    public LinearLayout termsAndConditionsSection;
    public LinearLayout termsAndConditionsMainLayout;
    public GifImageView progressBar;
    public ImageThumbLayout appLogo;
    public ImageThumbLayout splashLogo;
    public RelativeLayout continueButtonSection;
    public RelativeLayout statusBarGradientView;
    public CheckBox termsCheckBox;
    public FrameLayout termsCheckboxContainer;
    public ApiClient networkClient;
    public EditText emailEditText;
    /**
     * Assigned at construction; it is what inner classes and helper calls use wherever a Context
     * is needed.
     */
    public Context context = this;
    public Typeface lightTypeface;
    public Typeface regularTypeface;
    public Typeface condensedTypeface;
    /**
     * Created in onCreate, registered on every onResume through registerFinishReceiver, and
     * unregistered in onDestroy.
     */
    public FinishReceiver finishReceiver;
    public SharedPreferences sharedPreferences;
    /**
     * Holds the location-permission dialog builder. A fresh dialog is built from it each time a
     * location denial that still allows a rationale is reported.
     */
    public MaterialDialog.Builder permissionDialogBuilder;
    public MaterialDialog permissionDialog;
    /**
     * Starts true and is cleared in onCreate when the intent carries the deactivation or logout
     * flag. The runtime permission request at the end of onCreate is then skipped while the
     * finishing info dialog is up.
     */
    public boolean permissionsPending = true;

    /**
     * Disable inputs.
     */
    public final void disableInputs() {
        // Only clickability changes here. The email field and checkbox are disabled separately
        // with setEnabled by submitEmail and re-enabled by the task.
        emailEditText.setClickable(false);
        continueButtonSection.setClickable(false);
        termsAndConditionsText.setClickable(false);

    }

    /**
     * Enable inputs.
     */
    public final void enableInputs() {
        emailEditText.setClickable(true);
        continueButtonSection.setClickable(true);
        termsAndConditionsText.setClickable(true);

    }

    /**
     * Trimmed address last read by submitEmail or buildUserAuthJson. It is forwarded as the
     * "email" extra, while "email_to_show" is re-read from the field each time.
     */
    public String email = "";

    /**
     * Checks run in order: empty field, email format, accepted terms. Only the first failing check
     * shows a message. The emptiness check reads the raw field text, while the format check uses
     * the trimmed copy kept in email.
     */
    public final void submitEmail() {
        email = Utils.getTrimmedText(emailEditText);
        if (Validator.isEmpty(emailEditText.getText().toString())) {

            String message = getResources().getString(R.string.email_cannot_b_empty);
            showFieldMessage(emailEditText, message);
        } else if (!Validator.isValidEmail(email)) {

            String message = getString(R.string.customized_login_invalid_email,
                    getString(R.string.invalid_email));
            showFieldMessage(emailEditText, message);
        } else if (!termsCheckBox.isChecked()) {


            showFieldMessage(emailEditText, getResources().getString(R.string.terms_condition_message));
        } else {
            // The task is started first, then the field and checkbox are disabled.
            // UserAuthTask.enableInputsOnUiThread turns them back on when the request ends.
            new UserAuthTask().execute();
            emailEditText.setEnabled(false);
            termsCheckBox.setEnabled(false);

        }
    }

    /**
     * Called from doInBackground to build the request body from the current field text. If a put
     * throws, the error is logged and the object is serialised with only the keys added before the
     * failure, which can be "{}".
     */
    public final String buildUserAuthJson() {
        JSONObject emailJson = new JSONObject();
        try {
            email = Utils.getTrimmedText(emailEditText);
            emailJson.put("user_email", email);
            emailJson.put("channel_name", "DRONA5_Team687");
        } catch (Exception e) {
            logError(e, "getUserAuthJson");
        }
        return emailJson.toString();
    }

    @Override
    public void onBackPressed() {
        // When the crash-reporting flag is set, the close-app action is broadcast before normal
        // back handling. Every receiver for that action, including this screen's FinishReceiver,
        // then finishes too.
        if (AppConfig.crashReportingEnabled) {
            Utils.broadcastAction("finish_all_activities_close_app", context, (Bundle) null);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.continue_button_section:
                submitEmail();
                break;
            case R.id.fl_term_condition_checkbox:
                // Tapping the surrounding frame flips the checkbox, so the larger container works
                // as the tap target.
                if (termsCheckBox.isChecked()) {
                    termsCheckBox.setChecked(false);
                } else {
                    termsCheckBox.setChecked(true);
                }
                break;
            case R.id.sign_in_button:
                openHelp();
            case R.id.terms_and_conditions:
            case R.id.termsAndConditionsMainlay:
                // Opens the web-view screen with extras marking terms content, a title and a
                // screen type of 1, then plays the slide-in transition.
                intent = new Intent(this, ActionButtonWebview.class);
                intent.putExtra("tnc", true);
                intent.putExtra("url", "https://build.example/privacy?chan_name=DRONA5_Team687");

                intent.putExtra("title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("actionbuttonscreentype", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.logMessage("e", TAG, "onCreate: DronaLoginActivityOpen Initiated");
        setContentView(R.layout.activity_drona_login_open);
        // Set before the try block below, so an exception while attaching this listener is not
        // caught by the onCreate handler.
        ViewBinder.setOnClickListener(findViewById(R.id.tv_signup), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DronaLoginActivityOpen.this, DronaSignupOpen.class));
            }
        });
        try {
            // Phones are locked to portrait; devices whose isTablet resource is true keep the
            // default orientation.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            bindViews();
            finishReceiver = new FinishReceiver();
            MaterialDialog.Builder permissionBuilder = new MaterialDialog.Builder(this);
            permissionBuilder.title(R.string.permission_required);
            permissionBuilder.content(R.string.phone_state_permission_content);
            permissionBuilder.canceledOnTouchOutside(false);
            permissionBuilder.positiveText(R.string.ok);
            permissionBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            });

            // This second builder, for the location permission, is the one kept in
            // permissionDialogBuilder. Its OK button only dismisses it, and cancelable(false)
            // stops back presses from closing it.
            permissionBuilder = new MaterialDialog.Builder(this);
            permissionBuilder.title(R.string.permission_required);
            permissionBuilder.content(R.string.location_permission_content);
            permissionBuilder.cancelable(false);
            permissionBuilder.positiveText(R.string.ok);
            permissionBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            });
            permissionDialogBuilder = permissionBuilder;

            // A deactivated or logged-out user gets an info dialog whose buttons finish this
            // activity. Both flags are checked independently, so both dialogs can be created.
            if (getIntent().getBooleanExtra("user_deactivated", false)) {
                showInfoAndFinish(getResources().getString(R.string.msgbox_title_Info),
                        getResources().getString(R.string.logout_message_deactivated), this);
                permissionsPending = false;
            }
            if (getIntent().getBooleanExtra("logout_user_key", false)) {
                showInfoAndFinish(getResources().getString(R.string.logout),
                        getResources().getString(R.string.logout_message), this);
                permissionsPending = false;
            }
            // The screen closes without being seen by switching to a no-display theme, finishing
            // and suppressing the transition. It then reports why. Deactivation is checked first;
            // otherwise an inactive license shows the expiry text with the configured support
            // email appended, or the default support id when that email is empty.
            if (getIntent().hasExtra("finishTestimonial")) {
                Bundle bundle = getIntent().getExtras();
                if (bundle.getBoolean("finishTestimonial", false)) {
                    setTheme(android.R.style.Theme_NoDisplay);
                    finish();
                    overridePendingTransition(0, 0);
                    if (AppState.getInstance().isUserDeactivated()) {
                        DialogHelper.showDialog(this, getResources().getString(R.string.msgbox_title_unauthorized), getResources().getString(R.string.logout_message_deactivated), 18, 0, false, "");
                    } else if (!AppState.getInstance().isLicenseActive()) {
                        String sypportID = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
                        String message = getResources().getString(R.string.msgbox_description_account_expired);
                        if (!sypportID.isEmpty() && !sypportID.equals("")) {
                            message = message + sypportID;
                        } else {
                            message = message + getResources().getString(R.string.default_support_id);
                        }
                        DialogHelper.showDialog(this, getResources().getString(R.string.msgbox_title_unauthorized), message, 18, 0, false, "");
                    }
                }
            }



            // Runtime permissions exist from API 23. If either location or storage is missing,
            // both are requested under code 1999, which onRequestPermissionsResult matches.
            if (Utils.getSdkVersion() >= 23 && permissionsPending) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1999);
                }
            }
        } catch (Exception e) {
            logError(e, "onCreate");
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onResume. The helper is used so an unregistered receiver
        // does not break teardown.
        Utils.unregisterReceiverSafely(this, finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles the same finishTestimonial flag for an already running instance. It uses
        // different titles and strings than onCreate and does not change the theme or the
        // transition.
        if (intent.hasExtra("finishTestimonial")) {
            Bundle bundle = intent.getExtras();
            if (bundle.getBoolean("finishTestimonial", false)) {
                finish();
                if (AppState.getInstance().isUserDeactivated()) {
                    String message = context.getResources().getString(R.string.user_account_deactivated);
                    DialogHelper.showDialog(this, getResources().getString(R.string.Deactivated), message, 18, 0, false, "");
                } else if (!AppState.getInstance().isLicenseActive()) {
                    String message = getResources().getString(R.string.content_delivery_licence_expired);
                    DialogHelper.showDialog(this, getResources().getString(R.string.licenseexpired), message, 18, 0, false, "");
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Records the time spent on this screen before the base class pauses.
        Utils.sendAppTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this screen's request code is handled. The loop stops at the location entry and
        // returns without calling super; the storage result is not acted on. For example,
        // permissions [COARSE_LOCATION, WRITE_EXTERNAL_STORAGE] with grants [DENIED, GRANTED] and
        // a rationale allowed shows the dialog. If the user has chosen not to be asked again,
        // shouldShowRequestPermissionRationale is false and nothing is shown.
        if (requestCode == 1999) {
            for (int i = 0; i < permissions.length; i++) {
                switch (permissions[i]) {
                    case Manifest.permission.ACCESS_COARSE_LOCATION:
                        if ((grantResults.length <= 0 || grantResults[i] != PackageManager.PERMISSION_GRANTED)
                                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            permissionDialog = permissionDialogBuilder.build();
                            permissionDialog.show();
                        }
                        return;
                }
            }
        }

        // Reached for other request codes, or for code 1999 when location is not in the
        // permissions array.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.logMessage("e", TAG, "onResume: DronaLoginActivityOpen onResume called");
        Utils.initAppTimer();
        // Registration happens on each resume, while unregistration happens only in onDestroy.
        registerFinishReceiver();
        // Focuses the email field and raises the keyboard 500 ms later, so the user can type
        // straight away after returning.
        if (!emailEditText.isFocused()) {
            emailEditText.requestFocus();
        }
        showKeyboardDelayed(emailEditText);
        // Preferences file shared with the pause/resume helper, which reads it when the app
        // resumes.
        sharedPreferences = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.onAppResumed(this, sharedPreferences);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Passes an empty first argument and a user JSON built with an empty second argument to the
     * background helper.
     */
    public void openHelp() {
        Utils.runBackgroundTask(context, "", Utils.buildUserJson(this, ""));
    }

    /**
     * Finds every view, creates the network client and loads fonts. It ends by calling
     * setListeners and applyTypefaces, which depend on the fields assigned above.
     */
    public final void bindViews() {
        passwordLabelText = (TextView) findViewById(R.id.labelForPasswordTextView);
        appVersionText = (TextView) findViewById(R.id.appVersionName);
        appNameText = (TextView) findViewById(R.id.appNameText);
        continueButton=(TextView)findViewById(R.id.continue_button) ;
        termDescriptionText=(TextView)findViewById(R.id.term_description);
        termsAndConditionsText = (TextView) findViewById(R.id.terms_and_conditions);
        termsAndConditionsSection = (LinearLayout) findViewById(R.id.terms_and_condition_section);
        termsAndConditionsMainLayout = (LinearLayout) findViewById(R.id.termsAndConditionsMainlay);
        appLogo = (ImageThumbLayout) findViewById(R.id.appLogo);
        splashLogo = (ImageThumbLayout) findViewById(R.id.splashtop);
        progressBar = (GifImageView) findViewById(R.id.progressbar);
        continueButtonSection = (RelativeLayout) findViewById(R.id.continue_button_section);
        statusBarGradientView = (RelativeLayout) findViewById(R.id.status_bar_gradient_view);
        emailEditText = (EditText) findViewById(R.id.enter_email_edittext);
        termsCheckBox = (CheckBox) findViewById(R.id.term_condition_checkbox);
        termsCheckboxContainer = (FrameLayout) findViewById(R.id.fl_term_condition_checkbox);
        networkClient = new ApiClient(this);
        // A transparent text colour keeps the label in the layout while its text cannot be seen.
        passwordLabelText.setTextColor(Color.TRANSPARENT);
        lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        condensedTypeface = Typeface.createFromAsset(getAssets(), "roboto_condensed_regular.ttf");
        Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");

        splashLogo.setAdjustViewBounds(true);
        splashLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        appLogo.setAdjustViewBounds(true);
        appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        emailEditText.requestFocus();
        // Shown text is "<txt_drona_mobile> v<version_name>". The content description prefixes
        // appVersiontext to the same string for screen readers.
        appVersionText.setText(getResources().getString(R.string.txt_drona_mobile)
                + " v" + getResources().getString(R.string.version_name));
        appVersionText.setContentDescription(getResources().getString(R.string.appVersiontext)
                + getResources().getString(R.string.txt_drona_mobile)
                + " v" + getResources().getString(R.string.version_name));
        appVersionText.setPadding(0, 0, 0, 0);
        setListeners();
        applyTypefaces();
        // When a non-zero status-bar height is reported, the gradient view is resized to that
        // height but kept invisible. A zero height leaves the view untouched.
        int statusBarHeight = Utils.getStatusBarHeight(this);
        if (statusBarHeight != 0) {
            statusBarGradientView.setVisibility(View.INVISIBLE);
            Utils.adjustLayoutHeight(context, statusBarGradientView, statusBarHeight);
        }
        termsAndConditionsSection.setVisibility(View.VISIBLE);
    }

    /**
     * Both actions go to FinishReceiver, and each one finishes this screen.
     */
    public final void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("finish_testimonial");
        intentFilter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, intentFilter, finishReceiver);
    }

    public final void setListeners() {
        // The keyboard's Done action submits just like the continue button. Other actions return
        // false so default handling still runs.
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    submitEmail();
                    return true;
                }
                return false;
            }
        });
        ViewBinder.setOnClickListener(continueButtonSection, this);
        ViewBinder.setOnClickListener(termsAndConditionsText, this);
        ViewBinder.setOnClickListener(termsAndConditionsMainLayout, this);
        ViewBinder.setOnClickListener(termsCheckboxContainer,this);


    }

    /**
     * Uses the typefaces loaded in bindViews, so it must run after those assignments.
     */
    public final void applyTypefaces() {
        appVersionText.setTypeface(regularTypeface);
        appNameText.setTypeface(lightTypeface);
        emailEditText.setTypeface(condensedTypeface);
        continueButton.setTypeface(condensedTypeface);
        termDescriptionText.setTypeface(condensedTypeface);
        termsAndConditionsText.setTypeface(condensedTypeface);
    }

    /**
     * Branches on which key is present, in this order: "resp" for errors, then "auth_type", then
     * "channel_list", otherwise a generic server error. A reply carrying both resp and auth_type
     * is treated as an error. Status mapping: "0" or "1" gives a server error plus support
     * contact; "100" gives the invalid-client text formatted with the app name; "2" or "7" gives a
     * lock or deactivation; "10" gives the registration text. Any other resp value shows nothing.
     * A parse failure is only printed.
     */
    public final void handleAuthResponse(String responseJson) {
        try {
            JSONObject requestObject = new JSONObject(responseJson);
            ActivityHelper.reset();
            if (requestObject.has("resp")) {
                String status = requestObject.optString("resp");
                if (status.equalsIgnoreCase("0") || status.equalsIgnoreCase("1")) {
                    // Appends the configured support email, or the default support id when that
                    // email is empty. The same pattern repeats in the branches below.
                    String sypportID = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
                    String message = getResources().getString(R.string.msgbox_description_server_error);
                    if (!sypportID.isEmpty() && !sypportID.equals("")) {
                        message = message + sypportID;
                    } else {
                        message = message + getResources().getString(R.string.default_support_id);
                    }
                    showFieldMessage(emailEditText, message);

                } else if (status.equalsIgnoreCase("100")) {
                    String sypportID = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
                    String message = String.format(getResources().getString(R.string.invalid_clint_message), getResources().getString(R.string.app_name));
                    if (!sypportID.isEmpty() && !sypportID.equals("")) {
                        message = message + sypportID;
                    } else {
                        message = message + getResources().getString(R.string.default_support_id);
                    }
                    showFieldMessage(emailEditText, message);

                } else if (status.equalsIgnoreCase("2") || status.equalsIgnoreCase("7")) {
                    // Sub-code "AL" stores the lock message, info URL, image URL and button text.
                    // It then shows a dialog fragment built from the lock info held by
                    // DownloadDatabase under the tag "account_lock_dialog". Any other sub-code
                    // shows the deactivated message.
                    if (requestObject.optString("sub_code").equals("AL")) {
                        ActivityHelper.setLockDetails(requestObject.optString("lock_msg"), requestObject.optString("info_url"), requestObject.optString("img_url"), requestObject.optString("action_button_text"));
                        ActivityHelper.newInstance(DownloadDatabase.getInstance().getLockInfo())
                                .show(getSupportFragmentManager(), "account_lock_dialog");
                    } else {
                        String message = context.getResources().getString(R.string.user_account_deactivated);
                        showFieldMessage(emailEditText, message);
                    }
                } else if (status.equalsIgnoreCase("10")) {
                    String message = getResources().getString(R.string.msgbox_description_register);
                    String sypportID = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
                    if (!sypportID.isEmpty() && !sypportID.equals("")) {
                        message = message + sypportID;
                    } else {
                        message = message + getResources().getString(R.string.default_support_id);
                    }
                    showFieldMessage(emailEditText, message);

                }
            } else if (requestObject.has("auth_type")) {
                // Passes both the stored trimmed email and a freshly trimmed copy of the field
                // text.
                navigateByAuthType(requestObject, context, email, emailEditText.getText().toString().trim());
            } else if (requestObject.has("channel_list")) {
                handleChannelList(requestObject);
            } else {
                String sypportID = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
                String message = getResources().getString(R.string.msgbox_description_server_error);
                if (!sypportID.isEmpty() && !sypportID.equals("")) {
                    message = message + sypportID;
                } else {
                    message = message + getResources().getString(R.string.default_support_id);
                }
                showFieldMessage(emailEditText, message);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * More than one channel opens the channel picker with the array as a JSON string plus both
     * email forms. Exactly one channel is fed back into handleAuthResponse, so its own resp,
     * auth_type or channel_list key decides the outcome. For example, [{"auth_type":"DHQ",...}]
     * ends in navigateByAuthType. An empty array shows a toast.
     */
    public final void handleChannelList(JSONObject requestObject) {
        try {
            JSONArray jsonArray = requestObject.getJSONArray("channel_list");
            if (jsonArray.length() > 0) {
                if (jsonArray.length() > 1) {
                    Intent intent = new Intent(this, ChannelListActivity.class);
                    intent.putExtra("channel_list", jsonArray.toString());
                    intent.putExtra("email", email);
                    intent.putExtra("email_to_show", emailEditText.getText().toString().trim());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    JSONObject channelObject = jsonArray.optJSONObject(0);
                    handleAuthResponse(channelObject.toString());
                }
            } else {
                Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts context to Activity, so callers must pass an Activity. It updates offline tracking
     * before checking the type. The auth_type is compared case-insensitively: "DHQ" opens the
     * password screen, "EIdP" opens the third-party login screen, and anything else, including a
     * missing key that optString turns into "", shows a toast.
     */
    public static void navigateByAuthType(JSONObject requestObject, Context context, String email, String emailID) {
        String authType = requestObject.optString("auth_type");
        DownloadDatabase.getInstance().updateOfflineTracking(context.getApplicationContext(), 1, true);
        if (authType.equalsIgnoreCase("DHQ")) {
            Intent intent = new Intent(context, PasswordActivity.class);
            intent.putExtra("email", email);
            intent.putExtra("email_to_show", emailID);
            if (requestObject.has("app_name")) {
                intent.putExtra("app_name", requestObject.optString("app_name"));
            }
            if (requestObject.has("app_logo")) {
                JSONObject jsonObject = requestObject.optJSONObject("app_logo");
                // Prefers the xxhdpi logo. When that key is absent it falls back to xhdpi, and
                // optString yields "" if xhdpi is missing too.
                if (jsonObject.has("xxhdpi")) {
                    intent.putExtra("app_logo", jsonObject.optString("xxhdpi"));
                } else {
                    intent.putExtra("app_logo", jsonObject.optString("xhdpi"));
                }
            }
            if (requestObject.has("app_splash")) {
                JSONObject jsonObject = requestObject.optJSONObject("app_splash");
                // Picks the splash URL for the current density from ldpi through xhdpi. Any other
                // density string adds no app_splash extra.
                if (AppState.getInstance().getScreenDensity().equalsIgnoreCase("ldpi")) {
                    intent.putExtra("app_splash", jsonObject.optString("ldpi"));
                } else if (AppState.getInstance().getScreenDensity().equalsIgnoreCase("mdpi")) {
                    intent.putExtra("app_splash", jsonObject.optString("mdpi"));
                } else if (AppState.getInstance().getScreenDensity().equalsIgnoreCase("hdpi")) {
                    intent.putExtra("app_splash", jsonObject.optString("hdpi"));
                } else if (AppState.getInstance().getScreenDensity().equalsIgnoreCase("xhdpi")) {
                    intent.putExtra("app_splash", jsonObject.optString("xhdpi"));
                }
            }
            Activity activity = (Activity) context;
            // When this screen was opened from a micro-app shortcut, the action, app id and a
            // click flag are carried to the next screen.
            if (activity.getIntent().getAction() != null && activity.getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id", activity.getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click", true);
            }
            intent.putExtra("channel_name", requestObject.optString("channel_name"));
            context.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else if (authType.equalsIgnoreCase("EIdP")) {
            Intent intent = new Intent(context, ThirdPartyLoginActivity.class);
            Activity activity = (Activity) context;
            if (activity.getIntent().getAction() != null && activity.getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id", activity.getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click", true);
            }
            // Tells the third-party screen to sign in through a web view. The login and callback
            // URLs are added only when present in the reply.
            intent.putExtra("signupusing", "webview");
            if (requestObject.has("login_url")) {
                intent.putExtra("third_party_login_url", requestObject.optString("login_url"));
            }
            if (requestObject.has("callback_url")) {
                intent.putExtra("third_party_callback_url", requestObject.optString("callback_url"));
            }
            intent.putExtra("channel_name", requestObject.optString("channel_name"));
            context.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.unknown_authentication_type), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the authentication request. onPreExecute and onPostExecute run on the UI thread and
     * doInBackground on a worker, which is why the worker uses enableInputsOnUiThread to touch
     * views.
     */
    public class UserAuthTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Blocks taps, hides the keyboard and swaps the continue section for the animated
            // progress view until onPostExecute restores them.
            disableInputs();
            InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            methodManager.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
            continueButtonSection.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(Void... params) {
            // An exception during the request replaces this empty string with the "timedout"
            // sentinel, so onPostExecute shows a message.
            String response = "";
            try {
                // Without a connection, no request is sent and the "offline" sentinel is returned.
                // onPostExecute turns it into the no-connectivity message.
                if (Utils.isNetworkConnected(getApplicationContext())) {
                    response = networkClient.post(buildUserAuthJson(), "getuserauth.aspx", 9065);
                } else {
                    enableInputsOnUiThread();
                    response = "offline";         // when we are having no data connection
                }
            } catch (Exception e) {
                enableInputsOnUiThread();
                logError(e, "UserAuthetication:doInBackground");
                response = "timedout";
            }
            return response;
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);
            // Re-enables the field and checkbox at once. Clickability and the continue button come
            // back later, in the delayed runnable below.
            enableInputsOnUiThread();
            try {
                // "offline" is matched exactly and "timedout" case-insensitively. Each shows its
                // own connectivity message.
                if (response != null && response.equals("offline")) {
                    showFieldMessage(emailEditText, getResources().getString(R.string.no_connectivity));
                } else if (response != null && response.equalsIgnoreCase("timedout")) {
                    showFieldMessage(emailEditText, getResources().getString(R.string.connection_timeout_exception));
                }
                handleAuthResponse(response);
                // After 1000 ms, clickability is restored and the progress view is swapped back
                // for the continue section. If anything throws before this is posted, the catch
                // block restores them immediately and shows the timeout message.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        enableInputs();
                        progressBar.setVisibility(View.GONE);
                        continueButtonSection.setVisibility(View.VISIBLE);
                    }
                }, 1000);

            } catch (Exception e) {
                logError(e, "UserAuthetication: onPost");
                enableInputs();
                progressBar.setVisibility(View.GONE);
                continueButtonSection.setVisibility(View.VISIBLE);
                showFieldMessage(emailEditText, getResources().getString(R.string.connection_timeout_exception));
            }
        }

        /**
         * Posts to the UI thread because doInBackground calls it from the worker thread. It
         * restores enabled state only, not clickability.
         */
        public final void enableInputsOnUiThread() {
            runOnUiThread(new Runnable() {
                public void run() {
                    emailEditText.setEnabled(true);
                    termsCheckBox.setEnabled(true);
                }
            });
        }
    }

    /**
     * The two action checks are independent ifs. finish_testimonial finishes with errors logged;
     * the close-app action sets a fade transition and then finishes.
     */
    public class FinishReceiver extends BroadcastReceiver {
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
                overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
                finish();
            }
        }
    }

    /**
     * Display field message.
     *
     * @param textView   for which the message has to be displayed
     * @param textToShow text of the message
     */
    public final void showFieldMessage(final EditText textView, String textToShow) {
        // Builds a ConfirmDialog sized to the display width and height, using the Info title and
        // the given text. The positive button returns focus to the field and dismisses; the
        // negative button only dismisses. Any failure while building is logged rather than thrown.
        try {
            final ConfirmDialog dialog = new ConfirmDialog(this, android.R.style.Theme_Dialog);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();
            dialog.setup(null, null, textToShow, getResources().getString(R.string.msgbox_title_Info), true, width, height);
            ViewBinder.setOnClickListener(dialog.getPositiveButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textView.requestFocus();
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
     * Shows a message dialog that finishes the given activity when either of its buttons is clicked.
     */
    public static void showInfoAndFinish(final String tittle, String msgbody, final Activity activity) {
        // Unlike showFieldMessage, this has no try block, so a failure propagates to the caller.
        // In onCreate that is the surrounding catch.
        final ConfirmDialog dialog = new ConfirmDialog(activity, android.R.style.Theme_Dialog);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();

        dialog.setup(null, null, msgbody, tittle, true, width, height);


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

    /**
     * Tags every logged exception with this screen's class name and the given function label.
     */
    public void logError(Exception ex, String functionName) {
        Utils.logException(ex, functionName, "DronaLoginActivityOpen");
    }

    /**
     * Posts the keyboard request 500 ms later on a Handler tied to the calling thread's looper.
     * The null check skips the call if the input service is unavailable.
     */
    public final void showKeyboardDelayed(final View view) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null) {
                    keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 500);
    }


}
