/*
 * JobIntentService that runs queued sync work. Each intent goes to handleSyncIntent, which, only
 * while seamless data is allowed, picks upload sync, download sync or both from the "serviceName"
 * extra. Each run reads its pending list from DownloadDatabase and passes it to SyncManager. An
 * empty upload list instead reports completion through DronaHQ.
 */
package com.cysaro.dronalite.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.JobIntentService;

import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DownloadSyncVO;
import com.cysaro.dronalite.vo.UploadSyncVo;

import dhq__.core.SyncManager;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;

import java.util.ArrayList;

public class DownloadUploadSyncService extends JobIntentService {



	@Override
	public void onHandleWork(Intent intent) {
		handleSyncIntent(intent, this);
	}


	public final void runDownloadSync() {

			final ArrayList<DownloadSyncVO> syncList =
					DownloadDatabase.getInstance().getDownloadSyncList();

			if (syncList.size() > 0) {
				SyncManager.getInstance().startDownloadSync(syncList);
			}


	}

	public final void runUploadSync() {

			final ArrayList<UploadSyncVo> syncList =
					DownloadDatabase.getInstance().getUploadSyncList();

			if (syncList.size() > 0) {
				SyncManager.startUploadSync(syncList);
			} else {
				final DronaHQ dronaHQ = new DronaHQ();
				// An upload completion event is still sent, so listeners hear back even when
				// nothing was queued.
				dronaHQ.sendSyncEvent("upload", "complete", "0");
			}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// AppSessionTracker is initialised before any work is handled.
		initSyncDatabase(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	public void initSyncDatabase(final Context appContext) {
		AppSessionTracker.initialize(appContext);

	}



	public void handleSyncIntent(Intent intent, Context context) {


		try {
			if (Utils.canUseSeamlessData(context)) {
				final Bundle extras = intent.getExtras();
				String serviceName = "";
				if (extras != null) {
					serviceName = extras.getString("serviceName");
				}
				// A missing extras bundle, or a missing or empty name, runs upload first and then
				// download. A name other than "download" or "upload" (case-insensitive) runs
				// nothing.
				if (serviceName == null || serviceName.equals("")) {
					runUploadSync();
					runDownloadSync();
				} else {
					if (serviceName.equalsIgnoreCase("download")) {
						runDownloadSync();
					} else if (serviceName.equalsIgnoreCase("upload")) {
						runUploadSync();
					}
				}
			}
		} catch (final Exception ex) {
			Utils.logException(ex, "onStartCommand", "DownloadUploadSyncService");
		}

	}

}
