/*
 * Queues content downloads and runs each one as an AsyncTask. startDownload builds a DownloadItem,
 * picks its priority and hands the item and its task to DownloadQueue, or reports the item as
 * already done. In the background, downloadFile resolves the URL, picks a destination file by
 * content type and probes the server with an HttpURLConnection. It then checks free internal space
 * and, if the cid still has a row in the downloading table, hands the real transfer to
 * FileDownloader with the task's listener. The listener callbacks keep DownloadDatabase progress,
 * DownloadCodes, the queue and the global observer registry in step, and broadcast UI actions. The
 * shared stopped flag, once a low-space check sets it, silences onTaskComplete for every task of
 * this manager.
 */
package app.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.wipro.R;

import app.callback.DownloadCallback;
import app.config.AppConfig;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import app.core.DownloadCodes;
import dhq__.data.DownloadDatabase;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import app.net.ApiClient;
import dhq__.download.DownloadQueue;
import app.ui.ViewBinder;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

public class VideoDownloadManager {
	public static String TAG = "a";
	/**
	 * Set to true by the low-space check in downloadFile; onTaskComplete reports nothing while it
	 * is true, and no code here sets it back to false.
	 */
	public boolean stopped =false;
	public Context context;

	public VideoDownloadManager(Context context) {
		this.context = context;
	}
	public void startDownload(DownloadCallback callbackRef, String cid, int source, String serverURL, DataVO mDataVO, int priority) {
		// A COMPLETED download code or a source of 100 skips the queue entirely. The item is reported
		// as complete to the callback, or, when there is no callback and it is a cat zip,
		// processed with result 100.
		if (DownloadCodes.getCode(cid)!=DownloadCodes.COMPLETED && source!=100) {
			DownloadItem downloadItem = new DownloadItem(cid, source,serverURL, callbackRef, mDataVO,false, null);
			// The content currently open gets priority 3 whatever the argument, so a call with
			// priority 1 for the open cid is queued at 3; every other item keeps the caller's
			// value.
			if(AppConfig.getCurrentContentId() !=null && AppConfig.getCurrentContentId().equals(cid)){
				downloadItem.setPriority(3);
			}else{
				downloadItem.setPriority(priority);
			}
			// Only an Error thrown while building or enqueuing the task is caught and logged; an
			// Exception propagates to the caller of startDownload.
			try {
				DownloadTask task = new DownloadTask(downloadItem);
				DownloadQueue.getInstance().enqueue(downloadItem,task);
			} catch (Error e1) {
				Utils.logException(null, "", "");
			}
		} else if (callbackRef != null) {
			callbackRef.onFileDownloadComplete(source, context, cid);
		} else if (isCatZip(cid, serverURL)) {
			Utils.logMessage("e", "DownloaderQue->addToQue", "Auto Process Zip file complete");
			Utils.processDownloadComplete(context, 100, cid);
		}
	}

	/**
	 * Both checks are case-sensitive: "cat1" with "x.zip" is true, "Cat1" or "x.ZIP" is false; a
	 * null cid or url gives false instead of throwing.
	 */
	public final boolean isCatZip(String cid, String url) {
		return cid != null && url != null && cid.startsWith("cat") && url.endsWith(".zip");
	}

	/**
	 * Each task wraps one DownloadItem. doInBackground yields a nonzero result only when the
	 * transfer was handed to FileDownloader, and the listener callbacks then finish the
	 * bookkeeping.
	 */
	public class DownloadTask extends AsyncTask<String, Integer, Integer> implements Observer {
		public DownloadItem item =null;
		/**
		 * Used in completed to merge the downloaded DataVO into the current content map.
		 */
		public ApiClient mapEditor;
		public DownloadTask(DownloadItem item) {
			this.item = item;
			mapEditor = new ApiClient(context);
		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// When the callback reference yields null, the start is broadcast as Start_Download
			// instead.
			if (this.item.getCallbackRef().get() != null) {
				this.item.getCallbackRef().get().onFileDownloadStarted();
			}else{
				Utils.broadcastAction("Start_Download", context, null);
			}
			// These two broadcasts go out whichever branch ran above.
			Utils.broadcastAction("refresh_view", context, null);
			Utils.broadcastAction("Update_DownloadMAnager", context, null);
		}

