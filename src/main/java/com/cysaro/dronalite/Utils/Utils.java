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
import androidx.work.PeriodicWorkRequest;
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
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Parcelable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.config.AppConfig;
import com.scottyab.rootbeer.RootBeer;
import dhq__.common.DialogHelper;
import dhq__.net.ApiRequest;
import dhq__.tasks.BackgroundTask;
import dhq__.tasks.OldPdfCleanupTask;
import dhq__.tasks.UpdateCheckTask;
import dhq__.upload.MultipartUploader;
import flexjson.JSONDeserializer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.MPinActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.recievers.PollReciever;
import com.cysaro.dronalite.vo.AcessVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.edmodo.cropper.CropImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import dhq__.common.ActivityHelper;
import common.helper.DatabaseFileUtils;
import com.liulishuo.filedownloader.FileDownloader;
import dhq__.network.AppResumeTask;
import dhq__.http.HeaderInjector;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import android.database.Cursor;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.Base64;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.android.volley.toolbox.StringRequest;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import dhq__.helpers.ReceiverHelper;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.RequestFuture;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;
import okhttp3.MultipartBody;
import org.apache.cordova.localnotification.notification.AbstractClearReceiver;
import org.apache.cordova.localnotification.notification.AbstractRestoreReceiver;
import org.apache.cordova.localnotification.notification.AbstractTriggerReceiver;
import android.content.ContentResolver;
import android.graphics.Matrix;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;
import com.cysaro.dronalite.activities.CommentsDialogThemeActivity;
import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.FormBuilderPagesActivity;
import com.cysaro.dronalite.activities.ImageGalleryActivity;
import com.cysaro.dronalite.activities.PdfViewerScreen;
import com.cysaro.dronalite.activities.QuizPagesActivity;
import com.cysaro.dronalite.activities.SlideDeckPagesActivity;
import com.cysaro.dronalite.activities.ThirdPartyLoginActivity;
import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.activities.VideoPlayerDialog;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import android.content.pm.ActivityInfo;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.dronalite.vo.SlidesVO;
import app.callback.DownloadCallback;
import dhq__.helpers.HomeIntentFactory;
import com.bumptech.glide.Glide;
import app.download.VideoDownloadManager;
import androidx.work.WorkManager;
import java.io.BufferedWriter;
import java.io.FileWriter;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.NotificationsVO;
import dhq__.images.ImageLoader;
import dhq__.tasks.GifLoadTask;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import pl.droidsonroids.gif.GifImageView;
import android.webkit.CookieManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.cysaro.dronalite.activities.AboutUsActivity_New;
import com.cysaro.dronalite.activities.BannerScreen;
import com.cysaro.dronalite.activities.BugReportWebviewActivity;
import com.cysaro.dronalite.activities.ChannelListActivity;
import com.cysaro.dronalite.activities.DialogPopup;
import com.cysaro.dronalite.activities.DownloadManagerActivity;
import com.cysaro.dronalite.activities.FavouriteAppsActivity;
import com.cysaro.dronalite.activities.ForgotPasswordActivity;
import com.cysaro.dronalite.activities.ImageCropperActivity;
import com.cysaro.dronalite.activities.ImageZoomActivity;
import com.cysaro.dronalite.activities.NativeAppConnect;
import com.cysaro.dronalite.activities.NotificationActivity;
import com.cysaro.dronalite.activities.PasswordActivity;
import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.activities.ResetPasswordActivity;
import com.cysaro.dronalite.activities.SearchAppsActivity;
import com.cysaro.dronalite.activities.SelectChannelActivity;
import com.cysaro.dronalite.activities.SettingsActivity;
import com.cysaro.dronalite.activities.SettingsActivity_New;
import com.cysaro.dronalite.activities.UserDetailsActivity;
import app.dialog.HomePackageDialogFactory;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.util.Random;
import android.widget.EditText;
import com.cysaro.dronalite.services.InsertInDataBaseService;
import org.apache.cordova.CordovaWebViewImpl;
import android.app.ProgressDialog;
import com.cysaro.cordova.dronahq.DronaHQ;
import dhq__.storage.SessionStore;
import org.apache.cordova.CallbackContext;

