package com.cysaro.dronalite.activities;

/**
 * The settings screen as DialogThemeActivity opens it for the "review settings" prompt (type 179):
 * the same settings as SettingsActivity.
 */
public class SettingsActivity_New extends SettingsActivity {
}
