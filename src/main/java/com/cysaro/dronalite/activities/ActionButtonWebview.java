package com.cysaro.dronalite.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.cloudant.CloudantSyncWorker;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppNotificationVO;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.wipro.R;

import androidx.core.app.ActivityCompat;
import common.widgets.HeightAnimation;
import app.ui.ViewBinder;
import app.config.AppConfig;
import androidx.core.content.ContextCompat;
import common.crypto.CryptoHelper;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import app.callback.DownloadCallback;
import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.ContentViewTracker;
import common.helper.DatabaseFileUtils;
import common.helper.LoginIntentFactory;
import common.helper.ScreenLifecycleHelper;
import common.helper.UserAgentProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import common.offline.OfflineManager;
import app.sync.SyncManager;
import app.net.ApiClient;
import app.net.Stopwatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPageHandler;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles clicks on its own buttons, acts as the DownloadCallback for opt-in
 * downloads (automatic downloads report to the downloadCallback field instead), and implements
 * CordovaInterface and CordovaPageHandler so the web view sends plugin requests and page-load
 * events back here.
 */
public class ActionButtonWebview extends AbstractAppPauseActivity implements View.OnClickListener, DownloadCallback, CordovaInterface, CordovaPageHandler {

	public static final String logTag = ActionButtonWebview.class.getSimpleName();

	/**
	 * Static, so these values outlive the activity and are overwritten by whichever instance last
	 * read its intent. notificationId is appended to loaded URLs in loadWebViewUrl, and
	 * localCategoryId is the key used by the static getAppNotifications and getDownloadedIdAt.
	 */
	public static String notificationId = "", localCategoryId = "";
	public ImageView appIcon;
	public Context appContext;
	/**
	 * onCreate sets resumedOnce to true and the first onResume clears it. Because of this,
	 * finishOnResume can only close the activity on a later resume, never on the first one.
	 */
	public boolean resumedOnce, finishOnResume;

	public Stopwatch usageTimer;
	/**
	 * The clip text saved in onPause. While copy is disabled, the listener installed in onResume
	 * writes this text back over any newer clip.
	 */
	public String clipboardText = "";
	public ClipboardManager clipboardManager;
	public ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;

	public TextView txtCategoryName2;
	public TextView aboutThisAppButton;
	public RelativeLayout aboutThisAppLayout;
	public TextView skipDownloadButton;
	public TextView reinstallButton;
	public TextView categoryNameText;
	public TextView txtCloseApp;
	public TextView statusInfo;
	public TextView notifyDownloadText;
	public TextView topbarProgressPercentage;
	public CordovaWebViewImpl webView;
	public RelativeLayout crossWalkWebviewLayout;
	public RelativeLayout backSection;
	public PercentRelativeLayout appSplashSection;
	public RelativeLayout skipLayout;
	public ProgressBar pbDownload;
	public LinearLayout rotateDeviceLayout;
	public TextView tvDownloadingText;
	public TextView runAppTV;
	public RelativeLayout statusBarGradientView;
	public ImageView categoryImage;
	public ImageView rotateDeviceImage;
	public LinearLayout bottomBarButtonContainer;
	public LinearLayout llProdEnv;
	public LinearLayout llBetaEnv;
	public LinearLayout llDevEnv;
	public TextView tvSelectEnvText;
	public TextView tvBetaText;
	public TextView tvBetaVersion;
	public TextView tvProdVersion;
	public TextView tvDevVersion;
	public TextView tvProdText;
	public TextView tvDevText;
	public PercentRelativeLayout zipDownloadProgressSection;
	public TextView doNotCloseAppTexr;
	public TextView txtUpgrade;
	public TextView tvRecommendDuringOptInstall;
	public TextView tvLessTimeDuringOptInstall;

	/**
	 * Handed to Cordova plugins through getThreadPool so they can run background work.
	 */
	public final ExecutorService threadPool = Executors.newCachedThreadPool();

	/**
	 * Set by the first back press and cleared by a delayed runnable 2000 ms later; a second press
	 * while it is set leaves the screen.
	 */
	public boolean backPressedOnce = false;
	/**
	 * The value shown on progressbarwebview. onPageLoadStarted resets it to 0 and progressRunnable
	 * advances it.
	 */
	public int progressValue = 0;
	public ProgressBar progressbarwebview, progressBarSupport;
	/**
	 * url holds the page or package download address for the chosen environment. categoryId may be
	 * replaced by a folder category's id in readIntentExtras, and parentCategoryId then keeps the
	 * id that came in the intent.
	 */
	public String url = "", categoryId = "", parentCategoryId = "", folderCategoryId = "";
	public Boolean pageLoadFinished = false;
	public Boolean openHomeOnExit = false;
	public CategoryVO folderCategory = null;
	public CategoryVO category = new CategoryVO();
	public boolean isLocalView = false;
	public Handler progressHandler;
	public Runnable progressRunnable;
	public ImageButton btnPrevious, btnNext;
	/**
	 * The plugin that last started an activity for a result or asked for permissions.
	 * onActivityResult and onRequestPermissionsResult forward their results to it.
	 */
	public CordovaPlugin activeCordovaPlugin = null;

	/**
	 * Read from the "actionbuttonscreentype" extra, which defaults to 0. Value 0 and any value not
	 * listed in onCreate's switch start nothing there.
	 */
	public int screenType;
	public boolean pluginNotStarted = true;
	public DataVO contentData = new DataVO();
	public boolean isOpeningContent;
	public boolean exitRequested = false;
	/**
	 * Used together: when UnzipTask finishes while another activity is in front, the index URL is
	 * stored here, and the next onResume loads it once and clears the flag.
	 */
	public String pendingUrl;
	public boolean pendingLoad = false;
	public CordovaPreferences cordovaPreferences = new CordovaPreferences();
	public Typeface lightTypeface, regularTypeface;
	/**
	 * "" selects production, "_beta" and "_dev" select those environments. The suffix selects the
	 * environment's details on the category and joins categoryId in the keys used for downloads
	 * and zip paths.
	 */
	public String envSuffix = "";
	public CategoryVO envDetailsVO = null;
	public boolean multipleEnvs = false;
	public ScreenLifecycleHelper lifecycleHelper;
	public boolean initialDownload = false;
	public long startTimeMillis = 0;
	public AppVO appInfo;
	public ImageView img_decoration_splash_1;
	public boolean sessionActive = false;
	public int sessionType;
	public ActionReceiver localReceiver;
	public SharedPreferences pauseResumePrefs;
	/**
	 * Guards unzipPackageAndNotify so one download completion is processed once. In the shown code
	 * it is reset to false only in onCreate and by the reinstall button.
	 */
	public boolean loadingInProgress;
	public boolean tncRequired;

