/*
 * doInBackground returns the marker "offline", the raw reply, or null after an exception, and sets
 * userId when PasswordActivity.storeSession returns one. onPostExecute runs on the main thread and
 * checks userId first, so a stored session goes to Utils.handleUidResponse whatever the reply
 * says. Without a session it only chooses a toast, from the marker and from the reply's "resp"
 * field.
 */
package dhq__.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.PasswordActivity;
import com.cysaro.wipro.R;

import org.json.JSONObject;

import dhq__.core.AppState;

/**
 * Sign-in with a signed token (Google sign-in and sign-up, the web identity provider): the JSON
 * of Utils.buildUserJson goes to LoginViaOAuth.aspx; a reply with the session is stored as the
 * password step stores it and Utils.handleUidResponse opens the MPIN or landing screen; a
 * refusal shows its message.
 */
public class BackgroundTask extends AsyncTask<Void, Void, String> {

    public final Context context;
    public final String cid;
    public final String json;
    public String userId;

    public BackgroundTask(Context context, String cid, String json) {
        this.context = context;
        this.cid = cid;
        this.json = json;
    }

    @Override
    protected String doInBackground(Void... params) {
        // A marker string instead of null lets onPostExecute tell a missing connection apart from
        // a failed call.
        if (!Utils.canUseSeamlessData(context)) {
            return "offline";
        }
        try {
            String reply = Utils.loginViaOAuth(context, json, "");
            if (reply != null) {
                // A reply that is not JSON throws here, so the catch returns null and userId stays
                // null.
                userId = PasswordActivity.storeSession(context, new JSONObject(reply));
            }
            return reply;
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "BackgroundTask");
            return null;
        }
    }

    @Override
    protected void onPostExecute(String reply) {
        try {
            if (userId != null) {
                Utils.handleUidResponse(new JSONObject().put("uid", userId).toString(), AppState.getInstance().getDeviceId(context),
                        context, false, false);
                return;
            }
            int message = R.string.something_went_wrong;
            if ("offline".equals(reply)) {
                message = R.string.no_connectivity;
            } else if (reply != null) {
                // optString gives an empty string for a missing "resp", which matches no code and
                // keeps the generic message. A reply that is not JSON throws, and the catch only
                // logs it, so no toast is shown.
                String resp = new JSONObject(reply).optString("resp");
                if (resp.equals("2") || resp.equals("7")) {
                    message = R.string.user_account_deactivated;
                } else if (resp.equals("10") || resp.equals("100")) {
                    message = R.string.msgbox_description_register;
                }
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Utils.logException(e, "onPostExecute", "BackgroundTask");
        }
    }
}
