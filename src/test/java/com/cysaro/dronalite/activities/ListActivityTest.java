/*
 * Tests ListActivity (category feed, inbox and bookmarks) against the backend replacement, with a
 * user signed in before each test. Setup resets the process singletons and ListActivity's static
 * paging state. Teardown waits for running AsyncTasks before stopping the server, so late tasks do
 * not hit the next test's server. Feeds are opened the way the home screen opens them, always
 * after settle. Rows are then driven through helpers: scrolling to trigger paging, rendering a row
 * view, and reading private fields by reflection. The play, like and back helpers make a round
 * trip through the video player. They share the viewer field, so back must follow the play call it
 * belongs to.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import backend.BackendServer;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.wipro.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;
import testsupport.FreshProcess;
import testsupport.SignedIn;
import testsupport.TestBackend;

/** The content feed of a category, the inbox and the bookmarks, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    BackendServer server;
    ActivityController<ListActivity> controller;
    /**
     * Set by play and read by back, which delivers the player's result against this same request
     * intent.
     */
    ShadowActivity.IntentForResult viewer;

    @Before
    public void signIn() throws Exception {
        FreshProcess.reset();
        // The screen's statics as a new process has them: an earlier feed's paging flags would
        // let a screen without a category load "more" of all content into the shared map.
        ListActivity.bookmarkMode = false;
        // Category paging is switched off and the library loader marked idle, so a new screen
        // starts paging from a clean state.
        ListActivity.categoryLoadEnabled = false;
        ListActivity.libraryLoadIdle = true;
        ListActivity.categoryId = "";
        ListActivity.categoryName = "";
        // The server is started before signing in, because the sign-in goes to it.
        server = TestBackend.start();
        SignedIn.as(server, "asha@drona.example", "asha-pass-1");
    }

    @After
    public void stopServer() throws Exception {
        // The screens' tasks still running finish against this server and this test's singletons.
        settle();
        server.stop();
    }

    /** Waits (bounded) until the tasks already started are done, the app's start-up content sync among them. */
    static void settle() throws InterruptedException {
        // The serial executor runs one task at a time in submission order, so this marker only
        // runs after every serial task queued before it has finished.
        AtomicBoolean drained = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        // Waiting for zero active threads also covers tasks sent straight to the pool and the
        // marker's own thread finishing; tasks started after this check are not waited for.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        SignedIn.waitFor(() -> drained.get() && pool.getActiveCount() == 0);
    }

    /** The feed of a category as the home screen opens it. */
    ListActivity openCategory(int index) throws Exception {
        HomePackageActivity home = Robolectric.buildActivity(HomePackageActivity.class).setup().get();
        // Position and id are both the index, matching how the list reports a real tap.
        home.categoryList.performItemClick(null, index, index);
        // getNextStartedActivity consumes the intent, so each home instance here yields only one
        // feed.
        return open(shadowOf(home).getNextStartedActivity());
    }

    /** The feed started once the start-up sync, which also fills the shared content, is over (as it usually is when a user taps). */
    ListActivity open(Intent intent) throws InterruptedException {
        // Settling first lets the start-up sync finish, so the feed does not race it for the
        // shared content.
        settle();
        controller = Robolectric.buildActivity(ListActivity.class, intent).setup();
        return controller.get();
    }

    static boolean rows(ListActivity activity, int count) {
        // Both adapters must exist before the size is trusted, and the count must match exactly,
        // so a wait for 13 rows does not pass at 10.
        return activity.getListAdapter() != null && activity.mainListView.getAdapter() != null && activity.listItems.size() == count;
    }

    /** The list scrolled until its last row shows. */
    static void scrollToEnd(ListActivity activity) {
        ListView list = activity.mainListView;
        // The ListView adapter includes the loading footer, so with 10 items and a footer the
        // total is 11.
        int total = list.getAdapter().getCount();
        // A first report from the top, then one whose three visible rows end at the last index
        // (with a total of 11: rows 8 to 10), so the listener sees a scroll to the end.
        shadowOf(list).getOnScrollListener().onScroll(list, 0, 3, total);
        shadowOf(list).getOnScrollListener().onScroll(list, total - 3, 3, total);
    }

    static View row(ListActivity activity, int position) {
        // A fresh view is built for the position rather than the on-screen child; clicks on it
        // still reach the adapter's listeners.
        return activity.getListAdapter().getView(position, null, activity.mainListView);
    }

    static Object field(Object target, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the field must be declared
        // there rather than inherited.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    void addItem(String title) throws Exception {
        synchronized (server.data) {
            // A new type "v" item in category 11 and channel 5 with a fresh server id, added under
            // the server's lock so a request thread never sees a half-written entry.
            server.data.getJSONArray("content").put(new JSONObject().put("cid", server.newId()).put("channel_id", "5").put("category", "11")
                    .put("type", "v").put("title", title).put("date", "2026-02-01"));
        }
    }

    @Test
    public void theFeedShowsAPageThenTheNextAndNewItemsOnTopAfterARefresh() throws Exception {
        ListActivity feed = openCategory(0);
        // The first page holds 10 rows.
        assertTrue(SignedIn.waitFor(() -> rows(feed, 10)));
        assertEquals("Videos and Audio", feed.categoryNameText.getText().toString());
        assertEquals("Welcome to Drona", feed.listItems.get(0).getTitle());
        // The first page is also cached in the database under category 11.
        assertEquals(10, DownloadDatabase.getInstance().getCategoryItems("11").size());

        // An item opened from a row: the row's own item becomes current, and the player gets its cid.
        row(feed, 0).performClick();
        assertEquals(VideoPlayerScreen.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        // The exact DataVO instance from the row becomes current, not a copy.
        assertSame(feed.listItems.get(0), AppState.getInstance().getCurrentData());
        assertEquals("1001", feed.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE).getString("cid", null));

        scrollToEnd(feed);
        // The second page adds 3 rows: 10 + 3 = 13.
        assertTrue(SignedIn.waitFor(() -> rows(feed, 13)));
        // The search box opened and closed unused keeps the paged rows.
        feed.filterSection.performClick();
        feed.closeSearchSection.performClick();
        assertEquals(13, feed.listItems.size());
        // The page past the last one is the end of the list: paging stops and the footer goes.
        scrollToEnd(feed);
        // Removing the footer is how the end of paging is observed.
        assertTrue(SignedIn.waitFor(() -> feed.mainListView.getFooterViewsCount() == 0));

        addItem("Town Hall");
        // SwipeRefreshLayout exposes no getter for its listener, so the private field is read and
        // called as a swipe would call it.
        SwipeRefreshLayout.OnRefreshListener refresh = (SwipeRefreshLayout.OnRefreshListener) field(feed.swipeRefresh, "mListener");
        refresh.onRefresh();
        assertTrue(SignedIn.waitFor(() -> feed.newContentSection.getVisibility() == View.VISIBLE));
        // The refreshed item is prepended: 13 + 1 = 14 rows, and the banner shows the count 1
        // followed by the localized suffix.
        assertEquals("Town Hall", feed.listItems.get(0).getTitle());
        assertEquals(14, feed.listItems.size());
        assertEquals("1" + feed.getString(R.string.ListActivity_new_content), feed.newContentText.getText().toString());
        assertFalse(feed.listItems.get(0).isRead());

        // Closing the viewer of the new item marks its row seen.
        Bundle seen = new Bundle();
        seen.putInt("itemPosition", 0);
        seen.putBoolean("addMeToList", true);
        Utils.broadcastAction("Refresh_Update_Also_Seen_Count", feed, seen);
        // The row is marked seen asynchronously, so the read flag is polled.
        assertTrue(SignedIn.waitFor(() -> feed.listItems.get(0).isRead()));
    }

    @Test
    public void launchExtrasOpenSettingsAnItemOrANotification() throws Exception {
        // Opening with the "settings" extra forwards straight to SettingsActivity, with the
        // splashscreen flag set.
        ListActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("settings", true));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("splashscreen", false));

        // An item named by a dialog (CLEAR_TOP to the open feed) opens, and the feed still hears
        // the other screens afterwards.
        ListActivity feed = openCategory(1);
        assertTrue(SignedIn.waitFor(() -> rows(feed, 4)));
        // newIntent delivers the extra to the already running feed, as CLEAR_TOP would, instead of
        // building a new one.
        controller.newIntent(new Intent(feed, ListActivity.class).putExtra("activitytolaunch", "1002"));
        Intent item = shadowOf(feed).getNextStartedActivity();
        assertEquals(VideoScreenActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("1002", item.getStringExtra("cid"));

        // What a viewer changes shows in the row.
        Activity viewer = Robolectric.buildActivity(VideoScreenActivity.class, item).create().get();
        // The row's stats text is expected to start with "7 " afterwards, so the count flows from
        // the viewer screen back to the open feed.
        Utils.updateLikesAndViews(viewer, "1002", 1, 7);
        assertTrue(SignedIn.waitFor(() -> ((TextView) row(feed, 0).findViewById(R.id.content_stats)).getText().toString().startsWith("7 ")));

        Activity home = Robolectric.buildActivity(HomePackageActivity.class).setup().get();
        // The notification extras route through the inbox feed, which then opens
        // NotificationActivity with the cid and message passed along.
        Utils.handleNotificationIntent(home, new Intent().putExtra("notificationPage", true).putExtra("cid", "1002")
                .putExtra("message", "The handbook changed"));
        // Consumes the home's started intent, so the next handleNotificationIntent call yields a
        // new one.
        ListActivity inbox = open(shadowOf(home).getNextStartedActivity());
        Intent notice = shadowOf(inbox).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("1002", notice.getStringExtra("cid"));
        assertEquals("The handbook changed", notice.getStringExtra("message"));
    }

    @Test
    public void offlineTheCachedRowsShowWithANotice() throws Exception {
        ListActivity first = openCategory(0);
        assertTrue(SignedIn.waitFor(() -> rows(first, 10)));
        // The first feed is destroyed, so the second opening builds a separate screen.
        controller.pause().stop().destroy();

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        ListActivity again = openCategory(0);
        // Checked without waiting: offline, the rows come from the database cache the first
        // opening filled.
        assertTrue(rows(again, 10));
        assertEquals("Welcome to Drona", again.listItems.get(0).getTitle());
        String offline = again.getString(R.string.you_are_offline);
        assertTrue(SignedIn.waitFor(() -> offline.equals(again.contentStatsText.getText().toString())));
        assertEquals(10, again.listItems.size());
    }

    @Test
    public void filterSearchAndAnotherCategoryReplaceTheRows() throws Exception {
        ListActivity feed = openCategory(0);
        assertTrue(SignedIn.waitFor(() -> rows(feed, 10)));

        // The first filter entry is the video filter; choosing it reloads the list with that
        // filter applied.
        feed.filterListView.getAdapter().getView(0, null, feed.filterListView).performClick();
        assertTrue(SignedIn.waitFor(() -> feed.filterText.getText().toString().contains(feed.getString(R.string.video))));
        assertEquals(View.VISIBLE, feed.filterText.getVisibility());
        assertTrue(SignedIn.waitFor(() -> rows(feed, 10)));
        scrollToEnd(feed);
        // The filtered second page adds a single row, and every row is type "v".
        assertTrue(SignedIn.waitFor(() -> rows(feed, 11)));
        for (DataVO vo : feed.listItems) {
            assertEquals("v", vo.getType());
        }

        // Tapping the filter label clears it, so other types return and the label hides.
        feed.filterText.performClick();
        assertTrue(SignedIn.waitFor(() -> "audio".equals(feed.listItems.get(1).getType())));
        assertEquals(View.GONE, feed.filterText.getVisibility());

        feed.searchEditText.setText("podcast");
        // The Enter key submits the search; only the two matching rows remain, in server order.
        feed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(SignedIn.waitFor(() -> rows(feed, 2)));
        assertEquals("Weekly Podcast 4", feed.listItems.get(0).getTitle());
        assertEquals("Weekly Podcast 3", feed.listItems.get(1).getTitle());

        feed.categoryNameSection.performClick();
        assertEquals(View.VISIBLE, feed.categoryListView.getVisibility());
        // Choosing the second category starts a new feed for category 12 rather than reloading
        // this one.
        feed.categoryListView.getAdapter().getView(1, null, feed.categoryListView).performClick();
        Intent next = shadowOf(feed).getNextStartedActivity();
        assertEquals("12", next.getStringExtra("categoryid"));
        ListActivity documents = open(next);
        assertTrue(SignedIn.waitFor(() -> rows(documents, 4)));
        assertEquals("Documents", documents.categoryNameText.getText().toString());
        assertEquals("Employee Handbook", documents.listItems.get(0).getTitle());
    }

    @Test
    public void theInboxPagesAndAnItemIsDeletedAndItsRecommendersShown() throws Exception {
        Activity home = Robolectric.buildActivity(HomePackageActivity.class).setup().get();
        // An empty "redirectTo" extra routes the notification handling to the inbox.
        Utils.handleNotificationIntent(home, new Intent().putExtra("redirectTo", ""));
        ListActivity inbox = open(shadowOf(home).getNextStartedActivity());
        assertTrue(SignedIn.waitFor(() -> rows(inbox, 10)));
        assertEquals("Fire Safety Quiz", inbox.listItems.get(0).getTitle());

        scrollToEnd(inbox);
        // The inbox's second page adds 2 rows: 10 + 2 = 12.
        assertTrue(SignedIn.waitFor(() -> rows(inbox, 12)));
        assertEquals("Tech Talk 2", inbox.listItems.get(10).getTitle());

        row(inbox, 1).findViewById(R.id.content_recommended_by).performClick();
        // The recommenders are shown in a dialog; its first row is the recommending user.
        ListView recommenders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.rald_listview);
        View recommender = recommenders.getAdapter().getView(0, null, recommenders);
        assertEquals("Ravi Kumar", ((TextView) recommender.findViewById(R.id.user_commentText)).getText().toString());

        row(inbox, 0).findViewById(R.id.content_delete).performClick();
        // The delete only happens after the dialog's positive button is confirmed.
        inbox.deleteDialog.getPositiveButton().performClick();
        assertTrue(SignedIn.waitFor(() -> rows(inbox, 11)));
        assertEquals("Weekly Podcast 4", inbox.listItems.get(0).getTitle());
        synchronized (server.data) {
            // The first row was inbox item 3302, and the server no longer has it.
            assertNull(server.find("inbox", "inbox_id", "3302"));
            // Item 3301, now the top row, is removed on the server behind the app's back, so the
            // next delete of it is refused.
            server.data.put("inbox", BackendServer.remove(server.data.getJSONArray("inbox"), server.find("inbox", "inbox_id", "3301")));
        }

        // Gone on the server already: the row stays and the user is told.
        row(inbox, 0).findViewById(R.id.content_delete).performClick();
        inbox.deleteDialog.getPositiveButton().performClick();
        String refused = inbox.getString(R.string.problem_occured_action_not_completed);
        assertTrue(SignedIn.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        // A refused delete leaves the list at 11 rows.
        assertEquals(11, inbox.listItems.size());

        // The next inbox leaves the deleted item out, and after it a category opens that category.
        Utils.handleNotificationIntent(home, new Intent().putExtra("redirectTo", ""));
        ListActivity again = open(shadowOf(home).getNextStartedActivity());
        assertEquals("Weekly Podcast 4", again.listItems.get(0).getTitle());
        assertFalse(Utils.containsInboxId(again.listItems, "3302"));
        // Opening a category after the inbox must show that category's content, not the inbox rows
        // still in the shared state.
        ListActivity feed = openCategory(0);
        assertTrue(SignedIn.waitFor(() -> rows(feed, 10)));
        assertEquals("Welcome to Drona", feed.listItems.get(0).getTitle());
    }

    @Test
    public void anItemBookmarkedInTheFeedIsListedInTheBookmarksWhichPageAndLoseAnUnbookmarkedOne() throws Exception {
        ListActivity feed = openCategory(0);
        assertTrue(SignedIn.waitFor(() -> rows(feed, 10)));
        assertEquals("Welcome to Drona", feed.listItems.get(0).getTitle());
        row(feed, 0).findViewById(R.id.content_bookmark).performClick();
        assertTrue(SignedIn.waitFor(() -> {
            synchronized (server.data) {
                // Polled under the server lock until the bookmark for cid 1001 is stored.
                return server.find("bookmarks", "cid", "1001") != null;
            }
        }));

        // Back on the home, the user opens the bookmarks; a first page that fits on the screen may bring the next one at once.
        controller.pause().stop().destroy();
        ListActivity bookmarks = open(HomePackageActivityTest.menuEntry(R.id.menu_bookmarks));
        // The adapter count exceeds the item count while the paging footer is present, which shows
        // more pages remain.
        assertTrue(SignedIn.waitFor(() -> bookmarks.getListAdapter() != null && bookmarks.listItems.size() >= 10
                && bookmarks.mainListView.getAdapter().getCount() > bookmarks.listItems.size()));
        assertEquals(bookmarks.getString(R.string.bookmarked_text), bookmarks.categoryNameText.getText().toString());
        assertEquals("Welcome to Drona", bookmarks.listItems.get(0).getTitle());
        scrollToEnd(bookmarks);
        // The next page brings the bookmarks to 12, the last being the oldest.
        assertTrue(SignedIn.waitFor(() -> rows(bookmarks, 12)));
        assertEquals("Employee Handbook", bookmarks.listItems.get(11).getTitle());

        row(bookmarks, 1).findViewById(R.id.content_bookmark).performClick();
        // Unbookmarking from the bookmarks list removes the row at once, and the server drops that
        // bookmark.
        assertTrue(SignedIn.waitFor(() -> rows(bookmarks, 11)));
        synchronized (server.data) {
            assertNull(server.find("bookmarks", "bookmark_id", "3211"));
        }
    }

    /** The row's item opened in the player, as the feed starts it for a result. */
    ActivityController<VideoPlayerScreen> play(ListActivity feed, int position) throws Exception {
        row(feed, position).performClick();
        // The feed starts the viewer for a result; request code 30 is what the feed expects back.
        viewer = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(30, viewer.requestCode);
        // VideoScreenActivity is only created; its onward intent starts the player, which is set
        // up fully.
        VideoScreenActivity screen = Robolectric.buildActivity(VideoScreenActivity.class, viewer.intent).create().get();
        ActivityController<VideoPlayerScreen> playing = Robolectric.buildActivity(VideoPlayerScreen.class, shadowOf(screen).getNextStartedActivity()).setup();
        assertTrue(SignedIn.waitFor(() -> playing.get().title.getText().toString().equals("Weekly Podcast 4")));
        return playing;
    }

    /** A like pressed in the player, once the server's reply is in. */
    static void like(VideoPlayerScreen player) throws Exception {
        player.likeSection.performClick();
        // Settling lets the like request's task finish, and idling the main looper then runs the
        // UI update it posted.
        settle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back from the player to the feed: the row's counts as shown. */
    String back(ListActivity feed, ActivityController<VideoPlayerScreen> playing, int position) {
        // Back sets the player's result; the controller then finishes its lifecycle before the
        // result is delivered.
        playing.get().onBackPressed();
        playing.pause().stop().destroy();
        // The feed receives the player's result against the original request, as the system would
        // deliver it.
        shadowOf(feed).receiveResult(viewer.intent, shadowOf(playing.get()).getResultCode(), shadowOf(playing.get()).getResultIntent());
        return ((TextView) row(feed, position).findViewById(R.id.content_stats)).getText().toString();
    }

    @Test
    public void aLikeAloneThenACommentAndAnUnlikeMadeInThePlayerShowInTheRowOnReturn() throws Exception {
        ListActivity feed = openCategory(0);
        assertTrue(SignedIn.waitFor(() -> rows(feed, 10)));
        int position = 0;
        // Assumes the item is on the first page; the loop has no bound.
        while (!feed.listItems.get(position).getTitle().equals("Weekly Podcast 4")) {
            position++;
        }
        // A like alone: the row shows the server's count, counted once.
        ActivityController<VideoPlayerScreen> playing = play(feed, position);
        like(playing.get());
        // The server's likes list holds two entries after this like, while the row below shows a
        // count of 1.
        assertEquals(2, server.data.optJSONArray("likes").length());
        // The stats text is the like count, a space and the localized like label, three spaces,
        // then the comment count directly followed by its label.
        assertEquals("1 " + feed.getString(R.string.worth_its) + "   0" + feed.getString(R.string.CommentsDialog_comments), back(feed, playing, position));

        // A comment, then an unlike after it: the count comes back down.
        playing = play(feed, position);
        VideoPlayerScreen player = playing.get();
        player.commentSection.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(player).getNextStartedActivityForResult();
        // The comments screen is started from the player for a result, and is driven like the
        // player itself.
        ActivityController<CommentsDialogThemeActivity> commenting = Robolectric.buildActivity(CommentsDialogThemeActivity.class, asked.intent).setup();
        CommentsDialogThemeActivity comments = commenting.get();
        assertTrue(SignedIn.waitFor(() -> comments.likes.size() == 1));
        comments.commentInput.setText("Good summary");
        comments.findViewById(R.id.sendCommentSection).performClick();
        comments.onBackPressed();
        commenting.pause().stop().destroy();
        // The comment's result goes back to the player before the next like, so the player knows
        // about the comment when it returns to the feed.
        shadowOf(player).receiveResult(asked.intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        // A second like press undoes the like, so the server drops to one entry and the row shows
        // 0 likes and 1 comment.
        like(player);
        assertEquals(1, server.data.optJSONArray("likes").length());
        assertEquals("0 " + feed.getString(R.string.worth_its) + "   1" + feed.getString(R.string.CommentsDialog_comments), back(feed, playing, position));
    }
}
