/*
 * Drives a forgot-password screen: the activity reads the app name, logo URL and a prefilled
 * e-mail from its launch extras, binds and styles the views, and sends the trimmed e-mail as JSON
 * to the server on a background AsyncTask. The reset button and the keyboard Done action both go
 * through validateAndSubmit, which checks the e-mail locally before starting ForgotPasswordTask.
 * The task hides the button, shows a GIF spinner and disables clicks, then maps the server reply
 * to a message in an info dialog and restores the controls. A broadcast receiver registered on
 * resume lets a global "finish_all_activities_close_app" action close this screen.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.wipro.R;

import dhq__.dialog.ConfirmDialog;
import dhq__.images.ImageLoader;
import app.ui.ViewBinder;
import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.Validator;

import app.net.ApiClient;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ForgotPasswordActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    /**
     * Pixel offset from the top of the window: 8 dp, plus the status bar inset on newer SDKs;
     * computed in bindViews.
     */
    public int topMargin;
    /**
     * Start as empty strings, but Bundle.getString returns null for a missing key, so after
     * onCreate each can be null if the launching intent left that extra out.
     */
    public String appName = "", appLogoUrl = "", emailToShow = "";
    public Typeface regularTypeface, boldTypeface, condensedTypeface;
    public TextView backSection;
    public RelativeLayout resetButtonSection, statusBarGradient;
    public ImageThumbLayout appLogo, splashLogo;
    public ImageLoader imageLoader;
    public TextView appNameText, resetButton;
    public EditText emailEdit;
    public ApiClient authClient;
    public GifImageView progressBar;
    public FinishReceiver finishReceiver;
    public SharedPreferences pauseResumePrefs;

    /**
     * Registered in onResume through listenForFinishBroadcast and unregistered in onDestroy; it
     * finishes only this activity and ignores every other action.
     */
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_all_activities_close_app")) {
                finish();
            }
        }
    }

    private String buildRequestJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("email", emailEdit.getText().toString().trim());
        } catch (Exception exception) {
            logError(exception, "getUserAuthJson");
        }
        return json.toString();
    }

    /**
     * Must run after setContentView and after the extras are read, because it looks up views by id
     * and fills them from appName, appLogoUrl and emailToShow.
     */
    private void bindViews() {
        appLogo = (ImageThumbLayout) findViewById(R.id.appLogo);
        splashLogo = (ImageThumbLayout) findViewById(R.id.splashtop);
        appNameText = (TextView) findViewById(R.id.appNameText);
        resetButton = (TextView) findViewById(R.id.reset_button);
        backSection = (TextView) findViewById(R.id.back_section);
        emailEdit = (EditText) findViewById(R.id.email_edittext);
        resetButtonSection = (RelativeLayout) findViewById(R.id.reset_button_section);
        statusBarGradient = (RelativeLayout) findViewById(R.id.status_bar_gradient_view);
        progressBar = (GifImageView) findViewById(R.id.progressbar);
        Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
        condensedTypeface = Typeface.createFromAsset(getAssets(), "roboto_condensed_regular.ttf");
        emailEdit.setTypeface(condensedTypeface);
        resetButton.setTypeface(condensedTypeface);
        backSection.setTypeface(regularTypeface);
        appNameText.setTypeface(boldTypeface);
        appLogo.setAdjustViewBounds(true);
        appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashLogo.setAdjustViewBounds(true);
        splashLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // On SDK levels above 21 the status bar inset is added: with 8 dp scaling to 16 px and a
        // 48 px inset, topMargin is 64.
        if (Utils.getSdkVersion() > 21) {
            topMargin = Utils.scaleForDensity(this, 8) + ActivityHelper.getStatusBarInset(ForgotPasswordActivity.this);
        } else {
            topMargin = Utils.scaleForDensity(this, 8);
        }
        // These layout params are built but never applied to a view
        RelativeLayout.LayoutParams splashLogoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        splashLogoParams.setMargins(0, topMargin, 0, 0);
        splashLogoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Focus goes to the e-mail field so the user can type at once.
        emailEdit.requestFocus();
        float density = getResources().getDisplayMetrics().density;
        // Logo target size is 64 dp in pixels, for example 128 px at density 2.0; the cast
        // truncates any fraction.
        int iconSize = (int) (density * 64.0F);
        imageLoader = new ImageLoader(this);
        imageLoader.loadImage(appLogo, Utils.getFileNameWithoutExtension(appLogoUrl), appLogoUrl, 0, iconSize, iconSize, 292, true, R.drawable.appicon, true);
        appNameText.setText(appName);
        // The cursor is then placed after any prefilled text so the user can append or delete at
        // the end.
        emailEdit.setText(emailToShow);
        emailEdit.setSelection(emailEdit.getText().length());
        // The client is created here, so a reset request only works after bindViews has run.
        authClient = new ApiClient(this);
        int statusBarHeight = Utils.getStatusBarHeight(this);
        // Only when a status bar height is reported is the gradient view sized to it; INVISIBLE
        // keeps its layout space, so content below is pushed down by that height while the view
        // itself is not drawn.
        if (statusBarHeight != 0) {
            statusBarGradient.setVisibility(View.INVISIBLE);
            Utils.adjustLayoutHeight(this, statusBarGradient, statusBarHeight);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out-right animation matches the one used by the back_section tap, so both ways
        // of leaving look the same.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // Only two ids are handled; any other view using this listener does nothing.
        switch (v.getId()) {
            case R.id.reset_button_section:
                validateAndSubmit();
                break;
            case R.id.back_section:
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_forgot_password);
            // Phones are locked to portrait; layouts flagged as tablet keep the system
            // orientation.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Extras are read before bindViews because that method copies these values into the
            // views.
            if (getIntent().getExtras() != null) {
                appName = getIntent().getExtras().getString("app_name");
                appLogoUrl = getIntent().getExtras().getString("app_logo");
                getIntent().getExtras().getString("email_id");
                emailToShow = getIntent().getExtras().getString("email_to_show");

            }
            // The receiver is created here but only registered on resume.
            bindViews();
            finishReceiver = new FinishReceiver();
            setupListeners();
        } catch (Exception e) {
            logError(e, "onCreate");
        }
    }


    @Override
    public void onDestroy() {
        Utils.unregisterReceiverSafely(this, finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Reports time spent before pausing; onResume restarts the timer, so the two calls bracket
        // each visible period.
        Utils.sendAppTimeSpentOnScreenSleep(ForgotPasswordActivity.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.initAppTimer();
        listenForFinishBroadcast();
        // The "pause_resume_info_Pref" file is reopened on each resume and handed to
        // Utils.onAppResumed.
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.onAppResumed(ForgotPasswordActivity.this, pauseResumePrefs);
        if (emailEdit.isFocused()) {
            emailEdit.requestFocus();
        }
    }

    private void listenForFinishBroadcast() {
        IntentFilter intFil = new IntentFilter();
        // Priority 1 is set on a filter for the app's local receiver registration.
        intFil.setPriority(1);
        intFil.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(ForgotPasswordActivity.this, intFil, finishReceiver);
    }

    /**
     * Used while a request is in flight so another tap on the reset section does not start a
     * second task.
     */
    private void disableClicks() {
        emailEdit.setClickable(false);
        resetButtonSection.setClickable(false);
    }

    private void enableClicks() {
        emailEdit.setClickable(true);
        resetButtonSection.setClickable(true);
    }

    /**
     * Checks run in order: an empty field shows the empty-e-mail message, otherwise an invalid
     * trimmed address shows the invalid-e-mail message, and only input that passes both starts a
     * new ForgotPasswordTask.
     */
    private void validateAndSubmit() {
        if (Validator.isEmpty(emailEdit.getText().toString())) {
            String emptyEmailMsg = getResources().getString(R.string.email_cannot_b_empty);
            showMessageDialog(emailEdit, emptyEmailMsg, false);
        } else if (!Validator.isValidEmail(Utils.getTrimmedText(emailEdit))) {
            String invalidEmailMsg = getResources().getString(R.string.invalid_email);
            showMessageDialog(emailEdit, invalidEmailMsg, false);
        } else {
            new ForgotPasswordActivity.ForgotPasswordTask().execute();
        }
    }

    private void setupListeners()   {
        ViewBinder.setOnClickListener(resetButtonSection, ForgotPasswordActivity.this);
        ViewBinder.setOnClickListener(backSection, ForgotPasswordActivity.this);
        // The keyboard Done key submits the same way as the reset button; other editor actions
        // return false so the default handling still applies.
        emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndSubmit();
                    return true;
                }
                return false;
            }
        });
    }

    public void logError(Exception e, String tag) {
        Utils.logException(e, tag, "ForgotPasswordActivity");
    }

    private class ForgotPasswordTask extends AsyncTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... params) {
            // Becomes an empty object if the request throws, so onPostExecute shows the generic
            // server error.
            String chanlsJson = "";
            try {
                // When seamless data is unavailable no request is made and the sentinel "offline"
                // is returned, which onPostExecute compares against.
                if (Utils.canUseSeamlessData(getApplicationContext())) {
                    chanlsJson = authClient.post(buildRequestJson(), "forgotpassword.aspx", 9065);
                } else {
                    chanlsJson = "offline";
                }
            } catch (Exception exception) {
                logError(exception, "UserAuthetication:doInBackground");
                chanlsJson = "{}";
            }
            return chanlsJson;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            disableClicks();
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
            resetButtonSection.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (null != result && result.equals("offline")) {
                    String noconnectiviyMessage = getResources().getString(R.string.no_connectivity);
                    showMessageDialog(emailEdit, noconnectiviyMessage, false);
                } else if (result != null && result.equalsIgnoreCase("timedout")) {
                    String conTimeoutMessage = getResources().getString(R.string.connection_timeout_exception);
                    showMessageDialog(emailEdit, conTimeoutMessage, false);
                }
                // Branching is on which key the reply has: "resp" selects an error message,
                // "success" a confirmation, and a reply with neither gets the generic server-error
                // text.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("resp")) {
                    // "0"/"1": server error, "100": invalid client, "9": invalid e-mail
                    String resp = jsonObject.optString("resp");
                    if (resp.equalsIgnoreCase("0") || resp.equalsIgnoreCase("1")) {
                        // The server-error text ends with the configured support e-mail, or with
                        // the default_support_id string when that value is empty.
                        String msg = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
                        String serverErrorMessage = getResources().getString(R.string.msgbox_description_server_error);
                        if(!msg.isEmpty() && !msg.equals("")){
                            serverErrorMessage = serverErrorMessage+msg;
                        }else{
                            serverErrorMessage = serverErrorMessage+getResources().getString(R.string.default_support_id);
                        }
                        showMessageDialog(emailEdit, serverErrorMessage, false);
                    }else if (resp.equalsIgnoreCase("100")) {
                        // This local appName holds the support e-mail and hides the field of the
                        // same name; the message itself is formatted with the app_name string
                        // resource.
                        String appName = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
                        String invalidClientErrorMessage = String.format(getResources().getString(R.string.invalid_clint_message),getResources().getString(R.string.app_name));
                        if(!appName.isEmpty() && !appName.equals("")){
                            invalidClientErrorMessage = invalidClientErrorMessage+appName;
                        }else{
                            invalidClientErrorMessage = invalidClientErrorMessage+getResources().getString(R.string.default_support_id);
                        }
                        showMessageDialog(emailEdit, invalidClientErrorMessage, false);
                    }else if (resp.equalsIgnoreCase("9")) {
                        String emptyEmailMsg = getResources().getString(R.string.invalid_email);
                        showMessageDialog(emailEdit, emptyEmailMsg, false);
                    }
                }else if (jsonObject.has("success")) {
                    String successCode = jsonObject.optString("success");
                    // Only a success value of "1" shows the confirmation; its dialog is opened
                    // with closeActivityOnPositivity true, so OK also closes this screen. Any
                    // other value shows nothing.
                    if(successCode.equals("1")){
                        String successMessage = getResources().getString(R.string.password_sentl);
                        showMessageDialog(emailEdit, successMessage, true);
                    }
                } else {
                    String msg = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
                    String serverErrorMessage = getResources().getString(R.string.msgbox_description_server_error);
                    if(!msg.isEmpty() && !msg.equals("")){
                        serverErrorMessage = serverErrorMessage+msg;
                    }else{
                        serverErrorMessage = serverErrorMessage+getResources().getString(R.string.default_support_id);
                    }
                    showMessageDialog(emailEdit, serverErrorMessage, false);
                }
                // Controls are restored after every dialog path that parses, mirroring the catch
                // block below.
                enableClicks();
                progressBar.setVisibility(View.GONE);
                resetButtonSection.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                logError(e, "UserAuthetication: onPost");
                enableClicks();
                progressBar.setVisibility(View.GONE);
                resetButtonSection.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds an info dialog sized from the display width and height, with null button labels. OK
     * either finishes the activity, when closeActivityOnPositivity is true, or puts focus back on
     * the given field; the negative button only dismisses.
     */
    private void showMessageDialog(final EditText mEtEmailId, String message, final boolean closeActivityOnPositivity) {
        try {
            final ConfirmDialog dialog = new ConfirmDialog(ForgotPasswordActivity.this, android.R.style.Theme_Dialog);
            int bWidth = getWindowManager().getDefaultDisplay().getWidth();
            int bHeigth = getWindowManager().getDefaultDisplay().getHeight();
            String btnOkText = null, btnCancelText = null, titleText = getResources().getString(R.string.msgbox_title_Info);
            dialog.setup(btnCancelText, btnOkText, message, titleText, true, bWidth, bHeigth);
            ViewBinder.setOnClickListener(dialog.getPositiveButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeActivityOnPositivity) {
                        dialog.dismiss();
                        finish();
                    } else {
                        mEtEmailId.requestFocus();
                        dialog.dismiss();
                    }
                }
            });
            ViewBinder.setOnClickListener(dialog.getNegativeButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Dialog errors are logged under this tag and not rethrown, so a failed dialog leaves
            // the user without that message.
            logError(e, "showMessageForEditText");
        }
    }
}
