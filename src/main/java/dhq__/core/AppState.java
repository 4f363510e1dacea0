/*
 * Holds, in one lazily created instance, the state that screens and tasks share for as long as the
 * process lives. Most members are plain fields behind getters and setters, but a few compute their
 * value. The device id is resolved once and cached, and the current item is found from the current
 * cid through the open item, a cached copy or DownloadDatabase. The selected category id follows
 * the selected name, and the pending-access queue is read from the store on first use. The only
 * value this class saves itself is the fallback device id; everything else starts from its
 * defaults in each new process.
 */
package dhq__.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import app.download.DownloadListenerRegistry;
import app.net.ApiClient;
import app.net.Stopwatch;

import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.SharedContentVO;
import com.cysaro.dronalite.vo.UpgradeVo;
import com.cysaro.dronalite.vo.UploadedVO;
import com.google.gson.Gson;

import dhq__.data.DownloadDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * The app's state in memory, for the life of the process: the configuration (MetaVO) and the
 * signed-in user, the item open now, the loaded feed, the requests waiting for a network, and the
 * flags the screens set for each other.
 */
public class AppState {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppState instance;

    /**
     * Starts as an empty MetaVO and setMetaVO drops null, so getMetaVO never returns null and
     * callers can call into it without checking the MetaVO for null.
     */
    private MetaVO metaVO = new MetaVO();
    /**
     * Cached by getDeviceId; null until its first call.
     */
    private String deviceId;
    private String userId;
    private ContentVO contentVO = new ContentVO();
    private DataVO currentData;
    private String currentCid;
    /**
     * The cached result of getCurrentItem for the cid it was built for; it is replaced when
     * currentCid changes.
     */
    private DataVO currentItem;
    private PendingAccessVO pendingAccess;
    private final UpgradeVo upgradeInfo = new UpgradeVo();
    private final SharedContentVO sharedContent = new SharedContentVO();
    private final DownloadListenerRegistry globalObserver = new DownloadListenerRegistry();
    private final UploadManager uploadManager = new UploadManager();
    private Stopwatch appTimer;
    private ArrayList<CategoryVO> homeData = new ArrayList<CategoryVO>();
    private ArrayList<CategoryVO> directoryData = new ArrayList<CategoryVO>();
    /**
     * Final and handed out live by getPendingTasks, so callers add and remove tasks on this one
     * list.
     */
    private final ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();

    /**
     * Lists of open screens by kind, each final and returned as is by its getter;
     * DialogHelper.dismissDialogs finishes each entry of the notification list and then clears it.
     */
    private final ArrayList<Activity> greetingDialogActivities = new ArrayList<Activity>();
    private final ArrayList<Activity> menuDialogActivities = new ArrayList<Activity>();
    private final ArrayList<Activity> notificationDialogActivities = new ArrayList<Activity>();
    private final ArrayList<Activity> reminderActivities = new ArrayList<Activity>();
    private final ArrayList<Activity> commentActivities = new ArrayList<Activity>();
    private final ArrayList<Activity> downloadActivities = new ArrayList<Activity>();

    private String oldCid;
    private String newCid;
    /**
     * String fields from here down start as "" rather than null, except storedKey and wifiId.
     */
    private String density = "";
    private int headerHeight;
    private String contentType = "";
    /**
     * Read by FilterContentTask when it is built, and reset to "" by that task when the filtered
     * request fails.
     */
    private String filterType = "";
    private String currentPage = "";
    private String logId = "";
    private String logUrl = "";
    private String selectedCategoryName = "";
    private String selectedCategoryId = "";
    private String storedKey;
    private String wifiId;
    private String currentEnv = "";
    private String currentScreen = "";

