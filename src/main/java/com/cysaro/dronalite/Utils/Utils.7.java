package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.wipro.R;

import dhq__.images.ImageLoader;
import app.net.ApiClient;
import dhq__.state.AppState;
import dhq__.storage.AppSessionTracker;
import dhq__.storage.DownloadDatabase;
import dhq__.tasks.GifLoadTask;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Pattern;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class Utils {


    public static final String logTag;
    public static Activity currentActivity;

    public static MetaVO metaData;

    public static boolean biometricEnabled;

    public static long appStartTime;


    /**
     * Returns false when the key is absent or stored with a non-boolean type.
     */
    public static boolean isAutoPushEnabled(SharedPreferences pref) {
        boolean enabled = false;
        try {
            enabled = pref.getBoolean("isAutoPushServiceEnabled", false);
        } catch (Exception e) {

        }
        return enabled;
    }


    public static DataVO getDataByCid(String cid, boolean search) {
        // The database copy is used only for search. A search miss falls through to a
        // case-insensitive scan of the in-memory content, and null is returned if neither has the
        // cid.
        if (search && DownloadDatabase.getInstance().recordExists(cid, "data", "_cid")) {
            return DownloadDatabase.getInstance().getDataVO(cid);
        } else {
            if (AppState.getInstance().getContentData().getMap().size() > 0) {
                for (int i = 0; i < AppState.getInstance().getContentData().getMap().size(); i++) {
                    if (AppState.getInstance().getContentData().getMap().get(i).getCid().equalsIgnoreCase(cid)) {
                        return AppState.getInstance().getContentData().getMap().get(i);
                    }
                }
            }
        }
        return null;
    }

    public static void sortCategoriesByFavorite(ArrayList<CategoryVO> catDisplayList) {
        Collections.sort(catDisplayList, new Comparator<CategoryVO>() {
            @Override
            public int compare(CategoryVO first, CategoryVO second) {
                // Sorts by descending favorite value: an entry with 3 comes before one with 1.
                return second.getMyFavorite() - first.getMyFavorite();
            }
        });

    }

    public static void openContent(final View v, DataVO vo, int position, Context context,
                                   boolean isSearchOn) {
        logMessage("d", "opening content", "position clicked" + position);
        handleContentClick(v, vo, position, context, isSearchOn, false);
    }

    public static void handleContentClick(final View v, DataVO vo, final int position,
                                          final Context context, final boolean isSearchOn,
                                          final boolean isCascadeQuiz) {
        try {
            final String cid = vo.getCid();
            final String uid = AppState.getInstance().getUserId();
            final String type = vo.getType();
            ApiClient client = new ApiClient(context);
            String user_id = uid;
            // A missing user id is recovered from the database by device id and cached in
            // AppState, so later calls skip the lookup.
            if (user_id == null) {
                if (DownloadDatabase.getInstance().recordExists(AppState.getInstance().getDeviceId(context), "user_id_table", "device_id")) {
                    user_id = DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
                    AppState.getInstance().setUserId(user_id);
                }
            }
            // "v" opens the video player, and "text" opens the action button screen only for the
            // app_noti subtype. Every other listed type opens VideoScreenActivity, and unlisted
            // types open nothing but still record the access below.
            if (type.equalsIgnoreCase("audio")) {
                startContentActivity(position, context, user_id, VideoScreenActivity.class,
                        isSearchOn, isCascadeQuiz, "", cid);


            } else if (type.equalsIgnoreCase("text")) {
                if (vo.getTextSubtype().equalsIgnoreCase("app_noti")) {
                    startActionButtonScreen(context, ActionButtonWebview.class,
                            vo.getAppId(),
                            vo.getNotiId(), null);
                }


            } else if (type.equalsIgnoreCase("v")) {
                startContentActivity(position, context, user_id, VideoPlayerScreen.class,
                        isSearchOn, isCascadeQuiz, "", cid);


            } else if (type.equalsIgnoreCase("pdf")) {
                startContentActivity(position, context, user_id, VideoScreenActivity.class,
                        isSearchOn, isCascadeQuiz, "", cid);


            } else if (type.equalsIgnoreCase("s")
                    || type.equalsIgnoreCase("q") || type.equalsIgnoreCase("form")) {
                startContentActivity(position, context, user_id, VideoScreenActivity.class,
                        isSearchOn, isCascadeQuiz, "", cid);
            } else if (type.equalsIgnoreCase("p")) {
                startContentActivity(position, context, user_id, VideoScreenActivity.class,
                        isSearchOn, isCascadeQuiz, "", cid);
            } else if (type.equalsIgnoreCase("n")) {
                startContentActivity(position, context, user_id, VideoScreenActivity.class,
                        isSearchOn, isCascadeQuiz, "", cid);

            } else if (type.equalsIgnoreCase("ig")) {
                startContentActivity(position, context, user_id, VideoScreenActivity.class,
                        isSearchOn, isCascadeQuiz, "", cid);

            } else if (type.equalsIgnoreCase("wu") || type.equalsIgnoreCase("article")
                    || type.equalsIgnoreCase("embed")) {
                logMessage("d", "type = ", "wu-article-embed");
                startContentActivity(position, context, user_id, VideoScreenActivity.class,
                        isSearchOn, isCascadeQuiz, "", cid);

            }

            // Searches send no access request, change no view count and save nothing locally.
            if (!isSearchOn) {
                JSONObject obj = client.buildRequestJson(user_id, cid, "n", "uid", "cid", "type");
                client.sendRequest(context, obj.toString(), "ListAccessed.aspx", false,
                        276);
                // The local count is raised before the broadcast so refreshed views show the new
                // value.
                vo.setViews(vo.getViews() + 1);
                broadcastAction("refresh_view", context, null);
            }

            /**
             * Save the data VO into the local database.
             */
            if (!isSearchOn) {
                DownloadDatabase.getInstance().saveDataVO(cid, vo);
            }

        } catch (Exception e) {
            // Any failure, including a null type or subtype, ends here and is swallowed.
            System.out.println(e.toString());
            logException(e, "", "");
        }
    }

    public static void startContentActivity(int position, Context context, String uid, Class<?> cls,
                                            boolean isSearchOn, boolean isCascadeQuiz, String perishInfo,
                                            String cid) {
        Intent intent;
        // When opened from the list screen, the content screen is started for a result
        if (AppState.getInstance().isReturnResultEnabled()
                && context.getClass().equals(ListActivity.class)) { // If current screen is list screen
            intent = new Intent(context, cls);
        } else {
            intent = new Intent(context, cls);
            // Any other caller reuses the target screen if it is already on top instead of
            // stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        }
        intent.putExtra("position", position);
        intent.putExtra("uid", uid);
        intent.putExtra("search", isSearchOn);
        intent.putExtra("isCascadeQuiz", isCascadeQuiz);
        intent.putExtra("perishInfo", perishInfo);
        intent.putExtra("cid", cid);

        if (AppState.getInstance().isReturnResultEnabled()
                && context.getClass().equals(ListActivity.class)) { // If current screen is list screen
            logMessage("d", logTag,
                    "starting activity for result from utils");
            // currentActivity is assigned only on this path.
            currentActivity = ((Activity) context);
            ((ListActivity) currentActivity)
                    .startActivityForResult(intent, 30);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startActionButtonScreen(Context context, Class<?> cls,
                                               String catid, String notid, Intent cascadeData) {
        Intent intent = new Intent(context, cls);
        // NEW_TASK allows this to be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CategoryVO vo = new CategoryVO();
        String actionScreenCatId = catid;
        String folderViewCategoryId = "";
        // After a folderview match, actionScreenCatId becomes the folder's own id, so later
        // top-level entries are compared against that id instead of the one passed in. Top-level
        // matches don't break, so the last matching entry wins. If nothing matches, vo stays a
        // fresh CategoryVO.
        for (int j = 0; j < AppState.getInstance().getActionButtons().getActionarray().size(); j++) {
            if (AppState.getInstance().getActionButtons().getActionarray().get(j).getDescription().equalsIgnoreCase("folderview")) {
                CategoryVO folderVO = AppState.getInstance().getActionButtons().getActionarray().get(j);
                for (int i = 0; i < folderVO.getActionarray().size(); i++) {
                    if (folderVO.getActionarray().get(i).getCategoryId().equals(actionScreenCatId)) {
                        vo = folderVO.getActionarray().get(i);
                        folderViewCategoryId = actionScreenCatId;
                        // The child's id goes out as folderCategoryId and the parent folder's id
                        // as catId, so the screen opens on the folder with the child selected.
                        actionScreenCatId = folderVO.getCategoryId();
                        break;
                    }
                }
            } else {
                if (AppState.getInstance().getActionButtons().getActionarray().get(j).getCategoryId().equals(actionScreenCatId)) {
                    vo = AppState.getInstance().getActionButtons().getActionarray().get(j);
                }

            }
        }

        intent.putExtra("title", decodeUnicodeEscapes((vo.getName())));
        intent.putExtra("notid", notid);
        intent.putExtra("url", vo.getDesignation());
        intent.putExtra("isOpenInBrowser", false);
        intent.putExtra("catId", actionScreenCatId);
        intent.putExtra("folderCategoryId", folderViewCategoryId);
        logMessage("d", "Action Button Type:", vo.getDescription());
        if (!vo.getDescription().equalsIgnoreCase("webview")
                && (vo.getDescription().equalsIgnoreCase("localview") ||
                vo.getDescription().equalsIgnoreCase("internalview"))) {
            intent.putExtra("isLocalView", true);
            intent.putExtra("catId", actionScreenCatId);
            intent.putExtra("folderCategoryId", folderViewCategoryId);
        }
        intent.putExtra("actionbuttonscreentype", 2);
        if (cascadeData != null) {
            // When cascadeData is given, its extras are assumed to be present.
            if (cascadeData.getExtras().getBoolean("is_action", false)) {
                intent.putExtra("is_action", true);
                intent.putExtra("action_data",
                        cascadeData.getExtras().getString("action_data", ""));
            }
            intent.putExtra("notificationPage",
                    cascadeData.getExtras().getBoolean("notificationPage", false));
            intent.putExtra("hidden_payload", cascadeData.getExtras().getString("hidden_payload", ""));
        }
        context.startActivity(intent);
    }

    /**
     * Splits the input on a delimiter taken literally and left-pads each piece to the given width.
     *
     * @param input      String to be split
     * @param regex      delimiter on the basis of which string splitting needs to be done,
     *                   matched literally
     * @param spacewidth minimum width of each piece
     * @return the padded pieces joined together
     */
    public static String splitAndPad(String input, String regex, int spacewidth) {

        // Split input on the basis of the delimiter, taken literally
        String patternString = regex;
        // LITERAL makes characters such as "." or "|" split as plain text rather than as regex
        // syntax.
        Pattern pattern = Pattern.compile(patternString, Pattern.LITERAL);
        // split drops trailing empty pieces, so "a.b." yields two pieces, not three.
        String[] array = pattern.split(input);

        // Pad each piece to the given width and join them
        StringBuilder builder = new StringBuilder();
        for (String s : array) {
            // Each piece is right-aligned to spacewidth without being cut. For example ("a.bc",
            // ".", 3) gives "  a" + " bc". A negative width pads on the right instead, and 0
            // builds "%0s", which throws.
            builder.append(String.format("%" + spacewidth + "s", s));
        }
        return builder.toString();
    }


    public static void cancelNotification(Activity act, int id, boolean total) {

        NotificationManager nManager = (NotificationManager) act
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (!total) {
            nManager.cancel(id);
        } else {
            nManager.cancelAll();
        }
        // All counters are reset even when only one notification is cancelled.
        AppState.getInstance().setUnreadNotificationCount(0);
        AppState.getInstance().setPendingNotificationCount(0);
        AppState.getInstance().setNotificationBadgeCount(0);
    }

    /**
     * Deletes all files by name.
     */
    public static void deleteFilesByName(File parent, boolean skipFolder, String filename) {

        // Children are handled depth first, so a directory's own check below runs after its
        // contents. Matching uses only the text before the first dot of a name.
        if (parent.isDirectory()) {
            for (File child : parent.listFiles()) {
                String nameOfFile = child.getName();
                StringTokenizer st1 = new StringTokenizer(nameOfFile, ".");
                // nextToken throws if a name is empty or made only of dots.
                String nextToken = st1.nextToken();

                if (nextToken.equals(filename)) {
                    // With skipFolder set, only names containing .mp4 or .mp3 are deleted.
                    if (skipFolder) {
                        if (child.getName().contains(".mp4") || child.getName().contains(".mp3")) {
                            parent.delete();
                        }
                    } else {
                        parent.delete();
                    }
                }
                deleteFilesByName(child, skipFolder, filename);

            }
        }

        String nameOfFile = parent.getName();
        StringTokenizer st1 = new StringTokenizer(nameOfFile, ".");
        String nextToken = st1.nextToken();

        if (nextToken.equals(filename)) {
            if (skipFolder) {
                if (parent.getName().contains(".mp4") || parent.getName().contains(".mp3")) {
                    parent.delete();
                }
            } else {
                parent.delete();
            }
        }
    }

    public static void addGlobalObserver(Observable observable) {
        observable.addObserver(AppState.getInstance().getGlobalObserver());
    }

    public static void addObserverByKey(Observable observable, String key) {
        // An unknown key is ignored and no observer is added.
        if (AppState.getInstance().getGlobalObserver().getObserverMap().containsKey(key)) {
            observable.addObserver((Observer) AppState.getInstance().getGlobalObserver().getObserverMap().get(key));
        }
    }

    public static void runInBackground(final Context context, final String input, final String uniqueId, final boolean boolToSave, final int adapterPosition) {
        // An Activity context starts the task on its UI thread. The thread pool lets several loads
        // run in parallel.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new BitmapLoadTask(context, input, uniqueId, boolToSave,
                            adapterPosition).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, "");
                }
            });
        } else {
            new BitmapLoadTask(context, input, uniqueId, boolToSave, adapterPosition)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    public static void showMaterialDialog(Context context, int titleId, int messageId
            , int positiveTextId, MaterialDialog.k callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.a(titleId);
        builder.b(messageId);
        builder.c(positiveTextId);
        builder.a(callback);
        MaterialDialog dialog = builder.a();
        // Back press and outside touch do not close the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void startDownloadTask(Context context, String folderName, String outputFileName,
                                         int fileType, int download_id) {
        new DownloadTask(context, folderName, outputFileName, fileType, download_id).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public static void startSubmitTask(Context context, String inputString, String url,
                                       String callType,
                                       String contentType, String dataCid) {
        new SubmitTask(context, inputString, url, callType, contentType, dataCid).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public static void startLoadDataTask(DataVO vo, Context context, String cid, String uniqueId,
                                         int position, int action) {
        // execute uses the default serial executor, so these tasks run one at a time, unlike the
        // other tasks here.
        new LoadDataTask(context, cid, uniqueId, position, vo, action).execute("");
    }

    public static void saveNotification(String text, int id, String headerText,
                                        boolean permanent, int notificationType) {
        NotificationsVO vo = new NotificationsVO();
        vo.setDesc(text);
        vo.setId(id + "");
        Date date = new Date();
        // Only month and day are stored, with no year or time.
        String dateStr = formatDate(date, "MMM dd");
        vo.setTimeStamp(dateStr);
        vo.setTitle(headerText);
        vo.setType(notificationType);
        DownloadDatabase.getInstance().insertNotification(vo, permanent);
    }

    public static long getElapsedMillis(Context context, String timestamp, long elapsedTime) {
        long diffInMillis = 0;
        try {
            // -- Fetch the date in GMT format --
            SimpleDateFormat formatter = new SimpleDateFormat(
                    context.getResources().getString(R.string.standard_date_format));
            formatter.setTimeZone(TimeZone.getTimeZone("gmt"));

            // The current time is formatted and parsed again with the same pattern, so it is cut
            // to the same precision and zone as the parsed timestamp. Otherwise the seconds or
            // milliseconds the pattern drops would count in the difference.
            Date currentDate = formatter
                    .parse(formatter.format(new Date()));
            Date expireDate = formatter.parse(timestamp);
            if (currentDate.getTime() > expireDate.getTime()) {
                diffInMillis = currentDate.getTime()
                        - expireDate.getTime();

                return diffInMillis;
            }

        } catch (Exception e) {


        }

        // This is 0 when the timestamp is now or in the future, or when parsing fails.
        return diffInMillis;
    }


    public static int indexOfCategory(ArrayList<CategoryVO> categoryVOList, CategoryVO vo) {
        for (int i = 0; i < categoryVOList.size(); i++) {
            if (categoryVOList.get(i).getCategoryId().equalsIgnoreCase(vo.getCategoryId())) {
                return i;
            } else {
                String catId = vo.getCategoryId();
                // Only the first index is returned, and -1 when no category id matches without
                // regard to case.
                if (!catId.equalsIgnoreCase("") && categoryVOList.get(i).getCategoryId().equalsIgnoreCase(catId)) {
                    return i;
                }
            }
        }
        return -1;
    }


    public static boolean containsCid(LinkedList<DataVO> cidDataList, String cid) {
        for (int i = 0; i < cidDataList.size(); i++) {
            // Cids are compared without regard to case.
            if (cidDataList.get(i).getCid().equalsIgnoreCase(cid)) {
                return true;
            }
        }
        return false;
    }


    public static int scaleForDensity(Context context, int dp_value) {
        int px_value = 0;
        // Scale factors are 1 for mdpi, 1.5 for hdpi (truncated, so 5 dp gives 7), 2 for xhdpi and
        // 3 for xxhdpi. ldpi and any other bucket give 0.
        if (getDensityBucket(context).equals("xhdpi")) {
            px_value = dp_value * 2;
        } else if (getDensityBucket(context).equals("hdpi")) {
            px_value = (int) (dp_value * 1.5);
        } else if (getDensityBucket(context).equals("mdpi")) {
            px_value = dp_value;
        } else if (getDensityBucket(context).equals("ldpi")) {
            px_value = 0 * dp_value;
        } else if (getDensityBucket(context).equals("xxhdpi")) {
            px_value = 3 * dp_value;
        }
        return px_value;
    }


    public static AppVO parseAppMeta(JSONObject appObj, Context context, MetaVO metaData) {
        AppVO vo = new AppVO();
        try {
            // Only keys present in the response override the VO's defaults. Fields guarded by
            // has() keep their defaults when missing, while opt calls fall back to false, 0 or "".
            JSONObject obj = appObj.optJSONObject("app_meta");
            if (obj != null) {
                JSONObject obj5 = obj.optJSONObject("app_module");
                if (obj5 != null) {
                    vo.setAllowProfile(obj5.optBoolean("allow_profile"));
                    vo.setAllowSocial(obj5.optBoolean("allow_social"));
                    vo.setAllowDownload(obj5.optBoolean("allow_download"));
                } else {
                    // With no app_module block, profile, social and download are all allowed. If
                    // the block exists but a key is missing, optBoolean gives false.
                    vo.setAllowProfile(true);
                    vo.setAllowSocial(true);
                    vo.setAllowDownload(true);
                }

                vo.setMpinTimeOutInterval(obj.optInt("mpin_timeout_interval"));
                if (obj.has("mpin_enable")) {
                    vo.setMpinEnabled(obj.optBoolean("mpin_enable"));
                }
                // -- Fetch the biometric flag as well from the response --
                if (obj.has("biometric_enable")) {
                    vo.setBiometriceEnabled(obj.optBoolean("biometric_enable"));
                }
                if (obj.has("modify_date")) {
                    vo.setTimestamp(obj.optString("modify_date"));
                }

                JSONObject imgObj = null;
                if (obj.has("splash_image")) {
                    imgObj = obj.optJSONObject("splash_image");
                }

                final ImageLoader imageLoader = new ImageLoader(context);
                if (imgObj != null) {
                    vo.setSplashLogoUrl(imgObj.optString(
                            "img_xhdpi"));
                    // metaData here is the parameter, which shadows the static field. When the
                    // splash URL changes, the cached PNG named after the old URL is removed so the
                    // new image is fetched.
                    if (!vo.getSplashLogoUrl().equalsIgnoreCase(
                            metaData.getApplicationVO().getSplashLogoUrl())) {


                        String str = context.getFilesDir()
                                + "/dhq/Images/";
                        final File fileImage = new File(str+ getFileNameWithoutExtension(metaData.getApplicationVO().getSplashLogoUrl()) + ".png");
                        deleteRecursive(fileImage);

                    }
                    if (vo.getMpinTimeOutInterval() != metaData
                            .getApplicationVO().getMpinTimeOutInterval()) {
                        metaData.getApplicationVO().setMpinTimeOutInterval(
                                vo.getMpinTimeOutInterval());
                    }
                    // These flags are copied into metaData only when splash_image is present.
                    metaData.getApplicationVO().setMpinEnabled(
                            vo.isMpinEnabled());
                    metaData.getApplicationVO().setBiometriceEnabled(
                            vo.isBiometriceEnabled());
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty URL or the literal "NA" means no image to load.
                            if (!vo.getSplashLogoUrl().equalsIgnoreCase("")
                                    && !vo.getSplashLogoUrl().equalsIgnoreCase(
                                    "NA")) {
                                imageLoader.loadImage(new ImageThumbLayout(context),
                                        getFileNameWithoutExtension(vo.getSplashLogoUrl()),
                                        vo.getSplashLogoUrl(), 0,
                                        0, 0, 296, false, 0, true);
                            }
                        }
                    });
                }

                vo.setCatListType(obj.optString("cat_list_type"));

                vo.setSplashBgColor(obj.optString("splash_bg_color"));
                vo.setBannerUrl(obj.optString("banner_url"));
                if (obj.has("about_us")) {
                    vo.setAboutUs(obj.optString("about_us"));
                }

                if (obj.has("support_email")) {
                    vo.setSupportEmail(obj.optString("support_email"));
                }
                if (obj.has("support_url")) {
                    vo.setSupportUrl(obj.optString("support_url"));
                }

                if (obj.has("is_oem")) {
                    vo.setOem(obj.optBoolean("is_oem"));
                }

                if (obj.has("disable_screenshot")) {
                    vo.setScreenshotDisabled(obj.optBoolean("disable_screenshot"));
                }
                if (obj.has("header_color")) {
                    vo.setHeaderColor(obj.optString("header_color"));
                }

                if (obj.has("header_style")) {
                    vo.setHeaderStyle(obj.optString("header_style"));
                }


                if (obj.has("statusbar_color")) {
                    vo.setStatusbarColor(obj.optString("statusbar_color"));
                }
                if (obj.has("statusbar_style")) {
                    vo.setStatusbarStyle(obj.optString("statusbar_style"));
                }

                JSONObject iconObj = obj
                        .optJSONObject("top_bar_icon");
                if (iconObj != null) {
                    if (AppState.getInstance().getScreenDensity().equalsIgnoreCase("ldpi")) {
                        vo.setTopBarIcon(iconObj
                                .optString("img_ldpi"));
                    } else if (AppState.getInstance().getScreenDensity().equalsIgnoreCase("mdpi")) {
                        vo.setTopBarIcon(iconObj
                                .optString("img_mdpi"));
                    } else if (AppState.getInstance().getScreenDensity().equalsIgnoreCase("hdpi")) {
                        vo.setTopBarIcon(iconObj
                                .optString("img_hdpi"));
                    } else {
                        vo.setTopBarIcon(iconObj
                                .optString("img_xhdpi"));
                    }


                    // optString returns the text "null" for a JSON null, so that value is treated
                    // like an empty one.
                    if (iconObj.optString("img_xxhdpi") != null && !iconObj.optString("img_xxhdpi").equalsIgnoreCase("")
                            && !iconObj.optString("img_xxhdpi").equalsIgnoreCase("null")) {

                        vo.setSplashAppIconUrl(iconObj
                                .optString("img_xxhdpi"));
                    } else {
                        vo.setSplashAppIconUrl(iconObj
                                .optString("img_xhdpi"));
                    }
                    if (!vo.getTopBarIcon().equalsIgnoreCase(
                            metaData.getApplicationVO().getTopBarIcon())) {
                        AppSessionTracker.initialize(context);

                        final String str = context.getFilesDir()
                                + "/dhq/Images/";
                        final File fileImage = new File(str+ getFileNameWithoutExtension(metaData.getApplicationVO().getTopBarIcon()) + ".png");
                        deleteRecursive(fileImage);

                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!vo.getTopBarIcon().equalsIgnoreCase("")
                                    && !vo.getTopBarIcon().equalsIgnoreCase("NA")) {
                                AppSessionTracker.initialize(context);
                                imageLoader.loadImage(new ImageThumbLayout(context),
                                        getFileNameWithoutExtension(vo.getTopBarIcon()),
                                        vo.getTopBarIcon(), 0,
                                        0, 0, 296, false, 0, true);
                            }
                        }
                    });
                }

                vo.setTopBarText(obj
                        .optString("top_bar_text"));
                vo.setKfEnable(obj.optBoolean("kf_enable"));
                vo.setKbEnable(obj.optBoolean("kb_enable"));
                if (obj.has("enable_screenshot_log")) {
                    vo.setScreenshotLoggingEnabled(
                            obj.optBoolean("enable_screenshot_log"));
                }
                if (obj.has("enable_screenshot_log_image")) {
                    vo.setScreenshotImageLoggingEnabled(
                            obj.optBoolean("enable_screenshot_log_image"));
                }
                if (obj.has("status_app")) {
                    vo.setShowStatusApp(
                            obj.optBoolean("status_app"));
                }
                if (obj.has("status_app_color")) {
                    vo.setStatusAppColor(
                            obj.optString("status_app_color"));
                }
            }
            // This is set even when app_meta is absent, but not if an exception occurs earlier.
            vo.setLaunchScreen("KB");
        } catch (Exception e) {
            logException(e, "setAppVo", "Utils");
        }
        return vo;

    }

    public static void loadGifImage(final Context ctx, final String urlStr, String path,
                                    final GifImageView imageView) {
        new GifLoadTask(ctx, urlStr, path, imageView).execute();

    }


    public static void saveYouMightState(Context context, SharedPreferences sharedPreferences, String cid,
                                         String categoryId, int position, LinkedList<DataVO> youMightDataList) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Every key in this preferences file is wiped first, so only the values written below
        // remain after the commit.
        editor.clear();
        editor.putString("cid", cid);
        editor.putInt("position", position);
        editor.putString("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(context)));
        editor.putBoolean("search", true);
        editor.putBoolean("isCascadeQuiz", false);
        editor.putString("perishInfo", "");
        editor.putString("notificationType", categoryId);
        try {
            // The suggested item is always the next one in the list, at position + 1.
            editor.putString("youMightCid", youMightDataList.get(position + 1).getCid());
            editor.putString("youMightTitle", youMightDataList.get(position + 1).getTitle());
            editor.putString("youMightImageUrl", youMightDataList.get(position + 1).getThumburl());
            editor.putInt("youMightPosition", position + 1);
            editor.putString("youMightUserName", youMightDataList.get(position + 1).getUserName());
        } catch (Exception e) {
            // Reached when there is no entry after position, for example when the last item is
            // opened. Null strings remove those keys and -1 marks the position as absent.
            editor.putString("youMightCid", null);
            editor.putString("youMightTitle", null);
            editor.putString("youMightImageUrl", null);
            editor.putInt("youMightPosition", -1);
            editor.putString("youMightUserName", null);
        }
        // commit writes synchronously, so the values are stored when this returns.
        editor.commit();
    }
}
