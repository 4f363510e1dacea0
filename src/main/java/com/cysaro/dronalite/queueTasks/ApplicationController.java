/*
 * Application subclass that sets up process-wide services when the process starts and reacts to
 * the whole app entering the foreground or background. onCreate publishes the static instance and
 * context, configures the file downloader, loads SQLCipher's native libraries, registers lifecycle
 * callbacks, initialises Firebase and the printer library, and refreshes the pinned certificate
 * stores. onAppForeground schedules the network-connectivity job once per process and starts a
 * content sync. onAppBackground stops the app timer and records pause state for an active session.
 * Volley requests share one lazily built queue, and PinningHostnameVerifier checks its HTTPS
 * connections, relying on appContext being set by onCreate.
 */
package com.cysaro.dronalite.queueTasks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.jobs.NetworkConnectivityWorker;
import com.cysaro.dronalite.offlinesync.OfflineSyncWorker;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseApplication;
import com.cysaro.dronalite.sslpinning.SSLPinning;
import com.cysaro.wipro.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.liulishuo.filedownloader.FileDownloader;
import app.http.DefaultSizeClassifier;
import app.http.HttpConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;

import common.helper.DatabaseFileUtils;
import dhq__.tasks.ContentSyncTask;
import com.mazenrashed.printooth.Printooth;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import net.sqlcipher.database.SQLiteDatabase;

public class ApplicationController extends AbstractAppPauseApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver, androidx.work.Configuration.Provider {

    /**
     * Both statics are set in onCreate and stay null until then; getInstance, getAppContext and
     * the hostname verifier read them.
     */
    public static ApplicationController instance;
    public static Context appContext;
    public RequestQueue requestQueue;
    public SharedPreferences prefs;

    /**
     * Per-process flag: the first onAppForeground enqueues the periodic connectivity job and
     * clears it, so later foreground events skip rescheduling until the process restarts.
     */
    public static boolean needsScheduling = true;