    /**
     * Booleans default to false, except returnResultEnabled, showTraining,
     * categoryTrainingPending, inboxTrainingPending and showDownloadOverlay, which start true in
     * each new process.
     */
    private boolean appInBackground;
    private boolean activityVisible;
    private boolean loggingOut;
    private boolean inboxOpened;
    private boolean splashShown;
    private boolean syncing;
    private boolean settingsOpen;
    private boolean returnResultEnabled = true;
    private boolean autoPlay;
    private boolean showTraining = true;
    private boolean categoryTrainingPending = true;
    private boolean inboxTrainingPending = true;
    private boolean packageMode;
    private boolean webClipperEnabled;
    private boolean migrationRequired;
    private boolean showDownloadOverlay = true;
    private boolean appBlocked;
    private boolean freshLaunch;
    private boolean locked;
    private boolean openKnowledgeBase;
    private boolean loggedIn;
    private boolean paused;
    private boolean autoResume;
    private boolean pinPending;
    private boolean offlineLimitExpired;
    private boolean fetchingContent;
    private boolean metadataChanged;
    private boolean microAppRunning;
    private boolean homescreenPending;
    private boolean launchedFromDialog;
    private boolean fromNotification;
    private boolean refreshNeeded;
    private boolean playFromDownloads;
    private int unreadNotificationCount;
    private int pendingNotificationCount;
    private int notificationBadgeCount;

    /**
     * Synchronized so that two threads calling at once still share one instance; the getters and
     * setters below take no lock.
     */
    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    // ---------------------------------------------------------------- configuration and user

    /** The app configuration and the signed-in user's profile; an empty one until loaded. */
    public MetaVO getMetaVO() {
        return metaVO;
    }

    public void setMetaVO(MetaVO metaVO) {
        // A null argument is dropped and the previous configuration stays.
        if (metaVO != null) {
            this.metaVO = metaVO;
        }
    }

    /**
     * This device's id, the key of the signed-in user's rows in DownloadDatabase: the platform's
     * ANDROID_ID, or an id made once for this installation when the platform gives none.
     */
    public String getDeviceId(Context context) {
        // Resolved once per process; later calls return the cached value, whatever context they
        // pass.
        if (deviceId == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // When ANDROID_ID is null or empty, a random UUID is saved in the "device_info"
            // preferences on first use and read back afterwards, so the id stays the same across
            // restarts until the app's data is cleared.
            if (id == null || id.length() == 0) {
                SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
                id = prefs.getString("device_id", null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString("device_id", id).apply();
                }
            }
            deviceId = id;
        }
        return deviceId;
    }

    /** The signed-in user's id as the server gave it, once known in this process. */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UpgradeVo getUpgradeInfo() {
        return upgradeInfo;
    }

    public SharedContentVO getSharedContent() {
        return sharedContent;
    }

    /** The endpoint of the community actions (likes, comments). */
    public String getServiceUrl() {
        return "Community.aspx";
    }

    /** A not-deactivated user is still signed in until the server says "DA" (setLoggingOut). */
    public boolean isUserDeactivated() {
        return loggingOut;
    }

    public void setLoggingOut(boolean loggingOut) {
        this.loggingOut = loggingOut;
    }

    /** The account's licence holds while no account-expired notice ("18") is stored. */
    public boolean isLicenseActive() {
        // Queried from DownloadDatabase on every call rather than cached, so a notice stored or
        // removed takes effect at once.
        return DownloadDatabase.getInstance().getNotifications("18").isEmpty();
    }

    // ---------------------------------------------------------------- content

    /** The feed items loaded for the list screens. */
    public ContentVO getContentVO() {
        return contentVO;
    }

    public void setContentVO(ContentVO contentVO) {
        this.contentVO = contentVO;
    }

    /** Fills the feed from the store (the selected category, or the inbox). */
    public void loadData(Context context) {
        // The feed is rebuilt by a new ApiClient, and the ContentVO it returns replaces the
        // current one.
        setContentVO(new ApiClient(context).loadContentVO(context));
    }

    /** The item the open screen shows. */
    public DataVO getCurrentData() {
        return currentData;
    }

    public void setCurrentData(DataVO currentData) {
        this.currentData = currentData;
    }

