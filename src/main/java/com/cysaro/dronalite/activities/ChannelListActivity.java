/*
 * Shows a scrollable list of channels passed in by the launching screen, with the user's email and
 * the app version above it. onCreate reads a JSON array and two email strings from the intent
 * extras, binds the header views and fonts in initViews, then gives the array and emails to
 * ChannelListAdapter for the RecyclerView. A nested receiver finishes the screen when the
 * close-all broadcast arrives; onResume registers it and onDestroy unregisters it. The back key
 * and the back label both leave the screen, and the lifecycle callbacks report screen time and
 * resume state through Utils.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.wipro.R;

import dhq__.adapters.ChannelListAdapter;
import app.config.AppConfig;
import app.ui.ViewBinder;

import org.json.JSONArray;
import org.json.JSONException;

public class ChannelListActivity extends AbstractAppPauseActivity implements View.OnClickListener{

    public static final String TAG=ChannelListActivity.class.getSimpleName();


    public RecyclerView channelRecyclerView;
    public TextView tvBack, tvAppVersionName, tvSelectChannel, tvEmail;
    public ImageThumbLayout splashTopImage;
    public RelativeLayout statusBarGradientView;

    /**
     * Parsed from the "channel_list" extra in onCreate; stays null when there are no extras or the
     * string is not valid JSON, and the adapter receives it as is.
     */
    public JSONArray channelList;
    /**
     * The empty default holds when the intent has no extras; with extras, the "email" key also
     * falls back to empty.
     */
    public String email = "";
    /**
     * Read with no default, so this is null when the extras lack "email_to_show".
     */
    public String emailToShow = "";
    /**
     * The field initializer runs during construction, so this always refers to the activity
     * itself.
     */
    public Context context = this;
    // Typefaces
    public Typeface condensedTypeface;
    public Typeface lightTypeface;
    public Typeface regularTypeface;


    public ChannelListActivity.CloseAppReceiver closeAppReceiver;
    public SharedPreferences prefs;

    //##############Adapter Elements#############

    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter channelAdapter;



    /**
     * Must run after setContentView, because every findViewById here looks up the
     * activity_channel_list layout. It also runs before setupAdapter, so the header is filled
     * before the list is attached.
     */
    public final void initViews() {

        tvBack = (TextView) findViewById(R.id.tv_back);
        tvAppVersionName = (TextView) findViewById(R.id.appVersionName);
        tvSelectChannel = (TextView) findViewById(R.id.tv_select_channel);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        splashTopImage = (ImageThumbLayout) findViewById(R.id.splashtop);
        statusBarGradientView = (RelativeLayout) findViewById(R.id.status_bar_gradient_view);

        lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        Typeface condensedBoldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        condensedTypeface = Typeface.createFromAsset(getAssets(), "roboto_condensed_regular.ttf");
        Typeface condensedLightTypeface = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");

        splashTopImage.setAdjustViewBounds(true);
        splashTopImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Builds the label as "<app name> v<version>" from two string resources. The content
        // description puts the accessibility prefix in front of the same text.
        tvAppVersionName.setText(getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));
        tvAppVersionName.setContentDescription(getResources().getString(R.string.appVersiontext) + getResources().getString(R.string.txt_drona_mobile) + " v" + getResources().getString(R.string.version_name));
        tvAppVersionName.setPadding(0, 0, 0, 0);

        setBackClickListener();
        //Apply Typefaces
        applyTypefaces();
        // A zero height means Utils could not report a status bar, and the gradient view is then
        // left at its layout size. Otherwise the view is hidden and given the status bar's height,
        // so it keeps that space free above the header.
        int statusHeight = Utils.getStatusBarHeight(this);
        if (statusHeight != 0) {
            statusBarGradientView.setVisibility(View.INVISIBLE);
            Utils.adjustLayoutHeight(context, statusBarGradientView, statusHeight);
        }
        // Runs last so that emailToShow, which onCreate reads before calling initViews, is already
        // set.
        tvEmail.setText(emailToShow);
    }

    /**
     * Close app receiver
     */
    public class CloseAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction() is called on the result directly, so a broadcast with no action would
            // throw here.
            if (action.equals("finish_all_activities_close_app")) {
                // Uses the same fade animation for entry and exit so the screen fades out as it
                // closes.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
                ChannelListActivity.this.finish();
            }
        }
    }

    public final void registerCloseAppReceiver() {
        IntentFilter intentFilterslideshow = new IntentFilter();
        // A priority of 1 matches the filter that the home screen registers for the same close
        // action.
        intentFilterslideshow.setPriority(1);
        intentFilterslideshow.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(ChannelListActivity.this, intentFilterslideshow, closeAppReceiver);
    }

    public final void setBackClickListener() {
        ViewBinder.setOnClickListener(tvBack, this);
    }

    @Override
    public void onBackPressed() {
        // Only when this flag is set, the close-all action is broadcast first, so other screens
        // listening for it can also finish, this one's own receiver included. super then handles
        // the back press as usual.
        if (AppConfig.crashReportingEnabled) {
            Utils.broadcastAction("finish_all_activities_close_app", this, null);
        }
        super.onBackPressed();
    }

    // All the click events will be handled here
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The back label finishes the screen with a slide-to-the-right transition instead of
            // the default one.
            case R.id.tv_back:
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            default:
                break;
        }
    }

    /**
     * on create
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);

        // Created here but not registered until onResume, so no close broadcast reaches this
        // screen before its first resume.
        closeAppReceiver = new ChannelListActivity.CloseAppReceiver();

        //########Adapter related codes#######

        channelRecyclerView = (RecyclerView)findViewById(R.id.channel_recycler_view);
        // The list's size does not depend on its contents, so the RecyclerView can skip
        // re-measuring itself when items change.
        channelRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        channelRecyclerView.setLayoutManager(layoutManager);

        // The extras are read before initViews and setupAdapter, because both use the values
        // stored here.
        if (getIntent().getExtras() != null) {
            try {
                channelList = new JSONArray(getIntent().getExtras().getString("channel_list")) ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            email = getIntent().getExtras().getString("email", "");
            emailToShow = getIntent().getExtras().getString("email_to_show");
        }

        initViews();

        setupAdapter();
    }

    // Setting adapter
    public final void setupAdapter() {
        // The adapter gets the list and both email strings; the activity keeps no other copy of
        // the list.
        channelAdapter = new ChannelListAdapter(context, channelList, email, emailToShow);
        channelRecyclerView.setAdapter(channelAdapter);
    }

    /**
     * on destroy
     */
    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the receiver cannot call finish on an activity
        // that is already gone.
        Utils.unregisterReceiverSafely(this, closeAppReceiver);

        super.onDestroy();
    }

    /**
     * on pause
     */
    @Override
    public void onPause() {
        // Screen time is reported before super.onPause hands control to the pause base class.
        Utils.sendAppTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    /**
     * on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.logMessage("e", TAG, "onResume: ChannelListActivity onResume called");
        // The app timer is restarted on each resume, paired with the time report sent in onPause.
        Utils.initAppTimer();
        // Registered on every resume, not once in onCreate.
        registerCloseAppReceiver();
        // The pause/resume state lives in a private preference file, which is passed to
        // Utils.onAppResumed.
        prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        Utils.onAppResumed(this,prefs);

    }

    /**
     * on stop
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * This method is used for applying typefaces
     */
    public final void applyTypefaces() {
        // The three fonts loaded in initViews are spread across the four header labels; the email
        // label gets the condensed one.
        tvBack.setTypeface(regularTypeface);
        tvAppVersionName.setTypeface(regularTypeface);
        tvSelectChannel.setTypeface(lightTypeface);
        tvEmail.setTypeface(condensedTypeface);
    }
}
