/*
 * Shows and edits the signed-in user's profile (name, email, designation, about text and photo)
 * and then leads on to the home screens. onCreate fills the inputs from the cached user record in
 * AppState and, unless the user came through migration, runs UserInfoFetchTask to refresh that
 * record from the server. The submit button doubles as Skip and Submit: edits and a newly cropped
 * photo switch it to Submit, and onClick either runs ProfileImageUploadTask, which can chain
 * ProfileInfoUpdateTask, or runs ProfileInfoUpdateTask alone, while Skip goes straight to
 * goToNextScreen. Photo selection runs gallery pick (request 2000), then cropper (request 1), then
 * preview, and the shared fields selectedImagePath, imageChanged, dirty and profileUpdated carry
 * state between these steps and the tasks. FinishAppReceiver closes the screen on the app-wide
 * close broadcast.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.cysaro.wipro.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.config.AppConfig;
import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.dialog.ConfirmDialog;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import app.net.ApiClient;
import app.ui.ViewBinder;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class UserDetailsActivity extends AbstractAppPauseActivity implements View.OnClickListener {

    /**
     * Created and started only in onCreate, and only for users who did not come through migration.
     */
    public UserInfoFetchTask userInfoTask;
    public GifImageView progressBar;
    public Button submitButton;
    public TextView title;
    public TextView txtClickToUploadPicture;
    public EditText nameInput;
    public EditText emailInput;
    public EditText designationInput;
    public EditText aboutInput;
    public CircleImageView profileImage;
    public Typeface roboto_t;
    public Typeface robotobold_cond;
    /**
     * Reused by goToNextScreen for whichever home or banner screen it picks.
     */
    public Intent navigation;
    /**
     * Written twice per photo change: first with the gallery file path at request 2000, then with
     * the cropped file path at request 1, so ProfileImageUploadTask uploads the cropped image.
     */
    public String selectedImagePath = "";
    public ProfileImageUploadTask profileImageUploadTask;
    public ProfileInfoUpdateTask profileInfoUpdateTask;
    /**
     * Set only after a successful image upload, so that the ProfileInfoUpdateTask chained
     * afterwards skips its own success dialog and the user sees one.
     */
    public boolean profileUpdated = false;
    public SharedPreferences my_pauseresume_pref;
    /**
     * Created in onCreate and released in goToNextScreen just before the first-run flow leaves
     * this screen.
     */
    public ApiClient apiclient;
    /**
     * Set by the name and designation watchers, then recomputed in
     * ProfileImageUploadTask.onPostExecute by comparing the inputs with the cached record.
     */
    public boolean dirty = false;
    /**
     * True from the moment a cropped photo is previewed until onClick starts its upload; while
     * true, Submit sends the image first.
     */
    public boolean imageChanged = false;
    public FinishAppReceiver mFinishAppReceiver;


    /**
     * Listens for the close-app action at priority 1 through the Utils local registration helper;
     * mFinishAppReceiver must already exist, which onCreate ensures by creating it first. Any
     * registration error is dropped, so the screen still opens.
     */
    private void registerFinishReceiver() {
        try {
            IntentFilter finishAppirFilter = new IntentFilter();
            finishAppirFilter.setPriority(1);
            finishAppirFilter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(UserDetailsActivity.this, finishAppirFilter, mFinishAppReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * This method is responsible for navigating to the next screen
     * after updating the information if any
     */
    public final void goToNextScreen() {
        // Picks the destination from the "openByUser" extra: false means first-run flow (banner or
        // home screen in a new task), true means simply finish and return to the caller, and a
        // missing extra means HomePackageActivity. Any exception is logged and the user stays on
        // this screen.
        try {
            Utils.logMessage("d", "Inside GotoNextScreen", "EXCEPTION MIGHT RAISE HERE");
            if (getIntent().hasExtra("openByUser")) {
                if (!getIntent().getExtras().getBoolean("openByUser", false)) {
                    String bannerUrl = AppState.getInstance().getMetaVO().getApplicationVO().getBannerUrl();
                    // The banner is shown only when seamless data use is allowed and the URL is
                    // real; for example "NA", "null" or "" all fall through to the home screen
                    // choice below.
                    if (Utils.canUseSeamlessData(UserDetailsActivity.this) && !bannerUrl.equals("") &&
                            !bannerUrl.equalsIgnoreCase("NA") && !bannerUrl.equalsIgnoreCase("null")) {
                        navigation = new Intent(UserDetailsActivity.this, HomePackageActivity.class);
                        navigation.putExtra("url", bannerUrl);
                        navigation.putExtra("fromGrid", false);
                        navigation.putExtra("forBanner", true);
                        navigation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        // ActivityHelper decides between the custom home screen and the package
                        // home screen.
                        if (ActivityHelper.isCustomHomeScreen(UserDetailsActivity.this)) {
                            navigation = new Intent(UserDetailsActivity.this, CustomHomeScreenActivity.class);
                        } else {
                            navigation = new Intent(UserDetailsActivity.this, HomePackageActivity.class);
                        }
                        navigation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // The shared ApiClient is released only on this path, since the activity is
                    // replaced here rather than kept.
                    apiclient.release(UserDetailsActivity.this);
                    Utils.startActivityNewTask(UserDetailsActivity.this, navigation, true);
                } else if (getIntent().getExtras().getBoolean("openByUser")) {
                    finish();
                }

            } else {
                navigation = new Intent(UserDetailsActivity.this, HomePackageActivity.class);
                Utils.startActivityNewTask(UserDetailsActivity.this, navigation, true);
            }
        } catch (Exception e) {
            Utils.logException(e, "GoToNextScreen", "USerDetailsActivity");
        }
    }


    /**
     * This method is responsible for opening the local gallery
     * and send the content Uri back to this activity
     */

    public final void openImagePicker() {
        // Without read permission, it asks for storage permission instead, and
        // onRequestPermissionsResult opens the same gallery picker once it is granted. The result
        // comes back to onActivityResult under request code 2000.
        if (hasStoragePermission()) {
            try {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 2000);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(UserDetailsActivity.this, "No apps found to perform this action", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                Toast.makeText(UserDetailsActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
            // Raises AppConfig.skipMpinOnNextResume before the activity returns from the external
            // gallery app; the flag is read elsewhere on resume.
            AppConfig.skipMpinOnNextResume = true;
        } else {
            requestStoragePermissions();
        }
    }

    /**
     * Tells whether the user came through the migration flow
     */
    public final boolean isMigrated() {
        // Reads the "isMigrate" flag from the "migrateInfoPref" preferences, treating a missing
        // value as not migrated.
        SharedPreferences preferences = getSharedPreferences("migrateInfoPref", Context.MODE_PRIVATE);
        if (preferences.getBoolean("isMigrate", false))
            return true;
        else
            return false;
    }

    /**
     * Looks for the locally saved profile photo named userId + userName + ".jpeg", first under
     * AppConfig.storageDir and then under the app's private files dir, returning "" when neither
     * exists. For user id "42" and name "Ann" the file name is "42Ann.jpeg". If building the path
     * throws, the last path built is returned.
     */
    public final String getProfileImagePath() {
        String profilepicpath = "";

        try {
            profilepicpath = AppConfig.storageDir + "/dhq/Images/ProfileImages/" + DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(UserDetailsActivity.this)) + AppState.getInstance().getMetaVO().getUserVO().getName() + ".jpeg";

            // The shared storage copy wins over the private copy when both exist.
            if (new File(profilepicpath).exists()) {
                return profilepicpath;
            } else {
                profilepicpath = getFilesDir() + "/dhq/Images/ProfileImages/" + DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(UserDetailsActivity.this)) + AppState.getInstance().getMetaVO().getUserVO().getName() + ".jpeg";
                if (new File(profilepicpath).exists()) {
                    return profilepicpath;
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
        }
        return profilepicpath;
    }


    /**
     * Drives the two-step photo flow: request 2000 gets the gallery's content URI and hands its
     * file path to ImageCropperActivity, and request 1 gets the cropped image back and previews
     * it. A null data skips both branches, any exception is swallowed, and super is always called
     * last.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        try {
            // Set for every returned result, because each return comes from an external or
            // separate activity.
            AppConfig.skipMpinOnNextResume = true;
            switch (requestCode) {
                case 1:
                    /* get the path of selected user profile photo*/
                    if (data != null) {
                        // The cropper returns its image as a Uri string in the "bitmap" extra. The
                        // preview is decoded from the resolved path, which ProfileImageUploadTask
                        // later opens as a File.
                        String imagepath = Utils.getRealPathFromURI(Uri.parse(data.getExtras().getString("bitmap")), UserDetailsActivity.this);
                        // Replaces the gallery path so the upload sends the cropped file rather
                        // than the original.
                        selectedImagePath = imagepath;
                        // The bitmap is decoded from the resolved file path; the circular copy is
                        // only for display.
                        Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(imagepath));
                        profileImage.setImageBitmap(Utils.toCircularBitmap(bmp));
                        // Marks the photo as pending and switches the button to Submit so the next
                        // onClick takes the upload path.
                        imageChanged = true;
                        submitButton.setText(getResources().getString(R.string.submit));
                        submitButton.setTextColor(Color.WHITE);
                        submitButton.setBackgroundResource(R.drawable.video_screen_footer_save_btn_selector);

                    }
                    break;

                case 2000:
                    if (data != null && data.getDataString() != null) {
                        // The gallery returns a content URI string; Utils turns it into a
                        // filesystem path because the cropper receives a path under "uri".
                        Uri imageUri = Uri.parse(data.getDataString());
                        selectedImagePath = Utils.getRealPathFromURI(imageUri, UserDetailsActivity.this);

                        Intent intent = new Intent(UserDetailsActivity.this, ImageCropperActivity.class);
                        intent.putExtra("uri", selectedImagePath);
                        // Request code 1 routes the cropper's answer to the case above.
                        startActivityForResult(intent, 1);
                    }
                    break;
            }
        } catch (Exception exp) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The button's current label selects the mode: Submit saves changes and Skip only navigates.
     * In both modes a blank or whitespace-only name stops the flow with an error dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                if (submitButton.getText().toString().equals(getResources().getString(R.string.submit))) {
                    if (isBlank(nameInput.getText().toString())) {
                        showErrorDialog(nameInput, getResources().getString(R.string.name_cannot_b_empty));
                    } else {
                        // With a new photo, the upload task runs first and decides afterwards
                        // whether the text fields also need sending; imageChanged is cleared at
                        // once so a later tap sends text only.
                        if (imageChanged) {
                            profileImageUploadTask = new ProfileImageUploadTask(UserDetailsActivity.this);
                            profileImageUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            imageChanged = false;
                        } else {
                            // An AsyncTask instance can be executed only once, so a new one is
                            // made when none exists or the previous one has finished.
                            if (profileInfoUpdateTask == null || profileInfoUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
                                profileInfoUpdateTask = new ProfileInfoUpdateTask(UserDetailsActivity.this);
                            }
                            // A task that is still running is left alone, so repeated taps while
                            // saving do not start a second request.
                            if (profileInfoUpdateTask.getStatus() != AsyncTask.Status.RUNNING) {
                                profileInfoUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }else{
                    if (isBlank(nameInput.getText().toString())) {
                        showErrorDialog(nameInput, getResources().getString(R.string.name_cannot_b_empty));
                    } else {
                        goToNextScreen();
                    }
                }

                break;
        }
    }

    /**
     * Order matters here: the layout must be set before initViews looks up views, and the receiver
     * object must exist before registration. initViews also fills the inputs before its watchers
     * are attached. Any failure is reported through Utils.logError with code 9085 instead of
     * crashing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.user_details);
            AppState.getInstance().getMetaVO().getApplicationVO();
            ActivityHelper.setup(UserDetailsActivity.this);
            // Phones are locked to portrait; devices flagged as tablets keep free rotation.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            apiclient = new ApiClient(UserDetailsActivity.this);
            AppSessionTracker.initialize(UserDetailsActivity.this);
            mFinishAppReceiver = new FinishAppReceiver();
            registerFinishReceiver();
            // Makes sure the profile image folder exists before any photo is saved or read from
            // it.
            Utils.createDirectory(UserDetailsActivity.this, "/dhq/Images/ProfileImages");

            initViews();
            Utils.ensureMetaVo();
            // Caches in AppState the user id that DownloadDatabase holds for this device.
            AppState.getInstance().setUserId(DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(UserDetailsActivity.this)));
            if (isMigrated()) {
              /*Migrated users get the skip button instead of the submit button*/
                if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
                    submitButton.setText(getResources().getString(R.string.skip));
                    submitButton.setTextColor(Color.BLACK);
                    submitButton.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
                }

            } else {
                // Non-migrated users get a fresh copy of their profile from the server; until it
                // arrives the cached values from initViews stay on screen.
                userInfoTask = new UserInfoFetchTask(UserDetailsActivity.this);
                userInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // When the screen was not opened by the user, a "clear_top" broadcast goes out through
            // Utils to whatever listens for it.
            if(!getIntent().getExtras().getBoolean("openByUser",false)){
                Utils.broadcastAction("clear_top",UserDetailsActivity.this,(Bundle) null);
            }
        } catch (Exception ex) {
            Utils.logError(9085, "Error in UserDetailsActivity :" + ex.toString(), AppState.getInstance().getDeviceId(UserDetailsActivity.this), UserDetailsActivity.this, ex);
        }
    }


    @Override
    public void onPause() {
        // Reports the time spent on this screen through Utils before the system pause runs.
        Utils.sendAppTimeSpentOnScreenSleep(UserDetailsActivity.this);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both permission requests use code 23; only the first grant result is checked, and a
        // grant opens the gallery with the same request code 2000 as openImagePicker.
        if (requestCode == 23 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 2000);
            } catch (Exception ex) {
                Toast.makeText(this, getResources().getString(R.string.no_app_found), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        // Restarts the app timer and passes the "pause_resume_info_Pref" preferences to
        // Utils.onAppResumed before the platform resume.
        Utils.initAppTimer();
        my_pauseresume_pref = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.onAppResumed(UserDetailsActivity.this, my_pauseresume_pref);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that registerFinishReceiver added in onCreate.
        Utils.unregisterReceiverSafely(UserDetailsActivity.this, mFinishAppReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * This method associate the UI components to the local references
     */
    public final void initViews() {
        // Loads the two fonts from assets, binds the views, and fills the inputs from the cached
        // user record. The text watchers are added only after those setText calls, so the initial
        // fill does not switch the button to Submit.
        roboto_t = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        robotobold_cond = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");

        submitButton = findViewById(R.id.btnSubmit);
        title = findViewById(R.id.title);
        txtClickToUploadPicture = findViewById(R.id.txtClickToUploadPicture);
        nameInput = findViewById(R.id.txtName);
        emailInput = findViewById(R.id.txtEmail);
        designationInput = findViewById(R.id.txtDesig);
        aboutInput = findViewById(R.id.txtAboutme);
        profileImage = findViewById(R.id.civ_profile_image);
        progressBar = findViewById(R.id.progressbar);


        submitButton.setTypeface(robotobold_cond);
        title.setTypeface(roboto_t);
        txtClickToUploadPicture.setTypeface(roboto_t);
        nameInput.setTypeface(roboto_t);
        emailInput.setTypeface(roboto_t);
        designationInput.setTypeface(roboto_t);
        aboutInput.setTypeface(roboto_t);

        // set the available information  while executing background task
        emailInput.setText(AppState.getInstance().getMetaVO().getUserVO().getEmailID());
        nameInput.setText(AppState.getInstance().getMetaVO().getUserVO().getName());
        designationInput.setText(AppState.getInstance().getMetaVO().getUserVO().getDesignation());
        aboutInput.setText(AppState.getInstance().getMetaVO().getUserVO().getUser_about());
        Utils.logMessage("d", "Inside Init uid = ", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(UserDetailsActivity.this.getApplicationContext())));

        // Only a non-empty URL other than "NA" (any case) is loaded with Glide, which keeps the
        // downloaded source image in its disk cache; otherwise the layout's image stays.
        if (!AppState.getInstance().getMetaVO().getUserVO().getUser_profile_image().equals("")
                && !AppState.getInstance().getMetaVO().getUserVO().getUser_profile_image().equalsIgnoreCase("NA")) {


            DrawableTypeRequest<String> i = Glide.with(UserDetailsActivity.this).load(AppState.getInstance().getMetaVO().getUserVO().getUser_profile_image());
            i.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            i.into(profileImage);
        }
        profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The activity itself is the click listener, so taps arrive in onClick under
        // R.id.btnSubmit.
        ViewBinder.setOnClickListener(submitButton, this);

        /*
         * Listener for checking if there is any changes by user regarding the Additional details
         * */
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Tells the later comparison in ProfileImageUploadTask that a text field may have
                // changed.
                dirty = true;
                submitButton.setText(getResources().getString(R.string.submit));
                submitButton.setTextColor(Color.WHITE);
                submitButton.setBackgroundResource(R.drawable.video_screen_footer_save_btn_selector);
            }
        });

        // Same behaviour as the name watcher, for the designation field.
        designationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dirty = true;
                submitButton.setText(getResources().getString(R.string.submit));
                submitButton.setTextColor(Color.WHITE);
                submitButton.setBackgroundResource(R.drawable.video_screen_footer_save_btn_selector);
            }
        });

        // Switches the button to Submit but leaves dirty as it is; the post-upload comparison
        // still checks the about text directly.
        aboutInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                submitButton.setText(getResources().getString(R.string.submit));
                submitButton.setTextColor(Color.WHITE);
                submitButton.setBackgroundResource(R.drawable.video_screen_footer_save_btn_selector);
            }
        });


        /*
         * This listener holds the action for opening the local  image container
         * when the user clicks on the profile picture
         * */
        profileImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                openImagePicker();
                return false;
            }
        });
    }


    /**
     * Permission check
     */
    public final boolean hasStoragePermission() {
        /** check permission on run time */
        int permissionCheckread = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only the read permission is checked; that alone decides whether the picker opens.
        return permissionCheckread == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests storage permissions.
     */
    public final void requestStoragePermissions() {

        // Requests the read permission and then the write permission, both under request code 23,
        // which onRequestPermissionsResult handles.
        if (ActivityCompat.shouldShowRequestPermissionRationale(UserDetailsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(UserDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

        }
        ActivityCompat.requestPermissions(UserDetailsActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
        ActivityCompat.requestPermissions(UserDetailsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
    }


    /**
     * This method is for verifying the given string to empty or not
     */
    public final boolean isBlank(String s) {
        // Trims before measuring, so "   " counts as blank; callers always pass EditText text,
        // which is never null.
        return s.trim().length() == 0;
    }

    /**
     * This method will be responsible for showing the alert dialog
     * for the user if the given name is empty
     *
     * @param nameInput
     */
    public final void showErrorDialog(final EditText nameInput, String message) {
        // Shows an info ConfirmDialog sized to the display, whose positive button returns focus to
        // the name field so the user can fix it. Both buttons dismiss the dialog, and any failure
        // while building it is dropped.
        try {
            final ConfirmDialog dialog = new ConfirmDialog(UserDetailsActivity.this, android.R.style.Theme_Dialog);
            int deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
            int deviceHeight = getWindowManager().getDefaultDisplay().getHeight();
            dialog.setup(null, null, message, getResources().getString(R.string.msgbox_title_Info), true, deviceWidth, deviceHeight);
            ViewBinder.setOnClickListener(dialog.getPositiveButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameInput.requestFocus();
                    dialog.dismiss();
                }
            });
            ViewBinder.setOnClickListener(dialog.getNegativeButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * This Task will update the users information on the server using
     * the corresponding userid
     */

    public class ProfileInfoUpdateTask extends AsyncTask<Void, Void, String> {

        /**
         * Sends the profile text to the server as an "updateMyInfo" request to UserAccount.aspx
         * and, on success, copies the same values into the cached user record. The constructor's
         * ApiClient is not kept; doInBackground posts through a fresh ApiClient made on the worker
         * thread.
         */
        public Context context;

        public ProfileInfoUpdateTask(Context context) {
            this.context = context;
            new ApiClient(UserDetailsActivity.this);
        }

        /**
         * The animated progress view is shown only if initViews has found it.
         */
        @Override
        public void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Builds the JSON body from the device's user id and channel id, the trimmed name,
         * designation and about texts, and the cached country and city. It returns null when
         * seamless data is not allowed or any step throws, which onPostExecute handles.
         */
        @Override
        public String doInBackground(Void... params) {
            String response = null;
            if (Utils.canUseSeamlessData(context)) {
                try {
                    // The device id is the key for looking up both the stored user id and the
                    // channel id.
                    String currentuid = (AppState.getInstance().getDeviceId(UserDetailsActivity.this));
                    String channel_id = (DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(UserDetailsActivity.this), UserDetailsActivity.this));
                    JSONObject json = new JSONObject();
                    json.put("type", "updateMyInfo");
                    JSONObject data = new JSONObject();
                    data.put("uid", DownloadDatabase.getInstance().getUserId(currentuid));
                    data.put("channel_id", channel_id);
                    try {
                        // The inner catch lets a failure while adding these three texts still send
                        // the request with the remaining fields.
                        data.put("user_name", nameInput.getText().toString().trim());
                        data.put("user_desig", designationInput.getText().toString().trim());
                        data.put("user_about", aboutInput.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    data.put("user_curr_country", AppState.getInstance().getMetaVO().getUserVO().getUser_curr_country());
                    data.put("user_curr_city", AppState.getInstance().getMetaVO().getUserVO().getUser_curr_city());
                    json.put("data", data);
                    // The raw response string is returned as is; onPostExecute decides between the
                    // "offline" and "timedout" strings and JSON bodies.
                    response = new ApiClient(context).post(json.toString(), "UserAccount.aspx", 9066);
                } catch (Exception e) {
                    Utils.logException(e, "ProfileUpload:doInBackground", "USerDetailsActivity");
                    return null;
                }
            } else {
                DialogHelper.showDialog(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
            }

            return response;
        }

        /**
         * Parses the response, navigates via goToNextScreen, and then shows a dialog based on the
         * body: "resp" codes 0, 2 and 3 map to server-error, cannot-update and invalid-user
         * messages, and "success" saves the values. A null response switches the button back to
         * Skip. The progress view is hidden in every case.
         */
        @Override
        public void onPostExecute(String responseJson) {

            if (responseJson != null) {

                try {
                    JSONObject json = new JSONObject(responseJson);
                    // Navigation happens for every response that parses, success or error code;
                    // when the screen was opened by the user this finishes it.
                    goToNextScreen();
                    if (responseJson.equalsIgnoreCase("offline")) {
                        DialogHelper.showDialog(UserDetailsActivity.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.no_connectivity), 11, 0, false, "");

                    } else if (responseJson.equalsIgnoreCase("timedout")) {
                        DialogHelper.showDialog(UserDetailsActivity.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
                    } else if (json.has("resp")) {
                        String errorcode = json.optString("resp");
                        if (errorcode.equalsIgnoreCase("0")) {
                            DialogHelper.showDialog(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.server_exception), 1, 0, false, "");
                        } else if (errorcode.equalsIgnoreCase("2")) {
                            DialogHelper.showDialog(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.profile_cannot_be_updated), 1, 0, false, "");
                        } else if (errorcode.equalsIgnoreCase("3")) {
                            DialogHelper.showDialog(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.invalid_user), 1, 0, false, "");
                        }
                    } else if (json.has("success")) {
                        // Tells other screens through the "profileImageUpdate" broadcast that the
                        // profile changed.
                        Utils.broadcastAction("profileImageUpdate", context, (Bundle) null);
                        // Skipped when the image upload in the same submit already showed a
                        // success dialog.
                        if (!profileUpdated) {
                            DialogHelper.showDialog(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.profile_update_successfull), 1, 0, false, "");
                        }

                        AppState.getInstance().getMetaVO().getUserVO().setName(nameInput.getText().toString());
                        AppState.getInstance().getMetaVO().getUserVO().setDesignation(designationInput.getText().toString());
                        AppState.getInstance().getMetaVO().getUserVO().setUser_about(aboutInput.getText().toString());
                        // The updated cached record is written to the local database so the new
                        // values persist.
                        DownloadDatabase.getInstance().saveMetaVO(AppState.getInstance().getMetaVO());
                    }
                } catch (Exception e) {
                    Utils.logException(e, "", "");
                }
            } else {
                // With no response, the button returns to Skip so the user can leave without
                // saving.
                if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
                    submitButton.setText(getResources().getString(R.string.skip));
                    submitButton.setTextColor(Color.BLACK);
                    submitButton.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
                }
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

    }


    /**
     * This Task is for updating the particular user profile image
     * on the server by posting the content on the server
     *
     */
    public class ProfileImageUploadTask extends AsyncTask<Void, Void, String> {
        /**
         * Uploads the cropped photo file, then decides whether the text fields also need saving. A
         * modal, non-cancelable ProgressDialog covers the screen while it runs.
         */
        public Context context;
        public ProgressDialog progressDialog;

        public ProfileImageUploadTask(Context context) {
            this.context = context;
            new ApiClient(UserDetailsActivity.this);
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        public String doInBackground(Void... params) {
            // Returns "offline" when seamless data is not allowed, the server's response when the
            // file exists, and null when the file is missing or the upload throws.
            boolean isSeamlessDataAllowed = Utils.canUseSeamlessData(context);
            if (isSeamlessDataAllowed) {
                try {
                    String response = null;
                    File originalfile = new File(selectedImagePath);

                    Utils.logMessage("e", "User Details:", selectedImagePath);
                    if (originalfile.exists()) {
                        // Takes the text after the last dot as the extension, for example
                        // "/storage/crop_1.jpg" gives "jpg"; a path without a dot yields the whole
                        // path.
                        String extention = selectedImagePath.substring(selectedImagePath.lastIndexOf(".") + 1, selectedImagePath.length());
                        response = Utils.uploadFile("https://api.upload.example/interface/v3/UserProfileImgUpload.aspx", UserDetailsActivity.this, originalfile, extention, "Audio", null);
                    } else {
                        DialogHelper.showDialog(UserDetailsActivity.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.content_deleted_by_user), 11, 0, false, "");
                    }
                    return response;
                } catch (Exception e) {
                    Utils.logException(e, "UploadImageTask", "UserDetailsActivity");
                }
                return null;
            } else {
                return "offline";
            }
        }

        /**
         * Dismisses the progress dialog and reads the server's JSON answer: "resp" codes show
         * error dialogs after navigating, and "success" records the new image URL and sets
         * profileUpdated. It then compares the inputs with the cached record to decide whether
         * ProfileInfoUpdateTask runs next. The "offline" string first shows an offline dialog and
         * switches the button to Skip.
         */
        @Override
        public void onPostExecute(String responseJson) {
            if (responseJson != null) {
                if (responseJson.equals("offline")) {
                    DialogHelper.showDialog(context, getResources().getString(R.string.you_are_offline), getResources().getString(R.string.profile_offline_error), 1, 0, false, "");
                  /*show the skip button if it is not showing*/
                    if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
                        submitButton.setText(getResources().getString(R.string.skip));
                        submitButton.setTextColor(Color.BLACK);
                        submitButton.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
                    }
                }
                // The "activitydestroyed" string skips all result handling.
                if (!responseJson.equalsIgnoreCase("activitydestroyed")) {
                    try {
                        progressDialog.dismiss();
                        JSONObject json = new JSONObject(responseJson);
                        UserRegistrationDetailsVO details = AppState.getInstance().getMetaVO().getUserVO();
                        if (json.has("resp")) {
                            goToNextScreen();
                            String errorcode = json.optString("resp");
                            if (errorcode.equalsIgnoreCase("0")) {
                                DialogHelper.showDialog(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.server_exception), 1, 0, false, "");
                            } else if (errorcode.equalsIgnoreCase("2")) {
                                DialogHelper.showDialog(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.profile_cannot_be_updated), 1, 0, false, "");
                            } else if (errorcode.equalsIgnoreCase("3")) {
                                DialogHelper.showDialog(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.invalid_user), 1, 0, false, "");
                            }
                        } else if (json.has("success")) {
                            Utils.broadcastAction("profileImageUpdate", context, (Bundle) null);

                            DialogHelper.showDialog(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.profile_update_successfull), 1, 0, false, "");

                            // Makes the chained ProfileInfoUpdateTask skip its own success dialog.
                            profileUpdated = true;
                            if (json.has("profile_image_url")) {
                                /*update the database information*/
                                String url = json.getString("profile_image_url");
                                // The server's new photo URL replaces the cached one and is saved,
                                // so later screens load the uploaded image.
                                details.setUser_profile_image(url);
                                DownloadDatabase.getInstance().saveMetaVO(AppState.getInstance().getMetaVO());
                            }
                        }
                        /*also call the profile info update*/
                        String preName = details.getName(), preDesignation = details.getDesignation(), preAbout = details.getUser_about();
                        // Any difference makes the form dirty; for example a cached name "Ann"
                        // with "Anna" in the field sends the text update too.
                        dirty = (nameInput.getText().toString().equals(preName) && designationInput.getText().toString().equals(preDesignation) && aboutInput.getText().toString().equals(preAbout)) ? false : true;
                        if (dirty) {
                            profileInfoUpdateTask = new ProfileInfoUpdateTask(context);
                            // The chained text update handles its own navigation; only when
                            // nothing changed does this task navigate itself.
                            profileInfoUpdateTask.execute();

                        } else {
                            goToNextScreen();
                        }
                    } catch (Exception ex) {
                        Utils.logException(ex, "UploadImageTask", "UserDetailActivity");
                    }
                }
            }
            // Hides the progress view and dismisses the dialog at the end.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressDialog.dismiss();
            }


        }
    }

    /**
     * This task will fetch the users information from the server
     * in background
     */

    public class UserInfoFetchTask extends AsyncTask<Void, Void, String> {

        /**
         * Fetches the user's profile with a "getMyInfo" request keyed by the stored user id. It
         * copies every returned field into the cached record, saves it, and refreshes the inputs
         * and photo.
         */
        public Context context;

        public UserInfoFetchTask(Context context) {
            this.context = context;
            new ApiClient(UserDetailsActivity.this);
        }

        @Override
        public void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public String doInBackground(Void... param) {
            String responseJson = null;
            try {
                // No request is made when seamless data use is not allowed, leaving responseJson
                // null.
                if (Utils.canUseSeamlessData(getApplicationContext())) {
                    String currentuid = (AppState.getInstance().getDeviceId(UserDetailsActivity.this));
                    DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(UserDetailsActivity.this), UserDetailsActivity.this);
                    JSONObject json = new JSONObject();
                    json.put("type", "getMyInfo");
                    JSONObject data = new JSONObject();
                    data.put("uid", DownloadDatabase.getInstance().getUserId(currentuid));
                    json.put("data", data);

                    responseJson = new ApiClient(context).post(json.toString(), "UserAccount.aspx", 9066);
                }
            } catch (Exception e) {
                Utils.logException(e, "GetUserInfoTask:onpost", "UserdetailsActivity");
            }
            // Any null result and the "timedout", "wrongsettings" and "offline" strings all turn
            // into null, so onPostExecute only sees a server body or null.
            if (responseJson == null || responseJson.equalsIgnoreCase("timedout") || responseJson.equalsIgnoreCase("wrongsettings") || responseJson.equalsIgnoreCase("offline")) {
                responseJson = null;
            }
            return responseJson;

        }

        @Override
        public void onPostExecute(String responseJson) {


            // A null result just hides the progress view and leaves the cached values on screen.
            if (responseJson != null && !responseJson.equalsIgnoreCase("activitydestroyed")) {
                try {
                    JSONObject json = new JSONObject(responseJson);
                    if (json.has("resp")) {
                        String errorcode = json.optString("resp");
                        if (errorcode.equalsIgnoreCase("0")) {
                            DialogHelper.showDialog(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.server_exception), 1, 0, false, "");
                        } else if (errorcode.equalsIgnoreCase("1")) {
                            DialogHelper.showDialog(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.invalid_request), 1, 0, false, "");
                        } else if (errorcode.equalsIgnoreCase("2")) {
                            // For "resp" code 2 (user not found), the message ends with the app's
                            // support email, or a default support id when none is set.
                            String supportId = AppState.getInstance().getMetaVO().getApplicationVO().getSupportEmail();
                            String toDisplay = context.getResources().getString(R.string.user_not_found);
                            if (supportId.isEmpty() || supportId.equals("")) {
                                toDisplay += context.getResources().getString(R.string.default_support_id);
                            } else {
                                toDisplay += supportId;
                            }

                            DialogHelper.showDialog(context, getResources().getString(R.string.msgbox_title_Info), toDisplay, 1, 0, false, "");
                        }
                    } else if (json.has("user_info")) {
                        // optString turns each missing key into "", so absent fields clear the
                        // cached values rather than keeping old ones.
                        JSONObject info = json.optJSONObject("user_info");
                        AppState.getInstance().getMetaVO().getUserVO().setUserId(info.optString("uid"));
                        AppState.getInstance().getMetaVO().getUserVO().setName(info.optString("user_name"));
                        AppState.getInstance().getMetaVO().getUserVO().setEmailID(info.optString("user_email"));
                        AppState.getInstance().getMetaVO().getUserVO().setUser_group(info.optString("user_group"));
                        AppState.getInstance().getMetaVO().getUserVO().setDesignation(info.optString("user_desig"));
                        AppState.getInstance().getMetaVO().getUserVO().setUser_profile_image(info.optString("user_profile_image"));
                        AppState.getInstance().getMetaVO().getUserVO().setUser_curr_country(info.optString("user_curr_country"));
                        AppState.getInstance().getMetaVO().getUserVO().setUser_curr_city(info.optString("user_curr_city"));
                        AppState.getInstance().getMetaVO().getUserVO().setUser_about(info.optString("user_about"));
                        AppState.getInstance().getMetaVO().getUserVO().setReadOnly(info.optString("readonly"));
                        // The cached record is saved before the inputs are refilled from it.
                        DownloadDatabase.getInstance().saveMetaVO(AppState.getInstance().getMetaVO());
                        // These setText calls fire the text watchers, which mark the form dirty
                        // and switch the button to Submit; the button is set back to Skip further
                        // down.
                        nameInput.setText(AppState.getInstance().getMetaVO().getUserVO().getName());
                        emailInput.setText(AppState.getInstance().getMetaVO().getUserVO().getEmailID());
                        designationInput.setText(AppState.getInstance().getMetaVO().getUserVO().getDesignation());
                        aboutInput.setText(AppState.getInstance().getMetaVO().getUserVO().getUser_about());
                        // A readonly value of "1" stops editing of email, designation and name and
                        // removes the photo tap; the about field stays editable.
                        if (AppState.getInstance().getMetaVO().getUserVO().getReadOnly().equals("1")) {
                            emailInput.setKeyListener(null);
                            designationInput.setKeyListener(null);
                            nameInput.setKeyListener(null);
                            profileImage.setOnTouchListener(null);
                            nameInput.setFocusable(false);
                            designationInput.setFocusable(false);

                        }
                        if (!AppState.getInstance().getMetaVO().getUserVO().getUser_profile_image() .equals("")
                                && !AppState.getInstance().getMetaVO().getUserVO().getUser_profile_image() .equalsIgnoreCase("NA")) {
                            // Glide shows the default profile drawable while the remote photo
                            // loads, without a fade-in, and caches the source on disk.
                            DrawableTypeRequest<String> i = Glide.with(UserDetailsActivity.this).load(AppState.getInstance().getMetaVO().getUserVO().getUser_profile_image() );
                            i.dontAnimate();
                            i.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                            i.placeholder(R.drawable.default_profile);
                            i.into(profileImage);
                        } else {
                            // With no remote URL, a locally saved photo is decoded and shown as a
                            // circle if one exists.
                            if(!getProfileImagePath().equals("")){
                                String imagepath = getProfileImagePath();
                                Bitmap bMap = BitmapFactory.decodeFile(imagepath);
                                profileImage.setImageBitmap(Utils.toCircularBitmap(bMap));
                            }
                        }
                        profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Undoes the Submit label set by the watchers during refill, since the
                        // shown data now matches the server.
                        if(!submitButton.getText().equals(getResources().getString(R.string.skip))){
                            submitButton.setText(getResources().getString(R.string.skip));
                            submitButton.setTextColor(Color.BLACK);
                            submitButton.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
                        }

                    }
                } catch (Exception e) {
                    Utils.logException(e, "GetUserInfoTask:backgoround", "UserdetailsActivity");
                }
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finishes this activity when the "finish_all_activities_close_app" broadcast arrives;
     * registerFinishReceiver adds it in onCreate and onDestroy removes it.
     */
    public class FinishAppReceiver extends BroadcastReceiver {

        public FinishAppReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // A broadcast without an action throws here and is silently ignored.
                if (action.equals("finish_all_activities_close_app")) {
                    finish();
                }
            } catch (Exception ex) {
            }
        }
    }
}
