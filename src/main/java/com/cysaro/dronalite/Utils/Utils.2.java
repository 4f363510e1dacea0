package com.cysaro.dronalite.Utils;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.wipro.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.config.AppConfig;
import dhq__.d8.b;
import dhq__.db.DownloadDatabase;
import dhq__.helpers.AppState;
import dhq__.helpers.DialogHelper;
import dhq__.i2.j;
import app.net.ApiClient;
import dhq__.net.ApiRequest;
import dhq__.tasks.BackgroundTask;
import dhq__.tasks.OldPdfCleanupTask;
import dhq__.tasks.UpdateCheckTask;
import dhq__.upload.MultipartUploader;
import dhq__.y0.a;

import flexjson.JSONDeserializer;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.MediaType;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static final String logTag;
    public static Activity currentActivity;
    public static Bitmap cachedBitmap;
    public static long appStartTime;
    public static final MediaType mediaType;
    public static boolean downloadInProgress;
    public static boolean isPermissionDialogShown;
    public static MetaVO metaData;
    public static long lastTimestamp;


    public static void checkForUpdates(final Context context) {
        try {
            // The thread-pool executor lets the check run alongside other AsyncTasks instead of
            // waiting behind them in the serial default.
            new UpdateCheckTask(context, 1, "21325").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            logException(e, "Utilities", "hitCheckForUpdates");
        }
    }

    // Flags the device when root is found, Frida's default ports answer, or Frida is detected otherwise.
    public static boolean isDeviceRooted(Context context) {
        boolean flag = false;
        try {
            // A root result from the no-argument check is returned but not reported unless a later
            // check also fires, because reporting happens only through the thrown CustomException.
            flag = isDeviceRooted();
            if (!new b(context).j()) {
                if (!isHostReachable("12.0.8", 27042, 60000) && !isHostReachable("12.0.8", 27043, 60000) && !isHostReachable("127.0.0.1", 27042, 60000)) {
                    if (isFridaServerRunning()) {
                        flag = true;
                        // Each detection sets the flag and then throws, so reporting happens once
                        // in the catch below and the flag stays true.
                        throw new CustomException("rootBeer.isRooted() called for rooted device ");
                    }
                    // The cast requires an Activity here; any other Context throws a
                    // ClassCastException that the catch below does not handle.
                    if(isFridaDetected((Activity) context)){
                        flag = true;
                        throw new CustomException("rootBeer.isRooted() called for rooted device ");
                    }
                } else {
                    flag = true;
                    throw new CustomException("rootBeer.isRooted() called for rooted device ");
                }
            } else {
                flag = true;
                throw new CustomException("rootBeer.isRooted() called for rooted device ");
            }
        } catch (CustomException customException) {
            FirebaseCrashlytics.getInstance().log("Rooted DeviceRooted Device detected");
            FirebaseCrashlytics.getInstance().setCustomKey("Rooted Device", "Rooted Device detected");
            FirebaseCrashlytics.getInstance().recordException(customException);
        }
        return flag;
    }


    public static boolean isNetworkConnected(Context paramContext) {
        NetworkInfo networkInfo = ((ConnectivityManager) paramContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network yields null info and counts as disconnected.
        return (networkInfo != null && networkInfo.isConnected());
    }

    public static Bitmap setCachedBitmap(Bitmap bitmap) {
        cachedBitmap = bitmap;
        // Returns its argument so callers can cache and use it in one expression.
        return bitmap;
    }

    public static void registerFcmToken(Context context, String token) {
        logMessage("e", "Push Notification:", "Registration ID from FCM : " + token);
        // A null token is logged and otherwise ignored.
        if (token != null) {
            String previousToken = DownloadDatabase.getInstance().getRegistrationId(AppState.getInstance().getUserId(context));
            // Registers only when the token differs from the stored id, ignoring case; the stored
            // id must be non-null.
            if (!previousToken.equalsIgnoreCase(token)) {
                ApiClient apiClient = new ApiClient(context);
                apiClient.registerToken(context, token);
            }
        }
    }

    public static Intent createShareChooser(Context context, String packageName, String message) {
        List<Intent> intentList = new ArrayList();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(createShareIntent(message), 0);
        if (!resolveInfoList.isEmpty()) {
            for(ResolveInfo info : resolveInfoList) {
                Intent shareIntent = createShareIntent(message);
                if(!info.activityInfo.packageName.equalsIgnoreCase(packageName)) {
                    shareIntent.setPackage(info.activityInfo.packageName);
                    intentList.add(shareIntent);
                }
            }
            // Requires at least one handler outside packageName. If every match belongs to it, the
            // list is empty and remove(0) throws. The first remaining intent becomes the chooser
            // target and the rest are offered as extra choices.
            Intent intent2 = Intent.createChooser((Intent) intentList.remove(0), "Select app to share");
            intent2.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) intentList.toArray(new Parcelable[0]));
            return intent2;
        }
        // null when no activity handles a text/plain send.
        return null;
    }

    public static JSONObject buildGetShortJson(Context context, String aCid) {
        JSONObject obj = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            String userId = AppState.getInstance().getUserId(context);
            String aUid = DownloadDatabase.getInstance().getUidFor(userId);
            String channelId = DownloadDatabase.getInstance().getChannelId(userId, context);
            data.put("uid", aUid);
            data.put("cid", aCid);

            obj.put("type", "getShortJSON");
            obj.put("data", data);
        } catch (JSONException e) {
           logException(e,"","");
        }
        return obj;
    }
    public static void dismissUnsuccessfulState(Context context, String dismissState) {
        saveRegistrationId(context, dismissState);
    }

    public static void showUnsuccessfulNotice(Context context, String saveUnsuccessful, String from) {
        showUnSuccessfulMessage(context, saveUnsuccessful, from);
    }

    public static  void showUnSuccessfulMessage(Context pContext, String key, String from) {
        try {
            // These keys match the type values written by buildSaveToDbJson and
            // buildDownloadDeleteJson; an unknown key does nothing.
            if (key.equals("saveToDb")) {
                Utils.broadcastAction("action_save_unsuccessfull", pContext, null);
            } else if (key.equals("downloadContentDelete")) {
                Utils.broadcastAction("action_Delete_unsuccessfull", pContext, null);
            } else if (key.equals("submitPendingResponses")) {
                Utils.broadcastAction("action_Pending_Submission_UnSuccessfull", pContext, null);
                // from is read only for this key and must be non-null; a null is caught and
                // logged.
                if (from.equals("resp")) {
                    DialogHelper.show(pContext, pContext.getResources().getString(R.string.systemmessage),
                            pContext.getResources().getString(R.string.submit_score_later), 11, 0, false, "");
                } else if (from.equals("offline")) {
                    DialogHelper.show(pContext, pContext.getResources().getString(R.string.systemmessage),
                            pContext.getResources().getString(R.string.offline_when_submitting_pending_answers), 11, 0, false, "");
                } else if (from.equals("timedout")) {
                    DialogHelper.show(pContext, pContext.getResources().getString(R.string.systemmessage),
                            pContext.getResources().getString(R.string.connection_timeout_exception), 1, 0, false, "");
                }
            }
        } catch (Exception e) {
            logException(e,"showUnSuccessfullMessage",  pContext.getClass().getSimpleName());
        }
    }
    public static SharedPreferences getPauseResumePrefs(Context context) {
        // The file name is the caller's class simple name, so each Activity class gets its own
        // file; MainActivity uses "MainActivity". Renaming a class loses its stored state.
        return context.getSharedPreferences(context.getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    public static void broadcastAction(String action, Context context, Bundle data) {
        // A null context drops the broadcast silently; data travels under the extra "bundle".
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(action);
            if (data != null) {
                intent.putExtra("bundle", data);
            }
            a.a(context).a(intent);
        }
    }

    public static void resetPreferencesState(Context context) {
        clearAllData(context, "" );
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String buildDownloadDeleteJson(Context context, String cid) {
        JSONObject objMain = new JSONObject();
        JSONObject objData = new JSONObject();
        try {
            objData.put("uid", DownloadDatabase.getInstance().getUidFor(AppState.getInstance().getUserId(context)));
            objData.put("cid", cid);
            objData.put("channel_id", DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getUserId(context), context));
            // On a failure the partially filled JSON is still returned.
            objMain.put("type", "downloadContentDelete");
            objMain.put("data", objData);
        } catch (Exception e) {
            logException(e, "putDownloadContentDeleteJson", context.getClass().getSimpleName());
        }
        return objMain.toString();
    }


    public static String decodeUnicodeEscapes(String input) {
        final Pattern uniPattern = Pattern.compile("\\\\u([0-9A-Fa-f]{4})");
        StringBuffer sb = new StringBuffer();
        Matcher m = uniPattern.matcher(input);
        while (m.find()) {
            try {
                int codePoint = Integer.parseInt(m.group(1), 16);
                // Appending an empty replacement and then the code point keeps characters such as
                // $ and \ from being read as replacement syntax.
                m.appendReplacement(sb, "");
                sb.appendCodePoint(codePoint);
            } catch (NumberFormatException exception) {
                logException(exception, "", "");
            }
        }
        m.appendTail(sb);
        input = sb.toString();
        // Second pass decodes escapes that the first pass produced
        StringBuffer sb1 = new StringBuffer();
        Matcher m1 = uniPattern.matcher(input);
        while (m1.find()) {
            try {
                int codePoint = Integer.parseInt(m1.group(1), 16);
                m1.appendReplacement(sb1, "");
                sb1.appendCodePoint(codePoint);
            } catch (NumberFormatException exception) {
                logException(exception, "", "");
            }
        }
        m1.appendTail(sb1);
        String decodedString;
        try {
            // After decoding, a literal backslash-n pair becomes a newline and a doubled single
            // quote becomes one quote.
            decodedString = sb1.toString().replaceAll("\\\\n", "\n").replaceAll("''", "'");
        } catch (Exception e) {
            decodedString = sb1.toString().replaceAll("\\\\n", "\n");
            return  decodedString;
        }
        return decodedString;


    }

    public static void resumeAllDownloadsAndUploads(final Context pContext, final boolean fromSDActivity) {
        try {
            ArrayList<String> unfinishedDownload = DownloadDatabase.getInstance().getDownloadedKeys();
            String downloadVideoUrl;
            DataVO dataVO;
            Boolean isAlreadyInDB;
            // Any exception for one entry ends the whole method through the outer catch, so later
            // downloads and all uploads are not resumed.
            for (int i = 0; i < unfinishedDownload.size(); i++) {
                String unfinishedDownloadCid = unfinishedDownload.get(i);
                dataVO = DownloadDatabase.getInstance().getDataVO(unfinishedDownloadCid);
                isAlreadyInDB = DownloadDatabase.getInstance().hasRecord(unfinishedDownloadCid, "video_downloading_table", "_videocid");

                if (!DownloadDatabase.getInstance().hasRecord(unfinishedDownloadCid, "data", "_cid")) {
                    // A key absent from the data table is read as three leading characters, a
                    // parent id and an optional suffix after an underscore. For abc123_45 the
                    // parent is 123 and the suffix _45. A key shorter than three characters
                    // throws.
                    String subCid = unfinishedDownloadCid.substring(3);
                    String[] splitStringCids = subCid.split("_");
                    String threeDigitCid = "";
                    if (splitStringCids.length > 1) {
                        if (!splitStringCids[1].equalsIgnoreCase("")) {
                            threeDigitCid = "_" + splitStringCids[1];
                        }
                    }
                    String parent3DigitId = splitStringCids[0];
                    CategoryVO categoryVO = findCategoryVORecursively(AppState.getInstance().getCategories(), parent3DigitId);
                    if (isAlreadyInDB && categoryVO != null && DownloadDatabase.getInstance().isDownloadComplete(unfinishedDownloadCid)) {
                        CategoryVO cat = findCategoryOrSelf(categoryVO, threeDigitCid);
                        downloadVideoUrl = cat.getDesignation();
                        queueVideoDownload(downloadVideoUrl, unfinishedDownloadCid, dataVO, pContext, null, 2);
                    }
                } else {
                    if (isAlreadyInDB && DownloadDatabase.getInstance().isDownloadComplete(unfinishedDownloadCid)) {
                        // Video and audio wait for Wi-Fi unless fromSDActivity is set; other types
                        // are queued on any connection.
                        if (dataVO.getType().equalsIgnoreCase("v")) {
                            if (!fromSDActivity) {
                                if (isWifiConnected(pContext)) {
                                    // Videos take their URL from the stored video record; audio
                                    // and other types use the content URL.
                                    queueVideoDownload(DownloadDatabase.getInstance().getVideoUrl(unfinishedDownloadCid), unfinishedDownloadCid, dataVO, pContext, null, 2);
                                }
                            } else {
                                queueVideoDownload(DownloadDatabase.getInstance().getVideoUrl(unfinishedDownloadCid), unfinishedDownloadCid, dataVO, pContext, null, 2);
                            }
                        } else if (dataVO.getType().equalsIgnoreCase("AUDIO")) {
                            if (!fromSDActivity) {
                                if (isWifiConnected(pContext)) {
                                    queueVideoDownload(dataVO.getContentUrl(), unfinishedDownloadCid, dataVO, pContext, null, 2);
                                }
                            } else {
                                queueVideoDownload(dataVO.getContentUrl(), unfinishedDownloadCid, dataVO, pContext, null, 2);
                            }
                        } else if (!dataVO.getType().equalsIgnoreCase("v") && !dataVO.getType().equalsIgnoreCase("AUDIO")) {
                            queueVideoDownload(dataVO.getContentUrl(), unfinishedDownloadCid, dataVO, pContext, null, 2);
                        }
                    }
                }
            }
            ArrayList<UploadedVO> uploads = DownloadDatabase.getInstance().getUploads();
            for (int i = 0; i < uploads.size(); i++) {
                UploadedVO vo = uploads.get(i);
                boolean isUploading = vo.isUploading();
                // Only uploads still flagged as uploading restart, from their stored percentage.
                if (isUploading) {
                    MultipartUploader mUploader = new MultipartUploader(pContext);
                    if (DownloadDatabase.getInstance().isCellularAllowed(AppState.getInstance().getUserId(pContext))) {
                        mUploader.upload(null, vo.getCid(), vo.getPercentage(), "https://api.learning-app.example/interface/v3/interface/MultipartUpload.aspx", vo);
                    } else {
                        mUploader.upload(null, vo.getCid(), vo.getPercentage(), "https://api.learning-app.example/interface/v3/interface/MultipartUpload.aspx", vo);
                    }
                }
            }
        } catch (Exception e) {
            logException(e, "resumeAllDownloadsAndUploads", pContext.getClass().getSimpleName());
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String loginViaOAuth(Context pContext, String strOAuthJson, String driverType) throws JSONException {
        String aReturn = null;
        try {
            ApiClient aApiClient = new ApiClient(pContext);
            logMessage("d", "getUid", "else statement is event registration");
            String serverResponse = aApiClient.request(strOAuthJson, "LoginViaOAuth.aspx", 9065);
            // "timedout" and "wrongsettings" are treated as failures rather than parsed as JSON;
            // they give null, as does any exception.
            if (serverResponse != null && !serverResponse.equalsIgnoreCase("timedout") && !serverResponse.equalsIgnoreCase("wrongsettings")) {
                // The logged-in flag is cleared before parsing, even when the reply turns out not
                // to match.
                AppState.getInstance().setLoggedIn(false);
                JSONObject jsonObject = new JSONObject(serverResponse);
                // Only a reply containing user, resp or success is returned, re-serialized;
                // anything else gives null.
                if (jsonObject.has("user")) {
                    aReturn = jsonObject.toString();
                } else if (jsonObject.has("resp")) {
                    aReturn = jsonObject.toString();
                } else if (jsonObject.has("success")) {
                    aReturn = jsonObject.toString();
                }
            }
        } catch (Exception ee) {
            logMessage("e", logTag, String.valueOf(ee.getMessage()));
            logMessage("d", "getUid", "exception " + ee.getMessage());
        }
        return aReturn;
    }

    public static String buildSaveToDbJson(Context context, String cid, String saveFrom) {
        JSONObject objMain = new JSONObject();
        JSONObject objData = new JSONObject();
        try {
            objData.put("uid", DownloadDatabase.getInstance().getUidFor(AppState.getInstance().getUserId(context)));
            objData.put("cid", cid);
            objData.put("channel_id", DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getUserId(context), context));
            objData.put("save_from", saveFrom);
            objMain.put("type", "saveToDb");
            objMain.put("data", objData);
        } catch (Exception e) {
            logException(e, "putSaveToDBJson", context.getClass().getSimpleName());
        }
        return objMain.toString();
    }

    public static void setPauseResumeInfo(Context pContext, SharedPreferences prefs, boolean isPaused) {
        try {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Clearing first leaves isAppInBackground as the only key in the file.
            prefsEditor.clear();
            prefsEditor.putBoolean("isAppInBackground", isPaused)
                    .apply();

            // The start time is reset on every call, on both pause and resume.
            appStartTime = Calendar.getInstance().getTimeInMillis();
            if (isPaused) {
                AppState.getInstance().setPaused(true);
                // Only pausing sets these flags; resuming leaves them as they are.
                AppState.getInstance().setAutoResume(false);
            }
        } catch (Exception e) {
            logException(e, "setPauseResumeInfoInSharedPreferences", "Utils");
        }
    }

    public static void clearAllSharedPreferencesData(Context context) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor e = pref.edit();
            e.clear();
            e.apply();

            pref = context.getSharedPreferences("notification_setting_info_pref", Context.MODE_PRIVATE);
            e = pref.edit();
            e.clear().apply();

            pref = context.getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
            e = pref.edit();
            e.clear();
            e.apply();

            pref = context.getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
            e = pref.edit();
            e.clear().apply();
            pref = context.getSharedPreferences("device_id_share_pref", Context.MODE_PRIVATE);
            e = pref.edit();
            e.clear().apply();
            pref = context.getSharedPreferences("showCustomHomeScreen", Context.MODE_PRIVATE);
            e = pref.edit();
            e.clear().apply();
            pref = context.getSharedPreferences("show_custom_home_screen_pref", Context.MODE_PRIVATE);
            e = pref.edit();
            e.clear().apply();

            // Deletes only direct children; File.delete fails on a non-empty subdirectory, so
            // nested content remains.
            File myFileObj = new File("/data/data/com.example.app/app_xwalkcore");
            if (myFileObj.isDirectory()) {
                String[] children = myFileObj.list();
                for (int i = 0; i < children.length; i++) {
                    new File(myFileObj, children[i]).delete();
                }
            }
            myFileObj = new File("/data/data/com.example.app/app_database");
            if (myFileObj.isDirectory()) {
                String[] children = myFileObj.list();
                for (int i = 0; i < children.length; i++) {
                    new File(myFileObj, children[i]).delete();
                }
            }
            myFileObj = new File("/data/data/com.example.app/code_cache");
            if (myFileObj.isDirectory()) {
                String[] children = myFileObj.list();
                for (int i = 0; i < children.length; i++) {
                    new File(myFileObj, children[i]).delete();
                }
            }
            myFileObj = new File("/data/data/com.example.app/shared_prefs");
            if (myFileObj.isDirectory()) {
                String[] children = myFileObj.list();
                for (int i = 0; i < children.length; i++) {
                    new File(myFileObj, children[i]).delete();
                }
            }

            myFileObj = new File("/data/data/com.example.app/code_cache");
            if (myFileObj.isFile()) {
                File[] fileContentsArr = myFileObj.listFiles();
                for (int fileCount = 0; fileCount < fileContentsArr.length; fileCount++) {
                    fileContentsArr[fileCount].delete();
                }
            }

            myFileObj = new File("/data/data/com.example.app/shared_prefs");
            if (myFileObj.isFile()) {
                File[] fileContentsArr = myFileObj.listFiles();
                for (int fileCount = 0; fileCount < fileContentsArr.length; fileCount++) {
                    fileContentsArr[fileCount].delete();
                }
            }
            myFileObj = new File("/data/data/com.example.app/app_xwalkcore");
            if (myFileObj.isFile()) {
                File[] fileContentsArr = myFileObj.listFiles();
                for (int fileCount = 0; fileCount < fileContentsArr.length; fileCount++) {
                    fileContentsArr[fileCount].delete();
                }
            }

        } catch (Exception e) {
            logException(e, "clearAllSharedPreferencesData", "Utils");
        }
    }

    public static void registerReceiver2(Context context, IntentFilter filter, BroadcastReceiver broadcastReceiver) {
        a.a(context).a(broadcastReceiver, filter);
    }

    public static void clearCache(Context context) {
        deleteRecursive(context.getCacheDir());
        logMessage("e","Clear Cache","local storage deleted");
    }

    public static void runBackgroundTask(Context context, String aCid, String aAction) {
        new BackgroundTask(context, aCid, aAction).execute();
    }


    public static Bitmap blurBitmap(Context context, Bitmap inputBitmap) {
        float scaleFactor = 0.5f;
        // Blurring a half-size copy cuts the pixel count to a quarter. Odd sides round up, so 1081
        // becomes 541. The returned bitmap keeps the half size.
        inputBitmap = Bitmap.createScaledBitmap(inputBitmap,
                Math.round(inputBitmap.getWidth() * scaleFactor),
                Math.round(inputBitmap.getHeight() * scaleFactor),
                false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        RenderScript rs = RenderScript.a(context);

        dhq__.f1.e blurScriptIntrinsic = dhq__.f1.e.a(rs, Element.h(rs));
        Allocation tmpIn = Allocation.a(rs, inputBitmap);
        Allocation tmpOut = Allocation.a(rs, outputBitmap);

        // The radius acts on the half-size bitmap, so at the original scale it spans about twice
        // as many pixels.
        float radius = 12;
        blurScriptIntrinsic.a(radius);

        blurScriptIntrinsic.c(tmpIn);
        blurScriptIntrinsic.b(tmpOut);

        tmpOut.a(outputBitmap);

        return outputBitmap;
    }

    public static void   runStringTask(Context context, String text) {
        new StringLoadTask(context, text).execute();
    }

    public static void cancelNotifications(Context pContext) {
        try {
            NotificationManager notificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels every notification this app has posted.
            notificationManager.cancelAll();
        } catch (Exception e) {
            logException(e, "clearNotifications", pContext.getClass().getSimpleName());
        }
    }

    public static CategoryVO getCategoryByName(String searchCategoryName) {
        ArrayList<CategoryVO> catArray = AppState.getInstance().getCategories();
        return findCategoryVORecursively(catArray, searchCategoryName);
    }

    public static boolean isKnownManufacturer() {
        String manufacturer_match = Build.MANUFACTURER;
        for (int i = 0; i < AppConfig.getManufacturers().length; i++) {
            // Case-insensitive match against the configured manufacturer list.
            if (manufacturer_match.equalsIgnoreCase(AppConfig.getManufacturers()[i])) {
                return true;
            }
        }
        return false;
    }

    public static String getZipPath(Context context, String category, String idString) {
        // For category "12" and id "_3" this gives <files>/dhq/ZIPS/cat12_3.zip.
        return context.getFilesDir() + "/dhq/ZIPS/cat" + category + idString + ".zip";
    }

    public static File getDatabaseFile(Context context, String name) {
        return context.getDatabasePath(name);
    }

    public static DataVO deserializeDataVO(String content) {
        DataVO vo = new DataVO();
        try {
            // On a parse failure the empty DataVO created above is returned, not null.
            vo = new JSONDeserializer<DataVO>().deserialize(content, DataVO.class);
        } catch (Exception e) {
            logException(e, "fnGetDataVOFromString", "Utils");
        }
        return vo;
    }

    public static String getRestApiResponse(String jsonRequestString, String hitUrl, int method, final Context mContext, String apiClientClass, HashMap headers) {
        // A one-element array lets the anonymous error callback write the result, since captured
        // locals must be effectively final.
        final String[] returnString = {null};
        try {
            logMessage("i", "url hit is=", hitUrl);
            logMessage("i", "Request Json", jsonRequestString);
            // headers must be non-null; otherwise the exception is logged and null is returned.
            logMessage("i", "Header:", headers.keySet().toString());
            dhq__.j2.k future = dhq__.j2.k.a();
            Request request = new ApiRequest(1, hitUrl, jsonRequestString, future, new j.a() {
                @Override
                public void a(VolleyError volleyError) {
                    logMessage("e", "Volly error:", volleyError.toString());
                    returnString[0] = volleyError.toString();
                }
            }) {
                @Override
                public Map<String, String> f() throws AuthFailureError {
                    return headers;
                }
            };
            int socketTimeout = 6000;
            dhq__.i2.c policy = new dhq__.i2.c(socketTimeout, 2, 1.0F);
            request.a(policy);
            request.a(false);
            ApplicationController.getInstance().addToRequestQueue(request);
            // Blocks the calling thread for up to 60 seconds, so this must not run on the main
            // thread.
            String response = String.valueOf(future.get(60L, TimeUnit.SECONDS));
            returnString[0] = response;
        } catch (Exception e) {
            logException(e, "getAccessedResponseForRESTApi", "");
        }
        // Returns the response text, the error text written by the callback, or null when neither
        // was set.
        return returnString[0];
    }

    public static Intent createShareIntent(String message) {
        Intent sharingIntent = new Intent("android.intent.action.SEND");
        sharingIntent.setType("text/plain");
        if (message != null) {
            sharingIntent.putExtra("android.intent.extra.TEXT", message);
        }
        sharingIntent.putExtra("android.intent.extra.SUBJECT", "Check this link I found on Learning App");
        return sharingIntent;
    }

    public static JSONObject buildDeviceInfoJson(Context context) {
        JSONObject objData = new JSONObject();
        try {
            String userId = AppState.getInstance().getUserId(context);
            objData.put("uid", DownloadDatabase.getInstance().getUidFor(userId));
            objData.put("device_id", userId);
        } catch (JSONException e) {
            logException(e,"","");
        }
        return objData;
    }

    public static int getCurrentTimeMillisInt() {
        // The cast keeps only the low 32 bits, so the value wraps and can be negative;
        // 4,294,967,301 ms becomes 5.
        return (int) System.currentTimeMillis();
    }

    public static void syncPreferencesAsync(Context context2, SharedPreferences prefsEditor) {
         new OldPdfCleanupTask(context2, prefsEditor).execute();
    }

    public static boolean isZipDownloaded(Context pContext, String category) {
        String strContentLocation = pContext.getFilesDir() + "/dhq/ZIPS";
        File contentLocationDir = new File(strContentLocation.toString());
        // Checks <files>/dhq/ZIPS/<category>.zip, with no "cat" prefix or id.
        File file = new File(contentLocationDir, category + ".zip");
        return file.exists();
    }

    public static String getCategoryZipPathPrefix(Context context, String category, String idString) {
        // Same path as getZipPath without the ".zip" extension.
        return context.getFilesDir() + "/dhq/ZIPS/cat" + category + idString;
    }

}
