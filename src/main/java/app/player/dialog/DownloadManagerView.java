/*
 * Builds and runs a download-manager screen. It inflates a layout, fills a ListView with downloads
 * read from a local download database, and starts, pauses, stops or opens each item. Rows are read
 * from the database into loadedDownloads on a background thread, either by LoadDownloadsTask or by
 * refreshAdapter. They are then copied into visibleDownloads on the main thread, and the inner
 * adapter draws its rows from that copy. buildView must run before any load, because it creates
 * the views that the load and refresh paths use. The class is also an Observable:
 * clearDownloadState sends "paused" to the observer registered for one content id.
 */
package app.player.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.callback.DownloadCallback;
import app.config.AppConfig;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import app.core.DownloadCodes;
import dhq__.data.DownloadDatabase;
import com.liulishuo.filedownloader.FileDownloader;
import app.ui.ViewBinder;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.wipro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Observable;

public class DownloadManagerView extends Observable implements OnClickListener,DownloadCallback{

	/**
	 * Passed to Utils.saveYouMightState when an item is played.
	 */
	private SharedPreferences prefs;
	/**
	 * Only the three-argument constructor sets this; with the two-argument one it stays null when
	 * startDownload passes it to Utils.isDownloadOnCellularAllowed for videos.
	 */
	private SharedPreferences cellularPrefs;
	/**
	 * Set to the same object as cellularPrefs, so the video and audio checks in startDownload read
	 * the same preferences.
	 */
	private SharedPreferences audioPrefs;
	private Activity activity;
	private Context context;
	/**
	 * All four typefaces are loaded in buildView and used by initializeViews and by the adapter's
	 * rows.
	 */
	private Typeface lightTypeface;
	private Typeface regularTypeface;
	private Typeface boldTypeface;
	private Typeface condensedLightTypeface;
	private ImageView backButton;
	private ListView listView;
	private TextView notFoundView;
	public ProgressBar progressBar;
	/**
	 * Rows the adapter reads. syncVisibleDownloads rebuilds it from loadedDownloads, and the stop
	 * and delete methods also remove entries from it directly.
	 */
	private LinkedList<DataVO> visibleDownloads = new LinkedList<DataVO>();
	/**
	 * Filled by loadDownloadsFromDb on a background thread; the list is also the lock shared by
	 * the reload and the copy into visibleDownloads.
	 */
	private LinkedList<DataVO> loadedDownloads = new LinkedList<DataVO>();
	/**
	 * Kept so that cancelLoadTask can cancel the most recent load.
	 */
	public LoadDownloadsTask loadTask = null;
	private View rootView;
	/**
	 * Static, so it is shared by every instance; onPostExecute sets it to true once a load
	 * finishes, even when that load threw.
	 */
	public static boolean loaded = false;

	/**
	 * Leaves cellularPrefs and audioPrefs null.
	 */
	public DownloadManagerView(Activity activity,SharedPreferences prefs) {
		this.activity=activity;
		this.context = activity;
		this.prefs = prefs;
	}

	public DownloadManagerView(Activity activity,SharedPreferences prefs,SharedPreferences cellularPrefs) {
		this.activity=activity;
		this.context = activity;
		this.prefs = prefs;
		this.cellularPrefs=cellularPrefs;
		this.audioPrefs = cellularPrefs;
	}

	@Override
	public void onClick(View v) {
		// The back section is the only view bound to this listener; closing finishes the whole
		// activity.
		if (v.getId()==R.id.back_section){
			closeView();
		}
	}

	/*
	 * Use: Notifies the observers that the download of the given cid is paused
	 * Call this from: When the downloading is stopped or paused
	 */
	public void clearDownloadState(String cid) {
		// Removes every observer first, so only the one that Utils registers for this cid receives
		// the message.
		deleteObservers();
		Utils.addObserverByKey(this,cid);
		// Observable.notifyObservers sends nothing unless setChanged was called first, so
		// hasChanged is true at this point.
		setChanged();
		if(hasChanged())
			this.notifyObservers("paused");
		// The value is passed to FileDownloader as a task id; 0 is treated as no task, so the
		// pause is skipped.
		int downloadStatus = DownloadDatabase.getInstance().getDownloadId(cid);
		if(downloadStatus != 0) FileDownloader.getImpl().pause(downloadStatus);
	}

