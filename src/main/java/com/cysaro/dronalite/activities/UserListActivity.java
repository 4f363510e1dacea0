/*
 * Shows a paged, searchable, multi-select list of users fetched from a server, and sends a
 * recommendation for the content id passed in the launching intent to the users picked. onCreate
 * builds the views and starts GetUserListTask, which posts a "getUserList" JSON request in the
 * background, parses the "user_list" array into rows and appends them to the endless list view.
 * onLoadMore moves startIndex forward by 20 to fetch more pages. Item clicks toggle selection in
 * the adapter and update the title and done button, and the done button starts SetRecommendTask,
 * which posts the selected ids and finishes the screen on a success reply. Fields such as
 * startIndex, searchText, searching, serverResponse and fetchedCount are shared between the UI
 * thread and the tasks, and they decide which progress indicators and messages appear.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.views.EndlessUserListView;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.UserListRow;
import com.cysaro.wipro.R;

import app.adapters.UserListAdapter;
import app.ui.ViewBinder;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import dhq__.images.ImageLoader;
import app.net.ApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.magicwerk.brownies.collections.GapList;

import pl.droidsonroids.gif.GifImageView;

public class UserListActivity extends AbstractAppPauseActivity implements EndlessUserListView.LoadMoreListener, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Kept as a string because it is sent as a string in the request; onLoadMore adds 20 to it,
	 * and a new search or a cleared search resets it to "0".
	 */
	public String startIndex = "0";
	/**
	 * Trimmed query from the search box; an empty value requests the full, unfiltered list.
	 */
	public String searchText = "";
	public String contentId = "";
	public RelativeLayout backButtonLayout;
	public ImageView backIcon;
	public ImageView doneIcon;
	public Typeface lightTypeface;
	public Typeface boldTypeface;

	public TextView titleText;
	/**
	 * Set by clearing the search, so that onPreExecute skips the full-screen progress and
	 * onPostExecute takes the search branch, which clears the selection for a first page;
	 * onPostExecute resets it.
	 */
	public boolean searching = false;
	/**
	 * Holds the "resp" value of a reply without a "user_list" array; a value of "2" hides the
	 * no-user strip instead of appending rows or showing a toast.
	 */
	public String serverResponse = "";
	public GifImageView thumbnailProgress;
	
	public List<UserListRow> userRows;
	public EndlessUserListView userListView;
	/**
	 * Length of the last "user_list" array, counting rows dropped for an empty name; onLoadMore
	 * fetches the next page only when this is at least 20.
	 */
	public int fetchedCount = 0;
	/**
	 * Starts at 1 and grows by 10 on each onLoadMore call, so after the first call (1 to 11) it is
	 * above 10 and the footer progress handling in GetUserListTask comes into play.
	 */
	public int pageCount = 1;

	public RelativeLayout topBarLayout;
	public RelativeLayout doneLayout;
	public static RelativeLayout searchMainLayout;
	public ImageThumbLayout topBarLogo;
	public SharedPreferences prefs;
	public FinishReceiver finishReceiver;
	public AppVO appVO;
	public static RelativeLayout searchContainerLayout;
	public ImageView searchIcon;
	public EditText searchEditText;
	public GetUserListTask getUserListTask;
	public SetRecommendTask setRecommendTask;
	public RelativeLayout noUserFoundLayout;
	public TextView noUserFoundText;
	public TextView noUsersFoundText;
	public RelativeLayout closeSearchLayout;

	public int topBarHeight;
	public int listTopOffset;

	public UserListAdapter adapter;
	public int selectedCount;
	public GifImageView footerProgress;
	public static boolean searchShown;

	/**
	 * Shows the close-search button only while the search field holds text.
	 */
	public TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (s.length() > 0) {
				closeSearchLayout.setVisibility(View.VISIBLE);
			} else {
				closeSearchLayout.setVisibility(View.GONE);
			}


		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * The keyboard's search action runs the same path as tapping the search icon; returning false
	 * leaves the event unconsumed.
	 */
	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH)

			{
				onClick(searchIcon);
			}
			return false;
		}
	};

	public UserListActivity() {
		new HashMap<>();
		new HashMap<>();
		new ArrayList<>();
	}
	
	/**
	 * Must run after setContentView and after appVO is set in onCreate, because it finds views in
	 * the inflated layout and reads the header colour and style from appVO.
	 */
	public final void initViews() {

		// userRows has to exist before onCreate builds the adapter around it.
		userRows = new ArrayList<UserListRow>();
		new ArrayList<>();
		new GapList<>();

		backButtonLayout = (RelativeLayout) findViewById(R.id.aul_back_btn_top_bar_logo_lay);
		titleText = (TextView) findViewById(R.id.aul_top_bar_title_tv);
		topBarLogo = (ImageThumbLayout) findViewById(R.id.aul_top_bar_logo);
		topBarLayout = (RelativeLayout) findViewById(R.id.aul_topbar);
		doneLayout = (RelativeLayout) findViewById(R.id.aul_done_main_lay);
		searchMainLayout = (RelativeLayout) findViewById(R.id.aul_search_main_lay);
		searchContainerLayout = (RelativeLayout) findViewById(R.id.container_search_layout);
		searchIcon = (ImageView) findViewById(R.id.aul_searchnow_iv);
		searchEditText = (EditText) findViewById(R.id.aul_txtSearch);

		noUserFoundLayout = (RelativeLayout) findViewById(R.id.aul_no_user_found_strip_lay);
		noUserFoundText = (TextView) findViewById(R.id.aul_no_user_found_tv);
		noUsersFoundText = (TextView) findViewById(R.id.noUsersFound);		
		closeSearchLayout = (RelativeLayout) findViewById(R.id.aul_close_search_lay);

		
		backIcon = (ImageView) findViewById(R.id.aul_back_iv);
		doneIcon = (ImageView) findViewById(R.id.aul_done_iv);

		footerProgress = (GifImageView) findViewById(R.id.progressFooter);

		lightTypeface = Typeface.createFromAsset(getAssets(),
				"roboto_light.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(),
				"robotocondensedbold.ttf");
		// setting background to All top bar layout
		if (appVO.getHeaderColor() != null
				&& !appVO.getHeaderColor().equals("")
				&& !appVO.getHeaderColor().equalsIgnoreCase("null")) {
			// The header colour is stored as hex without a leading '#'; null, empty and the
			// literal text "null" leave the layout's own background.
			topBarLayout.setBackgroundColor(Color.parseColor("#"
					+ appVO.getHeaderColor()));
		}
		// Any style other than DARK, compared case-insensitively, keeps the layout's default icons
		// and title colour.
		if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
			backIcon.setImageResource(com.cysaro.wipro.R.drawable.app_back_icon_white);
			titleText.setTextColor(getResources().getColor(R.color.white));
			doneIcon.setImageResource(com.cysaro.wipro.R.drawable.write_comment_white);
		}
	}

	/**
	 * The search icon and the keyboard's search action both end up in onClick, so search logic
	 * lives in one place.
	 */
	public final void bindListeners() {
		ViewBinder.setOnClickListener(backButtonLayout, this);
		ViewBinder.setOnClickListener(doneLayout, this);
		ViewBinder.setOnClickListener(searchIcon, this);
		ViewBinder.setOnClickListener(closeSearchLayout, this);
		searchEditText.setOnEditorActionListener(editorActionListener);
		searchEditText.addTextChangedListener(searchTextWatcher);
	}

	/**
	 * Reads heights from layout params, so the done button becomes a square as tall as the top
	 * bar. listTopOffset is the search bar height plus the top bar height, for example 48 + 56 =
	 * 104, and onCreate passes it to the adapter, so this must run before the adapter is built.
	 */
	public final void setupTopBar() {
		topBarHeight = topBarLayout.getLayoutParams().height;
		doneLayout.getLayoutParams().width = topBarHeight;
		listTopOffset = searchContainerLayout.getLayoutParams().height
				+ topBarHeight;
		// Pushes the search container below the top bar, plus 4 units scaled for screen density.
		searchContainerLayout.setPadding(0, topBarHeight
				+ Utils.scaleForDensity(this, 4), 0, 0);

		// Loads the application's top-bar icon, keyed by its file name without extension, with
		// topbar_logo as the fallback drawable.
		ImageLoader imageLoader = new ImageLoader(this);
		imageLoader.loadImage(
				topBarLogo,
				Utils.getFileNameWithoutExtension(AppState.getInstance().getMetaVO()
						.getApplicationVO().getTopBarIcon()), AppState.getInstance()
						.getMetaVO().getApplicationVO().getTopBarIcon(), 0, 0,
				0, 296, false, R.drawable.topbar_logo, false);
	}

	public final void applyTypefaces() {
		titleText.setTypeface(boldTypeface);
		searchEditText.setTypeface(lightTypeface);
		noUserFoundText.setTypeface(lightTypeface);
		noUsersFoundText.setTypeface(lightTypeface);
	}

	/**
	 * Dispatches on the id of the clicked view.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.aul_back_btn_top_bar_logo_lay:
			finish();
			break;

		// Clearing the search resets the query and paging, then reloads the list with searching
		// set, so the reply goes through the search branch of onPostExecute.
		case R.id.aul_close_search_lay:
			searchText = "";
			searchEditText.setText("");
			startIndex = "0";
			noUserFoundLayout.setVisibility(View.GONE);
			searching = true;
			getUserListTask = new GetUserListTask();
			getUserListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;

		case R.id.aul_done_main_lay:

			// The recommendation is sent only with at least one user selected; selectedCount, kept
			// up to date in onItemClick, picks the singular or plural wording of the success
			// message.
			if (adapter.selectedIds.size() > 0) {				
				setRecommendTask = new SetRecommendTask();
				setRecommendTask.recommendCount = selectedCount;
				setRecommendTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.no_user_selected),
						Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.aul_searchnow_iv:
			searchText = searchEditText.getText().toString().trim();
			startIndex = "0";

			searchText = searchEditText.getText().toString().trim();
			startIndex = "0";
			// A non-empty query cancels any running list task before starting a new one; an empty
			// query drops the selection, hides both empty-result messages and reloads the full
			// list.
			if (!searchText.equalsIgnoreCase("")) {
				noUserFoundLayout.setVisibility(View.GONE);
				if (getUserListTask != null) {
					getUserListTask.cancel(true);
				}
				getUserListTask = new GetUserListTask();
				getUserListTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				adapter.clearSelection();
				noUsersFoundText.setVisibility(View.GONE);
				noUserFoundLayout.setVisibility(View.GONE);
				getUserListTask = new GetUserListTask();
				getUserListTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			break;
		}
	}
	
	/**
	 * Registers for the close-all broadcast with priority 1; any failure is swallowed, so the
	 * screen still works without the receiver, and onDestroy unregisters it.
	 */
	private void registerFinishReceiver() {
		try {
			IntentFilter findFilter = new IntentFilter();
			findFilter.setPriority(1);
			findFilter.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(this, findFilter, finishReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Finishes this activity when the close-all action arrives; an intent without an action throws
	 * inside the try and is ignored.
	 */
	public class FinishReceiver extends BroadcastReceiver {
		public FinishReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The order matters: the layout is set before any findViewById, appVO before initViews,
	 * initViews before applyTypefaces (which uses the fonts it loads), and setupTopBar before the
	 * adapter (which takes listTopOffset). Any exception is logged with code 9086 and leaves the
	 * screen partly set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			setContentView(R.layout.all_user_list);
			appVO = AppState.getInstance().getMetaVO()
					.getApplicationVO();
			ActivityHelper.setup(this);
			// Phones are locked to portrait; tablets can rotate.
			if (!getResources().getBoolean(R.bool.isTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			
			
			AppSessionTracker.initialize(this);
			finishReceiver = new FinishReceiver();
			registerFinishReceiver();
			int height = displayMetrics.heightPixels;
			int width = displayMetrics.widthPixels;

			// The ContentId extra becomes the "cid" of the recommendation request; without extras
			// it stays "".
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				contentId = bundle.getString("ContentId");
			}

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			userListView = (EndlessUserListView) findViewById(R.id.aul_users_lists);

			initViews();
			applyTypefaces();
			bindListeners();
			setupTopBar();

			// The task starts before the adapter is assigned, but onPostExecute runs on the main
			// thread only after onCreate returns, so the adapter exists by then.
			getUserListTask = new GetUserListTask();
			getUserListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			adapter = new UserListAdapter(UserListActivity.this, userRows,
					com.cysaro.wipro.R.layout.all_user_list_item, listTopOffset);

			// Multiple choice mode; the chosen ids themselves are kept in adapter.selectedIds.
			userListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			userListView.setFooterLayout(R.layout.loading_layout);
			userListView.setDataAdapter(adapter);
			userListView.setLoadMoreListener(UserListActivity.this,getApplicationContext());

			ViewBinder.bindItemClick(userListView,UserListActivity.this);

		} catch (Exception e) {
			Utils.logError(9086,
					"Error in UserListActivity :" + e.toString(), AppState.getInstance().getDeviceId(this),
					this, e);
		}
	}

	@Override
	public void onDestroy() {
		Utils.unregisterReceiverSafely(this, finishReceiver);
		super.onDestroy();
	}

	/**
	 * Toggles the row, then shows the count in the title (for example two selections give "2 "
	 * plus the users string) and the done button only while something is selected.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		adapter.toggleSelection(position);
		selectedCount = adapter.selectedIds.size();
		if (selectedCount == 0) {
			titleText.setText(getResources().getString(R.string.select_user_list));
			doneLayout.setVisibility(View.GONE);
		} else {
			titleText.setText(selectedCount+" "+getResources().getString(R.string.users));
			doneLayout.setVisibility(View.VISIBLE);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Reports the time spent on the screen when it pauses; onResume restarts the timer using the
	 * pause/resume preferences.
	 */
	@Override
	public void onPause() {
		Utils.sendAppTimeSpentOnScreenSleep(this);
		super.onPause();

	}

	@Override
	public void onResume() {
		Utils.initAppTimer();
		prefs = getSharedPreferences("pause_resume_info_Pref",Context.MODE_PRIVATE);
		Utils.onAppResumed(this, prefs);
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Returns null for malformed input; parseUserList then throws a NullPointerException, which
	 * doInBackground catches, returning null so the no-connectivity dialog appears.
	 */
	public JSONObject parseJson(String jsonString) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			Utils.logException(e, "", "");
		}
		return jsonObject;
	}

	/**
	 * Called by the endless list view when it wants more rows. pageCount grows on every call even
	 * when nothing is fetched.
	 */
	@Override
	public void onLoadMore() {
		System.out.println("Load data");

		pageCount += 10;

		// the next page is only requested once a full page of 20 rows has come back
		if (fetchedCount >= 20) {

			// Resetting fetchedCount stops repeated scroll callbacks from requesting the same page
			// again until a new reply sets it. For example, startIndex "0" becomes "20", and an
			// unparsable value falls back to "0".
			fetchedCount = 0;
			try {
				startIndex = Integer.parseInt(startIndex) + 20 + "";
			} catch (Exception e) {
				startIndex = "0";
			}
			new GetUserListTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}
	}

	/**
	 * Runs on the background thread. Each element must carry uid, jabber_id, user_name and
	 * user_profile_url, or getString throws and the whole page is lost. Rows with an empty name
	 * are skipped but still counted in fetchedCount. A reply without "user_list" stores its "resp"
	 * text (empty if absent) and yields an empty list.
	 */
	public final List<UserListRow> parseUserList(JSONObject responseJson)
			throws JSONException, NullPointerException {
		List<UserListRow> userList = new ArrayList<UserListRow>();
		final String CHANNEL_NAME = "user_name";
		final String JABBER_ID = "jabber_id";
		final String USER_ID = "uid";
		final String USER_PROFILE_URL = "user_profile_url";

		if (responseJson.optJSONArray("user_list") != null) {
			JSONArray userListArray = responseJson.getJSONArray("user_list");

			Utils.logMessage("d", "userlist size",
					"=" + userListArray.length());

			for (int i = 0; i < userListArray.length(); i++) {
				String userid = userListArray.getJSONObject(i).getString(USER_ID);
				String jabberId = userListArray.getJSONObject(i).getString(JABBER_ID);
				String username = userListArray.getJSONObject(i).getString(CHANNEL_NAME);
				String profileUrl = userListArray.getJSONObject(i).getString(USER_PROFILE_URL);
				if (!username.equalsIgnoreCase("")) {
					userList.add(new UserListRow(profileUrl, username, userid));
				}
			}
			fetchedCount = userListArray.length();
		} else {

			serverResponse = responseJson.optString("resp");

		}

		return userList;
	}

	/**
	 * Builds {"type":"getUserList","data":{...}} with every field as a string; on a JSONException
	 * it logs and returns the object as built so far.
	 */
	public JSONObject buildUserListRequest(String companyId, String userId,
			String startIndex,String expectedSize, String startAlphabet, String searchText) {
		JSONObject requestObject = new JSONObject();
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("channel_id", companyId);
			requestData.put("uid", userId);
			requestData.put("start_index", startIndex);
			requestData.put("expected_size", expectedSize);
			requestData.put("start_with_alphabet", startAlphabet);
			requestData.put("search_text", searchText);
			requestObject.put("type", "getUserList");
			requestObject.put("data", requestData);
		} catch (JSONException e) {
			Utils.logException(e, "", "");
		}
		return requestObject;
	}

	/**
	 * Each instance runs once; the constructor runs on the calling UI thread and looks up the
	 * full-screen progress view there.
	 */
	public class GetUserListTask extends
			AsyncTask<String, Void, List<UserListRow>> {
		public String result;
		public ApiClient serverClient;

		public GetUserListTask() {
			thumbnailProgress = (GifImageView) UserListActivity.this
					.findViewById(com.cysaro.wipro.R.id.aul_thumbnailprogress);
			serverClient = new ApiClient(UserListActivity.this);
		}

		@Override
		public List<UserListRow> doInBackground(String... args) {
			String companyId = DownloadDatabase.getInstance()
					.getChannelId(AppState.getInstance()
							.getDeviceId(getApplicationContext()), getApplicationContext());
			String userId = DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(
					getApplicationContext()));

			String startIndex = UserListActivity.this.startIndex ;
			String ExpectedSize = "30";
			String search_text = searchText;
			String startAlphabet = "";

			JSONObject requestObject = buildUserListRequest(companyId, userId,
					startIndex, ExpectedSize, startAlphabet, search_text);
			try {
				Utils.logMessage("d", "user list json", requestObject.toString());
				result = serverClient.post(requestObject.toString(),
						"Community.aspx",
						276);
			
				if (result != null) {

					JSONObject userListJson = parseJson(result);
					return parseUserList(userListJson);
				}
			} catch (Exception e) {
				Utils.logException(e, "", "");
				Utils.logError(9086,
						"Error in " + "GetUserListAsync"
								+ " UserListActivity :"
								+ "Community.aspx" + e.toString(),
						AppState.getInstance().getDeviceId(UserListActivity.this),
						UserListActivity.this, e);
			}

			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (startIndex.equals("0") && searchText.equalsIgnoreCase("")
					&& !searching) {
				thumbnailProgress.setVisibility(View.VISIBLE);
				if (!searchText.equalsIgnoreCase("")) {

					searchMainLayout.setVisibility(View.GONE);
				}
			}
			if (pageCount > 10) {
				try {
					if (!searchText.equals("")
							&& !startIndex.equals("0")) {
						footerProgress.setVisibility(View.GONE);
					} else {
						footerProgress.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					Utils.logException(e, "", "");
				}
			}
		}

		@Override
		public void onPostExecute(List<UserListRow> list) {
			try {
				if (list != null) {
					super.onPostExecute(list);
					try {
						if (pageCount > 10) {
							if (footerProgress.getVisibility() == View.VISIBLE) {
								try {
									footerProgress.setVisibility(View.GONE);
									searchMainLayout.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									Utils.logException(e, "", "");
								}
							}
						}
					} catch (Exception e) {
						Utils.logException(e, "", "");
					}

					if (startIndex.equals("0")
							&& thumbnailProgress.getVisibility() == View.VISIBLE) {
						thumbnailProgress.setVisibility(View.GONE);
						searchMainLayout.setVisibility(View.VISIBLE);
					}
					// Only logs the ids that are currently selected.
					for (int i = 0; i < adapter.selectedIds.size(); i++) {
						Utils.logMessage("d", "selected items stored",
								"=" + adapter.selectedIds.get(i));
					}
					if (searchText.equalsIgnoreCase("") && !searching) {
						if (serverResponse.equalsIgnoreCase("2")) {
							noUserFoundLayout.setVisibility(View.GONE);
						} else if (list.size() > 0) {
							userListView.appendRows(list);
						} else {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.something_went_wrong),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// The search branch also clears serverResponse afterwards, so its value is
						// used for one reply only.
						if (searching) {
							searching = false;
						}
						try {
							// The selection is dropped only for a first page or an unparsable
							// index: "0" clears it, "20" keeps it across pages.
							if (Integer.parseInt(startIndex) < 20) {
								adapter.clearSelection();
							}
						} catch (Exception e) {
							adapter.clearSelection();
						}

						Utils.logMessage("d", "STARTINDEX VALUE",
								startIndex);
						Utils.logMessage("d",
								"other server response", "==" + serverResponse);
						if (serverResponse.equalsIgnoreCase("2")) {
							noUserFoundLayout.setVisibility(View.GONE);
						} else if (list.size() > 0 && !list.isEmpty()) {
							userListView.appendRows(list);
						} else {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.something_went_wrong),
									Toast.LENGTH_SHORT).show();
						}
						
						adapter.notifyDataSetChanged();
						if (!serverResponse.equalsIgnoreCase("")) {
							serverResponse = "";
						}

					}
				} else {
					DialogHelper.showDialog(
							UserListActivity.this,
							getResources().getString(R.string.systemmessage),
							getResources()
									.getString(R.string.no_connectivity),
							11, 0, false, "");

					if (thumbnailProgress.getVisibility() == View.VISIBLE) {
						thumbnailProgress.setVisibility(View.GONE);
						searchMainLayout.setVisibility(View.VISIBLE);
					}
				}
				// Shows the no-users text when the adapter holds no rows and a query is active,
				// and hides it whenever rows exist.
				if (adapter.rows.size() == 0) {

					if (!searchText.equalsIgnoreCase("")) {
						noUsersFoundText.setVisibility(View.VISIBLE);
					}
				} else {
					noUsersFoundText.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Utils.logError(
						9086,
						"Error in PostExecute " + "GetUserListAsync"
								+ " UserListActivity :"
								+ "Community.aspx" + e.toString(),
						AppState.getInstance().getDeviceId(UserListActivity.this),
						UserListActivity.this, e);
			}

		}
	}

	/**
	 * Builds {"type":"setRecommend","data":{"uid","cid","channel_id","recomm_to_uid":[ids]}}, with
	 * the ids in the order of the array given.
	 */
	public JSONObject buildRecommendRequest(String userId, String companyId,
			String contentId, String[] list) {
		JSONObject requestData = new JSONObject();
		JSONArray recommUserList = new JSONArray();
		JSONObject requestObject = new JSONObject();

		try {
			for (int i = 0; i < list.length; i++) {
				recommUserList.put(list[i]);
			}
			requestData.put("uid", userId);
			requestData.put("cid", contentId);
			requestData.put("channel_id", companyId);
			requestData.put("recomm_to_uid", recommUserList);
			requestObject.put("type", "setRecommend");
			requestObject.put("data", requestData);
		} catch (JSONException e) {
			Utils.logException(e, "", "");
		}
		return requestObject;
	}

	/**
	 * Fields are set when the task is created on the UI thread; onClick replaces the default
	 * recommendCount of 1 with the current selection size.
	 */
	public class SetRecommendTask extends AsyncTask<String, String, String> {
		public String result = "";

		public int recommendCount = 1;

		public GifImageView commentProgress = (GifImageView) UserListActivity.this
				.findViewById(com.cysaro.wipro.R.id.aul_thumbnailprogress);

		public ApiClient serverClient = new ApiClient(UserListActivity.this);

		@Override
		public String doInBackground(String... args) {

			String userId;
			String companyId;
			try {
				companyId = DownloadDatabase
						.getInstance()
						.getChannelId(AppState.getInstance()
								.getDeviceId(getApplicationContext()),
								getApplicationContext());
				userId = DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(
						getApplicationContext()));
				// Copies the adapter's selected ids into an array for the request, reading the
				// adapter from the background thread.
				String[] array = new String[adapter.selectedIds.size()];
				String[] recommList = adapter.selectedIds.toArray(array);
				Utils.logMessage("d", "array value",
						"=" + Arrays.toString(recommList));
				JSONObject requestObject = buildRecommendRequest(userId,
						companyId, contentId, recommList);
				Utils.logMessage("d", "recomm list json",
						requestObject.toString());
				result = serverClient.post(requestObject.toString(),
						"Community.aspx",
						276);
			} catch (Exception e) {
				Utils.logError(9086,
						"Error in " + "SetRecommendAsync"
								+ " UserListActivity :"
								+ "Community.aspx" + e.toString(),
						AppState.getInstance().getDeviceId(UserListActivity.this),
						UserListActivity.this, e);

			}

			// On an exception the result stays "", which lacks the success text, so onPostExecute
			// shows the error dialog.
			return result;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			commentProgress.setVisibility(View.VISIBLE);

		}

		@Override
		public void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				if (commentProgress.getVisibility() == View.VISIBLE) {
					commentProgress.setVisibility(View.GONE);
				}
				// Success is a substring match on the raw reply, so only the exact text
				// "success":"1" counts. For example, recommendCount 3 builds the success string
				// plus " 3 " plus the plural users string.
				if (result.contains("\"success\":\"1\"")) {
					String msg = "";
					String successMsg = getResources().getString(
							R.string.recommend_successfull);
					String user = getResources().getString(R.string.user);
					String users = getResources().getString(R.string.users);
					if (recommendCount > 1) {
						msg = successMsg + " " + recommendCount + " " + users;
					} else {
						msg = successMsg + " " + recommendCount + " " + user;
					}
					DialogHelper.showDialog(UserListActivity.this,
							getResources().getString(R.string.done), msg,
							11, 0, false, "");
					// Closes the screen with a slide-out-right exit animation right after showing
					// the success dialog.
					overridePendingTransition(0,
							com.cysaro.wipro.R.anim.slide_out_right);
					finish();
				} else {
					DialogHelper
							.showDialog(UserListActivity.this,
									getResources().getString(R.string.error),
									getResources()
											.getString(
													R.string.recommendation_unsuccessfull),
									11, 0, false, "");
				}
			} catch (Exception e) {
				Utils.logError(
						9086,
						"Error in PostExecute " + "SetRecommendAsync"
								+ " UserListActivity :"
								+ "Community.aspx" + e.toString(),
						AppState.getInstance().getDeviceId(UserListActivity.this),
						UserListActivity.this, e);
			}

		}
	}

	/**
	 * Animates nothing but layout requests and hides the view on the last frame. The duration is
	 * the height in pixels divided by density, one millisecond per density-independent unit: 300
	 * px at density 2 gives 150 ms.
	 */
	public static void collapseView(final View v) {
		final int initialHeight = v.getMeasuredHeight();

		Animation a = new Animation() {
			@Override
			public void applyTransformation(float interpolatedTime,
					Transformation t) {

				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration((int) ((initialHeight) / v.getContext().getResources()
				.getDisplayMetrics().density));
		v.startAnimation(a);
	}

}
