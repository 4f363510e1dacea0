package com.cysaro.dronalite.activities;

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
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.SlidesVO;
import com.cysaro.wipro.R;

import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.dialog.ConfirmDialog;
import app.fragment.SlideFragment;
import app.net.ApiClient;
import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import app.ui.ViewBinder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity class for View Slide Deck content
 * @extends {@link AbstractAppPauseActivity}
 */
public class SlideDeckPagesActivity extends AbstractAppPauseActivity implements OnClickListener{
	public ViewPager pager;
	public Button previousButton, nextButton;
	public ArrayList<SlidesVO> slides = new ArrayList<SlidesVO>();
	public TextView slideCountText;
	public ConfirmDialog dialog;
	public RelativeLayout backSection, downloadSection, topBar, contentLayout;
	public ArrayList<SlideFragment>fragments;
	public int currentPosition = 0;
	public Typeface lightTypeface, boldTypeface;
	public DeleteReceiver receiver;
	public ImageView downloadIcon, closeIcon;
	public DataVO deckData = new DataVO();
	public AppVO appVO;
	public Handler handler = new Handler();
	public String cid;
	public boolean upNextAvailable=false;
	public SharedPreferences prefs;
	public Timer watchTimer;
	public volatile long watchedTime = 0;//in seconds
	public ArrayList<Integer>seenSlides = new ArrayList<Integer>();
	// Set when the exit dialog has posted the watched status, so onStop does not post it again.
	public boolean watchedPosted = false;

	//-----------------------------------------------------------------------------------------------------------------
	/** 
	 * Callback method from {@link AbstractAppPauseActivity#onCreate(Bundle)}
	 * bindViews() gets called to initialize all views
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_deck_pages);
		appVO = AppState.getInstance().getMetaVO().getApplicationVO();
		{
			ActivityHelper.setup(SlideDeckPagesActivity.this);
		}
		// Lock phones to portrait mode
		if(!getResources().getBoolean(R.bool.isTablet)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		AppSessionTracker.initialize(SlideDeckPagesActivity.this);
		
		receiver = new DeleteReceiver();
		//Initiating DeleteReceiver to get DELETE, NO DELETE and CLOSE APP broadcasts until onDestroy
		registerDownloadReceiver();
		
		//Initializing view Controls
		bindViews();
		// Must follow bindViews, which creates the typefaces and the views. setupPager also
		// depends on deckData being loaded there.
		applyTypefaces();
		setupListeners();
		// Runs last because it reads the slide list that bindViews took from AppState.
		setupPager();
				
	}
		
	/** 
	 * Callback method from {@link AbstractAppPauseActivity#onPause()}
	 */
	@Override
	public void onPause() {
		Utils.sendAppTimeSpentOnScreenSleep(SlideDeckPagesActivity.this);
		super.onPause();
	}
	/** 
	 * Callback method from {@link AbstractAppPauseActivity#onResume()}
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads cid from preferences on every resume and writes it back to AppState.
		loadCid();
		// Update delete content icon according to download status
		if(DownloadDatabase.getInstance().recordExists(cid, "saveToDownloads", "_cid")){
			if(appVO.getHeaderStyle().equalsIgnoreCase("DARK")){
				downloadIcon.setImageResource(R.drawable.delete_white);
			}else{
				downloadIcon.setImageResource(R.drawable.delete);
			}
		}else{
			if(appVO.getHeaderStyle().equalsIgnoreCase("DARK")){
				downloadIcon.setImageResource(R.drawable.download_white);
			}else{
				downloadIcon.setImageResource(R.drawable.downloads);
			}
		}
		Utils.initAppTimer();
		startWatchTimer();
		watchedPosted = false;
		prefs = getSharedPreferences("pause_resume_info_Pref", 0);
		Utils.onAppResumed(SlideDeckPagesActivity.this, prefs);
		
	}
	
	@Override
	public void onStop() {
		try{
			// Moves the live seconds into the stored total before the timer stops; resetting
			// watchedTime afterwards keeps buildWatchedJson from counting the same seconds twice.
			// For example, stored 30 plus live 12 becomes stored 42 and live 0, so time_spent is
			// posted as 42.
			if(watchTimer!=null){//Stop timer when activity is stopped
				synchronized (this) {
					saveWatchedTime();
					watchTimer.cancel();
					watchedTime=0;
				}
			}
			if(watchTimer!=null)
				watchTimer.cancel();
			
			if(Utils.isAppInForeground(this)){
				// Watched slides are posted only when Utils.isAppInForeground reports true, a
				// cid is known and the exit dialog has not posted them since the last resume.
				if(seenSlides.size()>0 && !watchedPosted){//Post Status of slides that are watched
					if(!cid.equals(""))
					new PostWatchedTask(SlideDeckPagesActivity.this).execute();
				}
			}
				
		}catch (Exception e) {
		}
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		Utils.unregisterReceiverSafely(this, receiver);
		super.onDestroy();
	}
	/**
	 * Callback method for {@link #onConfigurationChanged(Configuration)}
	 * method is fired when application changes its orientation of screen like landscape to portrait or vice versa.
	 */
	@Override
	public void onConfigurationChanged(Configuration newconfig) {
		super.onConfigurationChanged(newconfig);
		//Set landscape layout when content displays in landscape mode
		if(newconfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			setLandscapeLayout();
		}
		//Set portrait layout when content displays in portrait mode
		else if(newconfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			setPortraitLayout();
		}
	}
	
