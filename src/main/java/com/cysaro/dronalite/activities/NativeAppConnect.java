package com.cysaro.dronalite.activities;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.wipro.R;

import dhq__.core.AppState;

/**
 * Opens the native app of a "nativeview" action button (Utils.routeCategoryClick) through its
 * address "schemeUrl", with the user's id (Utils.openUrl). When no installed app takes the
 * address, the app's download page (nativeDownloadURL) opens instead, if it has one.
 */
public class NativeAppConnect extends AbstractAppPauseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String schemeUrl = extras.getString("schemeUrl", "");
        if (extras.getBoolean("dronaToNative", false) && !schemeUrl.isEmpty()) {
            try {
                Utils.openUrl(schemeUrl, this);
            } catch (ActivityNotFoundException e) {
                CategoryVO category = Utils.findCategory(AppState.getInstance().getMetaVO(), extras.getString("catId", ""));
                String downloadUrl = category == null ? null : category.getNativeDownloadURL();
                if (downloadUrl != null && !downloadUrl.isEmpty()) {
                    try {
                        Utils.openUrl(downloadUrl, this);
                    } catch (ActivityNotFoundException noBrowser) {
                        Toast.makeText(this, R.string.app_not_available, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.app_not_available, Toast.LENGTH_SHORT).show();
                }
            }
        }
        finish();
    }
}
