package com.cysaro.dronalite.cloudant;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.sync.SyncManager;

/**
 * Runs the document sync of app.sync.SyncManager in the background once the device is online:
 * pull replication of the user's documents, for the micro-app given (its category id) or for
 * the channel.
 */
public class CloudantSyncWorker extends Worker {

    public static final String WORK_NAME = "cloudant_sync";
    public static final String KEY_CATEGORY_ID = "categoryId";

    public CloudantSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /** A micro-app opened: its documents become the current ones and a sync is queued. */
    public static void startSync(Context context, String categoryId) {
        if (categoryId != null && !categoryId.equals("")) {
            SyncManager.getInstance(context).setCurrentPluginId(categoryId);
        }
        enqueue(context, categoryId);
    }

    /** Queues a sync, replacing one not yet run; categoryId may be null. */
    public static void enqueue(Context context, String categoryId) {
        Data.Builder input = new Data.Builder();
        if (categoryId != null) {
            input.putString(KEY_CATEGORY_ID, categoryId);
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CloudantSyncWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(input.build())
                .build();
        WorkManager.getInstance(context.getApplicationContext()).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        SyncManager syncManager = SyncManager.getInstance(getApplicationContext());
        String categoryId = getInputData().getString(KEY_CATEGORY_ID);
        if (categoryId != null && !categoryId.equals("")) {
            syncManager.setCurrentPluginId(categoryId);
        }
        syncManager.startPullReplication();
        return Result.success();
    }
}