	@Override
	public void onBackPressed() {
		showExitDialog();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backSection:
			showExitDialog();
			break;
		case R.id.btnNext:
			//"Finish" on the last slide closes the deck
			if(currentPosition == slides.size()-1 && nextButton.getText().toString().equals(getResources().getString(R.string.finish))){
				showExitDialog();
				break;
			}
			pager.setCurrentItem(currentPosition+1, true);
			break;
		case R.id.btnPrevious:
			// On the first slide the previous button does nothing.
			if(currentPosition > 0){
				pager.setCurrentItem(currentPosition-1, true);
			}
			break;
		case R.id.inside_downloadSection:
			try{
				//Already downloaded: ask to delete, else save to downloads
				if(DownloadDatabase.getInstance().recordExists(cid, "saveToDownloads", "_cid")){
					DialogHelper.showDialog(SlideDeckPagesActivity.this, getResources().getString(R.string.delete_title), getResources().getString(R.string.delete_message), 177, 0, false, "");
					break;
				}
				saveToDownloads();
			}catch (Exception e) {
				Toast.makeText(SlideDeckPagesActivity.this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * {@link BroadcastReceiver} receives delete, no delete and close app broadcasts.<br>
	 * <br>Intent param value :
	 * <br>"action_delete_content" - deletes the downloaded content
	 * <br>"action_no_delete_content" - keeps the download and shows the delete icon
	 * <br>"finish_all_activities_close_app" - closes this activity
	 */
	public class DeleteReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if(intent.getAction().equals("action_delete_content")){
					removeDownload();
				}
				else if(intent.getAction().equals("action_no_delete_content")){
					//Update View on UI thread
					handler.post(new Runnable() {						
						@Override
						public void run() {
							if(appVO.getHeaderStyle().equalsIgnoreCase("DARK")){
								downloadIcon.setImageResource(R.drawable.delete_white);
							}else{
								downloadIcon.setImageResource(R.drawable.delete);
							}
						}
					});
				}
				else if(intent.getAction().equals("finish_all_activities_close_app")){
					finish();
				}
			}
			catch (Exception e) {
			}
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * This method removes the downloaded content and resets the download icon.
	 */
	public final void removeDownload() {
		//Make service call to remove download
		if(DownloadDatabase.getInstance().recordExists(cid, "saveToDownloads", "_cid"))
			Utils.startApiTask(this, "downloadContentDelete", Utils.buildDownloadDeleteJson(this, cid), "ContentDownload.aspx", 276);
		DownloadDatabase.getInstance().deleteDownload(cid);
		//Delete download
		DownloadDatabase.getInstance().deleteRecord(cid, "data", "_cid");
		//Update view on UI thread
		handler.post(new Runnable() {			
			@Override
			public void run() {
				if(appVO.getHeaderStyle().equalsIgnoreCase("DARK")){
					downloadIcon.setImageResource(R.drawable.download_white);
				}else{
					downloadIcon.setImageResource(R.drawable.downloads);
				}
			}
		});
		
	}

	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * This method will be fired when back button is pressed.<br>
	 * Opens the exit dialog, or the up next dialog when a next content is set.
	 */
	public final void showExitDialog(){
		try{
			dialog = new ConfirmDialog(this, android.R.style.Theme_Dialog);
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height =  getWindowManager().getDefaultDisplay().getHeight();
			//check up next option
			if(AppState.getInstance().getCurrentData().getUpNextCid().equalsIgnoreCase("null") || 
					AppState.getInstance().getCurrentData().getUpNextCid().equals("")) {
				/*If Up next is null, show same exit dialog
				 * with 2 buttons - Yes and No
				 */
				upNextAvailable = false;
				dialog.setup(getResources().getString(R.string.yes), getResources().getString(R.string.no), getResources().getString(R.string.exit_slides), getResources().getString(R.string.confirmation), false, width, height);
			}else {
				/*--If Up next is present, show Up next option dialog with "Start" and "Exit" buttons to start Next content.
				*/
				upNextAvailable = true;
				dialog.setup(getResources().getString(R.string.start), getResources().getString(R.string.exit_text),
						getResources().getString(R.string.start_next_content_slide_deck), getResources().getString(R.string.confirmation), false, width, height);
			}
			ViewBinder.setOnClickListener(dialog.getPositiveButton(), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Post watched status
					if(seenSlides.size()>0){//Post Status of slides that are watched
						if(!cid.equals(""))
							new PostWatchedTask(SlideDeckPagesActivity.this).execute();
					}
					watchedPosted = true;
					dialog.dismiss();
					// upNextAvailable is kept in a field because this listener runs after
					// showExitDialog has returned.
					if(upNextAvailable){
						try {
							//Setting the next content	
							AppState.getInstance().setCurrentCid(AppState.getInstance().getCurrentData().getUpNextCid());
							//----getting cidinfoPref SharedPreference variable to store cid information
							SharedPreferences prefs = getSharedPreferences("cidInfoPref", 0);
							//----store up next cid
							Utils.saveYouMightState(SlideDeckPagesActivity.this, prefs,AppState.getInstance().getCurrentData().getUpNextCid(),"",-1,null);
							
							//----setting content for up next
							if(DownloadDatabase.getInstance().recordExists(AppState.getInstance().getCurrentData().getUpNextCid(), "data", "_cid")){
								Utils.openContent(null,AppState.getInstance().getCurrentItem(), -1, SlideDeckPagesActivity.this, false);
							}
							else{
								Utils.logMessage("d", "opening content of ", "else statement");
								Utils.openContent(null, AppState.getInstance().getCurrentItem(), -1, SlideDeckPagesActivity.this, true);
							}
							// Finishes only if this activity is still on top and the next content
							// is not of type "text".
							if(Utils.getTopActivityClassName(SlideDeckPagesActivity.this).equals(SlideDeckPagesActivity.this.getClass().getName())
									&& !AppState.getInstance().getCurrentItem().getType().equalsIgnoreCase("text"))
								finish();
						}catch (Exception e) {
							Utils.logError(9087, "Error in youMightBeInterestedSection click SlideDeckPagesActivity :"+e.toString(),
									AppState.getInstance().getDeviceId(SlideDeckPagesActivity.this), SlideDeckPagesActivity.this, e);
						}																			
					}
					else{
						finish();
					}
				}
			});
			ViewBinder.setOnClickListener(dialog.getNegativeButton(), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// In up-next mode the negative button is "Exit" and closes the deck. In plain
					// mode it is "No" and only dismisses.
					if(upNextAvailable){
							finish();
					}									
				}
			});
			