	/*
	 *  Use: When we reload the downloads list we need to sync visible list
	 *  call this from when loadDownloadsFromDb() is called.
	 */
	private void syncVisibleDownloads() {
		// The adapter reads visibleDownloads, so it is rebuilt as a copy of loadedDownloads after
		// every reload; a reload running on another thread is waited for, so the copy is whole.
		synchronized (loadedDownloads) {
			visibleDownloads.clear();
			visibleDownloads.addAll(loadedDownloads);
		}
	}

	/*
	 *  Use: Loads the downloads list from DB and updates the adapter with latest fetched values. Use this for First time loading.
	 *       For updating the View, call refreshAdapter() instead.
	 */
	public void loadDownloads(){
		// A new task is created on each call because an AsyncTask can run only once. The thread
		// pool lets it run alongside refreshAdapter's work on the serial executor, which is why
		// both take the loadedDownloads lock.
		loadTask = new LoadDownloadsTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/*
	 *  Use: Stops the download process and deletes the downloaded content in local machine.
	 */
	public void stopDownload(DataVO vo){ 	

		try{
			// The downloading-table row is deleted first, so a reload started by refreshAdapter
			// below no longer returns this item.
			DownloadDatabase.getInstance().deleteRecord(vo.getCid(),"video_downloading_table","_videocid");
			// Files for this cid are deleted from both the external storage folder and the app's
			// internal files folder, with true passed as the flag.
			Utils.deleteFilesByName(new File(AppConfig.storageDir + "/dhq"), true, vo.getCid());
			Utils.deleteFilesByName(new File(activity.getFilesDir(),"/dhq"), true, vo.getCid());
			visibleDownloads.remove(vo);
			// With false, the database is reloaded only when loadedDownloads already holds items;
			// either way visibleDownloads is copied again on the main thread.
			refreshAdapter(false);
			// Pauses the FileDownloader task and sends "paused" to the observer for this cid.
			clearDownloadState(vo.getCid());
			// Any exception in an earlier step skips this server request and the database cleanup;
			// the error is only logged.
			deleteDownloadedContent(vo);
		}
		catch(Exception e){
			logError(e, "stopDownload");
		}
	}
	
	/*
	 * Use: Stops the download without refreshing the list
	 */
	public void stopDownloadSilently(DataVO vo, boolean keepFile) {
		// Does the same steps as stopDownload, but passes keepFile through instead of true, skips
		// the adapter refresh and skips deleteDownloadedContent.
		try {
			DownloadDatabase.getInstance().deleteRecord(vo.getCid(), "video_downloading_table",
					"_videocid");
			Utils.deleteFilesByName(new File(AppConfig.storageDir + "/dhq"), keepFile,
					vo.getCid());
			Utils.deleteFilesByName(new File(activity.getFilesDir(), "/dhq"), keepFile,
					vo.getCid());
			// The adapter is not notified here, so the row stays on screen until the next
			// notification or refresh.
			visibleDownloads.remove(vo);
			clearDownloadState(vo.getCid());
		} catch (Exception e) {
			logError(e, "stopDownloadWithoutUIChange");
		}
	}

	public View getRootView(){
		return rootView;
	}

	@SuppressLint("NewApi")
	private void initializeViews(){
		try{
			backButton = (ImageView)rootView.findViewById(R.id.back);
			listView = (ListView)rootView.findViewById(R.id.listView);
			TextView screenTitle = (TextView)rootView.findViewById(R.id.category_name);
			notFoundView = (TextView)rootView.findViewById(R.id.notfound);
			progressBar = (ProgressBar)rootView.findViewById(R.id.progressBarDownloads);
			RelativeLayout backSection = (RelativeLayout) rootView.findViewById(R.id.back_section);
			RelativeLayout overlayLayout = (RelativeLayout) rootView
					.findViewById(R.id.overlayTrainingScreen);
			RelativeLayout btnGotIt = (RelativeLayout) rootView
					.findViewById(R.id.btnGotIt);
			TextView txtMyDownloadDescription = (TextView)rootView.findViewById(R.id.txtMyDownloadDescription);
			TextView txtDeleteDescription = (TextView)rootView.findViewById(R.id.txtDeleteDescription);
			TextView txtCommentDescription = (TextView)rootView.findViewById(R.id.txtCommentDescription);
			TextView txtGotIt = (TextView)rootView.findViewById(R.id.txtGotIt);
			Toolbar myToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

			screenTitle.setText(activity.getResources().getString(R.string.download_manager));
			progressBar.setVisibility(View.VISIBLE);
			backSection.setBackgroundResource(R.drawable.button_pressed);

			screenTitle.setTypeface(boldTypeface);
			notFoundView.setTypeface(lightTypeface);
			ViewBinder.setOnClickListener(backSection,this);
			
			AppVO appVO = AppState.getInstance().getMetaVO().getApplicationVO();
			// The header colour is used only when it is non-null, non-empty and not the text
			// "null". It is stored without '#', so "1a2b3c" becomes "#1a2b3c". A malformed value
			// makes parseColor throw, which skips the rest of this method.
			if(appVO.getHeaderColor() != null 
					&& !appVO.getHeaderColor().equals("") && !appVO.getHeaderColor().equalsIgnoreCase("null")){
				myToolbar.setBackgroundColor(Color.parseColor("#"+appVO.getHeaderColor()));
				
			}
			// A DARK header style switches the back icon and the title text to white.
			if(appVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
				backButton.setImageResource(R.drawable.app_back_icon_white);
				screenTitle.setTextColor(activity.getResources().getColor(R.color.white));
			}
			
			// The adapter is attached before any data arrives; getCount returns 0 until
			// visibleDownloads is filled.
			listView.setAdapter(new DownloadListAdapter(activity));
			
			txtMyDownloadDescription.setTypeface(condensedLightTypeface);
			txtDeleteDescription.setTypeface(condensedLightTypeface);
			txtCommentDescription.setTypeface(condensedLightTypeface);
			txtGotIt.setTypeface(regularTypeface);
			
			// The training overlay starts hidden and is shown only while AppState asks for it.
			if((AppState.getInstance().shouldShowDownloadOverlay() ) ){
				overlayLayout.setVisibility(View.VISIBLE);
			}
			
			// Returning true consumes every touch, so the list under the overlay gets no input
			// while the overlay is visible.
			overlayLayout.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			
			ViewBinder.setOnClickListener(btnGotIt, new OnClickListener() {
			 
				@Override
				public void onClick(View v) {
					try{
						
						overlayLayout.setVisibility(View.GONE);
				        // The animation is attached after the overlay is set to GONE.
				        Animation fadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_stop);
				        overlayLayout.setAnimation( fadeout );
				        // Passes false to the AppState setter that pairs with the
				        // shouldShowDownloadOverlay check above.
				        AppState.getInstance().setShowDownloadOverlay(false);
				        
				        
					}
					catch(Exception e){
						logError(e, "initializeVariables onclick");
					}
				}
			});
			
			

		}
		catch(Exception e){
			Utils.logException(e,"initializeVariables","DownloadManagerView");
		}
	}

