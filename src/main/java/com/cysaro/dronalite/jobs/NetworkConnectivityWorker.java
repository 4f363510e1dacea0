package com.cysaro.dronalite.jobs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cysaro.dronalite.Utils.Utils;

import app.net.ApiClient;
import common.helper.DatabaseFileUtils;
import dhq__.data.DownloadDatabase;

/**
 * Runs every 15 minutes while the device is online (ApplicationController schedules it): for a
 * signed-in user, the requests and form answers queued while offline are sent again and the
 * unfinished downloads and uploads resume.
 */
public class NetworkConnectivityWorker extends Worker {

    public NetworkConnectivityWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        if (!DatabaseFileUtils.hasActiveSession(context) || !Utils.isNetworkConnected(context)) {
            return Result.success();
        }
        new ApiClient(context).syncStatus(context, true);
        // Form answers queued offline: each row leaves the queue once the server took it.
        for (String body : DownloadDatabase.getInstance().loadRequests("ContentAccessed.aspx")) {
            new Utils.GenericApiTask(context, "submitPendingResponses", body, "ContentAccessed.aspx", 9088).execute("");
        }
        Utils.resumeAllDownloadsAndUploads(context, false);
        return Result.success();
    }
}
