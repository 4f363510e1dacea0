/*
 * Robolectric test of CommentsDialogThemeActivity for content item 1001, opened with the extras
 * its player screen sends. Each test resets, starts its own backend and stops it afterwards, so
 * comments and likes start from a new server's data. The test loads comments and likes, sends a
 * blank comment and then a real one, gives and takes back a like, and checks the counts handed
 * back in the result.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import backend.BackendServer;

import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.wipro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;
import testsupport.FreshProcess;
import testsupport.SignedIn;
import testsupport.TestBackend;

/** The comments and likes of an item, a comment added, a like given and taken back, the counts handed back. */
@RunWith(RobolectricTestRunner.class)
public class CommentsDialogThemeActivityTest {
    BackendServer server;
    String uid;

    @Before
    public void signIn() throws Exception {
        FreshProcess.reset();
        // Started per test, so the comments and likes one test adds never reach another.
        server = TestBackend.start();
        uid = SignedIn.as(server, "asha@drona.example", "asha-pass-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the dialog with the extras the player screen sends for its current item. */
    CommentsDialogThemeActivity open() throws Exception {
        DataVO item = SignedIn.content(server, "1001", uid);
        // The current item and cid are set as the player screen leaves them before it opens the
        // dialog.
        AppState.getInstance().setCurrentData(item);
        AppState.getInstance().setCurrentCid("1001");
        // Counts travel in as strings, built by concatenating with "", while the result returns
        // them as ints.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsDialogThemeActivity.class).putExtra("uid", uid)
                .putExtra("cid", "1001").putExtra("channel_id", "5").putExtra("likesCount", "" + item.getLikes())
                .putExtra("commentsCount", "" + item.getComments()).putExtra("listItemPosition", "4")
                .putExtra("fromNotifications", false).putExtra("notificationType", "");
        return Robolectric.buildActivity(CommentsDialogThemeActivity.class, intent).setup().get();
    }

    @Test
    public void commentsAndLikesLoadACommentIsAddedALikeGivenAndTakenBackAndTheCountsGoBack() throws Exception {
        CommentsDialogThemeActivity activity = open();
        // Polled, because comments and likes arrive from the backend after setup returns.
        assertTrue(SignedIn.waitFor(() -> activity.comments.size() == 1 && activity.likes.size() == 1));
        assertEquals("Very helpful for my first week.", activity.comments.get(0).getUser_comment());
        assertEquals("Ravi Kumar", activity.likes.get(0).getComment_by_user());

        activity.commentInput.setText("   ");
        activity.findViewById(R.id.sendCommentSection).performClick();
        // A comment of only spaces is not added.
        assertEquals(1, activity.comments.size());
        activity.commentInput.setText("Clear and short");
        activity.findViewById(R.id.sendCommentSection).performClick();
        assertEquals(2, activity.comments.size());
        // The local list grows at once; the server gets the comment later, so its count is polled.
        assertTrue(SignedIn.waitFor(() -> server.data.optJSONArray("comments").length() == 2));
        assertEquals("Clear and short", server.data.getJSONArray("comments").getJSONObject(1).getString("text"));

        TextView worthIt = activity.findViewById(R.id.txtWorthIt);
        activity.findViewById(R.id.worthItSection).performClick();
        assertTrue(SignedIn.waitFor(() -> activity.likes.size() == 2));
        // After a like the button offers undo, the local database marks 1001 as liked, and the
        // server holds 2 likes.
        assertEquals(activity.getString(R.string.undo), worthIt.getText().toString());
        assertTrue(DownloadDatabase.getInstance().isLiked("1001"));
        assertEquals(2, server.data.getJSONArray("likes").length());

        activity.findViewById(R.id.worthItSection).performClick();
        assertTrue(SignedIn.waitFor(() -> activity.likes.size() == 1));
        // Taking the like back restores the worth-it label and the single like on both sides.
        assertEquals(activity.getString(R.string.worth_it), worthIt.getText().toString());
        assertFalse(DownloadDatabase.getInstance().isLiked("1001"));
        assertEquals(1, server.data.getJSONArray("likes").length());

        activity.findViewById(R.id.inside_downloadSection).performClick();
        // Tapping this section ends the dialog with result code 11 and the new counts.
        assertEquals(11, shadowOf(activity).getResultCode());
        Intent counts = shadowOf(activity).getResultIntent();
        // 1 loaded + 1 added = 2 comments; 1 loaded + 1 given - 1 taken back = 1 like.
        assertEquals(2, counts.getIntExtra("commentsCount", -1));
        assertEquals(1, counts.getIntExtra("likesCount", -1));
        // listItemPosition "4" comes back as the string extra listItemPos.
        assertEquals("4", counts.getStringExtra("listItemPos"));
        // The app-wide current item's comment count is updated too.
        assertEquals(2, AppState.getInstance().getCurrentItem().getComments());
    }
}