    public String getCurrentCid() {
        return currentCid;
    }

    /** The cid the user moved to; getCurrentItem follows it. */
    public void setCurrentCid(String currentCid) {
        this.currentCid = currentCid;
    }

    /**
     * The item of the current cid: the open item when it is that one, else the stored copy, else
     * an item that carries only the cid (to be fetched).
     */
    public DataVO getCurrentItem() {
        // The open item wins when its cid matches: with currentData's cid "A" and currentCid "A",
        // currentData is returned and the cache is not touched.
        if (currentData != null && currentData.getCid().equals(currentCid)) {
            return currentData;
        }
        // Otherwise the cached currentItem is reused while its cid still matches. When currentCid
        // moves from "A" to "B", the store is asked for "B"; if it has no row, a new DataVO
        // carrying only cid "B" is cached and returned.
        if (currentItem == null || !currentItem.getCid().equals(currentCid)) {
            DataVO stored = currentCid == null ? null : DownloadDatabase.getInstance().getDataVO(currentCid);
            if (stored == null) {
                stored = new DataVO();
                // A null currentCid gives a placeholder whose cid is "", not null.
                stored.setCid(currentCid == null ? "" : currentCid);
            }
            currentItem = stored;
        }
        return currentItem;
    }

    /** The key the open item's queued requests are kept under: its cid. */
    public String getCacheKey() {
        // Prefers the open item's cid and falls back to currentCid only when no item is open; with
        // neither set, null is returned.
        return currentData == null ? currentCid : currentData.getCid();
    }

    public String getOldCid() {
        return oldCid;
    }

    public void setOldCid(String oldCid) {
        this.oldCid = oldCid;
    }

    public String getNewCid() {
        return newCid;
    }

    public void setNewCid(String newCid) {
        this.newCid = newCid;
    }

    /** "n" normal, "p" priority, "recommend" or "prefetch": where the last content came from. */
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Selects a category of the configuration by name ("" = the inbox); its id is what the feed
     * loads.
     */
    public void setSelectedCategoryName(String name) {
        // A null name is stored as "", and a name found nowhere also gives the id "".
        selectedCategoryName = name == null ? "" : name;
        // The lookup uses the configuration held now, so after setMetaVO the id is not recomputed
        // until this method is called again.
        CategoryVO category = findByName(metaVO.getCategoryarray(), selectedCategoryName);
        selectedCategoryId = category == null ? "" : category.getCategoryId();
    }

