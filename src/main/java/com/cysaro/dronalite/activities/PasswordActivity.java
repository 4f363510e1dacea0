/*
 * Signs a user in with a typed password, for the e-mail and channel passed in by the previous
 * screen. onCreate reads those extras, fills the header and logo, and sends taps on sign-in and
 * forgot-password to onClick. Sign-in runs SignInTask. Its background step posts the body from
 * buildSignInRequest and, when the reply is a JSON object, stores the session through
 * storeSession. Its final step then either passes the stored user id to Utils.handleUidResponse or
 * turns the reply into a message through showRefusal. The task is an inner class, so it shares
 * this activity's fields and views.
 */
package com.cysaro.dronalite.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.cysaro.wipro.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.net.ApiClient;
import app.ui.ViewBinder;
import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;
import dhq__.images.ImageLoader;

import flexjson.JSONDeserializer;

/**
 * The password step of an e-mail sign-in (auth type "DHQ"): the e-mail and channel come from the
 * login screen, the password is checked by getuserauth.aspx, whose reply carries the session as
 * "user" and the channel's configuration. Once both are stored, Utils.handleUidResponse records
 * the user and opens the MPIN or landing screen.
 */
public class PasswordActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    /**
     * Empty until onCreate reads the extras; when extras exist, email_to_show falls back to the
     * raw e-mail if it was not passed.
     */
    public String email = "", emailToShow = "", appName = "", appLogoUrl = "", appSplashUrl = "", channelName = "";
    public ImageThumbLayout appLogo;
    public TextView appNameText, emailText, errorText, forgotPasswordText;
    public EditText passwordEdit;
    public Button signInButton;
    public ProgressBar progressBar;
    /**
     * Created in onCreate; SignInTask posts through it, so the task can only run after onCreate.
     */
    public ApiClient apiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            email = extras.getString("email", "");
            emailToShow = extras.getString("email_to_show", email);
            appName = extras.getString("app_name", "");
            appLogoUrl = extras.getString("app_logo", "");
            appSplashUrl = extras.getString("app_splash", "");
            channelName = extras.getString("channel_name", "");
        }
        apiClient = new ApiClient(this);
        appLogo = (ImageThumbLayout) findViewById(R.id.appLogo);
        appNameText = (TextView) findViewById(R.id.appNameText);
        emailText = (TextView) findViewById(R.id.email_text);
        errorText = (TextView) findViewById(R.id.error_text);
        forgotPasswordText = (TextView) findViewById(R.id.forgot_password_text);
        passwordEdit = (EditText) findViewById(R.id.password_edittext);
        signInButton = (Button) findViewById(R.id.sign_in_button);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        appNameText.setText(appName);
        emailText.setText(emailToShow);
        if (!appLogoUrl.isEmpty()) {
            // 64 dp in pixels, for example 128 at density 2.0, used for both the width and the
            // height of the loaded logo.
            int iconSize = (int) (getResources().getDisplayMetrics().density * 64.0F);
            new ImageLoader(this).loadImage(appLogo, Utils.getFileNameWithoutExtension(appLogoUrl), appLogoUrl, 0, iconSize, iconSize, 292, true, R.drawable.appicon, true);
        } else {
            appLogo.setImageResource(R.drawable.appicon);
        }
        ViewBinder.setOnClickListener(signInButton, this);
        ViewBinder.setOnClickListener(forgotPasswordText, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the app timer and passes the pause/resume preference file to Utils.onAppResumed;
        // onPause below pairs with it by sending the time spent on this screen.
        Utils.initAppTimer();
        SharedPreferences pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.onAppResumed(this, pauseResumePrefs);
    }

    @Override
    public void onPause() {
        // Called before super.onPause, as the counterpart of the timer started in onResume.
        Utils.sendAppTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sign_in_button) {
            // An empty password is refused here without a request; any other text, spaces
            // included, is sent as typed.
            if (passwordEdit.getText().toString().isEmpty()) {
                showError(getResources().getString(R.string.password_cannot_be_empty));
            } else {
                // A new task is made for each tap because an AsyncTask can execute only once. Its
                // onPreExecute disables this button, so a second tap cannot start another request
                // while one runs.
                new SignInTask().execute();
            }
        } else if (v.getId() == R.id.forgot_password_text) {
            // The forgot-password screen gets the same header values, plus the raw e-mail as
            // "email_id".
            Intent intent = new Intent(this, ForgotPasswordActivity.class);
            intent.putExtra("app_name", appName);
            intent.putExtra("app_logo", appLogoUrl);
            intent.putExtra("email_id", email);
            intent.putExtra("email_to_show", emailToShow);
            startActivity(intent);
            // Slides forward to the left; onBackPressed uses the right-hand pair to mirror it.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public void showError(String message) {
        // The error stays visible until SignInTask's onPreExecute hides it again.
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /** getuserauth.aspx with the password: {"user_email", "channel_name", "password"}. */
    public String buildSignInRequest() {
        // If a put throws, the error is logged and the keys put so far are still returned as the
        // body.
        JSONObject request = new JSONObject();
        try {
            request.put("user_email", email);
            request.put("channel_name", channelName);
            request.put("password", passwordEdit.getText().toString());
        } catch (JSONException e) {
            Utils.logException(e, "buildSignInRequest", "PasswordActivity");
        }
        return request.toString();
    }

    /**
     * Stores a sign-in reply ({"user": {...}} with the channel's configuration): the tokens, user
     * key and channel in user_id_table, the user's details, the parsed "app_meta" and the
     * categories, apps and authors in the MetaVO, which is saved. Returns the user id, or null
     * when the reply has no user.
     */
    public static String storeSession(Context context, JSONObject reply) {
        // A reply without a "user" object stores nothing and returns null, which SignInTask then
        // reads as a refusal.
        JSONObject user = reply.optJSONObject("user");
        if (user == null) {
            return null;
        }
        // The device id selects the row of user_id_table that every update below writes to.
        String deviceId = AppState.getInstance().getDeviceId(context);
        DownloadDatabase database = DownloadDatabase.getInstance();
        // Each pair maps a key of the "user" object to the column it is written to: "access_token"
        // goes to token and "expires_in" to expiry_time, for example. A key missing from the reply
        // writes the empty string that optString returns.
        String[][] columns = {{"access_token", "token"}, {"session_token", "session_token"}, {"expires_in", "expiry_time"},
                {"user_key", "user_key"}, {"channel_id", "channel_id"}, {"channel_name", "channel_name"},
                {"database_name", "database_name"}};
        for (String[] column : columns) {
            database.updateColumn(deviceId, user.optString(column[0]), "user_id_table", column[1], "device_id");
        }
        // The sync time is set to ApiClient's current timestamp at the moment the session is
        // stored.
        database.updateColumn(deviceId, ApiClient.currentTimestamp(context), "user_id_table", "last_sync_time", "device_id");

        MetaVO metaVO = AppState.getInstance().getMetaVO();
        // The user object of the shared MetaVO is updated in place, so each setter below
        // overwrites the previous user's value, with an empty string for any missing key.
        UserRegistrationDetailsVO userVO = metaVO.getUserVO();
        userVO.setUserId(user.optString("uid"));
        userVO.setName(user.optString("user_name"));
        userVO.setEmailID(user.optString("user_email"));
        userVO.setDesignation(user.optString("user_desig"));
        userVO.setUser_group(user.optString("user_group"));
        userVO.setUser_profile_image(user.optString("user_profile_image"));
        userVO.setUser_curr_country(user.optString("user_curr_country"));
        userVO.setUser_curr_city(user.optString("user_curr_city"));
        userVO.setUser_about(user.optString("user_about"));
        userVO.setReadOnly(user.optString("readonly"));
        userVO.setChannel(user.optString("channel_name"));
        userVO.setChannel_id(user.optString("channel_id"));
        // Clears the logout flag for the user just stored.
        userVO.setLogout(false);
        // Each configuration section is replaced only when the reply has its key; without the key,
        // the value already in the MetaVO is kept.
        if (reply.has("app_meta")) {
            metaVO.setApplicationVO(Utils.parseAppMeta(reply, context, metaVO));
        }
        if (reply.has("category")) {
            // If the key holds something other than an array, optJSONArray gives null and
            // parseCategories stores an empty list.
            metaVO.setCategoryarray(parseCategories(reply.optJSONArray("category")));
        }
        if (reply.has("action")) {
            metaVO.setActionarray(parseCategories(reply.optJSONArray("action")));
        }
        if (reply.has("author")) {
            metaVO.setAuthorarray(parseCategories(reply.optJSONArray("author")));
        }
        // Saved to the database first and then set on AppState, so both refer to the same updated
        // object.
        database.saveMetaVO(metaVO);
        AppState.getInstance().setMetaVO(metaVO);
        return user.optString("uid");
    }

    /** The entries of a configuration array ("category", "action", "author"), read by their setters. */
    public static ArrayList<CategoryVO> parseCategories(JSONArray array) {
        // A missing array yields an empty list rather than null, so callers can store the result
        // directly.
        if (array == null) {
            return new ArrayList<CategoryVO>();
        }
        // flexjson reads the array's JSON text as a list, and the "values" path builds each
        // element as a CategoryVO.
        return new JSONDeserializer<ArrayList<CategoryVO>>().use("values", CategoryVO.class).deserialize(array.toString(), ArrayList.class);
    }

    /** Shows the message of a refused sign-in ("resp" code of getuserauth.aspx). */
    public void showRefusal(JSONObject reply) {
        // A missing "resp" gives an empty string, which matches no code and falls to the
        // server-error message.
        String resp = reply.optString("resp");
        // The support address comes from the stored configuration, with a resource string when it
        // is blank. It is appended to the messages for codes 100 and 10 and to the fallback.
        String supportEmail = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
        if (supportEmail == null || supportEmail.isEmpty()) {
            supportEmail = getResources().getString(R.string.default_support_id);
        }
        // Code 9 shows incorrect_password. Code 100 formats the app name into
        // invalid_clint_message. Codes 2 and 7 prefer the server's lock_msg over
        // user_account_deactivated. Code 10 shows msgbox_description_register.
        if (resp.equals("9")) {
            showError(getResources().getString(R.string.incorrect_password));
        } else if (resp.equals("100")) {
            showError(String.format(getResources().getString(R.string.invalid_clint_message), getResources().getString(R.string.app_name)) + supportEmail);
        } else if (resp.equals("2") || resp.equals("7")) {
            String lockMessage = reply.optString("lock_msg");
            showError(lockMessage.isEmpty() ? getResources().getString(R.string.user_account_deactivated) : lockMessage);
        } else if (resp.equals("10")) {
            showError(getResources().getString(R.string.msgbox_description_register) + supportEmail);
        } else {
            showError(getResources().getString(R.string.msgbox_description_server_error) + supportEmail);
        }
    }

    /**
     * Runs the sign-in off the main thread; onPreExecute and onPostExecute update the activity's
     * views on the main thread.
     */
    public class SignInTask extends AsyncTask<Void, Void, String> {
        /**
         * Set in doInBackground only when storeSession finds a user. onPostExecute reads it to
         * choose between success and refusal.
         */
        public String userId;

        @Override
        public void onPreExecute() {
            errorText.setVisibility(View.GONE);
            signInButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(Void... voids) {
            try {
                String response = apiClient.post(buildSignInRequest(), "getuserauth.aspx", 9065);
                // Only text that starts with "{" after trimming is parsed and stored; status words
                // such as "offline" pass straight through to onPostExecute.
                if (response != null && response.trim().startsWith("{")) {
                    userId = storeSession(PasswordActivity.this, new JSONObject(response));
                }
                // The raw reply is returned even after storing, so onPostExecute still sees the
                // status words and the refusal codes.
                return response;
            } catch (Exception e) {
                Utils.logException(e, "SignInTask", "PasswordActivity");
                // Any exception, including a failed parse of a reply that starts with "{", is
                // reported as a timeout.
                return "timedout";
            }
        }

        @Override
        public void onPostExecute(String response) {
            signInButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            // Runs after the button and progress bar are reset, so a null reply or
            // "activitydestroyed" ends without any message.
            if (response == null || response.equals("activitydestroyed")) {
                return;
            }
            if (response.equals("offline")) {
                showError(getResources().getString(R.string.no_connectivity));
            } else if (response.equals("timedout")) {
                showError(getResources().getString(R.string.connection_timeout_exception));
            } else if (response.equals("wrongsettings")) {
                showError(getResources().getString(R.string.wrongproxysettings));
            } else if (userId != null) {
                String deviceId = AppState.getInstance().getDeviceId(PasswordActivity.this);
                try {
                    Utils.handleUidResponse(new JSONObject().put("uid", userId).toString(), deviceId, PasswordActivity.this, false, false);
                } catch (JSONException e) {
                    Utils.logException(e, "SignInTask", "PasswordActivity");
                }
            } else {
                try {
                    // Any other reply is read as a refusal; a body that is not valid JSON shows
                    // the generic message instead.
                    showRefusal(new JSONObject(response));
                } catch (JSONException e) {
                    showError(getResources().getString(R.string.something_went_wrong));
                }
            }
        }
    }
}
