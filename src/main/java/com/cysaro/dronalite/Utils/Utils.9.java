package com.cysaro.dronalite.Utils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NativeAppConnect;
import com.cysaro.dronalite.services.InsertInDataBaseService;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.wipro.R;

import dhq__.app.ActivityHelper;
import dhq__.app.AppState;
import dhq__.app.DatabaseFileUtils;
import dhq__.app.DialogHelper;
import dhq__.database.DownloadDatabase;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common helper functions used across the app.
 */
public class Utils {

    public static Activity currentActivity;

    public static boolean deleteEnvSpecificData(final Context context, String id, CategoryVO catVo, String envName) {
        File zipFile = null;
        File docDirFile = null;
        boolean oldDataDeleted = false;
        if (catVo != null) {
            try {
                log("e", "Utils -> fnDeleteEnvSpecificData -> id = ", id + envName);
                String zipPath = getZipPath(context, id, catVo.getZipVersionCode(), envName);
                zipFile = new File(zipPath);
                deleteRecursive(zipFile);
                String docDir = getCategoryFolderPath(context, id, envName);
                docDirFile = new File(docDir);
                deleteRecursive(docDirFile);
                oldDataDeleted = deleteOldEnvSpecificData(context, catVo, id, envName);
                DownloadDatabase.getInstance().deleteCategoryData(0, "cat" + id, context, null, envName);
                String filesPath = context.getFilesDir().getPath();
                // The databases folder is a sibling of the files folder, so
                // "/data/user/0/pkg/files" becomes "/data/user/0/pkg/databases".
                String appDataPath = filesPath.substring(0, filesPath.lastIndexOf("/")) + "/databases";
                File appDataFile = new File(appDataPath);
                DatabaseFileUtils.deleteDatabaseFiles(context, appDataFile, "cat" + id + envName);
                deleteIfDownloading("cat" + id + envName);
            } catch (Exception e) {
                logException(e, "fnDeleteEnvSpecificData", "Utils");
            }
        }
        // True only when the zip and the category folder are both gone and the old-data cleanup
        // succeeded. A null catVo always yields false, because oldDataDeleted stays false.
        if ((zipFile == null || !zipFile.exists()) && (docDirFile == null || !docDirFile.exists()) && oldDataDeleted) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean deleteOldEnvSpecificData(Context context, CategoryVO categoryVO, String id, String envName) {
        log("e", "Utils -> fnDeleteOldEnvSpecificData -> id = ", id + envName);
        String oldZipVersion23 = categoryVO.getOldZipVersionCode();
        File oldZipFile23 = new File(getOldZipPath(context, id, oldZipVersion23, envName));
        File oldZipFile = new File(getCategoryZipPathPrefix(context, id, envName));

        File fileToDelete = firstExistingFile(oldZipFile23, oldZipFile23, oldZipFile);
        if (fileToDelete != null) {
            deleteRecursive(fileToDelete);
        }
        // True when none of the candidate files existed, or when the one found is gone after
        // deletion.
        return fileToDelete == null || !fileToDelete.exists();
    }

    public static void deleteZipFilesIfCategoryDeleted(ArrayList<CategoryVO> newCats,
                                                       ArrayList<CategoryVO> OldCats, Context context) {

        try {
            // These two lists are parallel and must stay the same length. Index i of the second
            // list holds the old entry for index i of the first, or null if the id was not in the
            // old tree.
            ArrayList<CategoryVO> toBeDeletedCats = new ArrayList<>();
            ArrayList<CategoryVO> OldCatVoForToBeDeletedCats = new ArrayList<>();

            /// Find out modified or deleted cats
            for (int i = 0; i < newCats.size(); i++) {
                CategoryVO newCatVO = newCats.get(i);
                // Only one folder level of the new list is walked. The folderview entry itself is
                // never compared, only its action array children.
                if (newCatVO.getDescription().equalsIgnoreCase("folderview")) {
                    for (int j = 0; j < newCatVO.getActionarray().size(); j++) {
                        CategoryVO newSubCatVO = newCatVO.getActionarray().get(j);
                        CategoryVO oldSubCatVO = findCategoryVORecursively(OldCats, newSubCatVO.getCategoryId());
                        if (oldSubCatVO != null) {
                            if (isDetailsRemoved(newSubCatVO, oldSubCatVO)) {
                                toBeDeletedCats.add(newSubCatVO);
                                OldCatVoForToBeDeletedCats.add(oldSubCatVO);
                            }
                        } else {
                            toBeDeletedCats.add(newSubCatVO);
                            OldCatVoForToBeDeletedCats.add(null);
                        }
                    }
                } else {
                    CategoryVO oldCatVO = findCategoryVORecursively(OldCats, newCatVO.getCategoryId());
                    if (oldCatVO != null) {
                        if (isDetailsRemoved(newCatVO, oldCatVO)) {
                            toBeDeletedCats.add(newCatVO);
                            OldCatVoForToBeDeletedCats.add(oldCatVO);
                        }
                    } else {
                        toBeDeletedCats.add(newCatVO);
                        OldCatVoForToBeDeletedCats.add(null);
                    }
                }
            }

            /// Delete zip and data of deleted category which has zip downloaded.

            for (int i = 0; i < toBeDeletedCats.size(); i++) {
                CategoryVO catVo = toBeDeletedCats.get(i);
                String id = catVo.getCategoryId();
                CategoryVO oldCatVo = OldCatVoForToBeDeletedCats.get(i);
                // If the category is absent from the old tree, every environment is wiped. The
                // suffix is "" for the base and prod variants, "_beta" for beta and "_dev" for
                // dev.
                if (oldCatVo == null) {
                    deleteEnvSpecificData(context, id, catVo, "");
                    deleteEnvSpecificData(context, id, catVo.getProdDetailsVO(),"");
                    deleteEnvSpecificData(context, id, catVo.getBetaDetailsVO(), "_beta");
                    deleteEnvSpecificData(context, id, catVo.getDevDetailsVO(), "_dev");
                } else {
                    // For a category that still exists, an environment is cleared only when the
                    // new entry has details for it and the old entry had none.
                    if (catVo.getProdDetailsVO() != null && oldCatVo.getProdDetailsVO() == null)
                        deleteEnvSpecificData(context, id, catVo.getProdDetailsVO(), "");
                    if (catVo.getBetaDetailsVO() != null && oldCatVo.getBetaDetailsVO() == null) {
                        deleteEnvSpecificData(context, id, catVo.getBetaDetailsVO(), "_beta");
                    }
                    if (catVo.getDevDetailsVO() != null && oldCatVo.getDevDetailsVO() == null) {
                        deleteEnvSpecificData(context, id, catVo.getDevDetailsVO(), "_dev");
                    }
                }

            }


        } catch (Exception e) {
            logException(e, "fnDeleteZipFilesIfCategoryDeleted", "Utils");
        }
    }

    public static CategoryVO findCategoryVORecursively(ArrayList<CategoryVO> categoryVOS, String id) {
        CategoryVO catVo = null;
        if (categoryVOS != null) {
            try {
                for (int i = 0; i < categoryVOS.size(); i++) {
                    CategoryVO categoryVO = categoryVOS.get(i);
                    // Ids are compared exactly, so case matters. Matches are searched depth-first,
                    // and inside a folderview the category array is searched before the action
                    // array.
                    if (categoryVO.getCategoryId().equals(id)) {
                        return categoryVO;
                    }
                    if (categoryVO.getDescription().equalsIgnoreCase("folderview")) {
                        catVo = findCategoryVORecursively(categoryVO.getCategoryarray(), id);
                        if (catVo == null)
                            catVo = findCategoryVORecursively(categoryVO.getActionarray(), id);
                    }
                    if (catVo != null)
                        break;
                }
            } catch (Exception e) {
                logException(e, "fnFindCategoryVORecursively", "Utils");
            }
        }
        return catVo;
    }

    public static void adjustLayoutHeight(final Context context, final RelativeLayout layoutToAdjust, final int additionalHeight) {
        // The work is posted so it runs after layout, when the window frame is known. The context
        // must be an Activity or the cast throws.
        layoutToAdjust.post(new Runnable() {
            @Override
            public void run() {
                // Get the root view
                View rootView = ((Activity) context).getWindow().getDecorView();

                // Create a Rect to store the visible window frame
                Rect visibleFrame = new Rect();
                rootView.getWindowVisibleDisplayFrame(visibleFrame);

                // Get the top of the visible display frame
                int top = visibleFrame.top;

                // Get the layout params and set the new height
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutToAdjust.getLayoutParams();
                // The height becomes the top edge of the visible frame, which is the space taken
                // above the app content.
                params.height = top;
                layoutToAdjust.setLayoutParams(params);
            }
        });
    }
    public static void processDownloadComplete(Context context, int i, String sDownloadData) {
        // Nothing happens unless the value is exactly 100; any other value leaves flags, records
        // and the UI untouched.
        if (i == 100) {
            refreshAppState();
            // The first three characters are dropped and the rest is split on underscores, so
            // "cat42_beta" gives zipId "42" and envName "_beta", while "cat42" gives envName "".
            // Only the text between the first and second underscore is used as the environment.
            String zipId = sDownloadData.substring(3);
            String[] zipIdArray = zipId.split("_");
            String envName = "";
            boolean isFolderview = true;
            if (zipIdArray.length > 1) {
                String envNameTemp = zipIdArray[1];
                if (!envNameTemp.equalsIgnoreCase(""))
                    envName = "_" + envNameTemp;
            }

            zipId = zipIdArray[0];

            // The finished download's tracking row is removed so it is no longer listed as in
            // progress.
            if (DownloadDatabase.getInstance().isRecordPresent(sDownloadData, "video_downloading_table", "_videocid")) {
                DownloadDatabase.getInstance().deleteRecord(sDownloadData, "video_downloading_table", "_videocid");
            }
            boolean isZipDownloadTypeNotOpt = true;
            CategoryVO categoryVO = null;
            for (int j = 0; j < AppState.getInstance().getMetaVO().getActionarray().size(); j++) {

                if (AppState.getInstance().getMetaVO().getActionarray().get(j).getCategoryId().equals(zipId)) {
                    categoryVO = AppState.getInstance().getMetaVO().getActionarray().get(j);
                    CategoryVO categoryVO1 = findCategoryOrSelf(AppState.getInstance().getMetaVO().getActionarray().get(j), envName);
                    categoryVO1.setDownloadZip(false);
                    // The insert service is started once for every matching entry, not once per
                    // call.
                    startDatabaseInsertService(context, AppState.getInstance().getMetaVO());
                    if (categoryVO1.getZipDownloadType().equals("OPT"))
                        isZipDownloadTypeNotOpt = false;
                    log("e", "ZipDownloadService->fnProcessDownloadComplete()", "Set DownloadZip to false ->" + zipId + envName);
                }
            }
            CategoryVO categoryVO2 = null;
            for (int j = 0; j < AppState.getInstance().getMetaVO().getActionarray().size(); j++) {
                if (AppState.getInstance().getMetaVO().getActionarray().get(j).getDescription().equalsIgnoreCase("folderview")) {
                    CategoryVO categoryVO1 = AppState.getInstance().getMetaVO().getActionarray().get(j);
                    for (int k = 0; k < categoryVO1.getActionarray().size(); k++) {
                        if (categoryVO1.getActionarray().get(k).getCategoryId().equals(zipId)) {
                            CategoryVO variantVo = findCategoryOrSelf(categoryVO1.getActionarray().get(k), envName);

                            categoryVO = categoryVO1.getActionarray().get(k);
                            variantVo.setDownloadZip(false);
                            if (variantVo.getZipDownloadType().equals("OPT"))
                                isZipDownloadTypeNotOpt = false;
                            startDatabaseInsertService(context, AppState.getInstance().getMetaVO());
                            log("e", "ZipDownloadService->fnProcessDownloadComplete()", "Set DownloadZip to false ->" + zipId + envName);
                            categoryVO2 = categoryVO1;
                        }
                    }
                    // This is cleared whenever any top-level entry is a folderview, whether or not
                    // it holds the downloaded id, and the value is passed to launchCategoryView as
                    // isLocalView.
                    isFolderview = false;
                }
            }

            // The category view opens only when the app is in the foreground and at least one
            // matching variant has zip download type "OPT".
            if (!AppState.getInstance().isAppInBackground() && !isZipDownloadTypeNotOpt) {
                launchCategoryView(context, categoryVO2, categoryVO, isFolderview, zipId, zipId, "");
            }

        }
    }


    public static void updateFavorites(JSONArray addFavArr, JSONArray deleteFavArr) {
        ArrayList<CategoryVO> actionArr = AppState.getInstance().getMetaVO().getActionarray();
        ArrayList<CategoryVO> categoryArr = AppState.getInstance().getMetaVO().getCategoryarray();

        applyFavorites(actionArr, addFavArr, deleteFavArr);
        applyFavorites(categoryArr, addFavArr, deleteFavArr);

        AppState.getInstance().getMetaVO().setActionarray(actionArr);
        AppState.getInstance().getMetaVO().setCategoryarray(categoryArr);
        // The state is saved and then read back, so memory matches what was persisted rather than
        // the lists edited above.
        DownloadDatabase.getInstance().saveMetaVO(AppState.getInstance().getMetaVO());
        AppState.getInstance().setMetaVO(DownloadDatabase.getInstance().getMetaVO());
    }

    public static void applyFavorites(ArrayList<CategoryVO> items, JSONArray addFavArr, JSONArray deleteFavArr) {
        // Adds are applied before deletes, so an id listed in both arrays ends with favorite set
        // to 0.
        for (CategoryVO vo : items) {
            if (addFavArr != null) {
                for (int i = 0; i < addFavArr.length(); i++) {
                    if (vo.getCategoryId().equals(addFavArr.optJSONObject(i).optString("id"))) {
                        vo.setMyFavorite(1);
                        break;
                    } else if (vo.getDescription().equalsIgnoreCase("folderview")) {
                        // The recursion passes null for the other array, so nested adds and
                        // removals are handled in separate passes. A folder is revisited once for
                        // each non-matching favorite entry, but setting the flag gives the same
                        // result each time.
                        applyFavorites(vo.getCategoryarray(), addFavArr, null);
                        applyFavorites(vo.getActionarray(), addFavArr, null);
                    }
                }
            }

            if (deleteFavArr != null) {
                for (int i = 0; i < deleteFavArr.length(); i++) {
                    if (vo.getCategoryId().equals(deleteFavArr.optJSONObject(i).optString("id"))) {
                        vo.setMyFavorite(0);
                        break;
                    } else if (vo.getDescription().equalsIgnoreCase("folderview")) {
                        applyFavorites(vo.getCategoryarray(), null, deleteFavArr);
                        applyFavorites(vo.getActionarray(), null, deleteFavArr);
                    }
                }
            }
        }
    }

    /**
     * Fire fire-document events to web
     */
    public static void fireDocumentEventToWeb(String eventName, Object result, CordovaWebViewImpl mCordovaWebView) {

        try {
            if (mCordovaWebView != null) {
                mCordovaWebView.loadUrl("javascript:cordova.fireDocumentEvent('" + eventName + "'," + result + ");");
            }
        } catch (Exception e) {
            logException(e, "fireDocumentEventToWeb", "Utils");
        }
    }


    public static void routeCategoryClick(Context context, Intent actionButtonWebIntent, CategoryVO categoryVO) {

        if (categoryVO.getType().equals("action_button")) {
            // This local shadows the static currentActivity field, which this method never
            // touches.
            Activity currentActivity = (Activity) context;
            actionButtonWebIntent.putExtra("universal_link_payload", currentActivity.getIntent().getStringExtra("universal_link_payload"));
            actionButtonWebIntent.putExtra("title", decodeUnicodeEscapes(categoryVO.getName()));
            actionButtonWebIntent.putExtra("url", categoryVO.getDesignation());
            actionButtonWebIntent.putExtra("isOpenInBrowser", false);
            log("d", "Action Button Type:", categoryVO.getDescription());
            boolean isUnknown = true;
            Intent intent = actionButtonWebIntent;
            if (categoryVO.getDescription().equalsIgnoreCase("webview")) {
                actionButtonWebIntent.putExtra("catId", categoryVO.getCategoryId());
                isUnknown = false;
            } else if (categoryVO.getDescription().equalsIgnoreCase("localview")) {
                actionButtonWebIntent.putExtra("isLocalView", true);
                actionButtonWebIntent.putExtra("catId", categoryVO.getCategoryId());
                isUnknown = false;
            } else if (categoryVO.getDescription().equalsIgnoreCase("folderview")) {
                intent = new Intent(context, CategoryDialogThemeActivity.class);
                intent.putExtra("catname", decodeUnicodeEscapes(categoryVO.getName()));
                intent.putExtra("catid", categoryVO.getCategoryId());
                isUnknown = false;
            } else if (categoryVO.getDescription().equalsIgnoreCase("nativeview")) {
                intent = new Intent(context, NativeAppConnect.class);
                intent.putExtra("catId", categoryVO.getCategoryId());
                intent.putExtra("schemeUrl", categoryVO.getDesignation());
                intent.putExtra("dronaToNative", true);
                isUnknown = false;
            }

            // The screen type is always set, but the intent is only started for the four known
            // descriptions. Others just show a toast.
            intent.putExtra("actionbuttonscreentype", 2);
            if (!isUnknown) {
                context.startActivity(intent);
                currentActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                // Action buttons pass "0" and then the id, while plain categories pass the id and
                // then "0". The argument positions distinguish the two kinds.
                startBackgroundTask(context, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, "0", categoryVO.getCategoryId());
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.unknown_type_on_homescreen), Toast.LENGTH_SHORT).show();
            }
        } else if (categoryVO.getType().equals("category")) {
            AppState.getInstance().setSelectedCategoryName(categoryVO.getName());
            Intent listActivityIntent = new Intent(context, ListActivity.class);
            listActivityIntent.putExtra("categoryname", decodeUnicodeEscapes(categoryVO.getName()));
            listActivityIntent.putExtra("categoryid", categoryVO.getCategoryId());
            listActivityIntent.putExtra("categorydesc", decodeUnicodeEscapes(categoryVO.getDescription()));
            context.startActivity(listActivityIntent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            startBackgroundTask(context, "categoryAccessed", "", "GetCategoryContent.aspx", 9078, categoryVO.getCategoryId(), "0");
        }
    }


