package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.net.ApiClient;

import backend.BackendServer;
import testsupport.TestBackend;

import com.cysaro.wipro.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;

/** J11: a change of password through ResetPasswordTask, for a session of the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
    static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Blocking post off the main thread while the main looper runs. */
    static String post(String json, String endPoint) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FutureTask<String> task = new FutureTask<>(() -> new ApiClient(context).post(json, endPoint, 9065));
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return task.get();
    }

    /** The screen, for a session signed in through the server and stored as the password step does. */
    static ResetPasswordActivity open(String email, String password) throws Exception {
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        String reply = post("{\"user_email\":\"" + email + "\",\"channel_name\":\"DRONA5_Team687\",\"password\":\"" + password + "\"}", "getuserauth.aspx");
        PasswordActivity.storeSession(activity, new JSONObject(reply));
        return activity;
    }

    static void submit(ResetPasswordActivity activity, String oldPassword, String newPassword) throws Exception {
        activity.oldPasswordEdit.setText(oldPassword);
        activity.newPasswordEdit.setText(newPassword);
        activity.confirmPasswordEdit.setText(newPassword);
        activity.submitButton.performClick();
        long end = System.currentTimeMillis() + 30000;
        while (activity.progressView.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWrongCurrentPasswordIsShownOnItsFieldAndTheRightOneChangesIt() throws Exception {
        ResetPasswordActivity activity = open("ravi@drona.example", "ravi-pass-2");
        submit(activity, "not-ravis", "ravi-pass-22");
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.old_password_cannot_be_different), activity.oldPasswordEdit.getError().toString());

        submit(activity, "ravi-pass-2", "ravi-pass-22");
        assertTrue(activity.isFinishing());
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogThemeActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(activity.getString(R.string.password_changed), dialog.getStringExtra("description"));
        String reply = post("{\"user_email\":\"ravi@drona.example\",\"channel_name\":\"DRONA5_Team687\",\"password\":\"ravi-pass-22\"}", "getuserauth.aspx");
        assertTrue(new JSONObject(reply).has("user"));
    }
}
