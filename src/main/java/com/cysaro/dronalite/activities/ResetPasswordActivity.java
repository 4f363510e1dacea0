/*
 * Lets the signed-in user change their password. onClick checks the three fields in order and puts
 * the first error on its field. Only when all checks pass does it start ResetPasswordTask, passing
 * this activity. buildResetRequest gives the request body, made from the fields and the user id
 * stored for this device. The progress view, applicationVO and getOldPasswordField are exposed for
 * that task.
 */
package com.cysaro.dronalite.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.wipro.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.ViewBinder;
import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;
import dhq__.tasks.ResetPasswordTask;

/**
 * Change of the signed-in user's password: the current and the new password go to
 * UserAccount.aspx ("changePassword") through ResetPasswordTask, which shows the outcome here and
 * closes the screen on success.
 */
public class ResetPasswordActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    /** Shown while ResetPasswordTask runs. */
    public View progressView;
    /** Set by ResetPasswordTask when it reports a server error (its support e-mail). */
    public AppVO applicationVO;
    /**
     * Read by onClick for the checks and by buildResetRequest for the body.
     */
    public EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;
    public Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Read from the stored configuration when the screen is created.
        applicationVO = AppState.getInstance().getMetaVO().getApplicationVO();
        oldPasswordEdit = (EditText) findViewById(R.id.old_password_edittext);
        newPasswordEdit = (EditText) findViewById(R.id.new_password_edittext);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edittext);
        submitButton = (Button) findViewById(R.id.submit_button);
        progressView = findViewById(R.id.progressbar);
        ViewBinder.setOnClickListener(submitButton, this);
    }

    @Override
    public void onClick(View v) {
        // Checks stop at the first failure, so only one field shows an error at a time: empty old
        // password, then empty new password, then a confirmation that differs from the new one.
        // The comparison is exact, so a trailing space counts as a mismatch.
        String empty = getResources().getString(R.string.password_cannot_be_empty);
        if (oldPasswordEdit.getText().toString().isEmpty()) {
            showFieldError(oldPasswordEdit, empty);
        } else if (newPasswordEdit.getText().toString().isEmpty()) {
            showFieldError(newPasswordEdit, empty);
        } else if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
            showFieldError(confirmPasswordEdit, getResources().getString(R.string.passwords_do_not_match));
        } else {
            // A new task is made for each valid tap, since an AsyncTask can execute only once.
            new ResetPasswordTask(this, this).execute();
        }
    }

    /** {"type":"changePassword","data":{"uid","old_password","new_password"}}. */
    public String buildResetRequest() {
        JSONObject request = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            // The user id is looked up by device id in the local database when the body is built.
            data.put("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(this)));
            data.put("old_password", oldPasswordEdit.getText().toString());
            data.put("new_password", newPasswordEdit.getText().toString());
            request.put("type", "changePassword");
            request.put("data", data);
        } catch (JSONException e) {
            Utils.logException(e, "buildResetRequest", "ResetPasswordActivity");
        }
        return request.toString();
    }

    public EditText getOldPasswordField() {
        return oldPasswordEdit;
    }

    public void showFieldError(EditText field, String message) {
        // The message is shown on the field, and focus moves there so the user can correct it.
        field.setError(message);
        field.requestFocus();
    }
}