			ViewBinder.setOnClickListener(dialog.getCloseButton(), new OnClickListener() {
					
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}catch(Exception e){
			
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * Called from {@link #onCreate(Bundle)}<br>
	 * Receiver is registered with intent filters DELETE, NO DELETE and CLOSE APP
	 */
	public final void registerDownloadReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		// Registered with priority 1 once; onDestroy unregisters it.
		intentFilter.setPriority(1);
		//Add filters for Delete and No delete
		intentFilter.addAction("action_delete_content");
		intentFilter.addAction("action_no_delete_content");
		intentFilter.addAction("finish_all_activities_close_app");
		Utils.registerLocalReceiver(this, intentFilter, receiver);
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * This method will save content to download by adding it in downloads in download table.
	 */
	public final void saveToDownloads(){
		//Set download date
		deckData.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		//Save download for content in download table
		DownloadDatabase.getInstance().saveDownload(cid, deckData, 0, 1);
		
		// "100" records the download as already complete, because the deck data is saved directly
		// rather than fetched.
		DownloadDatabase.getInstance().addDownload(cid,"100","false","");
		
		DownloadDatabase.getInstance().saveContent(deckData);
		DialogHelper.showDialog(SlideDeckPagesActivity.this, getResources().getString(R.string.saved_title),  getResources().getString(R.string.saved_message), 11,0, false, "");
		Utils.startApiTask(this, "saveToDb", Utils.buildSaveToDbJson(this, cid,"KB"), "ContentDownload.aspx", 276);
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * This method is used to set up listeners to all controls.
	 */
	public final void setupListeners(){
		ViewBinder.setOnClickListener(backSection, this);
		ViewBinder.setOnClickListener(previousButton, this);
		ViewBinder.setOnClickListener(nextButton, this);
		ViewBinder.setOnClickListener(downloadSection, this);
		previousButton.setClickable(false);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		downloadSection.setBackgroundResource(R.drawable.button_pressed);
		pager.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    // Disallow the touch request for parent scroll on touch of child view
			    v.getParent().requestDisallowInterceptTouchEvent(true);
			    return false;
			   }
		});
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				if(arg0 == 0){
					// On the first slide the previous button is emptied and made unclickable
					// rather than hidden.
					previousButton.setText("");
					previousButton.setClickable(false);
				}
				else{
					previousButton.setText(getResources().getString(R.string.previous));
					previousButton.setVisibility(View.VISIBLE);
					previousButton.setClickable(true);
				}
				// The last slide turns Next into Finish, which onClick checks before closing.
				if(arg0==slides.size()-1){
					nextButton.setText(getResources().getString(R.string.finish));
				}
				else{
					nextButton.setText(getResources().getString(R.string.next));
				}
				
				currentPosition = arg0;
				try{
					((SlideFragment)fragments.get(arg0)).onSelected();
					slideCountText.setText(getResources().getString(R.string.slide) + " # "+(arg0+1)+"/" + slides.size());
				}
				catch (Exception e) {
				}
				// seenSlides is one-based and has no duplicates. Returning to a slide does not add
				// it again.
				if(!seenSlides.contains(arg0+1)){//One Based index for Slide Count
					seenSlides.add(arg0+1);
				}
			}
		});
		previousButton.setText("");
	}
	
	/**
	 * This method will fetch content from datavo object to bind pagers for content
	 */
	public final void setupPager(){
		slides = deckData.get_slideList();
		pager.setAdapter(new SlidePagerAdapter(getSupportFragmentManager(), slides));
		pager.setPageMargin(Utils.scaleForDensity(this, 10));
		slideCountText.setVisibility(View.VISIBLE);
		slideCountText.setText(getResources().getString(R.string.slide) + " # 1/" + slides.size());
		// The first slide is recorded here because onPageSelected is not called for the page shown
		// when the adapter is first set.
		seenSlides.add(1);//1 based index for slide count
		//If content has only one slide, show "Finish" instead of "Next" on bottom
		if(slides.size()==1){
			nextButton.setText(getResources().getString(R.string.finish));
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * This method sets typeface to all text view and buttons from assets.
	 */
	public final void applyTypefaces(){
		slideCountText.setTypeface(lightTypeface);
		nextButton.setTypeface(boldTypeface);
		previousButton.setTypeface(boldTypeface);
	}
	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * This Adapter creates one fragment per slide.
	 *
	 */
	public class SlidePagerAdapter extends FragmentPagerAdapter{
		public ArrayList<SlidesVO> slides;
		
		public SlidePagerAdapter(FragmentManager fm, ArrayList<SlidesVO> slides) {
			super(fm);
			this.slides = slides;
			// Replaces the activity's fragments list each time an adapter is built.
			fragments = new ArrayList<SlideFragment>();
		}

		@Override
		public int getCount() {
			return slides.size();
		}

		@Override
		public Fragment getItem(int position) {
			SlideFragment fragment = new SlideFragment();
			Bundle bundle = new Bundle();
			// Each fragment finds its slide through the "position" argument.
			bundle.putInt("position", position);
			fragment.setArguments(bundle);
			fragments.add(fragment);
			return fragment;
		}
		
	}
	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * This method will bind views with the id's from device xml file.
	 */
	public final void bindViews(){
		lightTypeface = Typeface.createFromAsset(getAssets(),"roboto_light.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
		
		final RelativeLayout viewSection = (RelativeLayout) findViewById(R.id.presentationViewpagerSection);
		final LinearLayout buttonContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);

		pager = (ViewPager) findViewById(R.id.presentationViewPager);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		previousButton = (Button) findViewById(R.id.btnPrevious);
		nextButton = (Button) findViewById(R.id.btnNext);
		
		downloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
		
		//Top Bar ID's
		final RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.topBarSection);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		slideCountText = (TextView) findViewById(R.id.topbarSlideCount);
		downloadIcon = (ImageView) findViewById(R.id.inside_download);
		closeIcon = (ImageView) findViewById(R.id.back);
		//----------------------------------------------------
		
		
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		
		loadCid();
		
		//Get DataVO object from globals
		deckData = AppState.getInstance().getCurrentData();
		
		if(deckData!=null){
			// When no cid is stored in preferences, the deck's own cid is used.
			if(cid==null || cid.equals("")){
				cid = deckData.getCid();
			}
			// A deck with an empty cid and no slides closes itself. onCreate still runs to the
			// end.
			if(deckData.getCid().equals("") && deckData.get_slideList().size()==0){
				finish();
			}
		}
		// Change header color according to app requirement
		if(appVO.getHeaderColor()!=null && !appVO.getHeaderColor().equals("") && !appVO.getHeaderColor().equalsIgnoreCase("null"))
			topBar.setBackgroundColor(Color.parseColor("#"+appVO.getHeaderColor()));
		if(appVO.getHeaderStyle().equalsIgnoreCase("DARK")){
			closeIcon.setImageResource(R.drawable.close_white);
			slideCountText.setTextColor(getResources().getColor(R.color.white));
			downloadIcon.setImageResource(R.drawable.download_white);
		}
		
		// Setting layout respective to orientation
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			setLandscapeLayout();
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			//Set portrait layout when content displays in portrait mode
			setPortraitLayout();
		}
	}
	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * This method makes the content layout fill the screen in portrait mode.
	 */
	public final void setPortraitLayout(){
		
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(contentLayoutParams);
		
	}
	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * This method sets the content layout width to 70% of the screen width in landscape mode.
	 */
	public final void setLandscapeLayout(){
		// Content takes 70% of the screen width. A 1280 px wide display gives 896 px.
		int imageWidth = (int) (getWindowManager().getDefaultDisplay().getWidth()*0.7);
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(imageWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		contentLayout.setLayoutParams(contentLayoutParams);
	}
	//------------------------------------------------------------------------------------------
	/**
	 * This method loads cid from shared preference storage.
	 */
	public final void loadCid(){
		try{
			SharedPreferences prefs = getSharedPreferences("cidInfoPref", 0);
			// cid keeps its value (null at first, the deck's own cid after bindViews) when none was ever saved.
			cid = prefs.getString("cid", cid);
			prefs.getString("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext())));
			AppState.getInstance().setCurrentCid(cid);
		}catch (Exception e) {
		}
	}

	//------------------------------------------------------------------------------------------
	/**
	 * This method starts a timer that counts the seconds spent on the slide deck while the activity is in foreground.
	 */
	public final void startWatchTimer() {
		try{
			if(watchTimer!=null)
				watchTimer.cancel();
			watchTimer = new Timer();
			// The first tick runs at once (delay 0), then one tick per second on the Timer's own
			// thread. A 2.5 second stay therefore counts 3. A new Timer is created on every
			// resume.
			watchTimer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					synchronized (SlideDeckPagesActivity.this) {
						watchedTime++;
					}

				}
			}, 0, 1000);//Time updated every second
		}catch (Exception e) {
		}
	}
	//------------------------------------------------------------------------------------------
	/**
	 * This method will return JSONObject as string for User Slide Deck content time spent.
	 * @return String value of JSONObject with time spent and slides seen.
	 */
	public final String buildWatchedJson()
	{
		// Produces {"type":"presentationWatched","data":{uid, channelid, cid, time_spent,
		// slide_seen}}. If a put throws, the partly filled object is still returned.
		JSONObject jObject = new JSONObject();
		JSONObject jData = new JSONObject();
		try {
			
			jData.put("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(SlideDeckPagesActivity.this)));
			jData.put("channelid", DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(SlideDeckPagesActivity.this),SlideDeckPagesActivity.this));
			jData.put("cid", cid);
			// time_spent is the stored total plus the seconds counted since the last save. For
			// example, stored 42 plus live 5 gives 47.
			jData.put("time_spent", AppState.getInstance().getCurrentData().getSlideWatchedTime()+watchedTime);
			
			JSONArray array = new JSONArray();
			// Slide numbers are sent as strings. Visiting pages 0 and 2 gives ["1","3"].
			for(int i=0;i<seenSlides.size();i++){
				array.put(""+seenSlides.get(i));
			}	
			jData.put("slide_seen", array);
			
			jObject.put("type", "presentationWatched");
			jObject.put("data", jData);
		} catch (Exception e) {
		}
		return jObject.toString();
	}	
	//-------------------------------------------------------------
	/**
	 * Post watched status - This async call will handle user data posted to server.
	 */
	public class PostWatchedTask extends  AsyncTask<Void, Void, String>{
		public Context context;
		public ApiClient client;
		public String result;
		
		public PostWatchedTask(Context context) {
			this.context = context;
			client = new ApiClient(context);
		}

		@Override
		public String doInBackground(Void... params) {
			try{
				// Without usable data the result is set to "offline" and nothing is sent. An
				// exception leaves result null.
				if(Utils.canUseSeamlessData(context)){									
					result = client.post(buildWatchedJson(), "ContentAccessed.aspx", 9088);
				} else {
					result = "offline";
				}
			}catch (Exception e) {
			}
			return result;
		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	
		@Override
		public void onPostExecute(String aResult) {
			super.onPostExecute(aResult);
				try{
					// A null result (the post threw), "offline" or "timedout" leaves both counters
					// untouched, so the seconds are sent again with the next post.
					if (aResult != null && !aResult.equals("offline") && !aResult.equals("timedout")) {
						JSONObject response = new JSONObject(aResult);
						if(response.has("success")){
							try{
								//Reset the stored time; seconds counted since a resume move into it
								synchronized (SlideDeckPagesActivity.this) {
									AppState.getInstance().getCurrentData().setSlideWatchedTime(0);//Reset Time
									saveWatchedTime();
									watchedTime=0;
								}
							}catch (Exception e) {
							
							}
						}
						else if(response.has("resp")){
						}
						
					} else if(!aResult.equals("offline")){
						if(aResult.equals("timedout")){
						}
					}
				}catch(Exception e){
							
				}			
		}		
	}
	//---------------------------------------------
	/**
	 * This method will add old time spent for slide deck content to new time spent and save it to globals.
	 */
	public final void saveWatchedTime(){
		AppState.getInstance().getCurrentData().getSlideWatchedTime();
		// Adds the live counter to the stored total without resetting it, so callers must zero
		// watchedTime afterwards or a later call adds the same seconds again.
		AppState.getInstance().getCurrentData().setSlideWatchedTime(AppState.getInstance().getCurrentData().getSlideWatchedTime()+watchedTime);
	}
}