	/**
	 * Unlike onBackPressed, leaves at once without the double-press check and without setting a
	 * deep-link result.
	 */
	public void closeAppPresses() {
		if (openHomeOnExit) {
			navigateToHome();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}

	/**
	 * Assumes the category has dev details, because their designation is read without a null
	 * check; like the prod and beta variants, it then starts the app for that environment.
	 */
	public void devEnvSelected() {
		envSuffix = "_dev";
		envDetailsVO = category.getDevDetailsVO();
		url = envDetailsVO.getDesignation();
		startMicroApp(envSuffix, envDetailsVO);
	}

	/**
	 * Hides the environment chooser header and all three environment rows; startMicroApp and
	 * hideDownloadProgress call it so the chooser does not stay over the running app.
	 */
	public final void hideEnvSelectors() {
		tvSelectEnvText.setVisibility(View.GONE);
		llProdEnv.setVisibility(View.GONE);
		llBetaEnv.setVisibility(View.GONE);
		llDevEnv.setVisibility(View.GONE);
	}

	/**
	 * A plugin-type category decides with its own disableScreenshot flag; otherwise the app-wide
	 * setting applies. FLAG_SECURE is only added here and never cleared, and a failure such as a
	 * null subtype is logged instead of thrown.
	 */
	public final void checkForDisableScreenshot() {
		try {
			if (category != null && category.getSubType().equalsIgnoreCase("plugin") && category.isDisableScreenshot()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			} else if (appInfo != null && appInfo.getScreenshotDisabled()) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		} catch (Exception e) {
			Utils.logException(e, "checkForDisableScreenshot", logTag);
		}
	}

	/**
	 * Builds the Cordova web view and finds the static views. categoryImage, btnNext and
	 * btnPrevious are not looked up here, so they must already be assigned when this runs;
	 * onCreate calls ButterKnife.bind first.
	 */
	public final void initViews() {
		int statusBarHeight = Utils.getStatusBarHeight(this);
		if (statusBarHeight != 0)
			Utils.adjustLayoutHeight(appContext, statusBarGradientView, statusBarHeight);

		lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
		Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
		Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
		regularTypeface = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");

		getWindowManager().getDefaultDisplay().getHeight();
		// The user-agent suffix must be stored in cordovaPreferences before createEngine, because
		// the engine is built from these preferences.
		cordovaPreferences.set("AppendUserAgent", UserAgentProvider.getUserAgent(this));
		CordovaWebViewEngine webEngine = CordovaWebViewImpl.createEngine(this, cordovaPreferences);
		webView = new CordovaWebViewImpl(webEngine);
		// The id and match-parent layout params (-1, -1) are set before the view is added to
		// crossWalkWebviewLayout below.
		webView.getView().setId(100);
		webView.getView().setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

		// Config.init loads the plugin entries and preferences that webView.init needs; init runs
		// only when the view is not yet initialised, so it is not set up twice.
		Config.init(this);
		if (!webView.isInitialized()) {
			webView.init(this, Config.getPluginEntries(), Config.getPreferences(), this);
		}

		crossWalkWebviewLayout = (RelativeLayout) findViewById(R.id.crossWalkWebviewLayout);
		crossWalkWebviewLayout.addView(webView.getView());
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		skipLayout = (RelativeLayout) findViewById(R.id.skipLayout);
		aboutThisAppLayout = (RelativeLayout) findViewById(R.id.aboutThisAppLayout);
		statusInfo = (TextView) findViewById(R.id.statusInfo);
		reinstallButton = (TextView) findViewById(R.id.btn_reinstall);
		topbarProgressPercentage = (TextView) findViewById(R.id.txtTopbarProgressPercentage);
		categoryNameText = (TextView) findViewById(R.id.txtCategoryName);
		aboutThisAppButton = (TextView) findViewById(R.id.aboutThisAppButton);
		notifyDownloadText = (TextView) findViewById(R.id.notifyDownloadTextview);
		skipDownloadButton = (TextView) findViewById(R.id.skipDownloadButton);

		ImageThumbLayout thumbLayout = (ImageThumbLayout) findViewById(R.id.logo);
		rotateDeviceImage = (ImageView) findViewById(R.id.rotate_device_image);

		categoryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ViewBinder.setOnClickListener(backSection, this);
		ViewBinder.setOnClickListener(btnNext, this);
		ViewBinder.setOnClickListener(btnPrevious, this);
		ViewBinder.setOnClickListener(skipDownloadButton, this);
		ViewBinder.setOnClickListener(aboutThisAppButton, this);
		ViewBinder.setOnClickListener(reinstallButton, this);

		// Both history buttons start disabled; onPageLoadFinished enables each one when the web
		// view can move in that direction.
		btnPrevious.setClickable(false);
		btnNext.setClickable(false);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: the layout is set before ButterKnife binds views and before
		// initViews looks them up, and Utils.ensureMetaVo runs before AppState's metadata is read
		// for appInfo.
		super.onCreate(savedInstanceState);
		usageTimer = new Stopwatch();
		setContentView(R.layout.action_button_layout);
		appContext = this;
		ButterKnife.bind(this);
		try {
			Utils.ensureMetaVo();
			initViews();
			appInfo = AppState.getInstance().getMetaVO().getApplicationVO();
			// Runs before readIntentExtras, so category, categoryId and envSuffix still hold their
			// initial values when a notification leads to openStatusApp.
			handleNotificationIntent(getIntent());
			handleShortcut(getIntent());
			readIntentExtras();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				applyGradientBackground(this, statusBarGradientView, (GradientDrawable) getDrawable(R.drawable.splash_gradient));
			} else {
				statusBarGradientView.setVisibility(View.GONE);
			}
			lifecycleHelper = new ScreenLifecycleHelper(this);
			// Phones are locked to portrait; tablets take the orientation Utils.applyOrientation
			// derives from the category.
			if (!getResources().getBoolean(R.bool.isTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				Utils.applyOrientation(appContext, category);
			}
			// Chooses the start path from the screenType extra. Cases 1 and 3 load the "url" extra
			// with the current envSuffix and envDetailsVO (still "" and null unless set earlier),
			// case 2 goes through environment selection, case 4 reuses the environment passed in
			// "envOfAlreadyRunningMicroApp", case 5 opens the status app and case 6 opens the
			// category as a home screen.
			switch (screenType) {
				// Same start as case 3, but the splash, its decoration, the second name label and
				// the category image are hidden and only the app icon is shown.
				case 1:
					appSplashSection.setVisibility(View.GONE);
					img_decoration_splash_1.setVisibility(View.GONE);
					txtCategoryName2.setVisibility(View.GONE);
					categoryImage.setVisibility(View.GONE);
					appIcon.setVisibility(View.VISIBLE);
					showGradientStatusBar(true);
					url = getIntent().getExtras().getString("url");
					startMicroApp(envSuffix, envDetailsVO);
					break;
				case 2:
					initCategoryUi(category);
					setupEnvironments(categoryId);
					break;
				case 3:
					showGradientStatusBar(true);
					url = getIntent().getExtras().getString("url");
					startMicroApp(envSuffix, envDetailsVO);
					break;
				// Only acts when the extra naming the running environment is present; without it
				// this screen type starts nothing.
				case 4:
					if (getIntent().hasExtra("envOfAlreadyRunningMicroApp")) {
						envSuffix = getIntent().getExtras().getString("envOfAlreadyRunningMicroApp");
						setDeepLinkingData(getIntent().getExtras().get("deepLinkingData"));
						url = Utils.findCategoryOrSelf(category, envSuffix).getDesignation();
						initCategoryUi(category);
						startMicroApp(envSuffix, envDetailsVO = Utils.findCategoryOrSelf(category, envSuffix));
					}
					break;
				case 5:
					openStatusApp();
					break;
				case 6:
					initCategoryUi(category);
					// A zip version of "0.0" sends the home screen to HomescreenCopyTask, which
					// copies a bundled asset folder instead of downloading a package; the break
					// skips the normal environment start.
					if (category.getZipVersionCode().equals("0.0")) {
						new HomescreenCopyTask(this).execute();
						break;
					}
					envSuffix = "";
					envDetailsVO = Utils.findCategoryOrSelf(category, envSuffix);
					url = envDetailsVO.getDesignation();
					startMicroApp(envSuffix, envDetailsVO);
					break;
				default:
					break;
			}
			AppSessionTracker.initialize(this);
			localReceiver = new ActionReceiver();
			finishOnResume = false;
			resumedOnce = true;
			loadingInProgress = false;
			progressHandler = new Handler();
			// Drives a simulated page-load bar. Before the page finishes it adds 5 every 150 ms:
			// from 0, the 21st run reaches 105, fails the <= 100 test and hides the splash, about
			// 3 s after the first run. When pageLoadFinished is true the next run adds 10 and
			// stops, and for screenType 3 or 5 the first run stops.
			progressRunnable = new Runnable() {
				@Override
				public void run() {
					// Advance the page load indicator faster once the page has finished loading
					if (pageLoadFinished) {
						progressValue += 10;
					} else {
						progressValue += 5;
					}
					progressbarwebview.setProgress(progressValue);
					if (progressValue <= 100 && screenType != 3 && screenType != 5 && !pageLoadFinished) {
						Handler handler = progressHandler;
						if (handler != null) {
							handler.postDelayed(this, 150);
						}
					} else {
						appSplashSection.setVisibility(View.GONE);
						Utils.applyOrientation(appContext, category);
					}
				}
			};
			// Opened from a local zip notification: the stored notifications are cleared, and
			// leaving the screen goes to the home activity instead of back.
			if (getIntent() != null && getIntent().getExtras() != null
					&& getIntent().getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
				DownloadDatabase.getInstance().clearLocalZipNotifications();
				openHomeOnExit = true;
			}
			if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("loadUniversalLinkInWebView", false)) {
				Utils.openWebPage(this, getIntent().getExtras().getString("universalLink", ""));
			}
			if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("openContentFromUniversalLink", false)) {
				Utils.openContentFromDeepLink(this, getIntent().getExtras().getString("openContentKeyFromUniversalLink", ""));
			}
			// The clipboard manager is fetched only for copy-disabled categories; onPause and
			// onResume check it for null and skip clipboard handling without it.
			if (category != null) {
				if (category.isDisableCopy()) {
					clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				}
				// May replace the whole content view with a resolution error screen when the
				// display is narrower than the category allows.
				applyResolutionLimits(crossWalkWebviewLayout);
				String offlineCategoryId = category.getCategoryId();
				String name = category.getName();
				OfflineManager.getInstance().prepare(appContext, offlineCategoryId);
				Utils.logMessage("d", "OFFLINE", name);
			}
		} catch (Exception e) {
			logException(e, "onCreate");
		}
	}

	/**
	 * Static accessors give the inner classes and other callers read access to instance state.
	 */
	public static int getScreenType(ActionButtonWebview webview) {
		return webview.screenType;
	}

	public static boolean isMultipleEnvs(ActionButtonWebview webview) {
		return webview.multipleEnvs;
	}

	public static boolean isTncRequired(ActionButtonWebview webview) {
		return webview.tncRequired;
	}

	public static CategoryVO getCategory(ActionButtonWebview webview) {
		return webview.category;
	}

	public static ClipboardManager getClipboardManager(ActionButtonWebview webview) {
		return webview.clipboardManager;
	}

	public static CordovaWebViewImpl getWebView(ActionButtonWebview webview) {
		return webview.webView;
	}

	public static String getEnvSuffix(ActionButtonWebview webview) {
		return webview.envSuffix;
	}

	/**
	 * Fills the screen state from the intent. Both branches resolve category the same way; only
	 * the non-local branch reads content data, and only the local branch sets isLocalView. Any
	 * exception stops the remaining reads and is logged.
	 */
	public final void readIntentExtras() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			try {
				screenType = getIntent().getIntExtra("actionbuttonscreentype", 0);
				tncRequired = getIntent().getBooleanExtra("tnc", false);
				// Reset to "" when the extra is absent, so a value left by an earlier instance in
				// this static field is not appended to this screen's URLs.
				if (getIntent().getExtras().getString("notid") != null)
					notificationId = getIntent().getExtras().getString("notid");
				else
					notificationId = "";
				if (getIntent().getExtras().getBoolean("isLocalView", false)) {
					getIntent().getExtras().getBoolean("isOpenInBrowser", false);
					isLocalView = true;
					categoryId = getIntent().getExtras().getString("catId");

					if (getIntent().getExtras().getString("folderCategoryId") != null && !getIntent().getExtras().getString("folderCategoryId").equals(""))
						folderCategoryId = getIntent().getExtras().getString("folderCategoryId");
					// With a folder id, the id from the intent becomes parentCategoryId and the
					// folder's category becomes the working one. For example catId "10" with
					// folderCategoryId "25" gives parentCategoryId "10" and categoryId taken from
					// the category found for "25". unzipPackageAndNotify later searches for the
					// parent id at top level and then for categoryId among its children.
					if (folderCategoryId != null && folderCategoryId.length() > 0) {
						parentCategoryId = categoryId;
						category = Utils.findCategory(AppState.getInstance().getMetaVO(), folderCategoryId);
						categoryId = category.getCategoryId();
					} else
						category = Utils.findCategory(AppState.getInstance().getMetaVO(), categoryId);

					localCategoryId = categoryId;
					// Stores "cat" plus the id, the same key form that unzipPackageAndNotify and
					// the unzip broadcast compare against.
					Utils.registrationIdCache = toCatKey(categoryId);
					Utils.logMessage("e", "Action Webview id:", categoryId);
				} else {
					isLocalView = false;

					categoryId = getIntent().getExtras().getString("catId");
					isOpeningContent = getIntent().getExtras().getBoolean("is_opening_content", false);

					if (isOpeningContent)
						contentData = (DataVO) getIntent().getExtras().getSerializable("datavo");

					if (getIntent().getExtras().getString("folderCategoryId") != null && !getIntent().getExtras().getString("folderCategoryId").equals(""))
						folderCategoryId = getIntent().getExtras().getString("folderCategoryId");
					if (folderCategoryId != null && folderCategoryId.length() > 0) {
						parentCategoryId = categoryId;
						category = Utils.findCategory(AppState.getInstance().getMetaVO(), folderCategoryId);
						categoryId = category.getCategoryId();
					} else
						category = Utils.findCategory(AppState.getInstance().getMetaVO(), categoryId);

					Utils.registrationIdCache = toCatKey(categoryId);
					localCategoryId = categoryId;

					getIntent().getExtras().getBoolean("isOpenInBrowser", true);

					try {
						// Takes the extension from the last dot, so a url ending in "report.pdf"
						// yields ".pdf" and is wrapped in an online document viewer address. A url
						// without a dot makes substring throw, and the catch only logs it.
						String fileType = url.substring(url.lastIndexOf("."), url.length());
						if ((fileType.equalsIgnoreCase(".pdf"))) {
							url = "http://docs.google.com/viewer?url=" + url;
						}
					} catch (Exception e) {
						Utils.logException(e, "InitializeIntentExtras", "ActionButtonWebview");
					}
				}
				// Deep-link data comes from the first source present: action data, then a
				// non-empty hidden payload of a notification, then a universal-link payload.
				if (getIntent().getExtras().getBoolean("is_action", false))
					setDeepLinkingData(getIntent().getExtras().getString("action_data", ""));
				else if (getIntent().getExtras().getBoolean("notificationPage", false) && !"".equals(getIntent().getExtras().getString("hidden_payload", "")))
					setDeepLinkingData(getIntent().getExtras().getString("hidden_payload"));
				else if (getIntent().getExtras().getString("universal_link_payload") != null)
					setDeepLinkingData(getIntent().getExtras().getString("universal_link_payload"));
				// Turns on the staged status texts (assets, config, ready) that
				// updateDownloadProgress shows from 40 percent upward.
				initialDownload = getIntent().getExtras().getBoolean("initialDownload");
			} catch (Exception e) {
				Utils.logException(e, "Init", "ActionButtonWebview");
			}
		}
	}

	/**
	 * Expects intent extras to be non-null, since getExtras() is used without a check; onNewIntent
	 * checks before calling, onCreate does not.
	 */
	public final void handleShortcut(Intent intent) {
		if (intent.getExtras().getBoolean("shortcut_click", false)) { // Handle Microapp Shortcut Click
			boolean openContent = ActivityHelper.canOpenContent(appContext);

			// Without an active session, when content may be opened, the user is sent to a login
			// intent built from the same extras; otherwise the shortcut's category is launched
			// directly.
			if (!ActivityHelper.isSessionActive(appContext) && openContent) {
				boolean isFromSignInButton = intent.getExtras().getBoolean("fromSignIn", false);
				Intent loggedInIntent = LoginIntentFactory.create(this, intent.getExtras(), isFromSignInButton);
				Utils.startActivityNewTask(this, loggedInIntent, false);
			} else {
				String shortcutAppId = intent.getExtras().getString("shortcut_app_id");
				CategoryVO category = Utils.findCategory(AppState.getInstance().getMetaVO(), shortcutAppId);
				Utils.launchMicroAppShortcut(this, category);
			}
		}
	}

	/**
	 * Handles notification intents in three cases: a redirect to the status app, a notification
	 * carrying a cid other than "0", which Utils handles only when a session is active, and cid
	 * "0", which only sets deep-link data.
	 */
	public final void handleNotificationIntent(Intent intent) {
		if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("notificationPage", false)) {
			if (intent.getExtras().getString("redirectTo", "").equals("openStatusApp")) {
				if (appInfo.isShowStatusApp() && !TextUtils.isEmpty(intent.getExtras().getString("hidden_payload", ""))) {
					openStatusApp();
					setDeepLinkingData(intent.getExtras().getString("hidden_payload"));
				}
			} else if (intent.getExtras().getString("cid", "") != null && !intent.getExtras().getString("cid", "").equals("0")) {
				if (ActivityHelper.isSessionActive(appContext)) {
					Utils.handleNotificationIntent(this, intent);
				}
			} else if (intent.getExtras().getString("cid", "") != null && intent.getExtras().getString("cid", "").equals("0")) {
				if (intent.getExtras().getBoolean("is_action", false))
					setDeepLinkingData(intent.getExtras().getString("action_data", ""));
				else if (intent.getExtras().getBoolean("notificationPage", false) && !"".equals(intent.getExtras().getString("hidden_payload", "")))
					setDeepLinkingData(intent.getExtras().getString("hidden_payload"));
			}
		}
	}

	/**
	 * Falls back to the bundled workflow status page unless categoryId is exactly "0" and the
	 * chosen environment has a non-empty URL; for example categoryId "15" loads the workflow page,
	 * while "0" with a URL starts that micro app.
	 */
	public final void openStatusApp() {
		if (!this.appInfo.isShowStatusApp()) {
			this.statusInfo.setVisibility(View.VISIBLE);
		} else if (this.categoryId == null || TextUtils.isEmpty(this.categoryId)) {
			loadWorkflowStatusApp();
		} else {
			this.url = Utils.findCategoryOrSelf(this.category, this.envSuffix).getDesignation();
			if (!this.categoryId.equals("0") || TextUtils.isEmpty(this.url)) {
				loadWorkflowStatusApp();
				return;
			}
			initCategoryUi(this.category);
			startMicroApp(this.envSuffix, this.category);
		}
	}

	/**
	 * Every result sets the flag that skips the PIN screen on the next resume, including results a
	 * plugin asked for.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		AppConfig.skipMpinOnNextResume = true;
		// Request 4000 returning OK carries "deepLinkingDataForCallBack", the extra that
		// setDeepLinkResult puts on this activity's own result, and passes it to the page as a
		// resume-with-data event.
		if (resultCode == RESULT_OK && requestCode == 4000) {

			JSONObject deepLinking = new JSONObject();
			try {
				deepLinking.put("data", intent.getExtras().get("deepLinkingDataForCallBack"));
				Utils.fireDocumentEventToWeb("dronahq.app.dronahqresumewithdata", deepLinking, webView);
			} catch (JSONException e) {
				Utils.logException(e, "onActivityResult", "ActionButtonWebView");
			}

		}

		// The plugin stored by startActivityForResult or setActivityResultCallback also gets every
		// result, including 4000.
		CordovaPlugin callback = this.activeCordovaPlugin;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Returns the stored notifications for the current micro app and then clears them. The clear
	 * runs even when localCategoryId is "", and the method then returns an empty list.
	 */
	public static ArrayList<AppNotificationVO> getAppNotifications() {
		ArrayList<AppNotificationVO> notificationArray = new ArrayList<AppNotificationVO>();
		if (!localCategoryId.equals(""))
			notificationArray = DownloadDatabase.getInstance().getAppNotifications(localCategoryId);
		DownloadDatabase.getInstance().clearNotifications(localCategoryId);
		return notificationArray;
	}

	public void prodEnvSelected() {
		envSuffix = "";
		envDetailsVO = category.getProdDetailsVO();
		url = envDetailsVO.getDesignation();
		startMicroApp(envSuffix, envDetailsVO);
	}

	public void betaEnvSelected() {
		envSuffix = "_beta";
		envDetailsVO = category.getBetaDetailsVO();
		url = envDetailsVO.getDesignation();
		startMicroApp(envSuffix, envDetailsVO);
	}

	/**
	 * An empty or missing environment list starts production with the category's own URL. A single
	 * entry starts that environment directly. Several entries show the chooser and set
	 * multipleEnvs, which makes ActionReceiver ignore unzip broadcasts until startMicroApp clears
	 * it.
	 */
	public final void setupEnvironments(String catId) {
		final String version = "";
		ArrayList<String> envList = category.getEnvList();

		if (envList == null || envList.isEmpty()) {
			envSuffix = version;
			url = category.getDesignation();
			startMicroApp(envSuffix, envDetailsVO);
		} else {
			if (envList.size() == 1) {
				/* If only one environment is present in the environment list then set it to the default environment */
				envSuffix = envList.get(0);
				envDetailsVO = Utils.findCategoryOrSelf(category, envSuffix);
				url = envDetailsVO.getDesignation();
				startMicroApp(envSuffix, envDetailsVO);
			} else {
				/* If multiple environment are present then show the environment selectors */
				multipleEnvs = true;
				for (int i = 0; i < envList.size(); i++) {
					showEnvSelectionUI(envList.get(i));
				}
			}
		}
	}

	/**
	 * Shows the row for one environment with its package version; production falls back to the
	 * category's top-level version when it has no prod details. An unknown value shows only the
	 * header.
	 */
	public final void showEnvSelectionUI(String env) {
		tvSelectEnvText.setVisibility(View.VISIBLE);
		try {
			switch (env) {
				case "":
					llProdEnv.setVisibility(View.VISIBLE);
					if (category.getProdDetailsVO() != null)
						tvProdVersion.setText(category.getProdDetailsVO().getZipVersionCode());
					else
						tvProdVersion.setText(category.getZipVersionCode());
					break;
				case "_beta":
					llBetaEnv.setVisibility(View.VISIBLE);
					if (category.getBetaDetailsVO() != null)
						tvBetaVersion.setText(category.getBetaDetailsVO().getZipVersionCode());
					break;
				case "_dev":
					llDevEnv.setVisibility(View.VISIBLE);
					if (category.getDevDetailsVO() != null)
						tvDevVersion.setText(category.getDevDetailsVO().getZipVersionCode());
					break;
			}
		} catch (Exception e) {
			Utils.logException(e, "showEnvSelectionUI", "ActionButtonWebview");
		}
	}

	/**
	 * Applies per-category chrome. A status-bar visibility of "0" sets fullscreen, and the three
	 * setSystemUiVisibility calls leave FULLSCREEN, LAYOUT_FULLSCREEN and LAYOUT_STABLE combined,
	 * because each later call ORs in the flags already set. Plugin categories also lose the back
	 * bar, support progress bar and bottom buttons. An exception stops the rest of the setup and
	 * is logged.
	 */
	public final void initCategoryUi(CategoryVO categoryVo) {
		try {
			updateRotationOverlay();
			checkForDisableScreenshot();
			if (categoryVo.getStatus_bar_visibility().equalsIgnoreCase("0")) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				View decorView = getWindow().getDecorView();
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
				decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				ActionBar actionBar = getActionBar();
				if (actionBar != null) {
					actionBar.hide();
				}
				statusBarGradientView.setVisibility(View.GONE);
				statusBarHidden = true;
			}
			if (categoryVo.getSubType().equalsIgnoreCase("plugin")) {
				backSection.setVisibility(View.GONE);
				progressBarSupport.setVisibility(View.GONE);
				bottomBarButtonContainer.setVisibility(View.GONE);
			}
			statusInfo.setTypeface(lightTypeface);
			categoryNameText.setTypeface(lightTypeface);
			txtCategoryName2.setTypeface(lightTypeface);
			aboutThisAppButton.setTypeface(lightTypeface);
			notifyDownloadText.setTypeface(lightTypeface);
			skipDownloadButton.setTypeface(lightTypeface);
			txtCloseApp.setTypeface(regularTypeface);
			tvDownloadingText.setTypeface(lightTypeface);
			runAppTV.setTypeface(lightTypeface);
			doNotCloseAppTexr.setTypeface(lightTypeface);
			skipDownloadButton.setBackgroundResource(R.drawable.button_pressed);
			categoryNameText.setText(categoryVo.getName());
			categoryImage.setVisibility(View.VISIBLE);
			loadCategoryImage(categoryImage);
			appSplashSection.setVisibility(View.VISIBLE);
			txtCategoryName2.setText(categoryVo.getName());
			loadCategoryImage(appIcon);
		} catch (Exception e) {
			Utils.logException(e, "Init", "ActionButtonWebview");
		}
	}

	/**
	 * Chooses how to open the app for env. A local view works out whether the package must be
	 * downloaded, unzipped or only opened from disk; a remote view loads url when data can be used
	 * or shows an offline message. Either way the static current-app keys are set first and a sync
	 * is started for categoryId at the end.
	 */
	public final void startMicroApp(String env, CategoryVO envDetailsVO) {

		// Clears the multiple-environment state first, so unzip broadcasts are accepted once an
		// environment is running.
		multipleEnvs = false;
		hideEnvSelectors();
		// Returns before any key or sync work when the intent has no extras.
		if (getIntent() == null || getIntent().getExtras() == null)
			return;
		try {

			// These static keys identify the running app and environment to the broadcast handler,
			// unzipPackageAndNotify and other screens, so they must be set before any download or
			// unzip starts.
			Utils.registrationIdCache = toCatKey(categoryId);
			Utils.lastSsid = env;
			AppState.getInstance().setCurrentEnv(env);
			AppConfig.setCurrentContentId(Utils.concatCategoryKey(categoryId, env));
			if (isLocalView) {

				CategoryVO categoryVo = Utils.findCategoryOrSelf(category, env);
				category.setAppUninstalled(false);
				boolean isAutomaticZipDownload = true;
				// "OPT" marks an opt-in package: its download waits for the user and reports to
				// this activity's callback; anything else downloads automatically through
				// downloadCallback.
				if (categoryVo != null && categoryVo.getZipDownloadType() != null && categoryVo.getZipDownloadType().equalsIgnoreCase("OPT")) {
					isAutomaticZipDownload = false;
				} else {
					isAutomaticZipDownload = true;
				}
				if (url == null || url.equals("")) {
					Toast.makeText(this, getResources().getString(R.string.download_url_not_available), Toast.LENGTH_SHORT).show();
				} else {
					categoryNameText.setText(category.getName());
					if (categoryImage.getVisibility() == View.VISIBLE)
						loadCategoryImage(categoryImage);

					String version = Utils.getCurrentVersion(category, envDetailsVO);
					String oldVersion = Utils.getOldVersion(category, envDetailsVO);
					// Three candidate folders, tried in this order by openExistingPackage: the
					// current version, the previous version, and the version-less prefix folder.
					File pathForVersion = new File(Utils.getZipPath(this, categoryId, version, env));
					File oldPathForVersion = new File(Utils.getZipPath(this, categoryId, oldVersion, env));
					File path = new File(Utils.getCategoryZipPathPrefix(this, categoryId, env));
					// An existing but empty current-version folder counts as not installed: it is
					// deleted and the package is marked for download again.
					if (pathForVersion.exists()) {
						categoryVo.setDownloadZip(false);
						Utils.logMessage("e", "ActionButtonWebView->startMicroApp()", "Set DownloadZip to false ->" + categoryId + env);
						if (pathForVersion.listFiles().length == 0) {
							Utils.deleteRecursive(pathForVersion);
							categoryVo.setDownloadZip(true);
							Utils.logMessage("e", "ActionButtonWebView->startMicroApp()", "Set DownloadZip to true ->" + categoryId + env);
						}
					}

					boolean isNetworkAvailabelAndSeamless = Utils.canUseSeamlessData(this);

					// The download screen replaces the splash only when a download is needed or
					// already running and Utils.canUseSeamlessData allows it.
					if ((categoryVo.isDownloadZip() || DownloadDatabase.getInstance().isDownloading(Utils.concatCategoryKey(categoryId, envSuffix))) && isNetworkAvailabelAndSeamless) {
						appSplashSection.setVisibility(View.GONE);
						zipDownloadProgressSection.setVisibility(View.VISIBLE);
					}
					// A new version with an older install on disk. Opt-in packages show an upgrade
					// prompt instead of downloading: Skip opens the old package and the about
					// button starts the download through onClick. Automatic packages download
					// straight away.
					if (categoryVo.isDownloadZip() && (oldPathForVersion.exists() || path.exists())) {
						if (categoryVo.getZipDownloadType() != null && categoryVo.getZipDownloadType().equals("OPT")) {
							appSplashSection.setVisibility(View.GONE);
							zipDownloadProgressSection.setVisibility(View.VISIBLE);
							txtUpgrade.setTypeface(lightTypeface);
							txtUpgrade.setVisibility(View.VISIBLE);
							txtUpgrade.setTextSize(32);
							pbDownload.setVisibility(View.INVISIBLE);
							tvDownloadingText.setVisibility(View.GONE);
							runAppTV.setVisibility(View.GONE);
							doNotCloseAppTexr.setVisibility(View.GONE);
							aboutThisAppLayout.setVisibility(View.VISIBLE);
							skipLayout.setVisibility(View.VISIBLE);
							if (screenType == 6) {
								tvRecommendDuringOptInstall.setVisibility(View.VISIBLE);
								tvLessTimeDuringOptInstall.setVisibility(View.VISIBLE);
								skipDownloadButton.setVisibility(View.GONE);
							}
						} else {
							if (screenType == 6) {
								tvDownloadingText.setText(R.string.installing_update);
							}
							appSplashSection.setVisibility(View.GONE);
							zipDownloadProgressSection.setVisibility(View.VISIBLE);
							downloadZipFile(isAutomaticZipDownload);
						}
					}
					else if (categoryVo.isDownloadZip()) {
						// Nothing installed and a download is needed, so it starts without a
						// prompt.
						appSplashSection.setVisibility(View.GONE);
						zipDownloadProgressSection.setVisibility(View.VISIBLE);
						downloadZipFile(isAutomaticZipDownload);
					}
					else if (DownloadDatabase.getInstance().isDownloading(Utils.concatCategoryKey(categoryId, envSuffix))) {
						// The database still lists a download, but the current version is already
						// extracted, so the stale record is removed and the package opens. If the
						// folder is missing, only a log entry is made.
						if (pathForVersion.exists()) {
							Utils.logMessage("e", "ActionButtonWebView->startMicroApp()",
									"Downloading Is Progress, but already downloaded->" + categoryId + env);
							zipDownloadProgressSection.setVisibility(View.GONE);
							Utils.deleteIfDownloading(Utils.concatCategoryKey(categoryId, env));
							openExistingPackage(pathForVersion, oldPathForVersion, path);
						} else {
							Utils.logMessage("e", "ActionButtonWebView->startMicroApp()", "Unknown State->" + categoryId + env);
						}
					}
					else if (!openExistingPackage(pathForVersion, oldPathForVersion, path)) {
						// No folder holds an index.html. If the zip is already downloaded it is
						// unzipped in the background; otherwise the package is downloaded again.
						final String cid = Utils.concatCategoryKey(categoryId, envSuffix);
						if (Utils.isZipDownloaded(appContext, cid)) {
							String[] param = {cid, ""};
							new UnzipTask(ActionButtonWebview.this, "unzip").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
							Utils.logMessage("e", "ActionButonWebview -> startMicroApp",
									"Local Package Not Found, unzipping");
						} else {
							appSplashSection.setVisibility(View.GONE);
							zipDownloadProgressSection.setVisibility(View.VISIBLE);
							downloadZipFile(isAutomaticZipDownload);
							Utils.logMessage("e", "ActionButonWebview -> startMicroApp",
									"Zip file not available but marked as complete in DB (Should never be reached), downloading it again");
							appSplashSection.setVisibility(View.GONE);
							zipDownloadProgressSection.setVisibility(View.VISIBLE);
						}
					} else {
						Utils.logMessage("e", "ActionButonWebview -> startMicroApp",
								"Local Package Found and Available");
					}

				}

				Utils.startDatabaseInsertService(appContext, AppState.getInstance().getMetaVO());
			} else if (url == null || url.equals("")) {
				// A remote app without a URL shows a dialog, and its button closes the activity.
				Utils.showMaterialDialog(this, R.string.app_not_available, R.string.ok, R.string.app_not_available_title, new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();
						ActionButtonWebview.this.finish();
					}
				});
			} else {
				// Online, the remote URL loads and the error views are hidden; offline, the status
				// text expands with a 700 ms height animation and the status bar is restyled.
				boolean isConnected = Utils.canUseSeamlessData(this);
				if (isConnected) {
					loadWebViewUrl(url, false);
					statusInfo.setVisibility(View.GONE);
					reinstallButton.setVisibility(View.GONE);
				} else {
					statusInfo.setVisibility(View.VISIBLE);
					statusInfo.setText(getResources().getString(R.string.you_are_offline));
					appSplashSection.setVisibility(View.GONE);
					zipDownloadProgressSection.setVisibility(View.GONE);
					doNotCloseAppTexr.setText(getResources().getString(R.string.you_are_offline));
					HeightAnimation animation = new HeightAnimation(statusInfo, 700, HeightAnimation.EXPAND);
					animation.setTargetHeight(statusInfo.getHeight());
					statusInfo.startAnimation(animation);
					applyStatusBarStyle();
				}
			}
			CloudantSyncWorker.startSync(getApplicationContext(), categoryId);
		} catch (Exception e) {
			Utils.logException(e, "Init", "ActionButtonWebview");
		}
	}

	/**
	 * Opens the bundled workflow status page. Deep-link data uses the same order as
	 * readIntentExtras but falls back to the raw "deepLinkingData" extra, and navigation chrome is
	 * hidden.
	 */
	public final void loadWorkflowStatusApp() {

		statusInfo.setVisibility(View.GONE);

		if (getIntent().getExtras().getBoolean("is_action", false))
			setDeepLinkingData(getIntent().getExtras().getString("action_data", ""));
		else if (getIntent().getExtras().getBoolean("notificationPage", false) && !"".equals(getIntent().getExtras().getString("hidden_payload", "")))
			setDeepLinkingData(getIntent().getExtras().getString("hidden_payload"));
		else
			setDeepLinkingData(getIntent().getExtras().get("deepLinkingData"));

		backSection.setVisibility(View.GONE);
		bottomBarButtonContainer.setVisibility(View.GONE);
		loadWebViewUrl("file:///android_asset/workflowstatusapp/index.html", true);

	}

	@Override
	public void onNewIntent(Intent intent) {
		// Cordova sees the new intent first. getIntent() still returns the original intent,
		// because setIntent is not called, so readIntentExtras is not re-run.
		super.onNewIntent(intent);
		if (webView != null) {
			webView.onNewIntent(intent);
		}
		if (intent != null && intent.getExtras() != null) {
			handleNotificationIntent(intent);
			handleShortcut(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// exitRequested is set on the first press too, so stopUsageTimer then reports time spent
		// instead of a content view even if the user stays.
		exitRequested = true;
		// Second press within the window leaves: home if requested, otherwise the deep-link result
		// is set before finish so the caller's onActivityResult can read it.
		if (backPressedOnce) {
			if (openHomeOnExit)
				navigateToHome();
			else {
				setDeepLinkResult();
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			}
		} else {
			Toast.makeText(this, getApplicationContext().getResources().getString(R.string.click_again_to_exit), Toast.LENGTH_SHORT).show();
		}
		backPressedOnce = true;
		// Each press posts its own reset, so a reset left by an earlier press can clear the flag
		// less than 2000 ms after a later one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				backPressedOnce = false;
			}
		}, 2000);
	}

	/**
	 * The result carries the deep-link data as a string; the caller reads it in onActivityResult
	 * under request 4000. Empty data sets no result.
	 */
	public void setDeepLinkResult() {
		if (getDeepLinkingData() != null) {
			String deepLinkingData = getDeepLinkingData().toString();

			if (!deepLinkingData.isEmpty()) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("deepLinkingDataForCallBack", deepLinkingData);
				setResult(RESULT_OK, returnIntent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Skip opens the previous install in place of the offered upgrade. The about button starts
		// that upgrade: it deletes the old extracted folder and downloads through this activity's
		// own callback, so completion runs the non-forced unzip path.
		switch (v.getId()) {
			case R.id.backSection:
				exitRequested = true;
				finish();
				break;
			case R.id.btnPrevious:
				if (webView.canGoBack()) {
					webView.backHistory();
				}
				break;
			case R.id.btnNext:
				if (webView.canGoForward()) {
					webView.forwardHistory();
				}
				break;
			case R.id.skipDownloadButton:
				zipDownloadProgressSection.setVisibility(View.GONE);
				appSplashSection.setVisibility(View.VISIBLE);
				openOldZipPackage(categoryId);
				break;
			case R.id.aboutThisAppButton:
				pbDownload.setVisibility(View.VISIBLE);
				tvDownloadingText.setVisibility(View.VISIBLE);
				doNotCloseAppTexr.setVisibility(View.VISIBLE);
				runAppTV.setVisibility(View.VISIBLE);

				String version = Utils.getOldVersion(category, envDetailsVO);
				File pathForVersion = new File(Utils.getZipPath(this, categoryId, version, envSuffix));
				File path = new File(Utils.getCategoryZipPathPrefix(this, categoryId, envSuffix));
				if (pathForVersion.exists()) {
					Utils.deleteRecursive(pathForVersion);
				} else if (path.exists()) {
					Utils.deleteRecursive(path);
				}

				downloadZipFile(false);
				aboutThisAppLayout.setVisibility(View.GONE);
				skipLayout.setVisibility(View.GONE);
				txtUpgrade.setVisibility(View.GONE);
				break;
			case R.id.open_in_web_section:
				Utils.openUrl(url, this);
				break;
			// Reinstall deletes the current extracted folder and the downloaded zip under
			// files/dhq/ZIPS, clears the unzip guard, marks the package for download with a
			// database progress of -1, and reruns startMicroApp so it takes the download branch.
			case R.id.btn_reinstall:
				try {
					statusInfo.setVisibility(View.GONE);
					reinstallButton.setVisibility(View.GONE);
					String version2 = Utils.getCurrentVersion(category, envDetailsVO);
					File pathForVersion2 = new File(Utils.getZipPath(ActionButtonWebview.this, categoryId, version2, envSuffix));
					if (pathForVersion2.exists()) {
						Utils.deleteRecursive(pathForVersion2);
					}

					File pathForZip = new File(ActionButtonWebview.this.getFilesDir() + "/dhq/ZIPS/" + Utils.concatCategoryKey(categoryId, envSuffix) + ".zip");
					if (pathForZip.exists()) {
						Utils.deleteRecursive(pathForZip);
					}

					loadingInProgress = false;
					envDetailsVO.setDownloadZip(true);
					DownloadDatabase.getInstance().updateProgress(Utils.concatCategoryKey(categoryId, envSuffix), "-1", "false");
					startMicroApp(envSuffix, envDetailsVO);

				} catch (Exception e) {
					Utils.logException(e, "", "");
				}
				break;

		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; only its OK button closes it.
	 */
	public final void showMessageDialog(int title, int message) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(ActionButtonWebview.this);

		builder.title(title);
		builder.content(message);
		builder.cancelable(false);
		builder.positiveText(R.string.ok);
		builder.onPositive(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which) {
				dialog.dismiss();
			}
		});

		MaterialDialog alertDialog1 = builder.build();

		alertDialog1.show();
	}

	/**
	 * For copy-disabled apps, injects script that turns off text selection and the long-press
	 * callout and clears any selection, then updates the history buttons from the web view's
	 * state.
	 */
	@Override
	public void onPageLoadFinished(String url) {
		this.pageLoadFinished = true;
		OfflineManager.getInstance().pageLoaded();

		CategoryVO actionObj = category;
		if (actionObj != null && actionObj.isDisableCopy()) {
			webView.sendJavascript("document.documentElement.style.webkitUserSelect='none';");
			webView.sendJavascript("document.documentElement.style.webkitTouchCallout='none';");
			webView.sendJavascript("window.getSelection().removeAllRanges();");
		}

		if (webView.canGoForward()) {
			btnNext.setClickable(true);
			btnNext.setImageResource(R.drawable.right_arrow);
		} else {
			btnNext.setClickable(false);
			btnNext.setImageResource(R.drawable.right_arrow_disabled);
		}
		if (webView.canGoBack()) {
			btnPrevious.setClickable(true);
			btnPrevious.setImageResource(R.drawable.left_arrow);
		} else {
			btnPrevious.setClickable(false);
			btnPrevious.setImageResource(R.drawable.left_arrow_disabled);
		}

		progressbarwebview.setVisibility(View.GONE);
	}

	@Override
	public void onPageLoadStarted(String url) {
		// Restarts the bar at 0. pageLoadFinished is not cleared here, so after a first completed
		// load each later run of progressRunnable adds 10 once and stops.
		progressValue = 0;
		progressbarwebview.setProgress(this.progressValue);
		if (progressHandler != null)
			progressHandler.post(progressRunnable);
	}

	@Override
	public void onPageLoadError(String url, int errorCode) {
	}

	@Override
	public void onPause() {
		// The listener is removed before the clip is read, so while the app is away the clipboard
		// is left alone and the current clip becomes the text to restore after resume.
		CategoryVO actionObj = category;
		if (category != null) {
			if (actionObj.isDisableCopy()) {
				if (clipboardManager != null) {
					if (clipChangeListener != null) {
						clipboardManager.removePrimaryClipChangedListener(clipChangeListener);
						if (clipboardManager.getPrimaryClip() != null) {
							try {
								clipboardText = Objects.requireNonNull(clipboardManager.getPrimaryClip()).getItemAt(0).getText().toString();
							} catch (Exception e) {
								Utils.logException(e, "onPause", "ActionButtonWebview");
							}
						}
					}
				}
			}
		}
		Utils.sendAppTimeSpentOnScreenSleep(this);
		// Cleared while paused so this screen no longer claims to be the running app; onResume
		// sets it back.
		Utils.registrationIdCache = "";

		if (lifecycleHelper != null)
			lifecycleHelper.pause();
		super.onPause();
		if (webView != null) {
			webView.handlePause(false);
		}
		// Sync is turned off on every pause and back on in onResume only when setSessionState
		// marked a session active.
		SyncManager.getInstance(this.getApplicationContext()).setSyncEnabled(false);

	}

	/**
	 * A maximum width of 0 or a minimum width of 0 turns that check off. For example a maximum of
	 * 800 on a 1080-pixel screen narrows the web view container to 800. A minimum of 600 on a
	 * 480-pixel screen replaces the whole content view with an error screen showing the category's
	 * message or a fallback string.
	 */
	public final void applyResolutionLimits(RelativeLayout crossWalkWebviewLayout) {
		DisplayMetrics metrics = Utils.getDisplayMetrics(ActionButtonWebview.this);
		int screenWidth = metrics.widthPixels;

		if ((category.getMaxWidth() != 0) && screenWidth > category.getMaxWidth()) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) crossWalkWebviewLayout.getLayoutParams();
			params.width = category.getMaxWidth();
			crossWalkWebviewLayout.setLayoutParams(params);
		}
		if ((category.getMinWidth() != 0) && screenWidth < category.getMinWidth()) {
			LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
			View view = layoutInflater.inflate(R.layout.screen_rsolution_error_screen, null, false);
			setContentView(view);
			TextView resolutionErrorTV = (TextView) view.findViewById(R.id.resolutionErrorTextView);
			if ((category.getMinWidthMsg() != null) && !category.getMinWidthMsg().isEmpty()) {
				resolutionErrorTV.setText(category.getMinWidthMsg());
			} else {
				resolutionErrorTV.setText(getResources().getString(R.string.cancel));
			}
		}
	}

	/**
	 * Queues the package download under the category-plus-environment key. Automatic downloads
	 * first delete the old extracted folder, or the prefix folder when no old one exists, and
	 * report to downloadCallback, which forces the unzip; opt-in downloads report here.
	 */
	public final void downloadZipFile(boolean isAutomaticZipDownload) {
		try {
			if (isAutomaticZipDownload) {
				String version = Utils.getOldVersion(category, envDetailsVO);
				File pathForVersion = new File(Utils.getZipPath(this, categoryId, version, envSuffix));
				File path = new File(Utils.getCategoryZipPathPrefix(this, categoryId, envSuffix));
				if (pathForVersion.exists()) {
					Utils.deleteRecursive(pathForVersion);
				} else if (path.exists()) {
					Utils.deleteRecursive(path);
				}
			}
			DownloadCallback dc = isAutomaticZipDownload ? downloadCallback : this;
			progressbarwebview.setVisibility(View.VISIBLE);
			boolean isNetworkAvailabel = Utils.canUseSeamlessData(ActionButtonWebview.this);
			if (isNetworkAvailabel) {
				Utils.queueVideoDownload(url, Utils.concatCategoryKey(categoryId, envSuffix), null, this, dc, 2);
				// Restores the bar from the progress saved in the database, so a download already
				// running shows its current percentage; -1 means no progress recorded.
				if (DownloadDatabase.getInstance().getProgress(Utils.concatCategoryKey(categoryId, envSuffix)) != -1) {
					pbDownload.setProgress(DownloadDatabase.getInstance().getProgress(Utils.concatCategoryKey(categoryId, envSuffix)));
				}
			} else {
				doNotCloseAppTexr.setText(getResources().getString(R.string.you_are_offline));
			}
		} catch (Exception e1) {
			logException(e1, "downloadZipFile");
		}
	}

	@Override
	public void onResume() {
		// Restores the key onPause cleared before anything that compares against it runs.
		Utils.registrationIdCache = toCatKey(categoryId);
		usageTimer.start();
		Utils.initAppTimer();

		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", 0);
		final SharedPreferences.Editor editor = pauseResumePrefs.edit();
		editor.putBoolean("isAppInBackground", false);
		editor.apply();
		// The receiver is registered on each resume; registerLocalReceiver unregisters any earlier
		// registration first, so it is not registered twice.
		registerLocalReceiver();

		if (this.lifecycleHelper != null)
			this.lifecycleHelper.resume();
		super.onResume();
		// Closes the screen only on a resume after the first, and only when finishOnResume was
		// set.
		if (this.finishOnResume && !this.resumedOnce) {
			finish();
		}
		this.resumedOnce = false;
		if (webView != null) {
			webView.loadUrl("javascript:cordova.fireDocumentEvent('resume');");
			webView.handleResume(true);
		}
		// Loads a package whose unzip finished while another activity was in front, exactly once.
		if (pendingLoad) {
			pendingLoad = false;
			loadUrlWithFlag(ActionButtonWebview.this, pendingUrl, true);
		}
		if (sessionActive) {
			startUsageSync();
		}

		CategoryVO actionObj = category;
		if (category != null) {
			if (actionObj.isDisableCopy()) {
				if (clipboardManager != null) {
					// Restore the last known clip so copied page content does not leave the app
					clipChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {
						@Override
						public void onPrimaryClipChanged() {
							String target = clipboardText != null ? clipboardText : "";
							// Returns when the clip already equals the saved text. This also stops
							// the loop set off by setPrimaryClip below, which triggers this
							// listener again. For example, saved "abc" and a new copy "xyz": the
							// clip is set back to "abc", the next call sees "abc" and returns.
							ClipData current = clipboardManager.getPrimaryClip();
							if (current != null && current.getItemCount() > 0 && current.getItemAt(0).getText() != null
									&& target.contentEquals(current.getItemAt(0).getText())) {
								return;
							}
							if (clipboardText != null) {
								clipboardManager.setPrimaryClip(ClipData.newPlainText(clipboardText, clipboardText));
							} else {
								clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
							}
						}
					};
					clipboardManager.addPrimaryClipChangedListener(clipChangeListener);
				}
			}
		}

	}

	/**
	 * Re-enables the sync that onPause turned off and schedules it with the current app key and
	 * session type.
	 */
	public void startUsageSync() {
		SyncManager.getInstance(this.getApplicationContext()).setSyncEnabled(true);
		SyncManager.getInstance(this.getApplicationContext()).scheduleRestart(Utils.registrationIdCache, sessionType);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Kept as the start time of the content view reported by stopUsageTimer.
		this.startTimeMillis = System.currentTimeMillis();
		webView.handleStart();
	}

	@Override
	public void onStop() {
		stopUsageTimer();
		super.onStop();
		webView.handleStop();
	}

	public final void stopUsageTimer() {
		try {
			if (usageTimer != null) {
				// Reads as (!exitRequested) == true: opened content that the user has not chosen
				// to leave is logged as a content view from startTimeMillis, and every other case
				// sends seconds spent and stops the timer.
				if (isOpeningContent && !exitRequested == true) {
					Utils.sendContentAccessed(this, ContentViewTracker.getInstance().buildViewLog(contentData.getCid(), contentData,
							1, this, startTimeMillis));
				} else {
					long timeSpend = usageTimer.getElapsedSeconds();
					Utils.sendTimeSpent(appContext, timeSpend, categoryId, category, "actionButton");
					usageTimer.stop();
				}

			}
		} catch (Exception e) {
			logException(e, "stopActionButtonTimer");
		}
	}

	@Override
	public void onDestroy() {

		// The key of the closing app is kept in lastDeviceId before the static current-app keys
		// are cleared.
		Utils.lastDeviceId = Utils.registrationIdCache;
		Utils.registrationIdCache = "";
		Utils.lastSsid = "";
		Utils.unregisterReceiverSafely(this, localReceiver);
		if (lifecycleHelper != null)
			lifecycleHelper.destroy();
		super.onDestroy();

		if (webView != null) {
			webView.handleDestroy();
		}
	}

	@Override
	public boolean hasPermission(String permission) {
		// Before API 23 permissions are granted at install, so true is returned; later versions
		// ask ContextCompat.
		if (Utils.getSdkVersion() >= 23)
			if (ContextCompat.checkSelfPermission(ActionButtonWebview.this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			} else {
				return (ContextCompat.checkSelfPermission(ActionButtonWebview.this, permission) == PackageManager.PERMISSION_GRANTED);
			}
		return true;
	}

	@Override
	public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
		Utils.logMessage("e", "ActionButton", "Request Permission");
		// Records the plugin so onRequestPermissionsResult can pass it the outcome.
		this.activeCordovaPlugin = plugin;

		ActivityCompat.requestPermissions(this, permissions, requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request 2004 is a storage-write request handled here with dialogs and is not passed to
		// the plugin or to super; a refusal without a rationale to show produces no dialog.
		if (requestCode == 2004) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showMessageDialog(R.string.permission_granted, R.string.write_permission_granted);
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (showRationale) {
						showMessageDialog(R.string.permission_required, R.string.write_permission_needed);
					}
				}
			}
		} else {
			try {
				CordovaPlugin callback = this.activeCordovaPlugin;
				if (callback != null) {
					Utils.logMessage("d", "ActionButton", "We have a callback to send this result to");
					callback.onRequestPermissionResult(requestCode, permissions, grantResults);
				}
			} catch (Exception e) {
				Utils.logException(e, "onRequestPermissionsResult", "ActionButtonWebview");
			}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public final void updateRotationOverlay() {
		CategoryVO actionObj = category;
		if (category != null) {
			// Only plugin-type categories are checked. When both orientations are disallowed for
			// the device type (both flags 0), the rotate overlay is shown; otherwise it is hidden.
			if (actionObj.getSubType().equalsIgnoreCase("plugin")) {
				if (this.getResources().getBoolean(R.bool.isTablet)) { // Tablet
					float density = getResources().getDisplayMetrics().density;
					if ((actionObj.getIsTabletLandscape() == 0) && (actionObj.getIsTabletPortrait() == 0)) {
						rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
						rotateDeviceLayout.setVisibility(View.VISIBLE);
					} else {
						rotateDeviceLayout.setVisibility(View.GONE);
					}
				} else { // Mobile
					if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT
							&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						float density = getResources().getDisplayMetrics().density;
					}

					if ((actionObj.getIsPhonePortrait() == 0) && (actionObj.getIsPhoneLandscape() == 0)) {
						rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
						rotateDeviceLayout.setVisibility(View.VISIBLE);
					} else {
						rotateDeviceLayout.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Rechecks the rotate overlay whenever the device turns.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateRotationOverlay();
	}

	public static void refreshStatusBar(ActionButtonWebview context) {
		context.applyStatusBarStyle();
	}

	/**
	 * Applies the status and bottom bar look for the category and builds the status gradient from
	 * hex colour strings. Below API 21 it does nothing.
	 */
	public final void applyStatusBarStyle() {

		if (Utils.getSdkVersion() < 21)
			return;

		if ((category != null) && (category.getStatus_bar_visibility().equalsIgnoreCase("0"))) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			View decorView = getWindow().getDecorView();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
				decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
			statusBarGradientView.setVisibility(View.GONE);
			statusBarHidden = true;
		} else {
			showStatusBar();
		}

		if (category != null)
			ActivityHelper.applyBarStyle(this, ActivityHelper.getBarStyle(category));
		else
			ActivityHelper.applyBarStyle(this, null);

		try {
			int startColor;
			int endColor;
			String android_start_color;
			String android_end_color;
			if (category != null) {
				boolean isPluginObject = category.getSubType().equalsIgnoreCase("plugin");
				// A plugin with no status colour hides the gradient view, but the colours below
				// are still computed.
				if (isPluginObject && (category.getStatus_bar_color().isEmpty())) {
					statusBarGradientView.setVisibility(View.GONE);
				}

				if (!category.getStatus_bar_visibility().equalsIgnoreCase("0")) {
					// "FF" is prefixed as the opaque alpha byte. A non-plugin category uses the
					// app colour for both ends, and a gradient colour, when set, replaces only the
					// end colour.
					android_start_color = "FF" + category.getStatus_bar_color();
					android_end_color = "FF" + category.getStatus_bar_color();

					if (!isPluginObject) {
						android_start_color = android_end_color = "FF" + appInfo.getStatusbarColor();
					}

					if ((category.getStatusBarGradientColor() != null) && !category.getStatusBarGradientColor().isEmpty()) {
						android_end_color = "FF" + category.getStatusBarGradientColor();
					}
				} else {
					// Hidden status bar has no colours; parsing fails and no gradient is applied
					android_start_color = null;
					android_end_color = null;
				}
			} else {
				// With no category, screenType 5 uses opaque white and other screens use the app
				// colour at both ends.
				if (screenType == 5) {
					android_start_color = "FFFFFFFF";
				} else {
					android_start_color = "FF" + appInfo.getStatusbarColor();
				}
				android_end_color = android_start_color;
			}
			// Parsed as long and then cast, because an ARGB value of "FF" + six digits is above
			// Integer.MAX_VALUE. For example "FF000000" gives 4278190080, which casts to
			// -16777216, opaque black.
			startColor = (int) Long.parseLong(android_start_color, 16);
			endColor = (int) Long.parseLong(android_end_color, 16);

			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
					new int[]{startColor, endColor});
			gradient.setCornerRadius(0f);

			setStatusBarGradient(gradient);
		} catch (Exception e) {
			Utils.logException(e, "initiateStatusBottomBarColor", "ActionButtonWebview");
		}

		try {
			// An empty bottom colour passes "000000" without the "FF" alpha prefix; other colours
			// get it.
			if (category != null)
				Utils.setBottomBarColor(this, (category.getBottomBarColor().isEmpty() ? "000000" : ("FF" + category.getBottomBarColor())));
		} catch (Exception e) {
			Utils.logException(e, "initiateStatusBottomBarColor", "ActionButtonWebview");
		}
	}

	/**
	 * A category image file on disk is decoded and enlarged 1.2 times (100x80 becomes 120x96).
	 * Otherwise the image URL loads through Glide with a placeholder. A null image path leaves the
	 * view unchanged.
	 */
	public final void loadCategoryImage(ImageView imageView) {
		if (category.getImage_path() != null) {
			File file = new File(category.getImage_path());
			if (file.exists()) {
				Bitmap bm = Utils.decodeBitmapSafely(file);
				bm = Utils.scaleBitmap(bm, (int) (bm.getWidth() * 1.2), (int) (bm.getHeight() * 1.2));
				imageView.setImageBitmap(bm);
			} else {
				DrawableTypeRequest<String> request = Glide.with(ActionButtonWebview.this).load(category.getImageUrl());
				request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
				request.placeholder(R.drawable.categoryimage);
				request.into(imageView);
			}
		}
	}

	/**
	 * Progress 0 with a null id means the 100-percent branch of updateDownloadProgress cannot
	 * start an unzip from here.
	 */
	public void showDownloadProgress() {
		zipDownloadProgressSection.setVisibility(View.VISIBLE);
		updateDownloadProgress(0, null);
	}

	/**
	 * The splash comes back only when terms do not need accepting; hiding the selectors keeps the
	 * chooser from reappearing behind the splash.
	 */
	public void hideDownloadProgress() {
		zipDownloadProgressSection.setVisibility(View.GONE);
		if (!tncRequired) {
			appSplashSection.setVisibility(View.VISIBLE);
		}
		progressbarwebview.setVisibility(View.GONE);
		topbarProgressPercentage.setVisibility(View.GONE);
		pbDownload.setVisibility(View.INVISIBLE);
		tvDownloadingText.setVisibility(View.GONE);

		hideEnvSelectors();
	}

	public static void unzipAndNotifyFor(ActionButtonWebview webview, String cid, boolean isForced, String envSuffix) {
		webview.unzipPackageAndNotify(cid, isForced, envSuffix);
	}

	/**
	 * Handles a finished download once (loadingInProgress guard). It verifies the zip's SHA-1 when
	 * a checksum exists, marks the metadata entry as installed or discards a bad zip, and then
	 * decides whether to unzip now.
	 */
	public final void unzipPackageAndNotify(String cid, boolean isForced, String envSuffix) {
		if (loadingInProgress)
			return;

		loadingInProgress = true;
		File packageZipFile = new File(ActionButtonWebview.this.getFilesDir() + "/dhq/ZIPS/" + cid + ".zip");
		// A null checksum, which includes any environment other than prod, beta or dev, skips
		// verification and treats the package as valid.
		String checksumForPackage = getPackageChecksum(envSuffix);

		boolean packageValid = true;
		if (checksumForPackage != null)
			packageValid = Utils.verifySha1Checksum(checksumForPackage, packageZipFile);

		if (packageValid == true) {
			if (DownloadDatabase.getInstance().recordExists(cid, "video_downloading_table", "_videocid"))
				DownloadDatabase.getInstance().deleteRecord(cid, "video_downloading_table", "_videocid");
			Utils.broadcastAction("Update_DownloadMAnager", this, null);

			// Finds the parent folder among top-level metadata entries. When it is a "folderview",
			// the child matching categoryId is marked installed; otherwise the top-level entry
			// with categoryId is. The metadata is saved on a separate thread.
			ArrayList<CategoryVO> categoryListMetaData = AppState.getInstance().getMetaVO().getActionarray();
			int position = -1;

			for (int i = 0; i < categoryListMetaData.size(); i++) {
				if (categoryListMetaData.get(i).getCategoryId().equals(parentCategoryId)) {
					position = i;
					folderCategory = categoryListMetaData.get(i);
					break;
				}
			}
			if (folderCategory != null && folderCategory.getDescription().equalsIgnoreCase("folderview")) {
				for (int i1 = 0; i1 < folderCategory.getActionarray().size(); i1++) {
					if (folderCategory.getActionarray().get(i1).getCategoryId().equals(categoryId)) {
						CategoryVO vo = Utils.findCategoryOrSelf(folderCategory.getActionarray().get(i1), this.envSuffix);
						vo.setDownloadZip(false);
						CategoryVO temp = folderCategory;
						if (position != -1) {
							categoryListMetaData.set(position, temp);
							new Thread(new Runnable() {
								@Override
								public void run() {
									DownloadDatabase.getInstance().saveMetaVO(AppState.getInstance().getMetaVO());
								}
							}).start();
							AppState.getInstance().setMetadataChanged(true);
						}
						Utils.logMessage("e", "ActionButtonWebView->unzipPackageAndNotify()", "Set DownloadZip to false ->" + categoryId + this.envSuffix);
						break;
					}
				}
			} else {
				for (int i = 0; i < categoryListMetaData.size(); i++) {
					if (categoryListMetaData.get(i).getCategoryId().equals(categoryId)) {
						CategoryVO vo = Utils.findCategoryOrSelf(categoryListMetaData.get(i), this.envSuffix);
						vo.setDownloadZip(false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								DownloadDatabase.getInstance().saveMetaVO(AppState.getInstance().getMetaVO());
							}
						}).start();
						Utils.logMessage("e", "ActionButtonWebView->unzipPackageAndNotify()", "Set DownloadZip to false ->" + categoryId + this.envSuffix);
						break;
					}
				}
			}
		} else {
			// A bad package raises the category's download count and removes both the download
			// record and the zip. A forced unzip can still start below; zipAndExtract then finds
			// no zip and returns null, so UnzipTask shows the reinstall button.
			Utils.logMessage("e", "Cheksum is Different", Utils.registrationIdCache + Utils.lastSsid);
			Utils.findCategoryOrSelf(category, envSuffix).setZip_download_count(Utils.findCategoryOrSelf(category, envSuffix).getZip_download_count() + 1);
			if (DownloadDatabase.getInstance().recordExists(cid, "video_downloading_table", "_videocid"))
				DownloadDatabase.getInstance().deleteRecord(cid, "video_downloading_table", "_videocid");
			if (packageZipFile.exists()) {
				Utils.deleteRecursive(packageZipFile);
			}
		}

		String[] param = {cid, ""};

		// A forced unzip starts only while this activity is in front. A non-forced one also needs
		// the downloaded key to match the current app key; otherwise a valid package is unzipped
		// and the category view is launched for it.
		if (isForced) {
			if (Utils.getTopActivityClassName(ActionButtonWebview.this).equals(ActionButtonWebview.class.getName())) {
				Utils.logMessage("e", "is Forced:", Utils.registrationIdCache + Utils.lastSsid);

				new UnzipTask(ActionButtonWebview.this, "unzip").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
			}
		} else {
			Utils.logMessage("e", "Received id Finish:", Utils.registrationIdCache + Utils.lastSsid);
			if (Utils.getTopActivityClassName(ActionButtonWebview.this).equals(ActionButtonWebview.class.getName()) && cid.equalsIgnoreCase(Utils.registrationIdCache + Utils.lastSsid)) {
				new UnzipTask(ActionButtonWebview.this, "unzip").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
			} else if (packageValid == true) {
				new UnzipTask(ActionButtonWebview.this, "unzip").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
				Utils.launchCategoryView(ActionButtonWebview.this, folderCategory, category, getIntent().getExtras().getBoolean("isLocalView"), parentCategoryId, categoryId, url);
			}
		}
	}

	/**
	 * Maps an environment suffix to its package checksum. Production falls back to the category's
	 * own checksum, and any other suffix, or a lookup that throws, gives null.
	 */
	public final String getPackageChecksum(String env) {
		String checksum = null;
		try {
			switch (env) {
				case "":
					if (category.getProdDetailsVO() != null)
						checksum = category.getProdDetailsVO().getPackage_checksum();
					else
						checksum = category.getPackage_checksum();
					break;
				case "_beta":
					if (category.getBetaDetailsVO() != null)
						checksum = category.getBetaDetailsVO().getPackage_checksum();
					break;
				case "_dev":
					if (category.getDevDetailsVO() != null)
						checksum = category.getDevDetailsVO().getPackage_checksum();
					break;
			}
		} catch (Exception e) {
			Utils.logException(e, "getZipPackageCheckSumFromKB", "");
		}
		return checksum;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.activeCordovaPlugin = plugin;
	}

	/**
	 * Any non-null plugin launching an activity marks that a plugin has started.
	 */
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		this.activeCordovaPlugin = command;
		if (command != null) {
			this.pluginNotStarted = false;
		}
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Clears fullscreen and shows the gradient view and action bar. The system UI flags still let
	 * content lay out behind the status bar, where the gradient view sits.
	 */
	@Override
	public void showStatusBar() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		statusBarGradientView.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.show();
		}

		statusBarHidden = false;
	}

	/**
	 * Same flags as the hidden case in applyStatusBarStyle; statusBarHidden records the state for
	 * the parent class.
	 */
	@Override
	public void hideStatusBar() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View decorView = getWindow().getDecorView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		statusBarGradientView.setVisibility(View.GONE);
		statusBarHidden = true;
	}

	/**
	 * A null gradient hides the status bar view instead of clearing its background.
	 */
	@Override
	public void setStatusBarGradient(GradientDrawable gradient) {
		if (gradient != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				statusBarGradientView.setBackground(gradient);
			}
		} else {
			statusBarGradientView.setVisibility(View.GONE);
		}
	}

	@Override
	public void resetStatusBarColor() {
		// Posts to the main looper because plugins may call this from other threads and view
		// changes must run on the UI thread.
		Handler uiThreadHandle = new Handler(Looper.getMainLooper());
		uiThreadHandle.post(new Runnable() {
			@Override
			public void run() {
				refreshStatusBar(ActionButtonWebview.this);
			}
		});
	}

	/**
	 * Cordova messages are not handled; null tells the caller nothing was returned.
	 */
	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {

		return this.threadPool;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Opt-in download callback; shows the progress screen at 0.
	 */
	@Override
	public void onFileDownloadStarted() {
		Utils.logMessage("e", "Action Button Webview", "onFileDownload");
		this.showDownloadProgress();
	}

	/**
	 * Tells the page and other screens that the app installed, then runs the non-forced unzip. The
	 * event data is a one-element JSON array holding the app_id. While AppState is busy, neither
	 * the events nor the unzip happen.
	 */
	@Override
	public void onFileDownloadComplete(Integer downloadingId, Context context, String downloadedId) {
		hideDownloadProgress();

		Utils.logMessage("e", "id OnDownload Finish:", categoryId);

		if (!AppState.getInstance().isBusy()) {
			try {
				if (webView != null) {
					Bundle data = new Bundle();
					data.putString("actionmicroappinstallcompletedcid", categoryId);

					JSONArray microAppsArray = new JSONArray();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("app_id", categoryId);
					microAppsArray.put(jsonObject);

					Utils.broadcastAction("actionmicroappinstallcompleted", appContext, data);
					Utils.fireDocumentEventToWeb("dronahq.app.microAppInstalled", microAppsArray.toString(), webView);
				}
			} catch (Exception e) {
				Utils.logException(e, "MyReceiver->" + "ACTION_MICROAPP_INSTALL_COMPLETED_TRIGGER", "ActionButtonWebview");
			}
			this.unzipPackageAndNotify(downloadedId, false, envSuffix);
		}
	}

	@Override
	public void onFileDownloadCancel() {

	}

	/**
	 * Unlike requestPermissions, this does not record command in activeCordovaPlugin, so the
	 * result goes to whichever plugin was stored last.
	 */
	@Override
	public void requestPermission(CordovaPlugin command, int requestCode, String permission) {
		Utils.logMessage("e", "ActionButton", "Request Permission");
		ActivityCompat.requestPermissions(ActionButtonWebview.this, new String[]{permission}, requestCode);
	}

	/**
	 * Callback for automatic downloads. It matches the activity's own callback except that the
	 * unzip is forced, so it starts whenever this screen is in front, without comparing the
	 * downloaded key with the current app key.
	 */
	public DownloadCallback downloadCallback = new DownloadCallback() {

		@Override
		public void onFileDownloadStarted() {
			Utils.logMessage("e", "Action Button Webview", "Forced -> onFileDownload");
			ActionButtonWebview.this.showDownloadProgress();
		}

		@Override
		public void onFileDownloadComplete(Integer downloadingId, Context context, String downloadedId) {
			hideDownloadProgress();

			Utils.logMessage("e", "Forced -> id OnDownload Finish:", categoryId);

			if (!AppState.getInstance().isBusy()) {
				try {
					if (webView != null) {
						Bundle data = new Bundle();
						data.putString("actionmicroappinstallcompletedcid", categoryId);

						JSONArray microAppsArray = new JSONArray();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("app_id", categoryId);
						microAppsArray.put(jsonObject);

						Utils.broadcastAction("actionmicroappinstallcompleted", appContext, data);
						Utils.fireDocumentEventToWeb("dronahq.app.microAppInstalled", microAppsArray.toString(), webView);
					}
				} catch (Exception e) {
					Utils.logException(e, "MyReceiver->" + "ACTION_MICROAPP_INSTALL_COMPLETED_TRIGGER", "ActionButtonWebview");
				}
				ActionButtonWebview.unzipAndNotifyFor(ActionButtonWebview.this, downloadedId, true, envSuffix);
			}
		}

		@Override
		public void onFileDownloadCancel() {

		}
	};

	/**
	 * Receives the app-wide broadcasts registered in registerLocalReceiver. Payloads come from a
	 * nested "bundle" extra; when it is missing, cases that read it throw and the catch reports
	 * the error.
	 */
	public class ActionReceiver extends BroadcastReceiver {

		public ActionReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				String action = intent.getAction();
				final Bundle extras = intent.getExtras() == null ? null : intent.getExtras().getBundle("bundle");

				switch (action) {
					// A broadcast that closes every screen of the app.
					case "finish_all_activities_close_app":
						finish();
						break;

					// Progress counts only for the download of the current app and environment;
					// other downloads' broadcasts are ignored.
					case "action_progress_update":
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String downloadContentCid = extras.getString("downloadContentCid");
								if (downloadContentCid.equalsIgnoreCase(Utils.concatCategoryKey(categoryId, envSuffix))) {
									int progress = extras.getInt("action_progress_update");
									ActionButtonWebview.forwardDownloadProgress(ActionButtonWebview.this, progress, downloadContentCid);
								}
							}
						});
						break;

					// Unzips only when this screen is in front, the id matches the current app key
					// and no environment chooser is open. With an active session, the category
					// JSON is saved before the forced unzip.
					case "Action_Start_Unzip_Package":
						String cid = extras.getString("cid");
						Utils.logMessage("e", "Start_Unzip:", cid);

						if (Utils.getTopActivityClassName(ActionButtonWebview.this.getApplicationContext()).equals(ActionButtonWebview.this.getClass().getName())
								&& cid.equalsIgnoreCase(Utils.registrationIdCache + Utils.lastSsid) && !isMultipleEnvs(ActionButtonWebview.this)) {
							hideDownloadProgress();
							if (ActivityHelper.isSessionActive(ActionButtonWebview.this.getApplicationContext())) {
								DownloadDatabase.getInstance().saveCategoryJson(category.catvoToString());
							}
							ActionButtonWebview.unzipAndNotifyFor(ActionButtonWebview.this, cid, true, envSuffix);
						}
						break;

					// Offline switches the download screen to offline texts and hides the bar and
					// the do-not-close note, leaving the download where it stopped.
					case "internetLost":
					case "action_offline":
						tvDownloadingText.setText(getResources().getString(R.string.you_are_offline));
						runAppTV.setText(getResources().getString(R.string.no_connectivity));
						pbDownload.setVisibility(View.INVISIBLE);
						doNotCloseAppTexr.setVisibility(View.INVISIBLE);
						break;

					case "profileImageUpdate":
						ActionButtonWebview.getWebView(ActionButtonWebview.this).loadUrl(
								"javascript:cordova.fireDocumentEvent('dronahq.app.profileupdate','');");
						break;

					// Listed in the filter but takes no action.
					case "clear_cookies":

						break;

					// The sync event reaches the page when the id matches the app alone or the app
					// plus environment key.
					case "microAppSyncCompleted":
						String microAppId = extras.getString("microAppId");

						if (ActionButtonWebview.getWebView(ActionButtonWebview.this) != null) {
							if (microAppId != null && (microAppId.equals(categoryId) || microAppId.equals(Utils.concatCategoryKey(categoryId, envSuffix)))) {
								ActionButtonWebview.getWebView(ActionButtonWebview.this).loadUrl(
										"javascript:cordova.fireDocumentEvent('dronahq.sync.complete');");
							}
						}
						break;

					// Database-change broadcasts pass their changed data to the page as document
					// events: one for the micro app's own data, one for channel data.
					case "currentmicroappdocumentupdated":
						String changedData = extras.getString("changed_data");
						Utils.logMessage("e", "Couchmicroapp", changedData);

						Utils.fireDocumentEventToWeb("dronahq.sync.microappdbchanged", changedData, ActionButtonWebview.getWebView(ActionButtonWebview.this));
						break;
					case "channeldocumentupdated":
						String channeldata = extras.getString("changed_data");
						Utils.logMessage("e", "Couchchannel", channeldata);

						Utils.fireDocumentEventToWeb("dronahq.sync.channeldbchanged", channeldata, ActionButtonWebview.getWebView(ActionButtonWebview.this));
				}
			} catch (Exception e) {
				reportError(ActionButtonWebview.this, e, "MyReceiver");
			}
		}
	}

	/**
	 * Returns the content id queued at position and removes that entry, but only when the queue
	 * entry belongs to the current app (localCategoryId); otherwise returns "" and leaves the
	 * queue alone.
	 */
	public static String getDownloadedIdAt(int position) {
		String downloadContentCid = "";
		String queueUrl = DownloadDatabase.getInstance().getQueueUrl(position);

		if (queueUrl.equalsIgnoreCase(localCategoryId)) {
			downloadContentCid = DownloadDatabase.getInstance().getQueuedContentId(position);
			DownloadDatabase.getInstance().removeQueueEntry(position);
		}
		return downloadContentCid;
	}

	public final void navigateToHome() {
		Intent intent = new Intent(this, HomePackageActivity.class);
		// CLEAR_TOP with SINGLE_TOP returns to an existing home activity instead of stacking a new
		// one; the app is marked as no longer running before this screen closes.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		AppState.getInstance().setMicroAppRunning(false);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		ActionButtonWebview.this.finish();
	}

	public static void forwardDownloadProgress(ActionButtonWebview webview, int progress, String downloadId) {
		webview.updateDownloadProgress(progress, downloadId);
	}

	/**
	 * Updates both progress bars and the stage text. For example 55 with initialDownload shows the
	 * assets text; 55 without it keeps the plain downloading text set above. -1 leaves the bar
	 * values alone but still shows the below-40 text.
	 */
	public final void updateDownloadProgress(int progress, String downloadId) {
		Utils.logMessage("e", "Progress: ", Integer.valueOf(progress).toString());
		progressbarwebview.setProgress(progress);
		progressbarwebview.setSecondaryProgress(0);
		progressbarwebview.setVisibility(View.VISIBLE);
		pbDownload.setVisibility(View.VISIBLE);
		tvDownloadingText.setVisibility(View.VISIBLE);
		runAppTV.setText(getResources().getString(R.string.runAppText));
		tvDownloadingText.setText(getResources().getString(R.string.downloading));
		notifyDownloadText.setVisibility(View.VISIBLE);

		if (progress != -1) {
			pbDownload.setProgress(progress);
			topbarProgressPercentage.setText(progress + "%");
		}

		if (progress < 40) {
			if (screenType == 6) {
				tvDownloadingText.setText(R.string.installing_update);
			} else {
				tvDownloadingText.setText(getResources().getString(R.string.downloading));
			}
		} else if (progress >= 40 && progress < 70 && initialDownload == true) {
			tvDownloadingText.setText(getResources().getString(R.string.assets_update));
		} else if (progress >= 70 && progress < 90 && initialDownload == true) {
			tvDownloadingText.setText(getResources().getString(R.string.config_update));
		} else if (progress >= 90 && initialDownload == true) {
			tvDownloadingText.setText(getResources().getString(R.string.ready_update));
		}

		// At 100 the download screen closes and, when an id was given, a forced unzip starts; the
		// bar and label are reset to 0 for the next download.
		if (progress == 100) {
			hideDownloadProgress();
			if (downloadId != null)
				unzipPackageAndNotify(downloadId, true, envSuffix);
			topbarProgressPercentage.setText("0%");
			pbDownload.setProgress(0);
		}
	}

	public static void reportError(ActionButtonWebview webview, Exception e, String stage) {
		webview.logException(e, stage);
	}

	/**
	 * Background worker for extraction. Only the "unzip" action does anything; it returns the
	 * index.html path or null, and the result is applied on the UI thread.
	 */
	public class UnzipTask extends AsyncTask<String, String, String> {

		public String action;

		public UnzipTask(Context _background_activity, String action) {
			Activity ab = (Activity) _background_activity;
			this.action = action;
		}

		@Override
		public String doInBackground(String... params) {
			try {
				if (action.equalsIgnoreCase("unzip")) {
					return zipAndExtractFor(ActionButtonWebview.this, params);
				}
			} catch (Exception e) {
				reportError(ActionButtonWebview.this, e, "PerformAction-DoInBackground");
			}
			return null;
		}

		@Override
		public void onProgressUpdate(String... args) {

		}

		/**
		 * The splash covers the screen during extraction only when this activity is in front.
		 */
		@Override
		public void onPreExecute() {

			if (Utils.getTopActivityClassName(ActionButtonWebview.this).equals(ActionButtonWebview.this.getClass().getName())) {
				appSplashSection.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * A path loads at once when this screen is in front; otherwise it waits in pendingUrl for
		 * onResume. A null result shows the status text and reinstall button. Last, when in front,
		 * the splash and download screens are hidden, which also hides the splash just shown for a
		 * null result.
		 */
		@Override
		public void onPostExecute(String fileToLoad) {
			if (fileToLoad != null) {
				try {
					if (action.equalsIgnoreCase("unzip")) {
						String filepath = "file:///" + fileToLoad;
						if (Utils.getTopActivityClassName(ActionButtonWebview.this).equals(
								ActionButtonWebview.this.getClass().getName())) {
							loadUrlWithFlag(ActionButtonWebview.this, filepath, true);
							statusInfo.setVisibility(View.GONE);
							reinstallButton.setVisibility(View.GONE);

						} else {
							// Load the package once this screen is back in front
							setPendingLoad(ActionButtonWebview.this, true);
							setPendingUrl(ActionButtonWebview.this, filepath);
						}
					}
				} catch (Exception e) {
					reportError(ActionButtonWebview.this, e, "PerformAction-onPostExecute-Unzip");
				}
			} else {
				if (!isTncRequired(ActionButtonWebview.this)) {
					appSplashSection.setVisibility(View.VISIBLE);
				}
				statusInfo.setVisibility(View.VISIBLE);
				reinstallButton.setVisibility(View.VISIBLE);

				HeightAnimation animation = new HeightAnimation(statusInfo, 700, HeightAnimation.EXPAND);
				animation.setTargetHeight(statusInfo.getHeight());
				statusInfo.startAnimation(animation);
			}
			if (Utils.getTopActivityClassName(ActionButtonWebview.this).equals(ActionButtonWebview.this.getClass().getName())) {
				appSplashSection.setVisibility(View.GONE);
				zipDownloadProgressSection.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Static wrappers let UnzipTask and HomescreenCopyTask reach instance methods and set the
	 * pending-load fields.
	 */
	public static void loadUrlWithFlag(ActionButtonWebview webview, String url, boolean isLocalPackage) {
		webview.loadWebViewUrl(url, isLocalPackage);
	}

	public static boolean setPendingLoad(ActionButtonWebview webview, boolean pendingLoad) {
		webview.pendingLoad = pendingLoad;
		return pendingLoad;
	}

	public static String setPendingUrl(ActionButtonWebview webview, String pendingUrl) {
		webview.pendingUrl = pendingUrl;
		return pendingUrl;
	}

	public static String zipAndExtractFor(ActionButtonWebview webview, String[] params) throws IOException {
		return webview.zipAndExtract(params);
	}

	/**
	 * Returns the package's index.html path, or null when there is nothing to open. An existing
	 * target folder is used as it is; otherwise the zip is decrypted in place, extracted, and
	 * deleted once an index.html appears.
	 */
	public final String zipAndExtract(String[] params) throws IOException {
		Utils.logMessage("e", "ActionButtonWebView -> zipAndExtract",
				"Zip Cat Id with Env = " + params[0]);

		// params[0] is "cat" + category id, optionally followed by "_" + environment
		String cId = params[0].substring(3);
		// For "cat42_beta" the prefix is cut to "42_beta", split gives ["42", "beta"], env becomes
		// "_beta" and the id "42". Only the part before the first "_" is kept as the id.
		String[] split = cId.split("_");

		String env = "";
		if (split.length > 1 && !split[1].equalsIgnoreCase(""))
			env = "_" + split[1];
		cId = split[0];
		String zipDir = new File(ActionButtonWebview.this.getFilesDir() + "/dhq/ZIPS").toString();
		// The version comes from the current category and envDetailsVO fields, not from the id
		// parsed above.
		String version = Utils.getCurrentVersion(category, envDetailsVO);

		File targetDirectory = new File(Utils.getZipPath(this, cId, version, env));
		if (!targetDirectory.exists()) {
			File packageZipFile = new File(zipDir, params[0] + ".zip");

			if (!packageZipFile.exists()) {
				return null;
			}
			// A missing zip returns null before any decryption.
			byte[] encData = DatabaseFileUtils.readBytes(packageZipFile);

			// Downloaded packages are encrypted; replace the file with its decrypted content before unzipping
			try {
				// If decryption throws, the error is logged and the file keeps the bytes it was
				// read with, so unzip then runs on them.
				CryptoHelper crypt = new CryptoHelper();
				byte[] decData = crypt.decryptData(encData, "PACKAGE_DECRYPTION_KEY".toCharArray());
				FileOutputStream fos = new FileOutputStream(packageZipFile);
				fos.write(decData);
				fos.close();
			} catch (Exception e) {
				logException(e, "zipAndExtract");
			}

			Utils.unzip(packageZipFile.getAbsolutePath(), targetDirectory.getCanonicalPath());

			// Without an index.html after extraction, null is returned and the zip stays on disk.
			File indexFile = new File(targetDirectory.getAbsolutePath() + "/index.html");
			if (indexFile.exists()) {

				Utils.deleteRecursive(packageZipFile);
				return indexFile.getAbsolutePath();
			}

		} else {
			File indexFile = new File(targetDirectory.getAbsolutePath() + "/index.html");
			if (indexFile.exists()) {
				return indexFile.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * Loads a page into the web view after adding the notification id, or else the user id, to its
	 * query string. The progress bar is hidden for local packages and shown for remote pages.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	public final void loadWebViewUrl(String urlToLoad, boolean localPackage) {
		try {
			Utils.logMessage("e", "Action Url:", urlToLoad);
			if (localPackage == true) {
				progressbarwebview.setVisibility(View.GONE);
			} else
				progressbarwebview.setVisibility(View.VISIBLE);

			String finalUrl = "";
			if (!notificationId.equals("")) {
				finalUrl = Utils.appendNotiIdToQueryString(urlToLoad, notificationId);
			} else
				finalUrl = Utils.appendUidToQueryString(urlToLoad, this);

			if (Utils.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
				if (!(finalUrl.startsWith("http")) && !(finalUrl.startsWith("file"))) {
					finalUrl = "http://" + finalUrl;
				}
				webView.loadUrl(ApiClient.resolveUrl(this, finalUrl));

				// With terms required, opened content or screenType 5, the splash is hidden only
				// for screen types 3 and 5 and otherwise left as it was; all other loads show the
				// splash, which progressRunnable hides later.
				if (tncRequired || getIntent().getBooleanExtra("is_opening_content", false) == true || screenType == 5) {
					if (screenType == 3 || screenType == 5) {
						appSplashSection.setVisibility(View.GONE);
					}
				} else {
					appSplashSection.setVisibility(View.VISIBLE);
				}

				applyStatusBarStyle();
			}
		} catch (Exception e) {
			logException(e, "addWebView");
		}
	}

	/**
	 * Only the first existing folder is checked, in the order current version, old version,
	 * prefix. If that folder lacks index.html the method returns false without trying the others;
	 * for example a current folder with no index returns false even when the old folder has one.
	 */
	public final boolean openExistingPackage(File pathForVersion, File oldPathForVersion, File path) {
		if (pathForVersion.exists()) {
			File indexFile = new File(pathForVersion.getAbsolutePath() + "/index.html");
			if (indexFile.exists())
				loadWebViewUrl("file:///" + indexFile.getAbsolutePath(), true);
			else
				return false;
		} else if (oldPathForVersion.exists()) {
			File indexFile = new File(oldPathForVersion.getAbsolutePath() + "/index.html");
			if (indexFile.exists())
				loadWebViewUrl("file:///" + indexFile.getAbsolutePath(), true);
			else
				return false;
		} else {
			File indexFile = new File(path.getAbsolutePath() + "/index.html");
			if (indexFile.exists())
				loadWebViewUrl("file:///" + indexFile.getAbsolutePath(), true);
			else
				return false;
		}
		return true;
	}

	public static void sendEventToWebView(String event, String screen, CordovaWebView webView) {
		if (webView != null) {
			try {
				// JSONObject.quote turns both values into escaped JavaScript string literals, so
				// quotes in them cannot break the injected call.
				webView.loadUrl("javascript:cordova.fireDocumentEvent(" + JSONObject.quote(event) + ", " + JSONObject.quote(screen) + ");");
			} catch (Exception e) {
				Utils.logException(e, "SendEventToWebview", "ActionButtonWebview");
			}
		}
	}

	public static String categoryKey(String categoryId) {
		return toCatKey(categoryId);
	}

	// Category keys are the category id prefixed with "cat"
	public static String toCatKey(String categoryId) {
		return "cat" + categoryId;
	}

	/**
	 * With true, colours the status bar view with a fixed left-to-right gradient from two app
	 * colour resources and applies the default bar style; false does nothing.
	 */
	public final void showGradientStatusBar(boolean shouldShow) {

		if (!shouldShow) return;
		int startColor = ContextCompat.getColor(this, R.color.home_status_color_1);
		int endColor = ContextCompat.getColor(this, R.color.home_status_color_2);

		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {startColor, endColor});
		gradient.setCornerRadius(0f);

		applyGradientBackground(this, statusBarGradientView, gradient);
		ActivityHelper.applyBarStyle(this, null);
	}

	/**
	 * Opens the old-version folder, or the prefix folder when that one is missing, if it holds an
	 * index.html; otherwise nothing loads.
	 */
	public void openOldZipPackage(String catId) {
		try {
			String version = Utils.getOldVersion(category, envDetailsVO);
			File targetDirectory = new File(Utils.getZipPath(this, catId, version, envSuffix));

			File oldTargetDirectory = new File(Utils.getCategoryZipPathPrefix(this, catId, envSuffix));

			if (targetDirectory.exists()) {
				File indexFile = new File(targetDirectory.getAbsolutePath() + "/index.html");
				if (indexFile.exists()) {
					loadWebViewUrl("file:///" + indexFile.getAbsolutePath(), true);
				}
			} else if (oldTargetDirectory.exists()) {
				File indexFile = new File(oldTargetDirectory.getAbsolutePath() + "/index.html");
				if (indexFile.exists()) {
					loadWebViewUrl("file:///" + indexFile.getAbsolutePath(), true);
				}
			}
		} catch (Exception e) {
			Utils.logException(e, "openOldZipPackage", "ActionButtonWebview");
		}
	}

	/**
	 * Read in onResume, which restarts usage sync only for an active session.
	 */
	public void setSessionState(boolean sessionActive, int type) {
		this.sessionActive = sessionActive;
		sessionType = type;
	}

	public final void logException(Exception e, String stage) {
		Utils.logException(e, stage, "ActionButtonWebview");
	}

	/**
	 * Installs the bundled home-screen package by copying a bundled asset folder into the version
	 * "0.0" package path on a background thread, then opens it on the UI thread.
	 */
	public class HomescreenCopyTask extends AsyncTask<Void, Void, Void> {

		public String packagePath;
		public File packageDir;
		public Context appContext;

		public HomescreenCopyTask(Context context) {
			this.appContext = context;
		}

		@Override
		public Void doInBackground(Void... param) {

			packagePath = Utils.getFilePath(appContext, category.getCategoryId(), "0.0");
			packageDir = new File(packagePath);
			// An existing folder is reused without copying, so a second opening skips the asset
			// copy.
			if (!packageDir.exists()) {

				DatabaseFileUtils.copyAssetFolder(appContext.getAssets(), "custom-homescreen",
						packagePath);
			}

			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			AppState.getInstance().setHomescreenPending(false);
			// After a successful copy the page loads, the category is marked installed, and the
			// static current-app keys are set for production ("" environment). The metadata save
			// runs here on the UI thread.
			if (packageDir.exists()) {
				loadUrlWithFlag(ActionButtonWebview.this, "file:///" + packageDir.getAbsolutePath() + "/index.html", true);
				category.setDownloadZip(false);
				DownloadDatabase.getInstance().saveMetaVO(AppState.getInstance().getMetaVO());
				AppConfig.setCurrentContentId(Utils.concatCategoryKey(ActionButtonWebview.this.categoryId, ""));
				Utils.registrationIdCache = categoryKey(ActionButtonWebview.this.categoryId);
				Utils.lastSsid = "";

			}
		}

	}

	/**
	 * Registers the receiver for every action ActionReceiver handles, at priority 1.
	 */
	private void registerLocalReceiver() {
		try {
			IntentFilter intentFillter = new IntentFilter();
			intentFillter.setPriority(1);
			intentFillter.addAction("finish_all_activities_close_app");
			intentFillter.addAction("action_progress_update");
			intentFillter.addAction("Action_Start_Unzip_Package");
			intentFillter.addAction("clear_cookies");
			intentFillter.addAction("internetLost");
			intentFillter.addAction("profileImageUpdate");

			intentFillter.addAction("microAppSyncCompleted");
			intentFillter.addAction("currentmicroappdocumentupdated");
			intentFillter.addAction("channeldocumentupdated");
			intentFillter.addAction("action_offline");
			// Unregistering first lets each onResume call this without registering the same
			// receiver twice.
			Utils.unregisterReceiverSafely(this, localReceiver);
			Utils.registerLocalReceiver(this, intentFillter, localReceiver);
		} catch (Exception e) {
			logException(e, "registerLocalBroadCastManager");
		}
	}
}
