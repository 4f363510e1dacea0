package com.cysaro.dronalite.Utils;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.cysaro.dronalite.activities.AboutUsActivity_New;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.BannerScreen;
import com.cysaro.dronalite.activities.BugReportWebviewActivity;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;
import com.cysaro.dronalite.activities.ChannelListActivity;
import com.cysaro.dronalite.activities.CommentsDialogThemeActivity;
import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.DialogPopup;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.DownloadManagerActivity;
import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.activities.FavouriteAppsActivity;
import com.cysaro.dronalite.activities.ForgotPasswordActivity;
import com.cysaro.dronalite.activities.FormBuilderPagesActivity;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.ImageCropperActivity;
import com.cysaro.dronalite.activities.ImageGalleryActivity;
import com.cysaro.dronalite.activities.ImageZoomActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.MPinActivityNew;
import com.cysaro.dronalite.activities.NativeAppConnect;
import com.cysaro.dronalite.activities.NotificationActivity;
import com.cysaro.dronalite.activities.PasswordActivity;
import com.cysaro.dronalite.activities.PdfViewerScreen;
import com.cysaro.dronalite.activities.QuizPagesActivity;
import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.activities.ResetPasswordActivity;
import com.cysaro.dronalite.activities.SearchAppsActivity;
import com.cysaro.dronalite.activities.SelectChannelActivity;
import com.cysaro.dronalite.activities.SettingsActivity;
import com.cysaro.dronalite.activities.SettingsActivity_New;
import com.cysaro.dronalite.activities.SlideDeckPagesActivity;
import com.cysaro.dronalite.activities.ThirdPartyLoginActivity;
import com.cysaro.dronalite.activities.UserDetailsActivity;
import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.activities.VideoPlayerDialog;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.wipro.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.config.AppConfig;
import app.data.DownloadDatabase;
import app.dialog.HomePackageDialogFactory;
import app.net.ApiClient;
import app.state.AppState;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import okhttp3.MediaType;

public class Utils {
    public static Activity currentActivity;
    public static long lastActionTime;
    public static final MediaType MEDIA_TYPE;
    public static MetaVO metaVO;
    public static boolean stateFlag;
    public static boolean modeFlag;

