package com.cysaro.dronalite.Utils;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.cysaro.wipro.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.net.ApiClient;
import dhq__.api.PostRequest;
import app.config.AppConfig;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.helpers.ActivityHelper;
import dhq__.helpers.AppState;
import dhq__.helpers.DialogHelper;
import dhq__.helpers.OrientationHelper;
import dhq__.helpers.ReceiverHelper;
import dhq__.http.HeaderInjector;
import dhq__.network.RequestCallbacks;
import dhq__.network.RequestRetryPolicy;
import dhq__.toolbox.ResponseFuture;
import dhq__.tracking.ContentTracker;
import java.io.File;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import org.apache.cordova.localnotification.notification.AbstractClearReceiver;
import org.apache.cordova.localnotification.notification.AbstractRestoreReceiver;
import org.apache.cordova.localnotification.notification.AbstractTriggerReceiver;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static final String logTag;

    public static Activity currentActivity;

    public static final MediaType jsonMediaType;
    public static final MediaType PNG_MEDIA_TYPE;

    public static MetaVO currentMetaVO;

    public static void setShowDialog(Context context, SharedPreferences sp, boolean pref) {
        SharedPreferences.Editor prefsEditor = sp.edit();

        prefsEditor.putBoolean("showdialog", pref);
        prefsEditor.commit();
    }

    /**
     * The first ten characters of the stored install token must equal cDate, or the result is 0.
     * The token must be at least ten characters long. updateUser runs before the comparison, so it
     * runs on every call.
     */
    public static int getDaysForDate(Context context, String cDate) {
        String user_id = AppState.getInstance().getUserKey(context);
        String installDate = DownloadDatabase.getInstance().getToken(user_id);
        int days = 0;

        DownloadDatabase.getInstance().updateUser(user_id);

        if (cDate.equalsIgnoreCase(installDate.substring(0, 10))) {
            days = getContentExpiryState(context);
        }

        return days;
    }

    public static boolean isTimeChanged(Context context, SharedPreferences sp) {
        return sp.getBoolean("isTimeChanged", false);

    }



    /**
     * The context must be an Activity, because it is cast for the error dialog and for finish().
     * 9000 is the request code the resolution dialog reports back with.
     */
    public static boolean checkPlayServices(Context context) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                GoogleApiAvailability.getInstance().getErrorDialog((Activity) context, status, 9000).show();
            } else {
                logMessage("i", logTag, "This device is not supported.");
                ((Activity) context).finish();
            }
            return false;
        }
        return true;

    }

    /**
     * Falls back to the Uri's own path when the query returns no cursor.
     */
    public static String getRealPathFromURI(Uri contentUri, Activity activity) {
        Cursor cursor = activity.managedQuery(contentUri, new String[]{"_data"}, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        }
        return contentUri.getPath();
    }

    /**
     * Task 9098 goes through getRestApiResponse with a JSON content type, and every other task
     * through executeRequest, which posts the body as the form field "user". The DeviceId header
     * is the Base64 of the device id's default-charset bytes, with no line wrapping.
     */
    public static String executeAuthorizedRequest(String jsonToPost, String urlPost, int performedTask, Context context, String deviceID, String authorization) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", authorization);
        headers.put("DeviceId", Base64.encodeToString(deviceID.getBytes(), Base64.NO_WRAP));
        headers.put("AppVersion", context.getResources().getString(R.string.version_name));
        if (performedTask == 9098) {
            headers.put("Content-Type", "application/json;");
            return getRestApiResponse(jsonToPost, urlPost, performedTask, context, deviceID, headers);
        }
        return executeRequest(jsonToPost, urlPost, performedTask, context, deviceID, headers);
    }

    /**
     * Blocks the calling thread for up to 60 seconds waiting on the queued request. It never
     * returns null: a failure returns the exception text and a missing response returns
     * "timedout".
     */
    public static String executeRequest(String JsonToPost, String UrlPost, int performedTask, Context context, String deviceID, HashMap headers) {
        // This is a one-element array so that the anonymous error callback can assign the
        // response.
        String responseText[] = new String[1];
        responseText[0] = null;
        Boolean ErrorFlag = false;
        try {
            logMessage("i", "url hit is=", UrlPost);
            logMessage("i", "Request Json", JsonToPost);
            // Only header names are logged, the values carry the access token
            logMessage("i", "Header:", headers.keySet().toString());

            ResponseFuture future = ResponseFuture.create();
            Request serverRequest = new PostRequest(Request.Method.POST, UrlPost, future, new RequestCallbacks.OnError() {

                @Override
                public void onError(VolleyError error) {

                    logMessage("e", "Volly error:", error.toString());
                    // For the knowledge base, app meta and migration URLs the error is turned into
                    // a broadcast and responseText stays null. Unless the wait throws, the caller
                    // then sees "timedout".
                    switch (UrlPost) {
                        case "https://api.app.example/interface/v3/GetKnowledgeBase.aspx":
                        case "https://api.app.example/interface/v3/GetAppMeta.aspx":
                            broadcastAction("action_knowledge_base_finished", context, null);
                            break;
                        case "https://api.app.example/interface/v3/migrateuser.aspx":
                            broadcastAction("action_retry_migration", context, null);
                            break;
                        default:
                            responseText[0] = error.toString();
                            break;

                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user", JsonToPost);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headers;
                }

            };

            serverRequest.setRetryPolicy(new RequestRetryPolicy(
                    6000,
                    2,
                    1.0F));
            serverRequest.setShouldCache(false);
            ApplicationController.getInstance().addToRequestQueue(serverRequest);
            // Waits at most 60 seconds, whatever the retry policy allows.
            responseText[0] = (String) future.get(60, TimeUnit.SECONDS);


        } catch (Exception e) {

            responseText[0] = e.toString() + "-->" + e.toString();
            ErrorFlag = true;
            logError(performedTask, "URL " + UrlPost + " Error:" + e.toString(), deviceID, context, e);
            logException(e, "", "");

        }

        try {
            if (responseText[0] != null && !ErrorFlag) {
                JSONObject jsonObject = new JSONObject(responseText[0]);
                // A "resp" of "3" starts a token refresh, but this response is still returned
                // unchanged to the caller.
                if (jsonObject.has("resp") && jsonObject.getString("resp").equals("3")) {
                    // If user token expired then hit refresh task
                    logMessage("e", "Token Expired", "Hitting Refresh Task:" + jsonObject);
                    ApiClient apiClient = new ApiClient(context);
                    apiClient.refreshToken(context, false, null);
                }
            }
        } catch (Exception e) {
            responseText[0] = e.toString() + "-->" + e.toString();
            logException(e, "getAccessedResponse", "Utils");
        }
        if (responseText[0] == null) {
            responseText[0] = "timedout";
        }


        logMessage("i", "Accessed Response", UrlPost + ":" + responseText[0]);


        return responseText[0];
    }

    /**
     * A six-digit hex gets an opaque alpha prefix, so "1A2B3C" is parsed as "#FF1A2B3C". The
     * result is true for any valid colour, even below Lollipop, where nothing is tinted.
     */
    public static boolean setBottomBarColor(Activity activity, String hex) {
        boolean toRet = false;
        int color = 0;
        try {
            if (hex.length() == 6) {
                hex = "FF" + hex;
            }
            if (ActivityHelper.isValidColor(hex)) {
                color = Color.parseColor("#" + hex);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


                    OrientationHelper orientationHelper = OrientationHelper.from(activity);
                    orientationHelper.setEnabled(false);

                    orientationHelper.setTintColor(color);
                    orientationHelper.setTintAlpha(Float.parseFloat("1"));

                    activity.getWindow().setNavigationBarColor(color);
                }
                toRet = true;
            }
        } catch (Exception e) {
            logException(e, "setBottomBarFn", "Utils");
        }
        return toRet;
    }

    /**
     * clear() removes every other key in sp before this flag is written. Only
     * isEmailNotificationOn survives.
     */
    public static void setEmailNotificationOn(Context context, SharedPreferences sp, boolean bool) {

        try {
            SharedPreferences.Editor prefsEditor = sp.edit();
            prefsEditor.clear();
            prefsEditor.putBoolean("isEmailNotificationOn", bool);
            prefsEditor.apply();
        } catch (Exception e) {
            logException(e, "setEmailNotificationSharedPreferences", "Utils");
        }
    }

    public static boolean isEmailNotificationOn(Context context, SharedPreferences sp) {

        boolean type = false;
        try {
            return sp.getBoolean("isEmailNotificationOn", false);
        } catch (Exception e) {
        }

        return type;
    }

    /**
     * Sums file lengths recursively. An exception at this level is swallowed and the bytes counted
     * so far are returned.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        try {
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    size += file.length();
                } else
                    size += getFolderSize(file);
            }
        } catch (Exception e) {

        }
        return size;
    }

    /**
     * Children are deleted first, because File.delete() fails on a directory that is not empty.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * Like the email setter, this clears all other keys in sp. It commits synchronously, unlike
     * the apply() used there.
     */
    public static void setSoundRequired(SharedPreferences sp, boolean bool) {

        try {
            SharedPreferences.Editor prefsEditor = sp.edit();
            prefsEditor.clear();
            prefsEditor.putBoolean("isSoundRequired", bool);
            prefsEditor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * When the key is absent, sound defaults to required.
     */
    public static boolean isSoundRequired(SharedPreferences sp) {

        boolean type = true;
        try {
            return sp.getBoolean("isSoundRequired", true);
        } catch (Exception e) {
        }

        return type;
    }

    /**
     * clear() leaves isDownloadOnCellular as the only key in sp.
     */
    public static void setDownloadOnCellular(Context context, SharedPreferences sp, boolean bool) {

        try {
            SharedPreferences.Editor prefsEditor = sp.edit();
            prefsEditor.clear();
            prefsEditor.putBoolean("isDownloadOnCellular", bool);
            prefsEditor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the OAuth login throws. The role argument is not used.
     */
    public static String fetchJson(Context context, String role, String password, String url) {
        String json = null;
        try {

            json = loginViaOAuth(context, url, password);
        } catch (JSONException e) {
            logMessage("i", logTag, String.valueOf(e.getMessage()));
        } catch (Exception e) {
            logMessage("i", logTag, String.valueOf(e.getMessage()));
        }
        return json;
    }

    /**
     * Runs only when seamless data is allowed and the device id is already in user_id_table. An
     * empty cached ContentVO is reloaded first, so updateContentVO always gets a populated object.
     */
    public static void saveContentValue(Context context, String deviceID, String where) {

        boolean exist;
        if (canUseSeamlessData(context)) {
            exist = DownloadDatabase.getInstance().recordExists(deviceID, "user_id_table", "device_id");

            if (exist) {
                if (!(AppState.getInstance().getContentVO() != null && AppState.getInstance().getContentVO().getMap().size() > 0)) {
                    AppState.getInstance().setContentVO(new ApiClient(context).loadContentVO(context));
                }
                AppState appState = AppState.getInstance();
                ApiClient apiClient = new ApiClient(context);
                ContentVO mainContentVO = AppState.getInstance().getContentVO();
                apiClient.updateContentVO(mainContentVO, context, deviceID);
                appState.setContentVO(mainContentVO);

            }
        }
    }

    /**
     * sandboxMode is set before anything else. A failure while tearing down the tracker or the
     * receivers is logged and does not stop the media, FCM, timer and device logout steps.
     */
    public static void logOutUser(Context context, boolean restartDevice) {
        AppConfig.sandboxMode = true;

        try {
            ContentTracker.getInstance().stopSync();
            ContentTracker.getInstance().clearData();
            ContentTracker.getInstance().reset();
            ReceiverHelper.disableReceiver(context, AbstractClearReceiver.class);
            ReceiverHelper.disableReceiver(context, AbstractRestoreReceiver.class);
            ReceiverHelper.disableReceiver(context, AbstractTriggerReceiver.class);
        } catch (Exception e) {
            logException(e, "logOutUserFromDevice", "Util");
        }

        stopMediaService(context);
        unregisterFromFcm(context);
        stopAppTimer(context);
        logoutDevice(context, restartDevice);
    }

    public static String getUserIdFor(String role, Context context, boolean view) {
        String channel_id = "";
        String user_id = AppState.getInstance().getUserKey(context);
        channel_id = DownloadDatabase.getInstance().getUserId(user_id);

        return channel_id;
    }

    /**
     * Reads the string as GMT and writes it back in the device zone with the same pattern. For
     * example, 10:00:00 becomes 15:30:00 on a +05:30 device. Unparseable input makes format(null)
     * throw, and the result is "".
     */
    public static String convertToLocalTime(String updatedLastDate) {
        String updatedDate = "";
        try {
            SimpleDateFormat utcDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utcDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date gpsUTCDate = utcDateFormatter.parse(updatedLastDate, new ParsePosition(0));
            utcDateFormatter.setTimeZone(TimeZone.getDefault());
            String gpsLocalDate = utcDateFormatter.format(gpsUTCDate);
            updatedDate = gpsLocalDate;
        } catch (Exception e) {

        }
        return updatedDate;
    }

    /**
     * The statuses A, D, AD, DA and L open login, log the user out and store an expiry notice. The
     * status is always returned unchanged.
     */
    public static String checkAccountExpired(String status, String userId, Context context, boolean fromLoginScreen, boolean showDialog) {
        String response = status;
        try {

            if (status.equalsIgnoreCase("A") || status.equalsIgnoreCase("D")
                    || status.equalsIgnoreCase("AD") ||
                    status.equalsIgnoreCase("DA") ||
                    status.equalsIgnoreCase("L")) {

                Utils.openLoginActivity(context);
                Utils.logOutUser(context, true);
                String msg = context.getResources().getString(R.string.msgbox_description_account_expired);
                String helpDeskMail = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
                // Falls back to the default support id when the meta has no support mail.
                if (helpDeskMail.isEmpty() || helpDeskMail.equals(""))
                    msg += context.getResources().getString(R.string.default_support_id);
                else
                    msg += helpDeskMail;
                saveNotification(msg, 18, context.getResources().getString(R.string.msgbox_title_account_expired), true, 0);
            }
        } catch (Exception e) {
            Utils.logError(9077, "Error in respondtoContentValue() GetContentTask SplashScreen:Error:" + e, userId, context, e);
            logException(e, "", "");
        } catch (Error error) {
            System.out.println(error.toString());

        }

        return response;
    }

    /**
     * Non-zero only when createdAtTime is later than givenDateTime. It returns |created - (given +
     * 7 days)|. For example, a gap of 3 days gives |3 - 7| = 4 days = 345600000 ms. Any other
     * case, or a parse failure, returns 0.
     */
    public static long getTimeDifference(String givenDateTime, String createdAtTime, Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format));
        Date createdAtDate, currentDate;
        long timeDiff = 0;
        try {
            currentDate = sdf.parse(createdAtTime);
            createdAtDate = sdf.parse(givenDateTime);
            if (currentDate.getTime() > createdAtDate.getTime()) {
                timeDiff = currentDate.getTime() - new Date(createdAtDate.getTime() + DateUtils.WEEK_IN_MILLIS).getTime();
                if (timeDiff < 0)
                    timeDiff = timeDiff * -1;
            }
        } catch (ParseException ex) {
            logException(ex, "", "");
        }
        return timeDiff;
    }

    /**
     * The path is appended to the files dir string as is, so it needs a leading separator.
     */
    public static void createDirectory(Context context, String path) {

        try {
            File file = new File(context.getFilesDir() + path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only checks whether an su binary or Superuser.apk exists at one of these fixed paths.
     */
    public static boolean isDeviceRooted() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * Compares the shortened strings lexicographically, character by character, not numerically.
     * It is true only when version1 sorts strictly after version2.
     */
    public static boolean isGreaterThan(String version1, String version2) {
        version1 = shortenWithDots(version1);
        version2 = shortenWithDots(version2);
        int diff = version1.compareTo(version2);
        String operator = "";
        if (diff < 0) {
            operator = "<";
        } else if (diff > 0) {
            operator = ">";
        } else {
            operator = "==";
        }

        return operator.equalsIgnoreCase(">");
    }

    /**
     * Applies only to a user with a stored id. Without seamless data, the session is flagged as
     * expired after 7 or more days since first login, when the clock is behind the last recorded
     * time, or after more than 150 app opens. The context must be an Activity, since it is
     * finished.
     */
    public static void checkOfflineLimit(Context mContext) {
        AppSessionTracker.trackSession(mContext);
        String token = AppState.getInstance().getUserKey(mContext);
        String user_id = DownloadDatabase.getInstance().getUserId(token);
        DownloadDatabase.getInstance().getChannelId(token, mContext);
        if (user_id != null && user_id.length() > 0) {

            boolean flag = false;

            if (!canUseSeamlessData(mContext)) {
                Date current, firstLogin, last;
                SimpleDateFormat df = new SimpleDateFormat(mContext.getApplicationContext().
                        getResources().getString(R.string.standard_date_format), Locale.US);
                //check for installed days
                String[] installedDays = DownloadDatabase.getInstance().getOfflineTracking(1);
                int diff = Integer.parseInt(installedDays[1]);
                int days;
                try {
                    // Formatting and re-parsing truncates "now" to the precision of the standard
                    // date format, so it compares like for like with the stored strings.
                    current = df.parse(df.format(new Date()));
                    if (installedDays != null && installedDays[2] != null && installedDays[0] != null) {
                        last = df.parse(installedDays[2]);
                        firstLogin = df.parse(installedDays[0]);


                        if (current.compareTo(firstLogin) > 0) {
                            if (current.compareTo(last) > 0) {
                                // Integer division truncates, so 6 days and 23 hours counts as 6
                                // and does not yet reach the limit of 7.
                                days = (int) ((current.getTime() - firstLogin.getTime()) / (24 * 60 * 60 * 1000));
                                int maxvalue = 7;
                                if (days >= maxvalue) {
                                    flag = true;
                                    Log.e("Daysdifference", "" + days);
                                } else {
                                    DownloadDatabase.getInstance().updateOfflineTracking(mContext.getApplicationContext(), 1, false);
                                }


                            } else if (current.compareTo(last) < 0) {
                                flag = true;
                                Log.e("DaysdifferenceComp", "" + current.compareTo(last));
                            }
                        }

                    } else if (installedDays != null && installedDays[2] == null && installedDays[0] != null) {
                        firstLogin = df.parse(installedDays[0]);
                        if (current.compareTo(firstLogin) > 0) {
                            DownloadDatabase.getInstance().updateOfflineTracking(mContext.getApplicationContext(), 1, false);
                            Log.e("2ndDayDiff", "" + current.compareTo(firstLogin));
                        }
                    } else if (installedDays != null && installedDays[0] != null)
                        DownloadDatabase.getInstance().updateOfflineTracking(mContext.getApplicationContext(), 1, false);
                } catch (ParseException e) {
                    logException(e, "", "");
                }
                // Read again because the updates above may have changed the count.
                String[] valueTracked = DownloadDatabase.getInstance().getOfflineTracking(1);
                int appOpenCount = Integer.parseInt(valueTracked[1]);
                if (appOpenCount > 150) {
                    flag = true;
                    Log.e("appOpenCount", "" + appOpenCount);

                }
            } else
                DownloadDatabase.getInstance().updateOfflineTracking(mContext.getApplicationContext(), 1, true);

            if (flag) {
                DialogHelper.showDialog(mContext, mContext.getResources().getString(R.string.systemmessage),
                        mContext.getResources().getString(R.string.offlinelimitexpired), 20, 0, false, "");
                AppState.getInstance().setOfflineLimitExpired(true);
                ((Activity) mContext).finish();
                broadcastAction("finish_all_activities_close_app", mContext, null);
            }
        }
    }

    /**
     * The GMT string is shifted to local text and then parsed in the device zone, which yields the
     * GMT instant in millis. Failure returns 0.
     */
    public static long parseDateToMillis(String dateStr) {
        long timeStmp = 0;
        try {
            String inputPattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            Date date1 = inputFormat.parse(dateStr);
            String convertedDate = convertToLocalTime(dateStr);
            Date date = inputFormat.parse(convertedDate);
            timeStmp = date.getTime();
        } catch (Exception e) {
            logException(e, "", "");
        }
        return timeStmp;
    }

    /**
     * For example, "12" and "_name" give "cat12_name".
     */
    public static String concatCategoryKey(String categoryId, String key) {
        return "cat" + categoryId + key;
    }

    /**
     * Sends the bytes as the form part "Audio" with the PNG media type, whatever extn is. The
     * Bearer value is the Base64 of the stored token, and uid falls back to the database id when
     * the session has none.
     */
    public static String uploadChunk(String apiUrl, int id, Context context, byte[] image, String deviceId, String categoryId, String subCategories, String extn) {
        String serverResponse = null;

        // Authorization
        String value = AppState.getInstance().getUserKey(context);
        String device_id = DownloadDatabase.getInstance().getToken(value);
        String auth = "Bearer " + Base64.encodeToString(device_id.getBytes(), Base64.NO_WRAP);
        String uid = AppState.getInstance().getUid();
        if (uid == null || uid.equals("")) {
            uid = DownloadDatabase.getInstance().getUserId(value);
        }

        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120000, TimeUnit.MILLISECONDS)
                    .readTimeout(120000, TimeUnit.MILLISECONDS)
                    .build();

            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("uid", uid)
                    .addFormDataPart("uploadExtn", extn)
                    .addFormDataPart("channel_id", (DownloadDatabase.getInstance().getChannelId(value, context)))
                    .addFormDataPart("Audio", "filename", RequestBody.create(PNG_MEDIA_TYPE, image))
                    .build();

            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder()
                    .addHeader("Authorization", auth)
                    .url(apiUrl)
                    .post(requestBody);
            // Added after Authorization, so the injected headers go on the same builder before
            // build().
            HeaderInjector.addHeaders(requestBuilder);

            // OkHttp does not throw on HTTP error codes, so error bodies are returned like success
            // bodies. Only I/O or other exceptions give null.
            okhttp3.Response response = client.newCall(requestBuilder.build()).execute();
            serverResponse = response.body().string();
        } catch (Exception e) {
            logException(e, "sendChunkstoServer", "Utils");
        }
        return serverResponse;
    }

    /**
     * Use for uploading the image
     * Customised image upload method
     *
     * @param apiUrl            - absolute link
     * @param context           - the UI context where it is called
     * @param image             - the file to upload
     * @param extn              - the extention of the file
     * @param extraFieldName    - form field name of the file part
     * @param currentExtraParam - extra form fields, may be null
     * @return api response
     */
    public static String uploadFile(String apiUrl, Context context, File image,
                                    String extn, String extraFieldName, JSONObject currentExtraParam) {
        String serverResponse = null;

        //Authorization scheme of the api call
        String value = AppState.getInstance().getUserKey(context);
        String deviceId = DownloadDatabase.getInstance().getToken(value);
        String auth = "Bearer " + Base64.encodeToString(deviceId.getBytes(), Base64.NO_WRAP);

        //uid for the api call
        String channel_id = AppState.getInstance().getUid();
        if (channel_id == null || channel_id.equals("")) {
            channel_id = DownloadDatabase.getInstance().getUserId(value);
        }


        try {
            //Timeout for the api call
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120000, TimeUnit.MILLISECONDS)
                    .readTimeout(120000, TimeUnit.MILLISECONDS)
                    .build();


            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("uid", channel_id)
                    .addFormDataPart("uploadExtn", extn)
                    .addFormDataPart("channel_id", (DownloadDatabase.getInstance().getChannelId(value, context)))
                    .addFormDataPart(extraFieldName, "filename", RequestBody.create(PNG_MEDIA_TYPE, image));


            if (currentExtraParam != null) {
                Iterator<String> iterator = currentExtraParam.keys();
                while (iterator.hasNext()) {
                    final String key = iterator.next();
                    // Every extra value is sent as a plain string field. Nested objects are sent
                    // as their JSON text.
                    builder.addFormDataPart(key, currentExtraParam.optString(key));
                }
            }

            MultipartBody requestBody = builder.build();
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder()
                    .addHeader("Authorization", auth)
                    .url(apiUrl)
                    .post(requestBody);
            HeaderInjector.addHeaders(requestBuilder);
            okhttp3.Response response = client.newCall(requestBuilder.build()).execute();
            serverResponse = response.body().string();

        } catch (Exception e) {
            logException(e, "sendChunkstoServer", "Utils");
        }
        return serverResponse;
    }

    /**
     * Same as getZipPath2 with "" as the fallback value.
     */
    public static String getValueOrEmpty(Context context, String userID, String jsonnString) {
        return getZipPath2(context, userID, jsonnString, "");
    }

    /**
     * Reloads the meta from the database when it has no user, when it has neither categories nor
     * actions, or when the user's name or email is empty. The checks look at the meta read before
     * any reload.
     */
    public static void ensureMetaVo() {
        UserRegistrationDetailsVO userVO = null;
        try {
            MetaVO metaVO = AppState.getInstance().getMetaVO();
            userVO = metaVO.getUserVO();
            if (userVO == null) {
                AppState.getInstance().setMetaVO(DownloadDatabase.getInstance().loadMetaVO());
            }
            if ((metaVO.getCategoryarray().size() == 0 && metaVO.getActionarray().size() == 0) ||
                    userVO.getName() == null || userVO.getName().equals("") ||
                    userVO.getName().isEmpty() || userVO.getEmailID().isEmpty()) {
                AppState.getInstance().setMetaVO(DownloadDatabase.getInstance().loadMetaVO());
            }

        } catch (Exception e) {
            logException(e, "fillMetaVoIfEmpty", "Utils");
        }
    }

    // Sorts categories by their numeric display index
    public static void sortCategories(ArrayList<CategoryVO> categories) {
        // Every display index must parse as an int, otherwise the sort throws
        // NumberFormatException.
        Collections.sort(categories, new Comparator<CategoryVO>() {
            @Override
            public int compare(CategoryVO first, CategoryVO second) {
                return Integer.parseInt(first.getDisplayIndex()) - Integer.parseInt(second.getDisplayIndex());
            }
        });
    }

    /**
     * Matches inbox ids case-insensitively and stops at the first hit.
     */
    public static boolean containsInboxId(LinkedList<DataVO> list, String inboxId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getInbox_id().equalsIgnoreCase(inboxId)) {
                return true;
            }
        }
        return false;
    }
}
