/*
 * Shows a modal spinner dialog with a loading title and a please-wait message, then hands the
 * activity to ActivityHelper.launch.
 */
package com.cysaro.dronalite.activities;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.wipro.R;

import dhq__.common.ActivityHelper;

public class DialogPopup extends AbstractAppPauseActivity {
    public ProgressDialog progressDialog;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(this.getResources().getString(R.string.Popup_loading));
        progressDialog.setMessage(this.getResources().getString(R.string.Popup_Please_wait));
        // Neither the back key nor a touch outside the dialog can dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        
        progressDialog.show();
        // Runs after show(), so the spinner is already up when launch starts.
        ActivityHelper.launch(this);
    }
}
