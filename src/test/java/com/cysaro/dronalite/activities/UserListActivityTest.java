/*
 * Robolectric tests of the user picker opened for content 1003, against a local backend signed in
 * as user 101. open() builds the screen and waits for the first rows. The first test expects a
 * toast when Done is pressed with nobody ticked. It then searches, ticks the single result and
 * expects an inbox entry from 101 to 102 and a success message naming the count. The second test
 * adds forty users and expects the list to grow from thirty to forty-three rows when
 * loadMoreListener fires. names() joins the adapter's rows into one comma-separated string for
 * comparison.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import backend.BackendServer;

import com.cysaro.dronalite.vo.UserListRow;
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
import org.robolectric.shadows.ShadowToast;

import testsupport.FreshProcess;
import testsupport.SignedIn;
import testsupport.TestBackend;

/** The channel's users, paged and searched, and an item recommended to the ones ticked. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {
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

    /** Opens the list as the player's recommend button does. */
    static UserListActivity open() throws Exception {
        // "ContentId" names the item to recommend, here 1003.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class).putExtra("ContentId", "1003");
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        // The list is filled asynchronously, so opening waits until the adapter has at least one
        // row.
        assertTrue(SignedIn.waitFor(() -> activity.adapter.getCount() > 0));
        return activity;
    }

    static String names(UserListActivity activity) {
        StringBuilder names = new StringBuilder();
        for (UserListRow row : activity.adapter.rows) {
            // A separator is added only once a name is already present, giving "A, B, C" with no
            // leading comma.
            names.append(names.length() == 0 ? "" : ", ").append(row.getUserName());
        }
        return names.toString();
    }

    @Test
    public void aSearchReplacesTheListAndTheTickedUserGetsTheItem() throws Exception {
        UserListActivity activity = open();
        assertEquals("Kiran Das, Omar Sheikh, Ravi Kumar", names(activity));
        // Pressing Done with nobody ticked only shows the no-user toast.
        activity.doneLayout.performClick();
        assertEquals(activity.getString(R.string.no_user_selected), ShadowToast.getTextOfLatestToast());

        activity.searchEditText.setText("ravi");
        activity.searchIcon.performClick();
        // A count of exactly 1 shows the search replaced the three rows instead of adding to them.
        assertTrue(SignedIn.waitFor(() -> activity.adapter.getCount() == 1));
        assertEquals("Ravi Kumar", names(activity));
        // Clicking position 0 ticks Ravi Kumar, the only row.
        activity.userListView.performItemClick(null, 0, 0);
        // Done becomes visible once a user is ticked.
        assertEquals(View.VISIBLE, activity.doneLayout.getVisibility());
        activity.doneLayout.performClick();

        assertTrue(SignedIn.waitFor(activity::isFinishing));
        JSONArray inbox = server.data.getJSONArray("inbox");
        // The newest inbox entry is the one this recommendation added.
        JSONObject sent = inbox.getJSONObject(inbox.length() - 1);
        assertEquals("102", sent.getString("uid"));
        assertEquals("1003", sent.getString("cid"));
        assertEquals("101", sent.getString("from_uid"));
        Intent done = shadowOf(activity).getNextStartedActivity();
        // The message is the success string, the number of users, then the user string: here "...
        // 1 ...".
        assertEquals(activity.getString(R.string.recommend_successfull) + " 1 " + activity.getString(R.string.user), done.getStringExtra("description"));
    }

    @Test
    public void theNextPageIsAddedWhenTheEndIsReached() throws Exception {
        // The seed list is changed under server.data's lock, the same object the backend serves
        // from.
        synchronized (server.data) {
            // Forty trainees, uids 910 to 949, are added to channel 5.
            for (int i = 10; i < 50; i++) {
                server.data.getJSONArray("users").put(new JSONObject().put("uid", "9" + i).put("name", "Trainee " + i)
                        .put("channels", new JSONArray().put("5")));
            }
        }
        UserListActivity activity = open();
        // The first page holds 30 rows out of the 43 users.
        assertEquals(30, activity.adapter.getCount());
        activity.userListView.loadMoreListener.onLoadMore();
        // 30 from the first page plus the remaining 13 gives 43; the last row, index 42, is
        // Trainee 49.
        assertTrue(SignedIn.waitFor(() -> activity.adapter.getCount() == 43));
        assertEquals("Trainee 49", activity.adapter.rows.get(42).getUserName());
    }
}
