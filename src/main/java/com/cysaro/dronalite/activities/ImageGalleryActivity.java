/*
 * Shows one content item's images in a swipeable pager and handles its like, bookmark, save or
 * delete, comment and recommend buttons. onCreate reads the launch extras and stored preferences,
 * sizes the content area for the orientation, and builds the views from AppState's current data.
 * onResume registers the broadcast receiver and starts a one-second timer that counts
 * watchedSeconds. Button actions start background requests through Utils, and their outcomes come
 * back as local broadcasts that ActionReceiver turns into icon, database and delete-mode changes.
 * onStop folds watchedSeconds into the item's stored watch time, and onStop (when the app has left
 * the foreground) and onDestroy post that time and the seen page numbers through
 * ContentAccessTask, which clears the stored total when the server reports success.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.imageloader.ImageZoomView;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.wipro.R;

import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import dhq__.data.DownloadDatabase;
import dhq__.images.ImageLoader;
import app.net.ApiClient;
import app.net.Stopwatch;
import app.ui.ViewBinder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the bar sections and routes their clicks through the
 * id switch in onClick.
 */
public class ImageGalleryActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    /**
     * The item being shown, taken from AppState in onCreate; most handlers below dereference it
     * without a null check.
     */
    public DataVO dataVO;
    /**
     * Set true in onClick just before a save request starts; showSavedMessage shows its dialog
     * only while this is true, and the save-success branch of the receiver clears it afterwards.
     */
    public boolean isSaving = false;
    /**
     * Chooses what the download button does: true asks for delete confirmation, false starts a
     * save. It starts from the callFromSavedDownloads extra and later changes only in
     * showSavedMessage (to true) and removeDownloadedContent (to false).
     */
    public boolean isDeleteMode = false;
    /**
     * List position of the item in the calling screen, first from the intent and then from the
     * cidInfoPref preferences; it is returned as listItemPos and is also part of each image's
     * cache key in the adapter.
     */
    public int position;
    public AppVO appVO;
    public Toast toast;
    public RelativeLayout topBarLayout, bottomRecommendLayout, topBarCommentLayout, worthItLayout, bookmarkLayout,
            downloadLayout, doneLayout, trainingOverlayLayout, gotItButtonLayout, contentLayout;
    public String channelId;
    public ImageView bookmarkImage, likeImage, downloadImage;
    /**
     * Stays empty until the like button is pressed; closeGallery sets a result for the caller only
     * when it is non-empty.
     */
    public String lastLikeAction = "";
    /**
     * Holds the marker that showSavedMessage and removeDownloadedContent set just before deriving
     * isDeleteMode from it.
     */
    public String lastAction = "";
    public TextView imageDescriptionText;
    public Typeface lightTypeface, regularTypeface;
    public TextView progressText, imageCountText;
    /**
     * Static so allowPagerSwipe and blockPagerSwipe can reach the pager without an instance. It
     * holds whichever pager initViews set last, until that screen is destroyed.
     */
    public static ViewPager imagePager;
    public SharedPreferences resumePrefs;
    /**
     * Height of the top bar as given by the layout, read in initViews; it sizes the square bar
     * buttons and pads each caption above the bottom bar.
     */
    public int topBarHeight;
    public String contentCid;
    public String userId;
    /**
     * Fallback for loadCidInfo when no position is stored; onCreate copies the intent position
     * here and loadCidInfo keeps it in step with the loaded position.
     */
    public int initialPosition;
    /**
     * Gets only the first image's id, added in initViews.
     */
    public ArrayList<String> galleryImageIds = new ArrayList<String>();
    public ActionReceiver actionReceiver;
    public TextView downloadDescriptionText, gotItText, doneText, recommendText;
    /**
     * Created with the activity on the main thread, so runnables posted from the receiver change
     * icons on that thread.
     */
    public Handler mainHandler = new Handler();
    /**
     * Counts watchedSeconds; replaced on each start and cancelled in onStop.
     */
    public Timer watchTimer;

    /**
     * Started in onStart and stopped in onStop.
     */
    public Stopwatch tracker;

    // –– Content-access tracking fields ––
    public volatile long      watchedSeconds     = 0;
    /**
     * One-based page numbers the user has shown, each at most once and in order of first view;
     * buildStatsJson sends them as image_seen, and an empty list stops the stats report.
     */
    public ArrayList<Integer> seenImageNumbers   = new ArrayList<>();

    // ★ Values passed to recordDownload
    public long downloadStartTime = 0;
    /**
     * The receiver sets both values just before calling recordDownload with them.
     */
    public long downloadEndTime = 0;

    // Lets the pager intercept touch events again
    public static void allowPagerSwipe() {
        // The field is null before initViews and after onDestroy clears it, hence the check; a
        // ViewPager is a ViewGroup, so the flag is set on the pager itself.
        ViewGroup pager = imagePager;
        if (pager != null) {
            // false lets the pager take horizontal drags again, so swiping between pages resumes.
            pager.requestDisallowInterceptTouchEvent(false);
        }
    }

    // Keeps the pager from intercepting touch events (e.g. while zooming)
    public static void blockPagerSwipe() {
        // Same null guard as allowPagerSwipe.
        ViewGroup pager = imagePager;
        if (pager != null) {
            // true keeps the pager from stealing the gesture from its child until allowPagerSwipe
            // is called.
            pager.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Order matters here: loadCidInfo must run before dataVO is read so a stored cid takes
     * priority over the item's own cid, and initViews must run before the like, bookmark and
     * download icons are touched. Any exception is logged, and the screen closes only when dataVO
     * is still null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            tracker = new Stopwatch();

            appVO = AppState.getInstance().getMetaVO().getApplicationVO();
            Intent intent = getIntent();

            actionReceiver = new ActionReceiver();

            ActivityHelper.setup(ImageGalleryActivity.this);

            if (intent.getExtras() != null) {
                try {
                    // The value is read through toString, so a missing key throws and lands on -1,
                    // as does a non-numeric value.
                    position = Integer.parseInt(intent.getExtras().get("position").toString());
                } catch (Exception exp) {
                    position = -1;
                }

                isDeleteMode = intent.getExtras().getBoolean("callFromSavedDownloads", false);
                intent.getExtras().getBoolean("callFromCache", false);
                // Kept so loadCidInfo can fall back to the launch position when no position is
                // stored.
                initialPosition = position;
            }

            new ApiClient(this);
            setContentView(R.layout.layout_image_gallery);
            // Channel id for the device, sent with like, bookmark and comment requests; onClick
            // reads it again before a like.
            channelId = DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(this.getApplicationContext()), this.getApplicationContext());

            // Fills contentCid, position and userId from preferences, so the null check on
            // contentCid below only applies when nothing was stored.
            loadCidInfo();
            contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
            // Phones in landscape and every portrait layout fill the parent; only a tablet in
            // landscape is narrowed by resizeContentForTablet. The same rules run again in
            // onConfigurationChanged.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                boolean result = this.getResources().getBoolean(R.bool.isTablet);
                if (!result) {
                    RelativeLayout.LayoutParams detailsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    contentLayout.setLayoutParams(detailsLayoutParams);
                } else
                    resizeContentForTablet();
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout.LayoutParams detailsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                contentLayout.setLayoutParams(detailsLayoutParams);
            }

            dataVO = AppState.getInstance().getCurrentData();

            if (dataVO != null) {
                // Uses the item's cid only when preferences gave no cid or an empty one.
                if (contentCid == null || contentCid.equals("")) {
                    contentCid = dataVO.getCid();
                }

                // finish only schedules the close, so initViews still runs for an item with no cid
                // and no images.
                if (dataVO.getCid().equals("") && dataVO.getImage_url().size() == 0) {
                    finish();
                }

                initViews();
            }

            // When dataVO is null this line throws, and the catch below then closes the screen;
            // otherwise a row in video_downloading_table shows the delete icon.
            if (DownloadDatabase.getInstance().recordExists(dataVO.getCid(), "video_downloading_table", "_videocid")) {
                downloadImage.setImageResource(R.drawable.delete_white);
            }

            // Must follow initViews, which assigns likeImage and bookmarkImage.
            refreshLikeAndBookmark();

            // Hides recommend even though initViews may have shown it for social apps, so the item
            // flag wins.
            if (!dataVO.isCan_recommend()) {
                bottomRecommendLayout.setVisibility(View.GONE);
            }

        } catch (Exception exp) {
            Utils.logException(exp, "", "");

            if (dataVO == null) {
                finish();
            }
        }
    }

    /**
     * Cancels any earlier timer first so only one thread counts at a time. The first tick fires at
     * once, then every second; for example a 3.5-second visit ticks at 0, 1, 2 and 3 seconds and
     * counts 4. Each increment takes the activity lock that onStop and ContentAccessTask use when
     * they save and reset the counter.
     */
    public final void startWatchTimer() {
        try {
            if (watchTimer != null) {
                watchTimer.cancel();
            }
            watchTimer = new Timer();
            watchTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    synchronized (ImageGalleryActivity.this) {
                        watchedSeconds++;
                    }
                }
            }, 0, 1000);
        } catch (Exception ignored) {}
    }

    /**
     * Runs after onStart on every return to the screen: registers the receiver, restarts the watch
     * timer from the current watchedSeconds, and reloads cid, position and user from preferences.
     */
    @Override
    public void onResume() {
        super.onResume();

        registerReceivers();

        Utils.initAppTimer();

        // ★ Start our watch timer
        startWatchTimer();

        // Kept in a field because Utils.onAppResumed receives it here.
        resumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);

        Utils.onAppResumed(this, resumePrefs);

        loadCidInfo();
    }

    @Override
    public void onPause() {
        // Called before super.onPause so the screen-time helper runs while the activity is still
        // in its resumed state.
        Utils.sendAppTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    /**
     * Each action added here has a branch in ActionReceiver; an action left out is never delivered
     * to this screen.
     */
    public final void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1);
        filter.addAction("action_update_likes_views");
        filter.addAction("action_update_likes_views_on_list");
        filter.addAction("action_delete_content");
        filter.addAction("action_no_delete_content");
        filter.addAction("finish_all_activities_close_app");
        filter.addAction("action_bookmark_unsuccessful");
        filter.addAction("action_save_successfull");
        filter.addAction("action_save_unsuccessfull");
        filter.addAction("action_Delete_successfull");
        filter.addAction("action_Delete_unsuccessfull");
        Utils.registerLocalReceiver(this, filter, actionReceiver);
    }

    // ★ Show “Saved” message
    public final void showSavedMessage() {
        // Switches the download button to the delete icon, since the item is now saved.
        downloadImage.setImageResource(R.drawable.delete_white);
        lastAction = "switchedFromDownloads";
        if (isSaving) {
            DialogHelper.showDialog(ImageGalleryActivity.this,
                    getResources().getString(R.string.saved_title),
                    getResources().getString(R.string.saved_message),
                    11, 0, false, "");
        }
        // lastAction was set to switchedFromDownloads just above, so the else branch runs and
        // isDeleteMode becomes true, making the next download press ask to delete.
        if (lastAction.equalsIgnoreCase("switchedFromDelete")) {
            isDeleteMode = false;
        } else {
            isDeleteMode = true;
        }
    }

    // ★ Persist watched time to model
    public final void saveWatchedTime() {
        // Adds the seconds counted so far to the item's stored total without resetting the
        // counter; callers reset it under the activity lock. Example: 40 stored plus 12 counted
        // leaves 52 stored.
        AppState.getInstance()
                .getCurrentData()
                .setSlideWatchedTime(
                        AppState.getInstance()
                                .getCurrentData()
                                .getSlideWatchedTime() + watchedSeconds);
    }

    // ★ Sync like and bookmark icons with the stored state
    public final void refreshLikeAndBookmark() {
        // The database is treated as the source of truth: the icon and the dataVO flag are both
        // overwritten from it, whatever the flag held before.
        if (DownloadDatabase.getInstance().isLiked(dataVO.getCid())) {
            Utils.logMessage("d","inside set values","is data vo fav="+dataVO.isFav());
            likeImage.setImageResource(R.drawable.like_filled_red);
            dataVO.setFav(true);
        } else {
            Utils.logMessage("d","inside set values","is data vo fav="+dataVO.isFav());
            likeImage.setImageResource(R.drawable.like_white);
            dataVO.setFav(false);
        }

        // Same rule for bookmarks: the stored state decides both the icon and dataVO's flag.
        if (DownloadDatabase.getInstance().isBookmarked(dataVO.getCid())) {
            bookmarkImage.setImageResource(R.drawable.bookmark_filled_blue);
            dataVO.setBookMarked(true);
        } else {
            bookmarkImage.setImageResource(R.drawable.bookmark_white);
            dataVO.setBookMarked(false);
        }
    }

    // ★ Load cached SharedPreferences
    public final void loadCidInfo() {
        // Reads "cid", "position" and "uid"; uid falls back to the database user for the session.
        // When no cid is stored, contentCid keeps its current value, which may be null, and the
        // current cid in AppState is set to it. Any exception leaves the fields partly updated.
        try {
            SharedPreferences prefs = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
            contentCid = prefs.getString("cid", contentCid);
            // -1 stands for no stored position, in which case the launch position is used.
            position = prefs.getInt("position", -1);
            if (position == -1) {
                position = initialPosition;
            }
            userId = prefs.getString("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext())));
            AppState.getInstance().setCurrentCid(contentCid);
            // Updated so later calls fall back to the most recent position, not the original one.
            initialPosition = position;
        } catch (Exception ignored) {}
    }

    /**
     * Binds every view field, styles the bar, builds the pager and the training overlay. It needs
     * appVO and dataVO already set, and must run before anything touches the view fields.
     * Visibility of the download and social buttons follows the app settings in appVO.
     */
    public final void initViews() {
        lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");

        RelativeLayout topBarShadowLayout = findViewById(R.id.topBar);
        topBarLayout = findViewById(R.id.topBarSection);
        bottomRecommendLayout = findViewById(R.id.bottomRecommendSection);
        topBarCommentLayout = findViewById(R.id.topbarCommentSection);
        worthItLayout = findViewById(R.id.worth_itSection);
        bookmarkLayout = findViewById(R.id.btn_Inside_BookmarkSection);
        downloadLayout = findViewById(R.id.inside_downloadSection);
        doneLayout = findViewById(R.id.doneSection);
        RelativeLayout bottomBarLayout = findViewById(R.id.bottombar);

        progressText = (TextView) findViewById(R.id.progresss);
        imageCountText = findViewById(R.id.topbarImageCount);
        imagePager = findViewById(R.id.imagesgallery);
        bookmarkImage = findViewById(R.id.imgBookmark);
        likeImage = findViewById(R.id.imgLike);
        downloadImage = findViewById(R.id.inside_download);
        trainingOverlayLayout = findViewById(R.id.overlayTrainingScreen);
        gotItButtonLayout = findViewById(R.id.btnGotIt);
        downloadDescriptionText = findViewById(R.id.txtMyDownloadDescription);
        gotItText = findViewById(R.id.txtGotIt);
        doneText = findViewById(R.id.done);
        recommendText = findViewById(R.id.recommend);

        downloadDescriptionText.setTypeface(lightTypeface);
        gotItText.setTypeface(regularTypeface);
        doneText.setTypeface(lightTypeface);
        recommendText.setTypeface(regularTypeface);

        // Uses the layout's height for the top bar; the comment, download, like and bookmark
        // buttons become squares of that size and the recommend bar gets the same height.
        topBarHeight = topBarLayout.getLayoutParams().height;
        topBarCommentLayout.getLayoutParams().height = topBarHeight;

        downloadLayout.getLayoutParams().width = topBarHeight;
        downloadLayout.setBackgroundResource(R.drawable.button_pressed);
        topBarCommentLayout.getLayoutParams().width = topBarHeight;
        topBarCommentLayout.setBackgroundResource(R.drawable.button_pressed);
        worthItLayout.getLayoutParams().width = topBarHeight;
        worthItLayout.setBackgroundResource(R.drawable.button_pressed);
        bookmarkLayout.getLayoutParams().width = topBarHeight;
        bookmarkLayout.setBackgroundResource(R.drawable.button_pressed);
        bottomRecommendLayout.getLayoutParams().height = topBarHeight;

        imageCountText.setTypeface(lightTypeface);

        // All these clicks arrive in onClick, which picks the action by view id.
        ViewBinder.setOnClickListener(downloadLayout, this);
        ViewBinder.setOnClickListener(bookmarkLayout, this);
        ViewBinder.setOnClickListener(worthItLayout, this);
        ViewBinder.setOnClickListener(topBarCommentLayout, this);
        ViewBinder.setOnClickListener(bottomRecommendLayout, this);
        ViewBinder.setOnClickListener(doneLayout, this);
        ViewBinder.setOnClickListener(contentLayout, this);

        if (appVO.isAllowDownload())
            downloadLayout.setVisibility(View.VISIBLE);
        else
            downloadLayout.setVisibility(View.GONE);

        // With social features off, comment, like, bookmark and recommend are all hidden; onCreate
        // may still hide recommend later when the item does not allow it.
        if (!appVO.isAllowSocial()) {
            topBarCommentLayout.setVisibility(View.GONE);
            worthItLayout.setVisibility(View.GONE);
            bookmarkLayout.setVisibility(View.GONE);
            bottomRecommendLayout.setVisibility(View.GONE);
        } else {
            topBarCommentLayout.setVisibility(View.VISIBLE);
            worthItLayout.setVisibility(View.VISIBLE);
            bookmarkLayout.setVisibility(View.VISIBLE);
            bottomRecommendLayout.setVisibility(View.VISIBLE);
        }

        progressText.setTypeface(lightTypeface);
        // Page counters start at the first image, e.g. "1/5" for five images. Page 1 is added to
        // seenImageNumbers here because selecting the first page does not trigger onPageSelected.
        if (dataVO.getImage_url().size() > 0) {
            progressText.setText("" + 1 + "/" + dataVO.getImage_url().size());
            imageCountText.setText("" + 1 + "/" + dataVO.getImage_url().size());
            galleryImageIds.add(dataVO.getImage_url().get(0).getImage_id());

            // ★ First view
            seenImageNumbers.add(1);
        }

        // The margin is in pixels, shown between neighbouring pages during a swipe.
        imagePager.setPageMargin(15);
        GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(this, dataVO.getImage_url());
        imagePager.setAdapter(pagerAdapter);
        // Keeps every page alive once created, so swiping back does not reload images; with no
        // images the pager itself raises the limit to its minimum of 1.
        imagePager.setOffscreenPageLimit(dataVO.getImage_url().size());
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                try {
                    // i is zero-based, so on the third of five pages the counter reads "3/5".
                    imageCountText.setText("" + (i + 1) + "/" + dataVO.getImage_url().size());

                    // ★ Track each unique image viewed
                    int seenNum = i + 1;
                    // contains on a list is a linear scan; pages are recorded only the first time
                    // they are selected, so the report lists each page once.
                    if (!seenImageNumbers.contains(seenNum)) {
                        seenImageNumbers.add(seenNum);
                    }
                } catch (Exception ignored) {}
            }
        });

        // Shows the first page without animation, whatever position the item had in the calling
        // list.
        imagePager.setCurrentItem(0, false);
        // Marks the item as viewed in the local database as soon as the gallery is built.
        DownloadDatabase.getInstance().markViewed(contentCid, null);

        if (AppState.getInstance().shouldShowTraining()) {
            trainingOverlayLayout.setVisibility(View.VISIBLE);
        }

        // Returning true consumes every touch, so the overlay blocks the gallery beneath it until
        // Got it hides it.
        trainingOverlayLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Hides the overlay and clears the app-wide training flag so later screens skip it.
        ViewBinder.setOnClickListener(gotItButtonLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    trainingOverlayLayout.setVisibility(View.GONE);
                    Animation fadeOut = AnimationUtils.loadAnimation(ImageGalleryActivity.this, R.anim.fade_in_stop);
                    trainingOverlayLayout.setAnimation(fadeOut);
                    AppState.getInstance().setShowTraining(false);
                } catch (Exception exp) {
                    Utils.logException(exp, "onClick", "ImageGalleryActivity");
                }
            }
        });
    }

    /**
     * Narrows the content area to 70 percent of the display width, truncated to an int; for
     * example a 1280-pixel wide display gives 896.
     */
    public final void resizeContentForTablet() {
        Display display = getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();
        int width = (int) (displayWidth * 0.7);
        RelativeLayout.LayoutParams detailsLayoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(detailsLayoutParams);
    }

    /**
     * Inflates one page per image in items, each holding a zoomable image and its caption.
     */
    public class GalleryPagerAdapter extends PagerAdapter {
        public Context context;
        public ArrayList<GalleryImagesVO> items;
        public LayoutInflater inflater;
        public ImageLoader imageLoader;
        public int screenWidth;

        /**
         * screenWidth ends as the display width minus 30 density-scaled units, e.g. 1080 minus the
         * scaled margin.
         */
        public GalleryPagerAdapter(Context context, ArrayList<GalleryImagesVO> items) {
            this.context = context;
            this.items = items;
            imageLoader = new ImageLoader(context);
            Display display = getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            int width = screenWidth;
            int height = width * 9 / 16;
            screenWidth = width - Utils.scaleForDensity(context, 30);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Called by the pager for each page it needs; with the offscreen limit set to the image
         * count, each page is usually built once.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.imagegallery_item, container, false);

            final ImageZoomView imageZoomView = (ImageZoomView) view.findViewById(R.id.image);
            // The field is overwritten on each call, so it holds the caption of the last page
            // built, not the visible one.
            imageDescriptionText = (TextView) view.findViewById(R.id.imgDescription);
            imageDescriptionText.setVisibility(View.VISIBLE);
            // Bottom padding of the bar height plus 5 scaled units lifts the caption above the
            // recommend bar.
            imageDescriptionText.setPadding(0, 0, 0, (topBarHeight + Utils.scaleForDensity(context, 5)));
            final RelativeLayout imageLayout = view.findViewById(R.id.imageLayout);

            imageDescriptionText.setText(items.get(position).getImage_caption());
            imageDescriptionText.setTypeface(lightTypeface);

            // Empty and "NA" URLs are skipped, so such pages keep whatever the layout shows;
            // otherwise the loader gets a key made from the item id and the activity's position.
            if (!items.get(position).getImage_url().equals("") &&
                    !items.get(position).getImage_url().equalsIgnoreCase("NA"))
                imageLoader.loadImage(
                        imageZoomView,
                        items.get(position).getId() + ImageGalleryActivity.this.position,
                        items.get(position).getImage_url(),
                        0, 0, 0, 291, true, R.drawable.list_video_image_notloaded, true, true, "/ListImages");

            // Tapping the image toggles both bars: gone becomes shown and shown becomes hidden.
            ViewBinder.setOnClickListener(imageZoomView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (topBarLayout.getVisibility() == View.GONE)
                        setTopBarHidden(false);
                    else
                        setTopBarHidden(true);
                }
            });

            // The view is added to the container and also returned, because isViewFromObject
            // compares the two by identity.
            container.addView(view);
            ViewBinder.setOnClickListener(imageLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryImagesVO itemVO = items.get(position);
                }
            });

            return view;
        }

        /**
         * Removes the page view passed back by the pager, which is the same view instantiateItem
         * returned.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Back goes through closeGallery so a changed like is reported to the caller, as the done
     * button does.
     */
    @Override
    public void onBackPressed() {
        closeGallery(false);
    }

    /**
     * Reuses the launching intent as the result, adding the list position and the current like
     * count as strings.
     */
    public final void setResultWithPosition(int result) {
        Intent returnIntent = getIntent();
        returnIntent.putExtra("listItemPos", "" + position);
        returnIntent.putExtra("likesCount", "" + AppState.getInstance().getCurrentData().getLikes());
        setResult(result, returnIntent);
    }

    /**
     * With no like toggled no result is set, so the caller gets the default result.
     */
    public final void closeGallery(boolean fromButton) {
        if (!lastLikeAction.equalsIgnoreCase("")) {
            setResultWithPosition(RESULT_OK);
        }
        finish();
    }

    /**
     * Changes visibility only when it differs from the requested state; the bottom bar always
     * follows the top bar.
     */
    public final void setTopBarHidden(boolean hidden) {
        if (topBarLayout != null) {
            if (hidden) {
                if (topBarLayout.getVisibility() == View.VISIBLE) {
                    topBarLayout.setVisibility(View.GONE);
                    bottomRecommendLayout.setVisibility(View.GONE);
                }
            } else {
                if (topBarLayout.getVisibility() == View.GONE) {
                    topBarLayout.setVisibility(View.VISIBLE);
                    bottomRecommendLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reuses the existing toast by changing its text; when toast is still null, the first line
     * throws and a new short toast is made in the catch.
     */
    public final void showToast(String message) {
        try {
            toast.getView().isShown();
            toast.setText(message);
        } catch (Exception e) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Actions other than the list update and bookmark failure are handled in the if-else chain;
     * bookmark failure is tested separately after the chain. Any exception, such as a missing
     * bundle, is dropped silently.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent _intent) {
            try {
                if (!_intent.getAction().equals("action_update_likes_views_on_list")) {
                    if (_intent.getAction().equals("action_update_likes_views")) {
                        // The count arrives in a nested bundle named "bundle", and is passed on
                        // with 1 or 0 according to the stored like state.
                        int like_count = (int) _intent.getExtras().getBundle("bundle").getInt("like_count");

                        if (DownloadDatabase.getInstance().isLiked(contentCid)) {
                            Utils.updateLikesAndViews(ImageGalleryActivity.this, contentCid, 1, like_count);
                        } else {
                            Utils.updateLikesAndViews(ImageGalleryActivity.this, contentCid, 0, like_count);
                        }
                    } else if (_intent.getAction().equals("action_delete_content")) {
                        // A static flag in VideoPlayerScreen allows one delete request; it is
                        // cleared right after the request starts.
                        if (VideoPlayerScreen.deleteAllowed) {
                            String jsonString = Utils.buildDownloadDeleteJson(ImageGalleryActivity.this, contentCid);
                            Utils.startApiTask(ImageGalleryActivity.this, "downloadContentDelete", jsonString, "ContentDownload.aspx", 276);
                            VideoPlayerScreen.deleteAllowed = false;
                        }
                    } else if (_intent.getAction().equals("action_no_delete_content")) {
                        // Keeps the delete icon, so the item still counts as saved.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadImage.setImageResource(R.drawable.delete_white);
                            }
                        });
                    } else if (_intent.getAction().equals("action_Delete_successfull")) {
                        String cidToDelete = _intent.getExtras().getBundle("bundle").getString("cidToDelete");
                        removeDownloadedContent(cidToDelete);
                    } else if (_intent.getAction().equals("action_Delete_unsuccessfull")) {
                        showToast(getResources().getString(R.string.Message_Content_not_deleted));
                    } else if (!_intent.getAction().equals("action_delete_content")) {
                        if (_intent.getAction().equals("action_save_successfull")) {
                            // ★ Download timing values passed to recordDownload
                            downloadStartTime = 0;
                            // These values, 0 and 1, are what recordDownload stores for this save.
                            downloadEndTime   = 1;

                            Bundle bundleExtras = _intent.getExtras().getBundle("bundle");
                            String urlToDownload = bundleExtras.getString("urlToDownload");
                            String cidToDelete   = bundleExtras.getString("cidToDelete");

                            // Order matters: recordDownload writes the date and download rows
                            // before showSavedMessage switches the button to delete mode.
                            recordDownload(downloadStartTime, downloadEndTime);

                            // ★ Show “Saved” message and clean up
                            showSavedMessage();
                            // Marks the cid held in AppState as saved, which loadCidInfo sets from
                            // contentCid.
                            DownloadDatabase.getInstance().setSaved(AppState.getInstance().getCurrentCid(), 1L);
                            isSaving = false;

                        } else if (_intent.getAction().equals("action_save_unsuccessfull")) {
                            showToast(getResources().getString(R.string.Message_content_not_saved));
                        } else if (_intent.getAction().equals("finish_all_activities_close_app")) {
                            finish();
                        }
                    }
                }

                // Only itemPosition -1 is handled; in that case the stored bookmark state is
                // flipped back along with the icon and dataVO's flag, on the UI thread.
                if (_intent.getAction().equals("action_bookmark_unsuccessful")) {
                    int data = (int) _intent
                            .getExtras()
                            .getBundle("bundle")
                            .getInt("itemPosition");

                    if (data == -1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (DownloadDatabase.getInstance().isBookmarked(contentCid)) {
                                    DownloadDatabase.getInstance().setBookmarked(contentCid, 0);
                                    bookmarkImage.setImageResource(R.drawable.list_bookmark);
                                    dataVO.setBookMarked(false);
                                } else {
                                    DownloadDatabase.getInstance().setBookmarked(contentCid, 1);
                                    bookmarkImage.setImageResource(R.drawable.bookmark_filled_blue);
                                    dataVO.setBookMarked(true);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) { }
        }
    }

    /**
     * Dispatches clicks by view id; an id with no case does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.worth_itSection:
                // The channel id is read again before a like, so a change since onCreate is picked
                // up.
                channelId = DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(this.getApplicationContext()), this.getApplicationContext());
                Utils.logMessage("d","is fav==","=="+dataVO.isFav());
                // The stored like state, not dataVO's flag, chooses the direction; the icon, flag
                // and database change before the request is sent with "0" or "1".
                if (DownloadDatabase.getInstance().isLiked(contentCid)) {
                    likeImage.setImageResource(R.drawable.like_white);
                    dataVO.setFav(false);
                    lastLikeAction = "decremented";
                    // The like count stored with the new status is the item's current count,
                    // unchanged.
                    DownloadDatabase.getInstance().setLikeStatus(dataVO.getCid(), 0, (int) dataVO.getLikes());
                    Utils.startSubmitTask(this, dataVO.getCid(), userId, channelId, "0", "setLike");
                } else {
                    likeImage.setImageResource(R.drawable.like_filled_red);
                    dataVO.setFav(true);
                    lastLikeAction = "incremented";
                    DownloadDatabase.getInstance().setLikeStatus(dataVO.getCid(), 1, (int) dataVO.getLikes());
                    Utils.startSubmitTask(this, dataVO.getCid(), userId, channelId, "1", "setLike");
                }
                break;
            case R.id.btn_Inside_BookmarkSection:
                String bookmarkRequestJson = "";
                // Here dataVO's flag chooses the direction. The icon, flag and database change
                // before the request, and a bookmark-failure broadcast later flips the stored
                // state back.
                if (dataVO.isBookMarked()) {
                    bookmarkImage.setImageResource(R.drawable.list_bookmark);
                    dataVO.setBookMarked(false);
                    bookmarkImage.setImageResource(R.drawable.bookmark_white);
                    dataVO.setBookMarked(false);
                    DownloadDatabase.getInstance().setBookmarked(dataVO.getCid(), 0);
                    try {
                        JSONObject umain = new JSONObject();
                        umain.put("type", "setBookmark");
                        JSONObject udata = new JSONObject();
                        udata.put("channel_id", channelId);
                        udata.put("uid", userId);
                        udata.put("cid", contentCid);
                        udata.put("bookmark_status", "0");
                        umain.put("data", udata);
                        // Sent as
                        // {"type":"setBookmark","data":{"channel_id","uid","cid","bookmark_status"}};
                        // if building it throws, the empty string is sent.
                        bookmarkRequestJson = umain.toString();
                        Utils.logMessage("d", "request json", "==" + bookmarkRequestJson);
                    } catch (Exception exp) { }
                    Utils.startLoadDataTask(dataVO, this, bookmarkRequestJson, "Community.aspx", 276, -1);
                } else {
                    bookmarkImage.setImageResource(R.drawable.bookmark_filled_blue);
                    dataVO.setBookMarked(true);
                    DownloadDatabase.getInstance().setBookmarked(dataVO.getCid(), 1);
                    try {
                        JSONObject umain = new JSONObject();
                        umain.put("type", "setBookmark");
                        JSONObject udata = new JSONObject();
                        udata.put("channel_id", channelId);
                        udata.put("uid", userId);
                        udata.put("cid", contentCid);
                        udata.put("bookmark_status", "1");
                        umain.put("data", udata);
                        bookmarkRequestJson = umain.toString();
                        Utils.logMessage("d", "request json", "==" + bookmarkRequestJson);
                    } catch (Exception exp) { }
                    Utils.startLoadDataTask(dataVO, this, bookmarkRequestJson, "Community.aspx", 276, -1);
                }
                break;
            case R.id.inside_downloadSection:
                // In delete mode the press only opens a confirmation dialog; otherwise isSaving is
                // set before the save request so that the success broadcast shows the saved
                // dialog.
                if (isDeleteMode) {
                    DialogHelper.showDialog(ImageGalleryActivity.this,
                            getResources().getString(R.string.delete_title),
                            getResources().getString(R.string.delete_message),
                            177, 0, false, "");
                } else {
                    try {
                        isSaving = true;
                        Utils.startApiTask(
                                ImageGalleryActivity.this,
                                "saveToDb",
                                Utils.buildSaveToDbJson(ImageGalleryActivity.this, contentCid, "KB"),
                                "ContentDownload.aspx",
                                276);
                    } catch (Exception exp) {
                        // Only errors while starting the request reach this toast; a failed save
                        // reported later arrives as action_save_unsuccessfull.
                        Toast.makeText(ImageGalleryActivity.this,
                                getResources().getString(R.string.error_while_saving),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.topbarCommentSection:
                openComments(false, "");
                break;
            case R.id.bottomRecommendSection:
                // Recommending needs a usable connection and an item that allows it; without a
                // connection a dialog explains why.
                if (Utils.canUseSeamlessData(this)) {
                    if (dataVO.isCan_recommend()) {
                        Intent rintent = new Intent(this, UserListActivity.class);
                        rintent.putExtra("ContentId", dataVO.getCid());
                        startActivity(rintent);
                    }
                } else {
                    DialogHelper.showDialog(ImageGalleryActivity.this,
                            getResources().getString(R.string.systemmessage),
                            getResources().getString(R.string.no_connectivity),
                            11, 0, false, "");
                }
                break;
            case R.id.doneSection:
                closeGallery(false);
                break;
        }
    }

    /**
     * Opens the comments screen for result with request code 20. userId is reloaded from the
     * database first; the cid falls back to AppState's current cid when the item's cid is empty,
     * and any notificationType other than COMMENT_KF or LIKE_KF is sent as an empty string.
     */
    public final void openComments(boolean fromNotifications, String notificationType) {
        try {
            Intent commentsIntent = new Intent(ImageGalleryActivity.this, CommentsDialogThemeActivity.class);

            userId = DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(ImageGalleryActivity.this));
            commentsIntent.putExtra("uid", userId);

            if (!dataVO.getCid().equals("")) {
                commentsIntent.putExtra("cid", dataVO.getCid());
            } else {
                commentsIntent.putExtra("cid", AppState.getInstance().getCurrentCid());
            }

            commentsIntent.putExtra("channel_id", channelId);
            commentsIntent.putExtra("likesCount", "" + dataVO.getLikes());
            commentsIntent.putExtra("commentsCount", "" + dataVO.getComments());
            commentsIntent.putExtra("listItemPosition", "" + position);

            if (fromNotifications) {
                commentsIntent.putExtra("fromNotifications", true);
            } else {
                commentsIntent.putExtra("fromNotifications", false);
            }

            if (notificationType.equals("COMMENT_KF")) {
                commentsIntent.putExtra("notificationType", "COMMENT_KF");
            } else if (notificationType.equals("LIKE_KF")) {
                commentsIntent.putExtra("notificationType", "LIKE_KF");
            } else {
                commentsIntent.putExtra("notificationType", "");
            }

            // A new task flag is added when AppState says the app is not running, and
            // multiple-task when the main screen is not open.
            if (!AppState.getInstance().isAppRunning()) {
                commentsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            if (!AppState.getInstance().isMainScreenOpen()) {
                commentsIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }

            startActivityForResult(commentsIntent, 20);

        } catch (Exception exp) {
            Utils.logError(9087, "Error in openCommentsDialog ImageGalleryActivity :" + exp.toString(),
                    AppState.getInstance().getDeviceId(ImageGalleryActivity.this), ImageGalleryActivity.this, exp);
        }
    }

    /**
     * Stops the tracker, then under the activity lock adds watchedSeconds to the stored total and
     * resets it, so a tick cannot fall between the save and the reset. Example: 40 stored and 12
     * counted leave 52 stored and 0 counted. Stats are posted here only when the app has left the
     * foreground; otherwise the post waits for onDestroy.
     */
    @Override
    public void onStop() {
        try {
            tracker.stop();
            tracker.getElapsedSeconds();

            // ★ Final watch-time save + cancel
            if (watchTimer != null) {
                // The same lock the timer thread takes, so no increment is lost between saving and
                // resetting.
                synchronized (this) {
                    saveWatchedTime();
                    watchTimer.cancel();
                    watchedSeconds = 0;
                }
            }

            if (watchTimer != null) {
                watchTimer.cancel();
            }

            // The report also needs at least one seen page and a non-empty contentCid.
            if (!Utils.isAppInForeground(this)) {
                if (seenImageNumbers.size() > 0 && !contentCid.equals("")) {
                    new ContentAccessTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception ignored) {}

        super.onStop();
    }

    /**
     * The tracker is created in onCreate, which always runs before onStart.
     */
    @Override
    public void onStart() {
        tracker.start();
        super.onStart();
    }

    /**
     * Builds {"type":"galleryWatched","data":{uid, channelid, cid, time_spent, image_seen}}. The
     * cid comes from AppState's current data, and contentCid is used only when that one is empty.
     * time_spent is the stored total plus any seconds not yet saved, which is 0 right after
     * onStop. Example: 52 stored, pages 1 and 3 seen gives "time_spent":52 and
     * "image_seen":["1","3"].
     */
    public final String buildStatsJson() {
        JSONObject lrobj = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            data.put("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(this)));
            data.put("channelid", DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this));

            String cid = AppState.getInstance().getCurrentData().getCid();
            if (cid.equals("")) {
                if (contentCid != null && !contentCid.equals("")) {
                    cid = contentCid;
                }
            }
            data.put("cid", cid);

            // ★ Overall watch-time since last save
            data.put("time_spent", AppState.getInstance().getCurrentData().getSlideWatchedTime() + watchedSeconds);

            // ★ List of each unique image index viewed
            JSONArray imageSeenArr = new JSONArray();
            // Page numbers are sent as strings.
            for (int i = 0; i < seenImageNumbers.size(); i++) {
                imageSeenArr.put(seenImageNumbers.get(i) + "");
            }
            data.put("image_seen", imageSeenArr);

            lrobj.put("type", "galleryWatched");
            lrobj.put("data", data);
        } catch (Exception exp) { }

        return lrobj.toString();
    }

    /**
     * Runs when the activity handles the change itself instead of being recreated; the pager is
     * told to rebuild its pages and the content area is sized by the same rules as in onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        imagePager.getAdapter().notifyDataSetChanged();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            boolean result = this.getResources().getBoolean(R.bool.isTablet);
            if (!result) {
                RelativeLayout.LayoutParams detailsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                contentLayout.setLayoutParams(detailsLayoutParams);
            } else {
                resizeContentForTablet();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams detailsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(detailsLayoutParams);
        }
    }

    /**
     * Unregisters the receiver, clears the static pager only when it still points at this screen's
     * pager so a newer gallery keeps its own, and sends the stats once more. execute runs on the
     * serial executor, unlike the thread-pool call in onStop.
     */
    @Override
    public void onDestroy() {
        try {
            Utils.unregisterReceiverSafely(this, actionReceiver);

            if (imagePager == findViewById(R.id.imagesgallery)) {
                imagePager = null;
            }

            if (seenImageNumbers.size() > 0 && !contentCid.equals("")) {
                new ContentAccessTask(this).execute();
            }
        } catch (Exception exp) {
            Utils.logException(exp, "onDestroy", "ImageGalleryActivity");
        }
        super.onDestroy();
    }

    /**
     * Posts the viewing stats on a background thread and, on a success reply, clears the stored
     * watch time. The JSON is built in doInBackground, so it reflects the fields when the task
     * runs, not when it was created.
     */
    public class ContentAccessTask extends AsyncTask<Void, Void, String> {
        public Context context;
        public String response;
        public ApiClient api;

        /**
         * Gets its own ApiClient for the given context.
         */
        public ContentAccessTask(Context con) {
            context = con;
            api = new ApiClient(con);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns "offline" when no connection can be used; if the post throws, the response field
         * stays null and null is returned.
         */
        @Override
        public String doInBackground(Void... params) {
            try {
                if (Utils.canUseSeamlessData(context)) {
                    response = api.post(buildStatsJson(), "ContentAccessed.aspx", 9088);
                } else {
                    return "offline";
                }
            } catch (Exception ignored) { }
            return response;
        }

        /**
         * Runs on the main thread; any parse error is logged.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (result == null || result.equals("offline") || result.equals("timedout")) {
                    if (!result.equals("offline") && !result.equals("timedout")) {
                    }
                } else {
                    JSONObject resultJSON = new JSONObject(result);
                    // On "success" the stored total is cleared, then saveWatchedTime adds
                    // watchedSeconds, which is 0 unless a timer is running again, and the counter
                    // restarts at 0. Example: 52 seconds stored and sent, the server replies
                    // success, and the stored total becomes 0.
                    if (resultJSON.has("success")) {
                        synchronized (ImageGalleryActivity.this) {
                            AppState.getInstance().getCurrentData().setSlideWatchedTime(0);
                            saveWatchedTime();
                            watchedSeconds = 0;
                        }
                    } else if (resultJSON.has("resp")) {
                    }
                }
            } catch (Exception exp) {
                Utils.logException(exp, "onPostExecute", "ImageGalleryActivity");
            }
        }
    }

    /**
     * Removes the download row and the item's data row, tells the download manager screen which
     * cid went, and restores the download icon through the main handler. lastAction is set to
     * switchedFromDelete just before the test, so isDeleteMode always ends false and the next
     * press starts a save.
     */
    public final void removeDownloadedContent(String cidToDelete) {
        DownloadDatabase.getInstance().deleteDownload(cidToDelete);
        DownloadDatabase.getInstance().deleteRecord(cidToDelete, "data", "_cid");

        Bundle bundle = new Bundle();
        bundle.putString("cidToDelete", cidToDelete);
        Utils.broadcastAction("Update_DownloadMAnager_after_delete_content", this, bundle);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadImage.setImageResource(R.drawable.downloads_white);
            }
        });

        lastAction = "switchedFromDelete";

        if (lastAction.equalsIgnoreCase("switchedFromDelete")) {
            isDeleteMode = false;
        } else {
            isDeleteMode = true;
        }
    }

    // ★ Record a successful download
    public final void recordDownload(long start, long end) {
        // ★ Mark download date in data model
        dataVO.setContent_downloaddate(
                Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")
        );

        // ★ Save download record with timing
        DownloadDatabase.getInstance().saveDownload(
                AppState.getInstance().getCurrentCid(),
                dataVO, start, end
        );

        // ★ Flip download flags
        if (!DownloadDatabase.getInstance().recordExists(contentCid,
                "video_downloading_table", "_videocid")) {

            // Reached only when contentCid has no row in video_downloading_table; the download
            // date and the saveDownload record are already written by this point, using AppState's
            // current cid.
            if (!dataVO.getContentUrl().equals("") &&
                    !dataVO.getContentUrl().equalsIgnoreCase("NA") &&
                    dataVO.getType().equalsIgnoreCase("article") &&
                    dataVO.getType().equalsIgnoreCase("embed")) {

                DownloadDatabase.getInstance().addDownload(dataVO.getCid(), "-1", "true", dataVO.getContentUrl());

            } else if (!dataVO.getType().equalsIgnoreCase("audio") && !dataVO.getType().equalsIgnoreCase("v")) {
                // Types other than audio and "v" get a download row with "100" and "false" and no
                // URL; audio and "v" items get none.
                DownloadDatabase.getInstance().addDownload(dataVO.getCid(), "100", "false", "");
            }
            // The item itself is stored whenever the video_downloading_table check passes,
            // whichever branch ran above.
            DownloadDatabase.getInstance().saveContent(dataVO);
        }
    }
}
