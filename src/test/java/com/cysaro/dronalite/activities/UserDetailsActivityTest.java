/*
 * Robolectric tests of the profile screen against a local backend, signed in as user 101. open()
 * starts the screen from the home menu entry and waits until its progress bar is no longer
 * visible. The first test edits and saves the fetched fields and expects a blank name to be
 * refused. The second picks an image, runs it through ImageCropperActivity and submits it, then
 * checks the stored file name, the cached profile URL and the push registration id. Each check
 * reads the backend's user record through asha(), which the tests also write to before opening.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import backend.BackendServer;

import com.cysaro.wipro.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import dhq__.core.AppState;
import testsupport.FreshProcess;
import testsupport.SignedIn;
import testsupport.TestBackend;

/** The profile fetched, edited and saved, and a new picture picked, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailsActivityTest {
    BackendServer server;

    @Before
    public void signIn() throws Exception {
        FreshProcess.reset();
        server = TestBackend.start();
        // Every test starts from a fresh process and backend with this user signed in, which is
        // the user asha() looks up.
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the profile from the home menu (openByUser) and waits for the fetched details. */
    static UserDetailsActivity open() throws Exception {
        Intent intent = HomePackageActivityTest.menuEntry(R.id.menu_profile);
        // The menu entry must mark the screen as opened by the user; the screen is built from that
        // same intent.
        assertTrue(intent.getBooleanExtra("openByUser", false));
        UserDetailsActivity activity = Robolectric.buildActivity(UserDetailsActivity.class, intent).setup().get();
        // The fetch runs asynchronously, and its end is detected by the progress bar leaving
        // VISIBLE.
        assertTrue(SignedIn.waitFor(() -> activity.progressBar.getVisibility() != android.view.View.VISIBLE));
        return activity;
    }

    JSONObject asha() {
        // The tests write to and read from this object as the backend's record of user 101.
        return server.find("users", "uid", "101");
    }

    @Test
    public void theFetchedProfileIsEditedAndSavedAndABlankNameIsRefused() throws Exception {
        // Set before open() so the fetched profile already contains it.
        asha().put("about", "Keeps the servers up");
        UserDetailsActivity activity = open();
        assertEquals("Asha Rao", activity.nameInput.getText().toString());
        assertEquals("Keeps the servers up", activity.aboutInput.getText().toString());
        // With nothing changed yet, the submit button reads Skip.
        assertEquals(activity.getString(R.string.skip), activity.submitButton.getText().toString());

        // A name of only spaces is refused: no screen is started and the backend keeps the old
        // name.
        activity.nameInput.setText("  ");
        activity.submitButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Asha Rao", asha().getString("name"));

        activity.nameInput.setText("Asha R.");
        activity.designationInput.setText("Platform lead");
        activity.submitButton.performClick();
        // The screen finishing marks the save as done, so the backend fields can be checked
        // afterwards.
        assertTrue(SignedIn.waitFor(activity::isFinishing));
        assertEquals("Asha R.", asha().getString("name"));
        assertEquals("Platform lead", asha().getString("designation"));
        // The saved name also replaces the one in the app's cached user details.
        assertEquals("Asha R.", AppState.getInstance().getMetaVO().getUserVO().getName());
        assertEquals(activity.getString(R.string.profile_update_successfull), shadowOf(activity).getNextStartedActivity().getStringExtra("description"));
    }

    @Test
    public void aPickedPictureIsCroppedAndUploaded() throws Exception {
        // Read permission is granted first, because the pick intent is checked as the next started
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UserDetailsActivity activity = open();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) on the picture is enough to start the picker.
        activity.profileImage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        // A 300 by 200 solid blue PNG in the cache directory serves as the picked file.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // The crop screen receives the picked file's absolute path under "uri".
        assertEquals(picked.getAbsolutePath(), crop.getStringExtra("uri"));
        ImageCropperActivity cropper = Robolectric.buildActivity(ImageCropperActivity.class, crop).setup().get();
        cropper.findViewById(R.id.crop_done_button).performClick();
        // The cropper's own result intent is passed back as the crop result.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // With a new picture pending, the button reads Submit instead of Skip.
        assertEquals(activity.getString(R.string.submit), activity.submitButton.getText().toString());
        activity.aboutInput.setText("Runs the build farm");

        activity.submitButton.performClick();
        assertTrue(SignedIn.waitFor(activity::isFinishing));
        assertEquals("Runs the build farm", asha().getString("about"));
        String stored = asha().getString("profile_image");
        // The stored name must start with "upload-" and end with ".jpg"; the name itself is the
        // failure message.
        assertTrue(stored, stored.startsWith("upload-") && stored.endsWith(".jpg"));
        // The cached profile image URL points at the uploaded file under /files/.
        assertTrue(AppState.getInstance().getMetaVO().getUserVO().getUser_profile_image().endsWith("/files/" + stored));
        // The new picture's URL is not taken for the push registration id.
        assertEquals("", com.cysaro.dronalite.Utils.Utils.getRegistrationId(activity));
    }
}
