package com.cysaro.dronalite.offlinesync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cysaro.dronalite.queueTasks.ApplicationController;

import dhq__.network.AppResumeTask;

/**
 * The content sync of a return to the app, left to run once the device is online
 * (ApplicationController hands it here while the session has time left).
 */
public class OfflineSyncWorker extends Worker {

    public static final String WORK_NAME = "offline_sync";

    public OfflineSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /** Queues one sync for when the network is there; context null means the application's. */
    public static void scheduleSync(Context context) {
        Context appContext = context != null ? context.getApplicationContext() : ApplicationController.getAppContext();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(OfflineSyncWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        WorkManager.getInstance(appContext).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        String result = AppResumeTask.syncContent(getApplicationContext());
        return "offline".equals(result) ? Result.retry() : Result.success();
    }
}
