/*
 * Answers quizzes and surveys page by page against a fresh backend and signed-in user per test,
 * then checks what reached the backend's data. open hands content over the way the video screen
 * does: it creates VideoScreenActivity for the cid and builds the quiz screen from the intent that
 * activity starts. page and option find widgets by question text and child index, and submit jumps
 * to the last page, taps Next and confirms. The first test follows a marked quiz into its result
 * dialog and the read-only review. The second sends a survey, then repeats it offline and expects
 * nothing sent.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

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

import testsupport.FreshProcess;
import testsupport.SignedIn;
import testsupport.TestBackend;

/** A quiz answered page by page, marked by the backend replacement, its result and the review of the answers. */
@RunWith(RobolectricTestRunner.class)
public class QuizPagesActivityTest {
    BackendServer server;
    String uid;

    @Before
    public void signIn() throws Exception {
        FreshProcess.reset();
        server = TestBackend.start();
        // The uid of the signed-in user, passed to SignedIn.content for every quiz opened.
        uid = SignedIn.as(server, "asha@drona.example", "asha-pass-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the quiz or survey as the content screen hands it over. */
    QuizPagesActivity open(String cid) throws Exception {
        SignedIn.content(server, cid, uid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoScreenActivity.class).putExtra("cid", cid);
        // Only create is run, since the quiz intent it starts is all that is needed from it.
        VideoScreenActivity opener = Robolectric.buildActivity(VideoScreenActivity.class, intent).create().get();
        return Robolectric.buildActivity(QuizPagesActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get();
    }

    /** The page the pager shows for the question with this text. */
    static View page(QuizPagesActivity activity, String question) {
        // Searches the pager's attached child views, not its adapter, so a question whose page is
        // not yet created cannot be found and the helper fails with an AssertionError.
        for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
            View page = activity.viewPager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.title)).getText().toString().equals(question)) {
                return page;
            }
        }
        throw new AssertionError("no page " + question);
    }

    /**
     * id is the option group of the page (radiogroup or listView) and child is the position of the
     * option inside it.
     */
    static CompoundButton option(View page, int id, int child) {
        return (CompoundButton) ((ViewGroup) page.findViewById(id)).getChildAt(child);
    }

    /** Taps Next on the last page (the submit label), then Yes. */
    static void submit(QuizPagesActivity activity) {
        // Moving to the last page first makes Next act as submit; the positive button of
        // confirmDialog is the Yes.
        activity.viewPager.setCurrentItem(activity.quizPages.size() - 1);
        activity.nextButton.performClick();
        activity.confirmDialog.getPositiveButton().performClick();
    }

    @Test
    public void theAnswersAreMarkedTheResultShownAndTheReviewShowsThem() throws Exception {
        QuizPagesActivity activity = open("1006");
        assertEquals(3, activity.viewPager.getAdapter().getCount());
        option(page(activity, "Where do you go when the alarm rings?"), R.id.radiogroup, 0).setChecked(true);
        View many = page(activity, "Which of these put out an electrical fire?");
        option(many, R.id.listView, 0).setChecked(true);
        option(many, R.id.listView, 4).setChecked(true);
        ((EditText) ((ViewGroup) page(activity, "What would you improve in our drills?").findViewById(R.id.listView)).getChildAt(0))
                .setText("More drills");
        // Next from the first page moves to index 1 without submitting.
        activity.nextButton.performClick();
        assertEquals(1, activity.currentPage);
        submit(activity);

        assertTrue(SignedIn.waitFor(activity::isFinishing));
        JSONArray log = server.data.getJSONArray("access_log");
        // The last entry of access_log is the one this submit added.
        JSONObject sent = log.getJSONObject(log.length() - 1);
        assertEquals("quizWatched", sent.getString("kind"));
        // The option values sent are not the child positions: children 0 and 4 of the second
        // question go out as "1" and "3". The free text goes out as its own value.
        assertEquals("[{\"qtype\":\"MCQ\",\"o\":[\"1\"]},{\"qtype\":\"MRQ\",\"o\":[\"1\",\"3\"]},{\"qtype\":\"Sub\",\"o\":[\"More drills\"]}]",
                sent.getJSONObject("data").getJSONArray("options_selected").toString());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(27, result.getIntExtra("type", 0));
        assertEquals("You scored 2 out of 2", result.getStringExtra("description"));

        DialogThemeActivity dialog = Robolectric.buildActivity(DialogThemeActivity.class, result).setup().get();
        // The "no" section of the result dialog is the route into the review, which arrives with
        // show_ans set.
        dialog.noSection.performClick();
        Intent review = shadowOf(dialog).getNextStartedActivity();
        assertTrue(review.getBooleanExtra("show_ans", false));
        QuizPagesActivity answers = Robolectric.buildActivity(QuizPagesActivity.class, review).setup().get();
        View first = page(answers, "Where do you go when the alarm rings?");
        CompoundButton chosen = option(first, R.id.radiogroup, 0);
        assertTrue(chosen.isChecked());
        // In the review the options stay checked but cannot be clicked.
        assertFalse(chosen.isClickable());
        // Index 2 of getCompoundDrawables is the right-hand drawable; it marks the chosen option
        // right and option 2 wrong.
        assertEquals(R.mipmap.img_right_answer, shadowOf(chosen.getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals(R.mipmap.img_wrong_answer, shadowOf(option(first, R.id.radiogroup, 2).getCompoundDrawables()[2]).getCreatedFromResId());
        assertTrue(option(page(answers, "Which of these put out an electrical fire?"), R.id.listView, 4).isChecked());
        // Three Nexts walk past the three pages, and the last one closes the review.
        answers.nextButton.performClick();
        answers.nextButton.performClick();
        answers.nextButton.performClick();
        assertTrue(answers.isFinishing());
        // The review adds nothing to access_log.
        assertEquals(0, server.data.getJSONArray("access_log").length() - log.length());
    }

    @Test
    public void aSurveyIsThankedAndWithoutANetworkNothingIsSent() throws Exception {
        QuizPagesActivity survey = open("1007");
        option(page(survey, "How is lunch?"), R.id.radiogroup, 2).setChecked(true);
        submit(survey);
        assertTrue(SignedIn.waitFor(survey::isFinishing));
        assertEquals(survey.getString(R.string.survey_completed), shadowOf(survey).getNextStartedActivity().getStringExtra("description"));
        JSONArray submissions = server.data.getJSONArray("submissions");
        assertEquals("surveyWatched", submissions.getJSONObject(0).getString("type"));
        // Child 2 of the survey's radiogroup goes out as "2".
        assertEquals("[\"2\"]", submissions.getJSONObject(0).getJSONObject("data").getJSONArray("options_selected").getJSONObject(0)
                .getJSONArray("o").toString());

        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline to the screen.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        QuizPagesActivity offline = open("1007");
        // Offline, the first Next ends the survey with the no-connectivity notice instead of
        // moving on.
        offline.nextButton.performClick();
        assertTrue(offline.isFinishing());
        assertEquals(offline.getString(R.string.no_connectivity), shadowOf(offline).getNextStartedActivity().getStringExtra("description"));
        // Still only the one submission from the online run.
        assertEquals(1, server.data.getJSONArray("submissions").length());
    }
}