	/*
	 * Use: Clears the in memory list and refills it with the downloads present in both the data and downloading tables
	 */
	private void loadDownloadsFromDb(){
		// Reloads that overlap (refreshes and the first load) take turns.
		synchronized (loadedDownloads) {
		// An id is kept only if it has a row in both "data" and "video_downloading_table". For
		// example, an id whose downloading row stopDownload removed is dropped here, although
		// getDataVO is still called for it.
		ArrayList<String> downloadIds = DownloadDatabase.getInstance().getDownloadIds();
		loadedDownloads.clear();
		for(int i=0;i<downloadIds.size();i++){
			String cid = downloadIds.get(i);
			DataVO vo = DownloadDatabase.getInstance().getDataVO(cid);
			if(DownloadDatabase.getInstance().recordExists(cid,"data","_cid")
					&& DownloadDatabase.getInstance().recordExists(cid,"video_downloading_table","_videocid")){
				loadedDownloads.add(vo);
			}
		}
		}
	}

	/*
	 *  Use: Reloads the data from the DB when asked to or when downloads are loaded, then refreshes the adapter.
	 */
	public void refreshAdapter(final boolean isRefresh){
		// Runs on AsyncTask's shared serial executor, not on the caller's thread.
		Runnable myRunnable = new Runnable() {
			@Override

			public void run() {
				try{
					// With isRefresh false, an empty loadedDownloads is not reloaded, only copied
					// again. The first load's onPostExecute calls refreshAdapter(false) after
					// loading, so a non-empty result is read a second time.
					if(isRefresh || getLoadedDownloads().size()>0){
						// loadCount is reset to 0 before the reload and raised to 1 after it;
						// onPostExecute also reads this counter.
						setLoadCount(0);
						loadDownloadsFromDb();
						incrementLoadCount();
					}
					// The DB work above runs on an AsyncTask thread, and views and the adapter's list
					// may only be changed on the main thread, so both are posted back to it.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try{
								syncVisibleDownloads();
								updateEmptyState();
								// Creates an adapter if none is attached; otherwise it asks the
								// existing one to redraw from the new visibleDownloads.
								if(getListView().getAdapter() == null)
									getListView().setAdapter(new DownloadListAdapter(getContext()));
								else
									((BaseAdapter)getListView().getAdapter()).notifyDataSetChanged();
							}
							catch(Exception e){
								Utils.logException(e,"notifyAdapter-> Run()","DownloadManagerView");

							}
							
						}
					});
				}
				catch(Exception e){
					// If the reload throws, the adapter is still notified, so the list redraws
					// with whatever visibleDownloads already holds.
					Utils.logException(e,"run","DownloadManagerView");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(getListView().getAdapter() != null)
								((BaseAdapter)getListView().getAdapter()).notifyDataSetChanged();
						}
					});
				}

			}

		};
		AsyncTask.execute(myRunnable);
	}

	/*
	 *  Use: Removes the given content from the visible list and refreshes the adapter
	 */
	public void notifyAdapterAfterContentDelete(String cid){
		try{
			// Matches the cid while ignoring case; a null cid or an empty list goes straight to
			// the adapter update. The method touches the ListView directly, so Android requires
			// the main thread.
			if(visibleDownloads.size()>0 && cid!=null){
				for(int i=0;i<visibleDownloads.size();i++){
					if(visibleDownloads.get(i).getCid().equalsIgnoreCase(cid)){
						visibleDownloads.remove(i);
					}
				}
			}
			if(listView.getAdapter() == null)
				listView.setAdapter(new DownloadListAdapter(context));
			else
				((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
		}
		catch(Exception e){
			logError(e, "notifyAdapterAfterContentDelete");
		}
	}

	/*
	 *  Use: Deletes the downloaded content in local machine and removes from DB
	 *  Call this from: stopDownload()
	 */
	private void deleteDownloadedContent(final DataVO vo){
		// Builds the request body for this cid and passes it to Utils.startApiTask with the action
		// name and page shown; the local rows are deleted right after the call returns.
		final String path = Utils.buildDownloadDeleteJson(context,vo.getCid());
		Utils.startApiTask(context,"downloadContentDelete", path ,"ContentDownload.aspx", 276);
		DownloadDatabase.getInstance().deleteDownload(vo.getCid());
		DownloadDatabase.getInstance().deleteRecord(vo.getCid(), "data", "_cid");
		// Receivers must match this action string exactly as spelled, including its mixed case.
		Utils.broadcastAction("Update_DownloadMAnager", context, (Bundle) null);
	}


	public void buildView(int resource){
		try{
			// A missing font file throws here, which skips the inflation and leaves rootView null.
			this.lightTypeface = Typeface.createFromAsset(activity.getAssets(),"roboto_light.ttf");
			this.regularTypeface = Typeface.createFromAsset(activity.getAssets(),"roboto_regular.ttf");
			this.boldTypeface = Typeface.createFromAsset(activity.getAssets(),"robotocondensedbold.ttf");
			this.condensedLightTypeface = Typeface.createFromAsset(activity.getAssets(),"roboto_condensed_light.ttf");

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(inflater!=null)
				rootView = inflater.inflate(resource,null);
			initializeViews();
		}
		catch(Exception e){
			logError(e, "Build View");
		}
	}

	/*
	 * Use: Checks the conditions and initiates a download
	 */
	public void startDownload(DataVO vo){
		// Without a network only a toast is shown. The type is compared ignoring case against "v",
		// "AUDIO" and "pdf", and any other type does nothing.
		if(Utils.isNetworkConnected(activity)){
			if(vo.getType().equalsIgnoreCase("v")){
				// For video, the URL comes from the database by cid. If cellular download is not
				// allowed, the download is queued only on Wi-Fi; otherwise a dialog is shown.
				if(Utils.isDownloadOnCellularAllowed(context, cellularPrefs)){				
					// Marked first, so the database flag and the list refresh happen before the
					// download is queued.
					markAsDownloading(vo);
					Utils.queueVideoDownload(DownloadDatabase.getInstance().getVideoUrl(vo.getCid()), vo.getCid(), vo,activity,null,3);					
				}
				else {
					Utils.logMessage("e","Download Manager","Inside don't download from Cellular");

					if(Utils.isWifiConnected(activity)){
						Utils.logMessage("e","Download Manager","Inside Wifi Online");

						markAsDownloading(vo);
						Utils.queueVideoDownload(DownloadDatabase.getInstance().getVideoUrl(vo.getCid()), vo.getCid(), vo,activity,null,3);
					}
					else{
						DialogHelper.showDialog(activity, context.getResources().getString(R.string.msgbox_title_Info), context.getResources()
								.getString(R.string.go_to_settings_message), 179, 0, false, "");
					}
				}
			}
			else if(vo.getType().equalsIgnoreCase("AUDIO")){
				// Audio follows the same cellular and Wi-Fi rules as video, but it checks
				// audioPrefs and uses getContentUrl.
				if(Utils.isDownloadOnCellularAllowed(context, audioPrefs)){
					markAsDownloading(vo);
					Utils.queueVideoDownload(vo.getContentUrl(),vo.getCid(), vo,activity,null,3);
					
				}
				else {
					if(Utils.isWifiConnected(activity)){
						markAsDownloading(vo);
						Utils.queueVideoDownload(vo.getContentUrl(),vo.getCid(), vo,activity,null,3);
					}
					else{
						DialogHelper.showDialog(activity, context.getResources().getString(R.string.msgbox_title_Info), context.getResources()
								.getString(R.string.go_to_settings_message), 179, 0, false, "");
					}
				}

			}
			else if(vo.getType().equalsIgnoreCase("pdf")){
				try{
					Utils.logMessage("e","Download Manager","Inside download for other section");

					// The pdf branch skips the cellular check and queues getAudioUrl.
					markAsDownloading(vo);
					Utils.queueVideoDownload(vo.getAudioUrl(),vo.getCid(), vo,activity,null,3);
				}
				catch(Exception e){
					logError(e, "ListAdapter:pdf");
				}
			}
		}
		else
			Toast.makeText(activity, activity.getResources().getString(R.string.internet_not_connected),Toast.LENGTH_SHORT).show();
	}

	/*
	 * Use: Marks the download as paused and refreshes the list
	 */
	public void pauseDownload(DataVO vo){
		// Writes the current progress back unchanged, with "false" as the third argument where
		// markAsDownloading passes "true". It then pauses the task and reloads the whole list.
		int progress = DownloadDatabase.getInstance().getProgress(vo.getCid());
		DownloadDatabase.getInstance().updateProgress(vo.getCid(), ""+progress, "false");
		clearDownloadState(vo.getCid());
		refreshAdapter(true);
	}

	private void markAsDownloading(DataVO vo){
		int progress = DownloadDatabase.getInstance().getProgress(vo.getCid());
		DownloadDatabase.getInstance().updateProgress(vo.getCid(), ""+progress, "true");
		refreshAdapter(true);
	}
	
	/**
	 * onPreExecute and onPostExecute run on the main thread and touch the views; doInBackground
	 * only reloads loadedDownloads. The result string is not used.
	 */
	public class LoadDownloadsTask extends AsyncTask<String, String, String>	{
		
		
		@Override
	    protected String doInBackground(String... params) {
			try {		
		    	loadDownloadsFromDb();	
			}
			catch(Exception e){
				logError(e,"LoadMyDownloadsTask");
			}
			return "";
		}

		//Displays loading indicator
		@Override
		protected void onPreExecute() {

			try {
				progressBar.setVisibility(View.VISIBLE);
				
			}
			catch(Exception e){
				logError(e,"LoadMyDownloadsTask");
			}

		}
		/*
		 * Use: Called when data is loaded from DB
		 * Syncs the visible list and notifies the adapter to show latest data
		 *  
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);	
			try{
				progressBar.setVisibility(View.GONE);
				syncVisibleDownloads();
				updateEmptyState();
				// When something was loaded, this queues another database reload in the
				// background.
				refreshAdapter(false);
				if(getVisibleDownloads().size()>0)
					getNotFoundView().setVisibility(View.GONE);
				// If loadCount was already 1 before this increment, it reaches 2 and the not-found
				// text is shown even when rows exist.
				incrementLoadCount();
				if(getVisibleDownloads().size()==0 || getLoadCount()>=2){
					getNotFoundView().setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					
				}
				// Also set in the catch below, so an error still counts as loaded.
				loaded = true;
			}
			catch(Exception e){
				logError(e,"LoadMyDownloadsTask");
				loaded = true;
			}
		}
	}


	/*
	 *  Use: Stop loading the downloads
	 */
	public void cancelLoadTask(){
		// cancel(true) interrupts doInBackground; a cancelled AsyncTask does not call
		// onPostExecute, so the progress bar stays visible and loaded is not set.
		if(loadTask != null)
			loadTask.cancel(true);
	}

	/*
	 *  Use: Shows the pause/resume dialog, or plays the content when isPlay is true.
	 */
	public void openContent(DataVO vo,boolean isPlay){
		try{
			// With isPlay false only the pause/resume dialog opens. Otherwise AppState is filled
			// with this item before Utils.openContent is called.
			if(!isPlay){
				showPauseResumeDialog(vo);
			}
			else{
				
				AppState.getInstance().setCurrentCid(vo.getCid());
				AppState.getInstance().setCurrentData(vo);
				AppState.getInstance().setPlayFromDownloads(true);
				Utils.saveYouMightState(context, prefs, vo.getCid(),"", -1, null);
				Utils.openContent(null, vo, 0,context,false);				
			}	
		}
		catch(Exception e){
			logError(e, "openContent");
		}
	}

	
	protected void closeView(){
		activity.finish();
	}

	private void showPauseResumeDialog(DataVO vo){
		Dialog d1 = new Dialog(activity,
				android.R.style.Theme_Dialog);
		// FLAG_NOT_TOUCH_MODAL sends touches outside the dialog to the windows behind it.
		d1.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// Android requires window features to be requested before setContentView.
		d1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ItemActionDialog l1 = new ItemActionDialog(activity,this,d1,vo,null,null);
		l1.showLayout(R.layout.videopauseresume);
		d1.setContentView(l1.getRootView());
		d1.show();
	}

	/**
	 * Both the load and refresh paths call this on the main thread after copying visibleDownloads.
	 */
	private void updateEmptyState() {
		progressBar.setVisibility(View.GONE);
		if(visibleDownloads.size() > 0)
			notFoundView.setVisibility(View.GONE);
		else
			notFoundView.setVisibility(View.VISIBLE);
	}

	private ListView getListView(){
		return listView;
	}

	private Activity getActivity(){
		return activity;
	}

	protected Context getContext(){
		return context;
	}

	private TextView getNotFoundView(){
		return notFoundView;
	}

	private LinkedList<DataVO> getLoadedDownloads(){
		return loadedDownloads;
	}

	/**
	 * Changed by refreshAdapter on a background thread and by onPostExecute on the main thread.
	 */
	private int loadCount=0;
	private int getLoadCount(){
		return loadCount;
	}

	private LinkedList<DataVO> getVisibleDownloads(){
		return visibleDownloads;
	}

	private int incrementLoadCount() {
		// Post-increment, so this returns the value from before the increase.
		return loadCount++;
	}

	private int setLoadCount(int i) {
		return loadCount = i;
	}


	private Typeface getBoldTypeface(){
		return boldTypeface;
	}
	
	private Typeface getLightTypeface(){
		return lightTypeface;
	}
		
	
	private Typeface getRegularTypeface(){
		return regularTypeface;
	}

	private void logError(Exception e,String message){
		Utils.logException(e,message,"DownloadManagerView");

	}
	
	/**
	 * Reads the outer visibleDownloads directly, so its row count changes as soon as that list
	 * changes; item ids are the positions.
	 */
	public class DownloadListAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;
		/**
		 * Overwritten by every getView call, so it holds the running state of the last row drawn.
		 */
		public boolean isActive; 
		private Context context;

		public DownloadListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
		}



		@Override
		public Object getItem(int position) {
			return getVisibleDownloads().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			try{
				if(getVisibleDownloads().size() != 0){
					getLoadCount();
				}
			}
			catch(Exception e){
				logError(e,"ListAdapter");
			}
			return getVisibleDownloads().size();
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try{
				final DataVO item = getVisibleDownloads().get(position);
				// A value of -1 means no stored progress, and the percentage text is then left
				// unset.
				int progress = DownloadDatabase.getInstance().getProgress(item.getCid());

				// convertView is not reused; a new row is inflated on every call.
				convertView = inflater.inflate(R.layout.videodownloadinflator, parent, false);
				TextView title = (TextView)convertView.findViewById(R.id.title);
				TextView hours = (TextView)convertView.findViewById(R.id.hoursAgo);
				TextView type = (TextView)convertView.findViewById(R.id.type);
				TextView info = (TextView)convertView.findViewById(R.id.detail);
				TextView progresspercent = (TextView)convertView.findViewById(R.id.txtProgressPercentage);
				ProgressBar progressbar1 = (ProgressBar)convertView.findViewById(R.id.progressBar1);

				View verticleStrip = (View)convertView.findViewById(R.id.verticalColorStrip);
				RelativeLayout progressPercent = (RelativeLayout) convertView.findViewById(R.id.progressPercentSection);
				progressbar1.setMax(100);
				progressbar1.setProgress(progress);
				title.setText(Utils.decodeUnicodeEscapes(item.getTitle()));
				
				String label = "";

				// The type is upper-cased to match the enum, so "v" becomes V and the label
				// "Video". An unknown type throws, and the partly filled row is still returned.
				Utils.TypeEnumaration v = Utils.TypeEnumaration.valueOf(item.getType().toUpperCase());
				switch (v) {
				case P:
					label = context.getResources().getString(R.string.presentation);
					break;
				case PDF:
					label = context.getResources().getString(R.string.pdf);
					break;
				case N:
					label = context.getResources().getString(R.string.newsletter);
					break;
				case Q:
					label = context.getResources().getString(R.string.quiz);
					break;
				case S:
					label = context.getResources().getString(R.string.survey);
					break;
				case ARTICLE:
					label = context.getResources().getString(R.string.article);
					break;
				case IG:
					label = context.getResources().getString(R.string.image_gallery);
					break;
				case AUDIO:
					label = context.getResources().getString(R.string.audio);
					break;
				case V:
					label = context.getResources().getString(R.string.video);
					break;
				case FORM:
					label = context.getResources().getString(R.string.form);
					break;
				case EMBED:
					label = context.getResources().getString(R.string.embed);
					break;
				default:
					label = "";
					break;
				}

				// For example, a video row reads "Video : " followed by the info text.
				type.setText(label + " : ");

				String date  = Utils.getTimeAgo(context, item.getContent_downloaddate());
				hours.setText(date);

				if(item.getInfo()!=null){
					// Info is shown only when it is not empty, "NA" or "null", ignoring case.
					if(!item.getInfo().equals("") && !item.getInfo().equalsIgnoreCase("NA") && !item.getInfo().equalsIgnoreCase("null"))
						info.setText(Utils.decodeUnicodeEscapes(item.getInfo()));
				}

				title.setTypeface(getBoldTypeface());
				progresspercent.setTypeface(getLightTypeface());
				type.setTypeface(getRegularTypeface());
				hours.setTypeface(getLightTypeface());
				info.setTypeface(getLightTypeface());
				
				isActive = DownloadCodes.isRunning(item.getCid());
				boolean isQueued = DownloadCodes.isQueued(item.getCid());
				if(progress!=-1){

					progresspercent.setText(progress+"%");
					
					// A finished item has its bars zeroed, its strip recoloured and its percentage
					// section hidden.
					if(progress==100){
						progressbar1.setProgress(0);
						verticleStrip.setBackgroundColor(Color.parseColor("#0099dd"));
						progressbar1.setSecondaryProgress(0);
						progressPercent.setVisibility(View.GONE);
					}
							
				}
				// A row that is not running and not finished gets the same colours in all three
				// branches; only the queued case also replaces the percentage text.
				if(!isActive && progress != 100){

					if(!DownloadDatabase.getInstance().isDownloading(item.getCid())){
						progressbar1.setProgress(0);
						verticleStrip.setBackgroundColor(Color.parseColor("#df273b"));
						progressPercent.setBackgroundColor(Color.parseColor("#ffe8eb"));
					}
					else if(!isQueued){
						progressbar1.setProgress(0);
						verticleStrip.setBackgroundColor(Color.parseColor("#df273b"));
						progressPercent.setBackgroundColor(Color.parseColor("#ffe8eb"));
					}
					else {
						progressbar1.setProgress(0);
						verticleStrip.setBackgroundColor(Color.parseColor("#df273b"));
						progressPercent.setBackgroundColor(Color.parseColor("#ffe8eb"));
						progresspercent.setText(context.getResources().getString(R.string.queued));
					}


					// The stored percentage appears as secondary progress behind the zeroed
					// primary bar.
					progressbar1.setSecondaryProgress(progress);
				}

				else{
					// Reached when the row is running; if it is not finished, the primary bar
					// shows the live percentage.
					if(progress!=100){
						progressbar1.setProgress(progress); 
						progressbar1.setSecondaryProgress(0);
						verticleStrip.setBackgroundColor(context.getResources().getColor(R.color.survey_verticle_strip));
						progressPercent.setBackgroundColor(Color.parseColor("#fff7d2"));
					}
				}
				
			// Both the percentage section and the whole row open the pause/resume dialog for this
			// item.
			ViewBinder.setOnClickListener(progressPercent, new OnClickListener() {

					@Override
					public void onClick(View v) {
						openContent(item,false);
					}
				});
				
				convertView.setBackgroundResource(R.drawable.button_pressed);
				
				ViewBinder.setOnClickListener(convertView, new OnClickListener() {

					@Override
					public void onClick(View v) {
						openContent(item,false);
					}
				});
				
				
				
				
			} 
			catch(Exception e){
				logError(e,"ListAdapter");
			}
			// convertView is null only if inflation threw; an empty View is returned instead
			// because getView must return a view.
			if(convertView!=null){
				return convertView;
			}
			else{ 
				Utils.logMessage("e","DownloadManagerView","getView() returning null view");
				return new View(context);
			}
		}
	}



	/**
	 * None of the three DownloadCallback methods react to download events.
	 */
	@Override
	public void onFileDownloadStarted() {
		

	}

	@Override
	public void onFileDownloadCancel() {
	}

	@Override
	public void onFileDownloadComplete(Integer result, Context context,
			String contentCategory) {
		
		
		
	}



	




}