		@Override
		public Integer doInBackground(String... note) {
			try {
				// downloadFile returns the probe's HTTP response code on hand-off or 0 on its own
				// handled failures; any exception it lets through is logged with code 287 and also
				// ends in 0.
				return downloadFile(this.item);
			}catch (Exception e){
				Utils.logError(287,"URL " + this.item.getUrl() + " Error:" + e.toString(), AppState.getInstance().getDeviceId(context) , context, e);
				Utils.logException(e, "", "");
			}catch (OutOfMemoryError e){
				// Out of memory: the download is reported as failed.
			}
			return 0;
		}

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A result of 0 means no FileDownloader task was started, so nothing else would remove
			// the item from the queue; a nonzero result leaves removal to the listener's
			// completed, paused or error callbacks.
			if(result ==0){
				DownloadQueue.getInstance().remove(this.item.getCid());
			}
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onCancelled(Integer result) {
			// Both cancel overloads remove the item so a cancelled task does not stay in
			// DownloadQueue.
			super.onCancelled(result);
			Utils.logMessage("e", VideoDownloadManager.class.getName(),"VideoDownloadManager Cancelled,Result:" + result +" Cid:"+this.item.getCid());
			DownloadQueue.getInstance().remove(this.item.getCid());
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			Utils.logMessage("e", VideoDownloadManager.class.getName(),"VideoDownloadManager Cancelled, Cid:"+this.item.getCid());
			DownloadQueue.getInstance().remove(this.item.getCid());
		}


		@Override
		public void update(Observable observable, Object state) {
			// A String other than "paused" falls through to the Boolean cast and throws
			// ClassCastException; Boolean false makes no call.
			if (state.equals("paused")) {
				setPaused(true);
			} else if (((Boolean)state).booleanValue()) {
				setPaused(true);
			}
		}
		
		public void setPaused(boolean paused) {
			// Pausing is not handled by this task.
		}
		
		/**
		 * FileDownloader invokes this listener for the task created in downloadFile; most
		 * callbacks find their item through the itemTagKey tag, while paused uses the enclosing
		 * item field.
		 */
		public final FileDownloadListener listener =
		new FileDownloadListener() {

			@Override
			public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			}
			
			@Override
			public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
				// The percent is soFarBytes/totalBytes*100, so 512 of 2048 gives 25. A total of 0 gives
				// Infinity, which casts to Integer.MAX_VALUE, or NaN for 0/0, which casts to 0.
				DownloadDatabase.getInstance().updateProgress(item.getCid(),(int) (((float)(soFarBytes)/(float)(totalBytes)) * 100f) +"", "false");
				// As with completion and error, the row is saved with the flag "false", while
				// progress ticks save "true".
				DownloadQueue.getInstance().remove(item.getCid());
				AppState.getInstance().getGlobalObserver().unregister(item.getCid());
				setPaused(true);

			}