    public static void launchCategoryView(Context context, CategoryVO parentCategory, CategoryVO childCategory, Boolean isFolderview, String finalCategoryId,
                                          String catHierarchy, String url) {


        Bundle bundle = new Bundle();

        // Under a folderview parent, catId is the final child id. Otherwise catHierarchy is used
        // for both catId and folderCategoryId.
        if (parentCategory != null && parentCategory.getDescription().equalsIgnoreCase("folderview")) {
            bundle.putString("title", decodeUnicodeEscapes(childCategory.getName()));
            bundle.putString("url", url);
            bundle.putBoolean("isLocalView", isFolderview);
            bundle.putString("catId", finalCategoryId);
            bundle.putString("folderCategoryId", catHierarchy);
        } else {
            bundle.putString("title", decodeUnicodeEscapes(childCategory.getName()));
            bundle.putString("url", url);
            bundle.putBoolean("isLocalView", isFolderview);
            bundle.putString("catId", catHierarchy);
            bundle.putString("folderCategoryId", catHierarchy);
        }
        DialogHelper.showCategory(context, 0, bundle);

    }

    public static void putNotificationExtras(Context context, Intent listActivityIntent, Bundle bundle) {

        listActivityIntent.putExtra("is_action", bundle.getBoolean("is_action", false));
        listActivityIntent.putExtra("action_data", bundle.getString("action_data", ""));

        // While the app runs, catId is added only when non-empty, so an existing value is not
        // overwritten with "". Otherwise it is always set, possibly to "".
        if (ActivityHelper.isAppRunning(context)) {
            if (!TextUtils.isEmpty(bundle.getString("catId", ""))) {
                listActivityIntent.putExtra("catId", bundle.getString("catId", ""));
            }
        } else {
            listActivityIntent.putExtra("catId", bundle.getString("catId", ""));
        }

        // -- Obtain notification parameters

        listActivityIntent.putExtra("notificationPage", true);
        listActivityIntent.putExtra("message", bundle.getString("message"));
        listActivityIntent.putExtra("hidden_payload", bundle.getString("hidden_payload"));
        listActivityIntent.putExtra("cid", bundle.getString("cid"));
        listActivityIntent.putExtra("redirectTo", bundle.getString("redirectTo", ""));
    }

