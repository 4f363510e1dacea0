/*
 * Shows a dialog-styled screen that asks for text in reply to a notification action and submits
 * it. onCreate copies the notification fields from the launching intent's extras, shows the title
 * and hint, and wires the cancel and submit buttons. Submit rejects empty input. For an "Open"
 * action it starts the splash screen in a fresh task carrying the notification data and then sends
 * the input through ApiClient.submitAction; for "Api" it only sends. A private preferences flag
 * "isActive" is set true in onStart and false in onStop, and onCreate reads it to show an error
 * toast and finish while another instance is between those calls.
 */
package com.cysaro.dronalite.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.wipro.R;

import dhq__.common.DialogHelper;
import app.net.ApiClient;
import app.ui.ViewBinder;

public class DialogThemeNotificationActionActivity extends AppCompatActivity {

    public static final String TAG = DialogThemeNotificationActionActivity.class.getSimpleName();
    public Context activityContext;
    public String
            contentId = "",
            title = "",
            action = "",
            actionId = "",
            categoryId = "",
            message = "",
            notiId = "",
            actionType = "",
            redirectTo = "",
            actionData = "";
    public int
            notificationId = 0,
            numberOfNotifications = 0;
    public boolean isOpenAction = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activityContext = DialogThemeNotificationActionActivity.this;
        // Tapping outside the dialog-themed window closes the activity, the same result as the
        // cancel button.
        setFinishOnTouchOutside(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_theme_notification_action);

        // The preferences file is named after the class, so every instance reads and writes the
        // same "isActive" flag.
        SharedPreferences sp = getSharedPreferences("DialogThemeNotificationActionActivity", MODE_PRIVATE);
        if (sp.getBoolean("isActive", false)) {
            Toast.makeText(activityContext, R.string.action_already_opened_error, Toast.LENGTH_LONG).show();
            finish();
        }

        try {
            ApiClient apiClient = new ApiClient(this);

            if (getIntent().getExtras() != null) {
                title = getIntent().getExtras().getString("title");
                getIntent().getExtras().getString("description");
                contentId = getIntent().getExtras().getString("cid");
                action = getIntent().getStringExtra("action");
                actionType = getIntent().getStringExtra("action_type");
                // Integer extras default to 0 when the intent does not carry them.
                notificationId = getIntent().getIntExtra("nid", 0);
                actionId = getIntent().getStringExtra("action_id");
                categoryId = getIntent().getStringExtra("catId");
                message = getIntent().getStringExtra("message");
                numberOfNotifications = getIntent().getIntExtra("numberOfNotifications", 0);
                notiId = getIntent().getStringExtra("noti_id");
                redirectTo = getIntent().getStringExtra("redirectTo");
                actionData = getIntent().getStringExtra("action_data");
            }

            final TextView notificationTitle = (TextView) findViewById(R.id.notification_title);
            final EditText editText = (EditText) findViewById(R.id.enter_action_data);
            Button cancelActionButton = (Button) findViewById(R.id.cancel_action_data);
            Button submitActionButton = (Button) findViewById(R.id.submit_action_data);
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);

            notificationTitle.setText(title);
            String hintText = getIntent().getStringExtra("hint"); //Hint Text
            editText.setHint(hintText);

            // Only "Open" and "Api" are recognised, case-insensitively. Any other action keeps
            // isOpenAction false, and the submit listener then sends nothing.
            if (action.equalsIgnoreCase("Open")) {
                isOpenAction = true;
            } else if (action.equalsIgnoreCase("Api")) {
                isOpenAction = false;
            }

            ViewBinder.setOnClickListener(cancelActionButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            ViewBinder.setOnClickListener(submitActionButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String inputData = editText.getText().toString();

                    // Only the exact empty string is rejected, so input made only of spaces is
                    // still submitted.
                    if (!inputData.equals("")) {
                        if (action.equalsIgnoreCase("Open")) {
                            Intent intent = DialogHelper.buildNotificationIntent(activityContext, SplashScreenActivityNew.class, notiId, notificationId, actionType, categoryId, action, actionId, actionData, message, contentId, numberOfNotifications, redirectTo);
                            intent.putExtra("is_action", true);
                            intent.putExtra("isKnowledgeFeed", false);
                            intent.putExtra("notificationPage", true);
                            // CLEAR_TASK together with NEW_TASK removes the existing task, so the
                            // splash screen becomes the root of a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            // The input is sent after the splash screen is started. Both branches
                            // pass the same arguments, and isOpenAction is what tells the call
                            // which kind of action this was.
                            apiClient.submitAction(activityContext, notificationId, notiId, actionId, inputData, true, true, progressBar, isOpenAction);
                        } else if (action.equalsIgnoreCase("Api")) {
                            apiClient.submitAction(activityContext, notificationId, notiId, actionId, inputData, true, true, progressBar, isOpenAction);
                        }
                    } else {
                        // The error is shown on the field itself and nothing is sent, so the
                        // dialog stays open for another try.
                        editText.setError(activityContext.getResources().getString(R.string.edit_text_empty_error));
                    }
                }
            });

        } catch (Exception e) {
            Utils.logException(e, "onCreate", TAG);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences sp = getSharedPreferences("DialogThemeNotificationActionActivity", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isActive", true);
        // commit writes the flag synchronously; its boolean success result is ignored.
        editor.commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences sp = getSharedPreferences("DialogThemeNotificationActionActivity", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isActive", false);
        // Clearing the flag when the screen stops lets a later launch open normally instead of
        // showing the already-opened error.
        editor.commit();
    }

}
