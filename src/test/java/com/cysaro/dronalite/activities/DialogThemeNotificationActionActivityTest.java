/*
 * Tests DialogThemeNotificationActionActivity, the screen that opens for a notification's input
 * action. Before each test a fresh backend is started and signed in, and it is stopped after each
 * test. The tests type a reply, tap submit, and read the newest entry the backend stored under
 * "submissions". An "Api" action only sends the reply and finishes. An "Open" action also restarts
 * the app at the splash screen with the notification's extras. A second copy of the screen, opened
 * while one is already showing, finishes at once with a toast.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import backend.BackendServer;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.wipro.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.FreshProcess;
import testsupport.SignedIn;
import testsupport.TestBackend;

/** The reply typed into a notification's action, sent to the server, and the app opened at the notification. */
@RunWith(RobolectricTestRunner.class)
public class DialogThemeNotificationActionActivityTest {
    /**
     * Not static, because every test starts and stops its own backend.
     */
    BackendServer server;

    @Before
    public void signIn() throws Exception {
        FreshProcess.reset();
        server = TestBackend.start();
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The action screen as a notification's action starts it. */
    static ActivityController<DialogThemeNotificationActionActivity> open(String action) {
        // These are the extras a notification action carries; only the action varies between
        // tests. The hint, noti_id, action_id and cid values are the ones the assertions later
        // read back.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogThemeNotificationActionActivity.class)
                .putExtra("title", "Team lunch on Friday?").putExtra("cid", "1001").putExtra("action", action)
                .putExtra("action_type", "input").putExtra("nid", 7).putExtra("action_id", "rsvp").putExtra("catId", "11")
                .putExtra("message", "Reply with your choice").putExtra("noti_id", "n-42").putExtra("hint", "Your answer");
        return Robolectric.buildActivity(DialogThemeNotificationActionActivity.class, intent).setup();
    }

    /**
     * Submissions are appended, so the newest is the last one. If none has arrived,
     * getJSONObject(-1) throws a JSONException.
     */
    JSONObject lastSubmission() throws Exception {
        JSONArray submissions = server.data.getJSONArray("submissions");
        return submissions.getJSONObject(submissions.length() - 1);
    }

    @Test
    public void anEmptyReplyIsRefusedAndATypedOneIsSent() throws Exception {
        DialogThemeNotificationActionActivity activity = open("Api").get();
        EditText reply = activity.findViewById(R.id.enter_action_data);
        assertEquals("Your answer", reply.getHint().toString());
        // Submitting an empty field sets an error on the EditText and sends nothing.
        activity.findViewById(R.id.submit_action_data).performClick();
        assertEquals(activity.getString(R.string.edit_text_empty_error), reply.getError().toString());

        reply.setText("Yes, vegetarian");
        activity.findViewById(R.id.submit_action_data).performClick();
        // Sending is asynchronous. waitFor polls until the screen finishes, and the submission
        // read next is expected to be there by then.
        assertTrue(SignedIn.waitFor(activity::isFinishing));
        assertEquals("notificationAction", lastSubmission().getString("type"));
        assertEquals("n-42", lastSubmission().getString("noti_id"));
        assertEquals("rsvp", lastSubmission().getString("action_id"));
        assertEquals("Yes, vegetarian", lastSubmission().getString("input_data"));
        // An "Api" action starts no other screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anOpenActionSendsTheReplyAndOpensTheAppAtTheNotificationWhileASecondCopyIsRefused() throws Exception {
        ActivityController<DialogThemeNotificationActionActivity> first = open("Open");
        // The first copy is still showing when the second one is built, so the second finishes
        // itself and shows the already-opened toast.
        DialogThemeNotificationActionActivity second = open("Open").get();
        assertTrue(second.isFinishing());
        assertEquals(second.getString(R.string.action_already_opened_error), ShadowToast.getTextOfLatestToast());

        DialogThemeNotificationActionActivity activity = first.get();
        ((EditText) activity.findViewById(R.id.enter_action_data)).setText("Count me in");
        activity.findViewById(R.id.submit_action_data).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivityNew.class.getName(), app.getComponent().getClassName());
        assertTrue(app.getBooleanExtra("is_action", false));
        assertTrue(app.getBooleanExtra("notificationPage", false));
        assertEquals("n-42", app.getStringExtra("noti_id"));
        assertEquals("1001", app.getStringExtra("cid"));
        // assertEquals on getFlags requires exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, app.getFlags());
        // The splash intent is started on click, but the submission arrives later, so the test
        // waits for finishing before reading it.
        assertTrue(SignedIn.waitFor(activity::isFinishing));
        assertEquals("Count me in", lastSubmission().getString("input_data"));
    }
}