			@Override
			public void completed(BaseDownloadTask task) {
				// This is the DownloadItem that downloadFile attached under itemTagKey.
				DownloadItem downloadItem = (DownloadItem)task.getTag(AppConfig.itemTagKey);
				DownloadQueue.getInstance().remove(downloadItem.getCid());
				// Marking COMPLETED makes a later startDownload for this cid skip the queue and
				// report completion to its callback at once.
				DownloadCodes.setCode(downloadItem.getCid(), DownloadCodes.COMPLETED);
				AppState.getInstance().getGlobalObserver().unregister(downloadItem.getCid());
				String content_cid = downloadItem.getCid();
				DownloadDatabase.getInstance().updateProgress(content_cid, "100", "false");
				publishProgress(100);
				Utils.logMessage("e", "DownloaderQue->completed()", "Download Complete ->"+ content_cid);
				// equalsIgnoreCase with a null argument returns false, so no progress broadcast is
				// sent when no content is open.
				if (content_cid.equalsIgnoreCase(AppConfig.getCurrentContentId())) {
					Bundle progressBundle = new Bundle();
					progressBundle.putString("downloadContentCid", content_cid);
					progressBundle.putInt("action_progress_update", 100);
					Utils.broadcastAction("action_progress_update", context, progressBundle);
				}

				// The item's DataVO is merged into the current ContentVO map through
				// ApiClient.updateMap, the list is set back on the ContentVO and the VO is saved
				// under the cid.
				DataVO voData = downloadItem.getVo();
				if (voData != null) {
					ContentVO contentVO = AppState.getInstance().getContentVO();
					LinkedList<DataVO> map = contentVO.getMap();
					mapEditor.updateMap(voData, map, false);
					contentVO.setMap(map);
					DownloadDatabase.getInstance().saveDataVO(content_cid, voData);
				}
			
				Utils.broadcastAction("refresh_view", context, null);
				// For the open content, open_pdf is broadcast when the type is neither "v" nor
				// "audio": a "pdf" item broadcasts it, while an "audio" item does not.
				if (((voData != null) && (AppConfig.getCurrentContentId() != null) && (AppConfig.getCurrentContentId().equalsIgnoreCase(content_cid))) ) {
					String customType = voData.getType();
					if (customType.equalsIgnoreCase("v") || customType.equalsIgnoreCase("audio")) {
						if (customType.equalsIgnoreCase("pdf")) {
							Utils.broadcastAction("open_pdf", context, null);
						}
					} else {
						Utils.broadcastAction("open_pdf", context, null);
					}
				}
				// Reports the fixed result 100 to the callback or, without one, through the cat
				// zip and broadcast path.
				onTaskComplete(100, downloadItem);
			}

			@Override
			public void error(BaseDownloadTask task, Throwable error) {
				DownloadItem downloadItem = (DownloadItem)task.getTag(AppConfig.itemTagKey);
				Utils.logMessage("i", VideoDownloadManager.class.getName(),"Task Cancelled");
				try {
					// The call sits inside try, so when the callback reference yields null, the
					// NullPointerException is only logged and cleanup below still runs.
					downloadItem.callbackRef.get().onFileDownloadCancel();
				} catch (Exception e) {
					Utils.logException(e, "error", getClass().getSimpleName());
				}
				DownloadQueue.getInstance().remove(downloadItem.getCid());
				AppState.getInstance().getGlobalObserver().unregister(downloadItem.getCid());
				// Progress is reset to "0", so the stored percent does not keep the value reached
				// before the error.
				DownloadDatabase.getInstance().updateProgress(downloadItem.getCid(), "0", "false");
				// A long toast with the title plus the download error string appears only when the
				// failed cid is the open content and the item has a DataVO.
				if (((AppConfig.getCurrentContentId() != null) && (AppConfig.getCurrentContentId().equalsIgnoreCase(downloadItem.getCid()))) && (downloadItem.getVo() != null)) {
					if ((!downloadItem.getVo().getType().equalsIgnoreCase("v")) && (!downloadItem.getVo().getType().equalsIgnoreCase("audio"))) {
						Toast.makeText(context, downloadItem.getVo().getTitle() + context.getResources().getString(R.string.video_download_error), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, downloadItem.getVo().getTitle() + context.getResources().getString(R.string.video_download_error), Toast.LENGTH_LONG).show();
					}
				}
				Utils.logException((Exception)error, "error", TAG);
			}

			@Override
			public void warn(BaseDownloadTask task) {
                Utils.logMessage("e", VideoDownloadManager.class.getName(),"FileDownloadListener warn, Cid:"+ ((DownloadItem)task.getTag(AppConfig.itemTagKey)).getCid());
			}