    public static void logout(Context context, boolean deactivated) {
        AppState.getInstance().getMetaVo().getCategoryarray().clear();
        AppState.getInstance().getMetaVo().getAuthorarray().clear();
        AppState.getInstance().getMetaVo().getActionarray().clear();
        AppState.getInstance().getCachedList().clear();

        ApiClient.sessionCleared = true;

        broadcastAction("clear_cookies", context, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }

        boolean isFinishing = context instanceof Activity && ((Activity) context).isFinishing();
        if (!isFinishing || !getTopActivityClassName(context).equalsIgnoreCase(context.getClass().getName())) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                Intent logoutIntent = new Intent(context, DronaLoginActivity.class);
                if (deactivated) {
                    logoutIntent.putExtra("user_deactivated", deactivated);
                } else {
                    logoutIntent.putExtra("logout_user_key", true);
                }
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(logoutIntent);
                activity.overridePendingTransition(R.anim.slide_in_left, 0);
                activity.finish();
            }
        }
    }

    public static void startBackgroundTask7(Context context, String tag, String categoryId, String fileUrl, int backgroundTaskType,
                                            String eula, String appName) {
        new Utils.BackgroundTask(context, tag, categoryId, fileUrl, backgroundTaskType, eula, appName, null).execute("");
    }

    public static void startTaskExecutor(Context context, String tag, String categoryId, String fileUrl, int backgroundTaskType,
                                         String eula) {
        new Utils.ExecutorTask(context, tag, categoryId, fileUrl, backgroundTaskType, null)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, eula);
    }

    public static void startTask5(Context context, String tag, String categoryId, String fileUrl, int backgroundTaskType) {
        startTaskExecutor(context, tag, categoryId, fileUrl, backgroundTaskType, "");
    }

    public static void updateLikesAndViews(Context context, String cid, int likesStatus, int totalNumberOfLikes) {
        if (likesStatus == 1) {
            AppState.getInstance().getCurrentData().setLikes(totalNumberOfLikes);
            AppState.getInstance().getCurrentData().setFav(true);
            DownloadDatabase.getInstance().updateData(cid, AppState.getInstance().getCurrentData());
            DataVO dataVo = DownloadDatabase.getInstance().getData(cid);
            dataVo.setLikes(totalNumberOfLikes);
            DownloadDatabase.getInstance().saveData(cid, dataVo);
            DownloadDatabase.getInstance().setLikeStatus(cid, 1, totalNumberOfLikes);
            broadcastAction("action_update_likes_views_on_list", context, null);
        } else if (likesStatus == 0) {
            AppState.getInstance().getCurrentData().setLikes(totalNumberOfLikes);
            AppState.getInstance().getCurrentData().setFav(false);
            DownloadDatabase.getInstance().updateData(cid, AppState.getInstance().getCurrentData());
            DataVO dataVo = DownloadDatabase.getInstance().getData(cid);
            dataVo.setLikes(totalNumberOfLikes);
            DownloadDatabase.getInstance().saveData(cid, dataVo);
            DownloadDatabase.getInstance().setLikeStatus(cid, 0, totalNumberOfLikes);
            broadcastAction("action_update_likes_views_on_list", context, null);
        }
    }

    public static void appendInfoToMigrationFile(String uidOnThisDeviceMessage) {
        try {
            File file = new File(AppConfig.storageDir + "/dhq/", "DronaMigrationInfo.txt");
            if (!file.exists())
                file.createNewFile();
            BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
            bw.write("\n\n" + uidOnThisDeviceMessage);
            bw.close();
        } catch (Exception e) {
            logException(e, "appendInfoToMigrationFile", Utils.class.getSimpleName());
        }
    }

    public static void replaceOldCidData(DataVO dataVO) {
        try {
            String path = "";
            if (dataVO.getType().equalsIgnoreCase("v")) {
                path = AppConfig.storageDir + "//dhq/Videos";
            } else if (dataVO.getType().equalsIgnoreCase("audio")) {
                path = AppConfig.storageDir + "//dhq/Audios";
            } else if (dataVO.getType().equalsIgnoreCase("pdf")) {
                path = AppConfig.storageDir + "//dhq/PDF";
            }
            File folder = new File(path);
            File[] listOfFiles = folder.listFiles();
            if (listOfFiles != null) {
                for (File file : listOfFiles) {
                    String fileName = file.getName();
                    String nameWithoutExtract = fileName.substring(0, fileName.indexOf("."));
                    String nameOfExtract = fileName.substring(fileName.lastIndexOf("."));
                    if (file.isFile() && nameWithoutExtract.equals(AppState.getInstance().getOldCid())) {
                        DownloadDatabase.getInstance().replaceCid(AppState.getInstance().getOldCid(), AppState.getInstance().getNewCid(), dataVO);
                        DownloadDatabase.getInstance().removeOldCid(AppState.getInstance().getOldCid(), AppState.getInstance().getNewCid());
                        File newFile = new File(path, AppState.getInstance().getNewCid() + nameOfExtract);
                        file.renameTo(newFile);
                    }
                }
            }
        } catch (Exception e) {
            logException(e, "replaceOldCidData", Utils.class.getSimpleName());
        }
    }

    public static String appendUidToQueryString(String url, Context context) {
        try {
            if (url.contains("?")) {
                url += ("&dm_uid=" + DownloadDatabase.getInstance().encodeUserId(AppState.getInstance().getUserId(context)));
            } else {
                url += ("?dm_uid=" + DownloadDatabase.getInstance().encodeUserId(AppState.getInstance().getUserId(context)));
            }
            return url;
        } catch (Exception e) {
            logException(e, "appendUidToQueryString", context.getClass().getSimpleName());
        }
        return url;
    }

    public static String appendNotiIdToQueryString(String url, String notiId) {
        try {
            if (url.contains("?")) {
                url += ("&dm_noti_id=" + notiId);
            } else {
                url += ("?dm_noti_id=" + notiId);
            }
            return url;
        } catch (Exception e) {
            logException(e, "appendNotiIdToQueryString", Utils.class.getSimpleName());
        }
        return url;
    }

    public static boolean verifySha1Checksum(String originalChecksum, File file) {
        String fileChecksum = "";
        MessageDigest md;
        int i;
        boolean isEampty = originalChecksum.equals("") || originalChecksum.equalsIgnoreCase("null") || originalChecksum.equals(null) ? true : false;
        if (isEampty == true) {
            return true;
        }
        try {
            md = MessageDigest.getInstance("SHA1");
            FileInputStream fis = new FileInputStream(file);
            byte[] dataBytes = new byte[1024];

            int nread = 0;
            while ((nread = fis.read(dataBytes)) != -1) {
                md.update(dataBytes, 0, nread);
            }
            byte[] mdbytes = md.digest();

            //convert the byte to hex format
            StringBuffer sb = new StringBuffer("");
            for (i = 0; i < mdbytes.length; i++) {
                sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            fileChecksum = sb.toString();

        } catch (Exception e) {
            fileChecksum = "";
        }

        try {
            if (!fileChecksum.equalsIgnoreCase(originalChecksum)) {
                logMessage("e", "Different Checksum : ", fileChecksum + " " + originalChecksum);
                throw new CustomException("Checksum For Zip is Different");
            }
        } catch (CustomException customExceptionObject) {
            FirebaseCrashlytics.getInstance().log("Recieved SH1 " + originalChecksum);
            FirebaseCrashlytics.getInstance().log("Calculated SH1 " + fileChecksum);
            FirebaseCrashlytics.getInstance().setCustomKey("Recieved SH1", originalChecksum);
            FirebaseCrashlytics.getInstance().setCustomKey("Calculated SH1", fileChecksum);
            FirebaseCrashlytics.getInstance().recordException(customExceptionObject);
        }
        return fileChecksum.equalsIgnoreCase(originalChecksum) ? true : false;
    }

    public static boolean isHostReachable(String host, int port, int timeout) {
        try {
            Socket socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(host, port);

            socket.connect(socketAddress, timeout);
            socket.close();

            return true;
        } catch (ConnectException ex) {
            /* connection refused */
            ex.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isFridaDetected(Activity activity) {
        boolean fridaDetected = false;
        try {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo proc : procList) {
                if (proc.processName.contains("frida") || proc.processName.equalsIgnoreCase("frida-server")) {
                    fridaDetected = true;
                }
            }

            List<ActivityManager.RunningServiceInfo> procListServices = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo proc : procListServices) {
                if (proc.process.contains("frida") || proc.process.equalsIgnoreCase("frida-server")) {
                    fridaDetected = true;
                }
                if (proc.service.getClassName().contains("frida")) {
                    fridaDetected = true;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Rooted Device - Rooted Device detected");
        }

        return fridaDetected;
    }

    public static ArrayList<Integer> computeGridIndices(int columnCount, int gridUnit, int singleIconSize, int offsetSize) {
        ArrayList<Integer> grid = new ArrayList<>();
        Integer row = gridUnit / offsetSize;
        Integer col = columnCount / singleIconSize;
        grid.add(row);
        grid.add(col);
        Integer xPadding = computeGridOffset(col, columnCount, singleIconSize);
        if (xPadding.equals(0)) {
            xPadding = computeGridOffset(col - 1, columnCount, singleIconSize);
        }
        Integer yPadding = computeSpacing(row, gridUnit, offsetSize);
        if (yPadding.equals(0)) {
            yPadding = computeSpacing(row - 1, gridUnit, offsetSize);
        }
        grid.add(xPadding);
        grid.add(yPadding);
        return grid;
    }

    public static int computeGridOffset(int size, int gridTotalSize, int gridCellSize) {
        return (gridTotalSize - gridCellSize * size) / (2 * size);
    }

    public static void openCategoryDetails(CategoryVO finalCategory, Context context) {
        String currentVersionCode = finalCategory.getOldZipVersionCode();
        String newVersionCode = finalCategory.getZipVersionCode();
        String zipsFolderPath = new File(context.getFilesDir() + "/dhq/ZIPS").toString();
        File zipFile = new File(getValueOrEmpty(context, finalCategory.getCategoryId(), newVersionCode));
        File oldZipFile = new File(zipsFolderPath, "cat" + finalCategory.getCategoryId() + ".zip");
        Intent intent = new Intent(context, HomePackageActivity.class);
        intent.putExtra("url", "file:///android_asset/appcatalogue/index.html");
        intent.putExtra("categoryId", finalCategory.getCategoryId());
        intent.putExtra("categoryType", finalCategory.getType());
        intent.putExtra("appName", finalCategory.getName());
        intent.putExtra("appImageUrl", finalCategory.getImageUrl());
        intent.putExtra("appDescription", finalCategory.getPlugin_description());
        intent.putExtra("whatsNew", finalCategory.getWhats_new());
        intent.putExtra("supportPhone", finalCategory.getSupportPhone());
        intent.putExtra("supportEmail", finalCategory.getSupportEmail());
        intent.putExtra("averageRating", finalCategory.getAverageRating());
        intent.putExtra("totalRating", finalCategory.getTotalRating());
        intent.putExtra("myRating", finalCategory.getMyRating());
        intent.putExtra("myFavorite", finalCategory.getMyFavorite());
        intent.putExtra("description", finalCategory.getDescription());
        if ((finalCategory.isDownloadZip()) || (!zipFile.exists() && !oldZipFile.exists())) {
            intent.putExtra("currentVersion", currentVersionCode);
            intent.putExtra("newVersion", newVersionCode);
        } else {
            intent.putExtra("currentVersion", newVersionCode);
            intent.putExtra("newVersion", newVersionCode);
        }
        intent.putExtra("fromGrid", true);
        context.startActivity(intent);
    }

    public static void logMessage(String logMode, String logType, String logVal) {
        if (AppConfig.debugEnabled == true && logVal != null) {
            switch (logMode) {
                case "e":
                    Log.e(logType, logVal);
                    break;
                case "i":
                    Log.i(logType, logVal);
                    break;
                case "d":
                    Log.d(logType, logVal);
                    break;
                case "v":
                    Log.v(logType, logVal);
                    break;
                case "w":
                    Log.w(logType, logVal);
                    break;
                default:
                    Log.d(logType, logVal);
                    break;
            }
        }
    }

    public static String getActivityName(AbstractAppPauseActivity activity)
    {
        String activityName = "";
        if(activity instanceof HomePackageActivity)
            activityName = activity.getResources().getString(R.string.activity_name_home_package);
        else if(activity instanceof AboutUsActivity_New)
            activityName = activity.getResources().getString(R.string.activity_name_about_us);
        else if(activity instanceof ActionButtonWebview)
            activityName = activity.getResources().getString(R.string.activity_name_action_button_web_view);
        else if(activity instanceof BannerScreen)
            activityName = activity.getResources().getString(R.string.activity_name_banner);
        else if(activity instanceof BugReportWebviewActivity)
            activityName = activity.getResources().getString(R.string.activity_name_bug_report);
        else if(activity instanceof CategoryDialogThemeActivity)
            activityName = activity.getResources().getString(R.string.activity_name_category_dialog);
        else if(activity instanceof CommentsDialogThemeActivity)
            activityName = activity.getResources().getString(R.string.activity_name_comments_dialog);
        else if(activity instanceof CustomHomeScreenActivity)
            activityName = activity.getResources().getString(R.string.activity_name_custom_home);
        else if(activity instanceof DialogPopup)
            activityName = activity.getResources().getString(R.string.activity_name_dialog);
        else if(activity instanceof DialogThemeActivity)
            activityName = activity.getResources().getString(R.string.activity_name_dialog_theme);
        else if(activity instanceof DownloadManagerActivity)
            activityName = activity.getResources().getString(R.string.activity_name_download_manager);
        else if(activity instanceof DronaLoginActivity)
            activityName = activity.getResources().getString(R.string.activity_name_drona_login);
        else if(activity instanceof FavouriteAppsActivity)
            activityName = activity.getResources().getString(R.string.activity_name_favourite_apps);
        else if(activity instanceof ForgotPasswordActivity)
            activityName = activity.getResources().getString(R.string.activity_name_forgot_password);
        else if(activity instanceof FormBuilderPagesActivity)
            activityName = activity.getResources().getString(R.string.activity_name_form_builder);
        else if(activity instanceof ImageCropperActivity)
            activityName = activity.getResources().getString(R.string.activity_name_image_cropper);
        else if(activity instanceof ImageGalleryActivity)
            activityName = activity.getResources().getString(R.string.activity_name_image_gallery);
        else if(activity instanceof ImageZoomActivity)
            activityName = activity.getResources().getString(R.string.activity_name_image_zoom);
        else if(activity instanceof ListActivity)
            activityName = activity.getResources().getString(R.string.activity_name_list);
        else if(activity instanceof MPinActivityNew)
            activityName = activity.getResources().getString(R.string.activity_name_mpin);
        else if(activity instanceof NativeAppConnect)
            activityName = activity.getResources().getString(R.string.activity_name_native_app_connect);
        else if(activity instanceof NotificationActivity)
            activityName = activity.getResources().getString(R.string.activity_name_notification);
        else if(activity instanceof ChannelListActivity)
            activityName = activity.getResources().getString(R.string.activity_name_channel_list);
        else if(activity instanceof PasswordActivity)
            activityName = activity.getResources().getString(R.string.activity_name_password);
        else if(activity instanceof PdfViewerScreen)
            activityName = activity.getResources().getString(R.string.activity_name_pdf_viewer);
        else if(activity instanceof QuizPagesActivity)
            activityName = activity.getResources().getString(R.string.activity_name_quiz_pages);
        else if(activity instanceof RecommendActivity)
            activityName = activity.getResources().getString(R.string.activity_name_recommend);
        else if(activity instanceof ResetPasswordActivity)
            activityName = activity.getResources().getString(R.string.activity_name_reset_password);
        else if(activity instanceof SearchAppsActivity)
            activityName = activity.getResources().getString(R.string.activity_name_search_apps);
        else if(activity instanceof SelectChannelActivity)
            activityName = activity.getResources().getString(R.string.activity_name_select_channel);
        else if(activity instanceof SettingsActivity_New || activity instanceof SettingsActivity)
            activityName = activity.getResources().getString(R.string.activity_name_settings);
        else if(activity instanceof SlideDeckPagesActivity)
            activityName = activity.getResources().getString(R.string.activity_name_slide_deck_pages);
        else if(activity instanceof ThirdPartyLoginActivity)
            activityName = activity.getResources().getString(R.string.activity_name_third_party_login);
        else if(activity instanceof UserDetailsActivity)
            activityName = activity.getResources().getString(R.string.activity_name_user_details);
        else if(activity instanceof UserListActivity)
            activityName = activity.getResources().getString(R.string.activity_name_user_list);
        else if(activity instanceof VideoPlayerDialog)
            activityName = activity.getResources().getString(R.string.activity_name_video_player_dialog);
        else if(activity instanceof VideoPlayerScreen)
            activityName = activity.getResources().getString(R.string.activity_name_video_player_list);
        else if(activity instanceof VideoScreenActivity)
            activityName = activity.getResources().getString(R.string.activity_name_video_screen);
        else
            activityName =  "AbstractAppPauseActivity";

        return activityName;
    }

    public static boolean isScreenshotLoggingEnabled3(Object object)
    {
        boolean isScreenshotLoggedEnabled = false;
        if (object instanceof AppVO) {
            AppVO appVO = (AppVO) object;
            isScreenshotLoggedEnabled = appVO.isScreenshotImageLoggingEnabled();

        } else if (object instanceof CategoryVO){
            CategoryVO categoryVO = (CategoryVO) object;
            isScreenshotLoggedEnabled = categoryVO.isScreenshotImageLoggingEnabled();
        }
        return isScreenshotLoggedEnabled;
    }

    public static CategoryVO findCategory(MetaVO metaData, String categoryId) {
        CategoryVO finalCatVo = findCategoryInList(metaData.getActionarray(), categoryId);
        if (finalCatVo == null)
            finalCatVo = findCategoryInList(metaData.getCategoryarray(), categoryId);
        if (finalCatVo == null) {
            for (int k = 0; k < metaData.getActionarray().size(); k++)//Find in nested folder
            {
                if (metaData.getActionarray().get(k).getDescription().equalsIgnoreCase("folderview")) {
                    CategoryVO folder = metaData.getActionarray().get(k);
                    finalCatVo = findCategoryInList(folder.getActionarray(), categoryId);
                    if (finalCatVo == null)
                        finalCatVo = findCategoryInList(folder.getCategoryarray(), categoryId);
                    if (finalCatVo != null)
                        break;
                }
            }
        }
        return finalCatVo;
    }

    public static int randomInt(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    public static void showHomePackageDialog(final Context context) {
        if (Utils.isKnownManufacturer() && !Utils.shouldShowPermissionDialog(context)) {
            if(context instanceof FragmentActivity){
                FragmentManager ft = ((FragmentActivity) context).getSupportFragmentManager();
                DialogFragment fragment = HomePackageDialogFactory.create();
                fragment.setCancelable(false);
                fragment.show(ft, "home_package");
            }
        }
    }

    /**
     * Returns the details for the given environment suffix: "" for prod, "_beta" for beta
     * and "_dev" for dev. A category with id "0" and an empty suffix is returned as is;
     * any other suffix gives null.
     */
    public static CategoryVO getDetailsForSuffix(CategoryVO cat, String categoryGaId){
        CategoryVO curDetailsVo = null;
        if(cat.getCategoryId().equalsIgnoreCase("0") && categoryGaId.isEmpty()){
            curDetailsVo = cat;
        }else
        if(categoryGaId != null)
            switch (categoryGaId){
                case "_dev":
                    curDetailsVo = cat.getDevDetailsVO();
                    break;
                case "":
                    curDetailsVo = cat.getProdDetailsVO();
                    break;
                case "_beta":
                    curDetailsVo = cat.getBetaDetailsVO();
                    break;
            }
        return curDetailsVo;
    }
}
