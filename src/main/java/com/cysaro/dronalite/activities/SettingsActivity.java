/*
 * Shows one switch per setting; each starts from its stored value and writes back when toggled.
 * onCreate reads the starting values from this device's database row and from four preference
 * files. It binds every switch to onCheckedChanged, which identifies the changed switch by
 * reference and stores the new value. AppState's settings-open flag is set in onCreate and cleared
 * in onDestroy. When the screen is opened with the "splashscreen" extra, back restarts the splash
 * screen in a fresh task instead of returning.
 */
package com.cysaro.dronalite.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.wipro.R;

import app.ui.ViewBinder;
import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/**
 * The user's settings, each stored where the code reads it: Wi-Fi only and roaming in the
 * device's row of settings_table (Utils.canUseSeamlessData), mobile data in
 * "download_on_cellular_info_pref" (Utils.isDownloadOnCellularAllowed) and in settings_table
 * (uploads), the notification sound, e-mail notifications and background notification checks in
 * their own preference files (each setter clears its file). The password and the MPIN are
 * changed from here. Opened from the home menu, or from the splash screen ("splashscreen"), when
 * closing it starts the launch again with the new settings.
 */
public class SettingsActivity extends AbstractAppPauseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Names of the preference files given to the Utils getters and setters for cellular downloads,
     * sound, e-mail notifications and the background push check.
     */
    public static final String CELLULAR_PREFS = "download_on_cellular_info_pref";
    public static final String SOUND_PREFS = "notification_setting_info_pref";
    public static final String EMAIL_NOTIFICATION_PREFS = "email_notification_info_pref";
    public static final String AUTO_PUSH_PREFS = "enable_auto_push_service_check_pref";

    /**
     * Taken from the "splashscreen" extra; it decides what back does.
     */
    public boolean fromSplash;
    /**
     * Read once in onCreate; it keys every settings_table update.
     */
    public String deviceId;
    public Switch wifiOnlySwitch, roamingSwitch, cellularSwitch, soundSwitch, emailNotificationSwitch, autoPushSwitch;
    public TextView changePasswordText, changeMpinText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        fromSplash = getIntent().getBooleanExtra("splashscreen", false);
        deviceId = AppState.getInstance().getDeviceId(this);
        AppState.getInstance().setSettingsOpen(true);
        DownloadDatabase database = DownloadDatabase.getInstance();
        // bind checks each switch before attaching the listener, so filling in the stored values
        // does not fire onCheckedChanged and write them back.
        wifiOnlySwitch = bind(R.id.wifi_only_switch, database.isWifiOnlyEnabled(deviceId));
        roamingSwitch = bind(R.id.roaming_switch, database.isRoamingAllowed(deviceId));
        cellularSwitch = bind(R.id.cellular_switch, Utils.isDownloadOnCellularAllowed(this, getSharedPreferences(CELLULAR_PREFS, MODE_PRIVATE)));
        soundSwitch = bind(R.id.sound_switch, Utils.isSoundRequired(getSharedPreferences(SOUND_PREFS, MODE_PRIVATE)));
        emailNotificationSwitch = bind(R.id.email_notification_switch,
                Utils.isEmailNotificationOn(this, getSharedPreferences(EMAIL_NOTIFICATION_PREFS, MODE_PRIVATE)));
        autoPushSwitch = bind(R.id.auto_push_switch, Utils.isAutoPushEnabled(getSharedPreferences(AUTO_PUSH_PREFS, MODE_PRIVATE)));
        changePasswordText = (TextView) findViewById(R.id.change_password_text);
        ViewBinder.setOnClickListener(changePasswordText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, ResetPasswordActivity.class));
            }
        });
        // The MPIN screen asks for the current MPIN, then a new one (change_passcode_key); shown
        // once an MPIN is set.
        changeMpinText = (TextView) findViewById(R.id.change_mpin_text);
        // A missing or empty MPIN hides the change-MPIN entry.
        String mpin = database.getMpin(deviceId);
        changeMpinText.setVisibility(mpin == null || mpin.isEmpty() ? View.GONE : View.VISIBLE);
        ViewBinder.setOnClickListener(changeMpinText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, MPinActivity.class).putExtra("change_passcode_key", true));
            }
        });
    }

    /**
     * Returns the switch so that onCheckedChanged can compare it with the fields by reference.
     */
    public Switch bind(int id, boolean checked) {
        Switch view = (Switch) findViewById(id);
        view.setChecked(checked);
        view.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The database columns hold the flag as the text "true" or "false".
        String value = String.valueOf(checked);
        DownloadDatabase database = DownloadDatabase.getInstance();
        if (button == wifiOnlySwitch) {
            database.updateColumn(deviceId, value, "settings_table", "wifi_only", "device_id");
        } else if (button == roamingSwitch) {
            database.updateColumn(deviceId, value, "settings_table", "roaming", "device_id");
        } else if (button == cellularSwitch) {
            Utils.setDownloadOnCellular(this, getSharedPreferences(CELLULAR_PREFS, MODE_PRIVATE), checked);
            // Mobile data is written both to its preference file and to the cellular column, so
            // the two stores agree.
            database.updateColumn(deviceId, value, "settings_table", "cellular", "device_id");
        } else if (button == soundSwitch) {
            Utils.setSoundRequired(getSharedPreferences(SOUND_PREFS, MODE_PRIVATE), checked);
        } else if (button == emailNotificationSwitch) {
            Utils.setEmailNotificationOn(this, getSharedPreferences(EMAIL_NOTIFICATION_PREFS, MODE_PRIVATE), checked);
        } else if (button == autoPushSwitch) {
            Utils.setAutoPushServiceEnabled(getSharedPreferences(AUTO_PUSH_PREFS, MODE_PRIVATE), checked);
            // Besides storing the flag, turning it on schedules the notification worker and
            // turning it off cancels it.
            if (checked) {
                Utils.setWorkerForNotifications(this);
            } else {
                Utils.cancelNotificationWorker();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (fromSplash) {
            Intent intent = new Intent(this, SplashScreenActivityNew.class);
            // NEW_TASK with CLEAR_TASK removes every activity of the task, so the splash screen
            // runs the launch from the start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so the flag is false once the screen is gone.
        AppState.getInstance().setSettingsOpen(false);
        super.onDestroy();
    }
}