/**
 * Common helper functions used across the app.
 */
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
    public static boolean isFromLocalZipNotification = false;
    public static String registrationIdCache = "";
    public static String lastDeviceId = "";
    // Read on back press by MPinActivity and CommentsDialogThemeActivity; nothing sets them true.
    public static boolean isBackAllowed = false;
    public static boolean isRegistrationPending = false;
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
            DownloadDatabase.getInstance().updateOfflineTracking(context, 1, true);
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
    public static boolean isScreenOn(Context context) {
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
            jsonObject.put("uid", DownloadDatabase.getInstance().getUserId(uid));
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
            jsonDataObj.put("old_uid", DownloadDatabase.getInstance().getUserId(uid));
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
            String maskedUid = DownloadDatabase.getInstance().getUserId(uid);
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
            String maskedUid = DownloadDatabase.getInstance().getUserId(uid);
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
            String mUid = DownloadDatabase.getInstance().getUserId(uid);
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
            String storedToken = DownloadDatabase.getInstance().getRegistrationId(AppState.getInstance().getDeviceId(context));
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
                WorkManager workManager = WorkManager.getInstance(context);
                PeriodicWorkRequest notificationWorkerRequest = (PeriodicWorkRequest) new PeriodicWorkRequest.Builder(
                        NotificationWorker.class,
                        2, TimeUnit.HOURS).build();

                // The work is named "notification_worker" with the KEEP policy and a two-hour
                // interval set above. Nothing is scheduled unless auto push is enabled in the
                // "enable_auto_push_service_check_pref" preferences.
                workManager.enqueueUniquePeriodicWork("notification_worker", ExistingPeriodicWorkPolicy.KEEP, notificationWorkerRequest);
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
                    jsonDataObj.put("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(context)));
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
            if (!canonicalPath.startsWith(unZipDirPath.endsWith(File.separator) ? unZipDirPath : unZipDirPath + File.separator)) {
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
        zip.close();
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

    /**
     * Returns the first image file in the folder that decodes (cached images keep their first
     * byte toggled, so decodeBitmapSafely reads them), or null when none does.
     */
    public static Bitmap loadBitmapFromDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && isImageFile(file.getName())) {
                    Bitmap bitmap = decodeBitmapSafely(file);
                    if (bitmap != null) {
                        return bitmap;
                    }
                }
            }
        }
        return null;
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
                && !hasSpecializedHandler(context, activityIntent)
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
            if (!new RootBeer(context).isRooted()) {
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


    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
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
            String previousToken = DownloadDatabase.getInstance().getRegistrationId(AppState.getInstance().getDeviceId(context));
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
            String userId = AppState.getInstance().getDeviceId(context);
            String aUid = DownloadDatabase.getInstance().getUserId(userId);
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
                    DialogHelper.showDialog(pContext, pContext.getResources().getString(R.string.systemmessage),
                            pContext.getResources().getString(R.string.submit_score_later), 11, 0, false, "");
                } else if (from.equals("offline")) {
                    DialogHelper.showDialog(pContext, pContext.getResources().getString(R.string.systemmessage),
                            pContext.getResources().getString(R.string.offline_when_submitting_pending_answers), 11, 0, false, "");
                } else if (from.equals("timedout")) {
                    DialogHelper.showDialog(pContext, pContext.getResources().getString(R.string.systemmessage),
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
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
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
            objData.put("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(context)));
            objData.put("cid", cid);
            objData.put("channel_id", DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(context), context));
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
            ArrayList<String> unfinishedDownload = DownloadDatabase.getInstance().getDownloadIds();
            String downloadVideoUrl;
            DataVO dataVO;
            Boolean isAlreadyInDB;
            // Any exception for one entry ends the whole method through the outer catch, so later
            // downloads and all uploads are not resumed.
            for (int i = 0; i < unfinishedDownload.size(); i++) {
                String unfinishedDownloadCid = unfinishedDownload.get(i);
                dataVO = DownloadDatabase.getInstance().getDataVO(unfinishedDownloadCid);
                isAlreadyInDB = DownloadDatabase.getInstance().recordExists(unfinishedDownloadCid, "video_downloading_table", "_videocid");

                if (!DownloadDatabase.getInstance().recordExists(unfinishedDownloadCid, "data", "_cid")) {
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
                    CategoryVO categoryVO = findCategoryVORecursively(AppState.getInstance().getMetaVO().getActionarray(), parent3DigitId);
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
                    if (DownloadDatabase.getInstance().isCellularAllowed(AppState.getInstance().getDeviceId(pContext))) {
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
            String serverResponse = aApiClient.post(strOAuthJson, "LoginViaOAuth.aspx", 9065);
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
            objData.put("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(context)));
            objData.put("cid", cid);
            objData.put("channel_id", DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(context), context));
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

    public static void registerLocalReceiver(Context context, IntentFilter filter, BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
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
        RenderScript rs = RenderScript.create(context);

        ScriptIntrinsicBlur blurScriptIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

        // The radius acts on the half-size bitmap, so at the original scale it spans about twice
        // as many pixels.
        float radius = 12;
        blurScriptIntrinsic.setRadius(radius);

        blurScriptIntrinsic.setInput(tmpIn);
        blurScriptIntrinsic.forEach(tmpOut);

        tmpOut.copyTo(outputBitmap);

        tmpIn.destroy();
        tmpOut.destroy();
        blurScriptIntrinsic.destroy();
        rs.destroy();

        return outputBitmap;
    }

    public static void sendContentAccessed(Context context, String text) {
        new ContentAccessedTask(context, text).execute();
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
        ArrayList<CategoryVO> catArray = AppState.getInstance().getMetaVO().getActionarray();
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
            RequestFuture<String> future = RequestFuture.newFuture();
            Request request = new ApiRequest(1, ApiClient.resolveUrl(mContext, hitUrl), jsonRequestString, future, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    logMessage("e", "Volly error:", volleyError.toString());
                    returnString[0] = volleyError.toString();
                    // Ends the wait below with the error, which it would otherwise sit out.
                    future.onErrorResponse(volleyError);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return headers;
                }
            };
            int socketTimeout = 6000;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 1.0F);
            request.setRetryPolicy(policy);
            request.setShouldCache(false);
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
            String userId = AppState.getInstance().getDeviceId(context);
            objData.put("uid", DownloadDatabase.getInstance().getUserId(userId));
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


	public static boolean isAppInForeground = false;
	public static boolean isPermissionDialogShown = false;

	public static long currentTimeMillis = 0;
	/**
	 * Field initializers run in order, so this starts at 0 rather than a real clock value; the
	 * first resume therefore measures time since the epoch.
	 */
	public static long appStartTime = currentTimeMillis;
	public static long lastActionTime = 0;
	public static boolean isMpinScreenShown = false;
	public static boolean biometricEnabled = false;

	public static boolean downloadInProgress = false;


	// Looks for a running frida-server in the process list.
	public static boolean isFridaServerRunning() {
		boolean found = false;
		try {
			Process process = Runtime.getRuntime().exec("ps");
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			char[] chars = new char[4096];
			StringBuffer output = new StringBuffer();
			while (true) {
				int read = reader.read(chars);
				// read() returns -1 at end of stream, which ends the loop.
				if (read <= 0) {
					break;
				}
				output.append(chars, 0, read);
			}
			reader.close();
			process.waitFor();
			Log.d("fridaserver", output.toString());
			if (output.toString().contains("frida-server")) {
				Log.d("fridaserver", "Frida Server process found!");
				found = true;
			}
			return found;
		} catch (IOException | InterruptedException e) {
		}
		return found;
	}
	/**
	 * Sums file lengths recursively. A path that is neither a file nor a directory counts as 0.
	 */
	public static long getFileOrDirSize(File file){
		long size = 0;
		if(file.isDirectory()){
			for(File f:file.listFiles()){
				size += f.isFile()? f.length() : getFileOrDirSize(f);
			}
		}else{
			if(file.isFile())
				size += file.length();
		}

		return size;
	}
	public static void setupStorage(Context context){
		Utils.clearAllSharedPreferencesData(context);
		Utils.cancelNotifications(context);
		DialogHelper.setup(context);
	}
	public static void resizeLayoutToScreen(RelativeLayout rl, Activity context){
		Display display = context.getWindowManager().getDefaultDisplay();
		//noinspection deprecation
		int parentHeight = display.getHeight();
		// The header is 8% of the display height, truncated; for example, 1920 px gives 153.
		AppState.getInstance().setHeaderHeight((int) (parentHeight * 0.08));
		rl.getLayoutParams().height = AppState.getInstance().getHeaderHeight();

	}

	/**
	 * Any suffix other than the three listed maps to null.
	 */
	public static String mapBuildSuffix(String buildSuffix){
		switch (buildSuffix){
			case "":
				return "prod";
			case "_beta":
				return "beta";
			case "_dev":
				return "dev";
			default:
				return null;
		}
	}




	// -1 when no timestamp is stored, otherwise 0 or 1 depending on the minutes left
	public static int getContentExpiryState(Context context){
		String uid = AppState.getInstance().getDeviceId(context);
		String lastTimestamp = DownloadDatabase.getInstance().getLastSyncTime(uid);
		long sessionTimeout = DownloadDatabase.getInstance().getExpiryTime(uid)/60;
		if(lastTimestamp==null||lastTimestamp.equals("")){
			return -1;
		}
		// Converts the elapsed time from milliseconds to whole minutes, matching the unit of
		// sessionTimeout.
		long timeElapsed = getElapsedMillis(context, lastTimestamp, -1)/1000/60;
		return (sessionTimeout-timeElapsed) <= 15 ? 0 : 1;
	}
	public static void deleteIfDownloading(String cid){
		boolean inDb = DownloadDatabase.getInstance().recordExists(cid, "video_downloading_table", "_videocid");
		if(inDb){
			Utils.logMessage("e","Utils->fnDeleteIfDownloading()", cid);
			int downloadId = DownloadDatabase.getInstance().getDownloadId(cid);
			String path = DownloadDatabase.getInstance().getDownloadPath(cid);
			// A download id of 0 means there is nothing to cancel; the table row is deleted either
			// way.
			if(downloadId!=0){
				FileDownloader.getImpl().pause(downloadId);
				FileDownloader.getImpl().clear(downloadId,path);
			}
			DownloadDatabase.getInstance().deleteRecord(cid, "video_downloading_table", "_videocid");
		}
	}

	public static void runGarbageCollection(){
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				Log.d("ddd", "GC invoked");
				System.gc();
			}
		});

	}

	public static void openContentFromDeepLink(Context context, String cid){
		try {
			DataVO dataVO = Utils.getDataByCid(cid, true);
			if(dataVO!=null){
				Utils.storeCidInfo(context, dataVO);
				Utils.openContent(null,dataVO, -1, context, false);
			}else{
				Toast.makeText(context, R.string.no_content, Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e){
			Utils.logException(e,"openContentFromDeepLink", "Utils");
		}
	}
	public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver){
		try {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		}catch (Exception e){
			Utils.logException(e,"","");
		}
	}
	public static boolean isExternalStorageMounted(){
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return false;
		}
		return false;
	}

	/**
	 * Both timeouts are 120 s. The content is posted as the form field "user". Any failure,
	 * including a non-readable body, returns null.
	 */
	public static String requestWithHeaders(String content, String url, int appVersionCode, Context context, String action, String tokenHeader) {
		String result = null;
		try {

			logMessage("e", "url hit is=", url);
			logMessage("e", "Request Json", content);
			// The token itself is masked in the log.
			logMessage("e", "Header:", TextUtils.isEmpty(tokenHeader) ? "" : "****");

			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(120000, TimeUnit.MILLISECONDS)
					.readTimeout(120000, TimeUnit.MILLISECONDS)
					.build();
			RequestBody body = new FormBody.Builder().add("user", content).build();

			okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
					.addHeader("Authorization", tokenHeader)
					.url(ApiClient.resolveUrl(context, url))
					.post(body);

			HeaderInjector.addHeaders(builder);

			okhttp3.Request request = builder.build();
			okhttp3.Response response = client.newCall(request).execute();
			result = response.body().string();

			logMessage("e", "RefreshToken", "Message from Server: " + url + result);
		} catch (Exception e) {
			logException(e, "getRefreshTokenResponse", "Utils");
		}
		return result;
	}





	public static void deleteExtraDownloadedFiles(ArrayList<DataVO> deletedItems){
		try {
			for (int i = 0; i < deletedItems.size(); i++) {
				DataVO dataVO = deletedItems.get(i);
				String path;
				if (dataVO.getType().equalsIgnoreCase("v")) {
					path = AppConfig.storageDir + "//dhq/Videos";
				} else if (dataVO.getType().equalsIgnoreCase("audio")) {
					path = AppConfig.storageDir + "//dhq/Audios";
				} else if (dataVO.getType().equalsIgnoreCase("pdf")) {
					path = AppConfig.storageDir + "//dhq/PDF";
				} else {
					path = "";
				}

				File dir = new File(path);

				File[] filesList = dir.listFiles();

				if (filesList != null) {
					for (int j = 0; j < filesList.length; j++) {
						File file = filesList[j];

						String filename = file.getName();
						// The cid is the text before the first dot, for example "123.part.mp4"
						// gives "123". A name with no dot throws here, and because the catch sits
						// outside both loops, the whole pass stops.
						String cid = filename.substring(0, filename.indexOf("."));
						String ext = filename.substring(filename.lastIndexOf("."));

						if (file.isFile() && cid.equals(dataVO.getCid())) {
							file.delete();
							continue;
						}
					}
				}
			}
		}catch (Exception e){
			Utils.logException(e,"","");
			Utils.logException(e,"deleteExtraDownloadedItemsFromDB","Utils");
		}
	}

	public static void addPendingAccess(String res, String data, Context context){
		String lastIndex = "";
		PendingAccessVO pendingAccessVO = AppState.getInstance().getPendingAccess();
		if(pendingAccessVO==null){
			pendingAccessVO = new PendingAccessVO();
			AppState.getInstance().setPendingAccess(pendingAccessVO);
		}
		AcessVO acessVO = new AcessVO();
		acessVO.setData(res);
		acessVO.setTimeStamp((String) DateFormat.format(context.getString(R.string.standard_date_format), new Date()));
		acessVO.setAspx(data);
		// Keys are the map size before insertion, so entries get "0", "1", "2" and so on. With two
		// entries, the new key and lastIndex are both "2".
		pendingAccessVO.getMap().put(""+pendingAccessVO.getMap().size(), acessVO);
		lastIndex = pendingAccessVO.getMap().size()-1+"";
		DownloadDatabase.getInstance().saveValue(lastIndex, AppState.getInstance().getPendingAccess());
	}




	public static void saveRegistrationId(Context context, String regId) {
		if(!TextUtils.isEmpty(regId)) {
			final SharedPreferences prefs = getPauseResumePrefs(context);
			int appVersion = getAppVersionCode(context);
			logMessage("i", logTag, "Saving regId on app version " + appVersion);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("registration_id", regId);
			editor.putInt("appVersion", appVersion);
			editor.apply();
		}
	}
	public static boolean isImageFile(String path) {
		// The type is guessed from the file name's extension only, not from its contents.
		String mimeType = URLConnection.guessContentTypeFromName(path);
		return mimeType != null && mimeType.startsWith("image");
	}

	public static boolean isVideoFile(String path) {
		String mimeType = URLConnection.guessContentTypeFromName(path);
		return mimeType != null && mimeType.startsWith("video");
	}

	public static double getZipSize(Context context, String cid){
		String folderDir = context.getFilesDir() + "/dhq/ZIPS";
		File zippedDir = new File(folderDir);
		String path = zippedDir.toString();
		File file = new File(path, cid+".zip");
		// The zip is a single file, so this is its length, or 0 when absent.
		return file.exists() ? getFileOrDirSize(file) : 0;
	}

	/**
	 * Returns null when seamless data is off, the url is "NA", or the request fails. The caller
	 * owns and must close the returned stream.
	 */
	public static InputStream openImageStream(String fileUrl, int retryCount, Context context, String uid) throws IOException {
		boolean seamlessData = canUseSeamlessData(context);
		InputStream in = null;
		if (seamlessData) {
			try {
				if (!fileUrl.equals("NA")) {
					OkHttpClient client = new OkHttpClient.Builder()
							.connectTimeout(120000, TimeUnit.MILLISECONDS)
							.readTimeout(120000, TimeUnit.MILLISECONDS)
							.build();
					// Spaces are percent-encoded because a raw space is not a valid character in
					// the URL.
					fileUrl = fileUrl.replace(" ", "%20");


					okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
							.url(ApiClient.resolveUrl(context, fileUrl));
					HeaderInjector.addHeaders(builder);

					okhttp3.Request request = builder.build();
					okhttp3.Response response = client.newCall(request).execute();
					in = response.body().byteStream();
				}
			} catch (Exception e) {
				Utils.logException(e,"downloadImageFromServer", "Utils");
			}
		}
		return in;
	}

	/**
	 * Any failure after the call returns what was built so far, usually null. A response carrying
	 * "meta" is wrapped as a single-element array.
	 */
	public static JSONArray fetchAppMeta(String data, Context context, String uid) throws JSONException {
		JSONArray jsonArray = null;
		String metaResponse = new ApiClient(context).post(data, "GetAppMeta.aspx", 9035);
		if(metaResponse!=null){
			try {
				JSONObject jsonObject = new JSONObject(metaResponse);
				ActivityHelper.reset();
				if(jsonObject.has("meta")){
					AppState.getInstance().setContentType("n");
					jsonArray = new JSONArray();
					jsonArray.put(jsonObject);
				}else if(jsonObject.has("resp")){
					logMessage("e", logTag, "Resp");
					String resp = jsonObject.getString("resp");
					// "2" and "0" are persisted under "response"; "5", "11" and "12" refetch from
					// another endpoint; "10" resets the session.
					if(resp.equals("2")){
						saveStringPreference("response",context, resp);
						logMessage("e", logTag, "No Schedule");
					}else if(resp.equals("3")){
						// The lock screen is only shown for sub_code "AL"; other "3" responses are
						// ignored.
						if(jsonObject.optString("sub_code").equals("AL")){
							ActivityHelper.setLockDetails(
									jsonObject.optString("lock_msg"),
									jsonObject.optString("info_url"),
									jsonObject.optString("img_url"), jsonObject.optString("action_button_text")
							);
							ActivityHelper.startLockActivity(context);
						}
					}else if(resp.equals("5")){
						jsonArray = fetchModules("GetPriorityContent.aspx", data, context, uid);
					}else if(resp.equals("10")){
						resetPreferencesState(context);
					}else if(resp.equals("11")){
						jsonArray = fetchModules("GetPrefetchContent.aspx", data, context, uid);
					}else if(resp.equals("0")){
						saveStringPreference("response",context, resp);
						logMessage("e", logTag, "Server Exception");
					}else{
						logMessage("e", logTag, "Internal Server Error");
					}
				}
			} catch (Exception e) {
				return jsonArray;
			}
		}
		return jsonArray;
	}
	/**
	 * Unlike fetchAppMeta, JSON parse errors propagate to the caller. Code "12" is handled only
	 * here.
	 */
	public static JSONArray fetchContent(String data, Context context, String uid) throws JSONException {
		JSONArray jsonArray = null;
		String contentResponse = new ApiClient(context).post(data, "GetContent.aspx", 9035);
		if(contentResponse!=null){
			JSONObject jsonObject = new JSONObject(contentResponse);
			if(jsonObject.has("module")){
				AppState.getInstance().setContentType("n");
				jsonArray = jsonObject.getJSONArray("module");
			}else if(jsonObject.has("resp")){
				logMessage("e", logTag, "Resp");
				String resp = jsonObject.getString("resp");
				if(resp.equals("2")){
					saveStringPreference("response",context, resp);
					logMessage("e", logTag, "No Schedule");
				}else if(resp.equals("5")){
					jsonArray = fetchModules("GetPriorityContent.aspx", data, context, uid);
				}else if(resp.equals("10")){
					resetPreferencesState(context);
				}else if(resp.equals("11")){
					jsonArray = fetchModules("GetPrefetchContent.aspx", data, context, uid);
				}else if(resp.equals("12")){
					jsonArray = fetchModules("GetRecommendContent.aspx", data, context, uid);
				}else if(resp.equals("0")){
					saveStringPreference("response", context, resp);
					logMessage("e", logTag, "Server Exception");
				}else{
					logMessage("e", logTag, "Internal Server Error");
				}
			}
		}
		return jsonArray;
	}

	/**
	 * Only the parent directory is created; the returned File itself is not created.
	 */
	public static File getFileInDir(String path, Context context, String fileName)
	{
		File cacheDir = context.getFilesDir();
		File cacheSubDir = new File(cacheDir, path);
		if (!cacheSubDir.exists())
		{
			cacheSubDir.mkdirs();
		}
		File file = null;
		try
		{
			String dirPath = cacheSubDir.toString();
			file = new File(dirPath, fileName);
		}
		catch (Exception e) {
			logException(e, "", "");
		}
		return file;
	}

	public static Bitmap loadImageBitmap(String url, String name, Context context, int activityId, String buildSuffix) {
		String imagesPath = context.getFilesDir() + "/dhq/Images" + buildSuffix + "/" + name + ".png";
		File imageFile = new File(imagesPath);
		// The cache path is files/dhq/Images<buildSuffix>/<name>.png. Null is returned when the
		// url is empty or "NA", the stream is null, or decoding fails.
		if(!imageFile.exists()) {
			Bitmap bitmap = null;
			try {
				InputStream in;
				if(url!=null && !url.equals("") && !url.equals("NA"))
					in = openImageStream(url, activityId, context, AppState.getInstance().getDeviceId(context));
				else
					in=null;
				if(in!=null&&name!=null){
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null)
						return saveImageToCache(name+".png", bitmap, context.getContentResolver(), context, AppState.getInstance().getDeviceId(context), buildSuffix);
				}
			} catch (IOException e) {
				Utils.logError(activityId, "URL "+url+" Error:"+e.toString(), AppState.getInstance().getDeviceId(context), context, e);
				Utils.logException(e,"","");
			}
			return bitmap;
		}else {
			Bitmap bitmap = decodeBitmapSafely(imageFile);
			// An undecodable cached file is removed so the next call downloads it again.
			if (bitmap == null)
				imageFile.delete();
			return bitmap;
		}
	}
	public static void setTimeChangedFlag(Context context, SharedPreferences prefs, boolean state){
		SharedPreferences.Editor editor = prefs.edit();
		// clear() removes every other key in the preferences file, so only "isTimeChanged" remains
		// afterwards.
		editor.clear();
		editor.putBoolean("isTimeChanged", state).apply();
	}






	/**
	 * Runs only the resume work when the "isAppInBackground" flag is set. The time-changed dialog
	 * check at the end runs on every call. Any exception is logged and the rest of the resume is
	 * skipped.
	 */
	public static void onAppResumed(Context context, SharedPreferences sharedPrefs) {
		try {
			if(isNetworkConnected(context))
				setTimeChangedFlag(context, context.getSharedPreferences("timeChangedDialog", Context.MODE_PRIVATE), false);

			if (sharedPrefs.getBoolean("isAppInBackground", false)) {
				int timeoutDurationMins = AppState.getInstance().getMetaVO().getApplicationVO().getMpinTimeOutInterval();
				currentTimeMillis = Calendar.getInstance().getTimeInMillis();
				long timeSinceAppResumed = currentTimeMillis - appStartTime;
				// A fresh sign-in, or no recorded action yet, restarts the idle window from
				// appStartTime. Otherwise the window is rolled back to the last recorded action.
				if(isIdleTimeoutExceeded(timeSinceAppResumed, secondsToMillis(timeoutDurationMins), context)||lastActionTime==0){
					lastActionTime = appStartTime;
				}else{
					appStartTime = lastActionTime;
				}
				AppConfig.sandboxMode = false;
				new Thread(new Runnable() {
					@Override
					public void run() {
						checkOfflineLimit(context);
					}
				}).start();
				String uid = AppState.getInstance().getDeviceId(context);
				String storedKey = DownloadDatabase.getInstance().getMpin(uid);
				if (isTimeChanged(context, getTimeChangedDialogPrefs(context))){
					isAppInForeground = AppState.getInstance().getMetaVO().getApplicationVO().isMpinEnabled();
				}
				AppState.getInstance().setDensity(getDensityBucket(context));
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// clear() wipes every other key in this preferences file before the background
				// flag is written back as false.
				editor.clear();
				editor.putBoolean("isAppInBackground", false);
				editor.apply();
				ApiClient apiClient = new ApiClient(context);
				biometricEnabled = AppState.getInstance().getMetaVO().getApplicationVO().isBiometriceEnabled();
				boolean isMpinEnabled = AppState.getInstance().getMetaVO().getApplicationVO().isMpinEnabled();
				apiClient.syncStatus(context, false);
				apiClient.syncSettings(context, true, false);
				AppSessionTracker.initialize(context);
				ensureMetaVo();
				AppState.getInstance().setStoredKey(storedKey);
				AppState.getInstance().setPinPending(false);
				if(!context.getClass().getName().equals(MPinActivity.class.getName()))
					isMpinScreenShown=false;
				// skipMpinOnNextResume acts as a one-shot skip: when set, it is cleared and the MPin
				// screen is not shown on this resume.
				if (AppConfig.skipMpinOnNextResume)
					AppConfig.skipMpinOnNextResume = false;
				else if(AppState.getInstance().getMetaVO().getApplicationVO().isMpinEnabled() && storedKey!=null&&storedKey.length()>0 && !Utils.getTopActivityClassName(context).equals(MPinActivity.class.getName()) && (isIdleTimeoutExceeded(timeSinceAppResumed, secondsToMillis(timeoutDurationMins), context) || isAppInForeground)&&!isMpinScreenShown) {
					Utils.logMessage("e","Mpin:","fromBackground screen");
					startActivityNewTask(context, new Intent(context, MPinActivity.class), false);
					isAppInForeground = false;
				}
				if(context.getClass().equals(HomePackageActivity.class)){
					new AppResumeTask(context, ((HomePackageActivity)context).resumeListener).execute(false);
				}else{
					new AppResumeTask(context, null).execute(false);
				}


			}
			if(isTimeChanged(context, getTimeChangedDialogPrefs(context)))
				DialogHelper.showDialog(context,context.getResources().getString(R.string.systemmessage),context.getResources().getString(R.string.offlinelimitexpired),20,0,false,"");
		} catch (Exception e) {
			Utils.logException(e,"getPauseResumeInfoFromPreferences", "Utils");
		}

	}
	public static void clearAllData(Context context, String uid){
		// An empty uid clears the whole database; any other uid clears only that user's rows.
		if(uid.equals(""))
			DownloadDatabase.getInstance().clearDatabase(context);
		else
			DownloadDatabase.getInstance().clearDatabaseForUser(context, uid);
		PollReciever.cancelAlarm(context);
		deleteRecursive(new File(Environment.getExternalStorageDirectory().toString()+"/dhq"));
		deleteRecursive(new File(context.getFilesDir(),  "/dhq"));
		deleteRecursive(new File(context.getFilesDir(),  "/.Fabric"));
		String path = context.getFilesDir().getPath();
		// Steps up from the files directory to its parent, for example "/data/user/0/pkg/files"
		// becomes "/data/user/0/pkg/databases".
		path = path.substring(0, path.lastIndexOf("/"));
		path += "/databases";
		DatabaseFileUtils.clearDatabaseFiles(context, context.getDatabasePath(path));
		AppSessionTracker.reset();
		clearCache(context);
		logMessage("e","Clear All","Success");
	}
	public static void trimOldFiles(String path){
		int numOfFiles = 50;
		try{
			File dir = new File(AppConfig.storageDir+path);
			File[] list = dir.listFiles();
			Arrays.sort(list, new Comparator<File>(){
				public int compare(File f1, File f2)
				{
					return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
				} });
			if(list.length>numOfFiles){
				for(int i=numOfFiles;i<list.length;i++){
					deleteRecursive(list[i]);
				}
			}
		}catch(Exception ex){

		}
	}
	public static Bitmap loadThumbnailAsync(final String url, final Activity activity, final File file, final ImageThumbLayout imageThumbLayout) {
		AsyncTask.execute(new BitmapLoadRunnable(activity, url, file, imageThumbLayout));

		// Returns whatever cachedBitmap held before this call. The bitmap loaded by the task is
		// not available yet when this returns.
		return cachedBitmap;
	}

	public static Bitmap loadCropImageAsync(final String url, final Activity activity, final CropImageView cropView, final File file, final int width, final int height, final ProgressBar progressBar) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocks this background thread until the loader finishes. On failure the
					// cached bitmap keeps its old value.
					setCachedBitmap((Bitmap) Glide.with(activity).load(url).asBitmap().into(width, height).get());
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(cropView!=null){
							cropView.setImageBitmap(getCachedBitmap());
						}
						// progressBar is dereferenced without a check, so callers must pass a
						// non-null bar; cropView may be null.
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		});
		// Returns the previously cached bitmap, not the one being loaded. The new bitmap reaches
		// cropView later on the UI thread.
		return cachedBitmap;
	}
	public static JSONObject buildUserJson(String uid, String cid, String type){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", uid);
			jsonObject.put("cid", cid);
			jsonObject.put("type", type);
		} catch (JSONException e) {
			logException(e,"","");
		}
		return jsonObject;
	}
	public static void saveBitmapToFile(Bitmap bitmap, File pictureFile) {
		if(pictureFile==null||bitmap==null)
			return;
		if (pictureFile == null) {
			Log.d(logTag,"Error creating media file, check storage permissions: ");
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d(logTag, "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d(logTag, "Error accessing file: " + e.getMessage());
		}
	}
	public static Intent createShareIntent(Context context, String sub, String text){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		if (!TextUtils.isEmpty(sub))
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
		if (!TextUtils.isEmpty(text))
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		return sendIntent;
	}


	/**
	 * Height keeps the source aspect ratio at maxWidth. For example, 1000x500 gives ratio 2, so
	 * maxWidth 400 yields height 200. Template 677 crops instead of resizing.
	 */
	public static Bitmap scaleBitmapForTemplate(Bitmap bitmap, float maxWidth, float maxHeight, float bitmapWidth, float bitmapHeight, int templateCode){
		float ratio = bitmapWidth/bitmapHeight;
		int height = (int) (maxWidth/ratio);
		return (templateCode ==677) ? cropBitmap(bitmap, (int)maxHeight, (int)maxWidth, (int)maxHeight, 700):resizeBitmap(bitmap, height, (int)maxWidth);
	}


	/**
	 * Sends a single space as the token header.
	 */
	public static String requestRefreshToken(String content, String url, int appVersionCode, Context context, String action) {

		return requestWithHeaders(content, url, appVersionCode, context, action," ");
	}


	/**
	 * Drawing the opaque oval first and then the bitmap with SRC_IN keeps only pixels inside the
	 * oval; a non-square input gives an ellipse.
	 */
	public static Bitmap toCircularBitmap(Bitmap bitmap) {
		try {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xffff0000;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawOval(rectF, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			// The input is recycled, so callers must use only the returned bitmap. On an exception
			// the original is returned instead.
			bitmap.recycle();

			return output;
		} catch (Exception e) {
			logMessage("e","Excception in Bitmap",e.toString());
			return bitmap;
		}
	}




    public static final MediaType PNG_MEDIA_TYPE = MediaType.parse("image/png");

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
        String user_id = AppState.getInstance().getDeviceId(context);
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

            RequestFuture<String> future = RequestFuture.newFuture();
            Request serverRequest = new StringRequest(Request.Method.POST, ApiClient.resolveUrl(context, UrlPost), future, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    logMessage("e", "Volly error:", error.toString());
                    // For the knowledge base, app meta and migration URLs the error is also turned
                    // into a broadcast.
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
                    // Ends the wait below with the error, which it would otherwise sit out.
                    future.onErrorResponse(error);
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

            serverRequest.setRetryPolicy(new DefaultRetryPolicy(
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


                    SystemBarTintManager orientationHelper = new SystemBarTintManager(activity);
                    orientationHelper.setStatusBarTintEnabled(false);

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
            FileDownloader.getImpl().pauseAll();
            FileDownloader.getImpl().clearAllTaskData();
            FileDownloader.getImpl().unBindService();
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
        String user_id = AppState.getInstance().getDeviceId(context);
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
        AppSessionTracker.initialize(mContext);
        String token = AppState.getInstance().getDeviceId(mContext);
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
        String value = AppState.getInstance().getDeviceId(context);
        String device_id = DownloadDatabase.getInstance().getToken(value);
        String auth = "Bearer " + Base64.encodeToString(device_id.getBytes(), Base64.NO_WRAP);
        String uid = AppState.getInstance().getUserId();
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
                    .url(ApiClient.resolveUrl(context, apiUrl))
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
        String value = AppState.getInstance().getDeviceId(context);
        String deviceId = DownloadDatabase.getInstance().getToken(value);
        String auth = "Bearer " + Base64.encodeToString(deviceId.getBytes(), Base64.NO_WRAP);

        //uid for the api call
        String channel_id = AppState.getInstance().getUserId();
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
                    .url(ApiClient.resolveUrl(context, apiUrl))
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
     * The folder a package version is unpacked to: getZipPath with no environment suffix.
     */
    public static String getPackageDir(Context context, String categoryId, String version) {
        return getZipPath(context, categoryId, version, "");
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
                AppState.getInstance().setMetaVO(DownloadDatabase.getInstance().getMetaVO());
            }
            if ((metaVO.getCategoryarray().size() == 0 && metaVO.getActionarray().size() == 0) ||
                    userVO.getName() == null || userVO.getName().equals("") ||
                    userVO.getName().isEmpty() || userVO.getEmailID().isEmpty()) {
                AppState.getInstance().setMetaVO(DownloadDatabase.getInstance().getMetaVO());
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


    /**
     * Get JSON object of device info
     */
    public static JSONObject getDeviceInfoJson(Context mContext, int web_service_type, String safeHash) {
        String uid, channel_id, did;

        JSONObject data = new JSONObject();

        try {

            did = AppState.getInstance().getDeviceId(mContext);
            uid = DownloadDatabase.getInstance().getUserId(did);
            channel_id = DownloadDatabase.getInstance().getChannelId(did, mContext);


            String manufacturer = Build.MANUFACTURER;
            String phoneModel = Utils.getDeviceModel();
            String phoneModelWithManufacturer = phoneModel + " " + manufacturer;
            String osVersion = Utils.getOsVersion();

            Long iStorageAvailSize = Utils.getInternalStorageAvailableBytes();
            Long eStorageAvailSize = Utils.getExternalStorageAvailableBytes();
            String availableMemory = String.valueOf((Utils.bytesToMb(iStorageAvailSize) + Utils.bytesToMb(eStorageAvailSize)));

            File folder = new File(AppConfig.storageDir + "/dhq");
            long size = Utils.getFolderSize(folder);

            data.put("uid", uid);
            data.put("channel_id", channel_id);
            data.put("device_id", did);
            data.put("device_type", "Android");
            data.put("app_name", mContext.getResources().getString(R.string.app_name));
            data.put("app_version", mContext.getResources().getString(R.string.version_name));
            data.put("os_version", osVersion);
            data.put("model", phoneModelWithManufacturer);
            data.put("free_memory", availableMemory);
            data.put("used_by_app", "" + Utils.bytesToMb(size));
            data.put("safe_hash",safeHash);
            data.put("is_rooted", Utils.isDeviceRooted(mContext) ? 1 : 0);

            data.put("notification_enable", androidx.core.app.NotificationManagerCompat.from(mContext).areNotificationsEnabled());

        } catch (JSONException e) {
            Utils.logException(e,"","");
        }

        return data;
    }

    /**
     * Types other than AppVO and CategoryVO give false.
     */
    public static boolean isScreenshotDisabled(AbstractAppPauseActivity mContext) {
        Object object = Utils.resolveDisplayItem(Utils.getCategoryForActivity(mContext));
        if (object instanceof AppVO) {

            return ((AppVO) object).getScreenshotDisabled();
        } else if (object instanceof CategoryVO) {

            return ((CategoryVO) object).isDisableScreenshot();
        } else return false;
    }

    /**
     * key must not be null. Only Integer 1/0, Boolean values and the exact lowercase strings
     * match; Long 1L or "TRUE" fall through. Every unmatched value gives false.
     */
    public static Boolean toBoolean(Object key) {
        if (key.equals(true) || key.equals(1) || key.equals("1") || key.equals("true")) {
            return true;
        } else if (key.equals(false) || key.equals(0) || key.equals("0") || key.equals("false")) {
            return false;
        } else
            return false;
    }

    public static DisplayMetrics getDisplayMetrics(Activity mContext) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics;
    }
    /**
     * True only when both categories share an id and the curator copy lacks prod, beta or dev
     * details that catVO still has. A null argument or a different id gives false.
     */
    public static boolean isDetailsRemoved(CategoryVO catVO, CategoryVO curatorCategory)

    { boolean isDetailsRemoved = false;

        if (catVO != null) {
            if (curatorCategory != null && catVO.getCategoryId().equals(curatorCategory.getCategoryId())) {

                if (catVO.getProdDetailsVO() != null) {
                    if (curatorCategory.getProdDetailsVO() == null)
                        isDetailsRemoved = true;
                }
                if (catVO.getBetaDetailsVO() != null) {
                    if (curatorCategory.getBetaDetailsVO() == null)
                        isDetailsRemoved = true;
                }

                if (catVO.getDevDetailsVO() != null) {
                    if (curatorCategory.getDevDetailsVO() == null)
                        isDetailsRemoved = true;
                }

            }
        }


        return isDetailsRemoved;
    }

    /**
     * Search internal view category according to open code;
     * returns a map with the category vo and the id of its folder category
     */
    public static HashMap<String, Object> findInternalViewInfo(MetaVO metaVO, String openCode) {
        CategoryVO childCat, internalViewCat = null;
        String folderCatId = "";

        HashMap<String, Object> returnMap = new HashMap<>();

        ArrayList<CategoryVO> childCatArray = metaVO.getActionarray();
        for (int i = 0; i < childCatArray.size(); i++) {
            childCat = childCatArray.get(i);
            if (childCat.getDescription().equalsIgnoreCase("folderview")) {
                ArrayList<CategoryVO> subCategories = childCat.getActionarray();
                for (int j = 0; j < subCategories.size(); j++) {
                    if (subCategories.get(j).getDescription().equalsIgnoreCase("internalview") && subCategories.get(j).getOpenCode().equalsIgnoreCase(openCode)) {
                        internalViewCat = subCategories.get(j);
                        folderCatId = childCat.getCategoryId();
                        break;
                    }

                }

            } else if (childCat.getDescription().equalsIgnoreCase("internalview")) {
                if (childCat.getOpenCode().equalsIgnoreCase(openCode)) {
                    internalViewCat = childCatArray.get(i);
                }
            }

        }

        returnMap.put("catVo", internalViewCat);
        returnMap.put("folderCatId", folderCatId);

        return returnMap;
    }


    // Fetch modules from the given endpoint
    public static JSONArray fetchModules(String endPoint, String headerString, Context mContext, String type) throws JSONException {

        ApiClient apiClient = new ApiClient(mContext);
        String response;

        int taskID = 277;
        response = apiClient.post(headerString, endPoint, taskID);

        if (response == null)
            response = "timedout";
        if (!response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("wrongsettings")) {
            if (response.contains("\\\\")) {
                response.replace("\\\\", "\\");
            }
            if (endPoint.equalsIgnoreCase("GetPriorityContent.aspx")) {
                AppState.getInstance().setContentType("p");
            }else if (endPoint.equalsIgnoreCase("GetRecommendContent.aspx")) {
                AppState.getInstance().setContentType("recommend");
            }else {
                AppState.getInstance().setContentType("prefetch");
            }

            if(response!=null) {
                JSONObject object = new JSONObject(response);
                if(object.has("module")){
                    return object.getJSONArray("module");
                }else if ( AppState.getInstance().getContentType().equals("prefetch")){
                    JSONArray array = new JSONArray();
                    array.put(object);
                    return array;
                }else if(object.has("resp")){
                    logMessage("e",logTag, "Resp");
                    String value = object.getString("resp");
                    saveStringPreference("response", mContext, value);
                    if(value.equals("2")){
                        logMessage("e",logTag, "No Schedule");
                    }else if(value.equals("7")){

                        if(endPoint.equalsIgnoreCase("GetRecommendContent.aspx")) {
                            logMessage("e", logTag, "Recommendation Delivery expired");
                        }else {
                            logMessage("e", logTag, "Internal Server Error");
                        }
                    }else {
                        logMessage("e",logTag, "Internal Server Error");
                    }
                }


            }

            return null;


        }
        return null;
    }

    /**
     * to logout of appUser
     */
    public static void logoutDevice(Context mContext, boolean b) {
        try {
            logMessage("e", "Logout Device called", "Logging out...");
            String did = AppState.getInstance().getDeviceId(mContext);
            AppSessionTracker.clearSession(mContext);


            JSONObject innerData = new JSONObject();
            innerData.put("type", "logoutFromDevice");
            JSONObject data = new JSONObject();
            String uid = DownloadDatabase.getInstance().getUserId(did);
            String channelId = DownloadDatabase.getInstance().getChannelId(did, mContext);
            data.put("uid", uid);
            data.put("device_id", did);
            data.put("channel_id", channelId);
            innerData.put("data", data);

            new LogoutTask(mContext, innerData.toString(), "UserAccount.aspx", b, 276).execute();
        } catch (Exception e) {
            Utils.logException(e, "logoutUser", "SampleListFragment");
        }
    }

    /**
     * returns list of categories which contains search text
     */
    public static ArrayList<CategoryVO> filterCategoriesByName(ArrayList<CategoryVO> jsonResponse, String searchText) {


        ArrayList<CategoryVO> parsedCategoriesList = new ArrayList<>();

        if (jsonResponse != null) {
            for (int i = 0; i < jsonResponse.size(); i++) {
                if (!toBoolean(jsonResponse.get(i).getIsHidden())) {
                    String categoryName = jsonResponse.get(i).getName();

                    if (categoryName.equalsIgnoreCase(searchText)) {
                        parsedCategoriesList.add(jsonResponse.get(i));

                    } else if (categoryName.contains(searchText)) {
                        parsedCategoriesList.add(jsonResponse.get(i));

                    }
                }
            }
        }
        return parsedCategoriesList;
    }

    /**
     * package directory path
     */
    public static String getFilePath(Context mContext, String categoryId, String version) {
        return getZipPath(mContext, categoryId, version, "");
    }

    /**
     * get unzipped package size
     * Get filesize using category version, category id and path evaluated from that
     */
    public static double getFileOrFolderSize(Context mContext, CategoryVO catVo, String type, String catId) {

        double size = 0;

        CategoryVO contentCategoryVO = findCategoryOrSelf(catVo, catId);
        String currentVersion = getCurrentVersion(catVo, contentCategoryVO);
        String currentPath = Utils.getZipPath(mContext, type, currentVersion, catId);

        File current = new File(currentPath);

        String oldVersion = getOldVersion(catVo, contentCategoryVO);
        String oldVersionPath = Utils.getZipPath(mContext, type, oldVersion, catId);
        File old = new File(oldVersionPath);

        String devPackagePath = getCategoryZipPathPrefix(mContext, type, catId);
        File dbotest = new File(devPackagePath);


        File targetedFile = firstExistingFile(current, old, dbotest);
        if (targetedFile == null) {
            // if first three files can't be resolved, search after concatenating type with cat id
            String tempkeyCatId = concatCategoryKey(type, catId);
            // check if zip download is complete, if yes return zip size instead of 0 as package size
            if (isZipDownloaded(mContext, tempkeyCatId)) {
                logMessage("e", "Utils -> getMicroAppsFileOrFolderSize", "Zip file available");
                size = getZipSize(mContext, tempkeyCatId);
            }
            // should never be reached
            else {
                logMessage("e", "Utils -> getMicroAppsFileOrFolderSize", "Zip file not available but marked as complete in DB (Should never be reached)");
            }
        } else {
            logMessage("e", "Utils -> getMicroAppsFileOrFolderSize", "Local Package Found and Available");
            size = (double) getFileOrDirSize(targetedFile);
        }

        return size;
    }

    /**
     * Sizes are in whole MB by integer division, so 5,242,880 bytes gives 5 and is deleted, while
     * 5,242,879 gives 4 and is kept. Any exception is swallowed.
     */
    public static void trimLogFile(Context context) {
        File file = null;
        int useContext = 0;
        try {
            if (isExternalStorageMounted()) {
                file = new File(AppConfig.storageDir + "/dhq/logs.txt");
                long size = file.length() / 1024 / 1024;
                if (file.length() == 0)
                    useContext = 1;
                else if (size >= 5) {
                    file.delete();
                }
            }
            // if the external log file is empty, trim the one in the app's files dir
            if (useContext == 1) {

                File mFolder = context.getFilesDir();
                String crashLog = "logs.txt";
                File file2 = new File(mFolder, "/dhq/" + crashLog);
                long size2 = file2.length() / 1024 / 1024;
                if (size2 >= 5) {
                    file2.delete();
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * method is used to format date in given pattern
     */
    public static String formatDate(Date date, String requiredPattern) {
        SimpleDateFormat simpleDateFormat;
        String currentDate = "";
        try {
            simpleDateFormat = new SimpleDateFormat(requiredPattern);
            currentDate = simpleDateFormat.format(date);
        } catch (Exception e) {
        }
        return currentDate;
    }

    /**
     * Error logging
     */
    public static String logError(int errorcode, String errorReason, String did, Context mContext, Exception e) {

        try {

            String finalLog = "?did=";
            String logId = "", logUrl = "";
            if (AppState.getInstance().getLogId() != "") {
                logId = AppState.getInstance().getLogId();
                logId = logId + errorcode + "-";
                AppState.getInstance().setLogId(logId);
            } else {
                logId = errorcode + "-";
                AppState.getInstance().setLogId(logId);
            }

            if (AppState.getInstance().getLogUrl() != "") {
                logUrl = AppState.getInstance().getLogUrl();
                logUrl = logUrl + "-" + errorReason;
                AppState.getInstance().setLogUrl(logUrl);
            } else {
                logUrl = errorReason;
                AppState.getInstance().setLogUrl(logUrl);
            }

            finalLog = finalLog + did + "&id=" + AppState.getInstance().getLogId() + "&url=" + AppState.getInstance().getLogUrl();

            FirebaseCrashlytics.getInstance().recordException(e);
            writeLogFile(finalLog, "logs.txt", true, mContext);

        } catch (Exception exception) {

        }
        return null;
    }

    /**
     * method to return time difference in required formats
     */
    public static String getTimeAgo(Context context, String createdDate) {
        long diff = getElapsedMillis(createdDate);
        String timeAgo = "";
        try {
            long seconds = diff / 1000 % 60;
            long minutes = diff / (60 * 1000) % 60;
            long hours = diff / (60 * 60 * 1000) % 24;
            long days = diff / (24 * 60 * 60 * 1000);
            if (days > 0) {
                if (days == 1) {
                    timeAgo = days + context.getResources().getString(R.string.day_ago);
                } else {
                    timeAgo = days + context.getResources().getString(R.string.day_ago1);
                }
            } else if (hours > 0) {
                if (hours == 1) {
                    timeAgo = hours + context.getResources().getString(R.string.hour_ago);
                } else {
                    timeAgo = hours + context.getResources().getString(R.string.hour_ago1);
                }
            } else if (minutes > 0) {
                if (minutes == 1) {
                    timeAgo = minutes + context.getResources().getString(R.string.min_ago);
                } else {
                    timeAgo = minutes + context.getResources().getString(R.string.min_ago1);
                }
            } else if (seconds > 0) {
                if (seconds == 1) {
                    timeAgo = seconds + context.getResources().getString(R.string.sec_ago);
                } else {
                    timeAgo = seconds + context.getResources().getString(R.string.sec_ago1);
                }
            }
            if (days > 15) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = dateFormat.parse(createdDate);

                Date dateNow = Calendar.getInstance().getTime();

                SimpleDateFormat dateFormat1 = null;

                if (date.getYear() == dateNow.getYear()) {
                    dateFormat1 = new SimpleDateFormat("MMM dd");
                } else {
                    dateFormat1 = new SimpleDateFormat("MMM dd, yyyy");
                }

                timeAgo = context.getResources().getString(R.string.on) + " " + dateFormat1.format(date);
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
        return timeAgo;
    }


    /**
     * The fixed default channel is replaced only by a non-empty channel name from
     * ThirdPartyLoginActivity.
     */
    public static String buildUserJson(Activity activity, String token) {
        String channelName = "DRONA5_Team687";
        if (activity instanceof ThirdPartyLoginActivity) {
            if (!TextUtils.isEmpty(ThirdPartyLoginActivity.channelName))
                channelName = ThirdPartyLoginActivity.channelName;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_id", "YOUR_CLIENT_ID");
            jsonObject.put("client_secret", "YOUR_CLIENT_SECRET");
            jsonObject.put("channel_name", channelName);
            jsonObject.put("device_id", AppState.getInstance().getDeviceId(activity));
            jsonObject.put("device_type", "Android");
            jsonObject.put("app_name", activity.getResources().getString(R.string.app_name));
            jsonObject.put("token", token);
            jsonObject.put("is_rooted", Utils.isDeviceRooted(activity) ? 1 : 0);
        } catch (Exception e) {
            Utils.logException(e, "putUserJson", "ThirdPartyLoginActivity");
        }
        return jsonObject.toString();
    }

    /**
     * A failure while reporting is logged rather than thrown.
     */
    public static void logException(Exception ex, String exMethod, String exClass) {
        try {
            logMessage("e", "Exception Details:", "Exception in " + exMethod + " at " + exClass + "Exception: " + ex.toString());
            if (AppConfig.debugEnabled) {
                ex.printStackTrace();
            }
            FirebaseCrashlytics.getInstance().recordException(ex);

        } catch (Exception e) {
            logMessage("e", "Exception Crashlytics:", e.toString());
        }
    }


    /**
     * Generate scaled bitmap that fits inside the container
     */
    public static Bitmap scaleBitmapToFit(Bitmap bm, float containerW, float containerH, float imgScaleWidth, float imgScaleHeight) {

        int newWidth;
        int newHeight;

        float imgAspectRatio = imgScaleWidth / imgScaleHeight;
        float containerAspectRatio = containerW / containerH;

        //Check which is dependent on scale
        if (imgAspectRatio >= containerAspectRatio) {
            newWidth = (int) containerW;
            newHeight = (int) (containerW / imgAspectRatio);
        } else {
            newWidth = (int) (imgAspectRatio * containerH);
            newHeight = (int) containerH;
        }

        return resizeBitmap(bm, newHeight, newWidth);
    }

    /**
     * scale bitmap
     * box scaled image via center crop (zoom)
     */
    public static Bitmap scaleBitmapCover(Bitmap bm, float containerW, float containerH, float imgScaleWidth, float imgScaleHeight, int padding) {
        float newHeight = containerW * imgScaleHeight / imgScaleWidth;
        Bitmap scaledImage;

        if (newHeight < containerH) {
            int newWidth = (int) (imgScaleWidth * containerH / imgScaleHeight);
            scaledImage = Utils.resizeBitmap(bm, (int) containerH, newWidth);
        } else {
            scaledImage = Utils.resizeBitmap(bm, (int) newHeight, (int) containerW);
        }

        return scaledImage;
    }

    /**
     * resize bitmap
     * Returns a bitmap with the specified width and height, or null if it can't be created.
     */
    public static Bitmap resizeBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = null;

        try {
            // "RECREATE" THE NEW BITMAP
            resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        } catch (Error error) {

        }
        return resizedBitmap;
    }

    /**
     * Get time difference between created date and current
     */
    public static long getElapsedMillis(String createdDate) {
        long diff = 0;
        try {
            String installDate = createdDate;
            Calendar c = Calendar.getInstance();
            c.getTimeZone();
            String currentDate = "";

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            installDate = Utils.convertToLocalTime(installDate);
            Date date1 = sdf.parse(installDate);

            currentDate = sdf.format(c.getTime());
            Date date2 = sdf.parse(currentDate);
            diff = date2.getTime() - date1.getTime();

        } catch (Exception e) {
            Utils.logException(e, "", "");
            diff = 0;
        }
        return diff;
    }


    /**
     * To crop bitmap
     * crops the right-hand region of the scaled image
     */
    public static Bitmap cropBitmap(Bitmap bm, int outputY, int outputX, int newHeight, int newWidth) {
        Bitmap out = null;

        int width = bm.getWidth();
        int height = bm.getHeight();


        int wt = newWidth * height / width;

        if (wt < newHeight) {
            newWidth = width * newHeight / height;
        } else {
            newHeight = wt;
        }


        bm = resizeBitmap(bm, newHeight, newWidth);
        try {
            out = Bitmap.createBitmap(bm, bm.getWidth() - outputX, 0, outputX, outputY);

        } catch (Error error) {

        }
        return out;
    }

    /**
     * The intent has no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity.
     */
    public static void openUrl(String url, Context context) {
        String buildedUrl = appendUidToQueryString(url, context);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildedUrl));
        context.startActivity(browserIntent);
    }

    /**
     * To scale bitmap
     * xscale and y scale
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas m_canvas = new Canvas(output);

        // get the size that the image needs to be scaled by
        float xScale = ((float) wantedWidth) / bitmap.getWidth();
        float yScale = ((float) wantedHeight) / bitmap.getHeight();

        Matrix m = new Matrix();

        //Matrix is a "3x3 transformation matrix describing scale, translation, and rotation. "
        //So we set our matrix to scale by x and y, and no translation, and no rotation.
        m.setScale(xScale, yScale, 0, 0);

        //set the matrix we just created to the canvas matrix that we created.
        m_canvas.setMatrix(m);

        // create a paint and set filter bitmap to true, so it will be scaled nicely.
        Paint m_paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        m_canvas.drawBitmap(bitmap, 0, 0, m_paint);

        return output;
    }

    /**
     * Save image to the images folder when enough internal storage is available.
     */
    public static Bitmap saveImageToCache(String imageName, Bitmap original, ContentResolver contentResolver, Context mContext, String did, String mFolder) throws IOException {


        int bytesPerPixel = original.getRowBytes();
        int height = original.getHeight();
        int allocatedBytes = bytesPerPixel * height;

        long bytesAvailable = Utils.bytesToMb(Utils.getInternalStorageAvailableBytes()) - 20;
        Bitmap bitmap;
        if (bytesAvailable > Utils.bytesToMb(allocatedBytes)) {

            File cacheDir;
            OutputStream fos;
            // An empty mFolder places the file directly under /dhq/Images; otherwise it goes under
            // the named subfolder.
            if (mFolder.equals("")) {
                cacheDir = Utils.getFileInDir("/dhq/Images", mContext, imageName);
            } else {
                cacheDir = Utils.getImageFile("/dhq/Images", mContext, imageName, mFolder);
            }
            fos = new FileOutputStream(cacheDir);

            original.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // The returned bitmap is decoded back from disk, which leaves the saved file's first
            // byte toggled. It is null if the decode fails.
            bitmap = decodeBitmapSafely(cacheDir);

        } else {
            logError(9008, "Low cache Memory for Image download :" + imageName, did, mContext, null);
            bitmap = original;
        }


        return bitmap;
    }

    /**
     * Splits leftover width into two gaps per column. Example: 3 columns, width 1080, size 300
     * gives (1080 − 900) / 6 = 30. col 0 throws ArithmeticException, and images wider than width
     * give a negative value.
     */
    public static int computeSpacing(int col, int width, int imagesize) {
        int numberOfSpaces = 2 * col;
        int totalScreenSize = width;
        int totalImgSize = col * imagesize;
        return (totalScreenSize - totalImgSize) / numberOfSpaces;
    }


    public static boolean isScreenshotLoggingEnabled(Object object) {
        if (object instanceof AppVO) {
            return ((AppVO) object).isScreenshotLoggingEnabled();
        } else if (object instanceof CategoryVO) {
            return ((CategoryVO) object).isScreenshotLoggingEnabled();
        } else return false;
    }
    /**
     * Rewrites only the first byte of the file in place; the rest is left as it is. XOR with the
     * same mask twice gives back the original byte, so two forced calls cancel out. An empty file
     * is left unchanged.
     */
    public static void encryptOrDecryptFile(File targetFile, boolean initialEncrypt, boolean forceEncryption, boolean forceDecrypt) {
        InputStream inputStream;
        byte[] oneByteArray;
        try {
            inputStream = new FileInputStream(targetFile);
            if (!targetFile.exists()) {
                return;
            }

            oneByteArray = new byte[1];
        } catch (Exception e) {
            logException(e, "encryptOrDecryptFile", "Utils");
            return;
        }

        try {
            int byteTransfer;
            //read the first byte to check if already encrypted
            if ((byteTransfer = inputStream.read()) != -1) {

                // initialEncrypt acts only on a first byte of 0, the non-initial mode only on a
                // non-zero byte, and forceEncryption acts on any byte. forceDecrypt overrides all
                // three and writes a fixed value. When no branch applies, the array keeps its
                // initial 0 and 0 is written. Example: a first byte 0x00 with initialEncrypt
                // becomes 0x37, and a forced call turns it back to 0x00.
                if (((initialEncrypt && byteTransfer == 0) || (!initialEncrypt && byteTransfer != 0) || forceEncryption) && !forceDecrypt) {
                    oneByteArray[0] = (byte) (byteTransfer ^ 0x37);
                } else if (forceDecrypt) {
                    oneByteArray[0] = (byte) 0x25;
                }


                // Writing through a channel at position 0 replaces one byte without truncating the
                // file. force(false) pushes the change to storage before the check below reopens
                // the file.
                RandomAccessFile file = new RandomAccessFile(targetFile, "rw");
                FileChannel channel = file.getChannel();
                ByteBuffer buffer = ByteBuffer.wrap(oneByteArray);
                channel.position(0L);

                channel.write(buffer);

                channel.force(false);
                channel.close();

            }

            try {
                inputStream.close();
            } catch (Exception e) {
            }
            // re-read the file until its first byte reads 0, at most 6 times
            if (!forceEncryption) {
                int retryCount = 0;
                InputStream testStream = null;
                int testByte = 1;
                do {
                    try {
                        InputStream reopenedStream = new FileInputStream(targetFile);
                        try {
                            testByte = reopenedStream.read();
                        } catch (Exception e) {

                        }
                        testStream = reopenedStream;
                    } catch (Exception e) {

                    }
                    if (testByte == 0) {
                        break;
                    }
                    Thread.sleep(100);
                } while (++retryCount < 6);
                testStream.close();
            }

        } catch (Exception e) {
        }


    }

    /**
     * Only a "plugin" category uses its own settings; a null or other category falls back to
     * app-level settings. getSubType must not be null.
     */
    public static Object resolveDisplayItem(CategoryVO categoryVO) {
        AppVO applicationVO = AppState.getInstance().getMetaVO().getApplicationVO();
        return categoryVO == null || !categoryVO.getSubType().equalsIgnoreCase("plugin") ? applicationVO : categoryVO;
    }

    /**
     * Only the listed activities resolve a category. A non-empty selected id in AppState wins.
     * Otherwise the intent extra folderCategoryId (when non-empty) wins over categoryid, which
     * wins over catId.
     */
    public static CategoryVO getCategoryForActivity(AbstractAppPauseActivity activity) {
        CategoryVO categoryVO = null;
        if ((activity instanceof ActionButtonWebview) || (activity instanceof CategoryDialogThemeActivity) || (activity instanceof CommentsDialogThemeActivity)
                || (activity instanceof DialogThemeActivity) ||
                (activity instanceof FormBuilderPagesActivity) || (activity instanceof ImageGalleryActivity) || (activity instanceof PdfViewerScreen)
                || (activity instanceof QuizPagesActivity) || (activity instanceof SlideDeckPagesActivity) || (activity instanceof UserListActivity)
                || (activity instanceof VideoPlayerDialog) || (activity instanceof VideoPlayerScreen) || (activity instanceof VideoScreenActivity)
                || (activity instanceof CustomHomeScreenActivity)) {
            String lastCategoryId = null;
            if (AppState.getInstance().getSelectedCategoryId() != null && AppState.getInstance().getSelectedCategoryId().length() > 0) {
                lastCategoryId = AppState.getInstance().getSelectedCategoryId();
            } else if (activity.getIntent() != null && (activity.getIntent().hasExtra("categoryid") || activity.getIntent().hasExtra("catId") || activity.getIntent().hasExtra("folderCategoryId"))) {
                if (activity.getIntent().hasExtra("folderCategoryId") && activity.getIntent().getStringExtra("folderCategoryId") != null && activity.getIntent().getStringExtra("folderCategoryId").length() > 0)
                    lastCategoryId = activity.getIntent().getStringExtra("folderCategoryId");
                else if (activity.getIntent().hasExtra("categoryid"))
                    lastCategoryId = activity.getIntent().getStringExtra("categoryid");
                else
                    lastCategoryId = activity.getIntent().getStringExtra("catId");
            }

            if (lastCategoryId != null && lastCategoryId.length() > 0)
                categoryVO = Utils.getCategoryByName(lastCategoryId);
        }
        return categoryVO;
    }

    /**
     * Files under the image cache may have their first byte toggled. A failed decode toggles the
     * byte and tries again. Any successful decode toggles it once more, so a decodable file always
     * ends in its toggled state, whichever state it started in.
     */
    public static Bitmap decodeBitmapSafely(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
        if (bitmap == null) {
            // toggle the file's first byte and try again
            Utils.encryptOrDecryptFile(file, false, true, false);
        }
        // This decode runs even when the first one succeeded.
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
        if (bitmap != null) {
            //if the decode returns success, encrypt it.
            Utils.encryptOrDecryptFile(file, false, true, false);
        }
        return bitmap;
    }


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
        boolean value = DownloadDatabase.getInstance().recordExists(cid, "video_downloading_table", "_videocid");
        if (!value) {

            DownloadDatabase.getInstance().addDownload(cid, "-1", "true", path);
        }
        if (canUseSeamlessData(context))
            new VideoDownloadManager(context).startDownload(callback, cid, DownloadDatabase.getInstance().getProgress(cid), path, dataVO, index);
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
        imageLoader1.loadImage(imageThumbLayout, slidesVO.getId(), slidesVO.getSlideImageUrl(), slidesVO.getIndex(), 0, 0, CategoryId, false, 0, true);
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
        imageLoader1.loadImage(imageThumbLayout, galleryImagesVO.getId(), galleryImagesVO.getImage_thumb_url(), galleryImagesVO.getIndex(), 0, 0, CategoryId, false, 0, true);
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
     * A "module" response returns the whole JSON text and refreshes the stored content
     * (saveContentValue); other non-null results reach handleUidResponse.
     */
    public static String fetchContent(String request, Context context, boolean isFromBackGround) {
        String response = null;
        try {
            if (!canUseSeamlessData(context)) {
                return "offline";
            }
            String result = new ApiClient(context).post(request, "GetContent.aspx", 9055);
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
            if (response != null && response.startsWith("{")) {
                // A content reply goes to the content step; a status to the account checks.
                saveContentValue(context, AppState.getInstance().getDeviceId(context), "fetchContent");
            } else if (response != null) {
                handleUidResponse(response, AppState.getInstance().getDeviceId(context), context, isFromBackGround, false);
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
            WorkManager.getInstance().cancelUniqueWork("notification_worker");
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
        String supportEmail = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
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
                if (supportEmail.isEmpty() || supportEmail.equals(""))
                    notifBody += context.getResources().getString(R.string.default_support_id);
                else
                    notifBody += supportEmail;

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
                    DialogHelper.showDialog(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.logout_successfull)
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
            Intent intent = new Intent(context, MPinActivity.class);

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
                    Intent intent = HomeIntentFactory.createHomeIntent(context, bundle, true);
                    intent.putExtra("fromSignIn", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);

                    ((Activity) context).finish();
                } else {
                    Intent intent = HomeIntentFactory.createHomeIntent(context, bundle, true);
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
                Glide.with(context).load(s)
                        .preload(500, 500);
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
        return (kb != 0 ? kb / 1024 : kb);
    }

    /**
     * Moves rather than copies: each source is deleted once it has been copied; after an exception
     * the source is kept and false is returned. Files are opened in append mode, so an existing
     * destination file gains the new bytes after its old content.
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
                    if (!copyRecursively(new File(from, file), new File(mdir, file))) {
                        return false;
                    }
                }
            }
            deleteRecursive(from);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Context must be an Activity. Returns false for any launch flagged fromSignIn; otherwise true
     * only when elapsed is strictly greater than the limit.
     */
    public static boolean isIdleTimeoutExceeded(long elapsed, long timeoutMillis, Context context) {
        Bundle extras = ((Activity) context).getIntent().getExtras();
        boolean fromSignInFlag = false;
        if (extras != null) {
            fromSignInFlag = extras.getBoolean("fromSignIn", false);
        }

        return !fromSignInFlag && elapsed > timeoutMillis;
    }

    /**
     * Widening to long before multiplying avoids int overflow, for example 90 seconds is 90000 ms.
     */
    public static long secondsToMillis(int seconds) {
        return TimeUnit.SECONDS.toMillis(seconds);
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
            boolean isOfflineLimitCrossed = isTimeChanged(context, getTimeChangedDialogPrefs(context));
            if (isOfflineLimitCrossed) {
                DialogHelper.showDialog(context,
                        context.getResources().getString(R.string.systemmessage),
                        context.getResources().getString(R.string.offlinelimitexpired), 20, 0, false, "");
            }

            boolean isAppInBackground = sp.getBoolean("isAppInBackground", false);
            if (isAppInBackground) {
                String deviceId = AppState.getInstance().getDeviceId(context);
                String mpinStored = DownloadDatabase.getInstance().getMpin(deviceId);

                // The flag is used once: when set, it is cleared and the MPIN screen is skipped
                // for this resume only.
                if (AppConfig.skipMpinOnNextResume) {
                    AppConfig.skipMpinOnNextResume = false;
                } else if (AppState.getInstance().getMetaVO().getApplicationVO().isMpinEnabled() && mpinStored != null && mpinStored.length() > 0) {
                    logMessage("e", "Mpin:", "fromBackground screen");
                    Intent intent = new Intent(context, MPinActivity.class);
                    if (isNotify) {
                        context.startActivity(intent);
                    } else {
                        startActivityNewTask(context, intent, false);
                    }
                }
                checkOfflineLimit(context);

                String densityBucket = getDensityBucket(context);
                AppState.getInstance().setDensity(densityBucket);
                SharedPreferences.Editor editor = sp.edit();
                // clear() drops every key in this preferences file, not only the background flag,
                // before it is written back as false.
                editor.clear();
                editor.putBoolean("isAppInBackground", false);
                editor.commit();

                // refresh the registration when more than 6 hours have passed
                String lastUserRegisterRefresh = DownloadDatabase.getInstance().getLastRefreshTime(2);
                // 21600000 ms is 6 hours; registration is refreshed only when the elapsed time is
                // strictly greater.
                long elapsedTimeConfigRefresh = getElapsedMillis(context, lastUserRegisterRefresh, 21600000L);
                if (elapsedTimeConfigRefresh > 21600000L) {
                    ApiClient apiClient = new ApiClient(context);
                    apiClient.registerDevice(context, false);
                }

                AppSessionTracker.initialize(context);
                ensureMetaVo();

                String userId = DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
                AppState.getInstance().setUserId(userId);
                AppState.getInstance().setFetchingContent(false);
                new AppResumeTask(context, null).execute(false);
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









    /**
     * Returns false when the key is absent or stored with a non-boolean type.
     */
    public static boolean isAutoPushEnabled(SharedPreferences pref) {
        boolean enabled = false;
        try {
            enabled = pref.getBoolean("isAutoPushServiceEnabled", false);
        } catch (Exception e) {

        }
        return enabled;
    }


    public static DataVO getDataByCid(String cid, boolean search) {
        // The database copy is used only for search. A search miss falls through to a
        // case-insensitive scan of the in-memory content, and null is returned if neither has the
        // cid.
        if (search && DownloadDatabase.getInstance().recordExists(cid, "data", "_cid")) {
            return DownloadDatabase.getInstance().getDataVO(cid);
        } else {
            if (AppState.getInstance().getContentVO().getMap().size() > 0) {
                for (int i = 0; i < AppState.getInstance().getContentVO().getMap().size(); i++) {
                    if (AppState.getInstance().getContentVO().getMap().get(i).getCid().equalsIgnoreCase(cid)) {
                        return AppState.getInstance().getContentVO().getMap().get(i);
                    }
                }
            }
        }
        return null;
    }

    public static void sortCategoriesByFavorite(ArrayList<CategoryVO> catDisplayList) {
        Collections.sort(catDisplayList, new Comparator<CategoryVO>() {
            @Override
            public int compare(CategoryVO first, CategoryVO second) {
                // Sorts by descending favorite value: an entry with 3 comes before one with 1.
                return second.getMyFavorite() - first.getMyFavorite();
            }
        });

    }

    public static void openContent(final View v, DataVO vo, int position, Context context,
                                   boolean isSearchOn) {
        logMessage("d", "opening content", "position clicked" + position);
        handleContentClick(v, vo, position, context, isSearchOn, false);
    }

    public static void handleContentClick(final View v, DataVO vo, final int position,
                                          final Context context, final boolean isSearchOn,
                                          final boolean isCascadeQuiz) {
        try {
            final String cid = vo.getCid();
            final String uid = AppState.getInstance().getUserId();
            final String type = vo.getType();
            ApiClient client = new ApiClient(context);
            String user_id = uid;
            // A missing user id is recovered from the database by device id and cached in
            // AppState, so later calls skip the lookup.
            if (user_id == null) {
                if (DownloadDatabase.getInstance().recordExists(AppState.getInstance().getDeviceId(context), "user_id_table", "device_id")) {
                    user_id = DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
                    AppState.getInstance().setUserId(user_id);
                }
            }
            // "v" opens the video player, and "text" opens the action button screen only for the
            // app_noti subtype. Every other listed type opens VideoScreenActivity, and unlisted
            // types open nothing but still record the access below.
            if (type.equalsIgnoreCase("audio")) {
                startContentActivity(position, context, user_id, VideoScreenActivity.class,
                        isSearchOn, isCascadeQuiz, "", cid);


            } else if (type.equalsIgnoreCase("text")) {
                if (vo.getTextSubtype().equalsIgnoreCase("app_noti")) {
                    startActionButtonScreen(context, ActionButtonWebview.class,
                            vo.getAppId(),
                            vo.getNotiId(), null);
                }


            } else if (type.equalsIgnoreCase("v")) {
                startContentActivity(position, context, user_id, VideoPlayerScreen.class,
                        isSearchOn, isCascadeQuiz, "", cid);


            } else if (type.equalsIgnoreCase("pdf")) {
                startContentActivity(position, context, user_id, VideoScreenActivity.class,
                        isSearchOn, isCascadeQuiz, "", cid);


            } else if (type.equalsIgnoreCase("s")
                    || type.equalsIgnoreCase("q") || type.equalsIgnoreCase("form")) {
                startContentActivity(position, context, user_id, VideoScreenActivity.class,
                        isSearchOn, isCascadeQuiz, "", cid);
            } else if (type.equalsIgnoreCase("p")) {
                startContentActivity(position, context, user_id, VideoScreenActivity.class,
                        isSearchOn, isCascadeQuiz, "", cid);
            } else if (type.equalsIgnoreCase("n")) {
                startContentActivity(position, context, user_id, VideoScreenActivity.class,
                        isSearchOn, isCascadeQuiz, "", cid);

            } else if (type.equalsIgnoreCase("ig")) {
                startContentActivity(position, context, user_id, VideoScreenActivity.class,
                        isSearchOn, isCascadeQuiz, "", cid);

            } else if (type.equalsIgnoreCase("wu") || type.equalsIgnoreCase("article")
                    || type.equalsIgnoreCase("embed")) {
                logMessage("d", "type = ", "wu-article-embed");
                startContentActivity(position, context, user_id, VideoScreenActivity.class,
                        isSearchOn, isCascadeQuiz, "", cid);

            }

            // Searches send no access request, change no view count and save nothing locally.
            if (!isSearchOn) {
                JSONObject obj = client.buildRequestJson(user_id, cid, "n", "uid", "cid", "type");
                client.sendRequest(context, obj.toString(), "ListAccessed.aspx", false,
                        276);
                // The local count is raised before the broadcast so refreshed views show the new
                // value.
                vo.setViews(vo.getViews() + 1);
                broadcastAction("refresh_view", context, null);
            }

            /**
             * Save the data VO into the local database.
             */
            if (!isSearchOn) {
                DownloadDatabase.getInstance().saveDataVO(cid, vo);
            }

        } catch (Exception e) {
            // Any failure, including a null type or subtype, ends here and is swallowed.
            System.out.println(e.toString());
            logException(e, "", "");
        }
    }

    public static void startContentActivity(int position, Context context, String uid, Class<?> cls,
                                            boolean isSearchOn, boolean isCascadeQuiz, String perishInfo,
                                            String cid) {
        Intent intent;
        // When opened from the list screen, the content screen is started for a result
        if (AppState.getInstance().isReturnResultEnabled()
                && context.getClass().equals(ListActivity.class)) { // If current screen is list screen
            intent = new Intent(context, cls);
        } else {
            intent = new Intent(context, cls);
            // Any other caller reuses the target screen if it is already on top instead of
            // stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        }
        intent.putExtra("position", position);
        intent.putExtra("uid", uid);
        intent.putExtra("search", isSearchOn);
        intent.putExtra("isCascadeQuiz", isCascadeQuiz);
        intent.putExtra("perishInfo", perishInfo);
        intent.putExtra("cid", cid);
        // The video player, opened directly, finds its item where VideoScreenActivity leaves it.
        if (cls == VideoPlayerScreen.class && VideoScreenActivity.makeCurrent(context, intent.getExtras()) == null) {
            Toast.makeText(context, context.getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
            return;
        }

        if (AppState.getInstance().isReturnResultEnabled()
                && context.getClass().equals(ListActivity.class)) { // If current screen is list screen
            logMessage("d", logTag,
                    "starting activity for result from utils");
            // currentActivity is assigned only on this path.
            currentActivity = ((Activity) context);
            ((ListActivity) currentActivity)
                    .startActivityForResult(intent, 30);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startActionButtonScreen(Context context, Class<?> cls,
                                               String catid, String notid, Intent cascadeData) {
        Intent intent = new Intent(context, cls);
        // NEW_TASK allows this to be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CategoryVO vo = new CategoryVO();
        String actionScreenCatId = catid;
        String folderViewCategoryId = "";
        // After a folderview match, actionScreenCatId becomes the folder's own id, so later
        // top-level entries are compared against that id instead of the one passed in. Top-level
        // matches don't break, so the last matching entry wins. If nothing matches, vo stays a
        // fresh CategoryVO.
        for (int j = 0; j < AppState.getInstance().getMetaVO().getActionarray().size(); j++) {
            if (AppState.getInstance().getMetaVO().getActionarray().get(j).getDescription().equalsIgnoreCase("folderview")) {
                CategoryVO folderVO = AppState.getInstance().getMetaVO().getActionarray().get(j);
                for (int i = 0; i < folderVO.getActionarray().size(); i++) {
                    if (folderVO.getActionarray().get(i).getCategoryId().equals(actionScreenCatId)) {
                        vo = folderVO.getActionarray().get(i);
                        folderViewCategoryId = actionScreenCatId;
                        // The child's id goes out as folderCategoryId and the parent folder's id
                        // as catId, so the screen opens on the folder with the child selected.
                        actionScreenCatId = folderVO.getCategoryId();
                        break;
                    }
                }
            } else {
                if (AppState.getInstance().getMetaVO().getActionarray().get(j).getCategoryId().equals(actionScreenCatId)) {
                    vo = AppState.getInstance().getMetaVO().getActionarray().get(j);
                }

            }
        }

        intent.putExtra("title", decodeUnicodeEscapes((vo.getName())));
        intent.putExtra("notid", notid);
        intent.putExtra("url", vo.getDesignation());
        intent.putExtra("isOpenInBrowser", false);
        intent.putExtra("catId", actionScreenCatId);
        intent.putExtra("folderCategoryId", folderViewCategoryId);
        logMessage("d", "Action Button Type:", vo.getDescription());
        if (!vo.getDescription().equalsIgnoreCase("webview")
                && (vo.getDescription().equalsIgnoreCase("localview") ||
                vo.getDescription().equalsIgnoreCase("internalview"))) {
            intent.putExtra("isLocalView", true);
            intent.putExtra("catId", actionScreenCatId);
            intent.putExtra("folderCategoryId", folderViewCategoryId);
        }
        intent.putExtra("actionbuttonscreentype", 2);
        if (cascadeData != null) {
            // When cascadeData is given, its extras are assumed to be present.
            if (cascadeData.getExtras().getBoolean("is_action", false)) {
                intent.putExtra("is_action", true);
                intent.putExtra("action_data",
                        cascadeData.getExtras().getString("action_data", ""));
            }
            intent.putExtra("notificationPage",
                    cascadeData.getExtras().getBoolean("notificationPage", false));
            intent.putExtra("hidden_payload", cascadeData.getExtras().getString("hidden_payload", ""));
        }
        context.startActivity(intent);
    }

    /**
     * Splits the input on a delimiter taken literally and left-pads each piece to the given width.
     *
     * @param input      String to be split
     * @param regex      delimiter on the basis of which string splitting needs to be done,
     *                   matched literally
     * @param spacewidth minimum width of each piece
     * @return the padded pieces joined together
     */
    public static String splitAndPad(String input, String regex, int spacewidth) {

        // Split input on the basis of the delimiter, taken literally
        String patternString = regex;
        // LITERAL makes characters such as "." or "|" split as plain text rather than as regex
        // syntax.
        Pattern pattern = Pattern.compile(patternString, Pattern.LITERAL);
        // split drops trailing empty pieces, so "a.b." yields two pieces, not three.
        String[] array = pattern.split(input);

        // Pad each piece to the given width and join them
        StringBuilder builder = new StringBuilder();
        for (String s : array) {
            // Each piece is right-aligned to spacewidth without being cut. For example ("a.bc",
            // ".", 3) gives "  a" + " bc". A negative width pads on the right instead, and 0
            // builds "%0s", which throws.
            builder.append(String.format("%" + spacewidth + "s", s));
        }
        return builder.toString();
    }


    public static void cancelNotification(Activity act, int id, boolean total) {

        NotificationManager nManager = (NotificationManager) act
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (!total) {
            nManager.cancel(id);
        } else {
            nManager.cancelAll();
        }
        // All counters are reset even when only one notification is cancelled.
        AppState.getInstance().setUnreadNotificationCount(0);
        AppState.getInstance().setPendingNotificationCount(0);
        AppState.getInstance().setNotificationBadgeCount(0);
    }

    /**
     * Deletes all files by name.
     */
    public static void deleteFilesByName(File parent, boolean skipFolder, String filename) {

        // Children are handled depth first, so a directory's own check below runs after its
        // contents. Matching uses only the text before the first dot of a name.
        if (parent.isDirectory()) {
            for (File child : parent.listFiles()) {
                String nameOfFile = child.getName();
                StringTokenizer st1 = new StringTokenizer(nameOfFile, ".");
                // nextToken throws if a name is empty or made only of dots.
                String nextToken = st1.nextToken();

                if (nextToken.equals(filename)) {
                    // With skipFolder set, only names containing .mp4 or .mp3 are deleted.
                    if (skipFolder) {
                        if (child.getName().contains(".mp4") || child.getName().contains(".mp3")) {
                            parent.delete();
                        }
                    } else {
                        parent.delete();
                    }
                }
                deleteFilesByName(child, skipFolder, filename);

            }
        }

        String nameOfFile = parent.getName();
        StringTokenizer st1 = new StringTokenizer(nameOfFile, ".");
        String nextToken = st1.nextToken();

        if (nextToken.equals(filename)) {
            if (skipFolder) {
                if (parent.getName().contains(".mp4") || parent.getName().contains(".mp3")) {
                    parent.delete();
                }
            } else {
                parent.delete();
            }
        }
    }

    public static void addGlobalObserver(Observable observable) {
        observable.addObserver(AppState.getInstance().getGlobalObserver());
    }

    public static void addObserverByKey(Observable observable, String key) {
        // An unknown key is ignored and no observer is added.
        if (AppState.getInstance().getGlobalObserver().getListeners().containsKey(key)) {
            observable.addObserver((Observer) AppState.getInstance().getGlobalObserver().getListeners().get(key));
        }
    }

    public static void runInBackground(final Context context, final String input, final String uniqueId, final boolean boolToSave, final int adapterPosition) {
        // An Activity context starts the task on its UI thread. The thread pool lets several loads
        // run in parallel.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new BitmapLoadTask(context, input, uniqueId, boolToSave,
                            adapterPosition).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            });
        } else {
            new BitmapLoadTask(context, input, uniqueId, boolToSave, adapterPosition)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    public static void showMaterialDialog(Context context, int messageId, int positiveTextId
            , int titleId, MaterialDialog.SingleButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(messageId);
        builder.positiveText(positiveTextId);
        builder.title(titleId);
        builder.onPositive(callback);
        MaterialDialog dialog = builder.build();
        // Back press and outside touch do not close the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void startDownloadTask(Context context, String folderName, String outputFileName,
                                         int fileType, int download_id) {
        new DownloadTask(context, folderName, outputFileName, fileType, download_id).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public static void startSubmitTask(Context context, String inputString, String url,
                                       String callType,
                                       String contentType, String dataCid) {
        new LikeUnlikeTask(context, inputString, url, callType, contentType, dataCid).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public static void startLoadDataTask(DataVO vo, Context context, String cid, String uniqueId,
                                         int position, int action) {
        // execute uses the default serial executor, so these tasks run one at a time, unlike the
        // other tasks here.
        new BookmarkTask(context, cid, uniqueId, position, vo, action).execute("");
    }

    public static void saveNotification(String text, int id, String headerText,
                                        boolean permanent, int notificationType) {
        NotificationsVO vo = new NotificationsVO();
        vo.setDesc(text);
        vo.setId(id + "");
        Date date = new Date();
        // Only month and day are stored, with no year or time.
        String dateStr = formatDate(date, "MMM dd");
        vo.setTimeStamp(dateStr);
        vo.setTitle(headerText);
        vo.setType(notificationType);
        DownloadDatabase.getInstance().insertNotification(vo, permanent);
    }

    public static long getElapsedMillis(Context context, String timestamp, long elapsedTime) {
        long diffInMillis = 0;
        try {
            // -- Fetch the date in GMT format --
            SimpleDateFormat formatter = new SimpleDateFormat(
                    context.getResources().getString(R.string.standard_date_format));
            formatter.setTimeZone(TimeZone.getTimeZone("gmt"));

            // The current time is formatted and parsed again with the same pattern, so it is cut
            // to the same precision and zone as the parsed timestamp. Otherwise the seconds or
            // milliseconds the pattern drops would count in the difference.
            Date currentDate = formatter
                    .parse(formatter.format(new Date()));
            Date expireDate = formatter.parse(timestamp);
            if (currentDate.getTime() > expireDate.getTime()) {
                diffInMillis = currentDate.getTime()
                        - expireDate.getTime();

                return diffInMillis;
            }

        } catch (Exception e) {


        }

        // This is 0 when the timestamp is now or in the future, or when parsing fails.
        return diffInMillis;
    }


    public static int indexOfCategory(ArrayList<CategoryVO> categoryVOList, CategoryVO vo) {
        for (int i = 0; i < categoryVOList.size(); i++) {
            if (categoryVOList.get(i).getCategoryId().equalsIgnoreCase(vo.getCategoryId())) {
                return i;
            } else {
                String catId = vo.getCategoryId();
                // Only the first index is returned, and -1 when no category id matches without
                // regard to case.
                if (!catId.equalsIgnoreCase("") && categoryVOList.get(i).getCategoryId().equalsIgnoreCase(catId)) {
                    return i;
                }
            }
        }
        return -1;
    }


    public static boolean containsCid(LinkedList<DataVO> cidDataList, String cid) {
        for (int i = 0; i < cidDataList.size(); i++) {
            // Cids are compared without regard to case.
            if (cidDataList.get(i).getCid().equalsIgnoreCase(cid)) {
                return true;
            }
        }
        return false;
    }


    public static int scaleForDensity(Context context, int dp_value) {
        int px_value = 0;
        // Scale factors are 1 for mdpi, 1.5 for hdpi (truncated, so 5 dp gives 7), 2 for xhdpi and
        // 3 for xxhdpi. ldpi and any other bucket give 0.
        if (getDensityBucket(context).equals("xhdpi")) {
            px_value = dp_value * 2;
        } else if (getDensityBucket(context).equals("hdpi")) {
            px_value = (int) (dp_value * 1.5);
        } else if (getDensityBucket(context).equals("mdpi")) {
            px_value = dp_value;
        } else if (getDensityBucket(context).equals("ldpi")) {
            px_value = 0 * dp_value;
        } else if (getDensityBucket(context).equals("xxhdpi")) {
            px_value = 3 * dp_value;
        }
        return px_value;
    }


    public static AppVO parseAppMeta(JSONObject appObj, Context context, MetaVO metaData) {
        AppVO vo = new AppVO();
        try {
            // Only keys present in the response override the VO's defaults. Fields guarded by
            // has() keep their defaults when missing, while opt calls fall back to false, 0 or "".
            JSONObject obj = appObj.optJSONObject("app_meta");
            if (obj != null) {
                JSONObject appModule = obj.optJSONObject("app_module");
                if (appModule != null) {
                    vo.setAllowProfile(appModule.optBoolean("allow_profile"));
                    vo.setAllowSocial(appModule.optBoolean("allow_social"));
                    vo.setAllowDownload(appModule.optBoolean("allow_download"));
                } else {
                    // With no app_module block, profile, social and download are all allowed. If
                    // the block exists but a key is missing, optBoolean gives false.
                    vo.setAllowProfile(true);
                    vo.setAllowSocial(true);
                    vo.setAllowDownload(true);
                }

                vo.setMpinTimeOutInterval(obj.optInt("mpin_timeout_interval"));
                if (obj.has("mpin_enable")) {
                    vo.setMpinEnabled(obj.optBoolean("mpin_enable"));
                }
                // -- Fetch the biometric flag as well from the response --
                if (obj.has("biometric_enable")) {
                    vo.setBiometriceEnabled(obj.optBoolean("biometric_enable"));
                }
                if (obj.has("modify_date")) {
                    vo.setTimestamp(obj.optString("modify_date"));
                }

                JSONObject imgObj = null;
                if (obj.has("splash_image")) {
                    imgObj = obj.optJSONObject("splash_image");
                }

                final ImageLoader imageLoader = new ImageLoader(context);
                if (imgObj != null) {
                    vo.setSplashLogoUrl(imgObj.optString(
                            "img_xhdpi"));
                    // metaData here is the parameter, which shadows the static field. When the
                    // splash URL changes, the cached PNG named after the old URL is removed so the
                    // new image is fetched.
                    if (!vo.getSplashLogoUrl().equalsIgnoreCase(
                            metaData.getApplicationVO().getSplashLogoUrl())) {


                        String str = context.getFilesDir()
                                + "/dhq/Images/";
                        final File fileImage = new File(str+ getFileNameWithoutExtension(metaData.getApplicationVO().getSplashLogoUrl()) + ".png");
                        deleteRecursive(fileImage);

                    }
                    if (vo.getMpinTimeOutInterval() != metaData
                            .getApplicationVO().getMpinTimeOutInterval()) {
                        metaData.getApplicationVO().setMpinTimeOutInterval(
                                vo.getMpinTimeOutInterval());
                    }
                    // These flags are copied into metaData only when splash_image is present.
                    metaData.getApplicationVO().setMpinEnabled(
                            vo.isMpinEnabled());
                    metaData.getApplicationVO().setBiometriceEnabled(
                            vo.isBiometriceEnabled());
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty URL or the literal "NA" means no image to load.
                            if (!vo.getSplashLogoUrl().equalsIgnoreCase("")
                                    && !vo.getSplashLogoUrl().equalsIgnoreCase(
                                    "NA")) {
                                imageLoader.loadImage(new ImageThumbLayout(context),
                                        getFileNameWithoutExtension(vo.getSplashLogoUrl()),
                                        vo.getSplashLogoUrl(), 0,
                                        0, 0, 296, false, 0, true);
                            }
                        }
                    });
                }

                vo.setCatListType(obj.optString("cat_list_type"));

                vo.setSplashBgColor(obj.optString("splash_bg_color"));
                vo.setBannerUrl(obj.optString("banner_url"));
                if (obj.has("about_us")) {
                    vo.setAboutUs(obj.optString("about_us"));
                }

                if (obj.has("support_email")) {
                    vo.setSupportEmail(obj.optString("support_email"));
                }
                if (obj.has("support_url")) {
                    vo.setSupportUrl(obj.optString("support_url"));
                }

                if (obj.has("is_oem")) {
                    vo.setOem(obj.optBoolean("is_oem"));
                }

                if (obj.has("disable_screenshot")) {
                    vo.setScreenshotDisabled(obj.optBoolean("disable_screenshot"));
                }
                if (obj.has("header_color")) {
                    vo.setHeaderColor(obj.optString("header_color"));
                }

                if (obj.has("header_style")) {
                    vo.setHeaderStyle(obj.optString("header_style"));
                }


                if (obj.has("statusbar_color")) {
                    vo.setStatusbarColor(obj.optString("statusbar_color"));
                }
                if (obj.has("statusbar_style")) {
                    vo.setStatusbarStyle(obj.optString("statusbar_style"));
                }

                JSONObject iconObj = obj
                        .optJSONObject("top_bar_icon");
                if (iconObj != null) {
                    if (AppState.getInstance().getScreenDensity().equalsIgnoreCase("ldpi")) {
                        vo.setTopBarIcon(iconObj
                                .optString("img_ldpi"));
                    } else if (AppState.getInstance().getScreenDensity().equalsIgnoreCase("mdpi")) {
                        vo.setTopBarIcon(iconObj
                                .optString("img_mdpi"));
                    } else if (AppState.getInstance().getScreenDensity().equalsIgnoreCase("hdpi")) {
                        vo.setTopBarIcon(iconObj
                                .optString("img_hdpi"));
                    } else {
                        vo.setTopBarIcon(iconObj
                                .optString("img_xhdpi"));
                    }


                    // optString returns the text "null" for a JSON null, so that value is treated
                    // like an empty one.
                    if (iconObj.optString("img_xxhdpi") != null && !iconObj.optString("img_xxhdpi").equalsIgnoreCase("")
                            && !iconObj.optString("img_xxhdpi").equalsIgnoreCase("null")) {

                        vo.setSplashAppIconUrl(iconObj
                                .optString("img_xxhdpi"));
                    } else {
                        vo.setSplashAppIconUrl(iconObj
                                .optString("img_xhdpi"));
                    }
                    if (!vo.getTopBarIcon().equalsIgnoreCase(
                            metaData.getApplicationVO().getTopBarIcon())) {
                        AppSessionTracker.initialize(context);

                        final String str = context.getFilesDir()
                                + "/dhq/Images/";
                        final File fileImage = new File(str+ getFileNameWithoutExtension(metaData.getApplicationVO().getTopBarIcon()) + ".png");
                        deleteRecursive(fileImage);

                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!vo.getTopBarIcon().equalsIgnoreCase("")
                                    && !vo.getTopBarIcon().equalsIgnoreCase("NA")) {
                                AppSessionTracker.initialize(context);
                                imageLoader.loadImage(new ImageThumbLayout(context),
                                        getFileNameWithoutExtension(vo.getTopBarIcon()),
                                        vo.getTopBarIcon(), 0,
                                        0, 0, 296, false, 0, true);
                            }
                        }
                    });
                }

                vo.setTopBarText(obj
                        .optString("top_bar_text"));
                vo.setKfEnable(obj.optBoolean("kf_enable"));
                vo.setKbEnable(obj.optBoolean("kb_enable"));
                if (obj.has("enable_screenshot_log")) {
                    vo.setScreenshotLoggingEnabled(
                            obj.optBoolean("enable_screenshot_log"));
                }
                if (obj.has("enable_screenshot_log_image")) {
                    vo.setScreenshotImageLoggingEnabled(
                            obj.optBoolean("enable_screenshot_log_image"));
                }
                if (obj.has("status_app")) {
                    vo.setShowStatusApp(
                            obj.optBoolean("status_app"));
                }
                if (obj.has("status_app_color")) {
                    vo.setStatusAppColor(
                            obj.optString("status_app_color"));
                }
            }
            // This is set even when app_meta is absent, but not if an exception occurs earlier.
            vo.setLaunchScreen("KB");
        } catch (Exception e) {
            logException(e, "setAppVo", "Utils");
        }
        return vo;

    }

    public static void loadGifImage(final Context ctx, final String urlStr, String path,
                                    final GifImageView imageView) {
        new GifLoadTask(ctx, urlStr, path, imageView).execute();

    }


    public static void saveYouMightState(Context context, SharedPreferences sharedPreferences, String cid,
                                         String categoryId, int position, LinkedList<DataVO> youMightDataList) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Every key in this preferences file is wiped first, so only the values written below
        // remain after the commit.
        editor.clear();
        editor.putString("cid", cid);
        editor.putInt("position", position);
        editor.putString("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(context)));
        editor.putBoolean("search", true);
        editor.putBoolean("isCascadeQuiz", false);
        editor.putString("perishInfo", "");
        editor.putString("notificationType", categoryId);
        try {
            // The suggested item is always the next one in the list, at position + 1.
            editor.putString("youMightCid", youMightDataList.get(position + 1).getCid());
            editor.putString("youMightTitle", youMightDataList.get(position + 1).getTitle());
            editor.putString("youMightImageUrl", youMightDataList.get(position + 1).getThumburl());
            editor.putInt("youMightPosition", position + 1);
            editor.putString("youMightUserName", youMightDataList.get(position + 1).getUserName());
        } catch (Exception e) {
            // Reached when there is no entry after position, for example when the last item is
            // opened. Null strings remove those keys and -1 marks the position as absent.
            editor.putString("youMightCid", null);
            editor.putString("youMightTitle", null);
            editor.putString("youMightImageUrl", null);
            editor.putInt("youMightPosition", -1);
            editor.putString("youMightUserName", null);
        }
        // commit writes synchronously, so the values are stored when this returns.
        editor.commit();
    }

    public static boolean modeFlag;

    public static void logout(Context context, boolean deactivated) {
        AppState.getInstance().getMetaVO().getCategoryarray().clear();
        AppState.getInstance().getMetaVO().getAuthorarray().clear();
        AppState.getInstance().getMetaVO().getActionarray().clear();
        AppState.getInstance().getContentVO().getMap().clear();

        ApiClient.sessionCleared = true;

        broadcastAction("clear_cookies", context, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }

        boolean isFinishing = context instanceof Activity && ((Activity) context).isFinishing();
        if (!isFinishing || !getTopActivityClassName(context).equalsIgnoreCase(context.getClass().getName())) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Intent logoutIntent = new Intent(context, DronaLoginActivity.class);
                if (deactivated) {
                    logoutIntent.putExtra("user_deactivated", deactivated);
                } else {
                    logoutIntent.putExtra("logout_user_key", true);
                }
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(logoutIntent);
                activity.overridePendingTransition(R.anim.slide_in_left, 0);
                activity.finish();
            }
        }
    }

    public static void startContentClickedTask(Context context, String tag, String categoryId, String fileUrl, int backgroundTaskType,
                                            String eula, String appName) {
        new Utils.ContentClickedApiTask(context, tag, categoryId, fileUrl, backgroundTaskType, eula, appName).execute("");
    }

    public static void startTaskExecutor(Context context, String tag, String categoryId, String fileUrl, int backgroundTaskType,
                                         String eula) {
        new Utils.GenericApiTask(context, tag, categoryId, fileUrl, backgroundTaskType)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eula);
    }

    public static void startApiTask(Context context, String tag, String categoryId, String fileUrl, int backgroundTaskType) {
        startTaskExecutor(context, tag, categoryId, fileUrl, backgroundTaskType, "");
    }

    // Deletes a feed item on the server; DeleteFeedTask broadcasts the result with the item's position.
    public static void startDeleteFeedTask(Context context, String request, String endPoint, int reqId, int position) {
        new DeleteFeedTask(context, request, endPoint, reqId, position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public static void updateLikesAndViews(Context context, String cid, int likesStatus, int totalNumberOfLikes) {
        if (likesStatus == 1) {
            AppState.getInstance().getCurrentData().setLikes(totalNumberOfLikes);
            AppState.getInstance().getCurrentData().setFav(true);
            DownloadDatabase.getInstance().saveDataVO(cid, AppState.getInstance().getCurrentData());
            DataVO dataVo = DownloadDatabase.getInstance().getDataVO(cid);
            dataVo.setLikes(totalNumberOfLikes);
            DownloadDatabase.getInstance().saveDataVO(cid, dataVo);
            DownloadDatabase.getInstance().setLikeStatus(cid, 1, totalNumberOfLikes);
            broadcastAction("action_update_likes_views_on_list", context, null);
        } else if (likesStatus == 0) {
            AppState.getInstance().getCurrentData().setLikes(totalNumberOfLikes);
            AppState.getInstance().getCurrentData().setFav(false);
            DownloadDatabase.getInstance().saveDataVO(cid, AppState.getInstance().getCurrentData());
            DataVO dataVo = DownloadDatabase.getInstance().getDataVO(cid);
            dataVo.setLikes(totalNumberOfLikes);
            DownloadDatabase.getInstance().saveDataVO(cid, dataVo);
            DownloadDatabase.getInstance().setLikeStatus(cid, 0, totalNumberOfLikes);
            broadcastAction("action_update_likes_views_on_list", context, null);
        }
    }

    public static void appendInfoToMigrationFile(String uidOnThisDeviceMessage) {
        try {
            File file = new File(AppConfig.storageDir + "/dhq/", "DronaMigrationInfo.txt");
            if (!file.exists())
                file.createNewFile();
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
            bw.write("\n\n" + uidOnThisDeviceMessage);
            bw.close();
        } catch (Exception e) {
            logException(e, "appendInfoToMigrationFile", Utils.class.getSimpleName());
        }
    }

    public static void replaceOldCidData(DataVO dataVO) {
        try {
            String path = "";
            if (dataVO.getType().equalsIgnoreCase("v")) {
                path = AppConfig.storageDir + "//dhq/Videos";
            } else if (dataVO.getType().equalsIgnoreCase("audio")) {
                path = AppConfig.storageDir + "//dhq/Audios";
            } else if (dataVO.getType().equalsIgnoreCase("pdf")) {
                path = AppConfig.storageDir + "//dhq/PDF";
            }
            File folder = new File(path);
            File[] listOfFiles = folder.listFiles();
            if (listOfFiles != null) {
                for (File file : listOfFiles) {
                    String fileName = file.getName();
                    String nameWithoutExtract = fileName.substring(0, fileName.indexOf("."));
                    String nameOfExtract = fileName.substring(fileName.lastIndexOf("."));
                    if (file.isFile() && nameWithoutExtract.equals(AppState.getInstance().getOldCid())) {
                        DownloadDatabase.getInstance().replaceCid(AppState.getInstance().getOldCid(), AppState.getInstance().getNewCid(), dataVO);
                        DownloadDatabase.getInstance().removeOldCid(AppState.getInstance().getOldCid(), AppState.getInstance().getNewCid());
                        File newFile = new File(path, AppState.getInstance().getNewCid() + nameOfExtract);
                        file.renameTo(newFile);
                    }
                }
            }
        } catch (Exception e) {
            logException(e, "replaceOldCidData", Utils.class.getSimpleName());
        }
    }

    public static String appendUidToQueryString(String url, Context context) {
        try {
            if (url.contains("?")) {
                url += ("&dm_uid=" + DownloadDatabase.getInstance().encodeUserId(AppState.getInstance().getDeviceId(context)));
            } else {
                url += ("?dm_uid=" + DownloadDatabase.getInstance().encodeUserId(AppState.getInstance().getDeviceId(context)));
            }
            return url;
        } catch (Exception e) {
            logException(e, "appendUidToQueryString", context.getClass().getSimpleName());
        }
        return url;
    }

    public static String appendNotiIdToQueryString(String url, String notiId) {
        try {
            if (url.contains("?")) {
                url += ("&dm_noti_id=" + notiId);
            } else {
                url += ("?dm_noti_id=" + notiId);
            }
            return url;
        } catch (Exception e) {
            logException(e, "appendNotiIdToQueryString", Utils.class.getSimpleName());
        }
        return url;
    }

    public static boolean verifySha1Checksum(String originalChecksum, File file) {
        String fileChecksum = "";
        MessageDigest md;
        int i;
        boolean isEampty = originalChecksum.equals("") || originalChecksum.equalsIgnoreCase("null") || originalChecksum.equals(null) ? true : false;
        if (isEampty == true) {
            return true;
        }
        try {
            md = MessageDigest.getInstance("SHA1");
            FileInputStream fis = new FileInputStream(file);
            byte[] dataBytes = new byte[1024];

            int nread = 0;
            while ((nread = fis.read(dataBytes)) != -1) {
                md.update(dataBytes, 0, nread);
            }
            fis.close();
            byte[] mdbytes = md.digest();

            //convert the byte to hex format
            StringBuffer sb = new StringBuffer("");
            for (i = 0; i < mdbytes.length; i++) {
                sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            fileChecksum = sb.toString();

        } catch (Exception e) {
            fileChecksum = "";
        }

        try {
            if (!fileChecksum.equalsIgnoreCase(originalChecksum)) {
                logMessage("e", "Different Checksum : ", fileChecksum + " " + originalChecksum);
                throw new CustomException("Checksum For Zip is Different");
            }
        } catch (CustomException customExceptionObject) {
            FirebaseCrashlytics.getInstance().log("Recieved SH1 " + originalChecksum);
            FirebaseCrashlytics.getInstance().log("Calculated SH1 " + fileChecksum);
            FirebaseCrashlytics.getInstance().setCustomKey("Recieved SH1", originalChecksum);
            FirebaseCrashlytics.getInstance().setCustomKey("Calculated SH1", fileChecksum);
            FirebaseCrashlytics.getInstance().recordException(customExceptionObject);
        }
        return fileChecksum.equalsIgnoreCase(originalChecksum) ? true : false;
    }

    public static boolean isHostReachable(String host, int port, int timeout) {
        try {
            // The fixed address the root check names is read through the probe_host setting.
            if (host.equals("12.0.8")) host = ApplicationController.getAppContext().getString(R.string.probe_host);
            Socket socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(host, port);

            try {
                socket.connect(socketAddress, timeout);
            } finally {
                socket.close();
            }

            return true;
        } catch (ConnectException ex) {
            /* connection refused */
            ex.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isFridaDetected(Activity activity) {
        boolean fridaDetected = false;
        try {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo proc : procList) {
                if (proc.processName.contains("frida") || proc.processName.equalsIgnoreCase("frida-server")) {
                    fridaDetected = true;
                }
            }

            List<ActivityManager.RunningServiceInfo> procListServices = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo proc : procListServices) {
                if (proc.process.contains("frida") || proc.process.equalsIgnoreCase("frida-server")) {
                    fridaDetected = true;
                }
                if (proc.service.getClassName().contains("frida")) {
                    fridaDetected = true;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Rooted Device - Rooted Device detected");
        }

        return fridaDetected;
    }

    public static ArrayList<Integer> computeGridIndices(int columnCount, int gridUnit, int singleIconSize, int offsetSize) {
        ArrayList<Integer> grid = new ArrayList<>();
        Integer row = gridUnit / offsetSize;
        Integer col = columnCount / singleIconSize;
        grid.add(row);
        grid.add(col);
        Integer xPadding = computeGridOffset(col, columnCount, singleIconSize);
        if (xPadding.equals(0)) {
            xPadding = computeGridOffset(col - 1, columnCount, singleIconSize);
        }
        Integer yPadding = computeSpacing(row, gridUnit, offsetSize);
        if (yPadding.equals(0)) {
            yPadding = computeSpacing(row - 1, gridUnit, offsetSize);
        }
        grid.add(xPadding);
        grid.add(yPadding);
        return grid;
    }

    public static int computeGridOffset(int size, int gridTotalSize, int gridCellSize) {
        return (gridTotalSize - gridCellSize * size) / (2 * size);
    }

    public static void openCategoryDetails(CategoryVO finalCategory, Context context) {
        String currentVersionCode = finalCategory.getOldZipVersionCode();
        String newVersionCode = finalCategory.getZipVersionCode();
        String zipsFolderPath = new File(context.getFilesDir() + "/dhq/ZIPS").toString();
        File zipFile = new File(getPackageDir(context, finalCategory.getCategoryId(), newVersionCode));
        File oldZipFile = new File(zipsFolderPath, "cat" + finalCategory.getCategoryId() + ".zip");
        Intent intent = new Intent(context, HomePackageActivity.class);
        intent.putExtra("url", "file:///android_asset/appcatalogue/index.html");
        intent.putExtra("categoryId", finalCategory.getCategoryId());
        intent.putExtra("categoryType", finalCategory.getType());
        intent.putExtra("appName", finalCategory.getName());
        intent.putExtra("appImageUrl", finalCategory.getImageUrl());
        intent.putExtra("appDescription", finalCategory.getPlugin_description());
        intent.putExtra("whatsNew", finalCategory.getWhats_new());
        intent.putExtra("supportPhone", finalCategory.getSupportPhone());
        intent.putExtra("supportEmail", finalCategory.getSupportEmail());
        intent.putExtra("averageRating", finalCategory.getAverageRating());
        intent.putExtra("totalRating", finalCategory.getTotalRating());
        intent.putExtra("myRating", finalCategory.getMyRating());
        intent.putExtra("myFavorite", finalCategory.getMyFavorite());
        intent.putExtra("description", finalCategory.getDescription());
        if ((finalCategory.isDownloadZip()) || (!zipFile.exists() && !oldZipFile.exists())) {
            intent.putExtra("currentVersion", currentVersionCode);
            intent.putExtra("newVersion", newVersionCode);
        } else {
            intent.putExtra("currentVersion", newVersionCode);
            intent.putExtra("newVersion", newVersionCode);
        }
        intent.putExtra("fromGrid", true);
        context.startActivity(intent);
    }

    public static void logMessage(String logMode, String logType, String logVal) {
        if (AppConfig.debugEnabled == true && logVal != null) {
            switch (logMode) {
                case "e":
                    Log.e(logType, logVal);
                    break;
                case "i":
                    Log.i(logType, logVal);
                    break;
                case "d":
                    Log.d(logType, logVal);
                    break;
                case "v":
                    Log.v(logType, logVal);
                    break;
                case "w":
                    Log.w(logType, logVal);
                    break;
                default:
                    Log.d(logType, logVal);
                    break;
            }
        }
    }

    public static String getActivityName(AbstractAppPauseActivity activity)
    {
        String activityName = "";
        if(activity instanceof HomePackageActivity)
            activityName = activity.getResources().getString(R.string.activity_name_home_package);
        else if(activity instanceof AboutUsActivity_New)
            activityName = activity.getResources().getString(R.string.activity_name_about_us);
        else if(activity instanceof ActionButtonWebview)
            activityName = activity.getResources().getString(R.string.activity_name_action_button_web_view);
        else if(activity instanceof BannerScreen)
            activityName = activity.getResources().getString(R.string.activity_name_banner);
        else if(activity instanceof BugReportWebviewActivity)
            activityName = activity.getResources().getString(R.string.activity_name_bug_report);
        else if(activity instanceof CategoryDialogThemeActivity)
            activityName = activity.getResources().getString(R.string.activity_name_category_dialog);
        else if(activity instanceof CommentsDialogThemeActivity)
            activityName = activity.getResources().getString(R.string.activity_name_comments_dialog);
        else if(activity instanceof CustomHomeScreenActivity)
            activityName = activity.getResources().getString(R.string.activity_name_custom_home);
        else if(activity instanceof DialogPopup)
            activityName = activity.getResources().getString(R.string.activity_name_dialog);
        else if(activity instanceof DialogThemeActivity)
            activityName = activity.getResources().getString(R.string.activity_name_dialog_theme);
        else if(activity instanceof DownloadManagerActivity)
            activityName = activity.getResources().getString(R.string.activity_name_download_manager);
        else if(activity instanceof DronaLoginActivity)
            activityName = activity.getResources().getString(R.string.activity_name_drona_login);
        else if(activity instanceof FavouriteAppsActivity)
            activityName = activity.getResources().getString(R.string.activity_name_favourite_apps);
        else if(activity instanceof ForgotPasswordActivity)
            activityName = activity.getResources().getString(R.string.activity_name_forgot_password);
        else if(activity instanceof FormBuilderPagesActivity)
            activityName = activity.getResources().getString(R.string.activity_name_form_builder);
        else if(activity instanceof ImageCropperActivity)
            activityName = activity.getResources().getString(R.string.activity_name_image_cropper);
        else if(activity instanceof ImageGalleryActivity)
            activityName = activity.getResources().getString(R.string.activity_name_image_gallery);
        else if(activity instanceof ImageZoomActivity)
            activityName = activity.getResources().getString(R.string.activity_name_image_zoom);
        else if(activity instanceof ListActivity)
            activityName = activity.getResources().getString(R.string.activity_name_list);
        else if(activity instanceof MPinActivity)
            activityName = activity.getResources().getString(R.string.activity_name_mpin);
        else if(activity instanceof NativeAppConnect)
            activityName = activity.getResources().getString(R.string.activity_name_native_app_connect);
        else if(activity instanceof NotificationActivity)
            activityName = activity.getResources().getString(R.string.activity_name_notification);
        else if(activity instanceof ChannelListActivity)
            activityName = activity.getResources().getString(R.string.activity_name_channel_list);
        else if(activity instanceof PasswordActivity)
            activityName = activity.getResources().getString(R.string.activity_name_password);
        else if(activity instanceof PdfViewerScreen)
            activityName = activity.getResources().getString(R.string.activity_name_pdf_viewer);
        else if(activity instanceof QuizPagesActivity)
            activityName = activity.getResources().getString(R.string.activity_name_quiz_pages);
        else if(activity instanceof RecommendActivity)
            activityName = activity.getResources().getString(R.string.activity_name_recommend);
        else if(activity instanceof ResetPasswordActivity)
            activityName = activity.getResources().getString(R.string.activity_name_reset_password);
        else if(activity instanceof SearchAppsActivity)
            activityName = activity.getResources().getString(R.string.activity_name_search_apps);
        else if(activity instanceof SelectChannelActivity)
            activityName = activity.getResources().getString(R.string.activity_name_select_channel);
        else if(activity instanceof SettingsActivity_New || activity instanceof SettingsActivity)
            activityName = activity.getResources().getString(R.string.activity_name_settings);
        else if(activity instanceof SlideDeckPagesActivity)
            activityName = activity.getResources().getString(R.string.activity_name_slide_deck_pages);
        else if(activity instanceof ThirdPartyLoginActivity)
            activityName = activity.getResources().getString(R.string.activity_name_third_party_login);
        else if(activity instanceof UserDetailsActivity)
            activityName = activity.getResources().getString(R.string.activity_name_user_details);
        else if(activity instanceof UserListActivity)
            activityName = activity.getResources().getString(R.string.activity_name_user_list);
        else if(activity instanceof VideoPlayerDialog)
            activityName = activity.getResources().getString(R.string.activity_name_video_player_dialog);
        else if(activity instanceof VideoPlayerScreen)
            activityName = activity.getResources().getString(R.string.activity_name_video_player_list);
        else if(activity instanceof VideoScreenActivity)
            activityName = activity.getResources().getString(R.string.activity_name_video_screen);
        else
            activityName =  "AbstractAppPauseActivity";

        return activityName;
    }

    public static boolean isScreenshotImageLoggingEnabled(Object object)
    {
        boolean isScreenshotLoggedEnabled = false;
        if (object instanceof AppVO) {
            AppVO appVO = (AppVO) object;
            isScreenshotLoggedEnabled = appVO.isScreenshotImageLoggingEnabled();

        } else if (object instanceof CategoryVO){
            CategoryVO categoryVO = (CategoryVO) object;
            isScreenshotLoggedEnabled = categoryVO.isScreenshotImageLoggingEnabled();
        }
        return isScreenshotLoggedEnabled;
    }

    public static CategoryVO findCategory(MetaVO metaData, String categoryId) {
        CategoryVO finalCatVo = findCategory(metaData.getActionarray(), categoryId);
        if (finalCatVo == null)
            finalCatVo = findCategory(metaData.getCategoryarray(), categoryId);
        if (finalCatVo == null) {
            for (int k = 0; k < metaData.getActionarray().size(); k++)//Find in nested folder
            {
                if (metaData.getActionarray().get(k).getDescription().equalsIgnoreCase("folderview")) {
                    CategoryVO folder = metaData.getActionarray().get(k);
                    finalCatVo = findCategory(folder.getActionarray(), categoryId);
                    if (finalCatVo == null)
                        finalCatVo = findCategory(folder.getCategoryarray(), categoryId);
                    if (finalCatVo != null)
                        break;
                }
            }
        }
        return finalCatVo;
    }

    public static int randomInt(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    public static void showHomePackageDialog(final Context context) {
        if (Utils.isKnownManufacturer() && !Utils.shouldShowPermissionDialog(context)) {
            if(context instanceof FragmentActivity){
                FragmentManager ft = ((FragmentActivity) context).getSupportFragmentManager();
                DialogFragment fragment = HomePackageDialogFactory.create();
                fragment.setCancelable(false);
                fragment.show(ft, "home_package");
            }
        }
    }

    /**
     * Returns the details for the given environment suffix: "" for prod, "_beta" for beta
     * and "_dev" for dev. A category with id "0" and an empty suffix is returned as is;
     * any other suffix gives null.
     */
    public static CategoryVO getDetailsForSuffix(CategoryVO cat, String categoryGaId){
        CategoryVO curDetailsVo = null;
        if(cat.getCategoryId().equalsIgnoreCase("0") && categoryGaId.isEmpty()){
            curDetailsVo = cat;
        }else
        if(categoryGaId != null)
            switch (categoryGaId){
                case "_dev":
                    curDetailsVo = cat.getDevDetailsVO();
                    break;
                case "":
                    curDetailsVo = cat.getProdDetailsVO();
                    break;
                case "_beta":
                    curDetailsVo = cat.getBetaDetailsVO();
                    break;
            }
        return curDetailsVo;
    }



    public static boolean deleteEnvSpecificData(final Context context, String id, CategoryVO catVo, String envName) {
        File zipFile = null;
        File docDirFile = null;
        boolean oldDataDeleted = false;
        if (catVo != null) {
            try {
                logMessage("e", "Utils -> fnDeleteEnvSpecificData -> id = ", id + envName);
                String zipPath = getZipPath(context, id, catVo.getZipVersionCode(), envName);
                zipFile = new File(zipPath);
                deleteRecursive(zipFile);
                String docDir = getCategoryZipPathPrefix(context, id, envName);
                docDirFile = new File(docDir);
                deleteRecursive(docDirFile);
                oldDataDeleted = deleteOldEnvSpecificData(context, catVo, id, envName);
                DownloadDatabase.getInstance().deleteCategoryData(0, "cat" + id, context, null, envName);
                String filesPath = context.getFilesDir().getPath();
                // The databases folder is a sibling of the files folder, so
                // "/data/user/0/pkg/files" becomes "/data/user/0/pkg/databases".
                String appDataPath = filesPath.substring(0, filesPath.lastIndexOf("/")) + "/databases";
                File appDataFile = new File(appDataPath);
                DatabaseFileUtils.deleteDatabaseFiles(context, appDataFile, "cat" + id + envName);
                deleteIfDownloading("cat" + id + envName);
            } catch (Exception e) {
                logException(e, "fnDeleteEnvSpecificData", "Utils");
            }
        }
        // True only when the zip and the category folder are both gone and the old-data cleanup
        // succeeded. A null catVo always yields false, because oldDataDeleted stays false.
        if ((zipFile == null || !zipFile.exists()) && (docDirFile == null || !docDirFile.exists()) && oldDataDeleted) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean deleteOldEnvSpecificData(Context context, CategoryVO categoryVO, String id, String envName) {
        logMessage("e", "Utils -> fnDeleteOldEnvSpecificData -> id = ", id + envName);
        String oldZipVersion = categoryVO.getOldZipVersionCode();
        File oldVersionDir = new File(getZipPath(context, id, oldZipVersion, envName));
        File oldZipFile = new File(getCategoryZipPathPrefix(context, id, envName));

        File fileToDelete = firstExistingFile(oldVersionDir, oldVersionDir, oldZipFile);
        if (fileToDelete != null) {
            deleteRecursive(fileToDelete);
        }
        // True when none of the candidate files existed, or when the one found is gone after
        // deletion.
        return fileToDelete == null || !fileToDelete.exists();
    }

    public static void deleteZipFilesIfCategoryDeleted(ArrayList<CategoryVO> newCats,
                                                       ArrayList<CategoryVO> OldCats, Context context) {

        try {
            // These two lists are parallel and must stay the same length. Index i of the second
            // list holds the old entry for index i of the first, or null if the id was not in the
            // old tree.
            ArrayList<CategoryVO> toBeDeletedCats = new ArrayList<>();
            ArrayList<CategoryVO> OldCatVoForToBeDeletedCats = new ArrayList<>();

            /// Find out modified or deleted cats
            for (int i = 0; i < newCats.size(); i++) {
                CategoryVO newCatVO = newCats.get(i);
                // Only one folder level of the new list is walked. The folderview entry itself is
                // never compared, only its action array children.
                if (newCatVO.getDescription().equalsIgnoreCase("folderview")) {
                    for (int j = 0; j < newCatVO.getActionarray().size(); j++) {
                        CategoryVO newSubCatVO = newCatVO.getActionarray().get(j);
                        CategoryVO oldSubCatVO = findCategoryVORecursively(OldCats, newSubCatVO.getCategoryId());
                        if (oldSubCatVO != null) {
                            if (isDetailsRemoved(newSubCatVO, oldSubCatVO)) {
                                toBeDeletedCats.add(newSubCatVO);
                                OldCatVoForToBeDeletedCats.add(oldSubCatVO);
                            }
                        } else {
                            toBeDeletedCats.add(newSubCatVO);
                            OldCatVoForToBeDeletedCats.add(null);
                        }
                    }
                } else {
                    CategoryVO oldCatVO = findCategoryVORecursively(OldCats, newCatVO.getCategoryId());
                    if (oldCatVO != null) {
                        if (isDetailsRemoved(newCatVO, oldCatVO)) {
                            toBeDeletedCats.add(newCatVO);
                            OldCatVoForToBeDeletedCats.add(oldCatVO);
                        }
                    } else {
                        toBeDeletedCats.add(newCatVO);
                        OldCatVoForToBeDeletedCats.add(null);
                    }
                }
            }

            /// Delete zip and data of deleted category which has zip downloaded.

            for (int i = 0; i < toBeDeletedCats.size(); i++) {
                CategoryVO catVo = toBeDeletedCats.get(i);
                String id = catVo.getCategoryId();
                CategoryVO oldCatVo = OldCatVoForToBeDeletedCats.get(i);
                // If the category is absent from the old tree, every environment is wiped. The
                // suffix is "" for the base and prod variants, "_beta" for beta and "_dev" for
                // dev.
                if (oldCatVo == null) {
                    deleteEnvSpecificData(context, id, catVo, "");
                    deleteEnvSpecificData(context, id, catVo.getProdDetailsVO(),"");
                    deleteEnvSpecificData(context, id, catVo.getBetaDetailsVO(), "_beta");
                    deleteEnvSpecificData(context, id, catVo.getDevDetailsVO(), "_dev");
                } else {
                    // For a category that still exists, an environment is cleared only when the
                    // new entry has details for it and the old entry had none.
                    if (catVo.getProdDetailsVO() != null && oldCatVo.getProdDetailsVO() == null)
                        deleteEnvSpecificData(context, id, catVo.getProdDetailsVO(), "");
                    if (catVo.getBetaDetailsVO() != null && oldCatVo.getBetaDetailsVO() == null) {
                        deleteEnvSpecificData(context, id, catVo.getBetaDetailsVO(), "_beta");
                    }
                    if (catVo.getDevDetailsVO() != null && oldCatVo.getDevDetailsVO() == null) {
                        deleteEnvSpecificData(context, id, catVo.getDevDetailsVO(), "_dev");
                    }
                }

            }


        } catch (Exception e) {
            logException(e, "fnDeleteZipFilesIfCategoryDeleted", "Utils");
        }
    }

    public static CategoryVO findCategoryVORecursively(ArrayList<CategoryVO> categoryVOS, String id) {
        CategoryVO catVo = null;
        if (categoryVOS != null) {
            try {
                for (int i = 0; i < categoryVOS.size(); i++) {
                    CategoryVO categoryVO = categoryVOS.get(i);
                    // Ids are compared exactly, so case matters. Matches are searched depth-first,
                    // and inside a folderview the category array is searched before the action
                    // array.
                    if (categoryVO.getCategoryId().equals(id)) {
                        return categoryVO;
                    }
                    if (categoryVO.getDescription().equalsIgnoreCase("folderview")) {
                        catVo = findCategoryVORecursively(categoryVO.getCategoryarray(), id);
                        if (catVo == null)
                            catVo = findCategoryVORecursively(categoryVO.getActionarray(), id);
                    }
                    if (catVo != null)
                        break;
                }
            } catch (Exception e) {
                logException(e, "fnFindCategoryVORecursively", "Utils");
            }
        }
        return catVo;
    }

    public static void adjustLayoutHeight(final Context context, final RelativeLayout layoutToAdjust, final int additionalHeight) {
        // The work is posted so it runs after layout, when the window frame is known. The context
        // must be an Activity or the cast throws.
        layoutToAdjust.post(new Runnable() {
            @Override
            public void run() {
                // Get the root view
                View rootView = ((Activity) context).getWindow().getDecorView();

                // Create a Rect to store the visible window frame
                Rect visibleFrame = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleFrame);

                // Get the top of the visible display frame
                int top = visibleFrame.top;

                // Get the layout params and set the new height
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutToAdjust.getLayoutParams();
                // The height becomes the top edge of the visible frame, which is the space taken
                // above the app content.
                params.height = top;
                layoutToAdjust.setLayoutParams(params);
            }
        });
    }
    public static void processDownloadComplete(Context context, int i, String sDownloadData) {
        // Nothing happens unless the value is exactly 100; any other value leaves flags, records
        // and the UI untouched.
        if (i == 100) {
            ensureMetaVo();
            // The first three characters are dropped and the rest is split on underscores, so
            // "cat42_beta" gives zipId "42" and envName "_beta", while "cat42" gives envName "".
            // Only the text between the first and second underscore is used as the environment.
            String zipId = sDownloadData.substring(3);
            String[] zipIdArray = zipId.split("_");
            String envName = "";
            boolean isFolderview = true;
            if (zipIdArray.length > 1) {
                String envNameTemp = zipIdArray[1];
                if (!envNameTemp.equalsIgnoreCase(""))
                    envName = "_" + envNameTemp;
            }

            zipId = zipIdArray[0];

            // The finished download's tracking row is removed so it is no longer listed as in
            // progress.
            if (DownloadDatabase.getInstance().recordExists(sDownloadData, "video_downloading_table", "_videocid")) {
                DownloadDatabase.getInstance().deleteRecord(sDownloadData, "video_downloading_table", "_videocid");
            }
            boolean isZipDownloadTypeNotOpt = true;
            CategoryVO categoryVO = null;
            for (int j = 0; j < AppState.getInstance().getMetaVO().getActionarray().size(); j++) {

                if (AppState.getInstance().getMetaVO().getActionarray().get(j).getCategoryId().equals(zipId)) {
                    categoryVO = AppState.getInstance().getMetaVO().getActionarray().get(j);
                    CategoryVO categoryVO1 = findCategoryOrSelf(AppState.getInstance().getMetaVO().getActionarray().get(j), envName);
                    categoryVO1.setDownloadZip(false);
                    // The insert service is started once for every matching entry, not once per
                    // call.
                    startDatabaseInsertService(context, AppState.getInstance().getMetaVO());
                    if (categoryVO1.getZipDownloadType().equals("OPT"))
                        isZipDownloadTypeNotOpt = false;
                    logMessage("e", "ZipDownloadService->fnProcessDownloadComplete()", "Set DownloadZip to false ->" + zipId + envName);
                }
            }
            CategoryVO categoryVO2 = null;
            for (int j = 0; j < AppState.getInstance().getMetaVO().getActionarray().size(); j++) {
                if (AppState.getInstance().getMetaVO().getActionarray().get(j).getDescription().equalsIgnoreCase("folderview")) {
                    CategoryVO categoryVO1 = AppState.getInstance().getMetaVO().getActionarray().get(j);
                    for (int k = 0; k < categoryVO1.getActionarray().size(); k++) {
                        if (categoryVO1.getActionarray().get(k).getCategoryId().equals(zipId)) {
                            CategoryVO variantVo = findCategoryOrSelf(categoryVO1.getActionarray().get(k), envName);

                            categoryVO = categoryVO1.getActionarray().get(k);
                            variantVo.setDownloadZip(false);
                            if (variantVo.getZipDownloadType().equals("OPT"))
                                isZipDownloadTypeNotOpt = false;
                            startDatabaseInsertService(context, AppState.getInstance().getMetaVO());
                            logMessage("e", "ZipDownloadService->fnProcessDownloadComplete()", "Set DownloadZip to false ->" + zipId + envName);
                            categoryVO2 = categoryVO1;
                        }
                    }
                    // This is cleared whenever any top-level entry is a folderview, whether or not
                    // it holds the downloaded id, and the value is passed to launchCategoryView as
                    // isLocalView.
                    isFolderview = false;
                }
            }

            // The category view opens only when the app is in the foreground and at least one
            // matching variant has zip download type "OPT".
            if (!AppState.getInstance().isAppInBackground() && !isZipDownloadTypeNotOpt) {
                launchCategoryView(context, categoryVO2, categoryVO, isFolderview, zipId, zipId, "");
            }

        }
    }


    public static void updateFavorites(JSONArray addFavArr, JSONArray deleteFavArr) {
        ArrayList<CategoryVO> actionArr = AppState.getInstance().getMetaVO().getActionarray();
        ArrayList<CategoryVO> categoryArr = AppState.getInstance().getMetaVO().getCategoryarray();

        applyFavorites(actionArr, addFavArr, deleteFavArr);
        applyFavorites(categoryArr, addFavArr, deleteFavArr);

        AppState.getInstance().getMetaVO().setActionarray(actionArr);
        AppState.getInstance().getMetaVO().setCategoryarray(categoryArr);
        // The state is saved and then read back, so memory matches what was persisted rather than
        // the lists edited above.
        DownloadDatabase.getInstance().saveMetaVO(AppState.getInstance().getMetaVO());
        AppState.getInstance().setMetaVO(DownloadDatabase.getInstance().getMetaVO());
    }

    public static void applyFavorites(ArrayList<CategoryVO> items, JSONArray addFavArr, JSONArray deleteFavArr) {
        // Adds are applied before deletes, so an id listed in both arrays ends with favorite set
        // to 0.
        for (CategoryVO vo : items) {
            if (addFavArr != null) {
                for (int i = 0; i < addFavArr.length(); i++) {
                    if (vo.getCategoryId().equals(addFavArr.optJSONObject(i).optString("id"))) {
                        vo.setMyFavorite(1);
                        break;
                    } else if (vo.getDescription().equalsIgnoreCase("folderview")) {
                        // The recursion passes null for the other array, so nested adds and
                        // removals are handled in separate passes. A folder is revisited once for
                        // each non-matching favorite entry, but setting the flag gives the same
                        // result each time.
                        applyFavorites(vo.getCategoryarray(), addFavArr, null);
                        applyFavorites(vo.getActionarray(), addFavArr, null);
                    }
                }
            }

            if (deleteFavArr != null) {
                for (int i = 0; i < deleteFavArr.length(); i++) {
                    if (vo.getCategoryId().equals(deleteFavArr.optJSONObject(i).optString("id"))) {
                        vo.setMyFavorite(0);
                        break;
                    } else if (vo.getDescription().equalsIgnoreCase("folderview")) {
                        applyFavorites(vo.getCategoryarray(), null, deleteFavArr);
                        applyFavorites(vo.getActionarray(), null, deleteFavArr);
                    }
                }
            }
        }
    }

    /**
     * Fire fire-document events to web
     */
    public static void fireDocumentEventToWeb(String eventName, Object result, CordovaWebViewImpl mCordovaWebView) {

        try {
            if (mCordovaWebView != null) {
                mCordovaWebView.loadUrl("javascript:cordova.fireDocumentEvent('" + eventName + "'," + result + ");");
            }
        } catch (Exception e) {
            logException(e, "fireDocumentEventToWeb", "Utils");
        }
    }


    public static void routeCategoryClick(Context context, Intent actionButtonWebIntent, CategoryVO categoryVO) {

        if (categoryVO.getType().equals("action_button")) {
            // This local shadows the static currentActivity field, which this method never
            // touches.
            Activity currentActivity = (Activity) context;
            actionButtonWebIntent.putExtra("universal_link_payload", currentActivity.getIntent().getStringExtra("universal_link_payload"));
            actionButtonWebIntent.putExtra("title", decodeUnicodeEscapes(categoryVO.getName()));
            actionButtonWebIntent.putExtra("url", categoryVO.getDesignation());
            actionButtonWebIntent.putExtra("isOpenInBrowser", false);
            logMessage("d", "Action Button Type:", categoryVO.getDescription());
            boolean isUnknown = true;
            Intent intent = actionButtonWebIntent;
            if (categoryVO.getDescription().equalsIgnoreCase("webview")) {
                actionButtonWebIntent.putExtra("catId", categoryVO.getCategoryId());
                isUnknown = false;
            } else if (categoryVO.getDescription().equalsIgnoreCase("localview")) {
                actionButtonWebIntent.putExtra("isLocalView", true);
                actionButtonWebIntent.putExtra("catId", categoryVO.getCategoryId());
                isUnknown = false;
            } else if (categoryVO.getDescription().equalsIgnoreCase("folderview")) {
                intent = new Intent(context, CategoryDialogThemeActivity.class);
                intent.putExtra("catname", decodeUnicodeEscapes(categoryVO.getName()));
                intent.putExtra("catid", categoryVO.getCategoryId());
                isUnknown = false;
            } else if (categoryVO.getDescription().equalsIgnoreCase("nativeview")) {
                intent = new Intent(context, NativeAppConnect.class);
                intent.putExtra("catId", categoryVO.getCategoryId());
                intent.putExtra("schemeUrl", categoryVO.getDesignation());
                intent.putExtra("dronaToNative", true);
                isUnknown = false;
            }

            // The screen type is always set, but the intent is only started for the four known
            // descriptions. Others just show a toast.
            intent.putExtra("actionbuttonscreentype", 2);
            if (!isUnknown) {
                context.startActivity(intent);
                currentActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                // Action buttons pass "0" and then the id, while plain categories pass the id and
                // then "0". The argument positions distinguish the two kinds.
                startContentClickedTask(context, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, "0", categoryVO.getCategoryId());
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.unknown_type_on_homescreen), Toast.LENGTH_SHORT).show();
            }
        } else if (categoryVO.getType().equals("category")) {
            AppState.getInstance().setSelectedCategoryName(categoryVO.getName());
            AppState.getInstance().setInboxOpened(false);
            Intent listActivityIntent = new Intent(context, ListActivity.class);
            listActivityIntent.putExtra("categoryname", decodeUnicodeEscapes(categoryVO.getName()));
            listActivityIntent.putExtra("categoryid", categoryVO.getCategoryId());
            listActivityIntent.putExtra("categorydesc", decodeUnicodeEscapes(categoryVO.getDescription()));
            context.startActivity(listActivityIntent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            startContentClickedTask(context, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, categoryVO.getCategoryId(), "0");
        }
    }


    public static void launchCategoryView(Context context, CategoryVO parentCategory, CategoryVO childCategory, Boolean isFolderview, String finalCategoryId,
                                          String catHierarchy, String url) {


        Bundle bundle = new Bundle();

        // Under a folderview parent, catId is the final child id. Otherwise catHierarchy is used
        // for both catId and folderCategoryId.
        if (parentCategory != null && parentCategory.getDescription().equalsIgnoreCase("folderview")) {
            bundle.putString("title", decodeUnicodeEscapes(childCategory.getName()));
            bundle.putString("url", url);
            bundle.putBoolean("isLocalView", isFolderview);
            bundle.putString("catId", finalCategoryId);
            bundle.putString("folderCategoryId", catHierarchy);
        } else {
            bundle.putString("title", decodeUnicodeEscapes(childCategory.getName()));
            bundle.putString("url", url);
            bundle.putBoolean("isLocalView", isFolderview);
            bundle.putString("catId", catHierarchy);
            bundle.putString("folderCategoryId", catHierarchy);
        }
        DialogHelper.showCategory(context, 0, bundle);

    }

    public static void putNotificationExtras(Context context, Intent listActivityIntent, Bundle bundle) {

        listActivityIntent.putExtra("is_action", bundle.getBoolean("is_action", false));
        listActivityIntent.putExtra("action_data", bundle.getString("action_data", ""));

        // While the app runs, catId is added only when non-empty, so an existing value is not
        // overwritten with "". Otherwise it is always set, possibly to "".
        if (AppState.getInstance().isAppRunning()) {
            if (!TextUtils.isEmpty(bundle.getString("catId", ""))) {
                listActivityIntent.putExtra("catId", bundle.getString("catId", ""));
            }
        } else {
            listActivityIntent.putExtra("catId", bundle.getString("catId", ""));
        }

        // -- Obtain notification parameters

        listActivityIntent.putExtra("notificationPage", true);
        listActivityIntent.putExtra("message", bundle.getString("message"));
        listActivityIntent.putExtra("hidden_payload", bundle.getString("hidden_payload"));
        listActivityIntent.putExtra("cid", bundle.getString("cid"));
        listActivityIntent.putExtra("redirectTo", bundle.getString("redirectTo", ""));
    }

    public static Intent putCategoryExtras(Intent actionButtonWebIntent, CategoryVO categoryVO, boolean refreshWeb,
                                           String parentCategoryId, int backToActionButtonScreenType) {
        // A null category leaves the intent unchanged. The same intent object is returned either
        // way.
        if (categoryVO != null) {
            actionButtonWebIntent.putExtra("initialDownload", refreshWeb);
            // With a parent id, catId holds the parent and folderCategoryId holds this category's
            // own id. Without one, catId is the category's id.
            if (parentCategoryId != null && !parentCategoryId.isEmpty()) {
                actionButtonWebIntent.putExtra("catId", parentCategoryId);
                actionButtonWebIntent.putExtra("folderCategoryId", categoryVO.getCategoryId());
            } else {
                actionButtonWebIntent.putExtra("catId", categoryVO.getCategoryId());
            }
            actionButtonWebIntent.putExtra("isLocalView", true);
            actionButtonWebIntent.putExtra("title", decodeUnicodeEscapes(categoryVO.getName()));
            actionButtonWebIntent.putExtra("isOpenInBrowser", false);
            actionButtonWebIntent.putExtra("actionbuttonscreentype", backToActionButtonScreenType);
        }
        return actionButtonWebIntent;
    }

    public static void putCategoryExtrasById(Intent actionButtonWebIntent, String catId,
                                             int backToActionButtonScreenType, boolean refreshWeb) {

        HashMap<String, Object> result = findInternalViewInfo(AppState.getInstance().getMetaVO(), catId);
        CategoryVO categoryVO = (CategoryVO) result.get("catVo");
        String parentCatId = (String) result.get("folderCatId");

        // The in-memory meta is searched first, and the stored copy is used as a fallback when the
        // id is not found there.
        if (categoryVO == null) {
            result = findInternalViewInfo(DownloadDatabase.getInstance().getMetaVO(), catId);
            categoryVO = (CategoryVO) result.get("catVo");
            parentCatId = (String) result.get("folderCatId");
        }

        if (categoryVO != null)
            putCategoryExtras(actionButtonWebIntent, categoryVO, refreshWeb,parentCatId, backToActionButtonScreenType);
    }

    public static void handleNotificationIntent(Context context, Intent intent) {
        /// redirect to notification list if user opens notification from notification tray

        AppState.getInstance().setSelectedCategoryName("");
        AppState.getInstance().setInboxOpened(true);
        AppState.getInstance().setHomeOpened(false);
        Intent listActivityIntent = new Intent(context, ListActivity.class);
        listActivityIntent.putExtra("isInbox", true);

        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("notificationPage", false)) {
            putNotificationExtras(context, listActivityIntent, intent.getExtras());
        }

        // With redirectTo "goToHome" the inbox list is not launched, but counts are still reset
        // and dialogs are still dismissed below.
        if (!intent.getExtras().getString("redirectTo", "").equals("goToHome")) {
            startActivityNewTask(context, listActivityIntent, false);
        } else {
            if (intent.getExtras().getBoolean("notificationPage", false)) {
                intent.getExtras().getString("hidden_payload", "");
            }
        }

        // After removal, later reads of this same intent no longer see it as coming from a
        // notification.
        intent.removeExtra("notificationPage");
        DownloadDatabase.getInstance().resetNotificationCount();
        DownloadDatabase.getInstance().resetNotificationCount();
        DialogHelper.dismissDialogs(context);
    }

    public static JSONArray uninstallMultipleMicroApps(Context context, JSONArray appIds) {
        JSONArray uninstalledAppsWithStatus = new JSONArray();

        try {
            // Status codes: 1 means uninstalled, 2 means the id is wrong, 3 means it is already
            // hidden, 4 means an error occurred. Ids "0" and ids with no match are reported as 2.
            for (int i = 0; i < appIds.length(); i++) { //APPIDS[APP1, APP2, ....]

                String appId = appIds.optString(i);
                CategoryVO catVo = getCategoryByName(appId);

                if (catVo != null && !appId.equals("0")) {

                    if (catVo.getIsHidden() == 1) // Status 3 means - App is already uninstalled
                        addStatusEntry(uninstalledAppsWithStatus, appId, 3);

                    else if (catVo.getDescription().equalsIgnoreCase("localview")) {
                        addLocalViewStatus(uninstalledAppsWithStatus, context, catVo, appId);
                    }

                    else { // Status 2 means - App id is not correct
                        addStatusEntry(uninstalledAppsWithStatus, appId, 2);
                    }
                }
                else { // Status 2 means - App id is not correct
                    addStatusEntry(uninstalledAppsWithStatus, appId, 2);
                }
            }
        } catch (Exception e) {
            logException(e, "uninstallMutipleMicroApps", "MicroAppHost");
            addStatusEntry(uninstalledAppsWithStatus, "", 4);// Status 4 means - Error while uninstalling
        }
        return uninstalledAppsWithStatus;
    }

    public static void addStatusEntry(JSONArray jsonArray, String appId, int status) {
        JSONObject appWithStatusJO = new JSONObject();
        try {
            appWithStatusJO.put("app_id", appId);
            appWithStatusJO.put("status", status);
            jsonArray.put(appWithStatusJO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void addLocalViewStatus(JSONArray jsonArray, final Context context, final CategoryVO catVo, final String appId) {
        ArrayList<String> envList = catVo.getEnvList();
        boolean deleted = false;

        // Without an env list, only the base "" variant is removed, and its download flag is set
        // even if deletion failed. With a list, the app counts as deleted if any one environment
        // was removed.
        if (envList == null || envList.isEmpty()) {
            CategoryVO variantVo = findCategoryOrSelf(catVo, "");
            deleted = deleteEnvSpecificData(context, appId, variantVo, "");
            variantVo.setDownloadZip(true);
            markAppUninstalled(appId, catVo, jsonArray, deleted);
        } else {
            for (int l = 0; l < envList.size(); l++) {
                String envName = envList.get(l);
                CategoryVO variantVo = findCategoryOrSelf(catVo, envName);
                boolean envDeleted = deleteEnvSpecificData(context, appId, variantVo, envName);
                if (envDeleted) {
                    variantVo.setDownloadZip(true);
                    deleted = true;
                }
            }
            markAppUninstalled(appId, catVo, jsonArray, deleted);
        }
    }

    public static void markAppUninstalled(String appId, CategoryVO catVo, JSONArray jsonArray, boolean deleted) {
        // The status is recorded and the state is changed only on success. The meta is then saved
        // and reloaded on a background thread, so callers return before it is persisted.
        if (deleted) {
            addStatusEntry(jsonArray, appId, 1);
            catVo.setAppUninstalled(true);
            catVo.setDownloadZip(true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadDatabase.getInstance().saveMetaVO(AppState.getInstance().getMetaVO());
                    AppState.getInstance().setMetaVO(DownloadDatabase.getInstance().getMetaVO());
                }
            }).start();
        }
    }

    public static boolean needsZipDownload(CategoryVO finalCatVo) {
        ArrayList<String> envList = finalCatVo.getEnvList();
        boolean zipDownloadFlag = false;

        // Returns true as soon as any variant, or the base variant when there is no env list, has
        // its download flag false.
        if (envList == null || envList.isEmpty()) {
            CategoryVO variantVo = findCategoryOrSelf(finalCatVo, "");
            if (!variantVo.isDownloadZip()) {
                zipDownloadFlag = true;
            }
        } else {
            for (int l = 0; l < envList.size(); l++) {
                String envName = envList.get(l);
                CategoryVO variantVo = findCategoryOrSelf(finalCatVo, envName);
                if (!variantVo.isDownloadZip()) {
                    zipDownloadFlag = true;
                    break;
                }
            }
        }
        return zipDownloadFlag;
    }

    public static String getCurrentVersion(final CategoryVO baseVersionVo, CategoryVO
            upgradeVersionVo) {
        // The upgrade's version wins when present and non-null. Otherwise the base version is
        // used, so baseVersionVo must not be null.
        String version = baseVersionVo.getZipVersionCode();
        try {
            if (upgradeVersionVo != null) {
                String upgradeVersion = upgradeVersionVo.getZipVersionCode();
                if (upgradeVersion != null)
                    version = upgradeVersion;
            }
        } catch (Exception e) {
            logException(e, "fnGetCurrentVersion", "Utils");
        }
        return version;
    }

    public static String getZipPath(Context context, String id, String versionCode, String envName) {
        // For id "42", version "3" and env "_beta", the path is filesDir +
        // "/dhq/ZIPS/cat42_3_beta".
        return context.getFilesDir() + "/dhq/ZIPS/cat" + id + "_" + versionCode + envName;
    }

    /**
     * Returns the first of the given files that exists, or null if none does.
     */
    public static File firstExistingFile(File first, File second, File third) {
        // All three files must be non-null. The first argument is returned as is when it exists.
        if (!first.exists()) {
            if (second.exists()) {
                first = second;
            } else if (third.exists()) {
                first = third;
            } else {
                first = null;
            }
        }
        return first;
    }

    public static void openActionButtonWebview(Context context, Bundle data, boolean isFromLauncher) {
        Intent actionButtonWebIntent = new Intent(context, ActionButtonWebview.class);
        putCategoryExtrasById(actionButtonWebIntent, "statusview",
                5, false);
        // This is set again here because putCategoryExtrasById only sets the screen type when
        // "statusview" is found.
        actionButtonWebIntent.putExtra("actionbuttonscreentype", 5);
        actionButtonWebIntent.putExtra("is_action", data.getBoolean("is_action", false));
        actionButtonWebIntent.putExtra("action_data", data.getString("action_data", ""));
        actionButtonWebIntent.putExtra("hidden_payload", data.getString("hidden_payload"));
        actionButtonWebIntent.putExtra("notificationPage", data.getBoolean("notificationPage", false));
        actionButtonWebIntent.putExtra("redirectTo", data.getString("redirectTo", ""));
        actionButtonWebIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        actionButtonWebIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        actionButtonWebIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        startActivityNewTask(context, actionButtonWebIntent, isFromLauncher);
    }

    public static String getTrimmedText(EditText editText){
        return editText.getText().toString().trim();
    }

    public static void startDatabaseInsertService(final Context context, final MetaVO metaVO) {

        Intent intent = new Intent(context, InsertInDataBaseService.class);
        context.startService(intent);
    }







    public static String lastSsid;


    public static void reservedHook(Context context) {
        // No-op.
    }

    public static void reservedStub(String endpoint, Context context) throws JSONException {
        // No-op.
    }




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
                logError(9087, "Error in hitContentClickedApi(hitContentClickedApiTask) Utils :" + endPoint + ex.toString(), AppState.getInstance().getDeviceId(context), context, ex);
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
        String userID = AppState.getInstance().getDeviceId(context);
        String accessToken = DownloadDatabase.getInstance().getToken(userID);
        JSONObject deviceDetailsJson = new JSONObject();

        try {

            deviceDetailsJson.put("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(context)));
            deviceDetailsJson.put("name", AppState.getInstance().getMetaVO().getUserVO().getName());
            deviceDetailsJson.put("designation", AppState.getInstance().getMetaVO().getUserVO().getDesignation());
            deviceDetailsJson.put("email", AppState.getInstance().getMetaVO().getUserVO().getEmailID());
            deviceDetailsJson.put("profile_image", AppState.getInstance().getMetaVO().getUserVO().getUser_profile_image());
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
            dataJson.put("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(context)));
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
            apiClient.sendRequest(context, reqJson.toString(), "TimeSpent.aspx", false, 276);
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
                    dataJson.put("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(mContext)));

                    // The two types spell the channel key differently, channelid and channel_id;
                    // keep each as it is. Any other type sends only uid.
                    if (type.equals("contentClicked")) {
                        dataJson.put("cid", cid);
                        dataJson.put("channelid", DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(mContext), mContext));

                    } else if (type.equals("categoryAccessed")) {
                        dataJson.put("channel_id", DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(mContext), mContext));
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
                logError(9087, "Error in hitContentClickedApi(hitContentClickedApiTask) Utils :" + endPoint + ex.toString(), AppState.getInstance().getDeviceId(mContext), mContext, ex);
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
            JSONObject request = buildLikeRequest(channelId, cid, uid, likeStatus);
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
                            DialogHelper.showDialog(mContext, mContext.getString(R.string.systemmessage), mContext.getString(R.string.server_exception), 1, 0, false, "");
                        }
                    }

                } else {
                    result = null;
                }
            } catch (Exception e) {
                logError(9079, "Error in HitApiLikeUnlikeAsync CommentsDialogThemeActivity:Community.aspx  " + e.toString(), AppState.getInstance().getDeviceId(mContext), mContext, e);
            }
            return result;
        }

        public final JSONObject buildLikeRequest(String channelId, String cid, String uid, String likeStatus) {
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
                logError(9087, "Error in hitBookmarkFromServer(HitBookmarkTask) VideoScreenActivity_New :" + endPoint + e.toString(), AppState.getInstance().getDeviceId(c), c, e);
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
            DownloadDatabase.getInstance().saveDataVO(dataObj.getCid(), dataObj);
        }
    }

    // Thrown and caught inside Utils so that a detection is reported to Crashlytics.
    public static class CustomException extends Exception {
        public CustomException(String message) {
            super(message);
        }
    }

    /**
     * Loads the image at input. With boolToSave it goes through the image cache
     * (files/dhq/Images/<uniqueId>.png), otherwise it is only decoded. The result becomes the
     * cached bitmap; adapterPosition names the list row it belongs to.
     */
    public static class BitmapLoadTask extends AsyncTask<String, String, Bitmap> {
        public Context context;
        public String input;
        public String uniqueId;
        public boolean boolToSave;
        public int adapterPosition;

        public BitmapLoadTask(Context context, String input, String uniqueId, boolean boolToSave, int adapterPosition) {
            this.context = context;
            this.input = input;
            this.uniqueId = uniqueId;
            this.boolToSave = boolToSave;
            this.adapterPosition = adapterPosition;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            if (boolToSave) {
                return loadImageBitmap(input, uniqueId, context, 0, "");
            }
            Bitmap bitmap = null;
            try {
                InputStream in = openImageStream(input, 0, context, AppState.getInstance().getDeviceId(context));
                if (in != null) {
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
            } catch (IOException e) {
                logException(e, "BitmapLoadTask", "Utils");
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                setCachedBitmap(bitmap);
            }
        }
    }

    /**
     * Downloads the image at url into file and shows it in imageThumbLayout on the UI thread. The
     * bitmap also becomes the cached bitmap.
     */
    public static class BitmapLoadRunnable implements Runnable {
        public Activity activity;
        public String url;
        public File file;
        public ImageThumbLayout imageThumbLayout;

        public BitmapLoadRunnable(Activity activity, String url, File file, ImageThumbLayout imageThumbLayout) {
            this.activity = activity;
            this.url = url;
            this.file = file;
            this.imageThumbLayout = imageThumbLayout;
        }

        @Override
        public void run() {
            try {
                InputStream in = openImageStream(url, 0, activity, AppState.getInstance().getDeviceId(activity));
                if (in == null) {
                    return;
                }
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap == null) {
                    return;
                }
                saveBitmapToFile(bitmap, file);
                setCachedBitmap(bitmap);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imageThumbLayout != null) {
                            imageThumbLayout.setImageBitmap(bitmap);
                        }
                    }
                });
            } catch (Exception e) {
                logException(e, "BitmapLoadRunnable", "Utils");
            }
        }
    }

    /**
     * Downloads the address given to execute() into files/<folderName>/<outputFileName> and
     * returns the saved path, or null when there is no address or the download fails. fileType
     * and downloadId are kept for the caller.
     */
    public static class DownloadTask extends AsyncTask<String, String, String> {
        public Context context;
        public String folderName;
        public String outputFileName;
        public int fileType;
        public int downloadId;

        public DownloadTask(Context context, String folderName, String outputFileName, int fileType, int downloadId) {
            this.context = context;
            this.folderName = folderName;
            this.outputFileName = outputFileName;
            this.fileType = fileType;
            this.downloadId = downloadId;
        }

        @Override
        public String doInBackground(String... params) {
            String url = params.length > 0 ? params[0] : "";
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            File file = getFileInDir(folderName, context, outputFileName);
            try {
                InputStream in = openImageStream(url, 0, context, AppState.getInstance().getDeviceId(context));
                if (in == null) {
                    return null;
                }
                DatabaseFileUtils.copy(in, file);
                return file.getPath();
            } catch (IOException e) {
                logException(e, "DownloadTask", "Utils");
            }
            return null;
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
