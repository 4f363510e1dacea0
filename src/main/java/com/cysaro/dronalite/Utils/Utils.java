package com.cysaro.dronalite.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import androidx.work.ExistingPeriodicWorkPolicy;
import com.cysaro.dronalite.ChineseRomsPush.NotificationWorker;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.services.MediaPlayerService;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.SeamlessDataVO;
import com.cysaro.wipro.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import dhq__.core.AppState;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import app.net.ApiClient;
import app.net.Stopwatch;
import dhq__.q1.h;
import dhq__.q1.k;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import okhttp3.MediaType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static final String logTag = "Utils";
    public static Activity currentActivity;
    public static String cachedText = "";
    public static String pendingText = "";
    public static String lastText = "";
    public static boolean isInitialized;
    public static Bitmap cachedBitmap;
    public static long startTime;
    public static long endTime;
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    public static int pendingCount = 0;
    public static int retryCount = 0;
    public static boolean isDownloading = false;
    public static boolean isSyncing = false;
    public static boolean isRefreshing = false;
    public static MetaVO metaVO = new MetaVO();
    public static boolean isDialogShowing = false;
    public static boolean isMigrating = false;
    public static final ArrayList<CategoryVO> categories = new ArrayList<>();
    public static boolean isNotificationOpened = false;
    public static boolean isDeepLinkPending = false;
    public static boolean isFromNotification = false;
    public static long lastUpdateTime = 0L;

    /*
     * Checks whether downloads may use the current network, based on the
     * Wi-Fi-only and roaming settings, and records the connected Wi-Fi network.
     */
    public static boolean canUseSeamlessData(Context context) {
        boolean canUseSeamlessData = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // The Wi-Fi NetworkInfo is dereferenced directly. Any exception in this block lands in
            // the catch below and makes the result false.
            NetworkInfo.State netStatewifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            String uid = AppState.getInstance().getDeviceId(context);
            if (activeNetwork != null && activeNetwork.isConnected()) {
                if (netStatewifi.equals(NetworkInfo.State.CONNECTED) || netStatewifi.equals(NetworkInfo.State.CONNECTING)) {
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifi.getConnectionInfo();
                    int ip = wifiInfo.getIpAddress();

                    // The int IP address is turned into a string and parsed back only to take its
                    // absolute value, so the id is never negative for ordinary values; for
                    // example, -5 becomes "5". Two addresses that differ only in sign share one
                    // id.
                    String wid = ip + "";
                    wid = Math.abs(Integer.parseInt(wid)) + "";


                    // Each Wi-Fi id is stored with its SSID only once; later visits to the same
                    // network add no row.
                    if (!DownloadDatabase.getInstance().recordExists(wid, "seamless_data_table", "wifi_id")) {
                        SeamlessDataVO seamlessDataVO = new SeamlessDataVO();
                        seamlessDataVO.setIpAddress(wid);
                        seamlessDataVO.setSSID(wifiInfo.getSSID());
                        DownloadDatabase.getInstance().insertSeamlessData(seamlessDataVO);
                    }

                    // The Wi-Fi id is recorded whenever Wi-Fi is connected or connecting, even if
                    // downloads end up disallowed below.
                    AppState.getInstance().setWifiId(wid);
                }

                // With Wi-Fi-only on, a non-Wi-Fi network is refused outright. On Wi-Fi (connected
                // or connecting), roaming is checked only when roaming is not allowed.
                if (DownloadDatabase.getInstance().isWifiOnlyEnabled(uid)) {
                    if (netStatewifi.equals(NetworkInfo.State.CONNECTED) || netStatewifi.equals(NetworkInfo.State.CONNECTING)) {
                        if (DownloadDatabase.getInstance().isRoamingAllowed(uid))
                            canUseSeamlessData = true;
                        else
                            canUseSeamlessData = !activeNetwork.isRoaming();
                    } else
                        canUseSeamlessData = false;
                } else {
                    // With Wi-Fi-only off, any connected network qualifies if roaming is allowed;
                    // otherwise the network qualifies only when it is not roaming.
                    if (DownloadDatabase.getInstance().isRoamingAllowed(uid))
                        canUseSeamlessData = true;
                    else if (DownloadDatabase.getInstance().isWifiOnlyEnabled(uid))
                        canUseSeamlessData = false;
                    else {
                        canUseSeamlessData = !activeNetwork.isRoaming();
                    }
                }
            } else {
                canUseSeamlessData = false;
            }
        } catch (Exception e) {
            logException(e, "", "");
            canUseSeamlessData = false;
        }
        // Only a positive result updates the stored network info; a false result leaves it as it
        // was.
        if (canUseSeamlessData) {
            DownloadDatabase.getInstance().updateNetworkInfo(context, 1, true);
        }
        return canUseSeamlessData;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A Wi-Fi connection that is still connecting counts as connected, as in
        // canUseSeamlessData.
        return (mWifi.isConnected() || mWifi.getState().equals(NetworkInfo.State.CONNECTING));
    }

    /**
     * This method checks the top most visible activity is of this application.
     */

    public static boolean isAppInForeground(Context context) {

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String componentInfo = "";
        if (mActivityManager != null) {
            // Only the top task is inspected, and its package is matched by substring, so any
            // package name containing this text counts as the app.
            componentInfo = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        if (componentInfo != null) {
            return componentInfo.contains("com.cysaro.wipro");
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static boolean isScreenOn2(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;

        // isInteractive is used on API 20 and above, and the older isScreenOn below that.
        if (getSdkVersion() >= Build.VERSION_CODES.KITKAT_WATCH)
            isScreenOn = pm.isInteractive();
        else
            isScreenOn = pm.isScreenOn();
        return isScreenOn;
    }

    public static JSONObject getUidJson(Context context) {
        JSONObject jsonObject = new JSONObject();

        try {
            String uid = AppState.getInstance().getDeviceId(context);
            // The masked uid is sent, not the raw device id.
            jsonObject.put("uid", DownloadDatabase.getInstance().getMaskedUid(uid));
            jsonObject.put("channel_id", DownloadDatabase.getInstance().getChannelId(uid, context));
        } catch (JSONException e) {
            logException(e, "", "");
        }
        return jsonObject;
    }

    public static JSONObject getMigratedInfoJson(Context context) {
        // {"type":"getMigratedInfo","data":{"old_uid":...}}
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonDataObj = new JSONObject();
        try {
            String uid = AppState.getInstance().getDeviceId(context);
            jsonDataObj.put("old_uid", DownloadDatabase.getInstance().getMaskedUid(uid));
            jsonObject.put("type", "getMigratedInfo");
            jsonObject.put("data", jsonDataObj);
            // Every JSON builder here returns the object even after a JSONException, holding
            // whatever fields were put before it; none returns null.
            return jsonObject;
        } catch (JSONException e) {
            logException(e, "", "");
        }
        return jsonObject;
    }

    public static JSONObject getDeviceInfoJson(Context context) {
        JSONObject jsonObject = new JSONObject();
        String appName;
        try {
            String uid = AppState.getInstance().getDeviceId(context);
            String maskedUid = DownloadDatabase.getInstance().getMaskedUid(uid);
            DownloadDatabase.getInstance().getChannelId(uid, context);
            appName = context.getResources().getString(R.string.app_name);

            jsonObject.put("uid", maskedUid);
            // channel_id is always the literal "5" in this payload.
            jsonObject.put("channel_id", "5");
            // This payload carries the raw device id next to the masked uid.
            jsonObject.put("device_id", uid);
            jsonObject.put("device_type", "Android");
            jsonObject.put("app_name", appName);

        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return jsonObject;
    }

    // {"type":"getMigratedContent","data":{"uid":...,"channel_id":...,"old_cid":[...]}}

    public static JSONObject getMigratedContentJson(Context context) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonDataObj = new JSONObject();
        try {
            String uid = AppState.getInstance().getDeviceId(context);
            String maskedUid = DownloadDatabase.getInstance().getMaskedUid(uid);
            String channelObj = DownloadDatabase.getInstance().getChannelId(uid, context);
            ArrayList<String> cids = DownloadDatabase.getInstance().getOldContentIds();
            JSONArray array = new JSONArray();
            // Old content ids keep their database order in the array; an empty list sends an empty
            // "old_cid" array.
            for (int i = 0; i < cids.size(); i++) {
                array.put(cids.get(i));
            }
            jsonDataObj.put("uid", maskedUid);
            jsonDataObj.put("channel_id", channelObj);
            jsonDataObj.put("old_cid", array);
            jsonObject.put("type", "getMigratedContent");
            jsonObject.put("data", jsonDataObj);
        } catch (JSONException e) {
            logException(e, "", "");
        }
        return jsonObject;

    }

    public static JSONObject getUidOnlyJson(Context context) {
        JSONObject jsonObject = new JSONObject();

        try {
            String uid = AppState.getInstance().getDeviceId(context);
            String mUid = DownloadDatabase.getInstance().getMaskedUid(uid);
            jsonObject.put("uid", mUid);
        } catch (JSONException e) {
            logException(e, "", "");
        }

        return jsonObject;
    }


    /*------------------------------------FIREBASE FCM REGISTRATION---------------------------------------*/


    public static void checkFcmRegistration(Context context) {
        if (checkPlayServices(context)) {
            String registrationId = getRegistrationId(context);
            String storedToken = DownloadDatabase.getInstance().getFcmToken(AppState.getInstance().getDeviceId(context));
            // An empty id, whether missing or from an older app version, triggers a background
            // token fetch. Otherwise the id is re-sent only when it differs, ignoring case, from
            // the token kept in the database.
            if (registrationId.isEmpty()) {
                registerInBackground(context);
            } else {
                if (!storedToken.equalsIgnoreCase(registrationId)) {
                    registerFcmToken(context, registrationId);
                }
            }
        } else {
            logMessage("i", "FCMRegister", "No valid Google Play Services APK found.");
        }
    }

    /**
     * Fetches the FCM registration token in the background and registers it.
     */
    public static void registerInBackground(final Context context) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                // A one-element array lets the inner listener assign the token.
                final String[] token = {""};

                // getToken completes asynchronously, so the listener runs later; the AsyncTask
                // only takes the call itself off the calling thread.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {

                                try {

                                    // On failure the token is only logged; nothing is registered
                                    // and the unsuccessful state is kept.
                                    if (!task.isSuccessful()) {
                                        Log.w(logTag, "Fetching FCM registration token failed", task.getException());
                                        return;
                                    }

                                    // Get new FCM registration token
                                    token[0] = task.getResult();

                                    logMessage(logTag, "token", "received");
                                    // The token is registered before the unsuccessful state is
                                    // dismissed.
                                    registerFcmToken(context, token[0]);
                                    dismissUnsuccessfulState(context, token[0]);

                                } catch (Exception e) {
                                    logException(e, "registerInBackground", logTag);
                                }

                            }
                        });
            }
        });

    }


    public static void sendAppTimeSpentOnScreenSleep(final Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Time spent is reported only when the screen is off; otherwise nothing happens.
            if (!pm.isScreenOn()) {
                Utils.stopAppTimer(context);
            }
        } catch (Exception e) {
            logException(e, "sendAppTimeSpentOnScreenSleep", context.getClass().getSimpleName());
        }
    }

    public static void setWorkerForNotifications(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("enable_auto_push_service_check_pref", Context.MODE_PRIVATE);
            if (isAutoPushEnabled(sharedPreferences)) {
                k workManager = k.a();
                h notificationWorkerRequest = (h) new h.a(
                        NotificationWorker.class,
                        2, TimeUnit.HOURS).a();

                // The work is named "notification_worker" with the KEEP policy and a two-hour
                // interval set above. Nothing is scheduled unless auto push is enabled in the
                // "enable_auto_push_service_check_pref" preferences.
                workManager.a("notification_worker", ExistingPeriodicWorkPolicy.KEEP, notificationWorkerRequest);
                Log.d("ddd", "work manager set");
            }
        } catch (Exception e) {
            logException(e, "setWorkerForNotifications", Utils.class.getSimpleName());
        }
    }


    public static void openLoginActivity(Context context) {
        Intent intent = new Intent(context, DronaLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("finishTestimonial", true);
        context.startActivity(intent);
    }

    /**
     * The session is ended even when no timer is running; the report below is sent only when a
     * timer exists.
     */
    public static void stopAppTimer(Context context) {
        try {
            AppSessionTracker.endSession(context);
            if (AppState.getInstance().getAppTimer() != null) {
                // Elapsed seconds are read before the timer is stopped and cleared below.
                String timeSpentInSeconds = "" + AppState.getInstance().getAppTimer().getElapsedSeconds();

                JSONObject jsonObject = new JSONObject();
                JSONObject jsonDataObj = new JSONObject();

                try {
                    jsonDataObj.put("uid", DownloadDatabase.getInstance().getMaskedUid(AppState.getInstance().getDeviceId(context)));
                    jsonDataObj.put("channel_id", DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(context), context));
                    jsonDataObj.put("time_spent", timeSpentInSeconds);
                    jsonObject.put("type", "app");
                    jsonObject.put("data", jsonDataObj);

                } catch (JSONException e) {
                    logException(e, "stopAppTimer", Utils.class.getSimpleName());
                }

                ApiClient apiClient = new ApiClient(context);
                // The request is sent even if building the JSON failed partway; in that case the
                // body holds only the fields put before the failure.
                apiClient.sendRequest(context, jsonObject.toString(), "TimeSpent.aspx", false, 276);
                AppState.getInstance().getAppTimer().stop();
                // Clearing the timer lets the next initAppTimer call start a new one. initAppTimer
                // does nothing while a timer is still set.
                AppState.getInstance().setAppTimer((Stopwatch) null);
            }
        } catch (Exception e) {
            logException(e, "stopAppTimer", Utils.class.getSimpleName());
        }
    }


    public static void stopMediaService(final Context context) {
        try {
            ServiceConnection mediaServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
                    MediaPlayerService mMediaService = binder.getService();
                    if (mMediaService.isPlaying()) {
                        mMediaService.stopPlayback();
                        mMediaService.stopForeground(true);
                    }
                    // Unbinding from inside the callback makes this a one-shot connection.
                    context.unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };

            Intent mediaServiceIntent = new Intent(context, MediaPlayerService.class);
            // BIND_AUTO_CREATE creates the service if it is not running. The connection then stops
            // playback only when something is playing, and unbinds itself.
            context.bindService(mediaServiceIntent, mediaServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ignored) {

        }
    }

    public static void unregisterFromFcm(final Context context) {
        if (checkPlayServices(context)) {
            String registrationId = getRegistrationId(context);

            // The instance id is deleted only when a registration id for the current app version
            // exists.
            if (!registrationId.isEmpty()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            FirebaseInstanceId.getInstance().deleteInstanceId();
                        } catch (Exception e) {
                            Utils.logException(e, "unregisterFromFCM", Utils.class.getSimpleName());
                        }
                        return null;
                    }
                }.execute();
            }
        } else {
            logMessage("i", "FCMRegister", "No valid Google Play Services APK found.");
        }
    }

    public static Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

    public static void finishDialogActivities(Activity currentActivity) {

        for (int i = 0; i < AppState.getInstance().getGreetingDialogActivities().size(); i++) {
            // Every element of these lists is cast to DialogThemeActivity; any other type throws
            // ClassCastException. Null entries are skipped.
            DialogThemeActivity activity = (DialogThemeActivity) AppState.getInstance().getGreetingDialogActivities().get(i);
            if (activity != null) {
                activity.finish();
            }
        }

        for (int i = 0; i < AppState.getInstance().getMenuDialogActivities().size(); i++) {
            DialogThemeActivity activity = (DialogThemeActivity) AppState.getInstance().getMenuDialogActivities().get(i);
            if (activity != null) {
                activity.finish();
            }
        }

        for (int i = 0; i < AppState.getInstance().getNotificationDialogActivities().size(); i++) {
            DialogThemeActivity activity = (DialogThemeActivity) AppState.getInstance().getNotificationDialogActivities().get(i);
            if (activity != null) {
                activity.finish();
            }
        }

        // Notification 10 is cancelled after the dialogs close, and notification 0 after the lists
        // are cleared.
        Utils.cancelNotification(currentActivity, 10, true);

        // The lists are cleared only after every activity in them has been finished.
        AppState.getInstance().getNotificationDialogActivities().clear();
        AppState.getInstance().getGreetingDialogActivities().clear();
        AppState.getInstance().getMenuDialogActivities().clear();

        Utils.cancelNotification(currentActivity, 0, true);
    }

    public static void unzip(String zipFilePath, String unZipDirPath) throws IOException {
        File zipFile = new File(zipFilePath);
        File unZipDir = new File(unZipDirPath);
        // mkdir creates only the last path level, so the parent of unZipDirPath must already
        // exist.
        unZipDir.mkdir();
        ZipFile zip = new ZipFile(zipFile, ZipFile.OPEN_READ);
        Enumeration<? extends ZipEntry> files = zip.entries();

        while (files.hasMoreElements()) {
            ZipEntry zipEntry = files.nextElement();
            String fileName = zipEntry.getName();
            zipEntry.getSize();
            File outputFile = new File(unZipDirPath, fileName);
            // The entry's canonical path is compared with unZipDirPath exactly as passed in, so
            // the target path must already be in canonical form for valid entries to pass the
            // check.
            String canonicalPath = outputFile.getCanonicalPath();

            // Stop on entries that would be written outside the target directory.
            if (!canonicalPath.startsWith(unZipDirPath)) {
                Utils.logMessage("e", "Security Exception", "Zip Path Traversal Vulnerability");
                // A rejected entry ends the whole extraction, not just that entry; entries written
                // before it stay on disk.
                break;
            }
            // A directory entry only gets its parent created here, so an empty directory in the
            // archive is not created itself.
            outputFile.getParentFile().mkdirs();

            try {
                if (!zipEntry.isDirectory()) {
                    // Read zipEntry and write to a file.
                    BufferedInputStream inputStream = new BufferedInputStream(zip.getInputStream(zipEntry));
                    final int BUFFER = 2048;
                    byte data[] = new byte[BUFFER];
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                    int count;

                    while ((count = inputStream.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }

                    // Flush and close the file, and the zip input stream.
                    dest.flush();
                    dest.close();
                    inputStream.close();
                }
            } catch (final IOException e) {
                // An I/O error on one entry is printed and the loop moves on to the next entry.
                System.out.println(Utils.class.getSimpleName() + "   :    " + e.toString());
            }
        }
    }


    public static Bitmap decodeBitmapFromFile(File file) {
        Bitmap bm = null;
        // A null file, a missing file or an undecodable stream gives null.
        if (file != null) {
            try {

                FileInputStream fis = null;

                fis = new FileInputStream(file);

                bm = BitmapFactory.decodeStream(fis, null, null);

                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return bm;
    }


    public static void saveStringPreference(String key, Context context, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }

    public static Long getExternalStorageAvailableBytes() {
        if (Utils.isExternalStorageMounted()) {
            File root = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(root.getPath());

            // Both values are widened to long before multiplying, so large volumes do not overflow
            // int; for example, 4096 × 1,000,000 = 4,096,000,000 bytes.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return blockSize * availableBlocks;
        }
        // An unmounted external storage reports 0 bytes rather than throwing.
        return 0L;
    }

    public static Long getInternalStorageAvailableBytes() {

        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        return blockSize * availableBlocks;

    }


    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * get the version name of android.
     */
    public static String getAndroidVersionName() {
        String androidOS = "";
        String fullVersionName = Build.VERSION.RELEASE;
        // Matching is by substring, in this order, and the first hit wins; for example, "4.1.2"
        // gives "Jelly Bean". Releases that match none of these give "".
        if (fullVersionName.contains("2.2")) {
            androidOS = "Froyo";
        } else if (fullVersionName.contains("2.3")) {
            androidOS = "Gingerbread";
        } else if (fullVersionName.contains("3.0")) {
            androidOS = "Honeycomb";
        } else if (fullVersionName.contains("4.0")) {
            androidOS = "Ice Cream Sandwich";
        } else if (fullVersionName.contains("4.1")) {
            androidOS = "Jelly Bean";
        } else if (fullVersionName.contains("4.4")) {
            androidOS = "Kitkat";
        } else if (fullVersionName.contains("5.0")) {
            androidOS = "Lollypop";
        }

        return androidOS;
    }


    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String getFileNameWithoutExtension(String name) {
        try {
            // "dir/file.txt" gives "file". A name with no dot, a dot before the last slash, or a
            // null name throws inside and yields "".
            return name.substring(name.lastIndexOf('/') + 1, name.lastIndexOf('.'));
        } catch (Exception e) {
            return "";
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The app's own package is always installed, so the checked exception is rethrown as
            // unchecked.
            return pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * method to return battery percentage
     */
    public static int getBatteryLevel(Context context) {

        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without keeping any receiver registered.
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);

        double batteryLevel = -1;

        // For level 45 and scale 100 the result is 45. If either extra is missing, batteryLevel
        // stays -1 and the method returns -100.
        if (level >= 0 && scale > 0) {
            batteryLevel = (double) level / scale;
        }

        return (int) (batteryLevel * 100);

    }

    public static String shortenWithDots(String mac) {
        return splitAndPad(mac, ".", 4);
    }

    public static String getDensityBucket(Context context) {
        String densityBucket = "hdpi";
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            // A context that is not an Activity throws here, and the method keeps the "hdpi"
            // fallback.
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int densityDpi = metrics.densityDpi;
            // Only exact bucket values are matched. Any other density, including 320 and values
            // such as 420 or 640, falls to "xhdpi".
            switch (densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    densityBucket = "ldpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    densityBucket = "mdpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    densityBucket = "hdpi";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    densityBucket = "xxhdpi";
                    break;
                default:
                    densityBucket = "xhdpi";
            }
        } catch (Exception e) {
            // Keeps the "hdpi" fallback when the context is not an activity.
        }
        return densityBucket;
    }


    public static void initAppTimer() {

        // A timer that is already running is left alone, so repeated calls do not restart the
        // count.
        if (AppState.getInstance().getAppTimer() == null) {
            AppState.getInstance().setAppTimer(new Stopwatch());
            AppState.getInstance().getAppTimer().start();
        }
    }

    /**
     * Returns the class name of this application's launcher activity.
     */
    public static String getLauncherClassName(Context context) {

        try {
            PackageManager packageManager = context.getPackageManager();

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                // The first launcher activity whose package equals this app's package, ignoring
                // case, is returned; the method returns null when none matches or the query fails.
                if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                    return resolveInfo.activityInfo.name;
                }
            }
        } catch (Exception e) {
            logException(e, "getLauncherClassName", context.getClass().getSimpleName());
        }

        return null;
    }

    public static String getCustomTabsBrowserPackage(Context context) {

        PackageManager packageManager = context.getPackageManager();
        Intent activityIntent = new Intent(
                Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

        // Get default VIEW intent handler.
        ResolveInfo defaultViewHandlerInfo = packageManager.resolveActivity(activityIntent, 0);
        String defaultViewHandlerPackageName = null;
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }


        // Get all apps that can handle VIEW intents.
        List<ResolveInfo> resolvedActivityList = packageManager.queryIntentActivities(activityIntent, 0);
        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        // Now packagesSupportingCustomTabs contains all apps that can handle both VIEW intents
        // and service calls.
        if (packagesSupportingCustomTabs.isEmpty()) {
            return null;
        } else if (packagesSupportingCustomTabs.size() == 1) {
            return packagesSupportingCustomTabs.get(0);
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                && !hasSpecializedHandlerIntents(context, activityIntent)
                && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            return defaultViewHandlerPackageName;
        } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
            return "com.android.chrome";
        } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
            return "com.chrome.beta";
        } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
            return "com.chrome.dev";
        } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
            return "com.google.android.apps.chrome";
        }
        return null;
    }


    public static String getRegistrationId(Context context) {

        final SharedPreferences prefs = getPauseResumePrefs(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            logMessage("i", logTag, "Registration not found.");
            return "";
        }

        // A stored id is only valid for the app version that registered it.
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode(context);
        // After any change in version code this returns "", so checkFcmRegistration fetches a
        // fresh token.
        if (registeredVersion != currentVersion) {
            logMessage("i", logTag, "App version changed.");
            return "";
        }
        return registrationId;
    }


    public static String getTopActivityClassName(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        // A null or empty task list yields "" instead of throwing.
        return (runningTaskInfo == null || runningTaskInfo.size() <= 0) ? "" : runningTaskInfo.get(0).topActivity.getClassName();
    }


    public static boolean shouldShowPermissionDialog(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("showdialogforpermission", Context.MODE_PRIVATE);
        // Returns false when the flag was never saved.
        return sharedPreferences.getBoolean("showdialog", false);

    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // The platform dimension may be absent, in which case the height stays 0.
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static SharedPreferences getTimeChangedDialogPrefs(Context context) {
        return context.getSharedPreferences("timeChangedDialog", Context.MODE_PRIVATE);
    }

}
