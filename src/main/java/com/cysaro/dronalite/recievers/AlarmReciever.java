package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.services.BackGroundContentReciever;

/**
 * The alarm of the background report: while it is pending BackGroundContentReciever does not
 * work out the offline time itself; when it goes off, the report service runs again.
 */
public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, BackGroundContentReciever.class));
    }
}
