/*
 * Broadcast receiver for clock changes. When the device time is set, it marks the app as in the
 * foreground, captures the current time and records a time-changed flag depending on connectivity.
 * If a class cannot be loaded during that handling, it instead fetches content on a background
 * thread using the device ID and channel name.
 */
package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.wipro.R;

import dhq__.data.DownloadDatabase;
import dhq__.core.AppState;

import java.util.Calendar;

import org.json.JSONObject;

public class C2DMReciever extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent recvdIntent) {
		try {
			if (recvdIntent.getAction().equals("android.intent.action.TIME_SET")) {
				Utils.isAppInForeground = true;
				Utils.currentTimeMillis = Calendar.getInstance().getTimeInMillis();
				final Context appContext = context;
				final SharedPreferences prefs = appContext.getSharedPreferences("timeChangedDialog",
						Context.MODE_PRIVATE);

				// Offline, the time-changed flag is set true; online, it is cleared.
				if (!Utils.isNetworkConnected(context)) {
					Utils.setTimeChangedFlag(context, prefs, true);
				} else {
					Utils.setTimeChangedFlag(context, prefs, false);
					if (AppState.getInstance().getMetaVO().getApplicationVO()
							.isMpinEnabled()) {
						Utils.isAppInForeground = true;
					}
				}

			}
		} catch (final Exception ex) {
			Utils.logException(ex, "", "");
		} catch (NoClassDefFoundError e) {
			try {
				// The payload carries device ID, channel name, app version and app name, the same
				// fields BackGroundContentReciever.sendContent posts.
				new Thread(new Runnable() {
					public void run() {
						try {

							final String dId = AppState.getInstance().getDeviceId(context);
							final String cName = DownloadDatabase.getInstance().getChannelName(dId, context);
							JSONObject jsonObj = new JSONObject();
							jsonObj.put("did", dId).put("channame", cName).put("appversion", context.getResources().getString(R.string.version_name)).put("appname", context.getResources().getString(R.string.app_name));
							Utils.fetchContent(jsonObj.toString(), context, true);
						} catch (Exception ex) {
							Utils.logException(ex, "", "");
						}
					}
				}).start();
			} catch (Exception ex) {
				Utils.logException(ex, "", "");
			}
		}
	}
}
