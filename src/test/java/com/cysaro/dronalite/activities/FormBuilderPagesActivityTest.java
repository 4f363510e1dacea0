/*
 * Tests drive the travel request form of content 1008 for a signed-in user. Each test starts a
 * fresh backend and signs in, and open hands the form over the way the video screen does. Helpers
 * then answer rows of the list adapter by position. Row views write answers into the AppState
 * control list, which controls() reads, while the copy stored in DownloadDatabase shows what
 * persists. Forms are sent through the last row's button and the confirm dialog; offline they are
 * queued in the database and sent later by the connectivity worker.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.work.ListenableWorker;

import backend.BackendServer;

import com.cysaro.dronalite.jobs.NetworkConnectivityWorker;
import com.cysaro.dronalite.jobs.WorkersTest;

import com.cysaro.dronalite.vo.FormBuilderVO;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Calendar;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;
import testsupport.FreshProcess;
import testsupport.SignedIn;
import testsupport.TestBackend;

/** The travel request form opened from the feed, answered, checked and sent, queued offline and sent when online, reset. */
@RunWith(RobolectricTestRunner.class)
public class FormBuilderPagesActivityTest {
    BackendServer server;
    String uid;

    @Before
    public void signIn() throws Exception {
        FreshProcess.reset();
        server = TestBackend.start();
        // The uid returned here is needed later to set up the form's content for this user.
        uid = SignedIn.as(server, "asha@drona.example", "asha-pass-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the form as the content screen hands it over. */
    FormBuilderPagesActivity open() throws Exception {
        // The form's content is prepared for the signed-in user before the screen that opens it is
        // built.
        SignedIn.content(server, "1008", uid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoScreenActivity.class).putExtra("cid", "1008");
        // The video screen is only created, not resumed, and the form is built from the intent it
        // started, so the form gets the same extras that opening it from the feed gives.
        VideoScreenActivity opener = Robolectric.buildActivity(VideoScreenActivity.class, intent).create().get();
        return Robolectric.buildActivity(FormBuilderPagesActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get();
    }

    static View row(FormBuilderPagesActivity activity, int position) {
        // Each call builds the row view afresh with no recycled view, and building a row binds it
        // to its control, which the date check relies on.
        return activity.listView.getAdapter().getView(position, null, activity.listView);
    }

    /** The views a row adds its options to (a separator stands between two options). */
    static ViewGroup options(View row, int id) {
        // With separators between options, child 0 is the first option and child 2 the second.
        return row.findViewById(id);
    }

    static ArrayList<FormBuilderVO> controls() {
        // The list belongs to the app's state, so it outlives the activity and is where row views
        // store answers.
        return AppState.getInstance().getCurrentData().getControl_list();
    }

    static void submit(FormBuilderPagesActivity activity) {
        // The last row holds the submit and reset buttons, at position controls().size() - 1.
        row(activity, controls().size() - 1).findViewById(R.id.btnSubmit).performClick();
    }

    static void pickTime(FormBuilderPagesActivity activity, int hour, int minute) {
        ((ViewGroup) row(activity, 5).findViewById(R.id.listView)).getChildAt(0).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        // Setting the time and pressing OK runs the picker's listener as a tap would; it stores
        // the answer on the 24-hour clock, so 15 and 30 give "15:30  ".
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void answerRequired(FormBuilderPagesActivity activity) {
        ((EditText) options(row(activity, 0), R.id.listView).getChildAt(0)).setText("Mumbai");
        ((CompoundButton) options(row(activity, 1), R.id.radiogroup).getChildAt(2)).setChecked(true);
    }

    @Test
    public void everyControlShowsARequiredAnswerIsAskedForThenTheFormIsSentAndThanked() throws Exception {
        FormBuilderPagesActivity activity = open();
        assertEquals(10, activity.listView.getAdapter().getCount());
        // Row 7 is a drop-down whose adapter holds two entries.
        assertEquals(2, ((Spinner) row(activity, 7).findViewById(R.id.spinner)).getAdapter().getCount());
        // The date row shows today and keeps it as its own answer, not the destination's.
        row(activity, 4);
        assertEquals("", controls().get(0).getSubAns());
        Calendar today = Calendar.getInstance();
        // Calendar months count from zero, hence the +1, and nothing is zero-padded; for example,
        // month index 2 and day 7 give "3-7-", then the year and a trailing space.
        String date = (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH) + "-" + today.get(Calendar.YEAR) + " ";
        assertEquals(date, controls().get(4).getSubAns());

        // An unanswered form is refused through a screen with a dialog theme rather than a Dialog.
        submit(activity);
        Intent refusal = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogThemeActivity.class.getName(), refusal.getComponent().getClassName());
        assertEquals(activity.getString(R.string.all_fields_are_mandatory), refusal.getStringExtra("description"));

        answerRequired(activity);
        pickTime(activity, 15, 30);
        ((CompoundButton) options(row(activity, 6), R.id.listView).getChildAt(2)).setChecked(true);
        ((SeekBar) row(activity, 8).findViewById(R.id.seekbar)).setProgress(2);
        // Row 9 is a grid in which each option holds a radio group of columns; ticking column 0 of
        // the first option answers it "Good" and leaves the second option blank.
        ViewGroup hotelRow = options(row(activity, 9), R.id.listView).getChildAt(0).findViewById(R.id.gridColumnRadiogroup);
        ((CompoundButton) hotelRow.getChildAt(0)).setChecked(true);
        submit(activity);
        // The positive button sends the form; the alternative button, used in a later test, sends
        // it and opens the next item.
        activity.dialog.getPositiveButton().performClick();

        assertTrue(SignedIn.waitFor(activity::isFinishing));
        // The backend appends every submission, so the last one is this test's.
        JSONArray submissions = server.data.getJSONArray("submissions");
        JSONObject sent = submissions.getJSONObject(submissions.length() - 1);
        assertEquals("formSubmit", sent.getString("type"));
        JSONArray answers = sent.getJSONObject("data").getJSONArray("form_response_bunch").getJSONObject(0).getJSONArray("formbuilder_response");
        // There are nine responses for ten rows, and from the date row onwards a response's index
        // is one less than its row's, so row 5's time is response 4.
        assertEquals(9, answers.length());
        assertEquals("Mumbai", answers.getJSONObject(0).getString("value"));
        assertEquals("[\"Flight\"]", answers.getJSONObject(1).getJSONArray("selectedOption").toString());
        assertEquals(date, answers.getJSONObject(3).getString("value"));
        assertEquals("15:30  ", answers.getJSONObject(4).getString("value"));
        assertEquals("[\"Cab\"]", answers.getJSONObject(5).getJSONArray("selectedOption").toString());
        // Seekbar progress 2 is sent as its option "High".
        assertEquals("[\"High\"]", answers.getJSONObject(7).getJSONArray("selectedOption").toString());
        JSONArray grid = answers.getJSONObject(8).getJSONArray("grid_options");
        assertEquals("Good", grid.getJSONObject(0).getString("option_selected"));
        assertEquals("", grid.getJSONObject(1).getString("option_selected"));

        Intent thanks = shadowOf(activity).getNextStartedActivity();
        assertEquals("Request received", thanks.getStringExtra("title"));
        assertEquals("The travel desk will call you.", thanks.getStringExtra("description"));
        // Once the form is sent, the stored copy of the form has its answers cleared.
        assertEquals("", DownloadDatabase.getInstance().getDataVO("1008").getControl_list().get(0).getSubAns());
    }

    @Test
    public void offlineAnswersAreQueuedAndSentTogetherOnceTheNetworkIsBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the form is queued instead of sent.
        shadowOf(network).setActiveNetworkInfo(null);
        for (String destination : new String[]{"Pune", "Delhi"}) {
            FormBuilderPagesActivity activity = open();
            answerRequired(activity);
            ((EditText) options(row(activity, 0), R.id.listView).getChildAt(0)).setText(destination);
            submit(activity);
            // Each offline send still finishes the form, and its message says the answers go out
            // later.
            activity.dialog.getPositiveButton().performClick();
            assertTrue(SignedIn.waitFor(activity::isFinishing));
            assertEquals(activity.getString(R.string.answers_will_be_submitted_next_time),
                    shadowOf(activity).getNextStartedActivity().getStringExtra("description"));
        }
        // Both sends are merged into one queued request for content 1008, with one
        // form_response_bunch entry per send in the order they were made.
        ArrayList<String> queued = DownloadDatabase.getInstance().loadRequests("1008", "ContentAccessed.aspx");
        assertEquals(1, queued.size());
        JSONArray bunch = new JSONObject(queued.get(0)).getJSONObject("data").getJSONArray("form_response_bunch");
        assertEquals(2, bunch.length());
        assertEquals("Pune", bunch.getJSONObject(0).getJSONArray("formbuilder_response").getJSONObject(0).getString("value"));
        assertEquals("Delhi", bunch.getJSONObject(1).getJSONArray("formbuilder_response").getJSONObject(0).getString("value"));
        // Nothing reaches the server while offline.
        assertEquals(0, server.data.getJSONArray("submissions").length());

        // Back online, the connectivity worker sends the queued request and its row goes.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A connected Wi-Fi network is reported both as the active network and by its type.
        shadowOf(network).setActiveNetworkInfo(wifi);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertEquals(ListenableWorker.Result.success(), WorkersTest.run(NetworkConnectivityWorker.class, context));
        // The queued request is sent asynchronously, so the test waits for the queue to empty
        // before reading the submissions.
        assertTrue(SignedIn.waitFor(() -> DownloadDatabase.getInstance().loadRequests("ContentAccessed.aspx").isEmpty()));
        JSONArray submissions = server.data.getJSONArray("submissions");
        assertEquals(1, submissions.length());
        // A single submission reaches the server and carries both answer sets.
        assertEquals(2, submissions.getJSONObject(0).getJSONObject("data").getJSONArray("form_response_bunch").length());
    }

    @Test
    public void submitAndOpenNextSendsTheFormAndOpensTheNextItem() throws Exception {
        // Content 1007 is set up as well, as the item the form opens next.
        SignedIn.content(server, "1007", uid);
        FormBuilderPagesActivity activity = open();
        answerRequired(activity);
        submit(activity);
        activity.dialog.getAltButton().performClick();

        assertTrue(SignedIn.waitFor(activity::isFinishing));
        // The thank-you screen is started first, then the next item's video screen.
        assertEquals("Request received", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1007", next.getStringExtra("cid"));
        // The next item's cid is also kept in the cidInfoPref preferences.
        assertEquals("1007", activity.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE).getString("cid", null));
        assertEquals(1, server.data.getJSONArray("submissions").length());
    }

    @Test
    public void aTimedOutSubmitAndOpenNextStaysOnTheFormWithItsAnswers() throws Exception {
        SignedIn.content(server, "1007", uid);
        FormBuilderPagesActivity activity = open();
        answerRequired(activity);
        // Stopping the server before sending makes the send time out.
        server.stop();
        submit(activity);
        activity.dialog.getAltButton().performClick();

        assertTrue(SignedIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(activity.getString(R.string.connection_timeout_exception), shadowOf(activity).getNextStartedActivity().getStringExtra("description"));
        // After the timeout message nothing else is started, so the next item is not opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The answers stay in the control list for another try.
        assertEquals("Mumbai", controls().get(0).getSubAns());
    }

    @Test
    public void aGridAnswerWhoseColumnLabelHasBracketsIsShownChecked() throws Exception {
        FormBuilderPagesActivity activity = open();
        // The first grid column gets a label containing brackets and a slash before the row is
        // built.
        controls().get(9).getOption_list().get(0).set_O("Good (4/5)");
        ViewGroup hotelRow = options(row(activity, 9), R.id.listView).getChildAt(0).findViewById(R.id.gridColumnRadiogroup);
        ((CompoundButton) hotelRow.getChildAt(0)).setChecked(true);
        // The row is built again from the adapter, so its checked state comes from the stored
        // answer rather than from the view that was ticked.
        hotelRow = options(row(activity, 9), R.id.listView).getChildAt(0).findViewById(R.id.gridColumnRadiogroup);
        assertTrue(((CompoundButton) hotelRow.getChildAt(0)).isChecked());
    }

    @Test
    public void resetClearsTheAnswersAndAPickedTimeIsKeptOnTheTwentyFourHourClock() throws Exception {
        FormBuilderPagesActivity activity = open();
        answerRequired(activity);
        pickTime(activity, 15, 30);
        // The picked time is kept as "15:30  ", with two trailing spaces.
        assertEquals("15:30  ", controls().get(5).getSubAns());

        // Reset asks for confirmation; the positive button clears the answers in memory and in the
        // stored copy of the form.
        row(activity, controls().size() - 1).findViewById(R.id.btnReset).performClick();
        activity.dialog.getPositiveButton().performClick();
        assertEquals("", controls().get(0).getSubAns());
        assertTrue(controls().get(1).getAnswerMap().isEmpty());
        assertEquals("", DownloadDatabase.getInstance().getDataVO("1008").getControl_list().get(0).getSubAns());
    }
}