    /**
     * Depth-first and exact-case: each category is compared before its own sub-categories, and the
     * first match in that order wins. With "Teams" listed before a top-level "Sales" and holding a
     * "Sales" of its own, the nested one is returned.
     */
    private static CategoryVO findByName(ArrayList<CategoryVO> categories, String name) {
        // An empty name returns null at once, so "" never matches a category; a null sub-list just
        // ends that branch.
        if (categories == null || name.length() == 0) {
            return null;
        }
        for (CategoryVO category : categories) {
            if (name.equals(category.getName())) {
                return category;
            }
            CategoryVO inside = findByName(category.getCategoryarray(), name);
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    public String getSelectedCategoryId() {
        return selectedCategoryId;
    }

    public boolean isInboxMode() {
        return inboxOpened;
    }

    public void setInboxOpened(boolean inboxOpened) {
        this.inboxOpened = inboxOpened;
    }

    /** Home and inbox are the two places the list opens from. */
    public void setHomeOpened(boolean homeOpened) {
        // Stores the inverse, so setHomeOpened(true) is the same as setInboxOpened(false).
        this.inboxOpened = !homeOpened;
    }

    public void setHomeData(ArrayList<CategoryVO> homeData) {
        this.homeData = homeData;
    }

    public ArrayList<CategoryVO> getDirectoryData() {
        return directoryData;
    }

    public void setDirectoryData(ArrayList<CategoryVO> directoryData) {
        this.directoryData = directoryData;
    }

    // ---------------------------------------------------------------- requests waiting for a network

    /** The requests queued while offline; read back from the store after a restart. */
    public PendingAccessVO getPendingAccess() {
        if (pendingAccess == null) {
            // Read only while nothing is held. A stored "" leaves it null, so the store is asked
            // again on each call and null is returned until the store has data or setPendingAccess
            // is called.
            String stored = DownloadDatabase.getInstance().getPendingData(null);
            if (stored.length() > 0) {
                // Once parsed, the object is kept and the store is not read again in this process
                // unless setPendingAccess(null) clears it.
                pendingAccess = new Gson().fromJson(stored, PendingAccessVO.class);
            }
        }
        return pendingAccess;
    }

    public void setPendingAccess(PendingAccessVO pendingAccess) {
        // Replaces the held queue; passing null makes the next getPendingAccess read the store
        // again.
        this.pendingAccess = pendingAccess;
    }

    public ArrayList<Runnable> getPendingTasks() {
        return pendingTasks;
    }

    public DownloadListenerRegistry getGlobalObserver() {
        return globalObserver;
    }

    public UploadManager getUploadManager() {
        return uploadManager;
    }

    /** The uploads waiting for their turn, by cid. */
    public static class UploadManager {
        /**
         * Insertion-ordered, so iteration gives uploads in the order they were queued; putting a
         * cid again replaces its value but keeps its first position.
         */
        private final LinkedHashMap<String, UploadedVO> queuedItems = new LinkedHashMap<String, UploadedVO>();

        public LinkedHashMap<String, UploadedVO> getQueuedItems() {
            // The live map is returned, so callers add and remove entries on it directly.
            return queuedItems;
        }
    }

    // ---------------------------------------------------------------- screens

    public Stopwatch getAppTimer() {
        return appTimer;
    }

    public void setAppTimer(Stopwatch appTimer) {
        this.appTimer = appTimer;
    }

    public ArrayList<Activity> getGreetingDialogActivities() {
        return greetingDialogActivities;
    }

    public ArrayList<Activity> getMenuDialogActivities() {
        return menuDialogActivities;
    }

    public ArrayList<Activity> getNotificationDialogActivities() {
        return notificationDialogActivities;
    }

    public ArrayList<Activity> getReminderActivities() {
        return reminderActivities;
    }

    public ArrayList<Activity> getCommentActivities() {
        return commentActivities;
    }

    public ArrayList<Activity> getDownloadActivities() {
        return downloadActivities;
    }

    /** "ldpi" .. "xxhdpi", as Utils.getDensityBucket gives it. */
    public String getScreenDensity() {
        return density;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    /** Menu icons are as high as the top bar. */
    public int getMenuIconSize() {
        // Returns headerHeight unchanged, which is 0 until setHeaderHeight is called.
        return headerHeight;
    }

    /** Small text, in pixels: a third of the top bar. */
    public float getTextSize() {
        // Float division: a header of 100 px gives 33.33 px, and 0 before setHeaderHeight.
        return headerHeight / 3f;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public boolean isAppInBackground() {
        return appInBackground;
    }

    public void setAppInBackground(boolean appInBackground) {
        this.appInBackground = appInBackground;
    }

    /** The app is in the foreground. */
    public boolean isAppRunning() {
        // The inverse of appInBackground, so it is true in a new process until
        // setAppInBackground(true) is called.
        return !appInBackground;
    }

    /** The list (main) screen is showing. */
    public boolean isMainScreenOpen() {
        return activityVisible;
    }

    public void setActivityVisible(boolean activityVisible) {
        this.activityVisible = activityVisible;
    }

    /** The splash has run in this process. */
    public boolean isFromSplash() {
        return splashShown;
    }

    public void setSplashShown(boolean splashShown) {
        this.splashShown = splashShown;
    }

    /** A sync is running: finished downloads wait for it. */
    public boolean isBusy() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isSettingsOpen() {
        return settingsOpen;
    }

    public void setSettingsOpen(boolean settingsOpen) {
        this.settingsOpen = settingsOpen;
    }

    public boolean isReturnResultEnabled() {
        // Starts true, and no method of this class changes it.
        return returnResultEnabled;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** The coach marks of the players are still to be shown. */
    public boolean shouldShowTraining() {
        return showTraining;
    }

    public void setShowTraining(boolean showTraining) {
        this.showTraining = showTraining;
    }

    public boolean isCategoryTrainingPending() {
        return categoryTrainingPending;
    }

    public void setCategoryTrainingPending(boolean categoryTrainingPending) {
        this.categoryTrainingPending = categoryTrainingPending;
    }

    public boolean isInboxTrainingPending() {
        return inboxTrainingPending;
    }

    public void setInboxTrainingPending(boolean inboxTrainingPending) {
        this.inboxTrainingPending = inboxTrainingPending;
    }

    public boolean isPackageMode() {
        return packageMode;
    }

    public void setPackageMode(boolean packageMode) {
        this.packageMode = packageMode;
    }

    public boolean isWebClipperEnabled() {
        return webClipperEnabled;
    }

    public void setWebClipperEnabled(boolean webClipperEnabled) {
        this.webClipperEnabled = webClipperEnabled;
    }

    public boolean isMigrationRequired() {
        return migrationRequired;
    }

    public void setMigrationRequired(boolean migrationRequired) {
        this.migrationRequired = migrationRequired;
    }

    public boolean shouldShowDownloadOverlay() {
        return showDownloadOverlay;
    }

    public void setShowDownloadOverlay(boolean showDownloadOverlay) {
        this.showDownloadOverlay = showDownloadOverlay;
    }

    /**
     * Each setter from here to the end writes one field and nothing else; none of them triggers a
     * refresh or touches storage.
     */
    public void setAppBlocked(boolean appBlocked) {
        this.appBlocked = appBlocked;
    }

    public void setFreshLaunch(boolean freshLaunch) {
        this.freshLaunch = freshLaunch;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setOpenKnowledgeBase(boolean openKnowledgeBase) {
        this.openKnowledgeBase = openKnowledgeBase;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setPinPending(boolean pinPending) {
        this.pinPending = pinPending;
    }

    /** The stored MPIN digest read on resume. */
    public void setStoredKey(String storedKey) {
        this.storedKey = storedKey;
    }

    public void setWifiId(String wifiId) {
        this.wifiId = wifiId;
    }

    public void setOfflineLimitExpired(boolean offlineLimitExpired) {
        this.offlineLimitExpired = offlineLimitExpired;
    }

    public void setFetchingContent(boolean fetchingContent) {
        this.fetchingContent = fetchingContent;
    }

    public void setMetadataChanged(boolean metadataChanged) {
        this.metadataChanged = metadataChanged;
    }

    public void setMicroAppRunning(boolean microAppRunning) {
        this.microAppRunning = microAppRunning;
    }

    public void setHomescreenPending(boolean homescreenPending) {
        this.homescreenPending = homescreenPending;
    }

    public void setCurrentEnv(String currentEnv) {
        this.currentEnv = currentEnv;
    }

    public void setCurrentScreen(String currentScreen) {
        this.currentScreen = currentScreen;
    }

    public void setLaunchedFromDialog(boolean launchedFromDialog) {
        this.launchedFromDialog = launchedFromDialog;
    }

    public void setFromNotification(boolean fromNotification) {
        this.fromNotification = fromNotification;
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }

    public void setPlayFromDownloads(boolean playFromDownloads) {
        this.playFromDownloads = playFromDownloads;
    }

    public void setUnreadNotificationCount(int unreadNotificationCount) {
        this.unreadNotificationCount = unreadNotificationCount;
    }

    public void setPendingNotificationCount(int pendingNotificationCount) {
        this.pendingNotificationCount = pendingNotificationCount;
    }

    public void setNotificationBadgeCount(int notificationBadgeCount) {
        this.notificationBadgeCount = notificationBadgeCount;
    }
}
