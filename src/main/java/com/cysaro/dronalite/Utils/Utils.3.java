package com.cysaro.dronalite.Utils;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.activities.MPinActivityNew;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.recievers.PollReciever;
import com.cysaro.dronalite.vo.AcessVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.wipro.R;
import com.edmodo.cropper.CropImageView;

import dhq__.broadcast.BroadcastManager;
import dhq__.common.ActivityHelper;
import dhq__.common.AppState;
import dhq__.common.DatabaseFileUtils;
import dhq__.common.DialogHelper;
import app.config.AppConfig;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.download.ContentTracker;
import dhq__.imageloading.ImageLoader;
import app.net.ApiClient;
import dhq__.network.AppResumeTask;
import dhq__.tracking.HttpTracker;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	public static Activity currentActivity;
	public static boolean isAppInForeground = false;
	public static boolean isPermissionDialogShown = false;

	public static long currentTimeMillis = 0;
	/**
	 * Field initializers run in order, so this starts at 0 rather than a real clock value; the
	 * first resume therefore measures time since the epoch.
	 */
	public static long appStartTime = currentTimeMillis;
	public static long lastActionTime = 0;
	public static MetaVO metaData;
	public static boolean isMpinScreenShown = false;
	public static boolean biometricEnabled = false;

	public static boolean downloadInProgress = false;
	public static Bitmap cachedBitmap;

	public static final String logTag;
	public static final MediaType jsonMediaType;

	// Looks for a running frida-server in the process list.
	public static boolean isFridaServerRunning() {
		boolean found = false;
		try {
			Process process = Runtime.getRuntime().exec("ps");
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			char[] chars = new char[4096];
			StringBuffer output = new StringBuffer();
			while (true) {
				int read = reader.read(chars);
				// read() returns -1 at end of stream, which ends the loop.
				if (read <= 0) {
					break;
				}
				output.append(chars, 0, read);
			}
			reader.close();
			process.waitFor();
			Log.d("fridaserver", output.toString());
			if (output.toString().contains("frida-server")) {
				Log.d("fridaserver", "Frida Server process found!");
				found = true;
			}
			return found;
		} catch (IOException | InterruptedException e) {
		}
		return found;
	}
	/**
	 * Sums file lengths recursively. A path that is neither a file nor a directory counts as 0.
	 */
	public static long getFileOrDirSize(File file){
		long size = 0;
		if(file.isDirectory()){
			for(File f:file.listFiles()){
				size += f.isFile()? f.length() : getFileOrDirSize(f);
			}
		}else{
			if(file.isFile())
				size += file.length();
		}

		return size;
	}
	public static void setupStorage(Context context){
		Utils.clearAllSharedPreferencesData(context);
		Utils.cancelNotifications(context);
		DialogHelper.setup(context);
	}
	public static void resizeLayoutToScreen(RelativeLayout rl, Activity context){
		Display display = context.getWindowManager().getDefaultDisplay();
		//noinspection deprecation
		int parentHeight = display.getHeight();
		// The header is 8% of the display height, truncated; for example, 1920 px gives 153.
		AppState.getInstance().setHeaderHeight((int) (parentHeight * 0.08));
		rl.getLayoutParams().height = AppState.getInstance().getHeaderHeight();

	}

	/**
	 * Any suffix other than the three listed maps to null.
	 */
	public static String mapBuildSuffix(String buildSuffix){
		switch (buildSuffix){
			case "":
				return "prod";
			case "_beta":
				return "beta";
			case "_dev":
				return "dev";
			default:
				return null;
		}
	}




	// -1 when no timestamp is stored, otherwise 0 or 1 depending on the minutes left
	public static int getContentExpiryState(Context context){
		String uid = AppState.getInstance().getUserId(context);
		String lastTimestamp = DownloadDatabase.getInstance().getLastTimestamp(uid);
		long sessionTimeout = DownloadDatabase.getInstance().getDurationSeconds(uid)/60;
		if(lastTimestamp==null||lastTimestamp.equals("")){
			return -1;
		}
		// Converts the elapsed time from milliseconds to whole minutes, matching the unit of
		// sessionTimeout.
		long timeElapsed = getElapsedMillis(context, lastTimestamp, -1)/1000/60;
		return (sessionTimeout-timeElapsed) <= 15 ? 0 : 1;
	}
	public static void deleteIfDownloading(String cid){
		boolean inDb = DownloadDatabase.getInstance().hasRecord(cid, "video_downloading_table", "_videocid");
		if(inDb){
			Utils.logMessage("e","Utils->fnDeleteIfDownloading()", cid);
			int downloadId = DownloadDatabase.getInstance().getDownloadId(cid);
			String path = DownloadDatabase.getInstance().getDownloadPath(cid);
			// A download id of 0 means there is nothing to cancel; the table row is deleted either
			// way.
			if(downloadId!=0){
				ContentTracker.getInstance().cancelDownload(downloadId);
				ContentTracker.getInstance().removeDownload(downloadId,path);
			}
			DownloadDatabase.getInstance().deleteRecord(cid, "video_downloading_table", "_videocid");
		}
	}

	public static void runGarbageCollection(){
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				Log.d("ddd", "GC invoked");
				System.gc();
			}
		});

	}

	public static void openContentFromDeepLink(Context context, String cid){
		try {
			DataVO dataVO = Utils.getDataByCid(cid, true);
			if(dataVO!=null){
				Utils.addContentToHistory(context, dataVO);
				Utils.openContent(null,dataVO, -1, context, false);
			}else{
				Toast.makeText(context, R.string.no_content, Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e){
			Utils.logException(e,"openContentFromDeepLink", "Utils");
		}
	}
	public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver){
		try {
			BroadcastManager.getInstance(context).unregisterReceiver(receiver);
		}catch (Exception e){
			Utils.logException(e,"","");
		}
	}
	public static boolean isExternalStorageMounted(){
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return false;
		}
		return false;
	}

	/**
	 * Both timeouts are 120 s. The content is posted as the form field "user". Any failure,
	 * including a non-readable body, returns null.
	 */
	public static String requestWithHeaders(String content, String url, int appVersionCode, Context context, String action, String tokenHeader) {
		String result = null;
		try {

			logMessage("e", "url hit is=", url);
			logMessage("e", "Request Json", content);
			// The token itself is masked in the log.
			logMessage("e", "Header:", TextUtils.isEmpty(tokenHeader) ? "" : "****");

			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(120000, TimeUnit.MILLISECONDS)
					.readTimeout(120000, TimeUnit.MILLISECONDS)
					.build();
			RequestBody body = new FormBody.Builder().add("user", content).build();

			Request.Builder builder = new Request.Builder()
					.addHeader("Authorization", tokenHeader)
					.url(url)
					.post(body);

			HttpTracker.attachTracker(builder);

			Request request = builder.build();
			Response response = client.newCall(request).execute();
			result = response.body().string();

			logMessage("e", "RefreshToken", "Message from Server: " + url + result);
		} catch (Exception e) {
			logException(e, "getRefreshTokenResponse", "Utils");
		}
		return result;
	}





	public static void deleteExtraDownloadedFiles(ArrayList<DataVO> deletedItems){
		try {
			for (int i = 0; i < deletedItems.size(); i++) {
				DataVO dataVO = deletedItems.get(i);
				String path;
				if (dataVO.getType().equalsIgnoreCase("v")) {
					path = AppConfig.storageDir + "//dhq/Videos";
				} else if (dataVO.getType().equalsIgnoreCase("audio")) {
					path = AppConfig.storageDir + "//dhq/Audios";
				} else if (dataVO.getType().equalsIgnoreCase("pdf")) {
					path = AppConfig.storageDir + "//dhq/PDF";
				} else {
					path = "";
				}

				File dir = new File(path);

				File[] filesList = dir.listFiles();

				if (filesList != null) {
					for (int j = 0; j < filesList.length; j++) {
						File file = filesList[j];

						String filename = file.getName();
						// The cid is the text before the first dot, for example "123.part.mp4"
						// gives "123". A name with no dot throws here, and because the catch sits
						// outside both loops, the whole pass stops.
						String cid = filename.substring(0, filename.indexOf("."));
						String ext = filename.substring(filename.lastIndexOf("."));

						if (file.isFile() && cid.equals(dataVO.getCid())) {
							file.delete();
							continue;
						}
					}
				}
			}
		}catch (Exception e){
			Utils.logException(e,"","");
			Utils.logException(e,"deleteExtraDownloadedItemsFromDB","Utils");
		}
	}

	public static void addPendingAccess(String res, String data, Context context){
		String lastIndex = "";
		PendingAccessVO pendingAccessVO = AppState.getInstance().getPendingAccess();
		if(pendingAccessVO==null){
			pendingAccessVO = new PendingAccessVO();
			AppState.getInstance().setPendingAccess(pendingAccessVO);
		}
		AcessVO acessVO = new AcessVO();
		acessVO.setData(res);
		acessVO.setTimeStamp((String) DateFormat.format(context.getString(R.string.standard_date_format), new Date()));
		acessVO.setAspx(data);
		// Keys are the map size before insertion, so entries get "0", "1", "2" and so on. With two
		// entries, the new key and lastIndex are both "2".
		pendingAccessVO.getMap().put(""+pendingAccessVO.getMap().size(), acessVO);
		lastIndex = pendingAccessVO.getMap().size()-1+"";
		DownloadDatabase.getInstance().saveValue(lastIndex, AppState.getInstance().getPendingAccess());
	}




	public static void saveRegistrationId(Context context, String regId) {
		if(TextUtils.isEmpty(regId)) {
			final SharedPreferences prefs = getPauseResumePrefs(context);
			int appVersion = getAppVersionCode(context);
			logMessage("i", logTag, "Saving regId on app version " + appVersion);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("registration_id", regId);
			editor.putInt("appVersion", appVersion);
			editor.apply();
		}
	}
	public static boolean isImageFile(String path) {
		// The type is guessed from the file name's extension only, not from its contents.
		String mimeType = URLConnection.guessContentTypeFromName(path);
		return mimeType != null && mimeType.startsWith("image");
	}

	public static boolean isVideoFile(String path) {
		String mimeType = URLConnection.guessContentTypeFromName(path);
		return mimeType != null && mimeType.startsWith("video");
	}

	public static double getZipSize(Context context, String cid){
		String folderDir = context.getFilesDir() + "/dhq/ZIPS";
		File zippedDir = new File(folderDir);
		String path = zippedDir.toString();
		File file = new File(path, cid+".zip");
		// The zip is a single file, so this is its length, or 0 when absent.
		return file.exists() ? getFileOrDirSize(file) : 0;
	}

	/**
	 * Returns null when seamless data is off, the url is "NA", or the request fails. The caller
	 * owns and must close the returned stream.
	 */
	public static InputStream openImageStream(String fileUrl, int retryCount, Context context, String uid) throws IOException {
		boolean seamlessData = canUseSeamlessData(context);
		InputStream in = null;
		if (seamlessData) {
			try {
				if (!fileUrl.equals("NA")) {
					OkHttpClient client = new OkHttpClient.Builder()
							.connectTimeout(120000, TimeUnit.MILLISECONDS)
							.readTimeout(120000, TimeUnit.MILLISECONDS)
							.build();
					// Spaces are percent-encoded because a raw space is not a valid character in
					// the URL.
					fileUrl = fileUrl.replace(" ", "%20");


					Request.Builder builder = new Request.Builder()
							.url(fileUrl);
					HttpTracker.attachTracker(builder);

					Request request = builder.build();
					Response response = client.newCall(request).execute();
					in = response.body().byteStream();
				}
			} catch (Exception e) {
				Utils.logException(e,"downloadImageFromServer", "Utils");
			}
		}
		return in;
	}

	/**
	 * Any failure after the call returns what was built so far, usually null. A response carrying
	 * "meta" is wrapped as a single-element array.
	 */
	public static JSONArray fetchAppMeta(String data, Context context, String uid) throws JSONException {
		JSONArray jsonArray = null;
		String metaResponse = new ApiClient(context).callApi(data, "GetAppMeta.aspx", 9035);
		if(metaResponse!=null){
			try {
				JSONObject jsonObject = new JSONObject(metaResponse);
				ActivityHelper.reset();
				if(jsonObject.has("meta")){
					AppState.getInstance().setContentSource("n");
					jsonArray = new JSONArray();
					jsonArray.put(jsonObject);
				}else if(jsonObject.has("resp")){
					logMessage("e", logTag, "Resp");
					String resp = jsonObject.getString("resp");
					// "2" and "0" are persisted under "response"; "5", "11" and "12" refetch from
					// another endpoint; "10" resets the session.
					if(resp.equals("2")){
						saveStringPreference("response",context, resp);
						logMessage("e", logTag, "No Schedule");
					}else if(resp.equals("3")){
						// The lock screen is only shown for sub_code "AL"; other "3" responses are
						// ignored.
						if(jsonObject.optString("sub_code").equals("AL")){
							ActivityHelper.showLockScreen(
									jsonObject.optString("lock_msg"),
									jsonObject.optString("info_url"),
									jsonObject.optString("img_url"), jsonObject.optString("action_button_text")
							);
							ActivityHelper.startLockActivity(context);
						}
					}else if(resp.equals("5")){
						jsonArray = fetchFromContentApi("GetPriorityContent.aspx", data, context, uid);
					}else if(resp.equals("10")){
						resetSessionState(context);
					}else if(resp.equals("11")){
						jsonArray = fetchFromContentApi("GetPrefetchContent.aspx", data, context, uid);
					}else if(resp.equals("0")){
						saveStringPreference("response",context, resp);
						logMessage("e", logTag, "Server Exception");
					}else{
						logMessage("e", logTag, "Internal Server Error");
					}
				}
			} catch (Exception e) {
				return jsonArray;
			}
		}
		return jsonArray;
	}
	/**
	 * Unlike fetchAppMeta, JSON parse errors propagate to the caller. Code "12" is handled only
	 * here.
	 */
	public static JSONArray fetchContent(String data, Context context, String uid) throws JSONException {
		JSONArray jsonArray = null;
		String contentResponse = new ApiClient(context).callApi(data, "GetContent.aspx", 9035);
		if(contentResponse!=null){
			JSONObject jsonObject = new JSONObject(contentResponse);
			if(jsonObject.has("module")){
				AppState.getInstance().setContentSource("n");
				jsonArray = jsonObject.getJSONArray("module");
			}else if(jsonObject.has("resp")){
				logMessage("e", logTag, "Resp");
				String resp = jsonObject.getString("resp");
				if(resp.equals("2")){
					saveStringPreference("response",context, resp);
					logMessage("e", logTag, "No Schedule");
				}else if(resp.equals("5")){
					jsonArray = fetchFromContentApi("GetPriorityContent.aspx", data, context, uid);
				}else if(resp.equals("10")){
					resetSessionState(context);
				}else if(resp.equals("11")){
					jsonArray = fetchFromContentApi("GetPrefetchContent.aspx", data, context, uid);
				}else if(resp.equals("12")){
					jsonArray = fetchFromContentApi("GetRecommendContent.aspx", data, context, uid);
				}else if(resp.equals("0")){
					saveStringPreference("response", context, resp);
					logMessage("e", logTag, "Server Exception");
				}else{
					logMessage("e", logTag, "Internal Server Error");
				}
			}
		}
		return jsonArray;
	}

	/**
	 * Only the parent directory is created; the returned File itself is not created.
	 */
	public static File getFileInDir(String path, Context context, String fileName)
	{
		File cacheDir = context.getFilesDir();
		File cacheSubDir = new File(cacheDir, path);
		if (!cacheSubDir.exists())
		{
			cacheSubDir.mkdirs();
		}
		File file = null;
		try
		{
			String dirPath = cacheSubDir.toString();
			file = new File(dirPath, fileName);
		}
		catch (Exception e) {
			logException(e, "", "");
		}
		return file;
	}

	public static Bitmap loadImageBitmap(String url, String name, Context context, int activityId, String buildSuffix) {
		String imagesPath = context.getFilesDir() + "/dhq/Images" + buildSuffix + "/" + name + ".png";
		File imageFile = new File(imagesPath);
		// The cache path is files/dhq/Images<buildSuffix>/<name>.png. Null is returned when the
		// url is empty or "NA", the stream is null, or decoding fails.
		if(!imageFile.exists()) {
			Bitmap bitmap = null;
			try {
				InputStream in;
				if(url!=null && !url.equals("") && !url.equals("NA"))
					in = openImageStream(url, activityId, context, AppState.getInstance().getUserId(context));
				else
					in=null;
				if(in!=null&&name!=null){
					bitmap = BitmapFactory.decodeStream(in);
					if (bitmap != null)
						return saveImageToCache(name+".png", bitmap, context.getContentResolver(), context, AppState.getInstance().getUserId(context), buildSuffix);
				}
			} catch (IOException e) {
				Utils.logError(activityId, "URL "+url+" Error:"+e.toString(), AppState.getInstance().getUserId(context), context, e);
				Utils.logException(e,"","");
			}
			return bitmap;
		}else {
			Bitmap bitmap = decodeBitmapSafely(imageFile);
			// An undecodable cached file is removed so the next call downloads it again.
			if (bitmap == null)
				imageFile.delete();
			return bitmap;
		}
	}
	public static void setTimeChangedFlag(Context context, SharedPreferences prefs, boolean state){
		SharedPreferences.Editor editor = prefs.edit();
		// clear() removes every other key in the preferences file, so only "isTimeChanged" remains
		// afterwards.
		editor.clear();
		editor.putBoolean("isTimeChanged", state).apply();
	}






	/**
	 * Runs only the resume work when the "isAppInBackground" flag is set. The time-changed dialog
	 * check at the end runs on every call. Any exception is logged and the rest of the resume is
	 * skipped.
	 */
	public static void onAppResumed(Context context, SharedPreferences sharedPrefs) {
		try {
			if(isNetworkConnected(context))
				setTimeChangedFlag(context, context.getSharedPreferences("timeChangedDialog", Context.MODE_PRIVATE), false);

			if (sharedPrefs.getBoolean("isAppInBackground", false)) {
				int timeoutDurationMins = AppState.getInstance().getSettings().getApplicationVO().getMpinTimeOutInterval();
				currentTimeMillis = Calendar.getInstance().getTimeInMillis();
				long timeSinceAppResumed = currentTimeMillis - appStartTime;
				// A fresh sign-in, or no recorded action yet, restarts the idle window from
				// appStartTime. Otherwise the window is rolled back to the last recorded action.
				if(isFreshSignIn(timeSinceAppResumed, secondsToMillis(timeoutDurationMins), context)||lastActionTime==0){
					lastActionTime = appStartTime;
				}else{
					appStartTime = lastActionTime;
				}
				AppConfig.sandboxMode = false;
				new Thread(new Runnable() {
					@Override
					public void run() {
						checkOfflineLimit(context);
					}
				}).start();
				String uid = AppState.getInstance().getUserId(context);
				String storedKey = DownloadDatabase.getInstance().getStoredValue(uid);
				if (isTimeChanged(context, getTimeChangedDialogPrefs(context))){
					isAppInForeground = AppState.getInstance().getSettings().getApplicationVO().isMpinEnabled();
				}
				AppState.getInstance().setDensityBucket(getDensityBucket(context));
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// clear() wipes every other key in this preferences file before the background
				// flag is written back as false.
				editor.clear();
				editor.putBoolean("isAppInBackground", false);
				editor.apply();
				ApiClient apiClient = new ApiClient(context);
				biometricEnabled = AppState.getInstance().getSettings().getApplicationVO().isBiometriceEnabled();
				boolean isMpinEnabled = AppState.getInstance().getSettings().getApplicationVO().isMpinEnabled();
				apiClient.syncStatus(context, false);
				apiClient.syncSettings(context, true, false);
				AppSessionTracker.track(context);
				ensureMetaVo();
				AppState.getInstance().setStoredKey(storedKey);
				AppState.getInstance().setPinPending(false);
				if(!context.getApplicationInfo().getClass().getName().equals(MPinActivityNew.class.getName()))
					isMpinScreenShown=false;
				// telemetryEnabled acts as a one-shot skip: when set, it is cleared and the MPin
				// screen is not shown on this resume.
				if (AppConfig.telemetryEnabled)
					AppConfig.telemetryEnabled = false;
				else if(AppState.getInstance().getSettings().getApplicationVO().isMpinEnabled() && storedKey!=null&&storedKey.length()>0 && !Utils.getTopActivityClassName(context).equals(MPinActivityNew.class.getName()) && (isFreshSignIn(timeSinceAppResumed, secondsToMillis(timeoutDurationMins), context) || isAppInForeground)&&!isMpinScreenShown) {
					Utils.logMessage("e","Mpin:","fromBackground screen");
					startActivityNewTask(context, new Intent(context, MPinActivityNew.class), false);
					isAppInForeground = false;
				}
				if(context.getClass().equals(HomePackageActivity.class)){
					new AppResumeTask(context, ((HomePackageActivity)context).resumeListener).execute(false);
				}else{
					new AppResumeTask(context, null).execute(false);
				}


			}
			if(isTimeChanged(context, getTimeChangedDialogPrefs(context)))
				DialogHelper.showDialog(context,context.getResources().getString(R.string.systemmessage),context.getResources().getString(R.string.offlinelimitexpired),20,0,false,"");
		} catch (Exception e) {
			Utils.logException(e,"getPauseResumeInfoFromPreferences", "Utils");
		}

	}
	public static void clearAllData(Context context, String uid){
		// An empty uid clears the whole database; any other uid clears only that user's rows.
		if(uid.equals(""))
			DownloadDatabase.getInstance().clearDatabase(context);
		else
			DownloadDatabase.getInstance().clearDatabaseForUser(context, uid);
		PollReciever.cancelAlarm(context);
		deleteRecursive(new File(Environment.getExternalStorageDirectory().toString()+"/dhq"));
		deleteRecursive(new File(context.getFilesDir(),  "/dhq"));
		deleteRecursive(new File(context.getFilesDir(),  "/.Fabric"));
		String path = context.getFilesDir().getPath();
		// Steps up from the files directory to its parent, for example "/data/user/0/pkg/files"
		// becomes "/data/user/0/pkg/databases".
		path = path.substring(0, path.lastIndexOf("/"));
		path += "/databases";
		DatabaseFileUtils.clearDatabaseFiles(context, context.getDatabasePath(path));
		AppSessionTracker.reset();
		clearCache(context);
		logMessage("e","Clear All","Success");
	}
	public static void trimOldFiles(String path){
		int numOfFiles = 50;
		try{
			File dir = new File(AppConfig.storageDir+path);
			File[] list = dir.listFiles();
			Arrays.sort(list, new Comparator<File>(){
				public int compare(File f1, File f2)
				{
					return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
				} });
			if(list.length>numOfFiles){
				for(int i=numOfFiles;i<list.length;i++){
					deleteRecursive(list[i]);
				}
			}
		}catch(Exception ex){

		}
	}
	public static Bitmap loadThumbnailAsync(final String url, final Activity activity, final File file, final ImageThumbLayout imageThumbLayout) {
		AsyncTask.execute(new BitmapLoadTask(activity, url, file, imageThumbLayout));

		// Returns whatever cachedBitmap held before this call. The bitmap loaded by the task is
		// not available yet when this returns.
		return cachedBitmap;
	}

	public static Bitmap loadCropImageAsync(final String url, final Activity activity, final CropImageView cropView, final File file, final int width, final int height, final ProgressBar progressBar) {
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocks this background thread until the loader finishes. On failure the
					// cached bitmap keeps its old value.
					setCachedBitmap((Bitmap) ImageLoader.with(activity).load(url).asBitmap().into(width, height).get());
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(cropView!=null){
							cropView.setImageBitmap(getCachedBitmap());
						}
						// progressBar is dereferenced without a check, so callers must pass a
						// non-null bar; cropView may be null.
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		});
		// Returns the previously cached bitmap, not the one being loaded. The new bitmap reaches
		// cropView later on the UI thread.
		return cachedBitmap;
	}
	public static JSONObject buildUserJson(String uid, String cid, String type){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", uid);
			jsonObject.put("cid", cid);
			jsonObject.put("type", type);
		} catch (JSONException e) {
			logException(e,"","");
		}
		return jsonObject;
	}
	public static void saveBitmapToFile(Bitmap bitmap, File pictureFile) {
		if(pictureFile==null||bitmap==null)
			return;
		if (pictureFile == null) {
			Log.d(logTag,"Error creating media file, check storage permissions: ");
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d(logTag, "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d(logTag, "Error accessing file: " + e.getMessage());
		}
	}
	public static Intent createShareIntent(Context context, String sub, String text){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		if (!TextUtils.isEmpty(sub))
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
		if (!TextUtils.isEmpty(text))
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		return sendIntent;
	}


	/**
	 * Height keeps the source aspect ratio at maxWidth. For example, 1000x500 gives ratio 2, so
	 * maxWidth 400 yields height 200. Template 677 crops instead of resizing.
	 */
	public static Bitmap scaleBitmapForTemplate(Bitmap bitmap, float maxWidth, float maxHeight, float bitmapWidth, float bitmapHeight, int templateCode){
		float ratio = bitmapWidth/bitmapHeight;
		int height = (int) (maxWidth/ratio);
		return (templateCode ==677) ? cropBitmap(bitmap, (int)maxHeight, (int)maxWidth, (int)maxHeight, 700):resizeBitmap(bitmap, height, (int)maxWidth);
	}


	/**
	 * Sends a single space as the token header.
	 */
	public static String requestRefreshToken(String content, String url, int appVersionCode, Context context, String action) {

		return sendRequest(content, url, appVersionCode, context, action," ");
	}


	/**
	 * Drawing the opaque oval first and then the bitmap with SRC_IN keeps only pixels inside the
	 * oval; a non-square input gives an ellipse.
	 */
	public static Bitmap toCircularBitmap(Bitmap bitmap) {
		try {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xffff0000;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawOval(rectF, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			// The input is recycled, so callers must use only the returned bitmap. On an exception
			// the original is returned instead.
			bitmap.recycle();

			return output;
		} catch (Exception e) {
			logMessage("e","Excception in Bitmap",e.toString());
			return bitmap;
		}
	}

}