			@Override
			public void progress(BaseDownloadTask task,	int soFarBytes, int totalBytes) {
                // Float division keeps fractions: 1,500,000 of 3,000,000 bytes gives 50, whereas
                // integer division would give 0 until the last byte.
                int percent = (int) (((float) soFarBytes / (float) totalBytes) * 100f);
                DownloadItem downloadItem = (DownloadItem) task.getTag(AppConfig.itemTagKey);
                // RUNNING is set on every progress tick, not only the first.
                DownloadCodes.setCode(downloadItem.getCid(), DownloadCodes.RUNNING);
				Utils.broadcastAction("Update_DownloadMAnager", context,null);
                if (downloadItem.getCid().equalsIgnoreCase(AppConfig.getCurrentContentId())) {
					Bundle progressBundle = new Bundle();
					progressBundle.putString("downloadContentCid", downloadItem.getCid());
					progressBundle.putInt("action_progress_update", percent);
					Utils.broadcastAction("action_progress_update", context, progressBundle);
                }
                // The flag "true" is written only here; paused, completed and error write "false".
                DownloadDatabase.getInstance().updateProgress(downloadItem.getCid(), percent + "", "true");
				publishProgress(percent);
			}
		};




		/*
		 *  Reports a finished download to its callback, or broadcasts it when there is none.
		 */
		public final void onTaskComplete(int result,DownloadItem item) {

			// While stopped is true nothing is reported, so after a low-space abort no task of
			// this manager signals completion.
			if (!VideoDownloadManager.this.stopped) {
				if(item.getCallbackRef().get() != null){
		    		item.getCallbackRef().get().onFileDownloadComplete(result,context, item.getCid());
				}else{
					// Without a callback, a cat zip is processed first, and Stop_Download is
					// broadcast for every item without a callback.
					if (isCatZip(item.getCid(), item.getUrl())) {
						Utils.logMessage("e", "DownloaderQue->onTaskComplete", "Auto Process Zip file complete");
						Utils.processDownloadComplete(context, result, item.getCid());
					}
					Utils.broadcastAction("Stop_Download", context, null);
				}
				// Sent whenever stopped is false, whichever branch reported the result.
				Utils.broadcastAction("Update_DownloadMAnager", context,null);
			}
		}
		
		/**
		 * Returns the probe's response code when the transfer is handed to FileDownloader. It
		 * returns 0 on a malformed URL, a connection setup failure, low space, an IOException, or
		 * when the cid is no longer in the downloading table.
		 */
		public final int downloadFile(DownloadItem item){
			URL downloadUrl = null;
			// Spaces are encoded before resolving, so "my file.mp4" becomes "my%20file.mp4"; other
			// characters are left as they are.
			String serverPath = ApiClient.resolveUrl(context, item.getUrl().replace(" ", "%20"));
			String content_cid = item.getCid();
			String file_name = "";
			String videoPath = "/dhq/Videos";
			String audioPath = "/dhq/Audios";
			String pdfPath = "/dhq/PDF";
			String zipPath = "/dhq/ZIPS";
			String destinationStorage = "";
			DataVO fileDataVO = null;
			if(this.item.getVo() != null){
				fileDataVO =  item.getVo();
				// The trailing space separates the name from the message text when it prefixes the
				// low-space notification.
				file_name = fileDataVO.getOptionalName()+" ";
			}
			// Type "v" maps to Videos/cid.mp4, "audio" to .mp3 and "pdf" to .pdf. With no VO or
			// another type, a cid containing "cat" anywhere (not only at the start, as in
			// isCatZip) maps to ZIPS/cid.zip; otherwise destinationStorage stays "".
			if(fileDataVO !=null && fileDataVO.getType().equalsIgnoreCase("v")){
				destinationStorage =  Utils.getCanonicalFilePath(videoPath, context, content_cid+".mp4");
			}else if(fileDataVO !=null && fileDataVO.getType().equalsIgnoreCase("audio")){
				destinationStorage =  Utils.getCanonicalFilePath(audioPath, context, content_cid+".mp3");
			}else if(fileDataVO !=null && fileDataVO.getType().equalsIgnoreCase("pdf")){
				destinationStorage =  Utils.getCanonicalFilePath(pdfPath, context, content_cid+".pdf");
			}else if(content_cid.contains("cat")){
				destinationStorage =  Utils.getCanonicalFilePath(zipPath, context, content_cid+".zip");
			}
		
			try{
				downloadUrl = new URL(serverPath);
			}catch(MalformedURLException e){
				// The dialog appears only for the open content with a VO, using code 22 for "v" or
				// "audio" and 23 for other types; the same split recurs in the later catch blocks.
				if(AppConfig.getCurrentContentId() !=null && AppConfig.getCurrentContentId().equalsIgnoreCase(content_cid) && fileDataVO !=null){
					if((fileDataVO.getType().equalsIgnoreCase("v")) || (fileDataVO.getType().equalsIgnoreCase("audio"))){
						DialogHelper.showDialog(context, context.getResources().getString(R.string.wrong_url_error),content_cid , 22, 0, true,"");
					}else{
						DialogHelper.showDialog(context, context.getResources().getString(R.string.wrong_url_error),content_cid , 23, 0, true,"");
					}					
				}
				Utils.logError(288,"URL " + serverPath + " Error:" + e.toString(), AppState.getInstance().getDeviceId(context) , context, e);
				Utils.logException(e, "", "");
				return 0;
			}

			HttpURLConnection httpConnection;
			try{
				httpConnection = (HttpURLConnection) downloadUrl.openConnection();
				
				// An existing file is deleted only when its stored progress is exactly -1; any
				// other stored value keeps the file.
				if(new File(destinationStorage).exists()){
					if(DownloadDatabase.getInstance().getProgress(content_cid)== -1){
						Utils.logMessage("e", "Zip Available but progress is -1", "Deleting, Path - "+new File(destinationStorage).getAbsolutePath());
						new File(destinationStorage).delete();							
					}
				}
				// The probe asks for the whole resource from byte 0, and the connect timeout is
				// 2*60*1000 = 120000 ms.
				httpConnection.setRequestProperty("Range", "bytes=0-");
				httpConnection.setDoInput(true);
				httpConnection.setConnectTimeout(2*60*1000);
				
			}catch (Exception e) {
				if(AppConfig.getCurrentContentId() !=null && AppConfig.getCurrentContentId().equalsIgnoreCase(content_cid) && fileDataVO !=null){
					if((fileDataVO.getType().equalsIgnoreCase("v")) || (fileDataVO.getType().equalsIgnoreCase("audio"))){
						DialogHelper.showDialog(context, context.getResources().getString(R.string.wrong_url_error),content_cid , 22, 0, true,"");
					}else{
						DialogHelper.showDialog(context, context.getResources().getString(R.string.wrong_url_error),content_cid , 23, 0, true,"");
					}					
				}
				Utils.logError(112,"URL " + serverPath + " Error:" + e.toString(), AppState.getInstance().getDeviceId(context) , context, e);
				Utils.logException(e, "", "");
				return 0;
			}
			
			try {
				int responseCode = 0;
				int result = 0;
				int contentLength;
				
				// Each network step is bracketed by ViewBinder calls; an IOException is passed to
				// ViewBinder.onError and rethrown, so the outer catch shows the dialog and returns
				// 0.
				ViewBinder.beforeRequest(httpConnection);
				try{
					httpConnection.connect();
					ViewBinder.afterConnect(httpConnection);
				} catch (IOException e){
					ViewBinder.onError(httpConnection, e);
					throw e;
				}
				
				ViewBinder.beforeRequest(httpConnection);
				try{
					// HttpURLConnection reports -1 when the server sends no length.
					contentLength = httpConnection.getContentLength();
					ViewBinder.trackEnd(httpConnection);
				} catch (IOException e){
					ViewBinder.onError(httpConnection, e);
					throw e;
				}
				
				//check if size is greater Than Catche Size of App
                if(destinationStorage.startsWith("/data")) {
					long availableSpace = Utils.bytesToMb(Utils.getInternalStorageAvailableBytes().longValue());
                    long mb = Utils.bytesToMb(contentLength);
                    if (availableSpace - 20 < mb) {
                    	// This flag belongs to the manager, so it silences completion reports for
                    	// every task it runs, not just this one.
                    	stopped = true;
	                    if (fileDataVO != null) {
		                    String customType = fileDataVO.getType();
		
		                    // The low-space dialog uses code 23 only for an open "pdf", code 22
		                    // for an open "v" or "audio", and no dialog for other types.
		                    if (!customType.equalsIgnoreCase("v") && !customType.equalsIgnoreCase("audio")) {
			
			                    if ((customType.equalsIgnoreCase("pdf")) && (AppConfig.getCurrentContentId() != null) && (AppConfig
				                    .getCurrentContentId()
				                    .equalsIgnoreCase(content_cid))) {
				                    DialogHelper.showDialog(context, context.getResources().getString(R.string.msgbox_title_Info), content_cid, 23, 9008, true, "");
			                    }
		                    } else if ((AppConfig.getCurrentContentId() != null) && (AppConfig.getCurrentContentId().equalsIgnoreCase(content_cid))) {
			                    DialogHelper.showDialog(context, context.getResources().getString(R.string.msgbox_title_Info), content_cid, 22, 9008, true, "");
		                    }
	                    }
						// Cat items get no notification; for others, the last boolean passed is
						// false when a 9008 warning already exists for the cid and true otherwise.
						if(!content_cid.contains("cat")){
		                    if (DownloadDatabase.getInstance().hasWarning("9008", content_cid)) {
			                    Utils.saveNotification(content_cid, 9008, file_name + context.getResources().getString(R.string.sdcardabsent_lowcache), false, 0);
		                    } else {
			                    Utils.saveNotification(content_cid, 9008, file_name + context.getResources().getString(R.string.sdcardabsent_lowcache), true, 0);
		                    }
						}	
	                    Utils.logError(9008, "Low cache Memory for content download :" + destinationStorage, AppState.getInstance().getDeviceId(context), context, null);
	                    return 0;
                    }
                }

				ViewBinder.beforeRequest(httpConnection);
				try{
					// The response code is read only after the space check and is never compared;
					// it is kept only as the returned result.
					responseCode = httpConnection.getResponseCode();
					ViewBinder.trackEnd(httpConnection);
				} catch (IOException e){
					ViewBinder.onError(httpConnection, e);
					throw e;
				}
				// Only a cid still present in video_downloading_table is handed off; otherwise
				// result stays 0 and onPostExecute removes the item from the queue.
				if(DownloadDatabase.getInstance().recordExists(content_cid, "video_downloading_table", "_videocid")){
					Utils.logMessage("e", "Actual Downloading Start/Resume", "cid->"+content_cid);
					BaseDownloadTask fileDownloadTask = FileDownloader.getImpl().create(serverPath);
					fileDownloadTask.setListener(listener);
					fileDownloadTask.setPath(destinationStorage);
					fileDownloadTask.setTag(AppConfig.cidTagKey, content_cid);
					fileDownloadTask.setTag(AppConfig.itemTagKey, item);
					// The id is read before enqueueing and stored both in DownloadDatabase and in
					// the ContentDownloadTask registered with the global observer.
					int fileDownloadTaskID =fileDownloadTask.getId();
					fileDownloadTask.asInQueueTask().enqueue();
					// Passing false starts the listener's queued tasks in parallel rather than one
					// after another.
					FileDownloader.getImpl().start(listener, false);
					DownloadDatabase.getInstance().insertDownload(content_cid, fileDownloadTaskID, destinationStorage, item.getUrl());
					// Its pause notices ("paused", DownloadManagerView.clearDownloadState) reach it through the registry.
					AppState.getInstance().getGlobalObserver().register(content_cid, new ContentDownloadManager.ContentDownloadTask(content_cid, fileDownloadTaskID));
					// A nonzero code such as 200 or 206 keeps the item queued until a listener
					// callback removes it.
					result = responseCode;
				}else{
					Utils.logMessage("e", "Unable to start Downloading as it is Deleted from Downloading table", "cid->"+content_cid);
				}
				return result;
			} catch (IOException e) {
				if(AppConfig.getCurrentContentId() !=null && AppConfig.getCurrentContentId().equalsIgnoreCase(content_cid) && fileDataVO !=null){
					if((fileDataVO.getType().equalsIgnoreCase("v")) || (fileDataVO.getType().equalsIgnoreCase("audio"))){
						DialogHelper.showDialog(context, context.getResources().getString(R.string.server_connection_error),content_cid , 22, 0, true,"");
					}else{
						DialogHelper.showDialog(context, context.getResources().getString(R.string.server_connection_error),content_cid , 23, 0, true,"");
					}					
				}
				Utils.logError(112,"URL " + serverPath + " Error:" + e.toString(), AppState.getInstance().getDeviceId(context) , context, e);
				Utils.logException(e, "", "");
				return 0;
			} finally {
				// Runs on every path, including the early returns. Only the probe connection is
				// closed; the transfer itself goes through FileDownloader using serverPath.
				httpConnection.disconnect();
			}

		}
	}
}
