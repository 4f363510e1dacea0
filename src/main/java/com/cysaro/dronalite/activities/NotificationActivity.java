/*
 * Shows the message of an opened notification and, when that notification names a content item,
 * offers a button that opens it. The "message" and "cid" extras are read into fields, and the
 * message is shown with its unicode escapes decoded. The button is hidden when cid is empty or
 * "0"; tapping it opens the item by that id and closes this screen.
 */
package com.cysaro.dronalite.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.wipro.R;

import app.ui.ViewBinder;

/**
 * A notification the user opened (ListActivity, with the extras of Utils.putNotificationExtras):
 * its message, and the content item it is about, opened on "Open".
 */
public class NotificationActivity extends AbstractAppPauseActivity {
    /**
     * Both start empty, so an intent without extras still shows an empty message and no button.
     */
    public String message = "", cid = "";
    public TextView messageText;
    public Button openButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            message = extras.getString("message", "");
            cid = extras.getString("cid", "");
        }
        messageText = (TextView) findViewById(R.id.notification_message);
        openButton = (Button) findViewById(R.id.open_content_button);
        messageText.setText(message == null ? "" : Utils.decodeUnicodeEscapes(message));
        if (cid == null || cid.isEmpty() || cid.equals("0")) {
            openButton.setVisibility(View.GONE);
        }
        ViewBinder.setOnClickListener(openButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openContentFromDeepLink(NotificationActivity.this, cid);
                finish();
            }
        });
    }
}
