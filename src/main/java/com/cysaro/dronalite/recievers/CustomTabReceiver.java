/*
 * Receives a share action carrying a URL in the "url_to_share" extra and starts the share intent
 * Utils builds for it.
 */
package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.wipro.R;

public class CustomTabReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String urlPath = intent.getStringExtra("url_to_share");
            
            Intent shareIntent = Utils.createShareIntent(context, context.getResources().getString(R.string.sharing_url), urlPath);
            // A receiver's context is not an activity, so the started activity needs a new task.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);

        } catch (Exception e) {
            Utils.logMessage("e", "CustomTabReceiver -> onReceive", e.getMessage());
        }
    }
}
