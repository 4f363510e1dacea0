/*
 * Sends a password reset request, built by ResetPasswordActivity, to UserAccount.aspx on a
 * background thread while the activity's progress view is shown. onPostExecute hides the view and
 * maps the reply to feedback. It checks for offline, timedout, a null reply, server code 0 or
 * field error 9. Then, as a separate step, it shows a success or failure dialog when the reply has
 * a success field. On success the activity is finished.
 */
package dhq__.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ResetPasswordActivity;
import com.cysaro.wipro.R;

import org.json.JSONObject;

import app.net.ApiClient;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;

public class ResetPasswordTask extends AsyncTask<Void, Void, String> {
    public ResetPasswordActivity activity;
    public ApiClient client;
    public Context context;

    /**
     * Holds the reply from post. It stays null when post throws.
     */
    public String response;

    public ResetPasswordTask( ResetPasswordActivity activity, Context context) {
        this.activity = activity;
        this.context =context;
        client = new ApiClient(context);
    }

    @Override
    public String doInBackground(Void... voids) {
        try {
            // Without a usable data connection, no request is made and the literal "offline" is
            // returned for onPostExecute to match.
            if (Utils.canUseSeamlessData(context)) {
                response = client.post(activity.buildResetRequest(), "UserAccount.aspx", 9089);
                return response;
            } else {
                // show  no internet connection popup
                return "offline";

            }
        } catch (Exception e) {
            // Exceptions are only logged. The method then returns response, which is still null,
            // and onPostExecute shows the failed dialog.
            Utils.logMessage("e", "Reset request", String.valueOf(e));
        }
        return response;
    }


    @Override
    public void onPreExecute() {
        super.onPreExecute();
        activity.progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostExecute(String response) {
        super.onPostExecute(response);
        Utils.logMessage("e", "Reset response", response);
        activity.progressView.setVisibility(View.GONE);
        // Stays null for replies that are not JSON, such as offline, so the JSON checks below are
        // skipped for them.
        JSONObject jsonObjectResponse = null;
        try {
            jsonObjectResponse = new JSONObject(response);
        } catch (Exception e) {

        }

        // Plain-text replies are checked first. A null reply is caught by the third branch, and
        // the last branch ignores activitydestroyed.
        if(response != null && response.equalsIgnoreCase("offline")) {
            DialogHelper.showDialog(
                    context,
                    activity.getResources().getString(R.string.systemmessage),
                    activity.getResources().getString(R.string.no_connectivity),
                    1,
                    0,
                    false,
                    ""
            );
        }

        else if(response != null && response.equalsIgnoreCase("timedout")) {
            DialogHelper.showDialog(
                    context,
                    activity.getResources().getString(R.string.systemmessage),
                    activity.getResources().getString(R.string.connection_timeout_exception),
                    11,
                    0,
                    false,
                    ""
            );

        } else if(response == null) {
            DialogHelper.showDialog(
                    context,
                    activity.getResources().getString(R.string.systemmessage),
                    activity.getResources().getString(R.string.failed),
                    1,
                    0,
                    false,
                    ""
            );
        } else if(!response.equalsIgnoreCase("activitydestroyed")){
            // A reply without a resp field gives "", which matches neither code below.
            String strServerResponse = jsonObjectResponse != null && jsonObjectResponse.has("resp") ? jsonObjectResponse.optString("resp") : "";
            Utils.logMessage("e", "Server Response: ", strServerResponse);
            // Code 0 is a server error. The dialog appends the configured support email, or a
            // default support id when that email is empty.
            if (strServerResponse.equalsIgnoreCase("0")) {
                activity.applicationVO = AppState.getInstance().getMetaVO().getApplicationVO();
                String strSystemId = activity.applicationVO.getSupportEmail();
                String strErrorMessage = activity.getResources().getString(R.string.msgbox_description_server_error);
                if(strSystemId.isEmpty() || strSystemId.equals("")) {
                    strErrorMessage += activity.getResources().getString(R.string.default_support_id);
                } else {
                    strErrorMessage += strSystemId;
                }
                DialogHelper.showDialog(
                        context,
                        activity.getResources().getString(R.string.msgbox_title_server_error),
                        strErrorMessage,
                        1,
                        0,
                        false,
                        ""
                );
            } else if(strServerResponse.equalsIgnoreCase("9")){
                // Code 9 marks the old password field instead of opening a dialog.
                activity.showFieldError(activity.getOldPasswordField(),activity.getResources().getString(R.string.old_password_cannot_be_different));
            }
        }

        // This check runs after the chain above, so a reply carrying both resp and success can
        // raise two dialogs.
        if (jsonObjectResponse != null && jsonObjectResponse.has("success")) {
            if (jsonObjectResponse.optString("success").equals("1")) {
                DialogHelper.showDialog(
                        context,
                        activity.getResources().getString(R.string.systemmessage),
                        activity.getResources().getString(R.string.password_changed),
                        1,
                        0,
                        false,
                        ""
                );
                // Finishing right after the success dialog closes the reset screen once the
                // password has changed.
                activity.finish();
            } else {
                // Any success value other than "1", e.g. "0", shows the generic failed message.
                DialogHelper.showDialog(
                        context,
                        activity.getResources().getString(R.string.systemmessage),
                        activity.getResources().getString(R.string.failed),
                        1,
                        0,
                        false,
                        ""
                );
            }
        }
    }
}