    public static Intent putCategoryExtras(Intent actionButtonWebIntent, CategoryVO categoryVO, boolean refreshWeb,
                                           String parentCategoryId, int backToActionButtonScreenType) {
        // A null category leaves the intent unchanged. The same intent object is returned either
        // way.
        if (categoryVO != null) {
            actionButtonWebIntent.putExtra("initialDownload", refreshWeb);
            // With a parent id, catId holds the parent and folderCategoryId holds this category's
            // own id. Without one, catId is the category's id.
            if (parentCategoryId != null && !parentCategoryId.isEmpty()) {
                actionButtonWebIntent.putExtra("catId", parentCategoryId);
                actionButtonWebIntent.putExtra("folderCategoryId", categoryVO.getCategoryId());
            } else {
                actionButtonWebIntent.putExtra("catId", categoryVO.getCategoryId());
            }
            actionButtonWebIntent.putExtra("isLocalView", true);
            actionButtonWebIntent.putExtra("title", decodeUnicodeEscapes(categoryVO.getName()));
            actionButtonWebIntent.putExtra("isOpenInBrowser", false);
            actionButtonWebIntent.putExtra("actionbuttonscreentype", backToActionButtonScreenType);
        }
        return actionButtonWebIntent;
    }

    public static void putCategoryExtrasById(Intent actionButtonWebIntent, String catId,
                                             int backToActionButtonScreenType, boolean refreshWeb) {

        HashMap<String, Object> result = findInternalViewInfo(AppState.getInstance().getMetaVO(), catId);
        CategoryVO categoryVO = (CategoryVO) result.get("catVo");
        String parentCatId = (String) result.get("folderCatId");

        // The in-memory meta is searched first, and the stored copy is used as a fallback when the
        // id is not found there.
        if (categoryVO == null) {
            result = findInternalViewInfo(DownloadDatabase.getInstance().getMetaVO(), catId);
            categoryVO = (CategoryVO) result.get("catVo");
            parentCatId = (String) result.get("folderCatId");
        }

        if (categoryVO != null)
            putCategoryExtras(actionButtonWebIntent, categoryVO, refreshWeb,parentCatId, backToActionButtonScreenType);
    }

