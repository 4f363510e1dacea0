/*
 * Shows the comments and likes of one post as a full-screen dialog panel with two sections, and
 * returns the updated counts to the screen that opened it. onCreate reads the post and count
 * extras, binds and sizes the views, wires the click handlers, and starts background
 * CommentsRequestTask calls for "getLikes" and "getComments". The task's onPostExecute feeds
 * server rows into CommentsAdapter.addComment and populateLikes. Like toggles are sent through
 * Utils.startSubmitTask, and the resulting broadcast is handled by LikesUpdateReceiver, which is
 * registered in onResume and unregistered in onDestroy. All of these share the comments and likes
 * lists and the likesCount and commentsCount strings, and buildResult copies those strings into
 * the activity result on close or back.
 */
package com.cysaro.dronalite.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.EditTextBackEvent;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LikesCommentsVO;
import com.cysaro.wipro.R;

import dhq__.data.DownloadDatabase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import dhq__.images.ImageLoader;
import shared.listeners.ImeBackListener;
import app.net.ApiClient;
import dhq__.core.AppState;
import app.ui.ViewBinder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class CommentsDialogThemeActivity extends AbstractAppPauseActivity implements ImeBackListener {
	/**
	 * Display size cached by the last layoutPortrait or layoutLandscape call; onImeBack reuses it
	 * to restore the panel, so it stays 0 until one of those methods has run.
	 */
	private int screenHeight;
	private int screenWidth;
	/**
	 * The counts are kept as decimal strings from the intent extras and are parsed with
	 * Integer.parseInt wherever they are compared or returned; a non-numeric value throws
	 * NumberFormatException at each parse.
	 */
	private String postId, userId, channelId, likesCount = "0",
			commentsCount = "0", listItemPosition;
	private Typeface typeface;
	private RelativeLayout closeSection, closeLikesSection,
			commentCountSection, sendCommentSection, emojiButton, 
			topBarLikesLayout, worthItSection, likesLayout,commentsLayout,topBarCommentSection,
			topBar,commentsSection,fullScreenLayout,writeCommentSection;
	private FrameLayout emojiContainer;
	private ApiClient apiClient;
	private static final String logTag = CommentsDialogThemeActivity.class.getSimpleName();
	SharedPreferences pauseResumePrefs;
	/**
	 * comments backs CommentsAdapter and likes backs LikesAdapter; both are changed only on the
	 * main thread, from click handlers, onPostExecute and runnables posted to handler.
	 */
	ArrayList<LikesCommentsVO> comments, likes;
	EditText commentInput;
	private TextView commentsCountText,likesCountText,worthItText,firstCommentHint,firstLikeHint;
	String worthItToken = "";
	boolean  fromNotifications = false;
	private GifImageView progressGif;
	private CommentsAdapter commentsAdapter;
	private ListView commentsListView,likesListView;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * LikesUpdateReceiver run on the UI thread.
	 */
	private Handler handler = new Handler();
	private LikesUpdateReceiver likesReceiver;
	private String notificationType = "";
	/**
	 * Holds the most recent task started by the top-bar switch to likes or by the send button.
	 */
	private CommentsRequestTask likesTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The whole setup sits in one try; any exception is logged as error 9079, and the steps
		// after the failing line are skipped.
		try {
			super.onCreate(savedInstanceState);
			apiClient = new ApiClient(this);
			
			// requestFeature must run before setContentView further down, otherwise Android throws
			// an AndroidRuntimeException.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			comments = new ArrayList<LikesCommentsVO>();
			AppState.getInstance().getMetaVO().getApplicationVO();
			
			/* in case of tablet, do not fix in portrait layout */
			if (!(getResources().getBoolean(R.bool.isTablet))) {
				/* force layout always to be portrait */
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} 
			
			// Only created here; it starts receiving once registerLikesReceiver runs in onResume.
			this.likesReceiver = new LikesUpdateReceiver();

			// Missing keys make getString return null, so each field can be null after this block
			// even though the counts default to "0".
			if (getIntent().getExtras() != null) {
				getIntent().getExtras().getString("title");
				userId = getIntent().getExtras().getString("uid");
				postId = getIntent().getExtras().getString("cid");
				channelId = getIntent().getExtras().getString("channel_id");
				likesCount = getIntent().getExtras().getString("likesCount");
				commentsCount = getIntent().getExtras().getString("commentsCount");
				listItemPosition = getIntent().getExtras().getString("listItemPosition");
				fromNotifications = getIntent().getExtras().getBoolean("fromNotifications", false);
				
				try {
					notificationType = getIntent().getExtras().getString("notificationType");
				}catch(Exception e ) {
				}
				
				// Normalised to "" so the equals checks that pick the notification section cannot
				// throw on a missing extra.
				if(notificationType == null) {
					notificationType = "";
				}
			}
			
			/**
			 * Set layout for the activity.
			 **/
			setContentView(R.layout.dialog_comments);
			
			topBar = findViewById(R.id.topBar);
			topBarLikesLayout = findViewById(R.id.topBarLikesLayout);
			writeCommentSection = findViewById(R.id.writeCommentSection);
			likesLayout = findViewById(R.id.likesLayout);
			commentsLayout = findViewById(R.id.commentsLayout);
			topBarCommentSection = findViewById(R.id.topbarCommentSection);
			commentsSection = findViewById(R.id.commentsSection);
			
			worthItSection = findViewById(R.id.worthItSection);
			commentsCountText = findViewById(R.id.topbarcommentscount_tv);
			likesCountText = findViewById(R.id.topbarLikes);
			firstCommentHint = findViewById(R.id.beFirstToWriteComment);
			firstLikeHint = findViewById(R.id.beFirstToLike);
			
			// The hints appear only for a zero or negative count, and the comment hint is
			// suppressed when opened from a notification; an unparsable count is logged and leaves
			// both hints as the layout defines them.
			try {
				if(Integer.parseInt(commentsCount) <= 0 && !fromNotifications) {
					firstCommentHint.setVisibility(View.VISIBLE);
				}
				
				if(Integer.parseInt(likesCount) <= 0) {
					firstLikeHint.setVisibility(View.VISIBLE);
				}
			} catch(NumberFormatException nfe) {
				Utils.logException(nfe, "onCreate",logTag);
				
			}
			worthItText = findViewById(R.id.txtWorthIt);
			
			closeSection = findViewById(R.id.inside_downloadSection);
			closeLikesSection = findViewById(R.id.closeSection_likesLayout);
			sendCommentSection = findViewById(R.id.sendCommentSection);
			emojiButton = findViewById(R.id.showEmojiButton);
			emojiContainer = findViewById(R.id.emojicons);
			commentCountSection = findViewById(R.id.comment_count_section);
			fullScreenLayout = findViewById(R.id.fullScreen);
			commentsListView = findViewById(R.id.listViewComments);
			likesListView = findViewById(R.id.listViewLikes);
			progressGif = findViewById(R.id.progressbar);
			commentInput = findViewById(R.id.txtComment);
			((EditTextBackEvent) commentInput).setOnImeBackListener(this);
			
			ImageView emojiloadingProgressBar = findViewById(R.id.emojiLoadingProgressBar);
			
			// Tablets size the panel for their current orientation, while phones are locked to
			// portrait yet sized with layoutLandscape, which gives them the 8% bar heights.
			if (getResources().getBoolean(R.bool.isTablet)) {
				/*
				 * if we are in tablet mode, we might be in landscape or
				 * portrait setting, so handle it accordingly.
				 */
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					layoutLandscape();
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					layoutPortrait();
				}
			} else {
				/*
				 * we are not in tablet mode, so force it to portrait mode.
				 */
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				layoutLandscape();
			}
			
			if(commentsListView.getAdapter() != null) {
				commentsListView.setSelection(comments.size());
				((BaseAdapter) commentsListView.getAdapter()).notifyDataSetChanged();
			}
			// Created now but attached to commentsListView only when the first comment arrives,
			// either from the server or typed locally, so an empty post keeps the hint showing.
			commentsAdapter = new CommentsAdapter();
			
			/** Setting button backgrounds */
			closeSection.setBackgroundResource(R.drawable.button_pressed);
			closeLikesSection.setBackgroundResource(R.drawable.button_pressed);
			commentCountSection.setBackgroundResource(R.drawable.button_pressed);
			sendCommentSection.setBackgroundResource(R.drawable.button_pressed);
			emojiButton.setBackgroundResource(R.drawable.button_pressed);
			commentsSection.setBackgroundResource(R.drawable.button_pressed);
			topBarCommentSection.setBackgroundResource(R.drawable.button_pressed);
			worthItSection.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
			commentsCountText.setTypeface(ListActivity.lightFont);
			Utils.logMessage("d", "comments count=", "=" + commentsCount);
			// The count is concatenated directly with the resource suffix, so "3" produces "3"
			// followed by the text of CommentsDialog_comments.
			commentsCountText.setText(commentsCount + getResources().getString(R.string.CommentsDialog_comments));
			likesCountText.setTypeface(ListActivity.lightFont);
			worthItText.setTypeface(ListActivity.lightFont);
			firstCommentHint.setTypeface(ListActivity.lightFont);
			firstLikeHint.setTypeface(ListActivity.lightFont);
			commentInput.setTypeface(ListActivity.lightCondensedFont);
			// Picks the plural resource only above one, so counts of 0 and 1 both use the singular
			// "like" text.
			if(Integer.parseInt(likesCount) > 1) {
				likesCountText.setText(likesCount + " " + getResources().getString(R.string.worth_its));
			} else {
				likesCountText.setText(likesCount + " " + getResources().getString(R.string.like));
			}
			worthItSection.setClickable(false);
			@SuppressWarnings("unused")
			CommentsRequestTask cmtsTask = (CommentsRequestTask) new CommentsRequestTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId,"getLikes");
			
			// The locally stored like state sets the button label and the current item's fav flag,
			// and that flag later decides whether the worth-it click sends "1" or "0".
			if(DownloadDatabase.getInstance().isLiked(postId)) {
				worthItText.setText(getApplicationContext().getResources().getString(R.string.undo));
				AppState.getInstance().getCurrentItem().setFav(true);
			} else {
				worthItText.setText(getApplicationContext().getResources().getString(R.string.worth_it));
				AppState.getInstance().getCurrentItem().setFav(false);
			}
			
			/*
			 * if we are coming from a notification, show the matching layout
			 */
			if(notificationType.equals("COMMENT_KF")) {
				commentsLayout.setVisibility(View.VISIBLE);
			} else if(notificationType.equals("LIKE_KF")) {
				likesLayout.setVisibility(View.VISIBLE);
			}
			
			/**
			 * When the user touches the edit text, resize the window and hide
			 * the emoji container.
			 */
			commentInput.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					resizeWindowAndRefresh();
					emojiContainer.getLayoutParams().height = 1;
					emojiContainer.setVisibility(View.INVISIBLE);
					return false;
				}
			});
			
			/**
			 * click listener for the close button of the likes layout
			 */
			ViewBinder.setOnClickListener(closeLikesSection, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buildResult(RESULT_OK);
					finish();
					overridePendingTransition(0, R.anim.zoom_out);
				}
			});
			
			/** Click listener for the close button */
			ViewBinder.setOnClickListener(closeSection, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buildResult(RESULT_OK);
					finish();
					overridePendingTransition(0, R.anim.zoom_out);
				}
			});
			
			ViewBinder.setOnClickListener(commentCountSection, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			
			/**
			 * switching from comments layout to likes
			 */
			ViewBinder.setOnClickListener(topBarCommentSection, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commentsLayout.setVisibility(View.GONE);
					likesLayout.setVisibility(View.VISIBLE);
					
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
						
						if(Integer.parseInt(likesCount) > 0) {
							firstLikeHint.setVisibility(View.GONE);
						}
					} catch(Exception exp) {
					}
					
					likesLayout.setAnimation(AnimationUtils.loadAnimation(CommentsDialogThemeActivity.this, R.anim.slide_in_left));
					// Likes are fetched again only while likesListView has no adapter, which is
					// the case until populateLikes or the receiver attaches a LikesAdapter.
					if (likesListView.getAdapter() == null) {
						likesTask = (CommentsRequestTask) new CommentsRequestTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, postId,"getLikes");
					} else {
						commentsAdapter.notifyDataSetChanged();
					}
				}
			});
			
			/**
			 * moving back from likes to comments
			 */
			ViewBinder.setOnClickListener(commentsSection, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					firstCommentHint.setVisibility(View.GONE);
					
					try {
						if(comments.size() <= 0) {
							firstCommentHint.setVisibility(View.VISIBLE);
						}
					} catch(Exception exp) {
					}
					
					likesLayout.setVisibility(View.GONE);
					likesLayout.setAnimation(AnimationUtils.loadAnimation(CommentsDialogThemeActivity.this, R.anim.slide_out_right));
					commentsLayout.setVisibility(View.VISIBLE);
				}
			});
			
			/**
			 * worth it button from likes view
			 */
			ViewBinder.setOnClickListener(worthItSection,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							worthItToken = DownloadDatabase.getInstance().getToken(AppState.getInstance().getDeviceId(getApplicationContext()));
							
							Utils.logMessage("d", "is fav==","=="+ AppState.getInstance().getCurrentItem().isFav());
							
							progressGif.setVisibility(View.VISIBLE);
							
							if(firstLikeHint.getVisibility() == View.VISIBLE) {
								firstLikeHint.setVisibility(View.GONE);
							}
							
							if(!AppState.getInstance().getCurrentItem().isFav()) {
								Utils.startSubmitTask(CommentsDialogThemeActivity.this, postId, userId, channelId ,"1", "setLike");
							} else if(AppState.getInstance().getCurrentItem().isFav()){
								Utils.startSubmitTask(CommentsDialogThemeActivity.this, postId, userId, channelId ,"0", "setLike");
							}
						}
					}
					);
			
			/**
			 * click listener to send a comment from comments section
			 */
			ViewBinder.setOnClickListener(sendCommentSection, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String userProfileImageUrl = null;
					String userProfileResId = "";
					
					try {
						userProfileImageUrl = AppState.getInstance().getMetaVO().getUserVO().getUser_profile_image();
						int startIndex = userProfileImageUrl.lastIndexOf('/');

						userProfileResId = userProfileImageUrl.substring(startIndex + 1);
					} catch (Exception exp) {
						userProfileImageUrl = "default_profile";
					}
					
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
					} catch(Exception exp) {
						
					}
					
					// Blank input, or no permitted data connection according to
					// Utils.canUseSeamlessData, does nothing and keeps the typed text.
					if (!commentInput.getText().toString().trim().equals("") && Utils.canUseSeamlessData(getApplicationContext())) {
						LikesCommentsVO commentvo = new LikesCommentsVO();
						String usercomment = commentInput.getText().toString();
						// Both branches build the same row, but the empty-list branch first
						// attaches commentsAdapter because the list view has no adapter before the
						// first comment.
						if (comments.size() != 0) {
							commentvo.setUser_comment(usercomment);
							try {
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date date = new Date();
								String currentDateTime = formatter.format(date);
								commentvo.setUser_profile_url(userProfileImageUrl);
								commentvo.setUser_id(userProfileResId);
								commentvo.setComment_id("");
								commentvo.setComment_date(currentDateTime);
								// The stored date ends up as "now", which getView shows as the
								// one-second-ago text instead of parsing a timestamp.
								commentvo.setComment_date("now");
							} catch (Exception exp) {
								commentvo.setComment_date("");
							}
							commentvo.setComment_by_user(AppState.getInstance().getMetaVO().getUserVO().getName());
							commentsAdapter.addComment(commentvo);
							commentsListView.setSelection(comments.size());
						} else {
							commentsListView.setAdapter(commentsAdapter);
							commentvo.setUser_comment(usercomment);
							commentvo.setComment_id("");
							try {
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date date = new Date();
								String currentDateTime = formatter.format(date);
								commentvo.setComment_date(currentDateTime);
								commentvo.setComment_date("now");
							} catch (Exception exp) {
								commentvo.setComment_date("");
							}

							commentvo.setComment_by_user(AppState.getInstance().getMetaVO().getUserVO().getName());
							commentvo.setUser_profile_url(userProfileImageUrl);
							commentvo.setUser_id(userProfileResId);
							commentsAdapter.addComment(commentvo);
							commentsListView.setSelection(comments.size());
						}
						/* update comment count here */
						DataVO datavo = null;
						datavo = DownloadDatabase.getInstance().getDataVO(postId);
						if(datavo!=null)
						{
							Utils.logMessage("d", "if datavo not null",""+ datavo.toString());
							Utils.logMessage("d", "currentcomments", "=" + datavo.getComments());
							
							datavo.setComments(datavo.getComments() + 1);
							
							DownloadDatabase.getInstance().saveDataVO(postId,datavo);
						}
						 // Three parameters make the task add the text as user_comment under the
						 // "addComment" type.
						 likesTask = (CommentsRequestTask) new CommentsRequestTask()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId, "addComment", usercomment);
						commentInput.setText("");
						// Raises the count string that buildResult returns, for example "4"
						// becomes "5"; addComment has already updated the visible label from the
						// list size.
						int tempCmtCount = Integer.parseInt(commentsCount) + 1;
						commentsCount = Integer.toString(tempCmtCount);
						onEmojiPanelToggled();
					}
				}
			});
			
			ViewBinder.setOnClickListener(emojiButton, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onEmojiPanelToggled();
				}
			});
			
			// Used by both adapters for the row text, and loaded before either adapter can be
			// attached to a list.
			typeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
			likes = new ArrayList<LikesCommentsVO>();
			
			// Comments request; each returned row is appended through commentsAdapter.addComment
			// in onPostExecute.
			@SuppressWarnings("unused")
			CommentsRequestTask cmtsCount= (CommentsRequestTask) new CommentsRequestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId,"getComments");

			// Auto scroll the listview to bottom
			commentsListView.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	commentsListView.setSelection(commentsListView.getCount());
			    }
			}, 500L);
			
			/**
			 * zooming animation on the activity.
			 */
			overridePendingTransition(R.anim.zoom_in, 0);
			
			/**
			 * Setting fullscreen mode
			 */
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Each later call ORs its flag into the value already set, so fullscreen,
			// layout-fullscreen and layout-stable all end up applied together.
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			
			/* hide action bar if present */
			final ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		} catch(Exception exp) {
			Utils.logError(9079, (new StringBuilder()).append("Error in CommentsDialogThemeActivity:").append(exp.toString()).toString(),
					AppState.getInstance().getDeviceId(CommentsDialogThemeActivity.this), CommentsDialogThemeActivity.this, exp);
		}
	}

	private void onEmojiPanelToggled() {
	}
	
	/**
	 * Portrait sizing makes the bars 5% of the screen height and the buttons square at that size,
	 * so a height of 1920 gives 96 px; the panel is the screen width minus 60 density-scaled units
	 * wide and 1920 / 1.8 = 1066 px high.
	 */
	private void layoutPortrait() {
		
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		topBar.getLayoutParams().height = (int) (screenHeight * 0.05);
		topBarLikesLayout.getLayoutParams().height = (int) (screenHeight * 0.05);
		writeCommentSection.getLayoutParams().height = (int) (screenHeight * 0.05);
		worthItSection.getLayoutParams().height=(int) (screenHeight * 0.05);
		
		closeSection.getLayoutParams().width = (int) (screenHeight * 0.05);
		closeLikesSection.getLayoutParams().width = (int) (screenHeight * 0.05);
		sendCommentSection.getLayoutParams().width = (int) (screenHeight * 0.05);
		emojiButton.getLayoutParams().width = (int) (screenHeight * 0.05);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressGif.getLayoutParams();
		
		// The progress animation sits 20 density-scaled units above the bottom bar.
		params.setMargins(0, 0, 0, (int) (screenHeight * 0.05) + Utils.scaleForDensity(this, 20));
		progressGif.setLayoutParams(params);
		
		commentsSection.getLayoutParams().width = (int) (screenHeight * 0.05);
		
		fullScreenLayout.getLayoutParams().width = screenWidth - Utils.scaleForDensity(this, 60);
		fullScreenLayout.getLayoutParams().height = (int) (screenHeight/1.8);
	}

	/**
	 * Landscape sizing uses 8% of the height for bars and square buttons, so a height of 1080
	 * gives 86 px, with the same panel width rule and a height of 1080 / 1.8 = 600 px.
	 */
	private void layoutLandscape() {
		
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		topBar.getLayoutParams().height = (int) (screenHeight * 0.08);
		topBarLikesLayout.getLayoutParams().height = (int) (screenHeight * 0.08);
		writeCommentSection.getLayoutParams().height = (int) (screenHeight * 0.08);
		worthItSection.getLayoutParams().height=(int) (screenHeight * 0.08);
		
		closeSection.getLayoutParams().width = (int) (screenHeight * 0.08);
		closeLikesSection.getLayoutParams().width = (int) (screenHeight * 0.08);
		sendCommentSection.getLayoutParams().width = (int) (screenHeight * 0.08);
		emojiButton.getLayoutParams().width = (int) (screenHeight * 0.08);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressGif.getLayoutParams();
		params.setMargins(0, 0, 0, (int) (screenHeight * 0.08) + Utils.scaleForDensity(this, 20));
		progressGif.setLayoutParams(params);
		
		commentsSection.getLayoutParams().width = (int) (screenHeight * 0.08);
		fullScreenLayout.getLayoutParams().width = screenWidth - Utils.scaleForDensity(this, 60);
		fullScreenLayout.getLayoutParams().height = (int) (screenHeight / 1.8);
	}

	/**
	 * Setting up the layout based on the orientation of the device
	 **/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Only landscape and portrait resize the panel; any other orientation value leaves the
		// current sizes.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			/** Landscape mode of the device */
			layoutLandscape();

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			/** Portrait mode of the device **/
			layoutPortrait();
		}
	}

	/**
	 * On back press set the result and close the screen
	 **/
	@Override
	public void onBackPressed() {
		// With a pending registration, the flag is cleared and the screen closes without building
		// a result; otherwise the counts are returned as on the close buttons.
		if (Utils.isRegistrationPending) {
			Utils.isRegistrationPending = false;
			finish();
		} else {
			buildResult(RESULT_OK);
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		Utils.sendAppTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	/**
	 * Activity Lifecycle onResume.
	 **/
	@Override
	protected void onResume() {
		// Keeps the keyboard hidden when the screen returns, so the comment box does not open it
		// by itself.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Utils.initAppTimer();
		// Registration happens on each resume, and the only matching unregister call is in
		// onDestroy.
		registerLikesReceiver();

		/* restore preferences */
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		Utils.onAppResumed(this, pauseResumePrefs);		
		
		/* call the super implementation */
		super.onResume();
	}
	
	/** Build an intent and set it as the activity result */
	private void buildResult(int resultCode) {

		Intent intent = getIntent();
		intent.putExtra("listItemPos", listItemPosition);
		int commentCountInt = 0;
		try {
			// If commentsCount does not parse, the commentsCount extra is left out and the current
			// item keeps its old comment count.
			commentCountInt = Integer.parseInt(commentsCount);
			intent.putExtra("commentsCount", commentCountInt);
			AppState.getInstance().getCurrentItem().setComments(commentCountInt);
		} catch(NumberFormatException nfe) {
			
		}
		
		int likesCountInt = 0;
		try {
			likesCountInt = Integer.parseInt(likesCount);
			AppState.getInstance().getCurrentItem().setLikes(likesCountInt);
			intent.putExtra("likesCount", likesCountInt);
		} catch(NumberFormatException nfe) {
			// An unparsable likes count is still returned, as 0, so the caller always finds a
			// likesCount extra.
			intent.putExtra("likesCount",likesCountInt);
		}
		
		// The result is always set with code 11, along with the intent built above.
		setResult(11, intent);
	}

	/**
	 * BroadcastClass to handle any action which can impact the likes and views.
	 */
	
	private class LikesUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			try {
				if (intent.getAction().equals("action_update_likes_views")) {
					// The new count comes from an int nested in a Bundle under the "bundle" extra;
					// a missing bundle throws and is logged by the catch below.
					int likeCount = intent.getExtras().getBundle("bundle").getInt("like_count");
	
					// The post not being marked liked means this change was a like, so status 1 is
					// passed and the user is added to likes; otherwise status 0 is passed and the
					// user is removed.
					if(DownloadDatabase.getInstance().isLiked(postId) == false) {
						Utils.updateLikesAndViews(context, postId, 1, likeCount);
						Handler handler = CommentsDialogThemeActivity.this.getHandler();
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								progressGif.setVisibility(View.GONE);
								boolean needToUpdateLike = true;
								// Matches the current user by uid, ignoring case and surrounding
								// spaces of the stored id, so a like already loaded from the
								// server is not added twice.
								for(int i=0; i < likes.size(); i++) {
									if(likes.get(i).getUser_id().trim().equalsIgnoreCase(userId)) {
										needToUpdateLike = false;
									}
								}
								
								worthItText.setText(getApplicationContext().getResources().getString(R.string.undo));

								if(needToUpdateLike) {
									LikesCommentsVO selfLikesCommentsVO = new LikesCommentsVO();
									selfLikesCommentsVO.setComment_id(userId);
									selfLikesCommentsVO.setComment_by_user(AppState.getInstance().getMetaVO().getUserVO().getName());
									selfLikesCommentsVO.setUser_id(userId);
									selfLikesCommentsVO.setUser_profile_url(AppState.getInstance().getMetaVO().getUserVO().getUser_profile_image());
									likes.add(selfLikesCommentsVO);
									
									if(firstLikeHint.getVisibility() == View.VISIBLE) {
										firstLikeHint.setVisibility(View.GONE);
									}
								}
								
								if(likes.size() > 1) {
									likesCountText.setText(likes.size() +" "+ getResources().getString(R.string.worth_its));
								} else {
									likesCountText.setText(likes.size() +" "+ getResources().getString(R.string.like));
								}
								
								// likesCount follows the list size so that buildResult returns the
								// count the user sees.
								likesCount = Integer.toString(likes.size());
								
								// An attached adapter is refreshed in place; the first like on an
								// empty post attaches a new LikesAdapter instead.
								if(likesListView.getAdapter() != null) {
									((BaseAdapter) likesListView.getAdapter()).notifyDataSetChanged();
									likesListView.setSelection(likes.size());
								} else {
									likesListView.setAdapter(new LikesAdapter());
								}
							}
						});
					} else if(DownloadDatabase.getInstance().isLiked(postId) == true){
						Utils.updateLikesAndViews(context, postId, 0, likeCount);
						Handler handler = CommentsDialogThemeActivity.this.getHandler();
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								progressGif.setVisibility(View.GONE);
								worthItText.setText(getApplicationContext().getResources().getString(R.string.worth_it));
								for(int i=0; i < likes.size(); i++) {
									if(likes.get(i).getUser_id().trim().equalsIgnoreCase(userId)) {
										likes.remove(i);
									}
								}
								
								if(likes.size() > 1) {
									likesCountText.setText(likes.size() +" "+ getResources().getString(R.string.worth_its));
								} else {
									likesCountText.setText(likes.size() +" "+ getResources().getString(R.string.like));
								}
								
								likesCount = Integer.toString(likes.size());
								
								// Removing the last like shows the be-first hint again.
								if(likes.size() <= 0) {
									firstLikeHint.setVisibility(View.VISIBLE);
								}
								
								if(likesListView.getAdapter() != null) {
									((BaseAdapter) likesListView.getAdapter()).notifyDataSetChanged();
								} else {
									likesListView.setAdapter(new LikesAdapter());
								}
							}
						});
					}
				}
	
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					CommentsDialogThemeActivity.this.finish();
				}
			} catch (Exception exp) {
				Utils.logError(9079,  (new StringBuilder()).append("Error in onReceive CommentsDialogThemeActivity:").append(exp.toString()).toString(), 
						AppState.getInstance().getDeviceId(CommentsDialogThemeActivity.this), CommentsDialogThemeActivity.this, exp);
			}
		}
	}

	private void registerLikesReceiver() {
		IntentFilter intFilt = new IntentFilter();
		// Priority 1 is set on the filter passed to Utils.registerLocalReceiver.
		intFilt.setPriority(1);

		intFilt.addAction("action_update_likes_views");
		intFilt.addAction("action_update_likes_views_on_list");
		intFilt.addAction("finish_all_activities_close_app");
		Utils.registerLocalReceiver(this, intFilt, likesReceiver);
	}
	
	@SuppressLint("InflateParams")
	private class CommentsAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CommentsAdapter() {
			inflater = LayoutInflater.from(CommentsDialogThemeActivity.this);
			new ImageLoader(CommentsDialogThemeActivity.this);
		}

		public void addComment(LikesCommentsVO commentMsg) {
			try {
				comments.add(commentMsg);
				notifyDataSetChanged();
				// The label is rebuilt from the list size rather than commentsCount, so after
				// loading five server comments it reads "5" with the suffix.
				commentsCountText.setText(comments.size() + getResources().getString(R.string.CommentsDialog_comments));
				
				if(firstCommentHint.getVisibility() == View.VISIBLE) {
					firstCommentHint.setVisibility(View.GONE);
				}
			}
			catch (Exception e) {
				Utils.logException(e, "onPostExecute",logTag);

			}
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			try {
				LikesCommentsVO commentsInfo = (LikesCommentsVO) getItem(position);
				// Each call inflates a fresh row and does not reuse convertView.
				convertView = inflater.inflate(R.layout.comments_item_layout, null);
				TextView userName_commentText = (TextView) convertView.findViewById(R.id.user_commentText);
				TextView hoursAgoText = (TextView) convertView.findViewById(R.id.hoursAgo);
				View listSeperatorView = convertView.findViewById(R.id.listSeperator);
				// Only the last row hides its separator line.
				if(position == comments.size()-1)
				{
					listSeperatorView.setVisibility(View.GONE);
				}
				
				ImageThumbLayout commmentsImageIcon = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
				RelativeLayout imageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
				
				// The icon is 64 density-scaled units minus 20 px, so at density 2 it is 128 - 20
				// = 108 px square.
				int imageSize = Utils.scaleForDensity(CommentsDialogThemeActivity.this, 64);
				
				commmentsImageIcon.getLayoutParams().width = imageSize - 20;
				commmentsImageIcon.getLayoutParams().height = imageSize - 20;
				imageLayout.getLayoutParams().width = imageSize - 20;
				imageLayout.getLayoutParams().height = imageSize - 20;
				commmentsImageIcon.setVisibility(View.VISIBLE);
				
				userName_commentText.setTypeface(typeface);
				hoursAgoText.setTypeface(typeface);
				
				// A null, empty or "now" date shows "1" followed by the One_sec_ago text; any
				// other value is passed to Utils.getTimeAgo.
				if(commentsInfo.getComment_date() == null || commentsInfo.getComment_date().length() <= 0 || commentsInfo.getComment_date().equalsIgnoreCase("now")) {
					hoursAgoText.setText("1"+ getResources().getString(R.string.One_sec_ago) );	
				}else {
					hoursAgoText.setText(Utils.getTimeAgo(CommentsDialogThemeActivity.this, commentsInfo.getComment_date()));
				}
				
				SpannableString userName = null;
				
				try {
					// Comment text is URL-decoded as UTF-8, so "hi%20there" and "hi+there" both
					// show as "hi there"; a malformed escape such as "%zz" throws
					// IllegalArgumentException and the raw text is shown.
					String usercommentDecoded = URLDecoder.decode(commentsInfo.getUser_comment(), Xml.Encoding.UTF_8.name() );

					userName = new SpannableString(commentsInfo.getComment_by_user() + " : " + usercommentDecoded);
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					userName = new SpannableString(commentsInfo.getComment_by_user() + " : " + commentsInfo.getUser_comment());
				}
				
				// Only the name prefix before " : " is made bold.
				if (commentsInfo.getComment_by_user()!=null)
					userName.setSpan(new StyleSpan(Typeface.BOLD), 0,commentsInfo.getComment_by_user().length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				userName_commentText.setText(userName);
				
				// An empty or "NA" URL, in any case, shows the default picture; anything else is
				// loaded by Glide with the default as placeholder and centre-cropped.
				if(!commentsInfo.getUser_profile_url().equalsIgnoreCase("") && !commentsInfo.getUser_profile_url().equalsIgnoreCase("NA")) {
					DrawableTypeRequest<String> imageRequest = Glide.with(CommentsDialogThemeActivity.this).load(commentsInfo.getUser_profile_url());
					imageRequest.placeholder(R.drawable.default_profile);
					imageRequest.into(commmentsImageIcon);
					commmentsImageIcon.setAdjustViewBounds(true);
					commmentsImageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				else {
					commmentsImageIcon.setImageResource(R.drawable.default_profile);
				}
				
				/**
				 * Click Listener if the User clicks on the comment box.
				 */
				ViewBinder.setOnClickListener(convertView, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			catch(Exception ex) {
				Utils.logException(ex, "getView", getTag());
			}
			
			return convertView;
		}
	}

	@SuppressLint("InflateParams")
	public class LikesAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public LikesAdapter() 
		{
			inflater = LayoutInflater.from(CommentsDialogThemeActivity.this);
			new ImageLoader(CommentsDialogThemeActivity.this);
		}

		@Override
		public int getCount() {
			return likes.size();
		}

		@Override
		public Object getItem(int position) {
			return likes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				LikesCommentsVO likesInfo = (LikesCommentsVO) getItem(position);
				convertView = inflater.inflate(R.layout.comments_item_layout,null);
				TextView userName_commentText = (TextView) convertView.findViewById(R.id.user_commentText);
				TextView hoursAgoText = (TextView) convertView.findViewById(R.id.hoursAgo);
				RelativeLayout commentSection = (RelativeLayout) convertView.findViewById(R.id.commentSection);
				hoursAgoText.setVisibility(View.GONE);
				convertView.findViewById(R.id.listSeperator);
				
				ImageThumbLayout likesImageIcon = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
				RelativeLayout imageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
				
				// New layout params replace the row's own, centring the text vertically to the
				// right of the picture.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.RIGHT_OF, R.id.imageLayout);
				
				commentSection.setLayoutParams(params);
				commentSection.setPadding(Utils.scaleForDensity(CommentsDialogThemeActivity.this, 10), 0, 0, Utils.scaleForDensity(CommentsDialogThemeActivity.this, 10));
				
				int imageSize = Utils.scaleForDensity(CommentsDialogThemeActivity.this, 64);
				
				likesImageIcon.getLayoutParams().width = imageSize - 20;
				likesImageIcon.getLayoutParams().height = imageSize - 20;
				imageLayout.getLayoutParams().width = imageSize - 20;
				imageLayout.getLayoutParams().height = imageSize - 20;
				likesImageIcon.setVisibility(View.VISIBLE);
				
				userName_commentText.setTypeface(typeface);
				hoursAgoText.setTypeface(typeface);
				
				// A null user name throws here; the catch below logs it and returns the partly
				// filled row.
				SpannableString userName = new SpannableString(likesInfo.getComment_by_user());
				userName.setSpan(new StyleSpan(Typeface.BOLD), 0,
						likesInfo.getComment_by_user().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				userName_commentText.setText(userName);
				
				if(!likesInfo.getUser_profile_url().equalsIgnoreCase("") && !likesInfo.getUser_profile_url().equalsIgnoreCase("NA")) {
					DrawableTypeRequest<String> imageRequest = Glide.with(CommentsDialogThemeActivity.this).load(likesInfo.getUser_profile_url());
					imageRequest.placeholder(R.drawable.default_profile);
					imageRequest.into(likesImageIcon);					
					likesImageIcon.setAdjustViewBounds(true);
					likesImageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				else {
					likesImageIcon.setImageResource(R.drawable.default_profile);
				}
				
				/**
				 * Click Listener if the User clicks on the comment box.
				 **/
				ViewBinder.setOnClickListener(convertView, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			catch(Exception ex)
			{
				Utils.logException(ex, "getView", getTag());
			}
			
			return convertView;
		}
	}

	private static String getTag()
	{
		return logTag;
	}
	
	/**
	 * Using this handler to update views from various threads.
	 */
	private Handler getHandler()
	{
		return handler;
	}
	
	@Override
	protected void onDestroy() {
		
		// Pairs with the registration made in onResume.
		Utils.unregisterReceiverSafely(this, likesReceiver);
		super.onDestroy();
	}
		
	/**
	 * Posts {"type": params[1], "data": {channel_id, uid, cid: params[0], ...}} to Community.aspx
	 * and applies any likes_list or comment_list in the reply.
	 */
	private class CommentsRequestTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String requestString = null;
			String responseJson = null;
			
			try {
				JSONObject json = new JSONObject();
				JSONObject nestedObject = new JSONObject();
				json.put("type",params[1]);

				nestedObject.put("channel_id", channelId);
				// The uid sent is read from DownloadDatabase by device id, not taken from the
				// userId extra.
				nestedObject.put("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext())));
				nestedObject.put("cid", params[0]);
				
				// Only three-parameter calls add a third field: user_comment for "addComment" and
				// like_status for any other type.
				if (params.length == 3) {
					if (params[1].equalsIgnoreCase("addComment")) {
						nestedObject.put("user_comment", params[2]);
					} else {
						nestedObject.put("like_status", params[2]);
					}
				}
				
				json.put("data", nestedObject);
				
				requestString = json.toString();
				Utils.logMessage("d","comments request",""+ json.toString());
			}
			catch (JSONException ex) {
				Utils.logException(ex, "", "");
			}
			
			if (requestString != null) {
				try {
					// Without a permitted data connection the result is the "offline" marker; a
					// JSON build failure or a failed post leaves the result null.
					if (Utils.canUseSeamlessData(CommentsDialogThemeActivity.this)) {
						String urlString = "Community.aspx";
						
						/* get the response */
						responseJson = apiClient.post(requestString, urlString,276);
						
						if (responseJson != null) {
							Utils.logMessage("d","response:", "" + responseJson);
						}
					} else {
						responseJson = "offline";
					}
				} catch (Exception ex) {
					Utils.logError(9079, (new StringBuilder()).append("Error in GetLikeCountTask CommentsDialogThemeActivity: Community.aspx  ").append(ex.toString()).toString(), AppState.getInstance().getDeviceId(CommentsDialogThemeActivity.this), CommentsDialogThemeActivity.this, ex);
					Utils.logException(ex, "", "");
				}
			}
			
			return responseJson;
		}

		@Override
		public void onPostExecute(String result) {
			try {
				// Only a response that contains likes_list or comment_list changes the screen;
				// anything else is dropped silently.
				if (result != null && !result.equalsIgnoreCase("offline")) {
					JSONObject json = new JSONObject(result);
					
					// The post's comments, oldest first, fill the comments list.
					JSONArray commentList = json.optJSONArray("comment_list");
					if (commentList != null && commentList.length() > 0) {
						// The adapter is attached only when at least one comment came back, so an
						// empty reply keeps the be-first hint visible.
						commentsListView.setAdapter(commentsAdapter);
					}
					for (int i = 0; commentList != null && i < commentList.length(); i++) {
						JSONObject item = commentList.getJSONObject(i);
						LikesCommentsVO comment = new LikesCommentsVO();
						comment.setComment_id(item.optString("comment_id"));
						comment.setUser_comment(item.optString("user_comment"));
						comment.setComment_date(item.optString("comment_date"));
						comment.setComment_by_user(item.optString("user_name"));
						comment.setUser_id(item.optString("uid"));
						comment.setUser_profile_url(item.optString("user_profile_url"));
						commentsAdapter.addComment(comment);
					}
					// After populateLikes rebuilds the list, the label and likesCount are set from
					// the server array length, for example 3 entries give "3" with the plural
					// text.
					if(json.has("likes_list")) {
						JSONArray array = json.getJSONArray("likes_list");
						
						populateLikes(array);
						if (array != null) {
							if(array.length() > 1) {
								likesCountText.setText(array.length() +" "+ getResources().getString(R.string.worth_its));
							} else {
								likesCountText.setText(array.length() +" "+ getResources().getString(R.string.like));
							}							
							
							likesCount = Integer.toString(array.length());
						}
					}
				}
			}
			catch (Exception e) {
			}
		}
	}
	
	/**
	 * Rebuilds likes from a server array of objects with like_id, user_name, uid and
	 * user_profile_url, and marks the post as liked when one entry's uid matches userId.
	 */
	public void populateLikes(JSONArray json) {
		try {
			if (json != null) {
				JSONObject jdata = null;
				LikesCommentsVO likeObj = null;

				int count = 0;
				boolean foundUserLike = false;
				likes.clear();
				while (count < json.length()) {
					jdata = json.getJSONObject(count);
					likeObj = new LikesCommentsVO();
					likeObj.setComment_id(jdata.optString("like_id"));
					likeObj.setComment_by_user(jdata.optString("user_name"));
					likeObj.setUser_id(jdata.optString("uid"));
					likeObj.setUser_profile_url(jdata.optString("user_profile_url"));

					// Skips an entry that LikesCommentsVO.equals reports as already in the list.
					if(likes.contains(likeObj) == false) {
						likes.add(likeObj);
					}
					
					if(likes.get(count).getUser_id().trim().equalsIgnoreCase(userId)) {
						foundUserLike = true;
					}
					count++;
				}

				// A like by the current user sets the favourite flag and stores like status 1 with
				// the count parsed from likesCount, or 0 if it does not parse; this runs before
				// onPostExecute updates likesCount, so with an extra of "2" and three server
				// likes, 2 is stored.
				if(foundUserLike == true) {
					AppState.getInstance().getCurrentItem().setFav(true);
					try {
						DownloadDatabase.getInstance().setLikeStatus(postId,1, Integer.parseInt(likesCount));
					} catch(Exception e) {
						DownloadDatabase.getInstance().setLikeStatus(postId,1, 0);
					}
					worthItText.setText(getApplicationContext().getResources().getString(R.string.undo));
				}

				if(likesListView.getAdapter() == null) {
					likesListView.setAdapter(new LikesAdapter());
				}else {
					((BaseAdapter) likesListView.getAdapter()).notifyDataSetChanged(); 
				}
				
				likesListView.setSelection(likes.size());
				
				// The label is raised only when the list outgrows likesCount, for example 3 loaded
				// likes against "2" gives "3" with the plural text.
				if(likes.size() > Integer.parseInt(likesCount)) {
					if(likes.size() > 1) {
						likesCountText.setText(likes.size() +" "+ getResources().getString(R.string.worth_its));
					} else {
						likesCountText.setText(likes.size() +" "+ getResources().getString(R.string.like));
					}
					
					likesCount = Integer.toString(likes.size());
				}
				
				// Any non-empty server array hides the be-first hint, even if entries were
				// skipped.
				if(json.length() > 0) {
					firstLikeHint.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			Utils.logException(e,"setLikes",logTag);
		}
	}

	/**
	 * does the work of resizing window and then refresh the layout so that any
	 * changes done will be fixed.
	 */
	private void resizeWindowAndRefresh() {
		try {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			fullScreenLayout.setLayoutParams(params);
			int width = getWindowManager().getDefaultDisplay().getWidth();
			getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			if(commentsListView.getAdapter() != null) {
				commentsListView.setSelection(comments.size());
				((BaseAdapter) commentsListView.getAdapter()).notifyDataSetChanged();
			}
		} catch(Exception exp) {
			
		}
		
	}

	@Override
	public void onImeBack(EditTextBackEvent editText, String text) {
		try {
			fullScreenLayout.getLayoutParams().width = screenWidth - Utils.scaleForDensity(this, 60);
			fullScreenLayout.getLayoutParams().height = screenHeight/2;
			commentInput.setGravity(Gravity.CENTER_VERTICAL);
			getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			if(commentsListView.getAdapter() != null) {
				commentsListView.setSelection(comments.size());
				((BaseAdapter) commentsListView.getAdapter()).notifyDataSetChanged();
			}
		} catch(Exception e) {
			Utils.logException(e, "onImeBack", logTag);
		}
		
	}
}
