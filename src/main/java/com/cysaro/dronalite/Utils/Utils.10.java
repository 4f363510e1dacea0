package com.cysaro.dronalite.Utils;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.wipro.R;

import dhq__.common.AppState;
import dhq__.common.DialogHelper;
import app.net.ApiClient;
import dhq__.storage.DownloadDatabase;
import dhq__.storage.SessionStore;
import okhttp3.MediaType;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static final String logTag;
    public static long lastActionTime;
    public static long currentTimeMillis;

    public static long appStartTime;

    public static Activity currentActivity;

    public static String lastSsid;

    public static boolean biometricEnabled;

    public static void reservedHook(Context context) {
        // No-op.
    }

    public static void reservedStub(String endpoint, Context context) throws JSONException {
        // No-op.
    }

    public static final MediaType jsonMediaType;

    public static final MediaType PNG_MEDIA_TYPE;


    public static class DeleteFeedTask extends AsyncTask<String, String, String> {
        public Context c;
        public String request;
        public String endPoint;
        public int reqId;
        public int position;

        public DeleteFeedTask(Context c, String request, String endPoint, int reqId, int position) {

            this.c = c;
            this.request = request;
            this.endPoint = endPoint;
            this.reqId = reqId;
            this.position = position;

        }

        @Override
        public String doInBackground(String... params) {

            String response = null;

            try {
                if (canUseSeamlessData(c)) {
                    response = new ApiClient(c).post(request, endPoint, reqId);
                } else {
                    // The offline sentinel is returned without a network call; it is not JSON, so
                    // onPostExecute reports it as a failed delete.
                    response = "offline";
                    return response;
                }
            } catch (Exception ex) {
                logException(ex, "", "");
            }
            return response;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String response) {

            JSONObject resJson = null;

            // A null response, which also follows an exception during the request, is reported as
            // a failed delete.
            if (response != null) {
                try {
                    resJson = new JSONObject(response);

                    // Only the presence of the success key counts; its value is read and
                    // discarded. The success broadcast goes out before action.STOP.
                    if (resJson.has("success")) {
                        resJson.optString("success");

                        Bundle dataBundle = new Bundle();
                        dataBundle.putInt("itemPosition", position);
                        broadcastAction("action_delete_feed_success", c, dataBundle);
                        broadcastAction("action.STOP", c, null);

                    } else {
                        broadcastAction("action_delete_feed_failed", c, null);
                    }

                } catch (JSONException ex) {
                    logException(ex, "", "");
                    broadcastAction("action_delete_feed_failed", c, null);
                }

            } else {
                broadcastAction("action_delete_feed_failed", c, null);
            }
        }
    }


    public static class GenericApiTask extends AsyncTask<String, String, String> {

        public Context context;
        public String action = "";
        public String body = "";
        public String endPoint = "";
        public int reqId = 0;
        public String urlToDownload = "";
        public String cid = "";

        public GenericApiTask(Context context, String action, String body, String endPoint, int reqId) {
            this.context = context;

            this.action = action;
            this.body = body;
            this.endPoint = endPoint;
            this.reqId = reqId;

            // cid comes from the body's data.cid field. If the body is not JSON, or data is not an
            // object, the exception is logged and cid stays "".
            try {
                JSONObject bodyJSON = new JSONObject(body);

                if (bodyJSON.has("data")) {
                    JSONObject dataJSON = bodyJSON.optJSONObject("data");
                    cid = dataJSON.optString("cid");
                }

            } catch (Exception ex) {
                logException(ex, "HitGenericApiTask", context.getClass().getSimpleName());
            }
        }

        @Override
        public String doInBackground(String... params) {
            String result = null;
            // The task must be executed with at least one parameter; the first is passed back in
            // the save and pending-submission broadcasts.
            urlToDownload = params[0];

            try {

                if (canUseSeamlessData(context)) {

                    ApiClient apiClient = new ApiClient(context);
                    result = apiClient.post(body, endPoint, reqId);

                    if (result != null && result.equalsIgnoreCase("timedout")) {
                        return result;
                    } else if (result != null && result.equalsIgnoreCase("offline")) {
                        return result;
                    }

                } else {
                    result = "offline";
                }

            } catch (Exception ex) {
                logError(9087, "Error in hitContentClickedApi(hitContentClickedApiTask) Utils :" + endPoint + ex.toString(), AppState.getInstance().getUserId(context), context, ex);
                logException(ex, "", "");
            }

            return result;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onProgressUpdate(String... progress) {
        }

        @Override
        public void onPostExecute(String response) {

            JSONObject resJSON = null;

            try {

                // The offline and timedout sentinels are not JSON, so they are checked before
                // parsing and get their own notices below.
                if (response != null && !response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("offline")) {
                    resJSON = new JSONObject(response);

                    if (resJSON.has("success")) {

                        // A success reply with any other action is ignored.
                        switch (action) {

                            case "downloadContentDelete":
                                Bundle dataBundle = new Bundle();
                                dataBundle.putString("cidToDelete", cid);
                                broadcastAction("action_Delete_successfull", context, dataBundle);
                                break;

                            case "saveToDb":
                                Bundle dataBundle2 = new Bundle();
                                dataBundle2.putString("urlToDownload", urlToDownload);
                                dataBundle2.putString("cidToDelete", cid);
                                broadcastAction("action_save_successfull", context, dataBundle2);
                                break;

                            case "submitPendingResponses":
                                Bundle dataBundle3 = new Bundle();
                                dataBundle3.putString("cidToDelete", cid);
                                dataBundle3.putString("urlToDownload", urlToDownload);
                                broadcastAction("action_Pending_Submission_Successfull", context, dataBundle3);
                                // The pending row is removed only after a success reply, so a
                                // failed resubmission stays queued. The row is keyed by cid under
                                // the ContentAccessed.aspx endpoint, whatever endPoint this task
                                // posted to.
                                DownloadDatabase.getInstance().deletePendingRequest(cid, "ContentAccessed.aspx");
                                break;

                        }

                    } else if (resJSON.has("resp")) {

                        showUnsuccessfulNotice(context, action, "resp");

                    } else {
                        showUnsuccessfulNotice(context, action, "");
                    }

                } else {

                    // A null response, which also follows an exception in doInBackground, shows no
                    // notice.
                    if (response != null) {
                        if (response.equalsIgnoreCase("offline")) {
                            showUnsuccessfulNotice(context, action, "offline");

                        } else if (response.equalsIgnoreCase("timedout")) {
                            showUnsuccessfulNotice(context, action, "timedout");
                        }
                    }
                }
            } catch (Exception ex) {
                // A reply that is not JSON ends here, and the raw response is passed on as the
                // notice reason.
                showUnsuccessfulNotice(context, action, response);
            }
        }
    }

    public static void storeCidInfo(Context context, DataVO cidInfo) {
        // Only cid and type are copied into a fresh object, so the stored current data holds none
        // of the other fields of cidInfo.
        DataVO tempVO = new DataVO();
        tempVO.setCid(cidInfo.getCid());
        tempVO.setType(cidInfo.getType());

        AppState.getInstance().setCurrentData(tempVO);

        // The preferences file is opened in private mode, so it can be read only by this app.
        SharedPreferences cidPrefs = context.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
        saveYouMightState(context, cidPrefs, tempVO.getCid(), "", 0, null);
    }

    public static void getUserProfile(Context context, CallbackContext callbackContext1) {
        String userID = AppState.getInstance().getUserId(context);
        String accessToken = DownloadDatabase.getInstance().getAccessToken(userID);
        JSONObject deviceDetailsJson = new JSONObject();

        try {

            deviceDetailsJson.put("uid", DownloadDatabase.getInstance().getUid(AppState.getInstance().getUserId(context)));
            deviceDetailsJson.put("name", AppState.getInstance().getSessionData().getUserVO().getName());
            deviceDetailsJson.put("designation", AppState.getInstance().getSessionData().getUserVO().getDesignation());
            deviceDetailsJson.put("email", AppState.getInstance().getSessionData().getUserVO().getEmailID());
            deviceDetailsJson.put("profile_image", AppState.getInstance().getSessionData().getUserVO().getUser_profile_image());
            // A token shorter than 10 characters, or a null one, throws here, so the caller gets
            // the error callback from the catch below instead of a profile.
            deviceDetailsJson.put("nonce", accessToken.substring(0, 10));
            deviceDetailsJson.put("channel_id", DownloadDatabase.getInstance().getChannelId(userID, context));
            callbackContext1.success(deviceDetailsJson);

        } catch (Exception e) {
            try {
                DronaHQ.fnSendErrorCallback(1, "Some Error Occured", callbackContext1);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            Utils.logException(e, "getUserProfile", "DronaHQ Plugin");
        }

    }

    public static void sendTimeSpent(Context context, long timeInSeconds, String arId, CategoryVO category, String type) {
        // Seconds are sent as a decimal string, so 90 becomes "90".
        String time = timeInSeconds + "";

        JSONObject reqJson = new JSONObject();
        JSONObject dataJson = new JSONObject();

        try {
            dataJson.put("uid", DownloadDatabase.getInstance().getUid(AppState.getInstance().getUserId(context)));
            dataJson.put("time_spent", time);
            dataJson.put("ab_id", arId);
            // plugin_version is sent only when a category is given. A null, empty or literal
            // "null" zip version is sent as "".
            if (category != null) {
                if (category.getZipVersionCode() != null && !category.getZipVersionCode().equalsIgnoreCase("") && !category.getZipVersionCode().equalsIgnoreCase("null")) {
                    dataJson.put("plugin_version", category.getZipVersionCode());
                } else {
                    dataJson.put("plugin_version", "");
                }
            }
            reqJson.put("type", type);
            reqJson.put("data", dataJson);
            ApiClient apiClient = new ApiClient(context);
            apiClient.postAsync(context, reqJson.toString(), "TimeSpent.aspx", false, 276);
        } catch (JSONException e) {
            e.printStackTrace();
            logException(e, "hitTimeSpent", "Utils");

        }

    }

    public static class ContentAccessedTask extends AsyncTask<Void, Void, String> {
        public String key = "";
        public Context mContext;
        public String result;
        public ApiClient mApiClient;

        public ContentAccessedTask(Context context, String key) {
            this.mContext = context;
            mApiClient = new ApiClient(context);
            this.key = key;
        }

        @Override
        public String doInBackground(Void... params) {
            try {
                // The offline sentinel skips the network call. ApiClient itself can return
                // timedout, which onPostExecute excludes from JSON parsing in the same way.
                if (canUseSeamlessData(mContext)) {
                    result = mApiClient.post(key, "ContentAccessed.aspx", 276);
                } else {
                    result = "offline";
                    return result;
                }

            } catch (Exception ex) {
                logException(ex, "doInBackground", ContentAccessedTask.class.getSimpleName());
            }
            return result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                if (result != null && !result.equals("offline") && !result.equals("timedout")) {
                    JSONObject resultJs = new JSONObject(result);

                    if (resultJs.has("success")) {

                    } else if (resultJs.has("resp")) {

                    } else {

                    }
                } else {
                    if (result != null) {
                        if (result.equals("offline")) {

                        } else if (result.equals("timedout")) {

                        }

                    } else {

                    }
                }


            } catch (Exception ex) {
                logException(ex, "onPostExecute", ContentAccessedTask.class.getSimpleName());
            }
        }
    }

    public static class ContentClickedApiTask extends AsyncTask<String, String, String> {
        public String cid = "";
        public String type = "";
        public Context mContext;
        public String catId = "";
        public String actId = "";
        public String endPoint = "";
        public int reqId = 0;

        public ContentClickedApiTask(Context context, String type, String cid, String endPoint, int reqId, String catId, String actId) {
            this.mContext = context;
            this.cid = cid;
            this.type = type;
            this.catId = catId;
            this.actId = actId;
            this.endPoint = endPoint;
            this.reqId = reqId;
        }

        @Override
        public String doInBackground(String... params) {
            String result = null;

            try {

                // With no usable data connection no request is made and result stays null.
                if (canUseSeamlessData(mContext)) {

                    JSONObject requestJson = new JSONObject();
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("uid", DownloadDatabase.getInstance().getUid(AppState.getInstance().getUserId(mContext)));

                    // The two types spell the channel key differently, channelid and channel_id;
                    // keep each as it is. Any other type sends only uid.
                    if (type.equals("contentClicked")) {
                        dataJson.put("cid", cid);
                        dataJson.put("channelid", DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getUserId(mContext), mContext));

                    } else if (type.equals("categoryAccessed")) {
                        dataJson.put("channel_id", DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getUserId(mContext), mContext));
                        dataJson.put("cat_id", catId);
                        dataJson.put("act_id", actId);
                    }

                    requestJson.put("type", type);
                    requestJson.put("data", dataJson);

                    ApiClient apiClient = new ApiClient(mContext);
                    result = apiClient.post(requestJson.toString(), endPoint, reqId);

                    if (result != null && result.equalsIgnoreCase("timedout") || (result != null && result.equalsIgnoreCase("wrongsettings"))) {
                        return result;
                    }

                }

            } catch (Exception ex) {
                logError(9087, "Error in hitContentClickedApi(hitContentClickedApiTask) Utils :" + endPoint + ex.toString(), AppState.getInstance().getUserId(mContext), mContext, ex);
                logException(ex, "", "");
            }
            logMessage("d", logTag, "doInBackground: Result of content on click " + result);
            return result;
        }

        @Override
        public void onPreExecute() {
            logMessage("d", "hitting content clicked", "HitContentClickedApiTask on pre");
        }

        @Override
        public void onProgressUpdate(String... progress) {
        }

        @Override
        public void onPostExecute(String result) {

            JSONObject resJSON = null;

            try {
                resJSON = new JSONObject(result);

                if (resJSON.has("success")) {

                }
            } catch (Exception ex) {

            }
        }
    }


    public static class LogoutTask extends AsyncTask<String, String, String> {
        public Context context;
        public String body = "";
        public String endPoint = "";
        public int reqId = 0;
        public ProgressDialog progressLoader;
        public boolean forceLogout = false;

        public LogoutTask(Context context, String body, String endPoint, boolean forceLogout, int reqId) {
            this.context = context;
            this.body = body;
            this.endPoint = endPoint;
            this.reqId = reqId;
            this.forceLogout = forceLogout;
        }

        @Override
        public String doInBackground(String... params) {

            String result = null;

            try {

                if (canUseSeamlessData(context)) {

                    ApiClient apiClient = new ApiClient(context);
                    result = apiClient.post(body, endPoint, reqId);

                    // On a timeout, a wrongsettings reply or no connection, the logout body is
                    // queued with addPendingAccess and the result becomes null, so onPostExecute
                    // still clears the session.
                    if (result != null && result.equalsIgnoreCase("timedout") || (result != null && result.equalsIgnoreCase("wrongsettings"))) {

                        addPendingAccess(body, endPoint, context);
                        result = null;
                    }

                } else {

                    result = null;
                    addPendingAccess(body, endPoint, context);
                }

            } catch (Exception ex) {
                logException(ex, "HitLogoutTask", "Utils");
            }
            return result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            try {
                // The dialog cannot be cancelled by back or by touch, so it stays up until
                // onPostExecute dismisses it after cleanup.
                progressLoader = new ProgressDialog(context);
                progressLoader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressLoader.setMessage(context.getResources().getString(R.string.please_wait));
                progressLoader.setIndeterminate(true);
                progressLoader.setCancelable(false);
                progressLoader.setCanceledOnTouchOutside(false);
                progressLoader.show();

            } catch (Exception ex) {
                logException(ex, "HitLogoutTask->onPreExecute", context.getClass().getSimpleName());
            }
        }

        @Override
        public void onPostExecute(String result) {

            JSONObject resJSON = null;

            // Local sign-out runs whatever the server answered, even with a null result, so the
            // device is cleared whether or not the request reached the server. If any step throws,
            // the later steps in this block are skipped, including dismissing the dialog.
            try {

                SessionStore.getInstance(context).clear();

                setupStorage(context);
                resetPreferencesState(context);


                clearCache(context);

                ApplicationController.getInstance().clearAppData();

                if (progressLoader != null) {
                    progressLoader.dismiss();
                }
            } catch (Exception ex) {
                logException(ex, "HitLogoutTask->onPostExecute", "Utils");
            }

            try {
                if (result != null) {
                    resJSON = new JSONObject(result);

                    if (resJSON.has("success")) {
                        resJSON.optString("success");

                    } else if (resJSON.has("resp")) {
                        resJSON.optString("resp");
                    }
                }

            } catch (JSONException ex) {
                logException(ex, "onPostExecute", "HitLogoutTask");
            }

            // Runs on every path, after cleanup and after the response is read, so the user is
            // always logged out locally.
            logout(context, forceLogout);
        }
    }

    public static class LikeUnlikeTask extends AsyncTask<String, String, String> {
        public String result;
        public String cid = "";
        public String uid = "";
        public String channelId = "";
        public String likeStatus = "";
        public String type = "";
        public Context mContext;
        public ApiClient apiClient;

        public LikeUnlikeTask(Context context, String cidf, String uidf, String channelIdf, String likeStatus, String type) {
            this.cid = cidf;
            this.uid = uidf;
            this.channelId = channelIdf;
            this.likeStatus = likeStatus;
            this.type = type;
            mContext = context;
            apiClient = new ApiClient(context);
        }

        @Override
        public String doInBackground(String... params) {
            JSONObject request = getLikeVO(channelId, cid, uid, likeStatus);
            try {
                logMessage("d", "like unlike req json", request.toString());
                // No connectivity check comes before this call, unlike the other tasks here. The
                // reply is also handled on this background thread, not in onPostExecute.
                result = apiClient.post(request.toString(), "Community.aspx", 276);
                // An empty reply becomes null, the same as no reply.
                if (result != null && result.length() > 0) {
                    JSONObject likeUnlikejsonOBJ = new JSONObject(result);
                    if (likeUnlikejsonOBJ.has("success")) {
                        Bundle bundleObj = new Bundle();
                        bundleObj.putString("cid", cid);
                        // like_count is added only when the server sends it, so receivers must
                        // allow for it being absent.
                        if (likeUnlikejsonOBJ.has("like_count")) {
                            bundleObj.putInt("like_count", likeUnlikejsonOBJ.optInt("like_count"));
                        }
                        broadcastAction("action_update_likes_views", mContext, bundleObj);


                    } else if (likeUnlikejsonOBJ.has("resp")) {
                        if (likeUnlikejsonOBJ.optString("resp").equals("0")) {
                            DialogHelper.showAlert(mContext, mContext.getString(R.string.systemmessage), mContext.getString(R.string.server_exception), 1, 0, false, "");
                        }
                    }

                } else {
                    result = null;
                }
            } catch (Exception e) {
                logError(9079, "Error in HitApiLikeUnlikeAsync CommentsDialogThemeActivity:Community.aspx  " + e.toString(), AppState.getInstance().getUserId(mContext), mContext, e);
            }
            return result;
        }

        public final JSONObject getLikeVO(String channelId, String cid, String uid, String likeStatus) {
            JSONObject json = new JSONObject();
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("uid", uid);
                jsonData.put("channel_id", channelId);
                jsonData.put("cid", cid);
                jsonData.put("like_status", likeStatus);

                json.put("type", type);
                json.put("data", jsonData);
            } catch (JSONException e) {
                logException(e, "", "");
            }
            return json;
        }
    }

    public static class BookmarkTask extends AsyncTask<String, String, String> {
        public Context c;
        public String request;
        public String endPoint;
        public int reqId;
        public DataVO dataObj;
        public int position;

        public BookmarkTask(Context c, String request, String endPoint, int reqId, DataVO dataObj, int position) {
            this.c = c;
            this.request = request;
            this.endPoint = endPoint;
            this.reqId = reqId;
            this.dataObj = dataObj;
            this.position = position;
        }

        @Override
        public String doInBackground(String... params) {
            String response = null;
            try {

                if (canUseSeamlessData(c)) {
                    ApiClient apiClient = new ApiClient(c);
                    response = apiClient.post(request, endPoint, reqId);

                    // Failure is broadcast from the background thread here, and response becomes
                    // null so onPostExecute sends no success broadcast.
                    if (response != null && response.equalsIgnoreCase("timedout") || (response != null && response.equalsIgnoreCase("wrongsettings"))) {

                        Bundle bundleObj = new Bundle();
                        bundleObj.putInt("itemPosition", position);
                        broadcastAction("action_bookmark_unsuccessful", c, bundleObj);

                        response = null;
                    }

                } else {

                    // With no usable data connection no request is made, and response stays null.
                    Bundle bundleObj = new Bundle();
                    bundleObj.putInt("itemPosition", position);
                    broadcastAction("action_bookmark_unsuccessful", c, bundleObj);
                }

            } catch (Exception e) {
                logError(9087, "Error in hitBookmarkFromServer(HitBookmarkTask) VideoScreenActivity_New :" + endPoint + e.toString(), AppState.getInstance().getUserId(c), c, e);
                logException(e, "", "");
            }

            logMessage("d", "result of bookmark api", "==" + response);
            return response;
        }

        @Override
        public void onPreExecute() {
            logMessage("d", "hitting bookmark", "bookmar on pre");
        }

        @Override
        public void onProgressUpdate(String... progress) {
        }

        @Override
        public void onPostExecute(String response) {
            try {
                JSONObject resJSON = new JSONObject(response);

                if (resJSON.has("success")) {
                    Bundle bundleObj = new Bundle();
                    bundleObj.putInt("itemPosition", position);
                    broadcastAction("action_bookmark_successful", c, bundleObj);

                }

            } catch (Exception ex) {

            }

            // Runs whether or not the response parsed or succeeded, so the local row is rewritten
            // from dataObj on every outcome.
            DownloadDatabase.getInstance().updateContent(dataObj.getCid(), dataObj);
        }
    }

    // Orientation codes: 0 = both orientations, 1 = portrait only, 2 = landscape only.
    public static void applyOrientation(Context context, CategoryVO categoryVO) {
        // A null category, or one whose sub-type is not plugin, leaves the orientation unchanged.
        // The tablet flags apply when the isTablet resource is true, the phone flags otherwise.
        if (categoryVO != null && categoryVO.getSubType().equalsIgnoreCase("plugin")) {

            if (context.getResources().getBoolean(R.bool.isTablet)) {
                // Both flags 0 or both 1 allow either orientation, code 0. If only one flag is 1,
                // that orientation is locked. Any other pair, such as 0 and 2, matches no branch
                // and sets nothing.
                if (categoryVO.getIsTabletPortrait() == 0 && categoryVO.getIsTabletLandscape() == 0) {
                    setOrientation(context, 0);
                } else if (categoryVO.getIsTabletPortrait() == 1 && categoryVO.getIsTabletLandscape() == 1) {
                    setOrientation(context, 0);
                } else if (categoryVO.getIsTabletPortrait() == 1) {
                    setOrientation(context, 1);
                } else if (categoryVO.getIsTabletLandscape() == 1) {
                    setOrientation(context, 2);
                }
            } else {
                if (categoryVO.getIsPhonePortrait() == 0 && categoryVO.getIsPhoneLandscape() == 0) {
                    setOrientation(context, 0);
                } else if (categoryVO.getIsPhonePortrait() == 1 && categoryVO.getIsPhoneLandscape() == 1) {
                    setOrientation(context, 0);
                } else if (categoryVO.getIsPhonePortrait() == 1) {
                    setOrientation(context, 1);
                } else if (categoryVO.getIsPhoneLandscape() == 1) {
                    setOrientation(context, 2);
                }
            }
        }
    }

    public enum TypeEnumaration {
        AUDIO,
        PDF,
        TEXT, E, P, N, Q, S, V, IG, WU, EMBED,
        ARTICLE,
        NOTIFICATION, FORM
    }
}
