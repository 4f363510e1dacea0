package com.cysaro.dronalite.ChineseRomsPush;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cysaro.dronalite.Utils.Utils;

import common.helper.DatabaseFileUtils;

/**
 * Auto push for phones whose system stops push messages (Utils.setWorkerForNotifications
 * schedules it every two hours): it asks the server for the user's content and notifications
 * as a push would bring them; Utils.fetchContent marks what changed and hands the reply on.
 */
public class NotificationWorker extends Worker {

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        if (!DatabaseFileUtils.hasActiveSession(context)) {
            return Result.success();
        }
        String result = Utils.fetchContent(Utils.getUidJson(context).toString(), context, true);
        return "timedout".equals(result) || "offline".equals(result) ? Result.retry() : Result.success();
    }
}
