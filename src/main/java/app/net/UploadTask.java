/*
 * Uploads one item's JSON to the server off the UI thread, then reports the outcome in a dialog
 * and stores it in the download database. onPreExecute shows a blocking progress dialog.
 * doInBackground posts the JSON of uploadedVO through ApiClient, or returns the marker "offline"
 * when Utils.canUseSeamlessData refuses. onPostExecute dismisses that dialog, reads the result
 * string and marks the upload "sent" or "sent_but_failed". The fields are set in the constructor
 * and read by all three callbacks.
 */
package app.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.wipro.R;

import dhq__.data.DownloadDatabase;
import dhq__.common.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends AsyncTask<String, String, String> {

    public Activity activity = null;
    public ApiClient sender = null;
    public Dialog dialog;
    public UploadedVO uploadedVO = null;

    /**
     * The context is cast to Activity, so any other Context throws ClassCastException here; the
     * Activity is later used for resources and dialogs.
     */
    public UploadTask(Context context,UploadedVO uploadedVO) {
        activity = (Activity) context;
        sender = new ApiClient(context);
        dialog = new Dialog(context);
        this.uploadedVO = uploadedVO;
    }

    @Override
    public void onPostExecute(String result) {
        // The progress dialog is closed before any outcome dialog opens, on every path including
        // null and non-JSON results.
        dialog.dismiss();

        // This becomes true only when the response JSON has a "cid" key; every other outcome is
        // stored as "sent_but_failed".
        boolean sent_flag = false;
        if(result != null) {
            try {

                // A marker such as "offline" is not JSON, so it throws here and is matched by text
                // in the catch block below.
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("cid")){

                    uploadedVO.setContentcid(jsonObject.getString("cid"));
                    sent_flag = true;
                    DialogHelper.showDialog(activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.file_sent_succesfully),11, 0, false,"");

                }else if (jsonObject.has("resp")) {
                    // Each known resp code picks its own message; an unlisted code such as "8"
                    // shows unknown_error with "8" appended. JSON that has neither "cid" nor
                    // "resp" shows no dialog but is still recorded as failed.
                    String status = jsonObject.optString("resp");
                    if (status.equalsIgnoreCase("0")) {
                        DialogHelper.showDialog(activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.server_exception),11,0,false,"");
                    }else if (status.equalsIgnoreCase("2")) {
                        DialogHelper.showDialog(activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_right_ugc),11, 0, false,"");
                    }else if (status.equalsIgnoreCase("3")) {
                        DialogHelper.showDialog(activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.ugc_title_exists),11, 0, false,"");
                    }else if (status.equalsIgnoreCase("4")) {
                        DialogHelper.showDialog(activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.file_extension_unsupported),11, 0, false,"");
                    }else if (status.equalsIgnoreCase("5")) {
                        DialogHelper.showDialog(activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.contenttype_unsupported),11, 0, false,"");
                    }else if (status.equalsIgnoreCase("6")) {
                        DialogHelper.showDialog(activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.conversion_failed),11, 0, false,"");
                    }else if (status.equalsIgnoreCase("7")) {
                        DialogHelper.showDialog(activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.ugc_upload_failed),11, 0, false,"");
                    }else if (status.equalsIgnoreCase("9")) {
                        DialogHelper.showDialog(activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.ugc_push_licence_expired),11, 0, false,"");
                    }else {
                        DialogHelper.showDialog(activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.unknown_error)+status,11, 0, false,"");
                    }
                }
            } catch (JSONException e) {
                // The markers are compared ignoring case, and anything unmatched falls back to the
                // server_exception message.
                if (result.equalsIgnoreCase("timedout")){
                    DialogHelper.showDialog(activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.connection_timeout_exception),11, 0, false,"");
                }else if (result.equalsIgnoreCase("wrongsettings")){
                    // Only this branch uses a different title string and the value 16 instead of
                    // 11.
                    DialogHelper.showDialog(activity,activity.getResources().getString(R.string.server_connection_error), activity.getResources().getString(R.string.wrongproxysettings),16, 0, false,"");
                }else if (result.equalsIgnoreCase("offline")){
                    DialogHelper.showDialog(activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_connectivity),11, 0, false,"");
                }else if (result.equalsIgnoreCase("filedeleted")){
                    DialogHelper.showDialog(activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.content_deleted_by_user),11, 0, false,"");
                } else {
                    DialogHelper.showDialog(activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.server_exception),11, 0, false,"");
                }
                Utils.logException(e, "", "");
            }
        } else{
            // A null result comes from doInBackground when post threw, and it is shown as no
            // connectivity.
            DialogHelper.showDialog(activity,activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_connectivity),11, 0, false,"");
        }

        // The status is written after the dialogs, so it is recorded whatever the user does with
        // them.
        if(sent_flag){
            //mark the upload as sent
            DownloadDatabase.getInstance().updateUploadStatus(uploadedVO,"sent");
        }else{
            //mark the upload as failed
            DownloadDatabase.getInstance().updateUploadStatus(uploadedVO,"sent_but_failed");
        }
    }

    @Override
    public void onPreExecute() {
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0xFF000000);
        // requestWindowFeature has to run before setContentView, or Android throws an exception.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel off, the user can't dismiss the progress dialog, so it stays until
        // onPostExecute closes it.
        dialog.setCancelable(false);

        ProgressBar p1 = new ProgressBar(activity);
        dialog.setContentView(p1);
        dialog.show();

    }

    @Override
    public String doInBackground(String... params) {
        String result = null;
        // The sender is rebuilt if it was cleared after construction, because post below needs it.
        if(sender==null){
            sender = new ApiClient(activity);
        }
        if(Utils.canUseSeamlessData(activity)) {
            try {
                String jsonObject = uploadedVO.getJsonObject();
                // Any exception is logged and leaves result null, which onPostExecute reports as
                // no connectivity.
                result = sender.post(jsonObject, "UGC.aspx",9091);
            } catch (Exception e) {
                Utils.logException(e, "", "");
            }
        }else{
            result = "offline";
        }
        return result;
    }

}
