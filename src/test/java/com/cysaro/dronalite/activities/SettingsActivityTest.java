/*
 * Toggles each switch of the settings screen and checks the value where other code reads it. Some
 * values are checked in DownloadDatabase under the device id, and some through Utils with the
 * named SharedPreferences files. A second settings activity built afterwards must show the same
 * values, so storage happens as the switches change, with no save step. Neither test starts a
 * backend or resets process state.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cysaro.dronalite.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/** The settings screen stores each setting where the code reads it, and the readers follow it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void wifiOnlyStopsTransfersOnMobileData() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Robolectric's network is a connected mobile network.
        assertTrue(Utils.canUseSeamlessData(activity));
        // setChecked alone stores the value; no button or lifecycle step is needed.
        activity.wifiOnlySwitch.setChecked(true);
        assertTrue(DownloadDatabase.getInstance().isWifiOnlyEnabled(AppState.getInstance().getDeviceId(activity)));
        assertFalse(Utils.canUseSeamlessData(activity));
    }

    @Test
    public void theOtherSettingsAreStoredAndShownAgain() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String deviceId = AppState.getInstance().getDeviceId(activity);
        activity.roamingSwitch.setChecked(true);
        activity.cellularSwitch.setChecked(false);
        activity.soundSwitch.setChecked(false);
        activity.emailNotificationSwitch.setChecked(true);
        activity.autoPushSwitch.setChecked(true);

        DownloadDatabase database = DownloadDatabase.getInstance();
        assertTrue(database.isRoamingAllowed(deviceId));
        assertFalse(database.isCellularAllowed(deviceId));
        // The preference file names here must match the ones the screen writes, or the readers see
        // their defaults.
        assertFalse(Utils.isDownloadOnCellularAllowed(activity, activity.getSharedPreferences("download_on_cellular_info_pref", Context.MODE_PRIVATE)));
        assertFalse(Utils.isSoundRequired(activity.getSharedPreferences("notification_setting_info_pref", Context.MODE_PRIVATE)));
        assertTrue(Utils.isEmailNotificationOn(activity, activity.getSharedPreferences("email_notification_info_pref", Context.MODE_PRIVATE)));
        assertTrue(Utils.isAutoPushEnabled(activity.getSharedPreferences("enable_auto_push_service_check_pref", Context.MODE_PRIVATE)));

        // A new instance has to read the stored values back rather than keep them in memory.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(again.roamingSwitch.isChecked());
        assertFalse(again.cellularSwitch.isChecked());
        assertFalse(again.soundSwitch.isChecked());
        assertTrue(again.emailNotificationSwitch.isChecked());
        assertTrue(again.autoPushSwitch.isChecked());
    }
}
