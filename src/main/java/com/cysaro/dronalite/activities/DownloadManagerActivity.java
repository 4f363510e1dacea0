/*
 * Hosts one of several transfer-list views, chosen by the "type" string inside the intent's
 * "bundle" extra: DownloadManagerView for "download", UploadActions for "upload", UploadObserver
 * for "draft", "sent" and "sent_but_failed", and SentItemActions for "upload_combined_all". The
 * inner UpdateReceiver is registered in each onResume and unregistered in onDestroy. It refreshes
 * whichever view was built, drops deleted content, or finishes the screen. The
 * "Update_DnldMngr_with_newcntnts" broadcast reloads downloads and starts loaderThread. That
 * thread polls DownloadManagerView.loaded, then refreshes the adapter on the UI thread and sets
 * loadedFromDb, after which the same broadcast is ignored. onDestroy interrupts the thread and
 * cancels any pending download load.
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
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.wipro.R;

import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import app.player.dialog.DownloadManagerView;
import app.player.dialog.SentItemActions;
import app.player.dialog.UploadActions;
import app.player.dialog.UploadObserver;
import app.net.ApiClient;
import app.ui.ViewBinder;

public class DownloadManagerActivity extends AbstractAppPauseActivity
{
	public static final String TAG = DownloadManagerActivity.class.getSimpleName();
	public Typeface typeface2;
	public DownloadManagerView downloadView;
	public Toolbar toolbar;
	public UploadActions uploadView;
	public ApiClient helper;
	public DownloadManagerActivity.UpdateReceiver updateReceiver;
	public UploadObserver draftView;
	public SentItemActions combinedUploadView;
	public RelativeLayout backSection;
	public ImageView backButton;
	public TextView categoryName;
	public SharedPreferences pauseResumePrefs;
	public SharedPreferences cellularPrefs;

	public Thread loaderThread;
	public boolean loadedFromDb = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			updateReceiver = new DownloadManagerActivity.UpdateReceiver();
			helper = new ApiClient(this);

			// The thread is only created here. It is started from the receiver, which checks its
			// state first.
			loaderThread = new Thread(dbCheckRunnable);

			AppVO vo = AppState.getInstance().getMetaVO().getApplicationVO();

			// Phones are locked to portrait, while tablets keep free rotation.
			if(!getResources().getBoolean(R.bool.isTablet))
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			ActivityHelper.setup(this);

			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			// If the intent has no extras or no "bundle" extra, this dereference throws and the
			// catch at the end of onCreate logs it, leaving no content view set.
			Bundle bundle = extras.getBundle("bundle");
			Boolean fromNotifiication = bundle.getBoolean("notification");

			if (fromNotifiication != null && fromNotifiication)
			{
				// When the screen is opened from a notification, a system-message dialog about
				// upload progress is shown before the list is built.
				DialogHelper.showDialog(
						this,
						getResources().getString(R.string.systemmessage),
						getResources().getString(R.string.filr_uploadprogress),
						11,
						0,
						false,
						"");
			}

			// The same bundle is read again. A missing "type" builds no view at all.
			String title_type = getIntent().getExtras().getBundle("bundle").getString("type");
			if (title_type != null)
			{
				if (title_type.equalsIgnoreCase("download"))
				{
					SharedPreferences sharedpreferences = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
					cellularPrefs = getSharedPreferences("download_on_cellular_info_pref",Context.MODE_PRIVATE);
					downloadView = new DownloadManagerView(this, sharedpreferences, cellularPrefs);
					downloadView.buildView(R.layout.downloadmanager_new);
					setContentView(downloadView.getRootView());
					downloadView.loadDownloads();

					toolbar = (Toolbar) findViewById(R.id.toolbar);
					setSupportActionBar(toolbar);
					getSupportActionBar().setDisplayShowTitleEnabled(false);

					backSection = (RelativeLayout)toolbar.findViewById(R.id.back_section);
					// downloadView is the click handler for the toolbar back section, so the view
					// decides what a back tap does.
					ViewBinder.setOnClickListener(backSection, downloadView);
					backSection.setBackgroundResource(R.drawable.button_pressed);

					// The header color is applied only when it is non-empty and not the literal
					// text "null". It is stored without the hash, so "1A2B3C" becomes "#1A2B3C". A
					// value parseColor rejects throws and ends onCreate through the outer catch.
					if(vo.getHeaderColor()!=null && !vo.getHeaderColor().equals("") && !vo.getHeaderColor().equalsIgnoreCase("null"))
					{
						toolbar.setBackgroundColor(Color.parseColor("#"+vo.getHeaderColor()));
					}

					helper.applyTheme(this);

					backButton = (ImageView)toolbar.findViewById(R.id.back);
					categoryName = (TextView)toolbar.findViewById(R.id.category_name);

					// A "DARK" header switches the back icon and the title text to white so they
					// stay visible.
					if(vo.getHeaderStyle().equalsIgnoreCase("DARK"))
					{
						backButton.setImageResource(R.drawable.app_back_icon_white);
						categoryName.setTextColor(getResources().getColor(R.color.white));
					}

					typeface2 = Typeface.createFromAsset(getAssets(),"robotocondensedbold.ttf");
					categoryName.setTypeface(typeface2);
				}

				else if (title_type.equalsIgnoreCase("upload"))
				{
					uploadView = new UploadActions(this);
					uploadView.buildView(R.layout.downloadmanager_new);
					setContentView(uploadView.getRootView());
				}

				else if (title_type.equalsIgnoreCase("draft") || (title_type.equalsIgnoreCase("sent") || title_type.equalsIgnoreCase("sent_but_failed")))
				{
					draftView = new UploadObserver(this, title_type);
					draftView.buildView(R.layout.downloadmanager_new);
					setContentView(draftView.getRootView());
				}

				else if (title_type.equalsIgnoreCase("upload_combined_all"))
				{
					combinedUploadView = new SentItemActions(this);
					combinedUploadView.buildView(R.layout.downloadmanager_new);
					setContentView(combinedUploadView.getRootView());
				}
			}
		}
		catch(Exception e){Utils.logException(e,"onCreate", TAG);}
	}

	@Override
	public void onResume()
	{
		// The receiver is registered before super.onResume, so broadcasts sent while the screen is
		// in front reach it.
		registerUpdateReceiver();
		Utils.initAppTimer();
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		Utils.onAppResumed(this, pauseResumePrefs);
		super.onResume();
	}

	public final void registerUpdateReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(1);
		intentFilter.addAction("Update_DownloadMAnager");
		intentFilter.addAction("Update_DnldMngr_with_newcntnts");
		intentFilter.addAction("Update_UploadMAnager");
		intentFilter.addAction("Update_DownloadMAnager_after_delete_content");
		// This action lets other parts of the app close this screen along with the rest.
		intentFilter.addAction("finish_all_activities_close_app");
		Utils.registerLocalReceiver(this, intentFilter, updateReceiver);
	}

	@Override
	public void onBackPressed()
	{
		closeScreen();
	}

	public final void closeScreen()
	{
		this.finish();
	}

	@Override
	public void onPause()
	{
		Utils.sendAppTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		Utils.unregisterReceiverSafely(this, updateReceiver);
		// Interrupting makes the polling sleep throw, and the runnable then returns without
		// refreshing.
		if (loaderThread != null)
		{
			loaderThread.interrupt();
		}
		if (downloadView != null)
		{
			// The pending load is cancelled only when one was started, which happens only for the
			// download type.
			if (downloadView.loadTask != null)
			{
				downloadView.cancelLoadTask();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onStop ()
	{
		super.onStop();
	}

	// Waits until the download list is loaded, then refreshes it on the UI thread
	public Runnable dbCheckRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// loaded is a static flag on DownloadManagerView that is polled every 250 ms. For
				// example, a load that finishes after one second takes about four sleeps.
				while(!DownloadManagerView.loaded)
				{
					try
					{
						Thread.sleep(250);
					}

					catch (InterruptedException e){Utils.logException(e,"", ""); return;}
				}

				// The adapter is refreshed on the UI thread because this code runs on
				// loaderThread.
				DownloadManagerActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if(downloadView != null)
								downloadView.refreshAdapter(true);
							// Once this is set, later "Update_DnldMngr_with_newcntnts" broadcasts
							// do nothing.
							loadedFromDb = true;
						}
						catch(Exception e){Utils.logException(e,"loadFromDbCheck-> Run()", TAG);}
					}
				});
			}
			catch(Exception e){Utils.logException(e,"loadFromDbCheck", TAG);}
		}
	};

	public class UpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("Update_DownloadMAnager"))
			{
				if (downloadView != null)
				{
					// The refresh is posted to the UI thread, and downloadView is checked again
					// when the posted code runs.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if(downloadView != null)
								downloadView.refreshAdapter(false);
						}
					});
				}
			}

			else if (intent.getAction().equals("Update_DownloadMAnager_after_delete_content"))
			{
				Intent intent1 = intent;
				android.os.Bundle extras = intent1.getExtras();
				Bundle bundle = extras.getBundle("bundle");

				// The content id is passed to the view so it can update its adapter for the
				// deleted item.
				String cidToDelete = bundle.getString("cidToDelete");
				if (downloadView != null)
				{
					downloadView.notifyAdapterAfterContentDelete(cidToDelete);
				}
			}

			else if (intent.getAction().equals("Update_UploadMAnager"))
			{
				// onCreate builds at most one of these three views, so at most one of them is
				// refreshed.
				if (uploadView != null)
				{
					uploadView.refresh();
				}
				else if (draftView != null)
				{
					draftView.refresh();
				}
				else if (combinedUploadView != null)
				{
					combinedUploadView.refresh();
				}
			}

			if (intent.getAction().equals("Update_DnldMngr_with_newcntnts"))
			{
				if(!loadedFromDb)
				{
					if(downloadView != null)
						downloadView.loadDownloads();

					// A Thread can be started only once, so it is started only while still in
					// state NEW. A second start would throw IllegalThreadStateException.
					if(loaderThread.getState() == Thread.State.NEW)
						loaderThread.start();

					// The adapter is refreshed right away as well, and loaderThread refreshes it
					// again once DownloadManagerView.loaded turns true.
					DownloadManagerActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if(downloadView != null)
								downloadView.refreshAdapter(true);
						}
					});
				}
			}

			if (intent.getAction().equals("finish_all_activities_close_app"))
			{
				finish();
			}
		}
	}
}