    public static void handleNotificationIntent(Context context, Intent intent) {
        /// redirect to notification list if user opens notification from notification tray

        AppState.getInstance().setSelectedCategoryName("");
        AppState.getInstance().setInboxOpened(true);
        AppState.getInstance().setHomeOpened(false);
        Intent listActivityIntent = new Intent(context, ListActivity.class);
        listActivityIntent.putExtra("isInbox", true);

        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("notificationPage", false)) {
            putNotificationExtras(context, listActivityIntent, intent.getExtras());
        }

        // With redirectTo "goToHome" the inbox list is not launched, but counts are still reset
        // and dialogs are still dismissed below.
        if (!intent.getExtras().getString("redirectTo", "").equals("goToHome")) {
            startActivityNewTask(context, listActivityIntent, false);
        } else {
            if (intent.getExtras().getBoolean("notificationPage", false)) {
                intent.getExtras().getString("hidden_payload", "");
            }
        }

        // After removal, later reads of this same intent no longer see it as coming from a
        // notification.
        intent.removeExtra("notificationPage");
        DownloadDatabase.getInstance().resetNotificationCount();
        DownloadDatabase.getInstance().resetUnreadCount();
        DialogHelper.dismissDialogs(context);
    }

    public static JSONArray uninstallMultipleMicroApps(Context context, JSONArray appIds) {
        JSONArray uninstalledAppsWithStatus = new JSONArray();

        try {
            // Status codes: 1 means uninstalled, 2 means the id is wrong, 3 means it is already
            // hidden, 4 means an error occurred. Ids "0" and ids with no match are reported as 2.
            for (int i = 0; i < appIds.length(); i++) { //APPIDS[APP1, APP2, ....]

                String appId = appIds.optString(i);
                CategoryVO catVo = getCategoryByName(appId);

                if (catVo != null && !appId.equals("0")) {

                    if (catVo.getIsHidden() == 1) // Status 3 means - App is already uninstalled
                        addStatusEntry(uninstalledAppsWithStatus, appId, 3);

                    else if (catVo.getDescription().equalsIgnoreCase("localview")) {
                        addLocalViewStatus(uninstalledAppsWithStatus, context, catVo, appId);
                    }

                    else { // Status 2 means - App id is not correct
                        addStatusEntry(uninstalledAppsWithStatus, appId, 2);
                    }
                }
                else { // Status 2 means - App id is not correct
                    addStatusEntry(uninstalledAppsWithStatus, appId, 2);
                }
            }
        } catch (Exception e) {
            logException(e, "uninstallMutipleMicroApps", "MicroAppHost");
            addStatusEntry(uninstalledAppsWithStatus, "", 4);// Status 4 means - Error while uninstalling
        }
        return uninstalledAppsWithStatus;
    }

    public static void addStatusEntry(JSONArray jsonArray, String appId, int status) {
        JSONObject appWithStatusJO = new JSONObject();
        try {
            appWithStatusJO.put("app_id", appId);
            appWithStatusJO.put("status", status);
            jsonArray.put(appWithStatusJO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void addLocalViewStatus(JSONArray jsonArray, final Context context, final CategoryVO catVo, final String appId) {
        ArrayList<String> envList = catVo.getEnvList();
        boolean deleted = false;

        // Without an env list, only the base "" variant is removed, and its download flag is set
        // even if deletion failed. With a list, the app counts as deleted if any one environment
        // was removed.
        if (envList == null || envList.isEmpty()) {
            CategoryVO variantVo = findCategoryOrSelf(catVo, "");
            deleted = deleteEnvSpecificData(context, appId, variantVo, "");
            variantVo.setDownloadZip(true);
            markAppUninstalled(appId, catVo, jsonArray, deleted);
        } else {
            for (int l = 0; l < envList.size(); l++) {
                String envName = envList.get(l);
                CategoryVO variantVo = findCategoryOrSelf(catVo, envName);
                boolean envDeleted = deleteEnvSpecificData(context, appId, variantVo, envName);
                if (envDeleted) {
                    variantVo.setDownloadZip(true);
                    deleted = true;
                }
            }
            markAppUninstalled(appId, catVo, jsonArray, deleted);
        }
    }

    public static void markAppUninstalled(String appId, CategoryVO catVo, JSONArray jsonArray, boolean deleted) {
        // The status is recorded and the state is changed only on success. The meta is then saved
        // and reloaded on a background thread, so callers return before it is persisted.
        if (deleted) {
            addStatusEntry(jsonArray, appId, 1);
            catVo.setAppUninstalled(true);
            catVo.setDownloadZip(true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadDatabase.getInstance().saveMetaVO(AppState.getInstance().getMetaVO());
                    AppState.getInstance().setMetaVO(DownloadDatabase.getInstance().getMetaVO());
                }
            }).start();
        }
    }

    public static boolean needsZipDownload(CategoryVO finalCatVo) {
        ArrayList<String> envList = finalCatVo.getEnvList();
        boolean zipDownloadFlag = false;

        // Returns true as soon as any variant, or the base variant when there is no env list, has
        // its download flag false.
        if (envList == null || envList.isEmpty()) {
            CategoryVO variantVo = findCategoryOrSelf(finalCatVo, "");
            if (!variantVo.isDownloadZip()) {
                zipDownloadFlag = true;
            }
        } else {
            for (int l = 0; l < envList.size(); l++) {
                String envName = envList.get(l);
                CategoryVO variantVo = findCategoryOrSelf(finalCatVo, envName);
                if (!variantVo.isDownloadZip()) {
                    zipDownloadFlag = true;
                    break;
                }
            }
        }
        return zipDownloadFlag;
    }

    public static String getCurrentVersion(final CategoryVO baseVersionVo, CategoryVO
            upgradeVersionVo) {
        // The upgrade's version wins when present and non-null. Otherwise the base version is
        // used, so baseVersionVo must not be null.
        String version = baseVersionVo.getZipVersionCode();
        try {
            if (upgradeVersionVo != null) {
                String upgradeVersion = upgradeVersionVo.getZipVersionCode();
                if (upgradeVersion != null)
                    version = upgradeVersion;
            }
        } catch (Exception e) {
            logException(e, "fnGetCurrentVersion", "Utils");
        }
        return version;
    }

    public static String getZipPath(Context context, String id, String versionCode, String envName) {
        // For id "42", version "3" and env "_beta", the path is filesDir +
        // "/dhq/ZIPS/cat42_3_beta".
        return context.getFilesDir() + "/dhq/ZIPS/cat" + id + "_" + versionCode + envName;
    }

    /**
     * Returns the first of the given files that exists, or null if none does.
     */
    public static File firstExistingFile(File first, File second, File third) {
        // All three files must be non-null. The first argument is returned as is when it exists.
        if (!first.exists()) {
            if (second.exists()) {
                first = second;
            } else if (third.exists()) {
                first = third;
            } else {
                first = null;
            }
        }
        return first;
    }

    public static void openActionButtonWebview(Context context, Bundle data, boolean isFromLauncher) {
        Intent actionButtonWebIntent = new Intent(context, ActionButtonWebview.class);
        putCategoryExtrasById(actionButtonWebIntent, "statusview",
                5, false);
        // This is set again here because putCategoryExtrasById only sets the screen type when
        // "statusview" is found.
        actionButtonWebIntent.putExtra("actionbuttonscreentype", 5);
        actionButtonWebIntent.putExtra("is_action", data.getBoolean("is_action", false));
        actionButtonWebIntent.putExtra("action_data", data.getString("action_data", ""));
        actionButtonWebIntent.putExtra("hidden_payload", data.getString("hidden_payload"));
        actionButtonWebIntent.putExtra("notificationPage", data.getBoolean("notificationPage", false));
        actionButtonWebIntent.putExtra("redirectTo", data.getString("redirectTo", ""));
        actionButtonWebIntent.addFlags(134217728);
        actionButtonWebIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        actionButtonWebIntent.addFlags(4096);
        startActivityNewTask(context, actionButtonWebIntent, isFromLauncher);
    }

    public static String getTrimmedText(EditText editText){
        return editText.getText().toString().trim();
    }

    public static void startDatabaseInsertService(final Context context, final MetaVO metaVO) {

        Intent intent = new Intent(context, InsertInDataBaseService.class);
        context.startService(intent);
    }


}
