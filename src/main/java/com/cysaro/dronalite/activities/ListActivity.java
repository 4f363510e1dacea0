/*
 * Runs the content list screen: one ListView that shows a category's items, the inbox, bookmarks
 * or search results, all drawn from the shared listItems list through a ContentListAdapter that is
 * rebuilt whenever the list is replaced wholesale. onCreate reads the category, builds the views
 * through setupLayout, initViews and setupListeners, and shows rows cached in DownloadDatabase at
 * once. handleLaunchIntent then starts a LibraryContentTask that fetches the first page and
 * reconciles it with that cache. The inner AsyncTasks post JSON through ApiClient on a background
 * thread and apply the reply to listItems and the adapter in onPostExecute, while the scroll
 * listener starts the matching load-more task when the last row comes into view. Static flags such
 * as categoryLoadEnabled, bookmarkMode and libraryLoadIdle decide which task may start, and
 * ActionReceiver applies broadcast updates to single rows.
 */
package com.cysaro.dronalite.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.cysaro.wipro.R;

import common.adapters.ContentListAdapter;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import dhq__.images.ImageLoader;
import app.ui.ViewBinder;
import app.net.ApiClient;
import common.tasks.FilterContentTask;
import common.tasks.InboxSyncTask;
import dhq__.dialog.ConfirmDialog;
import common.widgets.HeightAnimation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own click listener: setupListeners binds the header sections to it, and
 * onClick dispatches on the view id. Several inner tasks and adapters read and write its fields
 * directly, so the field values are shared state between the UI thread and the tasks' background
 * threads.
 */
public class ListActivity extends AbstractAppPauseActivity implements View.OnClickListener {

	/**
	 * Static, so every ListActivity instance sees the same category. Choosing another category
	 * from the menu starts a new ListActivity, and its onCreate and handleLaunchIntent overwrite
	 * these values for all instances.
	 */
	public static String categoryName = "";
	public static String categoryId = "";
	/**
	 * Cursor for inbox paging, holding the inbox_id of the last row of the most recent inbox page;
	 * parseMoreInbox advances it and buildLoadMoreInboxJson sends it as inbox_id. onCreate,
	 * onNewIntent and the empty-list branch of onResume reset it to "0", so a fresh load starts
	 * from the first page.
	 */
	public static String inboxStartIndex = "0";
	public static int refreshCount;
	/**
	 * When true, onBackPressed closes the notification list without the slide-out animation; both
	 * back paths clear it again.
	 */
	public static boolean notificationMenuOpen;
	/**
	 * Paging gates for the three list modes. The scroll listener sets all three back to true
	 * whenever the last row is out of view, and each load-more task clears its own flag in
	 * onPreExecute. The next page can therefore start only after the user scrolls away from the
	 * end and back again, or after a task's onPostExecute re-enables paging.
	 */
	public static boolean inboxLoadEnabled;
	public static boolean categoryLoadEnabled;
	public static boolean bookmarkLoadEnabled;
	/**
	 * Set by handleLaunchIntent or onNewIntent for a bundle of type "bookmarked". While it is
	 * true, scroll paging goes to LoadMoreBookmarksTask, the category menu stays shut,
	 * pull-to-refresh only clears its spinner and closeActivity finishes the screen.
	 */
	public static boolean bookmarkMode;
	// turns false while the main library load task is in progress
	public static boolean libraryLoadIdle = true;
	/**
	 * Loaded in onCreate before setupLayout runs, because initViews applies them to its text views
	 * straight away.
	 */
	public static Typeface regularFont;
	public static Typeface lightFont;
	public static Typeface boldCondensedFont;
	public static Typeface lightCondensedFont;