    @Override
    public void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load on older platforms.
        MultiDex.install(this);
    }

    /** WorkManager starts on its first use with this configuration (no start-up provider runs it). */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    public static Context getAppContext() {
        return ApplicationController.appContext;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // app moved to foreground
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        // app moved to background
    }

    @Override
    public void onAppBackground() {
        Utils.logMessage("e", "Application Stopped", "Going out");
        // Only a session that is still active has its app timer stopped and its pause recorded in
        // the "pause_resume_info_Pref" preferences.
        if (DatabaseFileUtils.hasActiveSession(ApplicationController.appContext)) {
            Utils.stopAppTimer(this);
            prefs = this.getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
            Utils.setPauseResumeInfo(this, prefs, true);
        }
    }

    public static synchronized ApplicationController getInstance() {
        return ApplicationController.instance;
    }

    @Override
    public void onAppForeground() {
        Utils.logMessage("e", "Application started", "starting the app");
        if (needsScheduling) {
            // REPLACE cancels any periodic work already queued under "net_conn_job_tag", so one
            // connectivity job exists however often this runs.
            WorkManager.getInstance(this).enqueueUniquePeriodicWork("net_conn_job_tag", ExistingPeriodicWorkPolicy.REPLACE, this.createNetConnWorkRequest());
            needsScheduling = false;
        }
        try {
            // An expiry state of 1 schedules the offline sync worker. Any other value runs
            // ContentSyncTask on the shared thread pool, so it does not wait behind other
            // AsyncTasks on the serial executor.
            if (Utils.getContentExpiryState(appContext) == 1) {
                OfflineSyncWorker.scheduleSync(null);
            } else {
                (new ContentSyncTask(null, ApplicationController.appContext, false))
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            }
        } catch (final Exception ex) {
            // Any failure in choosing or starting the sync is logged and swallowed, so foreground
            // handling continues.
            Utils.logException(ex, "onAppResume", "ApplicationController");
        }
    }

    public void clearAppData() {
        // The cache directory's parent is the app's data directory; every entry in it except "lib"
        // is deleted recursively.
        final File temp = getCacheDir();
        final File cache = new File(temp.getParent());
        if (cache.exists()) {
            final String[] files = cache.list();
            for (final String s : files) {
                if (!s.equals("lib")) {
                    deleteRecursively(new File(cache, s));
                    Utils.logMessage("i", "TAG", "File /data/data/APP_PACKAGE/" + s + " DELETED");
                }
            }
        }
    }

    public final PeriodicWorkRequest createNetConnWorkRequest() {
        // 15 minutes is the shortest period WorkManager accepts for periodic work.
        WorkRequest.Builder<PeriodicWorkRequest.Builder, PeriodicWorkRequest> networkConnectedRequest =
                new PeriodicWorkRequest.Builder(NetworkConnectivityWorker.class, 15, TimeUnit.MINUTES);


        // Create a Constraints object that defines when the task should run
        Constraints.Builder aconnectedbuilder =  new Constraints.Builder();

        // The connectivity worker only runs while some network connection is available.
        aconnectedbuilder.setRequiredNetworkType(NetworkType.CONNECTED);

        networkConnectedRequest
                .setConstraints(aconnectedbuilder.build());



        PeriodicWorkRequest workRequest = networkConnectedRequest.build();
        return workRequest;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The statics are assigned first because the Firebase and printer set-up below, and later
        // the hostname verifier, read appContext.
        instance = this;
        appContext = this.getApplicationContext();
        // Registers this object so the ON_START and ON_STOP handlers receive process-wide
        // lifecycle events.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        ApplicationController.configureNetworking(this);
        // SQLCipher's native libraries must load before any encrypted database is opened.
        SQLiteDatabase.loadLibs(this);
        this.registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) this);
        final FirebaseOptions options = new FirebaseOptions.Builder().setApplicationId(this.getResources().getString(R.string.google_app_id)).setApiKey("YOUR_FIREBASE_API_KEY").setProjectId("YOUR_FIREBASE_PROJECT_ID").build();
        // Firebase is initialised with explicit options, taking the application ID from resources.
        FirebaseApp.initializeApp(ApplicationController.appContext, options);
        Printooth.init(ApplicationController.appContext);

        try {
            // A failure to refresh the pinned certificate stores is logged and does not stop
            // start-up.
            SSLPinning.Companion.getInstance(this).refreshCertStores();
        } catch (Exception e) {
            Utils.logException(e, "onCreate", "ApplicationController");
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // Resume and stop both route through onActivityStateChanged, an empty public hook that
        // subclasses can override.
        onActivityStateChanged(activity);
    }

    public void onActivityStateChanged(final Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        onActivityStateChanged(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Depth-first delete: children go first. The first child that cannot be deleted makes the
     * method return false, leaving the directory and its remaining entries in place. Plain files
     * fall straight through to delete().
     */
    public static boolean deleteRecursively(final File fileOrDirectory) {
        if (null != fileOrDirectory && fileOrDirectory.isDirectory()) {
            final String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                final boolean success = deleteRecursively(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    public <T> void addToRequestQueue(final Request<T> req) {
        // The shared tag lets every request added here be cancelled together with
        // RequestQueue.cancelAll.
        req.setTag("VolleyPatterns");
        // The application context is passed so the queue never holds an activity.
        getRequestQueue(this.getApplicationContext()).add(req);
    }

    public final RequestQueue getRequestQueue(final Context context) {
        // The queue is built once; the context argument only matters on the first call.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new HurlStack() {
                @Override
                public HttpURLConnection createConnection(final URL url) throws IOException {
                    final HttpURLConnection connection = super.createConnection(url);
                    // Only HTTPS connections are wrapped. Their existing hostname verifier becomes
                    // the delegate, and pinning runs in strict mode.
                    if (connection instanceof HttpsURLConnection) {
                        final HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                        final HostnameVerifier hostnameVerifier = httpsConnection
                                .getHostnameVerifier();
                        httpsConnection.setHostnameVerifier(new PinningHostnameVerifier(hostnameVerifier, true));
                    }
                    return connection;
                }

            });
        }
        return requestQueue;
    }

    public static void configureNetworking(final Application application) {
        final DownloadMgrInitialParams.InitCustomMaker builder = FileDownloader.setupOnApplicationOnCreate(application);
        // Connect and read timeouts are 15 * 1000 = 15000 ms; commit applies the builder's
        // settings to FileDownloader.
        builder.connectionCreator(new HttpConnection.DefaultConnectionFactory(
                new HttpConnection.ConnectionOptions().withConnectTimeout(15 * 1000).withReadTimeout(15 * 1000)));
        builder.connectionCountAdapter(new DefaultSizeClassifier());
        builder.commit();
    }

    /**
     * Hostname verifier that first applies the delegate's check and, only if that passes, checks
     * the server's certificate against the pinned stores.
     */
    public static class PinningHostnameVerifier implements HostnameVerifier {
        public final HostnameVerifier delegate;
        public boolean strictMode = false;

        public PinningHostnameVerifier(final HostnameVerifier delegate, final boolean strictMode) {
            this.delegate = delegate;
            this.strictMode = strictMode;
        }


        @Override
        public boolean verify(final String hostname, final SSLSession session) {
            boolean verified = false;
            // A hostname the delegate rejects skips pinning and returns false below.
            if (delegate.verify(hostname, session)) {
                try {
                    final X509Certificate[] peerCertificates = (X509Certificate[]) session
                            .getPeerCertificates();

                    // Only the leaf certificate is checked against the pinned ones
                    if (SSLPinning.Companion.getInstance(getAppContext()).isCertificateTrusted(peerCertificates[0], strictMode)) {
                        // Cert is good
                        return true;
                    } else {
                        final SSLException ex = new SSLException("SSL Certificate Not trusted");
                        Utils.logException(ex, "PinningHostnameVerifier->verify()", "ApplicationController");
                        throw ex;
                    }

                } catch (final SSLException e) {
                    // Both a pinning failure and an SSLException from getPeerCertificates end up
                    // here, so verify throws an unchecked exception instead of returning false.
                    throw new RuntimeException(e);
                }
            }
            return verified;
        }
    }

}
