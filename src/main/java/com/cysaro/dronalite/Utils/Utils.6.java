package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.MPinActivityNew;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.SlidesVO;
import com.cysaro.wipro.R;

import dhq__.callbacks.DownloadCallback;
import dhq__.common.AppState;
import dhq__.common.DialogHelper;
import dhq__.common.NavigationHelper;
import app.config.AppConfig;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.imagefetch.ImageFetcher;
import dhq__.imageloader.ImageLoader;
import app.net.ApiClient;
import dhq__.network.ContentSyncTask;
import app.download.VideoDownloadManager;
import dhq__.work.WorkScheduler;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static final String logTag;
    public static Activity currentActivity;
    public static long lastActionTime;

    public static boolean stateFlag;

    /**
     * TO Find the Category with category ID and return the reference for that category*
     */
    public static CategoryVO findCategory(ArrayList<CategoryVO> categories, String id) {
        CategoryVO returnCategory = null;
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getCategoryId().equals(id)) {
                    returnCategory = categories.get(i);

                    break;

                }
            }
        }
        return returnCategory;
    }

    /**
     * To queue a video download*
     */
    public static void queueVideoDownload(String path, String cid, DataVO dataVO, Context context, DownloadCallback callback, int index) {
        // The record is inserted once per cid, so repeated calls do not add duplicates. The
        // download only starts when canUseSeamlessData allows it; otherwise the record stays
        // queued.
        boolean value = DownloadDatabase.getInstance().isRecordPresent(cid, "video_downloading_table", "_videocid");
        if (!value) {

            DownloadDatabase.getInstance().insertVideoDownload(cid, "-1", "true", path);
        }
        if (canUseSeamlessData(context))
            new VideoDownloadManager(context).startDownload(callback, cid, DownloadDatabase.getInstance().getVideoDownloadInfo(cid), path, dataVO, index);
    }

    /**
     * To Find a category and if the contains sub-category,to get the reference of that sub category*
     */
    public static CategoryVO findCategoryOrSelf(CategoryVO categoryVO, String id) {
        CategoryVO categoryVO1 = getDetailsForSuffix(categoryVO, id);
        if (categoryVO1 != null)
            return categoryVO1;
        else return categoryVO;
    }

    public static ArrayList<CategoryVO> getActionCategories(MetaVO metadata, String postname) {
        ArrayList<CategoryVO> categories = new ArrayList<CategoryVO>();
        ArrayList<CategoryVO> filterCategories = filterCategoriesByName(metadata.getActionarray(), postname);
        categories.addAll(filterCategories);
        return categories;
    }

    /**
     * The selected child's version wins whenever it is non-null; otherwise the parent's version is
     * used.
     */
    public static String getOldVersion(CategoryVO categoryVO, CategoryVO selectedChildCategory) {
        String versionCode = categoryVO.getOldZipVersionCode();
        String selectedZipVersion = null;
        try {
            if (selectedChildCategory != null)
                selectedZipVersion = selectedChildCategory.getOldZipVersionCode();
        } catch (Exception ex) {

            logException(ex, "fnGetOldVersion", "Utils");
        }
        if (selectedZipVersion != null) {
            versionCode = selectedZipVersion;
        }

        return versionCode;
    }



    public static void loadSlideThumbnail(Context context, SlidesVO slidesVO, DataVO dataVO, int CategoryId, ImageLoader imageLoader) {
        ImageThumbLayout imageThumbLayout = new ImageThumbLayout(context);
        imageThumbLayout.setLabel("");
        ImageLoader imageLoader1 = new ImageLoader(context);
        imageLoader1.setDataVO(dataVO);
        imageLoader1.loadThumbnail(imageThumbLayout, slidesVO.getId(), slidesVO.getSlideImageUrl(), slidesVO.getIndex(), 0, 0, CategoryId, false, 0, true);
    }

    /**
     * pathOnphone is appended unseparated. For example, ca "12", version "3" and "/index.html"
     * give <files>/dhq/ZIPS/cat12_3/index.html.
     */
    public static String getZipPath2(Context context, String ca, String version, String pathOnphone) {
        String zfile2 = "";
        zfile2 = context.getFilesDir() + "/dhq/ZIPS/" + "cat" + ca;
        zfile2 += "_" + version + pathOnphone;
        return zfile2;
    }

    /**
     * Tries each environment entry in order and stops at the first with a positive size. If none
     * is positive, the size of the last entry is returned. An empty or null list measures the ""
     * entry.
     */
    public static double getEnvValue(Context context, CategoryVO categoryVO, String originalVersion, String selectedVersion) {
        ArrayList<String> env = categoryVO.getEnvList();
        double value = 0.0;
        if (env != null && !env.isEmpty()) {
            for (int i = 0; i < env.size(); i++) {
                value = getFileOrFolderSize(context, categoryVO, originalVersion, env.get(i));
                if ((env.get(i).equals("") && value > 0) || value > 0) {
                    break;
                }
            }
        } else
            value = getFileOrFolderSize(context, categoryVO, originalVersion, "");
        return value;
    }

    public static void loadGalleryThumbnail(Context context, GalleryImagesVO galleryImagesVO, DataVO dataVO, int CategoryId, ImageLoader imageLoader) {
        ImageThumbLayout imageThumbLayout = new ImageThumbLayout(context);
        imageThumbLayout.setLabel("");
        ImageLoader imageLoader1 = new ImageLoader(context);
        imageLoader1.setDataVO(dataVO);
        imageLoader1.loadThumbnail(imageThumbLayout, galleryImagesVO.getId(), galleryImagesVO.getImage_thumb_url(), galleryImagesVO.getIndex(), 0, 0, CategoryId, false, 0, true);
    }

    /**
     * Returns true only when a resolving activity declares both a data authority and a data path.
     * Handlers that match by scheme alone, such as a general browser, are skipped. A
     * RuntimeException from the package manager yields false.
     */
    public static boolean hasSpecializedHandler(Context context, Intent i) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> handlers = pm.queryIntentActivities(i,
                    PackageManager.GET_INTENT_FILTERS);

            if (handlers == null || handlers.size() == 0) {
                // no handlers
                return false;
            }

            // look for a handler whose filter declares data authorities and paths
            for (ResolveInfo resolveInfo : handlers) {
                IntentFilter filter = resolveInfo.filter;
                // filter is filled only because GET_INTENT_FILTERS was requested above.
                if (filter == null || filter.countDataAuthorities() == 0
                        || filter.countDataPaths() == 0) {
                    continue;
                }
                if (resolveInfo.activityInfo == null) {
                    continue;
                }

                return true;
            }

        } catch (RuntimeException e) {
            Log.e(logTag,
                    "Runtime exception while getting specialized handlers");
        }
        // didn't find any specialized handlers
        return false;
    }

    /**
     * Returns "offline", "timedout" or "wrongsettings" unprocessed; "0" and "1" are returned
     * without calling the handler; "A", "D", "AD" and "L" pass through, and "2" is mapped to "DA".
     * A "module" response returns the whole JSON text. Only non-null results reach
     * handleContentResponse.
     */
    public static String fetchContent(String request, Context context, boolean isFromBackGround) {
        String response = null;
        try {
            if (!canUseSeamlessData(context)) {
                return "offline";
            }
            String result = new ApiClient(context).sendRequest(request, "GetContent.aspx", 9055);
            if (result != null) {
                if (result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("wrongsettings")) {
                    return result;
                }
                JSONObject object = new JSONObject(result);
                if (object.has("module")) {
                    // A single malformed module, for example a null content_json, ends the loop
                    // through this catch, so later modules are not marked. The full response is
                    // still returned.
                    try {
                        JSONArray modules = object.getJSONArray("module");
                        if (modules != null) {
                            for (int i = 0; i < modules.length(); i++) {
                                JSONObject module = modules.getJSONObject(i);
                                if (module.has("content_json")) {
                                    JSONObject contentJson = module.optJSONObject("content_json");
                                    // Skips empty cids and the literal strings "NA" and "null" so
                                    // that no placeholder ids are marked for update.
                                    if (contentJson.has("cid") && !contentJson.optString("cid").equals("")
                                            && !contentJson.optString("cid").equalsIgnoreCase("NA")
                                            && !contentJson.optString("cid").equalsIgnoreCase("null")) {
                                        DownloadDatabase.getInstance().markContentForUpdate(contentJson.optString("cid"));
                                    }
                                }
                                if (module.has("noti_json")) {
                                    JSONObject notiJson = module.optJSONObject("noti_json");
                                    if (notiJson.has("noti_for_content")) {
                                        JSONObject notiForContent = notiJson.optJSONObject("noti_for_content");
                                        if (notiForContent != null && !notiForContent.optString("cid").equals("")
                                                && !notiForContent.optString("cid").equalsIgnoreCase("NA")
                                                && !notiForContent.optString("cid").equalsIgnoreCase("null")) {
                                            DownloadDatabase.getInstance().markContentForUpdate(notiForContent.optString("cid"));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                        // malformed module entries are skipped
                    }
                    response = result;
                } else if (object.has("resp")) {
                    String resp = object.getString("resp");
                    if (resp.equalsIgnoreCase("0") || resp.equalsIgnoreCase("1")) {
                        return resp;
                    }
                    if (resp.equalsIgnoreCase("A") || resp.equalsIgnoreCase("D") || resp.equalsIgnoreCase("AD")
                            || resp.equalsIgnoreCase("L")) {
                        response = resp;
                    } else if (resp.equalsIgnoreCase("2")) {
                        response = "DA";
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            logException(ex, "", "");
            return response;
        }
        try {
            if (response != null) {
                handleContentResponse(response, AppState.getInstance().getDeviceId(context), context, isFromBackGround, false);
            }
            return response;
        } catch (Exception ex) {
            System.out.println(ex.toString());
            logException(ex, "", "");
            return response;
        }
    }

    public static void openWebPage(Activity context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, ActionButtonWebview.class);
            intent.putExtra("tnc", true);
            intent.putExtra("url", url);
            intent.putExtra("title", "");
            intent.putExtra("actionbuttonscreentype", 1);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    /**
     * A null category shows a toast instead of routing.
     */
    public static void launchMicroAppShortcut(Context context, CategoryVO categoryVO) {
        if(categoryVO!=null){
            Intent intent=new Intent(context, ActionButtonWebview.class);
             routeCategoryClick(context,intent,categoryVO);
        }else{
            Toast.makeText(context, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
        }



    }


    /**
     * 1 is portrait, 2 is landscape, and any other value lets the system choose. Context must be
     * an Activity.
     */
    public static void setOrientation(Context context, int orientation) {
        if (orientation == 1) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == 2) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static void cancelNotificationWorker() {
        try {
            // The tag must match the one used when the worker was scheduled, or nothing is
            // cancelled.
            WorkScheduler.getInstance().cancelWork("notification_worker");
            Log.d("ddd", "work manager canceled");

        } catch (Exception ex) {
            logException(ex, "cancelWorkerForNotifications"
                    , "Utils");
        }
    }


    /**
     * Resolves the server status into one code: the "auth" key wins over "uid"; if the response is
     * not JSON, the raw text itself is used as the code.
     */
    public static String handleUidResponse(String response, String imei, final Context context, boolean isFromBackGround, boolean fromRegister) {
        String superAdmin = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
        String uid = response;

        try {
            String temp = "";
            temp = temp + response;
            JSONObject jarray = new JSONObject(temp);
            if (jarray.has("auth")) {
                uid = jarray.getString("auth");
            } else if (jarray.has("uid"))
            {
                uid = jarray.getString("uid");
            }

        } catch (JSONException ex) {
            logException(ex, "", "");
        }
        try {
            ApiClient mApiClient = new ApiClient(context);
            if (uid.equalsIgnoreCase("A") || uid.equalsIgnoreCase("AD") || uid.equalsIgnoreCase("D")) {  //Suspended account
                openLoginActivity(context);
                String notifBody = context.getResources().getString(R.string.msgbox_description_account_expired);
                if (superAdmin.isEmpty() || superAdmin.equals(""))
                    notifBody += context.getResources().getString(R.string.default_support_id);
                else
                    notifBody += superAdmin;

                saveNotification(notifBody, 18,
                        context.getResources().getString(R.string.msgbox_title_account_expired), true, 0);
                return "activitydestroyed";
            } else if (uid.equalsIgnoreCase("DA")) {  //log out data and open login screen
                AppState.getInstance().setLoggingOut(true);
                logOutUser(context, true);
                openLoginActivity(context);
                return "activitydestroyed";
            } else if (uid.equalsIgnoreCase("L")) {  //Log out account
                DownloadDatabase.getInstance().deleteNotifications("18");
                logError(272, "RESP: " + uid, imei, context, null);
                // Context is only cast to Activity when not running in the background, so
                // background callers may pass any Context here.
                if (!isFromBackGround && !((Activity) context).isFinishing()) {
                    AppState.getInstance().getMetaVO().getUserVO().setLogout(true);
                    DownloadDatabase.getInstance().saveMetaVO(AppState.getInstance().getMetaVO());
                    DialogHelper.showMessageDialog(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.logout_successfull)
                            , 26, 0, false, "");
                }
                return "activitydestroyed";
            } else if (Integer.parseInt(uid) != -1) {
                logMessage("d", "Got Uid Step-1", "Recieved Uid");
                if (fromRegister) {
                    DownloadDatabase.getInstance().updateColumn(imei, "true", "user_id_table", "deviceRegistered",
                            "device_id");
                    logMessage("d", "Got Uid Step-2", "Saved Uid In DB");
                }
                DownloadDatabase.getInstance().updateColumn(imei, uid, "user_id_table", "user_id",
                        "device_id");
                logMessage("d", "Got Uid Step-3", "Updated Uid In DB");
                AppState.getInstance().setUserId(uid);
                DownloadDatabase.getInstance().deleteNotifications("18");
                logMessage("d", "Got Uid Step-4", "Deleted All Notifications In DB : background == " + isFromBackGround);
                // Foreground path: opens the login screen and finishes the current Activity.
                // Background path: only saves content state and leaves the UI alone.
                if (!isFromBackGround) {
                    logMessage("d", "Got Uid Step-6", "Running activity info got" + getTopActivityClassName(context));
                    if (!fromRegister) {
                        logMessage("d", "Got Uid Step-8", "Else section Register value == " + fromRegister + "finish Activity == faslse");
                        openLoginScreen(context, mApiClient, false);
                    } else {
                        logMessage("d", "Got Uid Step-7", "Register value == " + fromRegister + "finish Activity == true");
                        openLoginScreen(context, mApiClient, true);

                    }
                    broadcastAction("finish_testimonial", context, null);
                    logMessage("d", "Got Uid Step-9", "finished activity == ");
                    ((Activity) context).finish();
                } else {
                    logMessage("d", "Got Uid Step-5", "Not Is background and fetchcontent called == " + isFromBackGround);
                    saveContentValue(context, imei, uid);
                }
                return null;
            } else {
                logError(272, "UID: " + uid, imei, context, null);
                return null;
            }

        } catch (Exception ex) {
            logError(272, "UID:" + uid + "Error:" + ex, imei, context, ex);
            logException(ex, "", "");
            return null;
        } catch (Error e) {
            System.out.println(e.toString());
            return null;
        }
    }



    public static void openLoginScreen(Context context, ApiClient mApiClient, boolean finishActivity) {
        if (AppConfig.crashReportingEnabled) {
            mApiClient.registerDevice(context, false);
            Intent intent = new Intent(context, MPinActivityNew.class);

            final Activity activity = (Activity) context;
            // Carries the shortcut action and app id over to the MPIN screen, so a launch from a
            // micro-app shortcut still opens that app after login.
            if (activity.getIntent().getAction()!=null&&activity.getIntent().getAction().equalsIgnoreCase("shortcut_open_microapp")) {
                intent.setAction("shortcut_open_microapp");
                intent.putExtra("shortcut_app_id",activity.getIntent().getStringExtra("shortcut_app_id"));
                intent.putExtra("shortcut_click",true);
            }

            context.startActivity(intent);


            activity.finish();
        } else {
            if (AppState.getInstance().getMetaVO() != null) {

                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromPassword", true);
                // With MPIN enabled the task is cleared, so Back cannot return to screens from
                // before login.
                if (AppState.getInstance().getMetaVO().getApplicationVO().isMpinEnabled()) {
                    Intent intent = NavigationHelper.getLandingIntent(context, bundle, true);
                    intent.putExtra("fromSignIn", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);

                    ((Activity) context).finish();
                } else {
                    Intent intent = NavigationHelper.getLandingIntent(context, bundle, true);
                    startActivityNewTask(context, intent, true);
                }

            }


            // After this branch runs, the background sync flag is always true.
            if (!BackGroundContentReciever.syncInProgress)
                BackGroundContentReciever.syncInProgress = true;
        }
    }

    /**
     * Runs off the calling thread, warming the image cache at 500x500.
     */
    public static void loadImageAsync(Activity context, String s) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ImageFetcher.forActivity(context).load(s)
                        .prefetch(500, 500);
            }
        });
    }

    /**
     * CLEAR_TOP|SINGLE_TOP reuses an existing instance and removes the activities above it. Launch
     * failures are only printed.
     */
    public static void startActivityNewTask(Context context, Intent intent, boolean finish) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            if (finish) {
                ((Activity) context).finish();
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }


    /**
     * directory must start with "/" because it is appended directly to the canonical path. Returns
     * "" on IOException.
     */
    public static String getCanonicalFilePath(String directory, Context context, String filename) {
        try {
            return context.getFilesDir().getCanonicalPath() + directory + "/" +
                    filename;
        } catch (IOException e) {
            logMessage("e", logTag, "getFileNameFromMemory: ");
            return "";
        }
    }

    public static File getImageFile(String standardWebsite, Context context, String fileName, String categoryId) {
        // categoryId is joined without a separator: "5" gives <files>/dhq/Images5. The mkdirs
        // result is not checked.
        File dir = new File(context.getFilesDir() + "/dhq/Images" + categoryId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = null;
        try {
            String pathImages = dir.toString();
            file = new File(pathImages, fileName);
        } catch (Exception e) {
            logException(e, "", "");
        }
        return file;
    }

    public static void writeLogFile(String toPrint, String logFile, boolean append, Context context) {

        File mediaStorage = context.getFilesDir();
        File mFile = new File(mediaStorage, "/dhq/" + logFile);
        if (!mFile.exists()) {
            mFile = getFileInDir("/dhq", context, logFile);
        }


        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(mFile, append));
            writer.write(toPrint);
            writer.newLine();
            writer.close();
        } catch (IOException e) {
            logException(e, "", "");
        }

    }

    /**
     * Integer division truncates at each step, for example 1,572,864 bytes is 1536 KB, which gives
     * 1 MB. Anything under 1,048,576 bytes gives 0.
     */
    public static long bytesToMb(long totalSize) {
        long kb = totalSize / 1024;
        long mb = (kb != 0 ? kb / 1024 : kb);
        return mb;
    }

    /**
     * Moves rather than copies: each source is deleted once handled, including after an exception.
     * Files are opened in append mode, so an existing destination file gains the new bytes after
     * its old content. Both paths return true.
     */
    public static boolean copyRecursively(File from, File mdir) {
        try {
            if (!from.isDirectory()) {
                File parentFile = mdir.getParentFile();
                if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                    throw new IOException("Cannot create dir " + parentFile.getAbsolutePath());
                }

                InputStream in = new FileInputStream(from);
                OutputStream out = new FileOutputStream(mdir, true);
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } else {
                if (!mdir.exists() && !mdir.mkdirs()) {
                    throw new IOException("Cannot create dir " + mdir.getAbsolutePath());
                }

                // Each nested call deletes its own source, so by the time the outer
                // deleteRecursive runs, this directory already holds nothing that was copied.
                for (String file : from.list()) {
                    copyRecursively(new File(from, file), new File(mdir, file));
                }
            }
            deleteRecursive(from);
            return true;
        } catch (Exception e) {
            deleteRecursive(from);
            return true;
        }
    }

    /**
     * Context must be an Activity. Returns false for any launch flagged fromSignIn; otherwise true
     * only when elapsed is strictly greater than the limit.
     */
    public static boolean isFreshSignIn(long elapsed, long minimumOfflinehours, Context context) {
        Bundle extras = ((Activity) context).getIntent().getExtras();
        boolean fromSignInFlag = false;
        if (extras != null) {
            fromSignInFlag = extras.getBoolean("fromSignIn", false);
        }

        return !fromSignInFlag && elapsed > minimumOfflinehours;
    }

    /**
     * Widening to long before multiplying avoids int overflow, for example 90 seconds is 90000 ms.
     */
    public static long secondsToMillis(int seconds) {
        long millis = TimeUnit.SECONDS.toMillis(seconds);
        return millis;
    }

    /**
     * Order matters: clearing the time-changed flag while online must happen before the
     * offline-limit check reads those preferences.
     */
    public static void handleAppResume(Context context, SharedPreferences sp, boolean isNotify) {
        try {
            // Checking network and changing time flag
            if (isNetworkConnected(context)) {
                SharedPreferences timeChangedPrefs = context.
                        getSharedPreferences("timeChangedDialog", Context.MODE_PRIVATE);

                setTimeChangedFlag(context, timeChangedPrefs, false);
            }
            boolean isOfflineLimitCrossed = isOfflineLimitExpired(context, getTimeChangedDialogPrefs(context));
            if (isOfflineLimitCrossed) {
                DialogHelper.showMessageDialog(context,
                        context.getResources().getString(R.string.systemmessage),
                        context.getResources().getString(R.string.offlinelimitexpired), 20, 0, false, "");
            }

            boolean isAppInBackground = sp.getBoolean("isAppInBackground", false);
            if (isAppInBackground) {
                String superAdmin = AppState.getInstance().getDeviceId(context);
                String mpinStored = DownloadDatabase.getInstance().getUserId(superAdmin);

                // The flag is used once: when set, it is cleared and the MPIN screen is skipped
                // for this resume only.
                if (AppConfig.telemetryEnabled) {
                    AppConfig.telemetryEnabled = false;
                } else if (mpinStored != null && mpinStored.length() > 0) {
                    logMessage("e", "Mpin:", "fromBackground screen");
                    Intent intent = new Intent(context, MPinActivityNew.class);
                    if (isNotify) {
                        context.startActivity(intent);
                    } else {
                        startActivityNewTask(context, intent, false);
                    }
                }
                checkOfflineLimit(context);

                int densityBucket = getDensityBucket(context);
                AppState.getInstance().setDensityBucket(densityBucket);
                SharedPreferences.Editor editor = sp.edit();
                // clear() drops every key in this preferences file, not only the background flag,
                // before it is written back as false.
                editor.clear();
                editor.putBoolean("isAppInBackground", false);
                editor.commit();

                // refresh the registration when more than 6 hours have passed
                long lastUserRegisterRefresh = DownloadDatabase.getInstance().getLastRefreshTime(2);
                // 21600000 ms is 6 hours; registration is refreshed only when the elapsed time is
                // strictly greater.
                long elapsedTimeConfigRefresh = getElapsedMillis(context, lastUserRegisterRefresh, 21600000L);
                if (elapsedTimeConfigRefresh > 21600000L) {
                    ApiClient apiClient = new ApiClient(context);
                    apiClient.registerDevice(context, false);
                }

                AppSessionTracker.startSession(context);
                ensureMetaVo();

                String superAdminId = DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
                AppState.getInstance().setUserId(superAdminId);
                AppState.getInstance().setFetchingContent(false);
                new ContentSyncTask(context, null).execute(false);
            }
        } catch (Exception ex) {
            logException(ex, "getPauseResumeInfoFromPreferences",
                    "Utils");
        }
    }

    /**
     * Defaults to true when the key is absent; false is returned only if reading the preference
     * throws.
     */
    public static boolean isDownloadOnCellularAllowed(Context context, SharedPreferences mPrefs) {
        boolean isDownloadOnCellularAllowed = false;
        try {
            isDownloadOnCellularAllowed = mPrefs.getBoolean("isDownloadOnCellular", true);

        } catch (Exception ex) {
            logException(ex, "getDownloadOnCellularInSharedPreferences",
                    "Utils");
        }
        return isDownloadOnCellularAllowed;
    }

    public static void setAutoPushServiceEnabled(SharedPreferences mPrefs, boolean value) {
        try {
            SharedPreferences.Editor ed = mPrefs.edit();
            // clear() removes every other key in this preferences file, so after this call the
            // file holds only isAutoPushServiceEnabled.
            ed.clear();
            ed.putBoolean("isAutoPushServiceEnabled", value);
            ed.commit();
        } catch (Exception ex) {
            logException(ex, "setAutoPushServiceInSharedPreferences",
                    "Utils");
        }
    }

}
