/*
 * IntentService that saves the MetaVO held by AppState into DownloadDatabase each time it receives
 * an intent.
 */
package com.cysaro.dronalite.services;

import android.app.IntentService;
import android.content.Intent;

import com.cysaro.dronalite.Utils.Utils;

import dhq__.data.DownloadDatabase;
import dhq__.core.AppState;

public class InsertInDataBaseService extends IntentService {

	public InsertInDataBaseService() {
		super(InsertInDataBaseService.class.getName());
		// Redelivery makes the system restart the service with the same intent if its process dies
		// before onHandleIntent returns.
		this.setIntentRedelivery(true);
	}

	@Override
	public void onHandleIntent(final Intent intent) {
		try {
			final DownloadDatabase dbObj = DownloadDatabase.getInstance();
			dbObj.saveMetaVO(AppState.getInstance().getMetaVO());
		} catch (final Exception ex) {
			// The location is logged, followed by the exception itself.
			Utils.logMessage("e", "InsertInDataBaseService", "onHandleIntent");
			Utils.logException(ex, "onHandleIntent", "InsertInDataBaseService");
		}
	}

}
