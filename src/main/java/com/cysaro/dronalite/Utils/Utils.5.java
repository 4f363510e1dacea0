package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;
import com.cysaro.dronalite.activities.CommentsDialogThemeActivity;
import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.FormBuilderPagesActivity;
import com.cysaro.dronalite.activities.ImageGalleryActivity;
import com.cysaro.dronalite.activities.PdfViewerScreen;
import com.cysaro.dronalite.activities.QuizPagesActivity;
import com.cysaro.dronalite.activities.SlideDeckPagesActivity;
import com.cysaro.dronalite.activities.ThirdPartyLoginActivity;
import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.activities.VideoPlayerDialog;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.wipro.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.config.AppConfig;
import dhq__.core.AppState;
import dhq__.core.DialogHelper;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import app.net.ApiClient;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import okhttp3.MediaType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static final String logTag;
    public static Activity currentActivity;
    public static final MediaType jsonMediaType;

    /**
     * Get JSON object of device info
     */
    public static JSONObject getDeviceInfoJson(Context mContext, int web_service_type, String safeHash) {
        String uid, channel_id, did;

        JSONObject data = new JSONObject();

        try {

            did = AppState.getInstance().getDeviceId(mContext);
            uid = DownloadDatabase.getInstance().getUid(did);
            channel_id = DownloadDatabase.getInstance().getChannelId(did, mContext);


            String manufacturer = Build.MANUFACTURER;
            String phoneModel = Utils.getDeviceModel();
            String phoneModelWithManufacturer = phoneModel + " " + manufacturer;
            String osVersion = Utils.getOsVersion();

            Long iStorageAvailSize = Utils.getInternalStorageAvailableBytes();
            Long eStorageAvailSize = Utils.getExternalStorageAvailableBytes();
            String availableMemory = String.valueOf((Utils.bytesToMb(iStorageAvailSize) + Utils.bytesToMb(eStorageAvailSize)));

            File folder = new File(AppConfig.storageDir + "/dhq");
            long size = Utils.getFolderSize(folder);

            data.put("uid", uid);
            data.put("channel_id", channel_id);
            data.put("device_id", did);
            data.put("device_type", "Android");
            data.put("app_name", mContext.getResources().getString(R.string.app_name));
            data.put("app_version", mContext.getResources().getString(R.string.version_name));
            data.put("os_version", osVersion);
            data.put("model", phoneModelWithManufacturer);
            data.put("free_memory", availableMemory);
            data.put("used_by_app", "" + Utils.bytesToMb(size));
            data.put("safe_hash",safeHash);
            data.put("is_rooted", Utils.isDeviceRooted(mContext) ? 1 : 0);

            data.put("notification_enable", DialogHelper.forContext(mContext).isNotificationEnabled());

        } catch (JSONException e) {
            Utils.logException(e,"","");
        }

        return data;
    }

    /**
     * Types other than AppVO and CategoryVO give false.
     */
    public static boolean isScreenshotDisabled(AbstractAppPauseActivity mContext) {
        Object object = Utils.resolveDisplayItem(Utils.getCategoryForActivity(mContext));
        if (object instanceof AppVO) {

            return ((AppVO) object).getScreenshotDisabled();
        } else if (object instanceof CategoryVO) {

            return ((CategoryVO) object).isDisableScreenshot();
        } else return false;
    }

    /**
     * key must not be null. Only Integer 1/0, Boolean values and the exact lowercase strings
     * match; Long 1L or "TRUE" fall through. Every unmatched value gives false.
     */
    public static Boolean toBoolean(Object key) {
        if (key.equals(true) || key.equals(1) || key.equals("1") || key.equals("true")) {
            return true;
        } else if (key.equals(false) || key.equals(0) || key.equals("0") || key.equals("false")) {
            return false;
        } else
            return false;
    }

    public static DisplayMetrics getDisplayMetrics(Activity mContext) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics;
    }
    /**
     * True only when both categories share an id and the curator copy lacks prod, beta or dev
     * details that catVO still has. A null argument or a different id gives false.
     */
    public static boolean isDetailsRemoved(CategoryVO catVO, CategoryVO curatorCategory)

    { boolean isDetailsRemoved = false;

        if (catVO != null) {
            if (curatorCategory != null && catVO.getCategoryId().equals(curatorCategory.getCategoryId())) {

                if (catVO.getProdDetailsVO() != null) {
                    if (curatorCategory.getProdDetailsVO() == null)
                        isDetailsRemoved = true;
                }
                if (catVO.getBetaDetailsVO() != null) {
                    if (curatorCategory.getBetaDetailsVO() == null)
                        isDetailsRemoved = true;
                }

                if (catVO.getDevDetailsVO() != null) {
                    if (curatorCategory.getDevDetailsVO() == null)
                        isDetailsRemoved = true;
                }

            }
        }


        return isDetailsRemoved;
    }

    /**
     * Search internal view category according to open code;
     * returns a map with the category vo and the id of its folder category
     */
    public static HashMap<String, Object> findInternalViewInfo(MetaVO metaVO, String openCode) {
        CategoryVO childCat, internalViewCat = null;
        String folderCatId = "";

        HashMap<String, Object> returnMap = new HashMap<>();

        ArrayList<CategoryVO> childCatArray = metaVO.getActionarray();
        for (int i = 0; i < childCatArray.size(); i++) {
            childCat = childCatArray.get(i);
            if (childCat.getDescription().equalsIgnoreCase("folderview")) {
                ArrayList<CategoryVO> subCategories = childCat.getActionarray();
                for (int j = 0; j < subCategories.size(); j++) {
                    if (subCategories.get(j).getDescription().equalsIgnoreCase("internalview") && subCategories.get(j).getOpenCode().equalsIgnoreCase(openCode)) {
                        internalViewCat = subCategories.get(j);
                        folderCatId = childCat.getCategoryId();
                        break;
                    }

                }

            } else if (childCat.getDescription().equalsIgnoreCase("internalview")) {
                if (childCat.getOpenCode().equalsIgnoreCase(openCode)) {
                    internalViewCat = childCatArray.get(i);
                }
            }

        }

        returnMap.put("catVo", internalViewCat);
        returnMap.put("folderCatId", folderCatId);

        return returnMap;
    }


    // Fetch modules from the given endpoint
    public static JSONArray fetchModules(String endPoint, String headerString, Context mContext, String type) throws JSONException {

        ApiClient apiClient = new ApiClient(mContext);
        String response;

        int taskID = 277;
        response = apiClient.request(headerString, endPoint, taskID);

        if (response == null)
            response = "timedout";
        if (!response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("wrongsettings")) {
            if (response.contains("\\\\")) {
                response.replace("\\\\", "\\");
            }
            if (endPoint.equalsIgnoreCase("GetPriorityContent.aspx")) {
                AppState.getInstance().setContentType("p");
            }else if (endPoint.equalsIgnoreCase("GetRecommendContent.aspx")) {
                AppState.getInstance().setContentType("recommend");
            }else {
                AppState.getInstance().setContentType("prefetch");
            }

            if(response!=null) {
                JSONObject object = new JSONObject(response);
                if(object.has("module")){
                    return object.getJSONArray("module");
                }else if ( AppState.getInstance().getContentType().equals("prefetch")){
                    JSONArray array = new JSONArray();
                    array.put(object);
                    return array;
                }else if(object.has("resp")){
                    logMessage("e",logTag, "Resp");
                    String value = object.getString("resp");
                    saveStringPreference("response", mContext, value);
                    if(value.equals("2")){
                        logMessage("e",logTag, "No Schedule");
                    }else if(value.equals("7")){

                        if(endPoint.equalsIgnoreCase("GetRecommendContent.aspx")) {
                            logMessage("e", logTag, "Recommendation Delivery expired");
                        }else {
                            logMessage("e", logTag, "Internal Server Error");
                        }
                    }else {
                        logMessage("e",logTag, "Internal Server Error");
                    }
                }


            }

            return null;


        }
        return null;
    }

    /**
     * to logout of appUser
     */
    public static void logoutDevice(Context mContext, boolean b) {
        try {
            logMessage("e", "Logout Device called", "Logging out...");
            String did = AppState.getInstance().getDeviceId(mContext);
            AppSessionTracker.clearSession(mContext);


            JSONObject innerData = new JSONObject();
            innerData.put("type", "logoutFromDevice");
            JSONObject data = new JSONObject();
            String uid = DownloadDatabase.getInstance().getUid(did);
            String channelId = DownloadDatabase.getInstance().getChannelId(did, mContext);
            data.put("uid", uid);
            data.put("device_id", did);
            data.put("channel_id", channelId);
            innerData.put("data", data);

            postJsonRequest(mContext, innerData.toString(), "UserAccount.aspx", b, 276);
        } catch (Exception e) {
            Utils.logException(e, "logoutUser", "SampleListFragment");
        }
    }

    /**
     * returns list of categories which contains search text
     */
    public static ArrayList<CategoryVO> filterCategoriesByName(ArrayList<CategoryVO> jsonResponse, String searchText) {


        ArrayList<CategoryVO> parsedCategoriesList = new ArrayList<>();

        if (jsonResponse != null) {
            for (int i = 0; i < jsonResponse.size(); i++) {
                if (!toBoolean(jsonResponse.get(i).getIsHidden())) {
                    String categoryName = jsonResponse.get(i).getName();

                    if (categoryName.equalsIgnoreCase(searchText)) {
                        parsedCategoriesList.add(jsonResponse.get(i));

                    } else if (categoryName.contains(searchText)) {
                        parsedCategoriesList.add(jsonResponse.get(i));

                    }
                }
            }
        }
        return parsedCategoriesList;
    }

    /**
     * package directory path
     */
    public static String getFilePath(Context mContext, String version, String catId) {
        String result = "";
        result = getZipPath(mContext, version, catId, "");
        return result;
    }

    /**
     * get unzipped package size
     * Get filesize using category version, category id and path evaluated from that
     */
    public static double getFileOrFolderSize(Context mContext, CategoryVO catVo, String type, String catId) {

        double size = 0;

        CategoryVO contentCategoryVO = findCategoryOrSelf(catVo, catId);
        String currentVersion = getCurrentVersion(catVo, contentCategoryVO);
        String currentPath = Utils.getZipPath(mContext, type, currentVersion, catId);

        File current = new File(currentPath);

        String oldVersion = getOldVersion(catVo, contentCategoryVO);
        String oldVersionPath = Utils.getZipPath2(mContext, type, oldVersion, catId);
        File old = new File(oldVersionPath);

        String devPackagePath = getCategoryZipPathPrefix(mContext, type, catId);
        File dbotest = new File(devPackagePath);


        File targetedFile = firstExistingFile(current, old, dbotest);
        if (targetedFile == null) {
            // if first three files can't be resolved, search after concatenating type with cat id
            String tempkeyCatId = concatCategoryKey(type, catId);
            // check if zip download is complete, if yes return zip size instead of 0 as package size
            if (isZipDownloaded(mContext, tempkeyCatId)) {
                logMessage("e", "Utils -> getMicroAppsFileOrFolderSize", "Zip file available");
                size = getZipSize(mContext, tempkeyCatId);
            }
            // should never be reached
            else {
                logMessage("e", "Utils -> getMicroAppsFileOrFolderSize", "Zip file not available but marked as complete in DB (Should never be reached)");
            }
        } else {
            logMessage("e", "Utils -> getMicroAppsFileOrFolderSize", "Local Package Found and Available");
            size = (double) getFileOrDirSize(targetedFile);
        }

        return size;
    }

    /**
     * Sizes are in whole MB by integer division, so 5,242,880 bytes gives 5 and is deleted, while
     * 5,242,879 gives 4 and is kept. Any exception is swallowed.
     */
    public static void trimLogFile(Context context) {
        File file = null;
        int useContext = 0;
        try {
            if (isExternalStorageMounted()) {
                file = new File(AppConfig.storageDir + "/dhq/logs.txt");
                long size = file.length() / 1024 / 1024;
                if (file.length() == 0)
                    useContext = 1;
                else if (size >= 5) {
                    file.delete();
                }
            }
            // if the external log file is empty, trim the one in the app's files dir
            if (useContext == 1) {

                File mFolder = context.getFilesDir();
                String crashLog = "logs.txt";
                File file2 = new File(mFolder, "/dhq/" + crashLog);
                long size2 = file2.length() / 1024 / 1024;
                if (size2 >= 5) {
                    file2.delete();
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * method is used to format date in given pattern
     */
    public static String formatDate(Date date, String requiredPattern) {
        SimpleDateFormat simpleDateFormat;
        String currentDate = "";
        try {
            simpleDateFormat = new SimpleDateFormat(requiredPattern);
            currentDate = simpleDateFormat.format(date);
        } catch (Exception e) {
        }
        return currentDate;
    }

    /**
     * Error logging
     */
    public static String logError(int errorcode, String errorReason, String did, Context mContext, Exception e) {

        try {

            String finalLog = "?did=";
            String logId = "", logUrl = "";
            if (AppState.getInstance().getLogId() != "") {
                logId = AppState.getInstance().getLogId();
                logId = logId + errorcode + "-";
                AppState.getInstance().setLogId(logId);
            } else {
                logId = errorcode + "-";
                AppState.getInstance().setLogId(logId);
            }

            if (AppState.getInstance().getLogUrl() != "") {
                logUrl = AppState.getInstance().getLogUrl();
                logUrl = logUrl + "-" + errorReason;
                AppState.getInstance().setLogUrl(logUrl);
            } else {
                logUrl = errorReason;
                AppState.getInstance().setLogUrl(logUrl);
            }

            finalLog = finalLog + did + "&id=" + AppState.getInstance().getLogId() + "&url=" + AppState.getInstance().getLogUrl();

            FirebaseCrashlytics.getInstance().recordException(e);
            writeLogFile(finalLog, "logs.txt", true, mContext);

        } catch (Exception exception) {

        }
        return null;
    }

    /**
     * method to return time difference in required formats
     */
    public static String getTimeAgo(Context context, String createdDate) {
        long diff = getElapsedMillis(createdDate);
        String timeAgo = "";
        try {
            long seconds = diff / 1000 % 60;
            long minutes = diff / (60 * 1000) % 60;
            long hours = diff / (60 * 60 * 1000) % 24;
            long days = diff / (24 * 60 * 60 * 1000);
            if (days > 0) {
                if (days == 1) {
                    timeAgo = days + context.getResources().getString(R.string.day_ago);
                } else {
                    timeAgo = days + context.getResources().getString(R.string.day_ago1);
                }
            } else if (hours > 0) {
                if (hours == 1) {
                    timeAgo = hours + context.getResources().getString(R.string.hour_ago);
                } else {
                    timeAgo = hours + context.getResources().getString(R.string.hour_ago1);
                }
            } else if (minutes > 0) {
                if (minutes == 1) {
                    timeAgo = minutes + context.getResources().getString(R.string.min_ago);
                } else {
                    timeAgo = minutes + context.getResources().getString(R.string.min_ago1);
                }
            } else if (seconds > 0) {
                if (seconds == 1) {
                    timeAgo = seconds + context.getResources().getString(R.string.sec_ago);
                } else {
                    timeAgo = seconds + context.getResources().getString(R.string.sec_ago1);
                }
            }
            if (days > 15) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = dateFormat.parse(createdDate);

                Date dateNow = Calendar.getInstance().getTime();

                SimpleDateFormat dateFormat1 = null;

                if (date.getYear() == dateNow.getYear()) {
                    dateFormat1 = new SimpleDateFormat("MMM dd");
                } else {
                    dateFormat1 = new SimpleDateFormat("MMM dd, yyyy");
                }

                timeAgo = context.getResources().getString(R.string.on) + " " + dateFormat1.format(date);
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
        return timeAgo;
    }


    /**
     * The fixed default channel is replaced only by a non-empty channel name from
     * ThirdPartyLoginActivity.
     */
    public static String buildUserJson(Activity activity, String token) {
        String channelName = "DRONA5_Team687";
        if (activity instanceof ThirdPartyLoginActivity) {
            if (!TextUtils.isEmpty(ThirdPartyLoginActivity.channelName))
                channelName = ThirdPartyLoginActivity.channelName;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_id", "YOUR_CLIENT_ID");
            jsonObject.put("client_secret", "YOUR_CLIENT_SECRET");
            jsonObject.put("channel_name", channelName);
            jsonObject.put("device_id", AppState.getInstance().getDeviceId(activity));
            jsonObject.put("device_type", "Android");
            jsonObject.put("app_name", activity.getResources().getString(R.string.app_name));
            jsonObject.put("token", token);
            jsonObject.put("is_rooted", Utils.isDeviceRooted(activity) ? 1 : 0);
        } catch (Exception e) {
            Utils.logException(e, "putUserJson", "ThirdPartyLoginActivity");
        }
        return jsonObject.toString();
    }

    /**
     * A failure while reporting is logged rather than thrown.
     */
    public static void logException(Exception ex, String exMethod, String exClass) {
        try {
            logMessage("e", "Exception Details:", "Exception in " + exMethod + " at " + exClass + "Exception: " + ex.toString());
            if (AppConfig.debugEnabled) {
                ex.printStackTrace();
            }
            FirebaseCrashlytics.getInstance().recordException(ex);

        } catch (Exception e) {
            logMessage("e", "Exception Crashlytics:", e.toString());
        }
    }


    /**
     * Generate scaled bitmap that fits inside the container
     */
    public static Bitmap scaleBitmapToFit(Bitmap bm, float containerW, float containerH, float imgScaleWidth, float imgScaleHeight) {

        int newWidth;
        int newHeight;

        float imgAspectRatio = imgScaleWidth / imgScaleHeight;
        float containerAspectRatio = containerW / containerH;

        //Check which is dependent on scale
        if (imgAspectRatio >= containerAspectRatio) {
            newWidth = (int) containerW;
            newHeight = (int) (containerW / imgAspectRatio);
        } else {
            newWidth = (int) (imgAspectRatio * containerH);
            newHeight = (int) containerH;
        }

        return resizeBitmap(bm, newHeight, newWidth);
    }

    /**
     * scale bitmap
     * box scaled image via center crop (zoom)
     */
    public static Bitmap scaleBitmapCover(Bitmap bm, float containerW, float containerH, float imgScaleWidth, float imgScaleHeight, int padding) {
        float newHeight = containerW * imgScaleHeight / imgScaleWidth;
        Bitmap scaledImage;

        if (newHeight < containerH) {
            int newWidth = (int) (imgScaleWidth * containerH / imgScaleHeight);
            scaledImage = Utils.resizeBitmap(bm, (int) containerH, newWidth);
        } else {
            scaledImage = Utils.resizeBitmap(bm, (int) newHeight, (int) containerW);
        }

        return scaledImage;
    }

    /**
     * resize bitmap
     * Returns a bitmap with the specified width and height, or null if it can't be created.
     */
    public static Bitmap resizeBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = null;

        try {
            // "RECREATE" THE NEW BITMAP
            resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        } catch (Error error) {

        }
        return resizedBitmap;
    }

    /**
     * Get time difference between created date and current
     */
    public static long getElapsedMillis(String createdDate) {
        long diff = 0;
        try {
            String installDate = createdDate;
            Calendar c = Calendar.getInstance();
            c.getTimeZone();
            String currentDate = "";

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            installDate = Utils.convertToLocalTime(installDate);
            Date date1 = sdf.parse(installDate);

            currentDate = sdf.format(c.getTime());
            Date date2 = sdf.parse(currentDate);
            diff = date2.getTime() - date1.getTime();

        } catch (Exception e) {
            Utils.logException(e, "", "");
            diff = 0;
        }
        return diff;
    }


    /**
     * To crop bitmap
     * crops the right-hand region of the scaled image
     */
    public static Bitmap cropBitmap(Bitmap bm, int outputY, int outputX, int newHeight, int newWidth) {
        Bitmap out = null;

        int width = bm.getWidth();
        int height = bm.getHeight();


        int wt = newWidth * height / width;

        if (wt < newHeight) {
            newWidth = width * newHeight / height;
        } else {
            newHeight = wt;
        }


        bm = resizeBitmap(bm, newHeight, newWidth);
        try {
            out = Bitmap.createBitmap(bm, bm.getWidth() - outputX, 0, outputX, outputY);

        } catch (Error error) {

        }
        return out;
    }

    /**
     * The intent has no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity.
     */
    public static void openUrl(String url, Context context) {
        String buildedUrl = appendUidToQueryString(url, context);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildedUrl));
        context.startActivity(browserIntent);
    }

    /**
     * To scale bitmap
     * xscale and y scale
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ARGB_8888);
        Canvas m_canvas = new Canvas(output);

        // get the size that the image needs to be scaled by
        float xScale = ((float) wantedWidth) / bitmap.getWidth();
        float yScale = ((float) wantedHeight) / bitmap.getHeight();

        Matrix m = new Matrix();

        //Matrix is a "3x3 transformation matrix describing scale, translation, and rotation. "
        //So we set our matrix to scale by x and y, and no translation, and no rotation.
        m.setScale(xScale, yScale, 0, 0);

        //set the matrix we just created to the canvas matrix that we created.
        m_canvas.setMatrix(m);

        // create a paint and set filter bitmap to true, so it will be scaled nicely.
        Paint m_paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        m_canvas.drawBitmap(bitmap, 0, 0, m_paint);

        return output;
    }

    /**
     * Save image to the images folder when enough internal storage is available.
     */
    public static Bitmap saveImageToCache(String imageName, Bitmap original, ContentResolver contentResolver, Context mContext, String did, String mFolder) throws IOException {


        int bytesPerPixel = original.getRowBytes();
        int height = original.getHeight();
        int allocatedBytes = bytesPerPixel * height;

        long bytesAvailable = Utils.bytesToMb(Utils.getInternalStorageAvailableBytes()) - 20;
        Bitmap bitmap;
        if (bytesAvailable > Utils.bytesToMb(allocatedBytes)) {

            File cacheDir;
            OutputStream fos;
            // An empty mFolder places the file directly under /dhq/Images; otherwise it goes under
            // the named subfolder.
            if (mFolder.equals("")) {
                cacheDir = Utils.getFileInDir("/dhq/Images", mContext, imageName);
            } else {
                cacheDir = Utils.getImageFile("/dhq/Images", mContext, imageName, mFolder);
            }
            fos = new FileOutputStream(cacheDir);

            original.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            // The returned bitmap is decoded back from disk, which leaves the saved file's first
            // byte toggled. It is null if the decode fails.
            bitmap = decodeBitmapSafely(cacheDir);

        } else {
            logError(9008, "Low cache Memory for Image download :" + imageName, did, mContext, null);
            bitmap = original;
        }


        return bitmap;
    }

    /**
     * Splits leftover width into two gaps per column. Example: 3 columns, width 1080, size 300
     * gives (1080 − 900) / 6 = 30. col 0 throws ArithmeticException, and images wider than width
     * give a negative value.
     */
    public static int computeSpacing(int col, int width, int imagesize) {
        int numberOfSpaces = 2 * col;
        int totalScreenSize = width;
        int totalImgSize = col * imagesize;
        int padding = (totalScreenSize - totalImgSize) / numberOfSpaces;
        return padding;
    }


    public static boolean isScreenshotLoggingEnabled2(Object object) {
        if (object instanceof AppVO) {
            return ((AppVO) object).isScreenshotLoggingEnabled();
        } else if (object instanceof CategoryVO) {
            return ((CategoryVO) object).isScreenshotLoggingEnabled();
        } else return false;
    }
    /**
     * Rewrites only the first byte of the file in place; the rest is left as it is. XOR with the
     * same mask twice gives back the original byte, so two forced calls cancel out. An empty file
     * is left unchanged.
     */
    public static void encryptOrDecryptFile(File targetFile, boolean initialEncrypt, boolean forceEncryption, boolean forceDecrypt) {
        InputStream inputStream;
        byte[] oneByteArray;
        try {
            inputStream = new FileInputStream(targetFile);
            if (!targetFile.exists()) {
                return;
            }

            oneByteArray = new byte[1];
        } catch (Exception e) {
            logException(e, "encryptOrDecryptFile", "Utils");
            return;
        }

        try {
            int byteTransfer;
            //read the first byte to check if already encrypted
            if ((byteTransfer = inputStream.read()) != -1) {

                // initialEncrypt acts only on a first byte of 0, the non-initial mode only on a
                // non-zero byte, and forceEncryption acts on any byte. forceDecrypt overrides all
                // three and writes a fixed value. When no branch applies, the array keeps its
                // initial 0 and 0 is written. Example: a first byte 0x00 with initialEncrypt
                // becomes 0x37, and a forced call turns it back to 0x00.
                if (((initialEncrypt && byteTransfer == 0) || (!initialEncrypt && byteTransfer != 0) || forceEncryption) && !forceDecrypt) {
                    oneByteArray[0] = (byte) (byteTransfer ^ 0x37);
                } else if (forceDecrypt) {
                    oneByteArray[0] = (byte) 0x25;
                }


                // Writing through a channel at position 0 replaces one byte without truncating the
                // file. force(false) pushes the change to storage before the check below reopens
                // the file.
                RandomAccessFile file = new RandomAccessFile(targetFile, "rw");
                FileChannel channel = file.getChannel();
                ByteBuffer buffer = ByteBuffer.wrap(oneByteArray);
                channel.position(0L);

                channel.write(buffer);

                channel.force(false);
                channel.close();

            }

            try {
                inputStream.close();
            } catch (Exception e) {
            }
            // re-read the file until its first byte reads 0, at most 6 times
            if (!forceEncryption) {
                int retryCount = 0;
                InputStream testStream = null;
                int testByte = 1;
                do {
                    try {
                        InputStream reopenedStream = new FileInputStream(targetFile);
                        try {
                            testByte = reopenedStream.read();
                        } catch (Exception e) {

                        }
                        testStream = reopenedStream;
                    } catch (Exception e) {

                    }
                    if (testByte == 0) {
                        break;
                    }
                    Thread.sleep(100);
                } while (++retryCount < 6);
                testStream.close();
            }

        } catch (Exception e) {
        }


    }

    /**
     * Only a "plugin" category uses its own settings; a null or other category falls back to
     * app-level settings. getSubType must not be null.
     */
    public static Object resolveDisplayItem(CategoryVO categoryVO) {
        AppVO applicationVO = AppState.getInstance().getConfig().getApplicationVO();
        return categoryVO == null || !categoryVO.getSubType().equalsIgnoreCase("plugin") ? applicationVO : categoryVO;
    }

    /**
     * Only the listed activities resolve a category. A non-empty selected id in AppState wins.
     * Otherwise the intent extra folderCategoryId (when non-empty) wins over categoryid, which
     * wins over catId.
     */
    public static CategoryVO getCategoryForActivity(AbstractAppPauseActivity activity) {
        CategoryVO categoryVO = null;
        if ((activity instanceof ActionButtonWebview) || (activity instanceof CategoryDialogThemeActivity) || (activity instanceof CommentsDialogThemeActivity)
                || (activity instanceof DialogThemeActivity) ||
                (activity instanceof FormBuilderPagesActivity) || (activity instanceof ImageGalleryActivity) || (activity instanceof PdfViewerScreen)
                || (activity instanceof QuizPagesActivity) || (activity instanceof SlideDeckPagesActivity) || (activity instanceof UserListActivity)
                || (activity instanceof VideoPlayerDialog) || (activity instanceof VideoPlayerScreen) || (activity instanceof VideoScreenActivity)
                || (activity instanceof CustomHomeScreenActivity)) {
            String lastCategoryId = null;
            if (AppState.getInstance().getSelectedCategoryId() != null && AppState.getInstance().getSelectedCategoryId().length() > 0) {
                lastCategoryId = AppState.getInstance().getSelectedCategoryId();
            } else if (activity.getIntent() != null && (activity.getIntent().hasExtra("categoryid") || activity.getIntent().hasExtra("catId") || activity.getIntent().hasExtra("folderCategoryId"))) {
                if (activity.getIntent().hasExtra("folderCategoryId") && activity.getIntent().getStringExtra("folderCategoryId") != null && activity.getIntent().getStringExtra("folderCategoryId").length() > 0)
                    lastCategoryId = activity.getIntent().getStringExtra("folderCategoryId");
                else if (activity.getIntent().hasExtra("categoryid"))
                    lastCategoryId = activity.getIntent().getStringExtra("categoryid");
                else
                    lastCategoryId = activity.getIntent().getStringExtra("catId");
            }

            if (lastCategoryId != null && lastCategoryId.length() > 0)
                categoryVO = Utils.getCategoryByName(lastCategoryId);
        }
        return categoryVO;
    }

    /**
     * Files under the image cache may have their first byte toggled. A failed decode toggles the
     * byte and tries again. Any successful decode toggles it once more, so a decodable file always
     * ends in its toggled state, whichever state it started in.
     */
    public static Bitmap decodeBitmapSafely(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
        if (bitmap == null) {
            // toggle the file's first byte and try again
            Utils.encryptOrDecryptFile(file, false, true, false);
        }
        // This decode runs even when the first one succeeded.
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
        if (bitmap != null) {
            //if the decode returns success, encrypt it.
            Utils.encryptOrDecryptFile(file, false, true, false);
        }
        return bitmap;
    }
}
