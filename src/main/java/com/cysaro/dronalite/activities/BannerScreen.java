package com.cysaro.dronalite.activities;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;

/**
 * A screen named only by Utils.getActivityName, which maps each screen to its display name;
 * nothing in the app opens it.
 */
public class BannerScreen extends AbstractAppPauseActivity {
}