	public RelativeLayout trainingOverlay;
	public boolean searchActive;
	public RelativeLayout gotItSection;
	/**
	 * Rows found by SearchCategoryTask. The task appends to this list with cid de-duplication, so
	 * dispatchKeyEvent clears it before each new search.
	 */
	public LinkedList<DataVO> searchResults;
	public RelativeLayout inboxSection;
	/**
	 * Cleared when a filter type is picked in FilterMenuAdapter, just before FilterContentTask
	 * starts.
	 */
	public LinkedList<DataVO> filterResults;
	public RelativeLayout backSection;
	/**
	 * Snapshot of listItems taken by copyListItems inside setupMenuAdapters. closeSearch and
	 * closeActivity hand it to setAfterSearchAdapter to bring back the rows that were shown before
	 * a search.
	 */
	public LinkedList<DataVO> displayCopy;
	public RelativeLayout newNotificationSection;
	/**
	 * Category rows read from DownloadDatabase. LibraryContentTask replaces it with a fresh read
	 * before calling syncCategoryContent, and onPostExecute treats an empty list as "nothing was
	 * cached for this category".
	 */
	public LinkedList<DataVO> cachedList;
	public RelativeLayout commentExplainSection;
	/**
	 * Inbox rows read from the local database, used to decide whether a spinner or cached rows
	 * show while InboxContentTask runs.
	 */
	public LinkedList<DataVO> inboxList;
	public RelativeLayout recommendExplainSection;
	/**
	 * One inbox page parsed from the server. Each inbox task clears it in onPreExecute, and
	 * parseMoreInbox appends to it.
	 */
	public LinkedList<DataVO> moreInboxList;
	public RelativeLayout topBarSection;
	/**
	 * Holds only the latest bookmark page, because parseBookmarkList clears it before parsing.
	 */
	public LinkedList<DataVO> bookmarkList;
	public TextView filterText;
	/**
	 * The list every ContentListAdapter here is built on. Tasks change it in place and then call
	 * notifyDataSetChanged, or they build a new adapter over it. Rows are kept unique by cid
	 * (category, search, bookmarks) or inbox_id (inbox).
	 */
	public LinkedList<DataVO> listItems;
	public TextView categoryNameText;
	public ArrayList<RecommendedByVO> recommendedByList;
	public TextView contentStatsText;
	public LibraryContentTask libraryTask;
	public TextView webClipperText;
	public BookmarkTask bookmarkTask;
	public TextView newContentText;
	public WebDiscoverTask webDiscoverTask;
	public TextView notificationBadge;
	public ApiClient apiClient;
	public TextView gotItText;
	/**
	 * Null until the first adapter is built, so most callers check getListAdapter() for null
	 * before notifying it.
	 */
	public ContentListAdapter listAdapter;
	public TextView recommendDescText;
	public ActionReceiver actionReceiver;
	public TextView commentDescText;
	/**
	 * Timer and task that hide the go-to-top button 3000 ms after it appears; startHideTimer
	 * replaces both each time.
	 */
	public Timer hideTimer;
	public TextView deleteDescText;
	public TimerTask hideTimerTask;
	public TextView inboxDescText;
	public ConfirmDialog deleteDialog;
	public ImageThumbLayout topBarLogo;
	public ScrollTouchListener touchListener;
	public EditText searchEditText;
	public TextView statusInfoText;
	public ImageView gotoTopButton;
	public LoadMoreInboxTask loadMoreInboxTask;
	public ImageView backImage;
	public SharedPreferences pauseResumePrefs;
	public ImageView progressImage;
	public InputMethodManager inputMethodManager;
	public ImageView webClipperImage;
	public AppVO appInfo;
	public ImageView filterImage;
	public ListView notificationListView;
	public ListView mainListView;
	public ListView filterListView;
	public ListView categoryListView;
	public SwipeRefreshLayout swipeRefresh;
	public String userId;
	public String channelId;
	public String userKey;
	/**
	 * Offset is set by syncCategoryContent and read by LibraryContentTask.onPostExecute. A
	 * positive value means new items sit at the top (the cid difference), -1 means same size and
	 * update in place, -2 means replace the list, and 0 means nothing new was detected.
	 */
	public int pageCount;
	public int topBarHeight;
	public int newItemsOffset;
	public RelativeLayout searchLayout;
	public RelativeLayout topBar;
	public RelativeLayout categoryNameSection;
	public RelativeLayout filterSection;
	public RelativeLayout closeSearchSection;
	public RelativeLayout newContentSection;
	public boolean webClipperRequired;
	public RelativeLayout webClipperSection;
	public boolean showLoader;
	public RelativeLayout closeWebClipperSection;
	public RelativeLayout notificationSection;
	/**
	 * Progress footer. Load-more tasks remove it and add it again so it sits last exactly once,
	 * and it is removed for good when a reply shows there are no more pages.
	 */
	public View footerView = null;
	public String searchText = "";
	public String bookmarkId = "0";
	/**
	 * Number of rows from moreInboxList that the inbox tasks copy into listItems: the page size
	 * capped at 10. For a page of 7 rows the value is 7.
	 */
	public int inboxPageCount = 10;
	public int lastFirstVisible = 0;
	/**
	 * Total row count seen at the last load-more trigger. The scroll handler returns early while
	 * the adapter's count still equals it, so the go-to-top logic runs only after the count has
	 * changed.
	 */
	public int lastTotalCount = 10;
	/**
	 * Number of leading rows of the shared content map that get copied into listItems: the map or
	 * result size capped at 10. Search, category paging and syncCategoryContent all write it.
	 */
	public int searchLimit = 10;
	public int bookmarkLimit = 10;
	public int firstVisibleItem = 0;
	/**
	 * -1 means the server gave no usable total_result_count. LibraryContentTask resets it in its
	 * constructor, and onPostExecute compares a known total with searchLimit to decide whether the
	 * footer can go.
	 */
	public int totalResultCount = -1;
	public int newContentCount = 0;
	/**
	 * False while the hide timer is pending, so repeated upward scrolls do not restart the timer;
	 * it comes back on the first upward move after the button has hidden.
	 */
	public boolean gotoTopEnabled = true;
	public boolean isRefreshing = false;
	private SearchCategoryTask searchTask;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity,
	 * which is the main thread. ActionReceiver posts adapter refreshes through it, and the empty
	 * handleMessage shows that no messages are expected.
	 */
	public Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

		}
	};

	/**
	 * Wires every header section to onClick and sets up the search text mirror, the list's scroll
	 * listener for paging and the go-to-top button, and the touch listener that hides the top bar.
	 * initViews calls it after every view field has been found, since each line here dereferences
	 * one.
	 */
	public final void setupListeners()
	{
		ViewBinder.setOnClickListener(filterText, ListActivity.this);
		ViewBinder.setOnClickListener(filterSection, ListActivity.this);
		ViewBinder.setOnClickListener(notificationSection, ListActivity.this);
		ViewBinder.setOnClickListener(newContentSection, ListActivity.this);
		ViewBinder.setOnClickListener(closeSearchSection, ListActivity.this);
		ViewBinder.setOnClickListener(closeWebClipperSection, ListActivity.this);
		ViewBinder.setOnClickListener(webClipperImage, ListActivity.this);
		ViewBinder.setOnClickListener(backSection, ListActivity.this);
		ViewBinder.setOnClickListener(categoryNameSection, ListActivity.this);

		// Returning true consumes touches on the bar that no child claimed, so they never reach
		// the list lying under it.
		topBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				return true;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// LoadMoreCategoryTask sends this value as search_text, so paging while a query is
				// typed keeps asking for that query.
				searchText = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		mainListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount)
			{
				try
				{
					// Kept for the go-to-top and new-content clicks, which pick a jump target from
					// it.
					firstVisibleItem = firstVisible;

					// At the top of the list, the new-content badge and go-to-top button serve no
					// purpose, so both are hidden. The adapter is refreshed so rows marked as new
					// redraw.
					if (firstVisible == 0)
					{
						if (newContentSection.getVisibility() == View.VISIBLE)
						{
							newContentSection.setVisibility(View.GONE);
							newContentSection.startAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.zoom_out));
							if (getListAdapter() != null) {
								getListAdapter().notifyDataSetChanged();
							}
						}
						gotoTopButton.setVisibility(View.GONE);
					}

					boolean isLastItem;
					// The end counts as reached when the visible window covers the last position,
					// footer included. Example: firstVisible 5 and visibleCount 6 with totalCount
					// 11 gives 11 >= 11, so the last row is in view.
					if (visibleCount + firstVisible >= totalCount) {
						isLastItem = true;
					} else {
						isLastItem = false;
					}
					// once the user scrolls away from the end, loading more items is allowed again
					if (!isLastItem) {
						categoryLoadEnabled = true;
						bookmarkLoadEnabled = true;
						inboxLoadEnabled = true;
					}

					// Category paging runs only in plain category mode and only when no
					// LibraryContentTask is running. The next page starts at the number of rows
					// already shown, for example start_index "10" after one full page.
					// LoadMoreCategoryTask.onPreExecute runs inside execute() and clears
					// categoryLoadEnabled, so the scroll callbacks that follow cannot start a
					// second request.
					if (categoryLoadEnabled && !bookmarkMode && !AppState.getInstance().isInboxMode() && libraryLoadIdle)
					{
						if (isLastItem) {
							Utils.logMessage("d", "on last item", "scroll to bottom");
							lastTotalCount = totalCount;
							int startIndex = listItems.size();
							if (Utils.canUseSeamlessData(ListActivity.this)) {
								new LoadMoreCategoryTask(isLastItem, "" + startIndex).execute();
							}
						}
					} else if (bookmarkLoadEnabled && !AppState.getInstance().isInboxMode() && bookmarkMode && isLastItem) {
						Utils.logMessage("d", "on last item", "scroll to bottom");
						lastTotalCount = totalCount;
						int startIndex = listItems.size();
						if (startIndex >= 10 && Utils.canUseSeamlessData(ListActivity.this)) {
							new LoadMoreBookmarksTask(isLastItem).execute();
						}
					}
					// This check is separate from the chain above, so it is tested on every
					// scroll, and it also needs a full first page. Keeping the previous task while
					// it is still RUNNING stops a second inbox request from starting alongside it.
					if (inboxLoadEnabled && AppState.getInstance().isInboxMode() && isLastItem) {
						Utils.logMessage("d", "on last item", "scroll to bottom");
						lastTotalCount = totalCount;
						int startIndex = listItems.size();
						if (startIndex >= 10 && Utils.canUseSeamlessData(ListActivity.this)) {
							if (loadMoreInboxTask == null) {
								loadMoreInboxTask = new LoadMoreInboxTask();
								loadMoreInboxTask.execute();
							} else if (loadMoreInboxTask.getStatus() != AsyncTask.Status.RUNNING) {
								loadMoreInboxTask = new LoadMoreInboxTask();
								loadMoreInboxTask.execute();
							}
						}
					}

					// Nothing further is done for an empty list or before an adapter exists.
					if (totalCount == 0 || getListAdapter() == null) {
						return;
					}
					if (lastTotalCount == totalCount)
					{
						return;
					}

					// Moving down hides the go-to-top button, and moving up shows it and starts
					// the 3000 ms hide timer. If the button is up and the timer is pending,
					// gotoTopEnabled is false, so more upward moves change nothing until the
					// button hides; the next upward move after that re-arms it.
					if (lastFirstVisible < firstVisible) {
						gotoTopButton.setVisibility(View.GONE);
					} else if (lastFirstVisible != firstVisible) {
						if (gotoTopEnabled) {
							gotoTopButton.setVisibility(View.VISIBLE);
							startHideTimer();
						} else if (gotoTopButton.getVisibility() == View.GONE) {
							gotoTopEnabled = true;
						}
					}
					if (lastFirstVisible != firstVisible)
					{
						lastFirstVisible = firstVisible;
					}
				}
				catch (Exception ex)
				{
					Utils.logMessage("e", "error scroll", ex.getMessage());
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
		});

		// On a long list, the jump first lands near the top (row 3 if the user was past row 4,
		// else row 2) and then smooth-scrolls to row 0. The animation therefore covers only a few
		// rows; with 50 rows and row 20 first, it jumps to 3 and glides to 0. Showing the top bar
		// again undoes any hiding done by ScrollTouchListener.
		ViewBinder.setOnClickListener(gotoTopButton, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try {
					if (mainListView.getCount() > 4)
					{
						if (firstVisibleItem > 4) {
							mainListView.setSelection(3);
						} else {
							mainListView.setSelection(2);
						}
						mainListView.smoothScrollToPosition(0);
					} else {
						mainListView.smoothScrollToPosition(0);
					}

					gotoTopButton.setVisibility(View.GONE);
					topBar.setVisibility(View.VISIBLE);

				} catch (Exception ex) {}
			}
		});

		// Its onTouch returns false, so the list still scrolls normally while the listener watches
		// finger movement to hide or show the top bar.
		touchListener = new ScrollTouchListener(ListActivity.this);
		mainListView.setOnTouchListener(touchListener);
	}

	public final void setupLayout()
	{
		// The content view must be set before initViews, since initViews looks up every view by
		// id.
		setContentView(R.layout.activity_list);
		initViews();
	}

	/**
	 * Closes the filter list and notification list first, so at most one drop-down is open, and
	 * resets the title if the notification list was showing. It then toggles the category list.
	 */
	public final void toggleCategoryMenu()
	{
		if (filterListView.getVisibility() == View.VISIBLE)
		{
			filterListView.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top));
			filterListView.setVisibility(View.GONE);
		}
		if (notificationListView.getVisibility() == View.VISIBLE) {
			notificationListView.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top));
			notificationListView.setVisibility(View.GONE);
			categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
		}
		if (categoryListView.getVisibility() == View.GONE)
		{
			categoryListView.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_top_to_bottom));
			categoryListView.setVisibility(View.VISIBLE);
		}
		else
		{
			categoryListView.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top));
			categoryListView.setVisibility(View.GONE);
		}
	}

	/**
	 * The first call opens the search bar, focuses it, raises the keyboard and swaps the title for
	 * the search field, closing the category menu if it is open. While the bar stays open, later
	 * calls only open or close the filter list. The filter icon is the white one for a "DARK"
	 * header style.
	 */
	public final void toggleSearchBar() {

		if (searchLayout.getVisibility() != View.VISIBLE)
		{
			searchLayout.setVisibility(View.VISIBLE);
			searchEditText.requestFocus();
			showKeyboard();
			categoryNameSection.setVisibility(View.GONE);
			if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
				filterImage.setImageDrawable(getResources().getDrawable(R.drawable.filter_white));
			} else {
				filterImage.setImageDrawable(getResources().getDrawable(R.drawable.filter));
			}
			if (categoryListView.getVisibility() == View.VISIBLE)
			{
				categoryListView.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top));
				categoryListView.setVisibility(View.GONE);
			}
		}
		else if (filterListView.getVisibility() != View.VISIBLE)
		{
			filterListView.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_top_to_bottom));
			filterListView.setVisibility(View.VISIBLE);
		}
		else
		{
			filterListView.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top));
			filterListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Enter pressed anywhere on this screen starts a search with the current text. Only
	 * ACTION_DOWN counts, so one key press gives one search, and none while a search for the same
	 * text still runs. searchResults is cleared first because the task appends to it. The event
	 * still goes on to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
				&& (searchTask == null || searchTask.getStatus() == AsyncTask.Status.FINISHED
				|| !searchTask.searchText.equals(searchEditText.getText().toString()))) {
			searchActive = true;
			searchResults.clear();
			searchTask = new SearchCategoryTask(searchEditText.getText().toString());
			// The thread-pool executor lets the search run at once rather than queue behind other
			// tasks started with plain execute(), which share one serial executor.
			searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Utils.logMessage("e", "onActivityResult", "RESULT_OK==-1" + "result code==" + resultCode + "requestCode=" + requestCode);
		// Only result codes 11 and 2001 are handled. For code 11, request codes 20 and 30 both
		// copy commentsCount and likesCount back into the row at listItemPos, which arrives as a
		// string and is parsed. A bad or missing value throws and is logged, leaving the row as it
		// was.
		if (resultCode == 11) {
			try
			{
				Utils.logMessage("e", "inside Activity result", "setting data");
				if (requestCode == 20) {
					if (data != null) {
						int commentCount = data.getExtras().getInt("commentsCount");
						int likesCount = data.getExtras().getInt("likesCount");
						int itemPos = Integer.parseInt(data.getExtras().getString("listItemPos"));
						getListAdapter().updateCommentsCount(itemPos, commentCount);
						getListAdapter().updateLikesCount(itemPos, likesCount);
					}
				}
				else if (requestCode == 30 && data != null) {
					int likesCount = data.getExtras().getInt("likesCount");
					int commentCount = data.getExtras().getInt("commentsCount");
					getListAdapter().updateLikesCount(Integer.parseInt(data.getExtras().getString("listItemPos")), likesCount);
					getListAdapter().updateCommentsCount(Integer.parseInt(data.getExtras().getString("listItemPos")), commentCount);
				}
			}
			catch (Exception ex)
			{
				Utils.logException(ex, "onActivityResult", "ListActivity");
			}
		} else if (resultCode == 2001) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("type", "download");
				switchActivity(DownloadManagerActivity.class, bundle);
				finish();
			} catch (Exception ex) {
				Utils.logException(ex, "onActivityResult", "ListActivity");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		try
		{
			// The keyboard is hidden first so that it does not stay up over whichever screen is
			// shown next.
			inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			// An open notification list takes one back press of its own: it closes, and the title,
			// menu icon and search bar are reset. Every other case goes to closeActivity, which
			// unwinds open menus and search one step per press before finishing.
			if (notificationListView.getVisibility() == View.VISIBLE)
			{
				if (!notificationMenuOpen)
				{
					notificationListView.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_out_left));
				}
				notificationListView.setVisibility(View.GONE);
				categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
				backImage.setImageResource(R.drawable.menu_white);
				searchLayout.setVisibility(View.GONE);
				notificationSection.setEnabled(true);
				notificationMenuOpen = false;
				progressImage.setVisibility(View.GONE);
			}
			else
			{
				closeActivity(false);
			}
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The back button acts like the system back key and then resets the back and search
			// icons to match the header style. The icons are reset even when closeActivity has
			// just finished the screen.
			case R.id.backSection:
				inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				if (notificationListView.getVisibility() == View.VISIBLE) {
					notificationListView.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_out_left));
					notificationListView.setVisibility(View.GONE);
					categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
					backImage.setImageResource(R.drawable.menu_white);
					notificationMenuOpen = false;
					progressImage.setVisibility(View.GONE);
				} else {
					closeActivity(false);
				}
				if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
					backImage.setImageResource(R.drawable.app_back_icon_white);
					filterImage.setImageResource(R.drawable.app_search_icon_white);
					break;
				}
				backImage.setImageResource(R.drawable.top_navback);
				filterImage.setImageResource(R.drawable.app_search_icon);
				break;
			case R.id.categoryNameSection:
				// The category menu opens only in plain category mode; inbox and bookmark screens
				// keep their fixed title.
				if (!AppState.getInstance().isInboxMode() && !bookmarkMode)
				{
					toggleCategoryMenu();
				}
				break;
			case R.id.closeSearchSection:
				closeSearch();
				if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
					backImage.setImageResource(R.drawable.app_back_icon_white);
					filterImage.setImageResource(R.drawable.app_search_icon_white);
					break;
				}
				backImage.setImageResource(R.drawable.top_navback);
				filterImage.setImageResource(R.drawable.app_search_icon);
				break;
			case R.id.closeWebClipperSection:
				if (webClipperSection.getVisibility() == View.VISIBLE) {
					webClipperSection.setVisibility(View.GONE);
					AppState.getInstance().setWebClipperEnabled(false);
				}
				break;
			case R.id.filterSection:
				hideKeyboard();
				toggleSearchBar();
				break;
			case R.id.filtertext:
				// Tapping the filter banner clears the filter type, hides the banner and reloads
				// the first page of the current category with an empty search word.
				if (!filterText.getText().equals("")) {
					AppState.getInstance().setFilterType("");
					filterText.setVisibility(View.GONE);
					new LibraryContentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, categoryName, "");
				}
				break;
			case R.id.imgwebClipper:
				// The task is created once per activity and the field is never cleared, so only
				// the first tap sends the request.
				if (webDiscoverTask == null) {
					webDiscoverTask = new WebDiscoverTask(ListActivity.this);
					webDiscoverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			case R.id.newContentSection:
				// Tapping the new-content badge brings the user to the newly inserted rows at the
				// top, using the same two-step jump as the go-to-top button, and then dismisses
				// the badge.
				if (getListAdapter() != null) {
					getListAdapter().notifyDataSetChanged();
				}
				if (mainListView.getCount() > 4) {
					if (firstVisibleItem > 4) {
						mainListView.setSelection(3);
					} else {
						mainListView.setSelection(2);
					}
					mainListView.smoothScrollToPosition(0);
				} else {
					mainListView.smoothScrollToPosition(0);
				}
				newContentSection.setVisibility(View.GONE);
				newContentSection.startAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.zoom_out));
				topBar.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rows are redrawn so they lay out again for the new configuration.
		if (getListAdapter() != null) {
			getListAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The application settings are read first because the header style and colours in them are
		// applied during initViews.
		appInfo = AppState.getInstance().getMetaVO().getApplicationVO();
		ActivityHelper.setup(ListActivity.this);
		// Phones are held in portrait; tablets, per the isTablet resource, may rotate.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		try
		{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			searchActive = false;
			// Statics outlive the previous screen, so the inbox cursor, bookmark cursor and filter
			// type are reset for this instance.
			inboxStartIndex = "0";
			bookmarkId = "0";
			AppState.getInstance().setFilterType("");
			apiClient = new ApiClient(this);

			new Timer();
			actionReceiver = new ActionReceiver();
			listItems = new LinkedList<DataVO>();
			displayCopy = new LinkedList<DataVO>();
			searchResults = new LinkedList<DataVO>();
			filterResults = new LinkedList<DataVO>();
			AppSessionTracker.initialize(ListActivity.this);

			userId = AppState.getInstance().getUserId();
			userKey = AppState.getInstance().getDeviceId(ListActivity.this);
			channelId = DownloadDatabase.getInstance().getChannelId(userKey, ListActivity.this);
			// If the session has no user id, it is taken from the row stored for this device id
			// and written back into AppState.
			if ((userId == null || userId.equals(""))
					&& DownloadDatabase.getInstance().recordExists(userKey, "user_id_table", "device_id"))
			{
				userId = DownloadDatabase.getInstance().getUserId(userKey);
				AppState.getInstance().setUserId(userId);
			}

			regularFont = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
			Typeface.createFromAsset(getAssets(), "roboto_black.ttf");
			lightFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
			Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
			boldCondensedFont = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
			lightCondensedFont = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
			// Loads the shared content state before any view work, since the lists and tasks below
			// read it.
			AppState.getInstance().loadData(ListActivity.this);
			Utils.ensureMetaVo();

			// The screen's category is taken before setupLayout sets the scroll listener, which is
			// called at once with the list still empty: paging starts only after the user scrolls
			// away from the end of this screen's rows, not on a flag the previous screen left set.
			if (!AppState.getInstance().isInboxMode() && getIntent().getStringExtra("categoryid") != null) {
				categoryId = getIntent().getStringExtra("categoryid");
			}
			categoryLoadEnabled = false;
			setupLayout();
			// A positive count of stored notifications shows the badge with that number.
			int notificationCount = DownloadDatabase.getInstance().getNotificationCount();
			if (notificationCount > 0) {
				newNotificationSection.setVisibility(View.VISIBLE);
				notificationBadge.setText("" + notificationCount);
			}
			try {
				// A launch from a notification either opens the status web view, when redirectTo
				// is "openStatusApp" and the app allows it, or opens NotificationActivity for the
				// given cid. Before the NotificationActivity case, the notification count is reset
				// and the "notificationPage" extra is removed so it is not handled twice.
				if (getIntent() != null && getIntent().getExtras().getBoolean("notificationPage", false)) {
					AppState.getInstance().setFromNotification(true);
					String cid = getIntent().getExtras().getString("cid");
					if (getIntent().getExtras().getString("redirectTo", "").equals("openStatusApp")) {
						if (appInfo.isShowStatusApp()) {
							Utils.openActionButtonWebview(ListActivity.this, getIntent().getExtras(), true);
						} else {
							Toast.makeText(ListActivity.this, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
						}
					} else if (cid != null && !cid.equals("") && !cid.isEmpty()) {
						Intent notificationPage = new Intent(ListActivity.this, NotificationActivity.class);
						Utils.putNotificationExtras(ListActivity.this, notificationPage, getIntent().getExtras());
						if (getIntent() != null && getIntent().getExtras() != null) {
							notificationPage.putExtra("message", getIntent().getExtras().getString("message"));
							notificationPage.putExtra("cid", getIntent().getExtras().getString("cid"));
							notificationPage.putExtra("fromDownloads", getIntent().getExtras().getBoolean("fromDownloads", false));
						}
						DownloadDatabase.getInstance().resetNotificationCount();
						getIntent().removeExtra("notificationPage");
						Utils.startActivityNewTask(ListActivity.this, notificationPage, true);
					}
				}
			} catch (Exception ex) {
				Utils.logException(ex, "onCreate", "ListActivity");
			}

			// Both sections start hidden; the web clipper appears only after a page reply asks for
			// it and the user has not closed it.
			webClipperSection.setVisibility(View.GONE);
			notificationSection.setVisibility(View.GONE);
			Utils.logMessage("d", "Step 1-", "Oncreate Called");
			// Cached rows are shown at once, so the screen is filled before the network load
			// started by handleLaunchIntent finishes. The inbox path also drops the footer,
			// because the cached inbox has no paging running yet.
			if (!AppState.getInstance().isInboxMode()) {
				if (getIntent().getExtras().getString("categoryid") != null) {
					categoryId = getIntent().getExtras().getString("categoryid");
				}
				Utils.logMessage("d", "Step 1.1-", "Got Category Id" + categoryId);
				loadCachedCategoryItems();
				if (cachedList.size() > 0) {
					Utils.logMessage("d", "Step 1.2-", "Going to set adapter ");
					setListAdapter(new ContentListAdapter(ListActivity.this, ListActivity.this, 0, listItems, appInfo));
					mainListView.setAdapter(getListAdapter());
					Utils.logMessage("d", "Step 1.3-", "Adapter Set");
				}
			} else {
				loadInboxFromDb();
				if (inboxList.size() > 0) {
					setListAdapter(new ContentListAdapter(ListActivity.this, ListActivity.this, 0, listItems, appInfo));
					mainListView.setAdapter(getListAdapter());
					mainListView.removeFooterView(footerView);
				}
			}
			Utils.logMessage("d", "Step 2-", "launchSecondScreen Called from Oncreate");
			// Reads the launch extras; for a category, this is what starts the first
			// LibraryContentTask.
			handleLaunchIntent(getIntent());
		}
		catch (Exception ex)
		{
			Utils.logError(9078, "Error in onCreate ListActivity:" + ex.toString(), AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, ex);
		}
		// These run after the try block, so the menus and the broadcast receiver are set up even
		// when part of onCreate failed.
		setupMenuAdapters();
		registerActionReceiver();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public void onDestroy() {
		try {
			// The shared content map and filter map are cleared so the next list screen starts
			// empty instead of seeing this screen's rows.
			Utils.unregisterReceiverSafely(ListActivity.this, actionReceiver);
			AppState.getInstance().setCurrentPage("");
			AppState.getInstance().setFromNotification(false);
			AppState.getInstance().getContentVO().getMap().clear();
			AppState.getInstance().getContentVO().getFiltermap().clear();
			cachedList.clear();
			inboxList.clear();
		} catch (Exception ex) {
			Utils.logException(ex, "onDestroy", "ListActivity");
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		try {
			inboxStartIndex = "0";
			// onNewIntent does not call setIntent, so getIntent() in onStart and onResume still
			// returns the intent that created the activity; only this method sees the new one.
			String type = intent != null && intent.getExtras().getBundle("bundle") != null
					? intent.getExtras().getBundle("bundle").getString("type") : "";
			// A bookmark request switches this same instance into bookmark mode and loads from the
			// first bookmark page ("0"). Any other intent goes through the normal launch routing.
			if (type.equalsIgnoreCase("bookmarked")) {
				bookmarkMode = true;
				bookmarkId = "0";
				categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
				backImage.setImageResource(R.drawable.top_navback);
				notificationSection.setVisibility(View.GONE);
				filterSection.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				notificationSection.setEnabled(true);
				bookmarkTask = new BookmarkTask();
				bookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				Utils.logMessage("d", "Step 2-", "launchSecondScreen Called from OnNewIntent");
				handleLaunchIntent(intent);
				super.onNewIntent(intent);
			}
		} catch (Exception ex) {
			Utils.logException(ex, "onNewIntent", "ListActivity");
		}
	}

	@Override
	public void onPause() {
		Utils.sendAppTimeSpentOnScreenSleep(ListActivity.this);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// The category title stays hidden while a search is active or the search bar is open,
			// since the search field takes its place.
			if (searchActive)
			{
				categoryNameSection.setVisibility(View.GONE);
			}
			else if (searchLayout.getVisibility() == View.VISIBLE)
			{
				categoryNameSection.setVisibility(View.GONE);
			}
			else
			{
				categoryNameSection.setVisibility(View.VISIBLE);
			}

			if (getIntent().getExtras() != null && getIntent().getBooleanExtra("bookmarked", false)
					&& !AppState.getInstance().getCurrentPage().equalsIgnoreCase("bookmarked")) {
				AppState.getInstance().setCurrentPage("bookmarked");
			}
			topBar.setVisibility(View.VISIBLE);
			if (bookmarkMode) {
				categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
			}
			// In inbox mode, rows already on screen are refreshed by InboxSyncTask. An empty
			// screen instead loads the first inbox page from cursor "0".
			if (AppState.getInstance().isInboxMode())
			{
				if (!listItems.isEmpty() && listItems != null) {
					new InboxSyncTask(ListActivity.this, appInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					inboxStartIndex = "0";
					new InboxContentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		} catch (Exception ex)
		{
			Utils.logException(ex, "onResume", ListActivity.class.getSimpleName());
		}
		// The pause/resume bookkeeping is handed the shared preferences file that the pause/resume
		// library reads.
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", 0);
		Utils.onAppResumed(ListActivity.this, pauseResumePrefs);
		AppState.getInstance().setAppInBackground(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		try
		{
			// Unless the launch asked for "syncallcontents", an empty or missing shared content
			// map is reloaded here. This covers the case where the process kept the activity but
			// lost AppState's data.
			if (getIntent().getExtras() == null
					|| getIntent().getExtras() != null && !getIntent().getExtras().getBoolean("syncallcontents"))
			{
				int size = AppState.getInstance().getContentVO() != null ? AppState.getInstance().getContentVO().getMap().size() : 0;
				if (AppState.getInstance().getContentVO() == null || size == 0)
				{
					AppSessionTracker.initialize(ListActivity.this);
					AppState.getInstance().loadData(ListActivity.this);
					showInboxTitle();
					size = AppState.getInstance().getContentVO().getMap().size();
				}
			}
			AppState.getInstance().setActivityVisible(true);
		} catch (Exception ex)
		{
			Utils.logException(ex, "onStart", "ListActivity");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		AppState.getInstance().setActivityVisible(false);
	}

	/**
	 * Rebuilds listItems from the stored inbox, keeping the first row for each inbox_id. An
	 * exception leaves listItems holding the rows copied so far.
	 */
	public final void loadInboxFromDb()
	{
		try {
			inboxList = DownloadDatabase.getInstance().getInboxItems();
			listItems.clear();
			for (int i = 0; i < inboxList.size(); i++)
			{
				if (!Utils.containsInboxId(listItems, inboxList.get(i).getInbox_id())) {
					listItems.add(inboxList.get(i));
				}
			}
		} catch (Exception ex) {}
	}

	public ContentListAdapter getListAdapter()
	{
		return listAdapter;
	}

	public final void initViews() {
		new ArrayList<>();
		// These lists are created here rather than in onCreate, so they exist before
		// setupListeners and the tasks first touch them.
		cachedList = new LinkedList<DataVO>();
		inboxList = new LinkedList<DataVO>();
		moreInboxList = new LinkedList<DataVO>();
		bookmarkList = new LinkedList<DataVO>();
		recommendedByList = new ArrayList<RecommendedByVO>();
		ImageLoader imageLoader = new ImageLoader(this);

		backSection = (RelativeLayout) findViewById(R.id.backSection);
		webClipperSection = (RelativeLayout) findViewById(R.id.webClipperSection);
		RelativeLayout installAppViaSection = (RelativeLayout) findViewById(R.id.installAppViaSection);
		notificationSection = (RelativeLayout) findViewById(R.id.notificationSection);
		closeWebClipperSection = (RelativeLayout) findViewById(R.id.closeWebClipperSection);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		filterSection = (RelativeLayout) findViewById(R.id.filterSection);
		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);
		RelativeLayout filterMenuLayout = (RelativeLayout) findViewById(R.id.container_lstv_filter);
		RelativeLayout categoryMenuLayout = (RelativeLayout) findViewById(R.id.container_lstv_Categories);
		RelativeLayout notificationMenuLayout = (RelativeLayout) findViewById(R.id.container_lstv_notification);
		closeSearchSection = (RelativeLayout) findViewById(R.id.closeSearchSection);
		newContentSection = (RelativeLayout) findViewById(R.id.newContentSection);

		trainingOverlay = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
		gotItSection = (RelativeLayout) findViewById(R.id.btnGotIt);
		inboxSection = (RelativeLayout) findViewById(R.id.inboxSection);
		commentExplainSection = (RelativeLayout) findViewById(R.id.commentExplainSection);
		recommendExplainSection = (RelativeLayout) findViewById(R.id.recommendExplainSection);
		newNotificationSection = (RelativeLayout) findViewById(R.id.newNotificationSection);

		filterImage = (ImageView) findViewById(R.id.filter);
		backImage = (ImageView) findViewById(R.id.back);
		webClipperImage = (ImageView) findViewById(R.id.imgwebClipper);
		gotoTopButton = (ImageView) findViewById(R.id.gotoTop);
		progressImage = (ImageView) findViewById(R.id.thumbnailprogress);

		categoryNameText = (TextView) findViewById(R.id.categoryname);
		filterText = (TextView) findViewById(R.id.filtertext);
		webClipperText = (TextView) findViewById(R.id.webClipperText);
		contentStatsText = (TextView) findViewById(R.id.content_stats);
		newContentText = (TextView) findViewById(R.id.newContentText);
		notificationBadge = (TextView) findViewById(R.id.notificationBadgeCounter);
		searchEditText = (EditText) findViewById(R.id.txtSearch);
		inboxDescText = (TextView) findViewById(R.id.txtInboxDescription);
		deleteDescText = (TextView) findViewById(R.id.txtDeleteDescription);
		commentDescText = (TextView) findViewById(R.id.txtCommentDescription);
		recommendDescText = (TextView) findViewById(R.id.txtRecommendDescription);
		gotItText = (TextView) findViewById(R.id.txtGotIt);
		inboxDescText.setTypeface(lightFont);
		deleteDescText.setTypeface(lightFont);
		commentDescText.setTypeface(lightFont);
		recommendDescText.setTypeface(lightFont);
		gotItText.setTypeface(regularFont);

		statusInfoText = (TextView) findViewById(R.id.tv_status_info);
		statusInfoText.setVisibility(View.GONE);
		mainListView = (ListView) findViewById(R.id.listView);
		getWindowManager().getDefaultDisplay().getWidth();
		// The bar height from the layout sets the bar's own height and makes the filter,
		// notification and back buttons squares of that size. It also puts the new-content badge
		// two bar heights down; for a height of 56 the buttons are 56 wide and the badge sits 112
		// below the top.
		topBarHeight = topBarSection.getLayoutParams().height;
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefresh.setColorSchemeResources(R.color.yellow,
				R.color.red,
				R.color.yellow,
				R.color.blue);

		// The header colour is stored as hex without the "#". An empty value or the literal "null"
		// leaves the layout's colour in place.
		if (appInfo.getHeaderColor() != null && !appInfo.getHeaderColor().equals("") && !appInfo.getHeaderColor().equalsIgnoreCase("null")) {
			topBar.setBackgroundColor(Color.parseColor("#" + appInfo.getHeaderColor()));
		}
		if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
			backImage.setImageResource(R.drawable.app_back_icon_white);
			categoryNameText.setTextColor(getResources().getColor(R.color.white));
			searchEditText.setTextColor(getResources().getColor(R.color.white));
			filterImage.setImageResource(R.drawable.app_search_icon_white);
		}
		try {
			// The spinner's resting offset depends on the density bucket: 180 for xhdpi and 120
			// for hdpi or mdpi. Other buckets keep the library default, and a failure to read the
			// bucket falls back to 180.
			if (Utils.getDensityBucket(ListActivity.this).equals("xhdpi")) {
				swipeRefresh.setProgressViewOffset(true, 0, 180);
			} else if ((Utils.getDensityBucket(ListActivity.this).equals("hdpi")) ||
					(Utils.getDensityBucket(ListActivity.this).equals("mdpi"))) {
				swipeRefresh.setProgressViewOffset(true, 0, 120);
			}
		} catch (Exception ex) {
			swipeRefresh.setProgressViewOffset(true, 0, 180);
		}

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try
				{
					// Pull-to-refresh reloads only the plain category list when no library load is
					// running; otherwise, and in search, bookmark, filtered or inbox views, the
					// spinner clears after 200 ms. newItemsOffset is
					// reset so a value from an earlier sync cannot drive onPostExecute when this
					// load never reaches syncCategoryContent.
					if (!searchActive && !bookmarkMode && AppState.getInstance().getFilterType().equals("") && !AppState.getInstance().isInboxMode() && libraryLoadIdle) {
						newItemsOffset = 0;
						libraryTask = (LibraryContentTask) new LibraryContentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, categoryName, "");
					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								swipeRefresh.setRefreshing(false);
							}
						}, 200L);
					}
					int sdk = Build.VERSION.SDK_INT;
				} catch (Exception ex) {
					swipeRefresh.setRefreshing(false);
				}
			}
		});

		categoryListView = (ListView) findViewById(R.id.lstv_categories);
		filterListView = (ListView) findViewById(R.id.lstv_filter);
		notificationListView = (ListView) findViewById(R.id.lstv_notification);

		// The footer holds the paging spinner and the "no more content" text. It is added once
		// here, and the paging tasks remove and add it again.
		footerView = ((LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.list_footerbar, null, true);
		GifImageView progressBar = (GifImageView) footerView.findViewById(R.id.progressBar);
		TextView tv_no_more_content = (TextView) footerView.findViewById(R.id.tv_no_more_content);
		mainListView.addFooterView(footerView);

		topBarLogo = (ImageThumbLayout) findViewById(R.id.topbarlogo);
		closeWebClipperSection.setBackgroundResource(R.drawable.button_pressed);
		filterSection.setBackgroundResource(R.drawable.button_pressed);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		closeSearchSection.setBackgroundResource(R.drawable.button_pressed);
		notificationSection.setBackgroundResource(R.drawable.button_pressed);

		categoryNameText.setTypeface(boldCondensedFont);
		contentStatsText.setTypeface(lightFont);
		searchEditText.setTypeface(lightFont);
		newContentText.setTypeface(lightFont);
		notificationBadge.setTypeface(lightFont);
		filterText.setTypeface(lightFont);
		webClipperText.setTypeface(lightFont);
		topBar.getLayoutParams().height = topBarHeight;
		topBarSection.getLayoutParams().height = topBarHeight;
		filterSection.getLayoutParams().width = topBarHeight;
		notificationSection.getLayoutParams().width = topBarHeight;
		backSection.getLayoutParams().width = topBarHeight;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newContentSection.getLayoutParams();
		params.setMargins(0, topBarHeight * 2, 0, 0);
		newContentSection.setLayoutParams(params);

		// display the training overlay the first time the screen is opened
		if (AppState.getInstance().isCategoryTrainingPending() && !AppState.getInstance().isInboxMode() && appInfo.isAllowSocial())
		{
			inboxSection.setVisibility(View.GONE);
			trainingOverlay.setVisibility(View.VISIBLE);
		}
		else if (AppState.getInstance().isInboxTrainingPending() && AppState.getInstance().isInboxMode())
		{
			inboxSection.setVisibility(View.VISIBLE);
			trainingOverlay.setVisibility(View.VISIBLE);
			if (!appInfo.isAllowSocial())
			{
				commentExplainSection.setVisibility(View.GONE);
				recommendExplainSection.setVisibility(View.GONE);
			}
		}
		// block touch events on the background screen when training overlay is
		// showing
		trainingOverlay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		ViewBinder.setOnClickListener(gotItSection, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Dismissing the walkthrough clears the pending flag for the current mode
					// only, so the other mode's walkthrough can still appear.
					trainingOverlay.setVisibility(View.GONE);
					Animation fadeInAnimation = AnimationUtils.loadAnimation(
							ListActivity.this, R.anim.fade_in_stop);
					trainingOverlay.setAnimation(fadeInAnimation);

					if (AppState.getInstance().isInboxMode())
						AppState.getInstance().setInboxTrainingPending(false);
					else
						AppState.getInstance().setCategoryTrainingPending(false);

				} catch (Exception e) {
					Utils.logException(e, "intializeButtons", ListActivity.class.getSimpleName());
				}
			}
		});

		progressImage.setVisibility(View.GONE);

		// The inbox screen starts with the new-content badge visible; the category screen shows it
		// only after a load finds new rows.
		if (AppState.getInstance().isInboxMode()) {
			newContentSection.startAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.zoom_in));
			newContentSection.setVisibility(View.VISIBLE);
		} else {
			newContentSection.setVisibility(View.GONE);
			notificationSection.setVisibility(View.GONE);
		}

		setupListeners();

		showLoader = false;

		// The top bar logo is loaded by its file name, falling back to the topbar_logo drawable.
		imageLoader.loadImage(topBarLogo, Utils.getFileNameWithoutExtension(AppState.getInstance().getMetaVO().getApplicationVO().getTopBarIcon()),
				AppState.getInstance().getMetaVO().getApplicationVO().getTopBarIcon(), 0, 0, 0, 296, false,
				R.drawable.topbar_logo, false);
	}

	public final void registerActionReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		// Priority 1 with these eleven actions; the receiver handles each in
		// ActionReceiver.onReceive. Utils.registerLocalReceiver does the registration, and
		// onDestroy undoes it.
		intentFilter.setPriority(1);
		intentFilter.addAction("refresh_view");
		intentFilter.addAction("finish_activity");
		intentFilter.addAction("action_update_likes_views_on_list");
		intentFilter.addAction("action_download_profile_image");
		intentFilter.addAction("Refresh_Update_Also_Seen_Count");
		intentFilter.addAction("action_delete_feed_success");
		intentFilter.addAction("action_delete_feed_failed");
		intentFilter.addAction("load_specific_cid");
		intentFilter.addAction("finish_all_activities_close_app");
		intentFilter.addAction("action_bookmark_successful");
		intentFilter.addAction("action_bookmark_unsuccessful");
		Utils.registerLocalReceiver(ListActivity.this, intentFilter, actionReceiver);
		Utils.initAppTimer();
	}

	public final void showInboxTitle() {
		if (AppState.getInstance().isInboxMode()) {
			categoryNameSection.setVisibility(View.VISIBLE);
			categoryNameText.setText(getResources().getString(R.string.inbox));
		}
	}

	public final void closeBookmarkScreen() {
		// bookmarkMode is static, so it is cleared before finishing; otherwise the next list
		// screen would open in bookmark mode.
		bookmarkMode = false;
		topBar.setVisibility(View.VISIBLE);
		finish();
	}

	public void hideKeyboard() {
		try {
			// Posting to the search field's queue runs the hide after the current event has been
			// handled.
			searchEditText.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				}
			}, 0L);

		} catch (Exception ex) {
			Utils.logException(ex, "HideKeyBoard", "ListActivity");
		}
	}

	public final void showKeyboard() {
		try {
			searchEditText.postDelayed(new Runnable() {

				@Override
				public void run()
				{
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// SHOW_FORCED toggles the keyboard up even though onCreate set the window to
					// keep it hidden.
					inputMethodManager.toggleSoftInputFromWindow(searchEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
				}
			}, 0L);

		} catch (Exception ex) {
			Utils.logException(ex, "ShowKeyBoard", "ListActivity");
		}
	}

	public void setupMenuAdapters()
	{
		try
		{
			// Both drop-down menus take 60% of the screen width; on a 1080 px wide screen that is
			// 648 px.
			int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.6);

			// Taking the snapshot here means displayCopy follows the last rows loaded by
			// LibraryContentTask or InboxContentTask, since both call this method when they
			// finish.
			copyListItems();
			filterListView.getLayoutParams().width = width;
			filterListView.setAdapter(new FilterMenuAdapter());

			categoryListView.getLayoutParams().width = width;
			categoryListView.setAdapter(new CategoryMenuAdapter(AppState.getInstance().getMetaVO().getCategoryarray()));
		}
		catch (Exception ex)
		{
			Utils.logException(ex, "addMenuLayout", ListActivity.class.getSimpleName());
		}
	}

	public final void copyListItems() {
		// make a copy of the original list before filtering
		displayCopy.clear();
		// A shallow copy: both lists hold the same DataVO objects, so changes to a row show
		// through both.
		for (int i = 0; i < listItems.size(); i++) {
			DataVO vo = listItems.get(i);
			displayCopy.add(vo);
		}
	}

	/**
	 * Clears the search box and, after a search without a filter, restores the rows saved in
	 * displayCopy. It then closes the filter list and resets the search icon.
	 */
	public final void closeSearch() {
		try {
			if (contentStatsText.getVisibility() == View.VISIBLE) {
				HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 1000, HeightAnimation.COLLAPSE);
				heightAnimation.setTargetHeight(contentStatsText.getHeight());
				contentStatsText.startAnimation(heightAnimation);
			}
			hideKeyboard();
			searchEditText.setText("");
			searchText = "";
			searchLayout.setVisibility(View.GONE);
			notificationSection.setEnabled(true);
			categoryNameSection.setVisibility(View.VISIBLE);
			if (searchActive) {
				searchActive = false;
				if (contentStatsText.getVisibility() == View.VISIBLE
						&& contentStatsText.getText().equals(getResources().getString(R.string.no_content))) {
					contentStatsText.setVisibility(View.GONE);
				}
				// Rows are restored only when no filter is active; with a filter set, the list
				// already on screen is left alone.
				if (AppState.getInstance().getFilterType().equals("")) {
					setAfterSearchAdapter(displayCopy, false);
				}
			}
			if (filterListView.getVisibility() == View.VISIBLE) {
				filterListView.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top));
				filterListView.setVisibility(View.GONE);
			} else {
				filterListView.setVisibility(View.GONE);
			}
			filterImage.setImageDrawable(getResources().getDrawable(R.drawable.listing_search));
			filterSection.setBackgroundResource(R.drawable.button_pressed);
		} catch (Exception ex) {
			Utils.logException(ex, "fnCloseSearch", "ListActivity");
		}
	}

	public final void startHideTimer()
	{
		try
		{
			// Any pending hide is cancelled first, so only one timer is alive at a time.
			cancelHideTimer();
			gotoTopEnabled = false;
			hideTimer = new Timer();
			hideTimerTask = new TimerTask() {

				@Override
				public void run() {

					// Timer tasks run on the timer's own thread, so the view change is sent to the
					// UI thread.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (gotoTopButton.getVisibility() == View.VISIBLE) {
								gotoTopButton.setVisibility(View.GONE);
								Animation fadeInAnimation = AnimationUtils.loadAnimation(ListActivity.this, R.anim.fade_in_stop);
								gotoTopButton.setAnimation(fadeInAnimation);
							}
						}
					});
				}
			};
			hideTimer.schedule(hideTimerTask, 3000L);
		}
		catch (Exception ex)
		{
			Utils.logException(ex, "fnStartTimer", "ListActivity");
		}
	}

	public final void cancelHideTimer()
	{
		if (hideTimer != null) {
			// Both the task and the timer are cancelled, so the old timer thread ends rather than
			// sitting idle.
			hideTimerTask.cancel();
			hideTimer.cancel();
		}
	}

	public final void loadCachedCategoryItems() {
		try {
			Utils.logMessage("d", "Step 1.1.1-", "Inside getCachedCategoryItemsFromDb() " + categoryId);
			// Rebuilds listItems from the cached rows of categoryId, keeping the first row for
			// each cid. An exception, for example from the database read, leaves listItems holding
			// whatever was copied before it.
			cachedList = DownloadDatabase.getInstance().getCategoryItems(categoryId);
			Utils.logMessage("d", "Step 1.1.2-", "Size Of cachedDataVoList " + cachedList.size());
			listItems.clear();
			for (int i = 0; i < cachedList.size(); i++)
			{
				if (!Utils.containsCid(listItems, cachedList.get(i).getCid())) {
					listItems.add(cachedList.get(i));
				}
			}
		} catch (Exception ex) {
		}
	}

	public void showFilterLabel(String filterType) {
		// Maps a filter code to its label for the banner; an unknown code gives an empty label
		// between the two fixed phrases. The codes and labels match those in FilterMenuAdapter.
		String type = "";
		if (filterType.equalsIgnoreCase("v"))
		{
			type = getResources().getString(R.string.video);
		}
		else if (filterType.equalsIgnoreCase("audio"))
		{
			type = getResources().getString(R.string.audio);
		}
		else if (filterType.equalsIgnoreCase("p"))
		{
			type = getResources().getString(R.string.presentation);
		}
		else if (filterType.equalsIgnoreCase("pdf"))
		{
			type = getResources().getString(R.string.pdf);
		}
		else if (filterType.equalsIgnoreCase("q"))
		{
			type = getResources().getString(R.string.quiz);
		}
		else if (filterType.equalsIgnoreCase("s"))
		{
			type = getResources().getString(R.string.survey);
		}
		else if (filterType.equalsIgnoreCase("embed"))
		{
			type = getResources().getString(R.string.embed);
		}
		else if (filterType.equalsIgnoreCase("n"))
		{
			type = getResources().getString(R.string.article);
		}
		else if (filterType.equalsIgnoreCase("article"))
		{
			type = getResources().getString(R.string.url);
		}
		else if (filterType.equalsIgnoreCase("ig"))
		{
			type = getResources().getString(R.string.image_gallery);
		}
		else if (filterType.equalsIgnoreCase("text"))
		{
			type = getResources().getString(R.string.message);
		}
		else if (filterType.equalsIgnoreCase("bookmarked"))
		{
			type = getResources().getString(R.string.bookmarked);
		}
		else if (filterType.equalsIgnoreCase("seen"))
		{
			type = getResources().getString(R.string.seen);
		}
		else if (filterType.equalsIgnoreCase("form"))
		{
			type = getResources().getString(R.string.enquiry_form);
		}
		else if (filterType.equalsIgnoreCase("unseen"))
		{
			type = getResources().getString(R.string.unseen);
		}
		else if (filterType.equalsIgnoreCase("synchronised"))
		{
			type = getResources().getString(R.string.synchronizedd);
		}

		filterText.setText(getResources().getString(R.string.you_have_filtered) + " " + type + " " + getResources().getString(R.string.click_to_reset));
	}

	public void showStatusInfo(String status) {
		// Shows a white status line in place of rows; BookmarkTask uses it for "none available"
		// and "offline".
		statusInfoText.setVisibility(View.VISIBLE);
		statusInfoText.setTypeface(lightFont);
		statusInfoText.setTextColor(Color.WHITE);
		statusInfoText.setText(status);
	}

	public void applyInboxResponse(String response) throws JSONException {
		// Runs on InboxContentTask's background thread. The page is parsed into moreInboxList and
		// the raw reply is stored, and the stored inbox table is replaced only when the page has
		// rows. For a reply with 7 rows, inboxPageCount becomes 7 and the table then holds those
		// 7. An empty page keeps the older cache.
		parseMoreInbox(toJsonObject(response));
		DownloadDatabase.getInstance().saveInboxResponse(new JSONObject(response));
		if (moreInboxList.size() < 10) {
			inboxPageCount = moreInboxList.size();
		} else {
			inboxPageCount = 10;
		}
		if (inboxPageCount > 0) {
			DownloadDatabase.getInstance().clearInbox();
			for (int i = 0; i < moreInboxList.size(); i++) {
				cacheInboxItem(moreInboxList.get(i));
			}
		}
	}

	public final List<DataVO> parseMoreInbox(JSONObject jsObject) throws JSONException
	{
		// Appends this page's rows to moreInboxList, which the calling task cleared beforehand. A
		// null object, a missing "moduleInbox" array or a parse error leaves the list and the
		// cursor unchanged.
		if (jsObject != null)
		{
			try
			{
				JSONArray jsArry = jsObject.optJSONArray("moduleInbox");
				if (jsArry != null)
				{
					apiClient.parseContentArray(moreInboxList, jsArry, ListActivity.this, true, false, true, categoryId, "ContentInbox.aspx");
					// The next page starts after the last inbox id of this one.
					inboxStartIndex = jsArry.length() > 0 ? jsArry.getJSONObject(jsArry.length() - 1).optString("inbox_id") : inboxStartIndex;
				}
			} catch (Exception ex) {
			}
		}
		return moreInboxList;
	}

	public JSONObject toJsonObject(String jsonString) {
		JSONObject jsObject;
		try {
			// Returns null for text that is not a JSON object. The parse helpers above and below
			// accept null and add nothing.
			jsObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			Utils.logException(e, "", "");
			jsObject = null;
		}
		return jsObject;
	}

	/**
	 * Routes a launch or new intent. Without "activitytolaunch" and outside inbox mode, it opens
	 * settings, loads a category or opens bookmarks. Otherwise that extra is looked up as a cid
	 * and opened when found. Utils.reservedHook runs in every case, even with no extras.
	 */
	public final void handleLaunchIntent(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			Utils.logMessage("d", "Step 3-", "Intent not null and has extras");
			String activityToLaunch = intent.getExtras().getString("activitytolaunch");
			Utils.logMessage("d", "second screen", "" + AppState.getInstance().isInboxMode());
			String type = intent.getExtras().getBundle("bundle") != null
					? intent.getExtras().getBundle("bundle").getString("type") : "";
			if (activityToLaunch == null && !AppState.getInstance().isInboxMode()) {
				// A "settings" launch only opens SettingsActivity and loads nothing here.
				if (intent.getExtras().getBoolean("settings")) {
					Intent settingsIntent = new Intent(ListActivity.this, SettingsActivity.class);
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					settingsIntent.putExtra("splashscreen", true);
					startActivity(settingsIntent);
				} else if (intent.getExtras().getString("categoryname") != null) {
					categoryName = intent.getExtras().getString("categoryname");
					categoryNameSection.setVisibility(View.VISIBLE);
					categoryNameText.setText(categoryName);
					Utils.logMessage("d", "Step 3.1-", "Category name Intent has value : " + categoryName);
					if (intent.getExtras().getString("categoryid") != null) {
						categoryId = intent.getExtras().getString("categoryid");
					}
					Utils.logMessage("d", "Step 3.2-", "categoryid name Intent has value : " + categoryId);
					// A category switch from the menu shows the new category's cached rows
					// straight away and collapses any status line left from the old one, before
					// the network load replaces them.
					if (intent.getExtras().getBoolean("topbarCategoryChange", false)) {
						Utils.logMessage("d", "Step 3.3-", "topbarCategoryChange : ");
						loadCachedCategoryItems();
						if (cachedList.size() > 0) {
							if (contentStatsText.getVisibility() == View.VISIBLE) {
								HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 500, HeightAnimation.COLLAPSE);
								heightAnimation.setTargetHeight(contentStatsText.getHeight());
								contentStatsText.startAnimation(heightAnimation);
							}
							setListAdapter(new ContentListAdapter(ListActivity.this, ListActivity.this, 0, listItems, appInfo));
							mainListView.setAdapter(getListAdapter());
						}
					}
					// newItemsOffset is zeroed so an offset left from an earlier sync cannot drive
					// this load's onPostExecute if syncCategoryContent does not run.
					if (!categoryName.equals("") && !AppState.getInstance().isInboxMode()) {
						Utils.logMessage("d", "Step 3.4-", "Category name : " + categoryName + "Category Id : " + categoryId);
						newItemsOffset = 0;
						new LibraryContentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, categoryName, "");
					}
				} else if (type.equalsIgnoreCase("bookmarked")) {
					// Bookmarks load from the first page: bookmarkList is emptied, and bookmarkId
					// is "0" from onCreate or onNewIntent.
					bookmarkMode = true;
					bookmarkList.clear();
					categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
					if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
						backImage.setImageResource(R.drawable.app_back_icon_white);
						filterImage.setImageResource(R.drawable.app_search_icon_white);
					} else {
						backImage.setImageResource(R.drawable.top_navback);
						filterImage.setImageResource(R.drawable.app_search_icon);
					}
					notificationSection.setVisibility(View.GONE);
					filterSection.setVisibility(View.GONE);
					searchLayout.setVisibility(View.GONE);
					notificationSection.setEnabled(true);
					bookmarkTask = new BookmarkTask();
					bookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				}
			} else {
				// activitytolaunch holds a cid. When its content is known, it opens at its index
				// in the shared map, and the last argument is true when no local "data" record
				// exists for that cid.
				DataVO vo = Utils.getDataByCid(activityToLaunch, false);
				if (vo != null) {
					showInboxTitle();
					if (DownloadDatabase.getInstance().recordExists(activityToLaunch, "data", "_cid")) {
						Utils.openContent(null, vo, AppState.getInstance().getContentVO().getMap().indexOf(vo), ListActivity.this, false);
					} else {
						Utils.openContent(null, vo, AppState.getInstance().getContentVO().getMap().indexOf(vo), ListActivity.this, true);
					}
				}
				showInboxTitle();
			}
		}
		Utils.reservedHook(ListActivity.this);
	}

	public final void setAfterSearchKnowledgeAdapter(LinkedList<DataVO> searchVoList, boolean isBookmark) {
		// Replaces the contents of listItems rather than the list object, because every adapter
		// holds that same list. The old adapter is detached first, then a new one is built; the
		// bookmark variant passes the isBookmark flag to the adapter.
		try {
			listItems.clear();
			for (int i = 0; i < searchVoList.size(); i++) {
				listItems.add(searchVoList.get(i));
			}
			mainListView.setAdapter(null);
			if (!isBookmark) {
				setListAdapter(new ContentListAdapter(
						ListActivity.this, ListActivity.this, 0, listItems, appInfo));
			} else {
				setListAdapter(new ContentListAdapter(
						ListActivity.this, ListActivity.this, 0, listItems,
						isBookmark, appInfo));
			}
			mainListView.setAdapter(getListAdapter());
		} catch (Exception ex) {
			Utils.logException(ex, "setAfterSearchKnowledgeFeedAdapter", "ListActivity");
		}
	}

	public final void applyModuleContent(JSONObject jsObject) {
		try {
			// The total is updated only when the reply carries a parseable count; otherwise the
			// previous value stays.
			totalResultCount = Integer.parseInt(jsObject.optString("total_result_count"));
		} catch (NumberFormatException ex) {
		}
		if (jsObject.has("module_content")) {
			JSONArray jsArry = jsObject.optJSONArray("module_content");
			if (jsArry != null) {
				try {
					// Runs on LoadMoreCategoryTask's background thread, so the "no content" line
					// and footer removal for an empty page are sent to the UI thread. A non-empty
					// page is parsed into the shared content map, from which onPostExecute copies
					// rows.
					if (jsArry.length() <= 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String text = getResources().getString(R.string.no_content);
								contentStatsText.setText(text);
								HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 1000, HeightAnimation.EXPAND);
								heightAnimation.setTargetHeight(contentStatsText.getHeight());
								contentStatsText.startAnimation(heightAnimation);
								mainListView.removeFooterView(footerView);
							}
						});
					} else {
						apiClient.parseContentArray(AppState.getInstance().getContentVO().getMap(), jsArry, ListActivity.this, true, false, true, categoryId,
								jsObject.optString("total_result_count"));
					}
				} catch (JSONException ex) {
				}
			}
		}
	}

	public final void closeActivity(boolean isKnowledgeBaseSelected)
	{
		try
		{
			// Back unwinds one layer per call in this order: bookmark screen, a finish requested
			// by the caller, open filter list, open category menu, and then either finishing the
			// plain screen or clearing an open search bar.
			if (bookmarkMode) {
				if (bookmarkTask != null)
				{
					// A cancelled AsyncTask never reaches onPostExecute, so the spinner it would
					// have hidden is hidden here.
					bookmarkTask.cancel(true);
					bookmarkTask.progressView.setVisibility(View.GONE);
				}
				closeBookmarkScreen();
			} else if (isKnowledgeBaseSelected) {
				finish();
			} else if (filterListView.getVisibility() == View.VISIBLE)
			{
				filterListView.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top));
				filterListView.setVisibility(View.GONE);
			} else if (categoryListView.getVisibility() == View.VISIBLE)
			{
				categoryListView.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top));
				categoryListView.setVisibility(View.GONE);
			} else if (filterListView.getVisibility() != View.VISIBLE && searchLayout.getVisibility() != View.VISIBLE)
			{
				finish();
				// Leaves with a slide-to-the-right transition.
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			} else if (filterListView.getVisibility() != View.VISIBLE)
			{
				searchLayout.setVisibility(View.GONE);
				notificationSection.setEnabled(true);
				searchEditText.setText("");
				searchText = "";
				categoryNameSection.setVisibility(View.VISIBLE);
				filterImage.setImageDrawable(getResources().getDrawable(R.drawable.listing_search));
				filterSection.setBackgroundResource(R.drawable.button_pressed);

				// Rows from before the search come back only if a search ran and no filter is
				// active.
				if (AppState.getInstance().getFilterType().equals("") && searchActive) {
					setAfterSearchAdapter(displayCopy, false);
				}

				if (contentStatsText.getVisibility() == View.VISIBLE) {
					HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 1000, HeightAnimation.COLLAPSE);
					heightAnimation.setTargetHeight(contentStatsText.getHeight());
					contentStatsText.startAnimation(heightAnimation);
				}
			}
		}
		catch (Exception ex)
		{
			Utils.logException(ex, "closeActivity", "ListActivity");
			Utils.logError(9078, "Error in CloseActivity ListActivity:" + ex.toString(), AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, ex);
		}
	}

	public void setListAdapter(ContentListAdapter listAdapter)
	{
		this.listAdapter = listAdapter;
	}

	public JSONObject buildLoadMoreInboxJson(String channelId, String inboxId, String inboxCount, String uid) {
		// Inbox requests are sent as this flat object, while category requests wrap their data
		// under "type" and "data".
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("uid", uid);
			jsObject.put("channel_id", channelId);
			jsObject.put("inbox_id", inboxId);
			jsObject.put("inbox_count", inboxCount);
		} catch (JSONException ex) {
			Utils.logException(ex, "putUserJSON-JSONE-LoadMoreInboxItemsTask", "ListActivity");
		} catch (Exception ex) {
			Utils.logException(ex, "putUserJSON-E-LoadMoreInboxItemsTask", "ListActivity");
		}
		return jsObject;
	}

	public final void cacheInboxItem(DataVO vo) {
		DownloadDatabase.getInstance().saveInboxItem(vo.getInbox_id(), vo);
	}

	public final void fillFilterTypes(ArrayList<String> filterTypes) {
		// Fills the filter menu with these 12 codes in display order; showFilterLabel also knows
		// bookmarked, seen, unseen and synchronised, which this list does not include.
		filterTypes.clear();
		filterTypes.add("v");
		filterTypes.add("audio");
		filterTypes.add("p");
		filterTypes.add("pdf");
		filterTypes.add("s");
		filterTypes.add("q");
		filterTypes.add("embed");
		filterTypes.add("n");
		filterTypes.add("article");
		filterTypes.add("ig");
		filterTypes.add("text");
		filterTypes.add("form");
	}

	public JSONObject buildCategoryJson(String channelId, String startIndex, String expectedSize, String uid, String searchWord, String catId) {
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("channel_id", channelId);
			jsObject.put("start_index", startIndex);
			jsObject.put("expected_size", expectedSize);
			jsObject.put("uid", uid);
			jsObject.put("search_text", searchWord);
			jsObject.put("cat_id", catId);
			// The current filter type goes into every category request, so each page, the first
			// included, honours the active filter.
			jsObject.put("filter_type", AppState.getInstance().getFilterType());
		} catch (JSONException ex) {
			Utils.logException(ex, "", "");
		}
		return jsObject;
	}

	// parses the bookmark json response into the bookmark list
	public final List<DataVO> parseBookmarkList(JSONObject jsObject) throws JSONException {
		if (jsObject != null) {
			try {
				JSONArray jsArry = jsObject.optJSONArray("user_bookmark");
				// Each call keeps only this page. bookmarkId ends as the id of the page's last row
				// and becomes the cursor for the next getMyBookmark request; an empty page leaves
				// the cursor as it was.
				webClipperRequired = false;
				bookmarkList.clear();
				if (jsArry != null) {
					for (int i = 0; i < jsArry.length(); i++) {
						JSONObject json = (JSONObject) jsArry.get(i);
						JSONObject contentJson = json.optJSONObject("content_json");
						String cid = contentJson.optString("cid");
						apiClient.parseContent(bookmarkList, contentJson, cid, true, true, false, "", "");
						bookmarkId = json.optString("bookmark_id");
					}
				}
			} catch (Exception ex) {
				Utils.logException(ex, "getBookmarkListFromJson", "ListActivity");
			}
		}
		return bookmarkList;
	}

	public final void cacheCategoryItem(int index, DataVO vo)
	{
		// Stored under both the cid and the current categoryId, so loadCachedCategoryItems can
		// read one category's rows back.
		DownloadDatabase.getInstance().saveCategoryItem(vo.getCid(), categoryId, vo);
	}

	public final void switchActivity(Class<?> targetClass, Bundle bundle) {
		try {
			Intent in = new Intent(ListActivity.this, targetClass);
			// NEW_TASK and SINGLE_TOP reuse an existing top instance of the target instead of
			// stacking a copy; a non-null bundle travels under the "bundle" extra.
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (null != bundle)
				in.putExtra("bundle", bundle);
			startActivity(in);
		} catch (Exception ex) {
			Utils.logException(ex, "switchActivity", "ListActivity");
		}
	}

	// compares the fresh category content with the cached list and refreshes the cache
	public final void syncCategoryContent(String pageSize, String accResponse) throws JSONException {
		// Runs on LibraryContentTask's background thread after the fresh first page has been
		// parsed into the shared map and cachedList has been re-read from the database. Cids are
		// compared as integers, top row against top row. With an empty cache, the first min(size,
		// 10) rows are stored and the offset keeps the 0 set before the load. If the fresh top cid
		// is 120 and the cached top is 115, the offset becomes 5 and the cache is replaced with
		// the new first page.
		if (!AppState.getInstance().getContentVO().getMap().isEmpty()) {
			if (cachedList.size() == 0) {
				if (AppState.getInstance().getContentVO().getMap().size() < 10)
					searchLimit = AppState.getInstance().getContentVO().getMap().size();
				else
					searchLimit = 10;

				for (int i = 0; i < searchLimit; i++) {
					cacheCategoryItem(i, AppState.getInstance().getContentVO().getMap().get(i));
				}
			} else if (Integer.parseInt(AppState.getInstance().getContentVO().getMap().get(0).getCid()) > Integer.parseInt(cachedList.get(0).getCid()) && cachedList.size() > 0) {
				newItemsOffset = Integer.parseInt(AppState.getInstance().getContentVO().getMap().get(0).getCid()) - Integer.parseInt(cachedList.get(0).getCid());
				Utils.logMessage("d", "list is substantially", "greater" + newItemsOffset);

				if (AppState.getInstance().getContentVO().getMap().size() < 10)
					searchLimit = AppState.getInstance().getContentVO().getMap().size();
				else
					searchLimit = 10;

				DownloadDatabase.getInstance().deleteCategoryItems(categoryId);
				for (int i = 0; i < searchLimit; i++) {
					cacheCategoryItem(i, AppState.getInstance().getContentVO().getMap().get(i));
				}
			} else if (Integer.parseInt(cachedList.get(0).getCid()) < Integer
					.parseInt(AppState.getInstance().getContentVO().getMap().get(0).getCid())
					&& cachedList.size() > 0) {
				newItemsOffset = Integer.parseInt(AppState.getInstance().getContentVO().getMap().get(0).getCid()) - Integer.parseInt(cachedList.get(0).getCid());

				Utils.logMessage("d", "list is moderately", "greater" + newItemsOffset);

				if (newItemsOffset < (cachedList.size() + Integer.parseInt(pageSize))) {
					if (AppState.getInstance().getContentVO().getMap().size() < 10)
						searchLimit = AppState.getInstance().getContentVO().getMap().size();
					else
						searchLimit = 10;

					DownloadDatabase.getInstance().deleteCategoryItems(categoryId);
					for (int i = 0; i < searchLimit; i++) {
						cacheCategoryItem(i, AppState.getInstance().getContentVO().getMap().get(i));
					}
				}
			} else if (cachedList.size() == AppState.getInstance().getContentVO().getMap().size())
			{
				// no new content, just update the values in the cache
				newItemsOffset = -1;
				// A page the same size as the cache with no higher top cid is written back whole,
				// and -1 tells onPostExecute to swap rows in place.
				DownloadDatabase.getInstance().deleteCategoryItems(categoryId);
				for (int i = 0; i < AppState.getInstance().getContentVO().getMap().size(); i++) {
					cacheCategoryItem(i, AppState.getInstance().getContentVO().getMap().get(i));
				}
			} else
			{
				// Any other difference (fewer or more rows with no newer top cid) rewrites the
				// cache, and -2 tells onPostExecute to rebuild the list from the map.
				newItemsOffset = -2;
				DownloadDatabase.getInstance().deleteCategoryItems(categoryId);
				for (int i = 0; i < AppState.getInstance().getContentVO().getMap().size(); i++)
				{
					cacheCategoryItem(i, AppState.getInstance().getContentVO().getMap().get(i));
				}
			}
		}
	}

	public void setAfterSearchAdapter(LinkedList<DataVO> searchVoList, boolean isBookmark) {
		// Same procedure as setAfterSearchKnowledgeAdapter. Search, closeSearch and closeActivity
		// use it to put displayCopy or searchResults on screen.
		try {
			listItems.clear();
			for (int i = 0; i < searchVoList.size(); i++)
			{
				listItems.add(searchVoList.get(i));
			}
			mainListView.setAdapter(null);
			if (!isBookmark) {
				setListAdapter(new ContentListAdapter(
						ListActivity.this, ListActivity.this, 0, listItems, appInfo));
			} else {
				setListAdapter(new ContentListAdapter(
						ListActivity.this, ListActivity.this, 0, listItems,
						isBookmark, appInfo));
			}
			mainListView.setAdapter(getListAdapter());
		} catch (Exception ex) {
			Utils.logException(ex, "setAfterSearchAdapter", ListActivity.class.getSimpleName());
		}
	}

	public void showDeleteConfirmation(final Context context, final boolean deleteMessage, final String inboxId, final int position) {
		try {
			// The dialog is set up with the full screen size, and its three buttons are wired
			// here.
			deleteDialog = new ConfirmDialog(context, android.R.style.Theme_Dialog);
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();

			deleteDialog.setup(getResources().getString(R.string.delete), getResources().getString(R.string.cancel),
					getResources().getString(R.string.delete_confirmation), getResources().getString(R.string.delete_content), false, width,
					height);

			ViewBinder.setOnClickListener(deleteDialog.getPositiveButton(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The positive button sends a STOP broadcast, then builds a
						// deleteInboxContent request for this inbox_id and hands it to the delete
						// task together with the row position. The button is made unclickable so a
						// second tap cannot send the request again. The outcome comes back as a
						// broadcast, and ActionReceiver then dismisses the dialog and removes the
						// row.
						Utils.broadcastAction("action.STOP", context, (Bundle) null);

						String userKey = AppState.getInstance().getDeviceId(ListActivity.this);
						JSONObject jsObject = new JSONObject();
						jsObject.put("type", "deleteInboxContent");

						JSONObject jsData = new JSONObject();
						jsData.put("uid", DownloadDatabase.getInstance().getUserId(userKey));
						jsData.put("channel_id", DownloadDatabase.getInstance().getChannelId(userKey, ListActivity.this));
						jsData.put("inbox_id", inboxId);
						jsObject.put("data", jsData);

						deleteDialog.getPositiveButton().setClickable(false);

						Utils.startDeleteFeedTask(ListActivity.this, jsObject.toString(), "contentaction.aspx", 276, position);
					} catch (Exception ex) {
					}
				}
			});

			ViewBinder.setOnClickListener(deleteDialog.getNegativeButton(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteDialog.dismiss();
				}
			});

			ViewBinder.setOnClickListener(deleteDialog.getCloseButton(), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteDialog.dismiss();
				}
			});

		} catch (Exception ex) {
			Utils.logException(ex, "showMessageForConfirmation", ListActivity.class.getSimpleName());
		}
	}

	public void showResharedAuthorDialog(String cid, int position) {
		try {
			final Dialog showResharedAutorListDialog = new Dialog(ListActivity.this);
			showResharedAutorListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			showResharedAutorListDialog.setContentView(R.layout.reshared_author_list_dialog);

			ListView resta_list_view = (ListView) showResharedAutorListDialog.findViewById(R.id.rald_listview);
			RelativeLayout closeSectionLayout = (RelativeLayout) showResharedAutorListDialog.findViewById(R.id.rald_close_section_lay);
			RelativeLayout topbarSectionLayout = (RelativeLayout) showResharedAutorListDialog.findViewById(R.id.rald_topbar_Layout);

			TextView titleText = (TextView) showResharedAutorListDialog.findViewById(R.id.title);
			titleText.setText(getResources().getString(R.string.Title_Recommended_by));
			titleText.setTypeface(regularFont);
			Display d = getWindowManager().getDefaultDisplay();
			int width = d.getWidth();
			int height = d.getHeight();
			WindowManager.LayoutParams p = new WindowManager.LayoutParams();
			p.copyFrom(showResharedAutorListDialog.getWindow().getAttributes());

			double dialogWidth = width;
			// The dialog takes 93% of the screen width and 65% of its height, with a title bar 8%
			// of the height and a square close button of the same size. On 1080x1920 that gives
			// 1004 by 1248 with a 153 px bar.
			p.width = (int) (dialogWidth - 0.07 * dialogWidth);
			double dialogHeight = height;
			p.height = (int) (dialogHeight - 0.35 * dialogHeight);
			showResharedAutorListDialog.getWindow().setAttributes(p);

			int diff = topbarSectionLayout.getLayoutParams().height = (int) (dialogHeight * 0.08);
			closeSectionLayout.getLayoutParams().width = diff;

			// The rows come from recommendedByList as it stands when the dialog opens.
			resta_list_view.setAdapter(new ResharedAuthorAdapter());

			closeSectionLayout.setBackgroundResource(R.drawable.button_pressed);
			ViewBinder.setOnClickListener(closeSectionLayout, new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					showResharedAutorListDialog.dismiss();
				}
			});
			showResharedAutorListDialog.show();

		} catch (Exception ex) {
			Utils.logException(ex, "createResharedAuthorListDialog", "ListActivity");
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	public final void handleNoMoreContent()
	{
	}

	/**
	 * Lists the users in recommendedByList. Each getView inflates a fresh row, and the separator
	 * is hidden on the last row.
	 */
	public class ResharedAuthorAdapter extends BaseAdapter
	{
		public LayoutInflater inflater = LayoutInflater.from(ListActivity.this);
		public ImageLoader imageLoader = new ImageLoader(ListActivity.this);

		@Override
		public int getCount()
		{
			return recommendedByList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return recommendedByList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try
			{
				final RecommendedByVO recObj = (RecommendedByVO) getItem(position);

				convertView = inflater.inflate(R.layout.comments_item_layout, null);

				TextView userCommText = (TextView) convertView.findViewById(R.id.user_commentText);
				TextView hoursAgo = (TextView) convertView.findViewById(R.id.hoursAgo);
				RelativeLayout commentSection = (RelativeLayout) convertView.findViewById(R.id.commentSection);
				hoursAgo.setVisibility(View.GONE);
				View listSeperatorLine = convertView.findViewById(R.id.listSeperator);
				if (position == recommendedByList.size() - 1)
				{
					listSeperatorLine.setVisibility(View.GONE);
				}

				ImageThumbLayout iconImage = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
				RelativeLayout imageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.imageLayout);
				commentSection.setLayoutParams(layoutParams);
				commentSection.setPadding(Utils.scaleForDensity(ListActivity.this, 10), 0, 0, Utils.scaleForDensity(ListActivity.this, 10));

				// The avatar box is 64 dp scaled for density, less 20 px, on both sides.
				int heightWidth = Utils.scaleForDensity(ListActivity.this, 64);
				imageLayout.getLayoutParams().width = heightWidth - 20;
				imageLayout.getLayoutParams().height = heightWidth - 20;

				iconImage.getLayoutParams().width = heightWidth - 20;
				iconImage.getLayoutParams().height = heightWidth - 20;
				iconImage.setVisibility(View.VISIBLE);

				userCommText.setTypeface(regularFont);
				hoursAgo.setTypeface(lightFont);
				userCommText.setText((recObj.getRecomm_user_name()));
				iconImage.setAdjustViewBounds(true);
				iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// Profile images go to the "/ProfileImages" folder, with default_profile shown
				// until the image loads or if it fails.
				imageLoader.loadImage(iconImage, recObj.getRecomm_uid() + recObj.getRecomm_user_name(), recObj.getRecomm_user_profile_url(), 0, heightWidth, heightWidth,
						0, true, R.drawable.default_profile, false, true, "/ProfileImages");
				imageLoader.loadImage(iconImage, recObj.getRecomm_uid() + Utils.getFileNameWithoutExtension(recObj.getRecomm_user_profile_url()),
						recObj.getRecomm_user_profile_url(), 0, heightWidth, heightWidth,
						0, true, R.drawable.default_profile, false, true, "/ProfileImages");

				ViewBinder.setOnClickListener(convertView, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			catch (Exception ex)
			{
				Utils.logException(ex, "getView", "ReshareAuthorListAdapter");
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	public class WebDiscoverTask extends AsyncTask<Void, Void, String>
	{
		public Context context;

		public WebDiscoverTask(Context context)
		{
			this.context = context;
			new ApiClient(ListActivity.this);
		}

		@Override
		public String doInBackground(Void... params)
		{
			// Posts a getWebDiscover request for this user and channel. Without a connection it
			// shows the no-connectivity dialog and returns null.
			boolean online = Utils.canUseSeamlessData(context);
			String jsonString = null;
			if (online)
			{
				try
				{
					JSONObject jsUserObject = new JSONObject();
					jsUserObject.put("type", "getWebDiscover");
					JSONObject jsDataObject = new JSONObject();
					jsDataObject.put("uid", DownloadDatabase.getInstance().getUserId(userKey));
					jsDataObject.put("channel_id", channelId);
					jsUserObject.put("data", jsDataObject);

					jsonString = new ApiClient(context).post(jsUserObject.toString(), "UserAccount.aspx", 9066);

					// post reports failures as the strings "timedout", "wrongsettings" or
					// "offline"; anything else is taken as a reply body.
					if (jsonString != null && !jsonString.equalsIgnoreCase("timedout") && !jsonString.equalsIgnoreCase("wrongsettings") && !jsonString.equalsIgnoreCase("offline")) {
						return jsonString;
					}
					// A "timedout" reply shows the timeout dialog and then falls through to return
					// that same string; "wrongsettings" and "offline" return null.
					if (!jsonString.equalsIgnoreCase("timedout")) {
						return null;
					}
					DialogHelper.showDialog(ListActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
				} catch (Exception ex) {
					Utils.logError(9078, "Error GetWebDiscoverTask in ListActivity: UserAccount.aspx" + ex.toString(), AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, ex);
				}
			}
			else
			{
				DialogHelper.showDialog(context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
			}
			return jsonString;
		}

		@Override
		public void onPostExecute(String result)
		{
			if (result != null) {
				result.equalsIgnoreCase("activitydestroyed");
			}
		}

		@Override
		public void onPreExecute() {}
	}

	public class BookmarkTask extends AsyncTask<String, Void, String> {

		/**
		 * Fetches the first bookmark page (10 rows from cursor bookmarkId) and marks each returned
		 * cid as bookmarked in the local database. onPostExecute then puts the page on screen with
		 * the bookmark adapter, or shows a status line when it is empty.
		 */
		public String response = "";
		/**
		 * The view is looked up when the task is constructed, so the task must be built after
		 * setContentView; the progress image doubles as the spinner.
		 */
		public GifImageView progressView = (GifImageView) findViewById(R.id.thumbnailprogress);

		@Override
		public String doInBackground(String... params) {
			if (Utils.canUseSeamlessData(ListActivity.this))
			{
				try {
					JSONObject jsUserObject = new JSONObject();
					jsUserObject.put("type", "getMyBookmark");
					JSONObject jsDataObject = new JSONObject();
					jsDataObject.put("uid", DownloadDatabase.getInstance().getUserId(userKey));
					jsDataObject.put("channel_id", channelId);
					jsDataObject.put("bookmark_count", 10);
					jsDataObject.put("bookmark_id", bookmarkId);
					jsUserObject.put("data", jsDataObject);

					response = new ApiClient(ListActivity.this).post(jsUserObject.toString(), "contentaction.aspx", 9066);

					if (response != null && !response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("wrongsettings") && !response.equalsIgnoreCase("offline"))
					{
						parseBookmarkList(toJsonObject(response));
						if (bookmarkList.size() > 0) {
							for (int i = 0; i < bookmarkList.size(); i++) {
								DownloadDatabase.getInstance().setBookmarked(bookmarkList.get(i).getCid(), 1);
							}

							// bookmarkLimit is the page size capped at 10 and limits how many rows
							// LoadMoreBookmarksTask appends.
							if (bookmarkList.size() < 10)
								bookmarkLimit = bookmarkList.size();
							else
								bookmarkLimit = 10;

							response.contains("\"resp\"");
						}
						return response;
					}
					// A timed-out reply shows a dialog, and the raw reply string is still
					// returned.
					if (response.equalsIgnoreCase("timedout")) {
						DialogHelper.showDialog(ListActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
					}
				} catch (Exception ex) {
					Utils.logError(9078, "Error GetBookmarkTask in ListActivity: contentaction.aspx" + ex.toString(), AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, ex);
				}
			}
			else
			{
				DialogHelper.showDialog(ListActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
			}
			return response;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				progressView.setVisibility(View.VISIBLE);
				// The list is detached while loading so the old category rows do not show under
				// the bookmark title.
				mainListView.setAdapter(null);
			} catch (Exception ex) {
				Utils.logException(ex, "onPreExecute", "ListActivity");
			}
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// An empty page shows "none available" when online and "offline" otherwise. Either
				// way paging is re-enabled and both spinners are hidden.
				if (bookmarkList.size() > 0) {
					setAfterSearchKnowledgeAdapter(bookmarkList, true);
					statusInfoText.setVisibility(View.GONE);
				} else if (Utils.canUseSeamlessData(getApplicationContext())) {
					showStatusInfo(getResources().getString(R.string.no_bookmarkedContents_available));
				} else {
					showStatusInfo(getResources().getString(R.string.you_are_offline));
				}
				if (mainListView.getAdapter() != null)
					getListAdapter().notifyDataSetChanged();
				bookmarkLoadEnabled = true;
				if (footerView != null)
					footerView.setVisibility(View.GONE);
				if (progressView != null)
					progressView.setVisibility(View.GONE);

			} catch (Exception ex)
			{
				Utils.logError(9078, "Error PostExecute GetBookmarkTask in ListActivity: contentaction.aspx" + ex.toString(), AppState.getInstance().getDeviceId(ListActivity.this),
						ListActivity.this, ex);

				if (footerView != null)
					footerView.setVisibility(View.GONE);
				if (progressView != null)
					progressView.setVisibility(View.GONE);
			}
		}
	}

	public class SearchCategoryTask extends AsyncTask<String, Void, String> {

		public String response;
		/**
		 * The query is captured when the task is created, and dispatchKeyEvent compares it with
		 * the box so that pressing Enter again for the same text does not start a duplicate
		 * search.
		 */
		public String searchText = "";
		public GifImageView progressView;

		public SearchCategoryTask(String searchText) {
			this.searchText = searchText;
			progressView = (GifImageView) findViewById(R.id.thumbnailprogress);
		}

		@Override
		public String doInBackground(String... params) {
			userKey = AppState.getInstance().getDeviceId(ListActivity.this);
			userId = DownloadDatabase.getInstance().getUserId(userKey);

			try {
				// Outside the inbox, the search asks GetCategoryContent.aspx for the first 10
				// matches in the current category and filter. In the inbox it asks
				// ContentInbox.aspx for 15 inbox rows matching the text.
				if (!AppState.getInstance().isInboxMode()) {
					JSONObject jsObject = new JSONObject();
					JSONObject jsData = new JSONObject();

					jsObject.put("type", "shortContentJson");
					jsData.put("cat_id", categoryId);
					jsData.put("uid", DownloadDatabase.getInstance().getUserId(userKey));
					jsData.put("channel_id", DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext()));
					jsData.put("start_index", "0");
					jsData.put("expected_size", "10");
					jsData.put("filter_type", AppState.getInstance().getFilterType());
					jsData.put("search_text", searchText);
					jsObject.put("data", jsData);
					String json = jsObject.toString();

					if (Utils.canUseSeamlessData(ListActivity.this))
					{
						response = apiClient.post(json, "GetCategoryContent.aspx", 276);
						if (response != null && !response.equals("offline") && !response.equals("timedout")) {

							JSONObject jsObj = new JSONObject(response);

							try {
								Integer.parseInt(jsObj.optString("total_result_count"));
							} catch (NumberFormatException ex) {
							}

							try {
								if (jsObj.has("module_content")) {
									JSONArray jsArry = jsObj.optJSONArray("module_content");
									if (jsArry != null) {
										// An empty result array is turned into the reply
										// {"resp":"4"}, which onPostExecute treats as a "resp"
										// reply; other rows go into searchResults, de-duplicated
										// by cid.
										if (jsArry.length() <= 0) {
											getResources().getString(R.string.no_content);
											response = "{\"resp\":\"4\"}";
											totalResultCount = -1;
										} else {
											for (int i = 0; i < jsArry.length(); i++) {
												JSONObject json1 = (JSONObject) jsArry.get(i);
												String cid = json1.optString("cid");
												DataVO vo = apiClient.parseContent(AppState.getInstance().getContentVO().getMap(), json1, cid, false, true, false, "", "");
												if (!Utils.containsCid(searchResults, vo.getCid()))
													searchResults.add(vo);
											}
										}
									}
								}
							} catch (Exception e) {
							}

							// searchLimit becomes the result count capped at 10; onPostExecute
							// drops the footer when the results fit within it.
							if (searchResults.size() < 10) {
								searchLimit = searchResults.size();
								Utils.logMessage("d", "limit to show=", "" + searchLimit);
							} else
								searchLimit = 10;
						}
					}
					else {
						// Without a connection the reply is the literal "offline", which
						// onPostExecute turns into the offline message.
						response = "offline";
					}
					return response;
				}

				JSONObject jsObject = new JSONObject();
				String channelId = DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());

				jsObject.put("inbox_id", "0");
				jsObject.put("uid", DownloadDatabase.getInstance().getUserId(userKey));
				jsObject.put("channel_id", channelId);
				jsObject.put("inbox_count", "15");
				jsObject.put("filter_type", AppState.getInstance().getFilterType());
				jsObject.put("search_text", searchText);

				String json = jsObject.toString();

				if (Utils.canUseSeamlessData(ListActivity.this))
				{
					response = apiClient.post(json, "ContentInbox.aspx", 276);
					if (response != null && !response.equals("offline") && !response.equals("timedout"))
					{
						JSONObject jsObj = new JSONObject(response);

						try {
							if (jsObj.has("moduleInbox")) {
								JSONArray jsArry = jsObj.optJSONArray("moduleInbox");
								if (jsArry != null) {
									if (jsArry.length() <= 0) {
										getResources().getString(R.string.no_content);
										response = "{\"resp\":\"4\"}";
										totalResultCount = -1;
									} else {
										for (int i = 0; i < jsArry.length(); i++) {
											JSONObject json1 = ((JSONObject) jsArry.get(i)).optJSONObject("content_json");
											String cid = json1.optString("cid");
											DataVO vo = apiClient.parseContent(AppState.getInstance().getContentVO().getMap(), json1, cid, false, true, false, "", "");
											if (!Utils.containsCid(searchResults, vo.getCid()))
												searchResults.add(vo);
										}
									}
								}
							}
						} catch (Exception e) {
						}

						if (searchResults.size() < 10) {
							searchLimit = searchResults.size();
							Utils.logMessage("d", "limit to show=", "" + searchLimit);
						} else
							searchLimit = 10;
						return response;
					}
				}
				else {
					response = "offline";
				}
				return response;
			} catch (Exception ex) {
				Utils.logError(9078, "Error SearchCategoryContentAsync in ListActivity: Community.aspx" + ex.toString(), AppState.getInstance().getDeviceId(ListActivity.this),
						ListActivity.this, ex);
				return null;
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				if (newContentSection.getVisibility() == View.VISIBLE)
				{
					newContentSection.setVisibility(View.GONE);
					newContentSection.startAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.zoom_out));
				}
				// Copies the query into the activity so that later category pages, built from
				// ListActivity.searchText, continue this search.
				ListActivity.this.searchText = searchText;
				progressView.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
			}
		}

		@Override
		public void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// The category and inbox branches below match apart from the text shown for a null
			// result.
			if (!AppState.getInstance().isInboxMode()) {
				try {
					if (result == null) {
						contentStatsText.setText(getResources().getString(R.string.no_content));
					} else {
						JSONObject jsObject = null;

						if (result.equals("offline")) {
							contentStatsText.setText(getResources().getString(R.string.you_are_offline));
						} else if (result.equals("timedout")) {
							contentStatsText.setText(getResources().getString(R.string.connection_timeout_exception));
						} else {
							try {
								jsObject = new JSONObject(result);
							} catch (Exception ex) {
							}
							// A reply with "resp" 0 or 1 shows "server unreachable"; any other
							// code, such as the "4" made for an empty array, shows "no results"
							// and puts the possibly empty searchResults on screen. A reply without
							// "resp" shows the results when there are any and re-enables paging.
							if (jsObject.has("resp")) {
								if (!jsObject.optString("resp").equals("0") && !jsObject.optString("resp").equals("1")) {
									contentStatsText.setText(getResources().getString(R.string.no_searchContent_available));
									setAfterSearchAdapter(searchResults, false);
								} else {
									contentStatsText.setText(getResources().getString(R.string.server_unreachable));
								}
							} else {
								if (searchResults.size() > 0) {
									if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
										progressView.setVisibility(View.GONE);
									}
									if (contentStatsText.getVisibility() == View.VISIBLE &&
											contentStatsText.getText().equals(getResources().getString(R.string.no_searchContent_available)))
										contentStatsText.setVisibility(View.GONE);

									setAfterSearchAdapter(searchResults, false);
								}
								Utils.logMessage("d", "size of mainVo list", "=" + listItems.size());
								categoryLoadEnabled = true;
							}
						}

						// After an offline, timed-out or "resp" reply, the status line expands,
						// the filter type is cleared and the filter banner is hidden, so the next
						// load is unfiltered.
						if (result.equals("offline")
								|| result.equals("timedout")
								|| ((jsObject != null)
								&& jsObject.has("resp"))) {
							HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 1000, HeightAnimation.EXPAND);
							AppState.getInstance().setFilterType("");
							heightAnimation.setTargetHeight(contentStatsText.getHeight());
							contentStatsText.startAnimation(heightAnimation);
							filterText.setVisibility(View.GONE);

							if (progressView != null && progressView.getVisibility() == View.VISIBLE)
								progressView.setVisibility(View.GONE);
						}

						// With 7 results searchLimit is 7 and the footer goes, since no further
						// page exists. With 15 results searchLimit is 10, the condition fails and
						// the footer stays for paging.
						if (searchResults.size() <= searchLimit) {
							if ((contentStatsText.getVisibility() == View.VISIBLE)
									&& !result.equals("offline")
									&& !result.equals("timedout")
									&& (jsObject != null)
									&& !jsObject.has("resp")) {
								HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 500, HeightAnimation.COLLAPSE);
								heightAnimation.setTargetHeight(contentStatsText.getHeight());
								contentStatsText.startAnimation(heightAnimation);
							}
							mainListView.removeFooterView(footerView);
						}
					}
				} catch (Exception ex) {
					Utils.logError(9078, "Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx" + ex.toString(), AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, ex);
				}
			}
			else {
				try {
					if (result == null) {
						contentStatsText.setText(getResources().getString(R.string.no_searchContent_available));
					} else {
						JSONObject jsObject = null;

						if (result.equals("offline")) {
							contentStatsText.setText(getResources().getString(R.string.you_are_offline));
						} else if (result.equals("timedout")) {
							contentStatsText.setText(getResources().getString(R.string.connection_timeout_exception));
						} else {
							try {
								jsObject = new JSONObject(result);
							} catch (Exception ex) {
							}
							if (jsObject.has("resp")) {
								if (!jsObject.optString("resp").equals("0") && !jsObject.optString("resp").equals("1")) {
									contentStatsText.setText(getResources().getString(R.string.no_searchContent_available));
									setAfterSearchAdapter(searchResults, false);
								} else {
									contentStatsText.setText(getResources().getString(R.string.server_unreachable));
								}
							} else {
								if (searchResults.size() > 0) {
									if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
										progressView.setVisibility(View.GONE);
									}
									if (contentStatsText.getVisibility() == View.VISIBLE &&
											contentStatsText.getText().equals(getResources().getString(R.string.no_searchContent_available)))
										contentStatsText.setVisibility(View.GONE);

									setAfterSearchAdapter(searchResults, false);
								}
								Utils.logMessage("d", "size of mainVo list", "=" + listItems.size());
								categoryLoadEnabled = true;
							}
						}

						if (result.equals("offline")
								|| result.equals("timedout")
								|| ((jsObject != null)
								&& jsObject.has("resp"))) {
							HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 1000, HeightAnimation.EXPAND);
							AppState.getInstance().setFilterType("");
							heightAnimation.setTargetHeight(contentStatsText.getHeight());
							contentStatsText.startAnimation(heightAnimation);
							filterText.setVisibility(View.GONE);

							if (progressView != null && progressView.getVisibility() == View.VISIBLE)
								progressView.setVisibility(View.GONE);
						}

						if (searchResults.size() <= searchLimit) {
							if ((contentStatsText.getVisibility() == View.VISIBLE)
									&& !result.equals("offline")
									&& !result.equals("timedout")
									&& (jsObject != null)
									&& !jsObject.has("resp")) {
								HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 500, HeightAnimation.COLLAPSE);
								heightAnimation.setTargetHeight(contentStatsText.getHeight());
								contentStatsText.startAnimation(heightAnimation);
							}
							mainListView.removeFooterView(footerView);
						}
					}
				} catch (Exception ex) {
					Utils.logError(9078, "Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx" + ex.toString(), AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, ex);
				}
			}
		}
	}

	public class LoadMoreInboxTask extends AsyncTask<String, Void, String> {

		public String response;
		public String inboxCount;
		public String inboxId = "";

		/**
		 * Asks for the next 10 inbox rows after inboxStartIndex; parseMoreInbox fills
		 * moreInboxList and moves the cursor to the last inbox_id of the page.
		 */
		@Override
		public String doInBackground(String... params) {
			try {
				String channelId = DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
				inboxCount = "10";
				String uid = DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext()));
				JSONObject jsObject = buildLoadMoreInboxJson(channelId, inboxStartIndex, inboxCount, uid);
				Utils.logMessage("d", "user load more json", jsObject.toString());

				if (!Utils.canUseSeamlessData(ListActivity.this)) {
					return "offline";
				}
				response = apiClient.post(jsObject.toString(), "ContentInbox.aspx", 276);
				if (response != null && !response.equalsIgnoreCase("timedout"))
				{
					parseMoreInbox(toJsonObject(response));
					if (moreInboxList.size() < 10) {
						inboxPageCount = moreInboxList.size();
					} else
						inboxPageCount = 10;
				}
			} catch (Exception ex) {
				Utils.logException(ex, "LoadMoreInboxItemsTask-doINBack", "ListActivity");
			}
			return response;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				// Removing and re-adding the footer places it at the bottom exactly once. Clearing
				// the page list and the paging flag inside execute() keeps the scroll listener
				// from starting a second request.
				mainListView.removeFooterView(footerView);
				mainListView.addFooterView(footerView);
			} catch (Exception ex) {
				Utils.logException(ex, "LoadMoreInboxItemsTask-pre", "ListActivity");
			}
			moreInboxList.clear();
			inboxLoadEnabled = false;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null && !result.equalsIgnoreCase("timedout") &&
						!result.equalsIgnoreCase("offline"))
				{
					if (moreInboxList.size() > 0)
					{
						// Only the first inboxPageCount rows are appended, and rows whose inbox_id
						// is already listed are skipped.
						for (int i = 0; i < inboxPageCount; i++) {
							if (!Utils.containsInboxId(listItems, moreInboxList.get(i).getInbox_id()))
								listItems.add(moreInboxList.get(i));
						}
					}

					// The web clipper bar shows only when the reply asked for it and the user has
					// not closed it.
					if (webClipperRequired)
					{
						Utils.logMessage("d", "is webClipper required", "=" + webClipperRequired);
						if (AppState.getInstance().isWebClipperEnabled())
							webClipperSection.setVisibility(View.VISIBLE);
					} else {
						Utils.logMessage("d", "is webClipper required", "=" + webClipperRequired);
						webClipperSection.setVisibility(View.GONE);
					}

					Utils.logMessage("d", "size of datavao list", "=" + listItems.size());
				}
				mainListView.removeFooterView(footerView);
			} catch (Exception ex) {
				Utils.logException(ex, "LoadMoreInboxItemsTask-onPostExec", "ListActivity");
			}
			if (getListAdapter() != null)
				getListAdapter().notifyDataSetChanged();
			// Paging stays off after a "resp" reply or an empty page. An "offline" result leaves
			// moreInboxList empty, so it also stays off until the user scrolls away from the end
			// and back.
			if (result != null && result.contains("\"resp\"") || moreInboxList.size() == 0)
				inboxLoadEnabled = false;
			else
				inboxLoadEnabled = true;
		}
	}

	public class LoadMoreBookmarksTask extends AsyncTask<String, Void, String> {

		public String response;

		public LoadMoreBookmarksTask(boolean lastItem) {
		}

		/**
		 * Fetches the bookmark page after cursor bookmarkId. An empty parsed page is reported as
		 * the marker "empty_list_no_result", which onPostExecute reads as "no more bookmarks".
		 */
		@Override
		public String doInBackground(String... params) {
			try {
				JSONObject jsUserObject = new JSONObject();
				jsUserObject.put("type", "getMyBookmark");
				JSONObject jsDataObject = new JSONObject();
				jsDataObject.put("uid", DownloadDatabase.getInstance().getUserId(userKey));
				jsDataObject.put("channel_id", channelId);
				jsDataObject.put("bookmark_count", "10");
				jsDataObject.put("bookmark_id", bookmarkId);
				jsUserObject.put("data", jsDataObject);

				response = new ApiClient(ListActivity.this).post(jsUserObject.toString(), "contentaction.aspx", 9066);

				if (response != null && !response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("wrongsettings") && !response.equalsIgnoreCase("offline"))
				{
					parseBookmarkList(toJsonObject(response));
					if (bookmarkList.size() > 0) {
						LinkedList<DataVO> list = new LinkedList<DataVO>();
						for (int i = 0; i < bookmarkList.size(); i++)
						{
							list.add(bookmarkList.get(i));
							DownloadDatabase.getInstance().setBookmarked(bookmarkList.get(i).getCid(), 1);
						}

						if (bookmarkList.size() < 10)
							bookmarkLimit = bookmarkList.size();
						else
							bookmarkLimit = 10;

						response.contains("\"resp\"");
						return response;
					}
					return "empty_list_no_result";
				}
			} catch (Exception ex) {
				Utils.logException(ex, "LoadMoreBookmarksTask-doINBack", "ListActivity");
				return null;
			}
			return response;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try
			{
				mainListView.removeFooterView(footerView);
				mainListView.addFooterView(footerView);
			} catch (Exception ex)
			{
				Utils.logException(ex, "LoadMoreBookmarksTask-Pre1", "ListActivity");
			}
			try
			{
				// Cleared inside execute(), before any further scroll callback can test it.
				bookmarkLoadEnabled = false;
			} catch (Exception ex) {
				Utils.logException(ex, "LoadMoreBookmarksTask-Pre2", "ListActivity");
			}
		}

		@Override
		public void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (result != null) {
				try
				{
					if (!result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline")
							&& bookmarkList.size() > 0) {
						// Appends the first bookmarkLimit rows of the page, skipping cids already
						// listed.
						for (int i = 0; i < bookmarkLimit; i++) {
							if (!Utils.containsCid(listItems, bookmarkList.get(i).getCid())) {
								listItems.add(bookmarkList.get(i));
							}
						}
						if (getListAdapter() != null)
							getListAdapter().notifyDataSetChanged();
					}
				} catch (Exception ex) {
					Utils.logError(9078, "Error PostExecute LoadMoreCategoryItemsTask in ListActivity: Community.aspx" + ex.toString(), AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, ex);
					Utils.logMessage("d", "ERROR REMOVING FOOTER VIEW", ex.toString());
				}
			}
			// The empty-page marker or a "resp" reply stops paging and removes the footer (for
			// "resp", only when its code is "4"); any other non-null result re-enables paging. A
			// null result, from an exception, leaves the flag off.
			if (result != null && result.contains("\"resp\"") || result != null && result.equals("empty_list_no_result")) {
				bookmarkLoadEnabled = false;
				try {
					if (result.equals("empty_list_no_result")) {
						mainListView.removeFooterView(footerView);
					}
					if (new JSONObject(result).optString("resp").equals("4")) {
						mainListView.removeFooterView(footerView);
						handleNoMoreContent();
					}
				} catch (Exception ex) {
					Utils.logException(ex, "onPostExecute", "ListActivity");
				}
			} else {
				bookmarkLoadEnabled = true;
			}
			if (getListAdapter() != null)
				getListAdapter().notifyDataSetChanged();
		}
	}

	public class LoadMoreCategoryTask extends AsyncTask<String, Void, String> {

		public String response;
		public String startIndex = "";

		/**
		 * startIndex is listItems.size() when the scroll listener creates the task, so the request
		 * asks for rows after those already shown.
		 */
		public LoadMoreCategoryTask(boolean lastItem, String startIndex) {
			this.startIndex = startIndex;
		}

		@Override
		public String doInBackground(String... params) {
			String startIndex = this.startIndex;
			try {
				userKey = AppState.getInstance().getDeviceId(ListActivity.this);
				userId = DownloadDatabase.getInstance().getUserId(userKey);
				String channelId = DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
				JSONObject jsObject = new JSONObject();
				// The request reuses the current search text and filter type, so paging continues
				// whatever list is on screen.
				JSONObject jsData = buildCategoryJson(channelId, startIndex, "10", userId, searchText, categoryId);
				jsObject.put("type", "shortContentJson");
				jsObject.put("data", jsData);
				Utils.logMessage("d", "user load more json", jsObject.toString());
				if (!Utils.canUseSeamlessData(ListActivity.this)) {
					return "offline";
				}
				response = apiClient.post(jsObject.toString(), "GetCategoryContent.aspx", 276);
				if (response != null && !response.equalsIgnoreCase("timedout")) {
					applyModuleContent(toJsonObject(response));
					// searchLimit is the page size capped at 10; onPostExecute copies that many
					// rows from the shared map.
					if (AppState.getInstance().getContentVO().getMap().size() < 10) {
						searchLimit = AppState.getInstance().getContentVO().getMap().size();
					} else {
						searchLimit = 10;
					}
					response.contains("\"resp\"");
				}
			} catch (Exception ex) {
				Utils.logException(ex, "LoadMoreCategoryItemsTask-doInBack", "ListActivity");
				return null;
			}
			return response;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				if (getListAdapter() != null) {
					getListAdapter().notifyDataSetChanged();
				}
				try {
					mainListView.removeFooterView(footerView);
					mainListView.addFooterView(footerView);
				} catch (Exception ex) {
					Utils.logException(ex, "LoadMoreCategoryItemsTask-Pre1", "ListActivity");
				}
				// The shared map is emptied here so it holds this page alone when
				// applyModuleContent fills it; onPostExecute copies rows from it by index.
				AppState.getInstance().getContentVO().getMap().clear();
				categoryLoadEnabled = false;
				if (getListAdapter() != null) {
					getListAdapter().notifyDataSetChanged();
				}
			} catch (Exception ex) {
				Utils.logException(ex, "LoadMoreCategoryItemsTask-Pre2", "ListActivity");
			}
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (!result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline")) {
						if (AppState.getInstance().getContentVO().getMap().size() > 0) {
							// With 10 rows shown, start_index is "10"; a reply of 4 rows sets
							// searchLimit to 4, and onPostExecute appends those 4, less any cids
							// already present, giving 14 rows.
							for (int i = 0; i < searchLimit; i++) {
								if (!Utils.containsCid(listItems, AppState.getInstance().getContentVO().getMap().get(i).getCid())) {
									listItems.add(AppState.getInstance().getContentVO().getMap().get(i));
								}
							}
							if (getListAdapter() != null) {
								getListAdapter().notifyDataSetChanged();
							}
						}
						if (webClipperRequired) {
							Utils.logMessage("d", "is webClipper required", "=" + webClipperRequired);
							if (AppState.getInstance().isWebClipperEnabled()) {
								webClipperSection.setVisibility(View.VISIBLE);
							}
						} else {
							Utils.logMessage("d", "is webClipper required", "=" + webClipperRequired);
							webClipperSection.setVisibility(View.GONE);
						}
						Utils.logMessage("d", "size of datavao list", "=" + listItems.size());
						Utils.logMessage("d", "WORKING WELL TILL HERE", "");
					}
				} catch (Exception ex) {
					Utils.logException(ex, "LoadMoreTask", "ListActivity");
				}
			}
			// A "resp" reply ends paging, and a code of "4" also removes the footer. Any other
			// result, "offline" and "timedout" included, re-enables paging so the next scroll to
			// the end retries.
			if (result != null && result.contains("\"resp\"")) {
				categoryLoadEnabled = false;
				try {
					if (new JSONObject(result).optString("resp").equals("4")) {
						mainListView.removeFooterView(footerView);
						handleNoMoreContent();
					}
				} catch (Exception ex) {
					Utils.logException(ex, "LoadMoreTask", "ListActivity");
				}
			} else {
				categoryLoadEnabled = true;
			}
			if (getListAdapter() != null) {
				getListAdapter().notifyDataSetChanged();
			}
		}
	}

	public class ScrollTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener
	{
		/**
		 * Last raw Y of the finger during a drag, or -1 when no drag is in progress; onTouch
		 * compares each move against it.
		 */
		public float currentY;
		public boolean isScrollable;
		public float previousY = -1.0F;

		public ScrollTouchListener(Context context) {
			this(context, null);
		}

		public ScrollTouchListener(Context context, GestureDetector gestureDetector) {
			if (gestureDetector == null) {
				new GestureDetector(context, this);
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Utils.logMessage("d", "on scroll", "gesture detector");
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		// hides the top bar while scrolling down and shows it again while scrolling up
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_MOVE: {
					try {
						ListAdapter listAdapter = mainListView.getAdapter();
						if (listAdapter != null) {
							// The list is measured unconstrained and its measured height
							// multiplied by the row count plus dividers, then compared with its
							// real height. This estimates whether the list has enough content to
							// scroll; a list that fits never hides the bar.
							mainListView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
							if ((mainListView.getMeasuredHeight() * listAdapter.getCount()) + (listAdapter.getCount() * mainListView.getDividerHeight()) > mainListView.getHeight()) {
								isScrollable = true;
							} else {
								isScrollable = false;
							}
							currentY = event.getRawY();
							if (previousY != -1.0F && isScrollable)
							{
								// A finger moving up more than 3 px since the last event hides the
								// top bar, and moving down more than 3 px shows it again. For
								// example, previousY 500 and currentY 490 gives 500 > 493, so the
								// bar hides. The 3 px margin ignores jitter.
								if (previousY > currentY + 3.0F)
								{
									if (topBar.getVisibility() != View.GONE) {
										topBar.setVisibility(View.GONE);
										topBar.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top));
										if (searchLayout.getVisibility() == View.VISIBLE)
											hideKeyboard();
									}
								}
								else if (previousY + 3.0F < currentY && topBar.getVisibility() != View.VISIBLE)
								{
									topBar.setVisibility(View.VISIBLE);
									topBar.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_top_to_bottom));
								}
							}
						}
						previousY = currentY;
					} catch (Exception e) {
						previousY = currentY;
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					// Lifting the finger ends the drag and closes both drop-down menus.
					previousY = -1.0F;
					categoryListView.setVisibility(View.GONE);
					filterListView.setVisibility(View.GONE);
					break;
				}
				default:
					break;
			}
			return false;
		}
	}

	/**
	 * Drop-down list of the categories from the meta data. Tapping one either returns to the home
	 * screen in package mode or opens that category in a new ListActivity.
	 */
	public class CategoryMenuAdapter extends BaseAdapter {

		public LayoutInflater inflater = LayoutInflater.from(ListActivity.this);
		public ArrayList<CategoryVO> categories = new ArrayList<CategoryVO>();

		public CategoryMenuAdapter(ArrayList<CategoryVO> categories) {
			this.categories = categories;
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CategoryVO category = (CategoryVO) getItem(position);

			convertView = inflater.inflate(R.layout.sliding_menu_item, null);
			TextView itemTitleTextView = (TextView) convertView.findViewById(R.id.menu_description);
			ImageThumbLayout thumbLayout = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
			thumbLayout.getLayoutParams().width = AppState.getInstance().getMenuIconSize();
			thumbLayout.getLayoutParams().height = AppState.getInstance().getMenuIconSize();

			itemTitleTextView.setTypeface(lightFont);
			itemTitleTextView.setText(category.getName());

			ViewBinder.setOnClickListener(convertView, new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					showLoader = true;

					// In package mode, only the knowledge base entry reacts: it leaves package
					// mode, reloads home and directory data, and starts HomePackageActivity.
					if (AppState.getInstance().isPackageMode())
					{
						if (category.getName().equals(getResources().getString(R.string.knowledge_base)))
						{
							AppState.getInstance().setPackageMode(false);
							AppState.getInstance().setHomeData(apiClient.loadHomeData(ListActivity.this));
							AppState.getInstance().setCurrentPage("");
							AppState.getInstance().setDirectoryData(DownloadDatabase.getInstance().getDirectoryData());
							Intent homeIntent = new Intent(ListActivity.this, HomePackageActivity.class);
							Utils.startActivityNewTask(ListActivity.this, homeIntent, true);
						}
					}
					else if (!category.getName().equalsIgnoreCase(categoryNameText.getText().toString())) {
						// Choosing a category other than the one on screen clears the cached rows,
						// the shared map and the list, and detaches the adapter before the new
						// screen starts.
						cachedList.clear();
						AppState.getInstance().getContentVO().getMap().clear();
						// The emptied list is at its end: no paging of this category may start.
						categoryLoadEnabled = false;
						listItems.clear();
						mainListView.setAdapter(null);
						AppState.getInstance().setCurrentPage(category.getName());

						Intent intent = new Intent(ListActivity.this, ListActivity.class);
						// The new screen receives the name, id and description, with the
						// topbarCategoryChange flag telling handleLaunchIntent to show cached rows
						// at once.
						intent.putExtra("categoryname", Utils.decodeUnicodeEscapes(category.getName()));
						intent.putExtra("categoryid", category.getCategoryId());
						intent.putExtra("topbarCategoryChange", true);
						intent.putExtra("categorydesc", Utils.decodeUnicodeEscapes(category.getDescription()));
						// A category marked new, or with new content, is marked seen, written back
						// at its index in the meta data's category list, and the meta data is
						// saved. An index of -1 means it was not found and skips the save.
						if (category.isNewCategory() || category.isNewCatContent()) {
							category.setNewCategory(false);
							category.setNewCatContent(false);
							category.setSeen(true);
							ArrayList<CategoryVO> categoryVOList = DownloadDatabase.getInstance().getMetaVO().getCategoryarray();
							int catIndex = Utils.indexOfCategory(categoryVOList, category);
							if (catIndex != -1) {
								categoryVOList.remove(catIndex);
								categoryVOList.add(catIndex, category);
								AppState.getInstance().getMetaVO().setCategoryarray(categoryVOList);
								DownloadDatabase.getInstance().saveMetaVO(AppState.getInstance().getMetaVO());
							}
						}
						// Reports the category access with the category id before the new screen
						// starts.
						Utils.startContentClickedTask(ListActivity.this, "categoryAccessed", "", "GetCategoryContent.aspx", 9078,
								category.getCategoryId(), "0");
						Utils.startActivityNewTask(ListActivity.this, intent, false);
					}

					categoryListView.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top));
					categoryListView.setVisibility(View.GONE);
				}
			});

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	public class FilterMenuAdapter extends BaseAdapter {

		/**
		 * Drop-down list of filter codes from fillFilterTypes; the row matching the active filter
		 * type is shown in red.
		 */
		public LayoutInflater inflater = LayoutInflater.from(ListActivity.this);
		public ArrayList<String> filterTypes = new ArrayList<String>();

		public FilterMenuAdapter() {
			// fill this list with menus
			fillFilterTypes(filterTypes);
		}

		@Override
		public int getCount() {
			return filterTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return filterTypes.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String filterType = (String) getItem(position);
			convertView = inflater.inflate(R.layout.sliding_menu_item, null);

			TextView itemTitleTextView = (TextView) convertView.findViewById(R.id.menu_description);
			ImageView itemIconImageView = (ImageView) convertView.findViewById(R.id.menu_icon);
			itemIconImageView.getLayoutParams().width = AppState.getInstance().getMenuIconSize();
			itemIconImageView.getLayoutParams().height = AppState.getInstance().getMenuIconSize();
			itemTitleTextView.setTypeface(lightFont);
			if (filterType.equalsIgnoreCase("v"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.video));
			}
			else if (filterType.equalsIgnoreCase("audio"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.audio));
			}
			else if (filterType.equalsIgnoreCase("p"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.presentation));
			}
			else if (filterType.equalsIgnoreCase("pdf"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.pdf));
			}
			else if (filterType.equalsIgnoreCase("q"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.quiz));
			}
			else if (filterType.equalsIgnoreCase("s"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.survey));
			}
			else if (filterType.equalsIgnoreCase("embed"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.embed));
			}
			else if (filterType.equalsIgnoreCase("n"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.article));
			}
			else if (filterType.equalsIgnoreCase("article"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.url));
			}
			else if (filterType.equalsIgnoreCase("ig"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.image_gallery));
			}
			else if (filterType.equalsIgnoreCase("text"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.message));
			}
			else if (filterType.equalsIgnoreCase("bookmarked"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.bookmarked));
			}
			else if (filterType.equalsIgnoreCase("seen"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.seen));
			}
			else if (filterType.equalsIgnoreCase("unseen"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.unseen));
			}
			else if (filterType.equalsIgnoreCase("synchronised"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.synchronizedd));
			}
			else if (filterType.equalsIgnoreCase("form"))
			{
				itemTitleTextView.setText(getResources().getString(R.string.enquiry_form));
			}

			if (filterType.equalsIgnoreCase(AppState.getInstance().getFilterType()))
			{
				itemTitleTextView.setTextColor(Color.RED);
			}
			else
			{
				itemTitleTextView.setTextColor(Color.BLACK);
			}

			ViewBinder.setOnClickListener(convertView, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((TextView) v.findViewById(R.id.menu_description)).setTextColor(Color.RED);
					notifyDataSetChanged();
					// Picking a filter sets the shared filter type, which buildCategoryJson and
					// the search read. It then clears the filter results and runs
					// FilterContentTask with this activity.
					AppState.getInstance().setFilterType(filterType);
					filterResults.clear();
					new FilterContentTask(ListActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					filterListView.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top));
					filterListView.setVisibility(View.GONE);
				}
			});

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Loads the first inbox page from cursor inboxStartIndex. The reply replaces the stored inbox
	 * and then the on-screen rows; the cached inbox is shown while the request runs.
	 */
	public class InboxContentTask extends AsyncTask<String, String, String> {

		public String response;
		public String pageSize = "10";
		public GifImageView progressView = (GifImageView) findViewById(R.id.thumbnailprogress);

		@Override
		public String doInBackground(String... param) {
			try {
				String channelId = DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
				pageSize = "10";
				String uid = DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext()));
				// The search text is cleared so inbox paging after this load carries no query.
				searchText = "";
				JSONObject jsObject = buildLoadMoreInboxJson(channelId, inboxStartIndex, pageSize, uid);
				Utils.logMessage("d", "user json", jsObject.toString());

				if (!Utils.canUseSeamlessData(ListActivity.this)) {
					return "offline";
				}
				response = apiClient.post(jsObject.toString(), "ContentInbox.aspx", 276);
				if (response != null && !response.equalsIgnoreCase("timedout"))
				{
					// inboxList is re-read from the database before applyInboxResponse replaces
					// that table, so it holds the rows cached before this load.
					if (inboxList != null && inboxList.size() > 0) {
						inboxList.clear();
					}
					inboxList = DownloadDatabase.getInstance().getInboxItems();
					applyInboxResponse(response);
				}
			} catch (JSONException jsone) {
				Utils.logException(jsone, "GetInboxContent-doInBack-JSONEx", "ListActivity");
			} catch (Exception ex) {
				Utils.logException(ex, "GetInboxContent-doInBack-Ex", "ListActivity");
			}
			return response;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			moreInboxList.clear();
			try {
				// An empty cache shows the spinner; otherwise the cached rows, already in
				// listItems, are shown or refreshed.
				if (inboxList != null && inboxList.size() == 0 || inboxList.isEmpty()) {
					try {
						progressView.setVisibility(View.VISIBLE);
					} catch (Exception ex) {
						progressView.setVisibility(View.VISIBLE);
					}
				} else if (inboxList != null && inboxList.size() > 0 && listItems.size() > 0) {
					if (getListAdapter() != null) {
						getListAdapter().notifyDataSetChanged();
					}
					else
					{
						setListAdapter(new ContentListAdapter(ListActivity.this, ListActivity.this, 0, listItems, appInfo));
						mainListView.setAdapter(getListAdapter());
					}
				}
			} catch (Exception ex) {
				Utils.logException(ex, "GetInboxContent-PreExec", "ListActivity");
			}
		}

		@Override
		public void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try {
				String text;
				if (result != null && !result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline"))
				{
					// listItems is replaced by the first inboxPageCount rows of the new page,
					// de-duplicated by inbox_id. The adapter is rebuilt only when that leaves any
					// rows.
					listItems.clear();
					for (int i = 0; i < inboxPageCount; i++) {
						if (!Utils.containsInboxId(listItems, moreInboxList.get(i).getInbox_id())) {
							listItems.add(moreInboxList.get(i));
						}
					}
					if (listItems.size() > 0) {
						setListAdapter(new ContentListAdapter(ListActivity.this, ListActivity.this, 0, listItems, appInfo));
						if (getListAdapter() != null) {
							getListAdapter().notifyDataSetChanged();
							mainListView.setAdapter(getListAdapter());
						}
						else
							mainListView.setAdapter(getListAdapter());
						setupMenuAdapters();
					}
					// Loading the inbox counts as reading it, so the stored notification count is
					// reset.
					DownloadDatabase.getInstance().resetNotificationCount();
					if (getListAdapter() != null && newContentSection.getVisibility() != View.VISIBLE) {
						getListAdapter().notifyDataSetChanged();
					}
					try {
						JSONObject jsObj = new JSONObject(result);
						// The status text is chosen from the reply: no "resp" gives "no content",
						// "resp" 0 or 1 gives "server unreachable", "4" gives "no content", and
						// any other code gives an empty text.
						if (!jsObj.has("resp")) {
							text = getResources().getString(R.string.no_content);
						}
						else {
							String respCode = jsObj.optString("resp");
							if (respCode.equals("0") || respCode.equals("1")) {
								text = getResources().getString(R.string.server_unreachable);
							} else if (respCode.equals("4"))
							{
								text = getResources().getString(R.string.no_content);
							} else {
								text = "";
							}
						}
					}
					catch (Exception ex) {
						Utils.logException(ex, "GetInboxContent-PostExec", "ListActivity");
						text = "";
					}
				}
				else if ("offline".equalsIgnoreCase(result))
				{
					text = getResources().getString(R.string.you_are_offline);
				}
				else if ("timedout".equalsIgnoreCase(result))
				{
					text = getResources().getString(R.string.connection_timeout_exception);
				}
				else
				{
					text = "";
				}
				// The status line appears only when this load showed the spinner and neither the
				// cache nor the new page has rows; an empty text is shown as "server unreachable".
				if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
					progressView.setVisibility(View.GONE);
					if (inboxList.size() == 0 && moreInboxList.size() == 0) {
						String message = text.equalsIgnoreCase("")
								? getResources().getString(R.string.server_unreachable) : text;
						contentStatsText.setText(message);
						HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 1000, HeightAnimation.EXPAND);
						heightAnimation.setTargetHeight(contentStatsText.getHeight());
						contentStatsText.startAnimation(heightAnimation);
					}
				}
			} catch (Exception ex) {
				Utils.logException(ex, "GetInboxContent-PostExec1", "ListActivity");
			}
			// Paging is re-enabled and the pull-to-refresh spinner stopped in every case, failures
			// included.
			inboxLoadEnabled = true;

			try {
				if (getListAdapter() != null)
					getListAdapter().notifyDataSetChanged();
				swipeRefresh.setRefreshing(false);
			} catch (Exception ex)
			{
				Utils.logException(ex, "GetInboxContent-PostExec2", "ListActivity");
			}
		}
	}

	/**
	 * Loads the first category page and reconciles it with the cached rows. While it runs,
	 * libraryLoadIdle is false, which blocks both pull-to-refresh and category paging.
	 */
	public class LibraryContentTask extends AsyncTask<String, String, String> {

		public GifImageView progressView;

		public LibraryContentTask() {
			// The total is reset to -1 so a reply without total_result_count does not reuse an
			// earlier one.
			totalResultCount = -1;
			progressView = (GifImageView) findViewById(R.id.thumbnailprogress);
		}

		@Override
		public void onPostExecute(String result)
		{
			super.onPostExecute(result);
			try {
				newContentCount = 0;
				if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
					progressView.setVisibility(View.GONE);
				}

				if (result != null) {
					if (result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("offline")) {
						if (result.equalsIgnoreCase("offline")) {
							contentStatsText.setText(getResources().getString(R.string.you_are_offline));
						}
						else if (result.equalsIgnoreCase("timedout")) {
							contentStatsText.setText(getResources().getString(R.string.connection_timeout_exception));
						}

						if (contentStatsText.getVisibility() != View.VISIBLE) {
							HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 1000, HeightAnimation.EXPAND);
							heightAnimation.setTargetHeight(contentStatsText.getHeight());
							if (!contentStatsText.getText().toString().equals(""))
								contentStatsText.startAnimation(heightAnimation);
						}
					}

					// cachedList is empty when nothing was cached for this category before the
					// load, or after an empty reply. In that case the first searchLimit rows of
					// the shared map are copied in, and the index guard covers a map shorter than
					// searchLimit.
					if (cachedList.size() == 0) {
						for (int i = 0; i < searchLimit; i++) {
							if (i < AppState.getInstance().getContentVO().getMap().size()
									&& !Utils.containsCid(listItems, AppState.getInstance().getContentVO().getMap().get(i).getCid())) {
								listItems.add(AppState.getInstance().getContentVO().getMap().get(i));
							}
						}
						if (listItems.size() > 0) {
							setListAdapter(new ContentListAdapter(ListActivity.this, ListActivity.this, 0, listItems, appInfo));
							mainListView.setAdapter(getListAdapter());
						}
					} else if (newItemsOffset > 0) {
						// New rows are the leading map rows whose cid is not yet listed, collected
						// up to the first one already present. Adding them at the top in reverse
						// keeps their order. For map cids 120, 119, 118 with 118 already shown,
						// 119 and then 120 go on top, and the badge says 2.
						LinkedList<DataVO> newVoList = new LinkedList<DataVO>();
						for (int i = 0; i < AppState.getInstance().getContentVO().getMap().size(); i++)
						{
							if (!Utils.containsCid(listItems, AppState.getInstance().getContentVO().getMap().get(i).getCid())) {
								newVoList.add(AppState.getInstance().getContentVO().getMap().get(i));
								newContentCount++;
							} else {
								break;
							}
						}
						getListAdapter().prepareNewItems(AppState.getInstance().getContentVO().getMap(), newVoList);
						// Ten or more new rows reset the count to 0, so the badge text and the
						// scroll-position shift below are skipped; the rows are still added.
						if (newContentCount >= 10)
							newContentCount = 0;
						for (int i = newVoList.size() - 1; i >= 0; i--) {
							getListAdapter().addItemAtTop(newVoList.get(i));
						}

						if (newContentCount == 1) {
							newContentText.setText(newContentCount + getResources().getString(R.string.ListActivity_new_content));
						} else if (newContentCount > 1 && newContentCount < 10) {
							newContentText.setText(newContentCount + getResources().getString(R.string.ListActivity_new_contents));
						} else if (newContentCount >= 10) {
							newContentText.setText((newContentCount - 1) + "+" + getResources().getString(R.string.ListActivity_new_contents));
						}

						newContentSection.setVisibility(View.VISIBLE);
						newContentSection.startAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.zoom_in));
					}
					// a negative offset means the cached list is replaced (-2) or updated in place (-1)
					if (newItemsOffset < 0) {
						if (newItemsOffset == -2) {
							listItems.clear();
						}
						// With -2 the list is cleared and refilled from the map; with -1 each row
						// at index i is swapped for the map's row i, and an index past the end is
						// logged and skipped.
						for (int i = 0; i < AppState.getInstance().getContentVO().getMap().size(); i++) {
							try {
								if (newItemsOffset == -1) {
									listItems.remove(i);
								}
								listItems.add(i, AppState.getInstance().getContentVO().getMap().get(i));
							} catch (IndexOutOfBoundsException ioobe) {
								Utils.logException(ioobe, "onPostExecute", "ListActivity");
							}
						}
					}
					categoryLoadEnabled = true;
					// A known total that fits within searchLimit means this page is the whole
					// category, so the footer goes. For example, a total of 6 with a limit of 6
					// removes it.
					if (totalResultCount != -1 && totalResultCount <= searchLimit) {
						mainListView.removeFooterView(footerView);
						if (contentStatsText.getVisibility() == View.VISIBLE) {
							HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 500, HeightAnimation.COLLAPSE);
							heightAnimation.setTargetHeight(contentStatsText.getHeight());
							contentStatsText.startAnimation(heightAnimation);
						}
					} else if (!result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline")
							&& totalResultCount == -1) {
						try {
							JSONObject jsObject = new JSONObject(result);
							if (jsObject.has("resp")) {
								// An empty page ("resp" 4, also made in doInBackground for an
								// empty array) wipes the category's cache, the shared map and both
								// lists, and shows "no content".
								if (jsObject.optString("resp").equals("4")) {
									contentStatsText.setText(getResources().getString(R.string.no_content));
									DownloadDatabase.getInstance().deleteCategoryItems(categoryId);
									AppState.getInstance().getContentVO().getMap().clear();
									cachedList.clear();
									listItems.clear();
								} else {
									contentStatsText.setText(getResources().getString(R.string.server_unreachable));
								}
							}
						} catch (Exception ex) {
							contentStatsText.setText(getResources().getString(R.string.server_unreachable));
						}
						if (contentStatsText.getVisibility() != View.VISIBLE) {
							HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 700, HeightAnimation.EXPAND);
							heightAnimation.setTargetHeight(contentStatsText.getHeight());
							if (!contentStatsText.getText().toString().equals(""))
								contentStatsText.startAnimation(heightAnimation);
						}
					} else if (!result.equalsIgnoreCase("offline") && !result.equals("timedout")
							&& contentStatsText.getVisibility() == View.VISIBLE) {
						HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 500, HeightAnimation.COLLAPSE);
						heightAnimation.setTargetHeight(contentStatsText.getHeight());
						contentStatsText.startAnimation(heightAnimation);
					}

					if (getListAdapter() != null) {
						getListAdapter().notifyDataSetChanged();
					}

					// Moving the selection down by the number of inserted rows keeps the rows the
					// user was reading in place. With row 3 first and 2 rows inserted, the
					// selection goes to 5, if that position exists.
					if (newContentCount > 0) {
						int position = mainListView.getFirstVisiblePosition() + newContentCount;
						if (position < getListAdapter().getCount()) {
							mainListView.setSelectionFromTop(position, 0);
						}
					}
				} else {
					contentStatsText.setText(getResources().getString(R.string.server_unreachable));
					if (contentStatsText.getVisibility() != View.VISIBLE) {
						HeightAnimation heightAnimation = new HeightAnimation(contentStatsText, 1000, HeightAnimation.EXPAND);
						heightAnimation.setTargetHeight(contentStatsText.getHeight());
						contentStatsText.startAnimation(heightAnimation);
					}
				}
			} catch (Exception e) {
				if (getListAdapter() != null) {
					getListAdapter().notifyDataSetChanged();
				}
				Utils.logError(9078, "Error PostExecute GetLibraryTask in ListActivity: GetCategoryContent.aspx" + e.toString(), AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, e);
				Utils.logException(e, "", "");
			}
			try {
				swipeRefresh.setRefreshing(false);
			} catch (Exception ex)
			{
			}
			// The library load is marked idle and the menus are rebuilt, which also takes a fresh
			// displayCopy snapshot of the rows now on screen.
			libraryLoadIdle = true;
			setupMenuAdapters();
		}

		@Override
		public void onPreExecute()
		{
			try
			{
				// showLoader, set by a category menu tap, forces the spinner. An empty list shows
				// it anyway, and cached rows are attached to a new adapter so they show during the
				// request.
				if (showLoader)
					progressView.setVisibility(View.VISIBLE);
				if (listItems.size() != 0 && !listItems.isEmpty())
				{
					if (cachedList.size() > 0 && listItems.size() > 0)
					{
						setListAdapter(new ContentListAdapter(ListActivity.this, ListActivity.this, 0, listItems, appInfo));
						mainListView.setAdapter(getListAdapter());
					}
				}
				else
				{
					progressView.setVisibility(View.VISIBLE);
				}
				libraryLoadIdle = false;
			}
			catch (Exception ex)
			{
				Utils.logError(9078, "Error onPreExecute GetLibraryTask in ListActivity: GetCategoryContent.aspx" + ex.toString(), AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, ex);
			}
		}

		@Override
		public String doInBackground(String... params) {
			String result = null;
			String jsonString;
			try {
				userKey = AppState.getInstance().getDeviceId(ListActivity.this);
				userId = DownloadDatabase.getInstance().getUserId(userKey);

				String channelId = DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
				JSONObject jsObject = new JSONObject();
				// params[1] is the search word; the callers pass categoryName and an empty string,
				// so the first page is requested without a query.
				JSONObject jsData = buildCategoryJson(channelId, "0", "10", userId, params[1], categoryId);
				jsObject.put("type", "shortContentJson");
				jsObject.put("data", jsData);
				Utils.logMessage("d", "user load more json", jsObject.toString());
				jsonString = jsObject.toString();
			} catch (JSONException jsonEx) {
				Utils.logException(jsonEx, "", "");
				jsonString = null;
			}

			if (jsonString != null) {
				try {
					String response;
					if (Utils.canUseSeamlessData(ListActivity.this))
					{
						response = apiClient.post(jsonString, "GetCategoryContent.aspx", 276);

						if (response != null && !response.equalsIgnoreCase("timedout"))
						{
							JSONObject jsObject = new JSONObject(response);

							try {
								totalResultCount = Integer.parseInt(jsObject.optString("total_result_count"));
							} catch (NumberFormatException ex) {
							}

							if (jsObject.has("module_content"))
							{
								JSONArray jsArry = jsObject.optJSONArray("module_content");
								if (jsArry != null)
								{
									// The old cache list and the shared map are emptied before
									// parsing, so the map holds only this page and cachedList
									// holds only what the database has now.
									if (cachedList.size() > 0)
										cachedList.clear();
									// The map is to hold this page alone, which onPostExecute copies by index.
									AppState.getInstance().getContentVO().getMap().clear();
									if (jsArry.length() <= 0)
									{
										totalResultCount = -1;
										// An empty array becomes the reply {"resp":"4"}, which
										// onPostExecute treats as an empty category.
										response = "{\"resp\":\"4\"}";
									}
									else {
										cachedList = DownloadDatabase.getInstance().getCategoryItems(categoryId);
										apiClient.parseContentArray(AppState.getInstance().getContentVO().getMap(), jsArry, ListActivity.this, true, false, true,
												categoryId, jsObject.optString("total_result_count"));
										syncCategoryContent("10", response);
									}
								}
							}
						}
					}
					else {
						response = "offline";
					}
					result = response;
				} catch (Exception ex) {
					Utils.logError(9078, "Error GetLibraryTask in ListActivity: GetCategoryContent.aspx" + ex.toString(), AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, ex);
					Utils.logException(ex, "", "");
				}
			}
			return result;
		}

		@Override
		public void onCancelled() {
		}
	}

	/**
	 * Applies broadcasts from other screens and tasks to this list. Each change that touches the
	 * adapter runs on the UI thread.
	 */
	public class ActionReceiver extends BroadcastReceiver {

		public ActionReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				intent.getAction().equals("action_update_likes_views");
				// A screen without rows (one opened for settings, or an empty feed) has none to update.
				if (getListAdapter() == null && !intent.getAction().equals("finish_all_activities_close_app")) {
					return;
				}
				// A like or view change elsewhere only needs the rows redrawn.
				if (intent.getAction().equals("action_update_likes_views_on_list")) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							getListAdapter().notifyDataSetChanged();
						}
					});
				}
				// The "also seen" state of the row at itemPosition is updated, with addMeToList
				// deciding whether this user is added.
				if (intent.getAction().equals("Refresh_Update_Also_Seen_Count")) {
					Bundle bundle = intent.getExtras().getBundle("bundle");
					final int itemPosition = bundle.getInt("itemPosition");
					final boolean addMeToList = bundle.getBoolean("addMeToList");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getListAdapter().updateAlsoSeen(itemPosition, addMeToList);
						}
					});
				}

				// A successful delete closes the confirmation dialog and removes the row at the
				// position passed back by the delete task.
				if (intent.getAction().equals("action_delete_feed_success"))
				{
					deleteDialog.dismiss();
					final int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getListAdapter().removeItem(itemPosition);
						}
					});
				}
				// A failed delete closes the dialog, if it is still showing, and shows a toast.
				if (intent.getAction().equals("action_delete_feed_failed")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (deleteDialog.isShowing()) {
								deleteDialog.dismiss();
								Toast.makeText(ListActivity.this, getResources().getString(R.string.problem_occured_action_not_completed), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}

				if (intent.getAction().equals("load_specific_cid"))
				{
					intent.getExtras().getBundle("bundle").getInt("itemPosition");
				}
				// This action is let through the adapter check above, so even a screen with no
				// rows closes.
				if (intent.getAction().equals("finish_all_activities_close_app"))
				{
					ListActivity.this.finish();
				}
				// A failed bookmark reverts the row's bookmark mark; a position of -1 skips the
				// update.
				if (intent.getAction().equals("action_bookmark_unsuccessful"))
				{
					final int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");
					if (itemPosition != -1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getListAdapter().revertBookmark(itemPosition);
							}
						});
					}
				}

				// A confirmed bookmark marks the row at itemPosition, unless the position is -1.
				if (intent.getAction().equals("action_bookmark_successful"))
				{
					final int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");
					if (itemPosition != -1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getListAdapter().markBookmarked(itemPosition);
							}
						});
					}
				}
			} catch (Exception e) {
				Utils.logException(e, "onReceive", "ListActivity");
			}
		}
	}
}
