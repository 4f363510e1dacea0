/*
 * Shows one dialog-styled activity whose layout, button labels and click actions all depend on an
 * integer "type" extra, read together with the "title", "description", "cid" and "id" extras.
 * onCreate reads the extras, inflates the dialog and sizes its bars for the orientation. It then
 * walks a long type chain that picks a one-button (OK), two-button (yes/no) or three-button layout
 * and may look content up by id. Listeners installed afterwards branch on the same type to finish,
 * open another screen, broadcast an app-wide action or control a download. contentType, content
 * and noDelete are shared across these callbacks: the yes and no handlers set noDelete, and
 * deleteContent reads it later from the submit button and from onDestroy. A receiver registered on
 * resume closes the dialog on the close-app broadcast and is unregistered in onDestroy.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.wipro.R;

import app.net.ApiClient;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import app.config.AppConfig;
import dhq__.data.DownloadDatabase;
import com.liulishuo.filedownloader.FileDownloader;
import app.ui.ViewBinder;

import java.io.File;

public class DialogThemeActivity extends AbstractAppPauseActivity implements OnClickListener {

    public static final String TAG = DialogThemeActivity.class.getSimpleName();
    /**
     * Stays -1 only when the intent has no extras; with extras but no "type" key, Bundle.getInt
     * yields 0, so the dialog falls to the final else branch of the type chain.
     */
    public int contentType = -1;
    public DataVO content;
    /**
     * The "id" extra; bindDownloadMessage compares it with 9008, 265 and 9006 to choose the
     * failure text.
     */
    public int requestId;
    public LinearLayout twoButtonLayout, threeButtonLayout;
    public RelativeLayout topBar, closeSection, noSection, yesButtonSection, okButtonSection;
    public String contentId;
    public Button startNewContentButton, submitButton, cancelButton;
    public Typeface typeface;
    public FinishReceiver finishReceiver;
    /**
     * Filled only for types 284 and 286, and opened with ACTION_VIEW when the yes section is
     * tapped.
     */
    public String upgradeLink = "";
    public SharedPreferences pauseResumePrefs;
    /**
     * Last display height read by the layout methods, which size the bars from it.
     */
    public int displayHeight;
    /**
     * Set to false by the yes section and to true by the no and close sections; deleteContent
     * picks its broadcast from this value.
     */
    public boolean noDelete = false;

    /**
     * Listens for the close-app action with filter priority 1. Any registration failure is
     * swallowed, so the dialog still opens but will not close on that broadcast.
     */
    private void registerFinishReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1);
            intentFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, intentFilter, finishReceiver);
        } catch (Exception e) {


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Set before super.onCreate so a tap outside the window never dismisses the dialog; it
            // can close only through its own buttons.
            this.setFinishOnTouchOutside(false);
            super.onCreate(savedInstanceState);
            new ApiClient(this);
            finishReceiver = new FinishReceiver();
            AppState.getInstance().getMetaVO().getApplicationVO();
            // Locks portrait only on phones (isTablet false) running below Android O; tablets and
            // newer phones keep whatever orientation they have.
            if (!getResources().getBoolean(R.bool.isTablet) && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {

                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }
            String title = "";
            String description = "";
            if (getIntent().getExtras() != null) {
                title = getIntent().getExtras().getString("title");
                description = getIntent().getExtras().getString("description");
                contentId = getIntent().getExtras().getString("cid");
                // A missing cid becomes "" so onClick can pass it to the download database; the
                // content lookup runs only when a cid was supplied.
                if (contentId == null) contentId = "";
                else
                    content = DownloadDatabase.getInstance().getDataVO(contentId);
                contentType = getIntent().getExtras().getInt("type");
                requestId = getIntent().getExtras().getInt("id");
                Utils.logMessage("e", "Description:", description);
            }
            typeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");

            // The description is decoded once here, and every branch below that shows it uses this
            // decoded text.
            description = Utils.decodeUnicodeEscapes(description);

            setContentView(R.layout.dialog);
            Button yesButton = (Button) this.findViewById(R.id.yes);
            Button noButton = (Button) this.findViewById(R.id.no);
            Button okButton = (Button) this.findViewById(R.id.ok);

            startNewContentButton = (Button) this.findViewById(R.id.startNewContent);
            submitButton = (Button) this.findViewById(R.id.btnSubmit);
            cancelButton = (Button) this.findViewById(R.id.btnCancel);

            // These three buttons go through this activity's onClick switch, not through the
            // anonymous listeners installed further down.
            ViewBinder.setOnClickListener(startNewContentButton, this);
            ViewBinder.setOnClickListener(submitButton, this);
            ViewBinder.setOnClickListener(cancelButton, this);

            // The yes, no and ok buttons are made non-clickable so that taps reach the enclosing
            // sections, which hold the real listeners.
            yesButton.setClickable(false);
            noButton.setClickable(false);
            okButton.setClickable(false);

            TextView titleTV = (TextView) this.findViewById(R.id.title);
            TextView descriptionTextView = (TextView) this.findViewById(R.id.description);
            RelativeLayout commentsLayout = (RelativeLayout) this.findViewById(R.id.commentsLayout);
            topBar = (RelativeLayout) this.findViewById(R.id.topBar);
            closeSection = (RelativeLayout) this.findViewById(R.id.closeSection);
            noSection = (RelativeLayout) this.findViewById(R.id.noSection);
            yesButtonSection = (RelativeLayout) this.findViewById(R.id.yesButtonSection);
            okButtonSection = (RelativeLayout) this.findViewById(R.id.okbtnlayout);
            twoButtonLayout = (LinearLayout) this.findViewById(R.id.twobtnlayout);
            threeButtonLayout = (LinearLayout) this.findViewById(R.id.threeBtnlayout);
            // Phones always get the landscape sizing (8% of display height) at creation, even in
            // portrait; only tablets pick sizing from the current orientation.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {

                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                }
                applyLandscapeLayout();

            } else {
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    applyPortraitLayout();
                } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    applyLandscapeLayout();
                }
            }
            titleTV.setText(title);
            descriptionTextView.setTypeface(typeface);
            TextView msgContent = (TextView) this.findViewById(R.id.message);
            msgContent.setTypeface(typeface);
            yesButton.setTypeface(typeface);
            noButton.setTypeface(typeface);
            okButton.setTypeface(typeface);
            titleTV.setTypeface(typeface);
            okButtonSection.setBackgroundResource(R.drawable.button_pressed);
            yesButtonSection.setBackgroundResource(R.drawable.button_pressed);
            noSection.setBackgroundResource(R.drawable.button_pressed);
            closeSection.setBackgroundResource(R.drawable.button_pressed);
            // The close section is handled by the closeSection case in onClick.
            ViewBinder.setOnClickListener(closeSection, this);

            // One-button variant: the no section is hidden and the yes section, given weight 10,
            // fills the row. The same section gets another listener after this chain, and that
            // handler also finishes the dialog for this type.
            if (contentType == -1000) {
                yesButton.setText(getResources().getString(R.string.recommok));

                descriptionTextView.setText(description);
                titleTV.setText(title);

                noSection.setVisibility(View.GONE);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10f);
                yesButtonSection.setLayoutParams(params);

                ViewBinder.setOnClickListener(yesButtonSection, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogThemeActivity.this.finish();
                    }
                });

            } else if (contentType == 284 || contentType == 286) {
                // Upgrade types take the link and message from the shared upgrade info, not from
                // the extras. The no label is "no thanks" for 284 and "exit app" for 286, matching
                // the no handler, which closes the whole app only for 286.
                upgradeLink = AppState.getInstance().getUpgradeInfo().getUpgrade_link();
                AppState.getInstance().getUpgradeInfo().getUpgrade_version();
                descriptionTextView.setText(Utils.decodeUnicodeEscapes(AppState.getInstance().getUpgradeInfo().getUpgrade_message()));
                yesButton.setText(getResources().getString(R.string.Install));
                if (contentType == 284)
                    noButton.setText(getResources().getString(R.string.no_thanks));
                else
                    noButton.setText(getResources().getString(R.string.exit_app));
            } else if (contentType == 5) {
                yesButton.setText(getResources().getString(R.string.yes));
                noButton.setText(getResources().getString(R.string.no_thanks));
                descriptionTextView.setText(description);

            } else if (contentType == 25) {
                yesButton.setText(getResources().getString(R.string.gotosettings));
                noButton.setText(getResources().getString(R.string.ignore));
                descriptionTextView.setText(description);
            } else if (contentType == 179) {
                yesButton.setText(getResources().getString(R.string.gotosettings));
                noButton.setText(getResources().getString(R.string.ignore));
                descriptionTextView.setText(description);
            } else if (contentType == 180) {
                yesButton.setText(getResources().getString(R.string.recommok));
                noButton.setText(getResources().getString(R.string.review_devices));
                descriptionTextView.setText(description);
            } else if (contentType == 6) {
                yesButton.setText(getResources().getString(R.string.subscribe));
                noButton.setText(getResources().getString(R.string.no_thanks));
                descriptionTextView.setText(description);

            } else if (contentType == 1 || contentType == 11 || contentType == 17 || contentType == 175 || contentType == 9006 || contentType == 285 || contentType == 282 || contentType == 9 || contentType == 19 || contentType == 20 || contentType == 26 || contentType == 178 || contentType == 18) {

                // For these three types, the generic system-message title is replaced with the
                // info title. title can be null when the extras lack it, so the comparison
                // starts from the resource string.
                if ((contentType == 11 || contentType == 1 || contentType == 20) && getResources().getString(R.string.systemmessage).equals(title)) {
                    title = getResources().getString(R.string.msgbox_title_Info);
                    titleTV.setText(title);
                }
                // These types all use the single OK button; its listener below finishes the dialog
                // and, for 20, 26 and 18, also broadcasts an app-level action.
                okButtonSection.setVisibility(View.VISIBLE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.GONE);
                descriptionTextView.setText(description);

            } else if (contentType == 27) {
                // Two buttons relabelled OK and show answers; the no handler opens the quiz screen
                // with answers shown.
                okButtonSection.setVisibility(View.GONE);
                twoButtonLayout.setVisibility(View.VISIBLE);
                threeButtonLayout.setVisibility(View.GONE);
                yesButton.setText(R.string.ok);
                noButton.setText(R.string.show_answers);
                descriptionTextView.setText(description);

            } else if (contentType == 14) {
                // parseInt only tests whether the description is numeric. "123" is treated as a
                // content id and builds a reminder text from that content's title and speaker.
                // "Meeting" throws, so the catch shows the raw text. The activity is registered as
                // a reminder in both cases, except when a numeric id finds no content.
                try {
                    Integer.parseInt(description);
                    content = Utils.getDataByCid(description, true);
                    if (content != null) {
                        String dateTitle = Utils.decodeUnicodeEscapes(content.getTitle());

                        descriptionTextView.setText(getResources().getString(R.string.remindermessage) + " " + dateTitle + " " + getResources().getString(R.string.author) + ":" + content.getSpeaker());
                        AppState.getInstance().getReminderActivities().add(this);
                    }
                } catch (Exception e) {
                    descriptionTextView.setText(description);
                    AppState.getInstance().getReminderActivities().add(this);
                }
            } else if (contentType == 15) {
                okButtonSection.setVisibility(View.VISIBLE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.GONE);
                descriptionTextView.setText(description);

            } else if (contentType == 12 || contentType == 22) {
                // For 12/22 and 13/23 the description carries a content id, not display text. 22
                // and 23 switch to the single OK button, while 12 and 13 keep yes/no, whose yes
                // handler opens the content list.
                if (contentType == 22) {
                    okButtonSection.setVisibility(View.VISIBLE);
                    twoButtonLayout.setVisibility(View.GONE);
                    threeButtonLayout.setVisibility(View.GONE);
                }
                bindDownloadMessage(description, title, descriptionTextView, msgContent, contentType);
            } else if (contentType == 13 || contentType == 23) {
                if (contentType == 23) {
                    okButtonSection.setVisibility(View.VISIBLE);
                    twoButtonLayout.setVisibility(View.GONE);
                    threeButtonLayout.setVisibility(View.GONE);
                }
                bindDownloadMessage(description, title, descriptionTextView, msgContent, contentType);
            } else if (contentType == 177) {
                yesButton.setText(getResources().getString(R.string.yes));
                noButton.setText(getResources().getString(R.string.no));
                descriptionTextView.setText(description);
            } else if (contentType == 181) {

                // Three-button layout for an in-progress download: the first button pauses it and
                // the second deletes it; both actions are handled in onClick.
                okButtonSection.setVisibility(View.GONE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.VISIBLE);
                startNewContentButton.setText(getResources().getString(R.string.pause));
                submitButton.setText(getResources().getString(R.string.delete));
                cancelButton.setVisibility(View.GONE);

                descriptionTextView.setText(description);
            } else if (contentType == 182) {

                // Same layout as 181, but the first button resumes the download instead of pausing
                // it.
                okButtonSection.setVisibility(View.GONE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.VISIBLE);
                startNewContentButton.setText(getResources().getString(R.string.resume));
                submitButton.setText(getResources().getString(R.string.delete));
                cancelButton.setVisibility(View.GONE);

                descriptionTextView.setText(description);
            } else if (contentType == 118) {
                yesButton.setText(getResources().getString(R.string.recommok));

                descriptionTextView.setText(description);
                titleTV.setText(title);
                noSection.setVisibility(View.GONE);

                // Same full-width single yes button as type -1000, here bound on the button itself
                // rather than its section.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 10f);
                yesButtonSection.setLayoutParams(params);

                ViewBinder.setOnClickListener(yesButton, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.e("hfkh", "hjfkhgf");
                    }
                });

            } else if (contentType == 10) {
                // The description is treated as a content id. When the content is found,
                // msgContent shows the open-content prompt and the description view shows the
                // decoded content title.
                content = Utils.getDataByCid(description, true);
                if (content != null) {
                    StringBuilder info = new StringBuilder();
                    String openContent = getResources().getString(R.string.open_content);

                    if (info.toString().length() > 0) {
                        msgContent.setText(Utils.decodeUnicodeEscapes(info.toString() + " " + getResources().getString(R.string.recommends_you) + " \"" + content.getTitle() + "\" \n" + openContent));
                        descriptionTextView.setVisibility(View.GONE);
                    } else {
                        msgContent.setText(openContent);
                        descriptionTextView.setText(Utils.decodeUnicodeEscapes(content.getTitle()));
                        descriptionTextView.setVisibility(View.VISIBLE);
                    }
                    msgContent.setVisibility(View.VISIBLE);
                }
                // Registered in the comment list whether or not the content lookup succeeded.
                AppState.getInstance().getCommentActivities().add(this);
            } else if (contentType == 16) {
                yesButton.setText(getResources().getString(R.string.edit));
                descriptionTextView.setText(description);
            } else {
                descriptionTextView.setText(description);
            }

            // description is reassigned above, so it cannot be captured by the anonymous
            // listeners; this final copy is what the type 21 handler sends.
            final String decodedDescription = description;

            // The dialog finishes first and then broadcasts. For 20 and 18 the broadcast is the
            // close-app action, which FinishReceiver also listens for.
            ViewBinder.setOnClickListener(okButtonSection, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogThemeActivity.this.finish();
                    if (getContentType() == 20)
                        Utils.broadcastAction("finish_all_activities_close_app", DialogThemeActivity.this, null);
                    else if (getContentType() == 26)
                        Utils.broadcastAction("switch_login_activity", DialogThemeActivity.this, null);
                    else if (getContentType() == 18)
                        Utils.broadcastAction("finish_all_activities_close_app", DialogThemeActivity.this, null);
                }
            });


            // Clearing noDelete here means a later deleteContent, such as the one in onDestroy for
            // type 177, broadcasts the delete action instead of the no-delete action.
            ViewBinder.setOnClickListener(yesButtonSection, new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    noDelete = false;
                    if (getContentType() == 10 || getContentType() == 12 || getContentType() == 13 || getContentType() == 14)
                        startTargetActivity(false);

                    else if (getContentType() == 284) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(upgradeLink));
                        DialogThemeActivity.this.startActivity(intent);
                        // Both upgrade types are logged under code 284, with the opened link and
                        // the device id.
                        Utils.logError(284, "URL " + upgradeLink, AppState.getInstance().getDeviceId(DialogThemeActivity.this), DialogThemeActivity.this, null);

                    } else if (getContentType() == 286) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(upgradeLink));
                        DialogThemeActivity.this.startActivity(intent);
                        Utils.logError(284, "URL " + upgradeLink, AppState.getInstance().getDeviceId(DialogThemeActivity.this), DialogThemeActivity.this, null);

                    } else if (getContentType() == 16) {
                        // Settings are opened only when the shared state says they are not already
                        // open; the dialog still finishes in either case.
                        if (!AppState.getInstance().isSettingsOpen()) {
                            startTargetActivity(true);
                        }
                    } else if (getContentType() == 25) {
                        if (!AppState.getInstance().isSettingsOpen()) {
                            startTargetActivity(true);
                        }
                    } else if (getContentType() == 179) {
                        if (!AppState.getInstance().isSettingsOpen()) {
                            startTargetActivity(true);
                        }

                    } else if (getContentType() == 180) {

                        DialogThemeActivity.this.finish();
                    } else if (getContentType() == 21) {
                        // Type 21 has no branch in the setup chain, so it shows the default
                        // description, and that same decoded text is sent as the channel name.
                        Bundle bundle = new Bundle();
                        bundle.putString("channame", decodedDescription);
                        Utils.broadcastAction("action_invalid_channel", DialogThemeActivity.this, bundle);
                    } else if (getContentType() == 5) {

                        // copies the internal dhq folder to the storage folder, if that folder is present
                        File filesDirectory = DialogThemeActivity.this.getFilesDir();
                        File newDatabase = new File(filesDirectory, "/dhq");
                        File oldDatabase = new File(AppConfig.storageDir + "/dhq");
                        if (oldDatabase.exists()) {
                            try {
                                // Paths are compared without regard to case, so the folder is
                                // never copied onto itself when both locations resolve to the same
                                // path.
                                if (!newDatabase.getAbsolutePath().equalsIgnoreCase(oldDatabase.getAbsolutePath()))
                                    Utils.copyRecursively(newDatabase, oldDatabase);
                            } catch (Exception e) {
                                Utils.logException(e, "", "");
                            }

                        } else {
                            // When the storage folder is absent, a new system-message dialog of
                            // type 9006 opens, which the setup chain shows with the single OK
                            // button.
                            DialogHelper.showDialog(DialogThemeActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.sdcard_removed), 9006, 0, false, "");
                        }
                    }
                    // Every type except 286 closes here, so the forced-upgrade dialog stays open
                    // after the link is launched.
                    if (getContentType() != 286)
                        DialogThemeActivity.this.finish();
                }
            });

            ViewBinder.setOnClickListener(noSection, new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Setting noDelete makes a later deleteContent send the no-delete broadcast.
                    noDelete = true;
                    if (getContentType() == 180) {
                        // startTargetActivity opens the support web view for type 180 and finishes
                        // the dialog itself, so this branch makes no separate finish call.
                        startTargetActivity(true);
                    } else if (getContentType() == 27) {
                        startTargetActivity(false);
                        DialogThemeActivity.this.finish();
                    } else if (getContentType() == 286) {
                        Utils.broadcastAction("finish_all_activities_close_app", DialogThemeActivity.this, null);
                        DialogThemeActivity.this.finish();
                    } else {
                        // Every other type simply closes; for type 10 a refresh_view broadcast is
                        // sent first.
                        if (getContentType() == 10) {
                            Utils.broadcastAction("refresh_view", DialogThemeActivity.this, null);
                        }
                        DialogThemeActivity.this.finish();
                    }
                }
            });

        } catch (Exception e) {
            Utils.logException(e, "onCreate", TAG);
        }
    }


    private int getContentType() {
        return contentType;
    }

    /**
     * Looks the content up by the given id and maps its type code to a label ("v" to video,
     * "audio", "pdf", anything else to empty). A title containing "Complete" (case-sensitive)
     * gives the success text. Otherwise requestId chooses the failure text: 9008 for a missing
     * card with low cache, 265 for no space on the card, 9006 for a missing card, and anything
     * else for a generic download error. The activity is registered in the download list even when
     * no content was found.
     */
    public final void bindDownloadMessage(String cid, String title, TextView descrptionTextView, TextView msgContent, int contentType) {

        content = Utils.getDataByCid(cid, true);
        String type = "";
        if (content != null) {
            String newContentTitle = Utils.decodeUnicodeEscapes(content.getTitle());
            if (content.getType().equalsIgnoreCase("v"))
                type = getResources().getString(R.string.video);
            else if (content.getType().equalsIgnoreCase("audio"))
                type = getResources().getString(R.string.audio);
            else if (content.getType().equalsIgnoreCase("pdf"))
                type = getResources().getString(R.string.pdf);

            if (title.contains("Complete"))
                descrptionTextView.setText(getResources().getString(R.string.successfull_download) + " " + type + ".\n" + getResources().getString(R.string.title) + ":" + newContentTitle + "\n " + getResources().getString(R.string.author) + ":" + content.getSpeaker());
            else {
                if (requestId == 9008 || requestId == 265) {
                    if (this.requestId == 9008) {
                        descrptionTextView.setText(getResources().getString(R.string.sdcardabsent_lowcache));
                    } else {
                        descrptionTextView.setText(getResources().getString(R.string.nospace_sdcard));
                    }
                } else if (requestId == 9006) {
                    descrptionTextView.setText(newContentTitle + "\n" + getResources().getString(R.string.sdcardabsent));
                } else {
                    descrptionTextView.setText(getResources().getString(R.string.download_error) + " " + type + ".\n" + getResources().getString(R.string.title) + ": " + newContentTitle);
                }
            }

        }
        AppState.getInstance().getDownloadActivities().add(this);

    }

    /**
     * Picks the target screen from the type. FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP reuses an
     * existing instance of the target and removes the activities above it. With content, its cid
     * is passed as "activitytolaunch" and the shared state records a launch from the dialog;
     * without content, isSettings is passed instead. Any exception is swallowed, so a failure
     * leaves the dialog as it was.
     */
    public final void startTargetActivity(boolean isSettings) {

        try {
            Intent intent;

            // && binds tighter than ||, so SettingsActivity is opened for type 16 only when the
            // app came from the splash screen, but for type 25 every time. Type 16 outside the
            // splash falls through to ListActivity.
            if (AppState.getInstance().isFromSplash() && getContentType() == 16 || contentType == 25) {
                intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("splashscreen", true);
            } else if (contentType == 179) {
                intent = new Intent(this, SettingsActivity_New.class);

            } else if (contentType == 180) {
                intent = new Intent(this, ActionButtonWebview.class);
                // The support page opens in the web view at the configured prefix URL, with screen
                // type 3.
                intent.putExtra("url", AppConfig.prefix);
                intent.putExtra("title", getResources().getString(R.string.support));
                intent.putExtra("actionbuttonscreentype", 3);
            } else if (contentType == 27) {
                intent = new Intent(this, QuizPagesActivity.class);
                intent.putExtra("show_ans", true);
            } else {
                intent = new Intent(this, ListActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (content != null) {
                intent.putExtra("activitytolaunch", content.getCid());
                AppState.getInstance().setCurrentScreen("");
                AppState.getInstance().setLaunchedFromDialog(true);
            } else
                intent.putExtra("settings", isSettings);

            // Only type 180 finishes the dialog here; the other callers close it themselves.
            if (contentType == 180) {
                startActivity(intent);
                DialogThemeActivity.this.finish();
            } else {
                startActivity(intent);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Delete: first broadcasts the delete or no-delete action according to noDelete, then
            // pauses and clears the downloader task. A download id of 0 means no recorded
            // download, and the downloader is then left alone.
            case R.id.btnSubmit:
                deleteContent();
                int downloadId = DownloadDatabase.getInstance().getDownloadId(contentId);
                String tag = DownloadDatabase.getInstance().getDownloadPath(contentId);
                if (downloadId != 0) {
                    FileDownloader.getImpl().pause(downloadId);
                    FileDownloader.getImpl().clear(downloadId, tag);
                }
                finish();
                break;
            case R.id.btnCancel:
                finish();
                break;
            case R.id.startNewContent:
                // Resume (182): the stored progress is written back with the flag "true" and the
                // download is queued again from its saved video URL. Progress 40 is stored as
                // "40".
                if (contentType == 182) {
                    if (content != null) {
                        int downloadIdcount = DownloadDatabase.getInstance().getProgress(content.getCid());
                        DownloadDatabase.getInstance().updateProgress(content.getCid(), "" + downloadIdcount, "true");
                        Utils.queueVideoDownload(DownloadDatabase.getInstance().getVideoUrl(content.getCid()), content.getCid(), content, this, null, 3);
                    }
                    finish();

                } else if (contentType == 181) {
                    // Pause (181): the current progress is saved with the flag "false" before the
                    // downloader task is paused.
                    downloadId = DownloadDatabase.getInstance().getDownloadId(contentId);
                    if (downloadId != 0) {
                        int downloadIdCount = DownloadDatabase.getInstance().getProgress(content.getCid());
                        DownloadDatabase.getInstance().updateProgress(content.getCid(), "" + downloadIdCount, "false");
                        FileDownloader.getImpl().pause(downloadId);
                    }
                    finish();
                }
                break;
            case R.id.closeSection:
                // The close section treats closing as declining. For 20 it broadcasts
                // finish_splash, while the OK button broadcasts close-app for the same type.
                noDelete = true;
                if (contentType == 286 || contentType == 18)
                    Utils.broadcastAction("finish_all_activities_close_app", this, null);
                else if (contentType == 20)
                    Utils.broadcastAction("finish_splash", this, null);
                else if (contentType == 26)
                    Utils.broadcastAction("switch_login_activity", this, null);
                finish();
                break;
            default:
                // Any other view bound to this listener just closes the dialog.
                finish();
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyPortraitLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout();
        }

    }

    /**
     * Sets each bar's height, and the close section's width, to 4% of display height; the cast
     * truncates, so 1920 px gives 76 px. Failures are only logged and leave the previous sizes in
     * place.
     */
    public final void applyPortraitLayout() {
        try {
            Display display1 = getWindowManager().getDefaultDisplay();
            displayHeight = display1.getHeight();

            topBar.getLayoutParams().height = (int) (displayHeight * 0.04);

            closeSection.getLayoutParams().width = (int) (displayHeight * 0.04);
            okButtonSection.getLayoutParams().height = (int) (displayHeight * 0.04);

            twoButtonLayout.getLayoutParams().height = (int) (displayHeight * 0.04);

        } catch (Exception ex) {
            Utils.logException(ex, "makePotraitUIChanges", "DialogThemeActivity");
        }
    }


    /**
     * Same as the portrait variant at 8% of display height; 1920 px gives 153 px after truncation.
     */
    public final void applyLandscapeLayout() {
        try {
            Display display2 = getWindowManager().getDefaultDisplay();
            displayHeight = display2.getHeight();

            topBar.getLayoutParams().height = (int) (displayHeight * 0.08);
            closeSection.getLayoutParams().width = (int) (displayHeight * 0.08);
            okButtonSection.getLayoutParams().height = (int) (displayHeight * 0.08);
            twoButtonLayout.getLayoutParams().height = (int) (displayHeight * 0.08);

        } catch (Exception ex) {
            Utils.logException(ex, "makeUIChanges", "DialogThemeActivity");
        }

    }

    /**
     * Which broadcast goes out depends on the last button pressed. A delete also sets
     * VideoPlayerScreen's static deleteAllowed flag, which is never touched on the no-delete path.
     */
    public final void deleteContent() {
        if (noDelete) {
            Utils.broadcastAction("action_no_delete_content", this, null);
        } else {
            Utils.broadcastAction("action_delete_content", this, null);
            VideoPlayerScreen.deleteAllowed = true;
        }
    }

    // back press is ignored; the dialog is closed through its buttons
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        if (getContentType() == 9) {
            this.stopService(new Intent(this, BackGroundContentReciever.class));
            Utils.broadcastAction("finish_grid_activity", this, null);
        } else if (getContentType() == 19) {
            Utils.broadcastAction("finish_activity", this, null);
        } else if (getContentType() == 177) {
            deleteContent();
        } else if (getContentType() == 178) {
            Utils.broadcastAction("action_delete_content", this, null);
        }
        Utils.unregisterReceiverSafely(this, finishReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Reports time spent on screen before the pause is passed on.
        Utils.sendAppTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    @Override
    public void onResume() {

        // The timer restarts and the close receiver is registered on every resume. Type 20 skips
        // the pause-resume handling; mode 0 is Context.MODE_PRIVATE.
        Utils.initAppTimer();
        registerFinishReceiver();
        if (this.contentType != 20) {
            pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", 0);
            Utils.onAppResumed(this, pauseResumePrefs);
        }
        super.onResume();
    }

    /**
     * An inner class so it can call the activity's finish; any other action, or an exception such
     * as a null action, is ignored.
     */
    public class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("finish_all_activities_close_app"))
                    finish();
            } catch (Exception ex) {


            }
        }
    }

}
