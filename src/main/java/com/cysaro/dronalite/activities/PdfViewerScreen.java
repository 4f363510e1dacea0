/*
 * Shows one downloaded content item as a PDF, downloading it first when neither the external copy
 * nor the app-files copy of `<cid>.pdf` exists. When the file is present, playPdf hands it to
 * DecryptPdfTask, and onDecryptComplete renders it inline with PDFView or opens an external
 * viewer. Download progress, open requests, like counts, bookmark rollbacks and save or delete
 * outcomes arrive as local broadcasts to ActionReceiver, which is registered in onResume and
 * unregistered in onDestroy. Top-bar sections update DownloadDatabase and the icons at once, then
 * send the request. A per-cid integer in shared preferences carries the encryption status between
 * onDestroy, onDecryptComplete and the receiver.
 */
package com.cysaro.dronalite.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.github.barteksc.pdfviewer.PDFView;

import common.widgets.HeightAnimation;
import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.ContentViewTracker;
import dhq__.common.DialogHelper;
import app.core.DownloadCodes;
import app.config.AppConfig;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import app.download.VideoDownloadManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import app.callback.DownloadCallback;
import dhq__.listener.FileDownloadListener;
import app.player.dialog.DownloadManagerView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import dhq__.task.DecryptPdfTask;
import dhq__.task.PdfCryptoTask;
import dhq__.task.TaskExecutor;
import app.ui.ViewBinder;
import app.net.ApiClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Download events come in through onFileDownloadStarted and onFileDownloadComplete. onClick sends
 * each top-bar section to its branch by view id. onDismiss and onFileDownloadCancel do nothing.
 */
public class PdfViewerScreen
  extends AbstractAppPauseActivity
  implements DownloadCallback, DialogInterface.OnDismissListener, FileDownloadListener, View.OnClickListener
{
  public AppVO appVO;
  public String cid;
  /**
   * True when a saveToDownloads row exists for cid, or after a save broadcast succeeds. It decides
   * whether the download section opens a resume, pause or delete dialog or sends a save request.
   */
  public boolean downloaded = false;

  public ImageView downloadImage;
  public ImageView likeImage;

  public String uid;
  public ProgressBar encryptProgressBar1;
  public ImageView bookmarkImage;

  public TextView progressText;
  public TextView viewOnWebText;
  public RelativeLayout progressLayout;
  public TextView pageCountText;
  public PDFView pdfView;
  public TextView topBarProgressText;
  public ProgressBar progressBar;
  public RelativeLayout backSection;
  public RelativeLayout viewOnWebSection;
  public RelativeLayout shareSection;
  public RelativeLayout worthItSection;
  public RelativeLayout bookmarkSection;
  public RelativeLayout commentSection;
  public RelativeLayout downloadSection;
  public RelativeLayout recommendSection;
  public RelativeLayout contentLayout;
  public TextView contentStatsText;
  public Toast toast;
  public DataVO data;
  public RelativeLayout topBarSection;
  public File pdfFile;
  public String channelId;
  public ActionReceiver receiver;
  /**
   * Copied from data in onCreate. It shows the share section and is passed to both background
   * tasks.
   */
  public boolean canEmail = false;
  /**
   * Last percentage read from DownloadDatabase. Values from 0 to 99 count as in progress, 100 as
   * complete, and -1 as having no percentage yet.
   */
  public int progress;
  /**
   * Set in onStart and passed into every content-view log built from this screen.
   */
  public long startTime = 0L;
  /**
   * Stops the open_pdf broadcast from playing the file again once it has been opened. The
   * view-on-web click clears it.
   */
  public boolean opened = false;
  /**
   * List position of the item, from the position extra or from preferences, with -1 as the
   * default. It is returned to the caller and broadcast when the screen finishes.
   */
  public int position = -1;
  public SharedPreferences pauseResumePrefs;
  /**
   * Empty until the like section is tapped. After that it holds the direction of the toggle, which
   * makes finishWithResult return RESULT_OK.
   */
  public String likeAction = "";
  /**
   * Becomes true only after onDecryptComplete has shown the file. Sharing is refused until then.
   */
  public boolean fullyLoaded = false;
  public SharedPreferences encryptionPrefs;
  /**
   * Bound to the main looper, so icon changes requested from broadcast callbacks run on the UI
   * thread.
   */
  public Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * A value from 0 to 99 leaves the primary bar empty and shows the value as secondary, so 45
   * gives secondary 45. Any other value, such as 100 or -1, hides the progress views and shows the
   * download button again.
   */
  public void updateProgress()
  {
    progress = DownloadDatabase.getInstance().getProgress(cid);
    if ((progress >= 0) && (progress < 100))
    {
      progressBar.setProgress(0);
      progressBar.setSecondaryProgress(progress);
    }
    else
    {
      progressLayout.setVisibility(View.GONE);
      topBarProgressText.setVisibility(View.GONE);
      downloadImage.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Treats DownloadDatabase as the source of truth for like and bookmark state. It overwrites both
   * data's flags and the two icons, whatever data held before.
   */
  public final void updateLikeBookmarkState()
  {
    if (DownloadDatabase.getInstance().isLiked(data.getCid()))
    {
      Utils.logMessage("d", "inside set values", "is data vo fav=" + data.isFav());
      likeImage.setImageResource(com.cysaro.wipro.R.drawable.like_filled_red);
      data.setFav(true);
    }
    else
    {
      Utils.logMessage("d", "inside set values", "is data vo fav=" + data.isFav());
      likeImage.setImageResource(com.cysaro.wipro.R.drawable.detail_likes);
      data.setFav(false);
    }
    if (DownloadDatabase.getInstance().isBookmarked(data.getCid()))
    {
      bookmarkImage.setImageResource(com.cysaro.wipro.R.drawable.bookmark_filled_blue);
      data.setBookMarked(true);
    }
    else
    {
      bookmarkImage.setImageResource(com.cysaro.wipro.R.drawable.list_bookmark);
      data.setBookMarked(false);
    }
  }

  /**
   * The result code is RESULT_OK when a like was toggled during this visit and 201 otherwise.
   * The refresh broadcast goes out before finish so the list sees the item position.
   */
  public final void finishWithResult()
  {
    // Any exception while broadcasting or setting the result skips finish, so the screen stays
    // open.
    try
    {
      Bundle bundle = new Bundle();
      bundle.putInt("itemPosition", position);
      bundle.putBoolean("addMeToList", true);
      Utils.broadcastAction("Refresh_Update_Also_Seen_Count", this, bundle);
      if (!likeAction.equalsIgnoreCase("")) {
        setResultWithPosition(RESULT_OK);
      } else {
        setResultWithPosition(201);
      }
      finish();
    }
    catch (Exception e)
    {
      logError(e, "closeActivity");
    }
  }

  /**
   * Reopens the preferences on each call and returns 0 when no status has been stored for cid.
   */
  public int getEncryptionStatus()
  {
    encryptionPrefs = getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
    return encryptionPrefs.getInt(cid, 0);
  }

  /**
   * Counts the ids whose stored progress lies in 0 to 99, so finished (100) and unstarted (-1)
   * downloads are not counted. showDownloadUi shows the queued text when this reaches 3.
   */
  public final int countActiveDownloads()
  {
    ArrayList<String> downloadIds = DownloadDatabase.getInstance().getDownloadIds();

    int activeCount = 0;
    for (int j = 0; j < downloadIds.size(); j++)
    {
      String downloadId = downloadIds.get(j);
      int downloadProgress = DownloadDatabase.getInstance().getProgress(downloadId);
      if ((downloadProgress >= 0) && (downloadProgress < 100)) {
        activeCount++;
      }
    }
    return activeCount;
  }

  /**
   * Only request code 103, used by openPdfWithViewer, is handled. On OS versions starting with 2.2
   * or 2.3 the screen closes when the external viewer returns, because nothing can be shown inline
   * there. Results for code 20 are ignored.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    if (requestCode == 103) {
      if ((Utils.getOsVersion().startsWith("2.3")) || (Utils.getOsVersion().startsWith("2.2"))) {
        finish();
      }
    }
  }

  /**
   * finishWithResult sets the result and the refresh broadcast before the default back handling
   * runs.
   */
  public void onBackPressed()
  {
    finishWithResult();
    super.onBackPressed();
  }

  public void onClick(View view)
  {
    // Shared by the bookmark branches, and stays empty if building the JSON throws.
    String requestJson = "";
    switch (view.getId())
    {
      case com.cysaro.wipro.R.id.downloadSection:
        try
        {
          // Every download-section action needs data access. Without it only a toast is shown.
          if (Utils.canUseSeamlessData(this))
          {
            if (downloaded)
            {
              // The dialog is chosen in a fixed order: resume when resumable, then pause when
              // paused, and only otherwise delete. A download that is both resumable and paused
              // gets the resume dialog.
              if (isResumable())
              {
                DialogHelper.showDialog(getApplicationContext(), getResources().getString(com.cysaro.wipro.R.string.download), getResources().getString(com.cysaro.wipro.R.string.downloading_resume_message), 182, 0, false, cid);
              }
              else if (isPaused())
              {
                DialogHelper.showDialog(getApplicationContext(), getResources().getString(com.cysaro.wipro.R.string.download), getResources().getString(com.cysaro.wipro.R.string.downloading_pause_message), 181, 0, false, cid);
              }
              else
              {
                DialogHelper.showDialog(getApplicationContext(), getResources().getString(com.cysaro.wipro.R.string.delete_title), getResources().getString(com.cysaro.wipro.R.string.delete_message), 177, 0, false, cid);
              }
            }
            else {
              // A file that has not been saved sends a saveToDb request built for cid to
              // ContentDownload.aspx.
              Utils.startTaskExecutor(this, "saveToDb", Utils.buildSaveToDbJson(this, cid, "KB"), "ContentDownload.aspx", 276, "");
            }
          }
          else {
            Toast.makeText(this, getResources().getString(com.cysaro.wipro.R.string.internet_not_connected), Toast.LENGTH_LONG).show();
          }
        }
        catch (Exception e)
        {
          logError(e, "downloadSection");
        }
        break;
      case com.cysaro.wipro.R.id.bottomRecommendSection:
        if (!Utils.canUseSeamlessData(this))
        {
          DialogHelper.showDialog(this, getResources().getString(com.cysaro.wipro.R.string.systemmessage), getResources().getString(com.cysaro.wipro.R.string.no_connectivity), 11, 0, false, "");
        }
        else
        {
          // Recommending depends on data's flag. The static searchShown flag on UserListActivity
          // is set after the activity is started.
          if (data.isCan_recommend())
          {
            Intent intent = new Intent(this, UserListActivity.class);
            intent.putExtra("ContentId", data.getCid());
            startActivity(intent);
            overridePendingTransition(com.cysaro.wipro.R.anim.page_navbottomtotop, com.cysaro.wipro.R.anim.fade_in);
            UserListActivity.searchShown = true;
          }
          else
          {
            Toast.makeText(this, getResources().getString(com.cysaro.wipro.R.string.content_not_recommendable), Toast.LENGTH_SHORT).show();
          }
        }
        break;
      case com.cysaro.wipro.R.id.topbarCommentSection:
        openCommentsDialog(false, "");
        break;
      case com.cysaro.wipro.R.id.btn_Inside_BookmarkSection:
        // The icon, data and DownloadDatabase change before the request is sent. An
        // action_bookmark_unsuccessful broadcast with itemPosition -1 flips all three back.
        if (data.isBookMarked())
        {
          bookmarkImage.setImageResource(com.cysaro.wipro.R.drawable.list_bookmark);
          data.setBookMarked(false);
          // channelId is read again only on the removal path. The add path uses the value from
          // onCreate or from the last refresh.
          channelId = DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this);
          DownloadDatabase.getInstance().setBookmarked(data.getCid(), 0);
          try
          {
            // Request shape: `{"type":"setBookmark","data":{channel_id, uid, cid,
            // bookmark_status:"0"}}`. The add branch below differs only in status "1".
            JSONObject request = new JSONObject();
            request.put("type", "setBookmark");
            JSONObject requestData = new JSONObject();
            requestData.put("channel_id", channelId);
            requestData.put("uid", uid);
            requestData.put("cid", cid);
            requestData.put("bookmark_status", "0");
            request.put("data", requestData);
            requestJson = request.toString();
            Utils.logMessage("d", "request json", "==" + requestJson);
          }
          catch (Exception e)
          {
            logError(e, "btn_Inside_BookmarkSection");
          }
          Utils.startLoadDataTask(data, this, requestJson, "Community.aspx", 276, -1);
        }
        else
        {
          bookmarkImage.setImageResource(com.cysaro.wipro.R.drawable.bookmark_filled_blue);
          data.setBookMarked(true);
          DownloadDatabase.getInstance().setBookmarked(data.getCid(), 1);
          try
          {
            JSONObject request = new JSONObject();
            request.put("type", "setBookmark");
            JSONObject requestData = new JSONObject();
            requestData.put("channel_id", channelId);
            requestData.put("uid", uid);
            requestData.put("cid", cid);
            requestData.put("bookmark_status", "1");
            request.put("data", requestData);
            requestJson = request.toString();
            Utils.logMessage("d", "request json", "==" + requestJson);
          }
          catch (Exception e)
          {
            logError(e, "btn_Inside_BookmarkSection");
          }
          Utils.startLoadDataTask(data, this, requestJson, "Community.aspx", 276, -1);
        }
        break;
      case com.cysaro.wipro.R.id.viewOnWebSection:
        // Clearing opened lets the same file be played again. openExternal is true on this path
        // only.
        opened = false;
        playPdf(true);
        break;
      case com.cysaro.wipro.R.id.sharePDFSection:
        try
        {
          if (fullyLoaded)
          {
            // When the file is loaded, existing and a regular file, it is attached to an email.
            // When pdfFile is set but no longer a file on disk, neither inner branch runs and
            // nothing is shown.
            if ((pdfFile != null) && ((pdfFile != null) && (pdfFile.exists()) && (pdfFile.isFile()))) {
              emailPdf(this, data.getTitle(), data.getInfo(), pdfFile);
            } else if ((pdfFile == null) || (pdfFile == null)) {
              Toast.makeText(this, getResources().getString(com.cysaro.wipro.R.string.pdf_not_fullyLoaded_wait), Toast.LENGTH_SHORT).show();
            }
          }
          else {
            Toast.makeText(this, getResources().getString(com.cysaro.wipro.R.string.pdf_not_fullyLoaded_wait), Toast.LENGTH_SHORT).show();
          }
        }
        catch (Exception e)
        {
          logError(e, "sharePDFSection");
        }
        break;
      case com.cysaro.wipro.R.id.worth_itSection:
        channelId = DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this);
        Utils.logMessage("d", "is fav==", "==" + data.isFav());
        // The current state comes from DownloadDatabase, not from data.isFav(). The stored like
        // count passed to setLikeStatus is data's count at the time of the tap.
        if (DownloadDatabase.getInstance().isLiked(cid))
        {
          likeImage.setImageResource(com.cysaro.wipro.R.drawable.detail_likes);
          data.setFav(false);
          likeAction = "decremented";
          DownloadDatabase.getInstance().setLikeStatus(data.getCid(), 0, (int)data.getLikes());
          Utils.startSubmitTask(this, data.getCid(), uid, channelId, "0", "setLike");
        }
        else
        {
          likeImage.setImageResource(com.cysaro.wipro.R.drawable.like_filled_red);
          data.setFav(true);
          likeAction = "incremented";
          DownloadDatabase.getInstance().setLikeStatus(data.getCid(), 1, (int)data.getLikes());
          Utils.startSubmitTask(this, data.getCid(), uid, channelId, "1", "setLike");
        }
        break;
      case com.cysaro.wipro.R.id.backSection:
        finishWithResult();
    }
  }

  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Same orientation rule as in findViews: landscape pins the content width, portrait fills the
    // parent.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      setContentWidth();
    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
  }

  public void onCreate(Bundle savedInstanceState)
  {
    // The launching intent is kept because setResultWithPosition later adds extras to this same
    // object.
    Intent intent = getIntent();
    super.onCreate(savedInstanceState);
    setContentView(com.cysaro.wipro.R.layout.pdf_viewer_screen);
    appVO = AppState.getInstance().getMetaVO().getApplicationVO();
    ActivityHelper.setup(this);
    AppSessionTracker.initialize(this);
    Utils.ensureMetaVo();
    try
    {
      receiver = new ActionReceiver();
      opened = false;
      if (intent.getExtras() != null)
      {
        // A missing or non-numeric position extra throws before data is assigned. The catch then
        // sees data as null and finishes the activity.
        position = Integer.parseInt(intent.getExtras().get("position").toString());
        Object uidExtra = intent.getExtras().get("uid");
        // Without a uid extra, the user id is looked up by device id.
        uid = (uidExtra != null) ? uidExtra.toString() : null;
        if (uid == null) {
          uid = DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext()));
        }
        intent.getExtras().getBoolean("search");
      }
      else
      {
        // Without extras, cid and position come from the default preferences. cid is replaced
        // below whenever data is available.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        cid = prefs.getString("cid", "n/a");
        position = prefs.getInt("position", -1);
        prefs.getBoolean("search", false);
      }
      data = AppState.getInstance().getCurrentData();
      channelId = DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this);
      // findViews reads data, so when AppState holds no current data the exception ends in the
      // catch, which finishes the screen.
      findViews();
      if (data != null)
      {
        cid = data.getCid();
        AppConfig.setCurrentContentId(cid);
        canEmail = data.isCan_email();
        String internalPath;
        // A saved item turns the download icon into the delete icon, in the color that matches the
        // header style.
        if (DownloadDatabase.getInstance().recordExists(cid, "saveToDownloads", "_cid"))
        {
          downloaded = true;
          if (appVO.getHeaderStyle().equalsIgnoreCase("DARK"))
          {
            downloadImage.setImageResource(com.cysaro.wipro.R.drawable.delete_white);
          }
          else
          {
            downloadImage.setImageResource(com.cysaro.wipro.R.drawable.delete);
          }
        }
        // Both candidate locations end in the same `/dhq/PDF/<cid>.pdf` path. playPdf checks them
        // in the same order, external first.
        String externalPath = AppConfig.storageDir + "/dhq/PDF/" + cid + ".pdf";
        File externalFile = new File(externalPath);
        internalPath = getFilesDir() + "/dhq/PDF/" + cid + ".pdf";
        File internalFile = new File(internalPath);
        // With no file anywhere, any stale downloading row is removed so startDownload creates a
        // fresh one. The encryption status for cid is reset to 0.
        if ((!externalFile.exists()) && (!internalFile.exists()))
        {
          DownloadDatabase.getInstance().deleteRecord(cid, "video_downloading_table", "_videocid");
          startDownload(data.getAudioUrl());
          showDownloadUi(false);
          setEncryptionStatus(0);
        }
        else
        {
          // A file on disk with stored progress below 100 is treated as a partial download and
          // resumed.
          progress = getDownloadProgress();
          if (progress == 100)
          {
            progressLayout.setVisibility(View.GONE);
            // Android 2.2/2.3 cannot render the PDF inline
            if ((Utils.getOsVersion().startsWith("2.3")) || (Utils.getOsVersion().startsWith("2.2")))
            {
              viewOnWebSection.setVisibility(View.VISIBLE);
              pdfView.setVisibility(View.GONE);
            }
            else
            {
              playPdf(false);
            }
          }
          else
          {
            startDownload(data.getAudioUrl());
            showDownloadUi(false);
          }
        }
        if (canEmail) {
          shareSection.setVisibility(View.VISIBLE);
        }
        // Reset so that sharing waits for onDecryptComplete.
        fullyLoaded = false;
      }
    }
    catch (Exception e)
    {
      logError(e, "onCreate");
      if (data == null) {
        finish();
      }
    }
  }

  /**
   * When a file was located by playPdf and the status is not 2, the crypto task runs with an empty
   * fromUser. When the status is 2 it is changed to 3, and onDecryptComplete turns a 3 into 1 and
   * starts the task again. With no file and any status other than 2, nothing is started.
   */
  public void onDestroy()
  {
    if ((pdfFile != null) && (getEncryptionStatus() != 2)) {
      startDecryptTask("");
    } else if (getEncryptionStatus() == 2) {
      setEncryptionStatus(3);
    }
    // Unregistering here, not in onPause, keeps broadcasts arriving while the screen is paused
    // behind the comments dialog or an external viewer.
    Utils.unregisterReceiverSafely(this, receiver);
    super.onDestroy();
  }

  public void onDismiss(DialogInterface dialog) {}

  public void onFileDownloadCancel() {}

  /**
   * The cid argument is not used. updateProgress and the task both work on the field cid.
   */
  public void onFileDownloadComplete(Integer result, Context context, String cid)
  {
    updateProgress();
    startDecryptTask("bi");
  }

  public void onFileDownloadStarted()
  {
    refreshDownloadState();
  }

  public void onPause()
  {
    Utils.sendAppTimeSpentOnScreenSleep(this);
    super.onPause();
  }

  public void onResume()
  {
    // The current content id is restored on each resume because onStop clears it for non-PDF data.
    AppConfig.setCurrentContentId(cid);
    registerActionReceiver();
    Utils.initAppTimer();
    pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
    Utils.onAppResumed(this, pauseResumePrefs);
    super.onResume();
  }

  public void onStart()
  {
    super.onStart();
    startTime = System.currentTimeMillis();
  }

  public void onStop()
  {
    // data is dereferenced here, and for PDF items the current content id is kept.
    if (!data.getType().equalsIgnoreCase("pdf")) {
      AppConfig.setCurrentContentId(null);
    }
    super.onStop();
  }

  /**
   * Updates the shared progress field as a side effect as well as returning it.
   */
  public int getDownloadProgress()
  {
    progress = DownloadDatabase.getInstance().getProgress(cid);
    return progress;
  }

  public final void findViews()
  {
    progressBar = ((ProgressBar)findViewById(com.cysaro.wipro.R.id.progressBar1));
    encryptProgressBar1 = ((ProgressBar)findViewById(com.cysaro.wipro.R.id.encryptDecryptProgressBar));
    progressText = ((TextView)findViewById(com.cysaro.wipro.R.id.txtProgressPercentage));
    topBarProgressText = ((TextView)findViewById(com.cysaro.wipro.R.id.txtTopbarProgressPercentage));
    contentStatsText = ((TextView)findViewById(com.cysaro.wipro.R.id.contentStats));
    viewOnWebText = ((TextView)findViewById(com.cysaro.wipro.R.id.txt_view_on_web));
    progressLayout = ((RelativeLayout)findViewById(com.cysaro.wipro.R.id.progressLayout));
    pdfView = ((PDFView)findViewById(com.cysaro.wipro.R.id.pdfview));
    ImageThumbLayout logoImage = (ImageThumbLayout)findViewById(com.cysaro.wipro.R.id.logo);
    backSection = ((RelativeLayout)findViewById(com.cysaro.wipro.R.id.backSection));
    viewOnWebSection = ((RelativeLayout)findViewById(com.cysaro.wipro.R.id.viewOnWebSection));
    commentSection = ((RelativeLayout)findViewById(com.cysaro.wipro.R.id.topbarCommentSection));
    worthItSection = ((RelativeLayout)findViewById(com.cysaro.wipro.R.id.worth_itSection));
    bookmarkSection = ((RelativeLayout)findViewById(com.cysaro.wipro.R.id.btn_Inside_BookmarkSection));
    shareSection = ((RelativeLayout)findViewById(com.cysaro.wipro.R.id.sharePDFSection));
    downloadSection = ((RelativeLayout)findViewById(com.cysaro.wipro.R.id.downloadSection));
    recommendSection = ((RelativeLayout)findViewById(com.cysaro.wipro.R.id.bottomRecommendSection));
    likeImage = ((ImageView)findViewById(com.cysaro.wipro.R.id.imgLike));
    bookmarkImage = ((ImageView)findViewById(com.cysaro.wipro.R.id.imgBookmark));
    downloadImage = ((ImageView)findViewById(com.cysaro.wipro.R.id.btnDownload));
    ImageView shareImage = (ImageView)findViewById(com.cysaro.wipro.R.id.inside_download);
    ImageView backImage = (ImageView)findViewById(com.cysaro.wipro.R.id.back);
    pageCountText = ((TextView)findViewById(com.cysaro.wipro.R.id.topbarPageCount));
    RelativeLayout topBar = (RelativeLayout)findViewById(com.cysaro.wipro.R.id.topBar);
    contentLayout = ((RelativeLayout)findViewById(com.cysaro.wipro.R.id.content_layout));
    topBarSection = ((RelativeLayout)findViewById(com.cysaro.wipro.R.id.topBarSection));
    // Landscape pins the content to the display width, portrait fills the parent.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      setContentWidth();
    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
    // The header color is stored without '#'. Null, empty or the text "null" keeps the layout's
    // background, and a malformed value makes parseColor throw into onCreate's catch.
    if ((appVO.getHeaderColor() != null) && (!appVO.getHeaderColor().equals("")) && (!appVO.getHeaderColor().equalsIgnoreCase("null"))) {
      topBar.setBackgroundColor(Color.parseColor("#" + appVO.getHeaderColor()));
    }
    if (appVO.getHeaderStyle().equalsIgnoreCase("DARK"))
    {
      backImage.setImageResource(com.cysaro.wipro.R.drawable.close_white);
      topBarProgressText.setTextColor(getResources().getColor(com.cysaro.wipro.R.color.white));
      pageCountText.setTextColor(getResources().getColor(com.cysaro.wipro.R.color.white));
      downloadImage.setImageResource(com.cysaro.wipro.R.drawable.download_white);
      shareImage.setImageResource(com.cysaro.wipro.R.drawable.share_feed_white);
    }
    else
    {
      topBarProgressText.setTextColor(getResources().getColor(com.cysaro.wipro.R.color.dgray));
    }
    // When social features are off, comments, like, bookmark and recommend are all hidden.
    if (!appVO.isAllowSocial())
    {
      commentSection.setVisibility(View.GONE);
      worthItSection.setVisibility(View.GONE);
      bookmarkSection.setVisibility(View.GONE);
      recommendSection.setVisibility(View.GONE);
    }
    else
    {
      commentSection.setVisibility(View.VISIBLE);
      worthItSection.setVisibility(View.VISIBLE);
      bookmarkSection.setVisibility(View.VISIBLE);
      recommendSection.setVisibility(View.VISIBLE);
    }
    // Recommend visibility is decided last, from data's flag alone, and overrides the social
    // setting above.
    if (!data.isCan_recommend()) {
      recommendSection.setVisibility(View.GONE);
    } else {
      recommendSection.setVisibility(View.VISIBLE);
    }
    applyTypefaces();
    setClickListeners();
    // Must run after the view lookups above, because it reads and resizes their layout params.
    alignTopBarButtons();
    // Loads the top-bar icon URL from the application meta, with the bundled logo shown until it
    // arrives or if it fails.
    DrawableTypeRequest<String> logoRequest = Glide.with(this).load(AppState.getInstance().getMetaVO().getApplicationVO().getTopBarIcon());
    logoRequest.placeholder(com.cysaro.wipro.R.drawable.topbar_logo);
    logoRequest.into(logoImage);
    // Runs last so the like and bookmark icons reflect DownloadDatabase and not data's defaults.
    updateLikeBookmarkState();
  }

  public boolean isPaused()
  {
    return DownloadDatabase.getInstance().isDownloadPaused(cid);
  }

  public boolean isResumable()
  {
    return DownloadDatabase.getInstance().isDownloadResumable(cid);
  }

  /**
   * Uses the current display width, so in landscape a 1920-pixel-wide display gives a content
   * layout 1920 pixels wide with full height.
   */
  public final void setContentWidth()
  {
    int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
    contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(displayWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
  }

  public final void registerActionReceiver()
  {
    IntentFilter filter = new IntentFilter();
    // Every action added here is handled in ActionReceiver.onReceive.
    filter.setPriority(1);
    filter.addAction("Start_Download");
    filter.addAction("Stop_Download");
    filter.addAction("action_progress_update");
    filter.addAction("open_pdf");
    filter.addAction("action_update_likes_views_on_list");
    filter.addAction("action_update_likes_views");
    filter.addAction("finish_all_activities_close_app");
    filter.addAction("action_bookmark_unsuccessful");
    filter.addAction("action_delete_content");
    filter.addAction("action_no_delete_content");
    filter.addAction("action_save_successfull");
    filter.addAction("action_save_unsuccessfull");
    filter.addAction("action_Delete_successfull");
    filter.addAction("action_Delete_unsuccessfull");
    Utils.registerLocalReceiver(this, filter, receiver);
  }

  /**
   * Makes the five top-bar sections square by copying the top bar's layout height into each width,
   * so a 56-pixel bar gives 56-pixel-wide sections. A MATCH_PARENT or WRAP_CONTENT height would be
   * copied as that negative constant.
   */
  public void alignTopBarButtons()
  {
    getWindowManager().getDefaultDisplay().getHeight();
    getWindowManager().getDefaultDisplay().getWidth();
    int topBarHeight = topBarSection.getLayoutParams().height;
    worthItSection.getLayoutParams().width = topBarHeight;
    bookmarkSection.getLayoutParams().width = topBarHeight;
    shareSection.getLayoutParams().width = topBarHeight;
    commentSection.getLayoutParams().width = topBarHeight;
    downloadSection.getLayoutParams().width = topBarHeight;
  }

  /**
   * Moves the shared like count by one according to the state in DownloadDatabase. For example, 10
   * likes with the item liked becomes 11, and becomes 9 when not liked. The icon change is posted
   * to the main thread because this runs from the receiver.
   */
  public final void updateLikesData()
  {
    try
    {
      if (DownloadDatabase.getInstance().isLiked(data.getCid()))
      {
        AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes() + 1L);
        data.setFav(true);
        mainHandler.post(new Runnable()
        {
          public void run()
          {
            likeImage.setImageResource(com.cysaro.wipro.R.drawable.like_filled_red);
          }
        });
      }
      else if (!DownloadDatabase.getInstance().isLiked(data.getCid()))
      {
        AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes() - 1L);
        data.setFav(false);
        mainHandler.post(new Runnable()
        {
          public void run()
          {
            likeImage.setImageResource(com.cysaro.wipro.R.drawable.detail_likes);
          }
        });
      }
    }
    catch (Exception e)
    {
      logError(e, "setLikesData");
    }
  }

  /**
   * Every section listed here is dispatched by onClick on its view id. viewOnWebSection only
   * appears on the inline-unsupported path.
   */
  public void setClickListeners()
  {
    ViewBinder.setOnClickListener(shareSection, this);
    ViewBinder.setOnClickListener(bookmarkSection, this);
    ViewBinder.setOnClickListener(worthItSection, this);
    ViewBinder.setOnClickListener(commentSection, this);
    ViewBinder.setOnClickListener(backSection, this);
    ViewBinder.setOnClickListener(viewOnWebSection, this);
    ViewBinder.setOnClickListener(downloadSection, this);
    ViewBinder.setOnClickListener(recommendSection, this);
  }

  public void applyTypefaces()
  {
    // Both fonts are loaded from assets each time. A missing asset throws into onCreate's catch.
    Typeface lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
    Typeface condensedBoldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
    progressText.setTypeface(lightTypeface);
    topBarProgressText.setTypeface(condensedBoldTypeface);
    pageCountText.setTypeface(lightTypeface);
    viewOnWebText.setTypeface(lightTypeface);
    contentStatsText.setTypeface(lightTypeface);
  }

  /**
   * Shows the progress views first, then fills them from the progress stored for cid.
   */
  public void refreshDownloadState()
  {
    showDownloadUi(false);
    setDownloadProgress(getDownloadProgress());
  }

  /**
   * A value of -1 updates the bars but keeps the old text. A value of 100 calls updateProgress,
   * which hides the progress views because 100 falls outside 0 to 99, and shows the stats text.
   * For example, 57 shows "57%" in both labels.
   */
  public final void setDownloadProgress(int percent)
  {
    progress = percent;
    progressBar.setProgress(percent);
    progressBar.setSecondaryProgress(0);
    if (percent != -1)
    {
      progressText.setText(percent + "%");
      topBarProgressText.setText(percent + "%");
    }
    if (percent == 100)
    {
      updateProgress();
      contentStatsText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Adds the position and the current like count, both as strings, to the launching intent and
   * returns it as the result.
   */
  public final void setResultWithPosition(int resultCode)
  {
    Intent intent = getIntent();
    intent.putExtra("listItemPos", "" + position);
    intent.putExtra("likesCount", "" + AppState.getInstance().getCurrentData().getLikes());
    setResult(resultCode, intent);
  }

  /**
   * The download row is created only once per cid, with progress "-1". Its date is formatted and
   * parsed back, so it is stored at whole-second precision.
   */
  public void startDownload(String url)
  {
    try
    {
      if (Utils.canUseSeamlessData(this))
      {
        if (!DownloadDatabase.getInstance().recordExists(cid, "video_downloading_table", "_videocid"))
        {
          DownloadDatabase.getInstance().saveContent(data);
          data.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

          java.util.Date content_downloaddate = new java.util.Date(Utils.parseDateToMillis(data.getContent_downloaddate()));
          DownloadDatabase.getInstance().saveDownloadEntry(cid, "-1", "true", url, content_downloaddate.getTime());
        }
        // Runs whether the row was just created or already existed, so a partial download resumes.
        startDownloadTask(url);
        showDownloadUi(false);
      }
      else
      {
        DialogHelper.showDialog(this, getResources().getString(com.cysaro.wipro.R.string.systemmessage), getResources().getString(com.cysaro.wipro.R.string.no_connectivity), 11, 0, false, "");
      }
    }
    catch (Exception e)
    {
      logError(e, "startDownload");
    }
  }

  /**
   * The cid may be null when the broadcast bundle was missing, and it is passed on as is. Both the
   * download row and the data row are removed before the download manager is told.
   */
  public final void deleteContent(String cid)
  {
    downloaded = false;
    DownloadDatabase.getInstance().deleteDownload(cid);
    DownloadDatabase.getInstance().deleteRecord(cid, "data", "_cid");
    Bundle bundle = new Bundle();
    bundle.putString("cidToDelete", cid);
    Utils.broadcastAction("Update_DownloadMAnager_after_delete_content", this, bundle);
    mainHandler.post(new Runnable()
    {
      public void run()
      {
        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
          downloadImage.setImageResource(com.cysaro.wipro.R.drawable.download_white);
        } else {
          downloadImage.setImageResource(com.cysaro.wipro.R.drawable.downloads);
        }
      }
    });
    // For PDF items the running transfer is also stopped silently, and the progress views give way
    // to the download button.
    if (data.getType().equalsIgnoreCase("pdf"))
    {
      SharedPreferences prefs = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
      DownloadManagerView downloadManagerView = new DownloadManagerView(this, prefs);
      downloadManagerView.stopDownloadSilently(data, true);
      progressLayout.setVisibility(View.GONE);
      topBarProgressText.setVisibility(View.GONE);
      downloadImage.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The encryption status is read when the task is created, so a status changed afterwards is not
   * seen by this run.
   */
  public void startDecryptTask(String fromUser)
  {
    PdfCryptoTask cryptoTask = new PdfCryptoTask(canEmail, cid, data, this, getEncryptionStatus(), fromUser);
    TaskExecutor.getInstance().getExecutor().execute(cryptoTask);
  }

  /**
   * Touches views directly, so callers must invoke it on the main thread. The file is shown only
   * when this screen or the comments dialog is on top, so a late result does not open a viewer
   * over another screen.
   */
  public void onDecryptComplete(boolean openExternal)
  {
    try
    {
      String topActivity = Utils.getTopActivityClassName(this);
      if ((topActivity.equalsIgnoreCase(PdfViewerScreen.class.getName())) || (topActivity.equalsIgnoreCase(CommentsDialogThemeActivity.class.getName())))
      {
        if (openExternal) {
          openPdfWithViewer(Uri.fromFile(pdfFile));
        } else {
          viewPdf(pdfFile);
        }
        fullyLoaded = true;
      }
      if (contentStatsText.getVisibility() == View.VISIBLE)
      {
        HeightAnimation collapseAnimation = new HeightAnimation(contentStatsText, 700, HeightAnimation.COLLAPSE);
        collapseAnimation.setTargetHeight(contentStatsText.getHeight());
        contentStatsText.startAnimation(collapseAnimation);
      }
    }
    catch (Exception e)
    {
      logError(e, "DecryptPDFTask:onPost");
    }
    // A status of 3 (set by onDestroy while at 2) becomes 1 and starts the crypto task again with
    // "bi". Any other status becomes 0.
    if (getEncryptionStatus() == 3)
    {
      setEncryptionStatus(1);
      startDecryptTask("bi");
    }
    else
    {
      setEncryptionStatus(0);
    }
    encryptProgressBar1.setVisibility(View.GONE);
    contentStatsText.setVisibility(View.GONE);
  }

  /**
   * Needs mounted external storage even when only the internal copy exists. pdfFile is left
   * pointing at whichever path was tried last, which onDestroy then uses.
   */
  public final void playPdf(boolean openExternal)
  {
    try
    {
      if (Utils.isExternalStorageMounted())
      {
        String externalPath = AppConfig.storageDir + "/dhq/PDF/" + cid + ".pdf";
        pdfFile = new File(externalPath);
        if (pdfFile.exists())
        {
          // Status 1 shows the spinner and stats text early. decryptPdf shows them as well, so
          // both branches end in the same state.
          if (getEncryptionStatus() == 1)
          {
            encryptProgressBar1.setVisibility(View.VISIBLE);
            contentStatsText.setVisibility(View.VISIBLE);
            decryptPdf(pdfFile, externalPath, cid, openExternal);
          }
          else
          {
            decryptPdf(pdfFile, externalPath, cid, openExternal);
          }
        }
        else
        {
          String internalPath = getFilesDir() + "/dhq/PDF/" + cid + ".pdf";
          pdfFile = new File(internalPath);
          if (pdfFile.exists())
          {
            if (getEncryptionStatus() == 1)
            {
              encryptProgressBar1.setVisibility(View.VISIBLE);
              contentStatsText.setVisibility(View.VISIBLE);
              decryptPdf(pdfFile, internalPath, cid, openExternal);
            }
            else
            {
              decryptPdf(pdfFile, internalPath, cid, openExternal);
            }
          }
          else
          {
            // With no copy on disk, the downloading row is dropped so a later open starts a new
            // download. A dialog is shown and the internal path is logged.
            DownloadDatabase.getInstance().deleteRecord(cid, "video_downloading_table", "_videocid");
            DialogHelper.showDialog(this, getResources().getString(com.cysaro.wipro.R.string.content_cannot_open), getResources().getString(com.cysaro.wipro.R.string.content_deleted_by_user), 175, 0, false, "");
            Utils.logError(175, "URL " + internalPath + " Error:" + internalPath, AppState.getInstance().getDeviceId(this), this, null);
          }
        }
      }
      else {
        DialogHelper.showDialog(this, getResources().getString(com.cysaro.wipro.R.string.video_playing_error)
                , getResources().getString(com.cysaro.wipro.R.string.sdcard_removed)
                , 175
                , 0
                , false
                , "");
      }
    }
    catch (Exception e)
    {
      logError(e, "playPDFButtonPressed");
    }
  }

  /**
   * Reuses one Toast so a new message replaces the text instead of queueing. On the first call
   * toast is null, the call throws, and the catch creates it.
   */
  public final void showToast(String toastTxt)
  {
    try
    {
      toast.getView().isShown();
      toast.setText(toastTxt);
    }
    catch (Exception e)
    {
      toast = Toast.makeText(this, toastTxt, Toast.LENGTH_SHORT);
      logError(e, "showSingleToast");
    }
    toast.show();
  }

  /**
   * Text choice: a known percentage shows "% paused" when paused, a plain "%" when running or
   * starting, and "% queued" otherwise (the top bar is left unchanged in that case). With -1, it
   * shows queued when three or more downloads are active, else initializing.
   */
  public final void showDownloadUi(boolean asSecondary)
  {
    boolean paused = DownloadDatabase.getInstance().isDownloadPaused(cid);
    progressLayout.setVisibility(View.VISIBLE);
    topBarProgressText.setVisibility(View.VISIBLE);
    downloadImage.setVisibility(View.GONE);
    progressBar.setMax(100);
    progress = getDownloadProgress();
    // With asSecondary the bar shows progress as secondary. Primary is one step behind when
    // paused, else empty, e.g. 40 paused gives primary 39 and secondary 40. Without asSecondary the
    // primary shows the value and secondary is cleared.
    if (asSecondary)
    {
      progressBar.setSecondaryProgress(progress);
      if (paused) {
        progressBar.setProgress(progress - 1);
      } else {
        progressBar.setProgress(0);
      }
    }
    else
    {
      progressBar.setProgress(progress);
      progressBar.setSecondaryProgress(0);
    }
    if (progress != -1) {
      if (paused)
      {

        progressText.setText(progress + "% paused");
        topBarProgressText.setText(progress + "%");
      }
      else if ((DownloadCodes.isRunning(cid)) || (DownloadCodes.isStarting(cid)))
      {
        progressText.setText(progress + "%");
        topBarProgressText.setText(progress + "%");
      }
      else
      {

        progressText.setText(progress + "% " + getResources().getString(com.cysaro.wipro.R.string.queued));
      }
    } else if (countActiveDownloads() >= 3)
    {
      progressText.setText(getResources().getString(com.cysaro.wipro.R.string.queued));
    }
    else
    {
      progressText.setText(getResources().getString(com.cysaro.wipro.R.string.initializing_download));
    }
  }

  /**
   * commit writes synchronously, so the next getEncryptionStatus sees the value at once. Failures
   * are only logged.
   */
  public void setEncryptionStatus(int status)
  {
    try
    {
      encryptionPrefs = getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = encryptionPrefs.edit();
      editor.putInt(cid, status);
      editor.commit();
    }
    catch (Exception e)
    {
      logError(e, "setFileEncryptionStatusInSharedPrefs");
    }
  }

  /**
   * Resumes from the progress stored for cid. Without data access nothing starts and no message is
   * shown.
   */
  public void startDownloadTask(String url)
  {
    if (Utils.canUseSeamlessData(this)) {
      new VideoDownloadManager(this).startDownload(this, cid, DownloadDatabase.getInstance().getProgress(cid), url, data, 3);
    }
  }

  public final void viewPdf(File pdfFile)
  {
    try
    {
      if ((pdfFile.exists()) && (pdfFile.isFile()))
      {
        try
        {
          pdfView.setBackgroundColor(getResources().getColor(com.cysaro.wipro.R.color.gray_view_on_web));
          // The first page is 0, pages are spaced by 10, and scrolling is vertical with a scroll
          // handle and double-tap zoom.
          PDFView.Configurator configurator = pdfView.fromFile(pdfFile);
          configurator.defaultPage(0);
          configurator.spacing(10);
          configurator.scrollHandle(new DefaultScrollHandle(this));
          configurator.enableSwipe(true);
          configurator.swipeHorizontal(false);
          configurator.enableDoubletap(true);
          configurator.onLoad(new OnLoadCompleteListener()
          {
            public void loadComplete(int pageCount)
            {
              pageCountText.setText("1/" + pageCount);
              // The view is reported once the document loads, with the time since onStart.
              Utils.sendContentAccessed(PdfViewerScreen.this, ContentViewTracker.getInstance().buildViewLog(cid, data, 0, PdfViewerScreen.this, startTime));
            }
          });
          configurator.onPageChange(new OnPageChangeListener()
          {
            public void onPageChanged(int page, int pageCount)
            {
              // page is zero-based, so page 0 of 12 shows "1/12".
              pageCountText.setText(page + 1 + "/" + pageCount);
            }
          });
          configurator.onError(new OnErrorListener()
          {
            public void onError(Throwable error)
            {
              // A load failure drops the downloading row and downloads again using the URL stored
              // in DownloadDatabase, not data's.
              DownloadDatabase.getInstance().deleteRecord(cid, "video_downloading_table", "_videocid");
              DataVO vo = DownloadDatabase.getInstance().getDataVO(cid);
              startDownload(vo.getAudioUrl());
            }
          });
          configurator.load();
        }
        catch (OutOfMemoryError outOfMemoryError)
        {
          // Errors from configuring or loading the viewer are shown as a toast with the error text
          // instead of closing the screen.
          Toast.makeText(this, getResources().getString(com.cysaro.wipro.R.string.error_outOf_memory) + outOfMemoryError.toString(), Toast.LENGTH_LONG).show();
        }
        catch (NoSuchFieldError noSuchFieldError)
        {
          Toast.makeText(this, getResources().getString(com.cysaro.wipro.R.string.opening_file_problem) + noSuchFieldError.toString(), Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
          Toast.makeText(this, getResources().getString(com.cysaro.wipro.R.string.opening_file_problem) + e.toString(), Toast.LENGTH_LONG).show();
        }
      }
      else {
        Toast.makeText(this, getResources().getString(com.cysaro.wipro.R.string.file_not_available), Toast.LENGTH_SHORT).show();
      }
      // Runs even when the file was missing, so the item is marked viewed and timestamped either
      // way.
      DownloadDatabase.getInstance().markViewed(cid, data);
      // The old-PDF clean-up removes the file two days after this view.
      getSharedPreferences("delete_pdf_info_pref", Context.MODE_PRIVATE).edit().putString(cid, ApiClient.currentTimestamp(this)).apply();
    }
    catch (Exception e)
    {
      logError(e, "viewPdf");
    }
  }

  public final void openCommentsDialog(boolean fromNotification, String notificationType)
  {
    try
    {
      Intent intent = new Intent(this, CommentsDialogThemeActivity.class);
      // The uid is refreshed from DownloadDatabase before launching, replacing any value taken
      // from the intent.
      uid = DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(this));
      intent.putExtra("uid", uid);
      // Falls back to AppState's current cid when data's cid is empty.
      if (!data.getCid().equals("")) {
        intent.putExtra("cid", data.getCid());
      } else {
        intent.putExtra("cid", AppState.getInstance().getCurrentCid());
      }
      intent.putExtra("channel_id", channelId);
      intent.putExtra("likesCount", "" + data.getLikes());
      intent.putExtra("commentsCount", "" + data.getComments());
      intent.putExtra("listItemPosition", "" + position);
      if (fromNotification) {
        intent.putExtra("fromNotifications", true);
      } else {
        intent.putExtra("fromNotifications", false);
      }
      // Only COMMENT_KF and LIKE_KF are passed on. Any other type is sent as an empty string.
      if (notificationType.equals("COMMENT_KF")) {
        intent.putExtra("notificationType", "COMMENT_KF");
      } else if (notificationType.equals("LIKE_KF")) {
        intent.putExtra("notificationType", "LIKE_KF");
      } else {
        intent.putExtra("notificationType", "");
      }
      // A new task is needed when the app is not marked running, and a separate task when the main
      // screen is not open.
      if (!AppState.getInstance().isAppRunning()) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      if (!AppState.getInstance().isMainScreenOpen()) {
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      }
      startActivityForResult(intent, 20);
    }
    catch (Exception e)
    {
      logError(e, "openCommnetsDialog");
    }
  }

  public final void openPdfWithViewer(Uri uri)
  {
    // The file is passed as a file URI with the PDF MIME type.
    Intent intent = new Intent("android.intent.action.VIEW");
    intent.setDataAndType(uri, "application/pdf");
    try
    {
      startActivityForResult(intent, 103);
      // The view is recorded only when a viewer was found. Otherwise the exception skips these two
      // lines.
      DownloadDatabase.getInstance().markViewed(cid, data);
      Utils.sendContentAccessed(this, ContentViewTracker.getInstance().buildViewLog(cid, data, 0, this, startTime));
    }
    catch (ActivityNotFoundException activityNotFoundException)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getResources().getString(com.cysaro.wipro.R.string.no_pdfreader_found));
      builder.setMessage(getResources().getString(com.cysaro.wipro.R.string.download_market));
      // Both buttons finish the screen. Yes first tries a store-app link and falls back to the
      // store's web page when no app can take it.
      builder.setPositiveButton(getResources().getString(com.cysaro.wipro.R.string.yes), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          Intent marketIntent = new Intent("android.intent.action.VIEW");
          try
          {
            marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
            startActivity(marketIntent);
          }
          catch (Exception e)
          {
            PdfViewerScreen.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader")));
          }
          finish();
        }
      });
      builder.setNegativeButton(getResources().getString(com.cysaro.wipro.R.string.no_thanks), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          finish();
        }
      });
      AlertDialog alertDialog = builder.create();
      alertDialog.show();
      logError(activityNotFoundException, "viewPdf");
    }
  }

  /**
   * Called with 0 and 1 after a successful save. With no downloading row, a download entry is
   * added for PDF items that have a usable URL, neither empty nor "NA", and the content is saved.
   * With a row, that row is rewritten as progress "100" and "false" with the current time.
   */
  public final void saveDownloadRecord(long downloadedBytes, long totalBytes)
  {
    data.setContent_downloaddate(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
    DownloadDatabase.getInstance().saveDownload(AppState.getInstance().getCurrentCid(), data, downloadedBytes, totalBytes);
    if (!DownloadDatabase.getInstance().recordExists(cid, "video_downloading_table", "_videocid"))
    {
      if ((!data.getAudioUrl().equals("")) && (!data.getAudioUrl().equalsIgnoreCase("NA")) && (data.getType().equalsIgnoreCase("pdf")))
      {
        DownloadDatabase.getInstance().addDownload(data.getCid(), "-1", "true", data.getContentUrl());
      }
      DownloadDatabase.getInstance().saveContent(data);
    }
    else
    {
      java.util.Date downloadDate = new java.util.Date(Utils.parseDateToMillis(Utils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")));
      DownloadDatabase.getInstance().saveDownloadEntry(cid, "100", "false", "", downloadDate.getTime());
    }
  }

  public void decryptPdf(File pdfFile, String path, String cid, boolean openExternal)
  {
    // The spinner and stats text stay visible until onDecryptComplete hides them.
    encryptProgressBar1.setVisibility(View.VISIBLE);
    contentStatsText.setVisibility(View.VISIBLE);
    DecryptPdfTask task = new DecryptPdfTask(pdfFile, path, cid, openExternal, this, canEmail, data.getAudioUrl());
    TaskExecutor.getInstance().getExecutor().execute(task);
  }

  public void emailPdf(Context context, String title, String info, File pdfFile)
  {
    try
    {
      // FileProvider needs a provider with this authority in the manifest whose paths cover the
      // file's directory, or getUriForFile throws into the catch.
      Uri fileUri = FileProvider.getUriForFile(context, "com.cysaro.wipro.fileprovider", pdfFile);
      // The HTML signature is turned into plain text, so its line breaks become newlines and no
      // tags reach the mail body.
      SpannableString signature = new SpannableString(Html.fromHtml("<br/><br/>Thanks and Regards<br/><br/>" + AppState.getInstance().getMetaVO().getUserVO().getName() + "<br/>" + AppState.getInstance().getMetaVO().getUserVO().getEmailID()));
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("message/rfc822");
      // A null title or the text "null" gives an empty subject.
      if ((title != null) && (!title.equalsIgnoreCase("null"))) {
        intent.putExtra("android.intent.extra.SUBJECT", Utils.decodeUnicodeEscapes(title));
      } else {
        intent.putExtra("android.intent.extra.SUBJECT", "");
      }
      intent.putExtra("android.intent.extra.TEXT", Utils.decodeUnicodeEscapes(signature.toString()));
      intent.putExtra("android.intent.extra.STREAM", fileUri);
      startActivityForResult(intent, 20);
    }
    catch (Exception e)
    {
      Utils.logException(e, "invokeEmailClient", "PDFViewer");
    }
  }

  public void logError(Exception e, String methodName)
  {
    Utils.logException(e, methodName, "PdfViewerScreen");
  }

  /**
   * An inner class, so it reads and changes the activity's fields directly.
   */
  public class ActionReceiver
    extends BroadcastReceiver
  {
    public ActionReceiver() {}

    public void onReceive(Context context, final Intent intent)
    {
      try
      {
        // Download and open actions are checked in this first chain. A separate chain below
        // handles the rest, and each action matches at most one branch.
        if (intent.getAction().equals("Start_Download"))
        {
          refreshDownloadState();
        }
        else if (intent.getAction().equals("action_progress_update"))
        {
          runOnUiThread(new Runnable()
          {
            public void run()
            {
              // The percentage sits inside a nested "bundle" extra under the action's own name. It
              // is applied on the UI thread because setDownloadProgress updates views.
              setDownloadProgress(intent.getExtras().getBundle("bundle").getInt("action_progress_update"));
            }
          });
        }
        else if (intent.getAction().equals("Stop_Download"))
        {
          updateProgress();
        }
        else if (intent.getAction().equals("open_pdf"))
        {
          String topActivity = Utils.getTopActivityClassName(PdfViewerScreen.this);
          // Opening is skipped unless this screen or the comments dialog is on top.
          if ((topActivity.equalsIgnoreCase(PdfViewerScreen.class.getName())) || (topActivity.equalsIgnoreCase(CommentsDialogThemeActivity.class.getName())))
          {
            if (!opened) {
              if ((Utils.getOsVersion().startsWith("2.3")) || (Utils.getOsVersion().startsWith("2.2")))
              {
                runOnUiThread( new Runnable()
                {
                  public void run()
                  {
                    viewOnWebSection.setVisibility(View.VISIBLE);
                    pdfView.setVisibility(View.GONE);
                  }
                });
              }
              else
              {
                // opened is set before playing so repeated open_pdf broadcasts do nothing. Status
                // 1 makes playPdf show the spinner at once.
                opened = true;
                setEncryptionStatus(1);
                playPdf(false);
              }
            }
          }
        }
        if (intent.getAction().equals("action_update_likes_views_on_list"))
        {
          updateLikesData();
        }
        else if (intent.getAction().equals("action_update_likes_views"))
        {
          // Replaces the shared like count with the broadcast value, which setResultWithPosition
          // later returns.
          AppState.getInstance().getCurrentData().setLikes(intent.getExtras().getBundle("bundle").getInt("like_count"));
        }
        else if (intent.getAction().equals("finish_all_activities_close_app"))
        {
          finish();
        }
        else if (intent.getAction().equals("action_bookmark_unsuccessful"))
        {
          // Only itemPosition -1, the value this screen's bookmark request passes, is rolled back.
          // The stored state is flipped, undoing the earlier optimistic change.
          if (intent.getExtras().getBundle("bundle").getInt("itemPosition") == -1) {
            runOnUiThread(new Runnable()
            {
              public void run()
              {
                if (DownloadDatabase.getInstance().isBookmarked(cid))
                {
                  DownloadDatabase.getInstance().setBookmarked(cid, 0);
                  bookmarkImage.setImageResource(com.cysaro.wipro.R.drawable.list_bookmark);
                  data.setBookMarked(false);
                }
                else
                {
                  DownloadDatabase.getInstance().setBookmarked(cid, 1);
                  bookmarkImage.setImageResource(com.cysaro.wipro.R.drawable.bookmark_filled_blue);
                  data.setBookMarked(true);
                }
              }
            });
          }
        }
        else if (intent.getAction().equals("action_delete_content"))
        {
          // The static flag on VideoPlayerScreen must allow deletion. It is cleared right after
          // the request is sent, so one permission sends one request.
          if (VideoPlayerScreen.deleteAllowed)
          {
            setEncryptionStatus(0);
            String deleteRequestJson = Utils.buildDownloadDeleteJson(PdfViewerScreen.this, cid);
            Utils.startApiTask(PdfViewerScreen.this, "downloadContentDelete", deleteRequestJson, "ContentDownload.aspx", 276);
            VideoPlayerScreen.deleteAllowed = false;
          }
        }
        else if (intent.getAction().equals("action_no_delete_content"))
        {
          mainHandler.post(new Runnable()
          {
            public void run()
            {
              // The file stays saved, so the delete icon is kept in the header's color.
              if (appVO.getHeaderStyle().equalsIgnoreCase("DARK")) {
                downloadImage.setImageResource(com.cysaro.wipro.R.drawable.delete_white);
              } else {
                downloadImage.setImageResource(com.cysaro.wipro.R.drawable.delete);
              }
            }
          });
        }
        else if (intent.getAction().equals("action_Delete_successfull"))
        {
          Bundle bundle = intent.getExtras().getBundle("bundle");
          String cidToDelete = null;
          if (bundle != null) {
            cidToDelete = bundle.getString("cidToDelete");
          }
          // Resets local state even when no cid came with the broadcast.
          deleteContent(cidToDelete);
        }
        else if (intent.getAction().equals("action_Delete_unsuccessfull"))
        {
          showToast(getResources().getString(com.cysaro.wipro.R.string.Message_Content_not_deleted));
        }
        else if (intent.getAction().equals("action_save_successfull"))
        {
          intent.getExtras().getBundle("bundle");
          // Called with 0 downloaded and 1 total bytes.
          saveDownloadRecord(0L, 1L);
          mainHandler.post(new Runnable()
          {
            public void run()
            {
              if (appVO.getHeaderStyle().equalsIgnoreCase("DARK"))
              {
                downloadImage.setImageResource(com.cysaro.wipro.R.drawable.delete_white);
              }
              else
              {
                downloadImage.setImageResource(com.cysaro.wipro.R.drawable.delete);
              }
              // The saved dialog appears only on the first save while the screen is open, because
              // downloaded is set right after it.
              if (!downloaded)
              {
                DialogHelper.showDialog(PdfViewerScreen.this, getResources().getString(com.cysaro.wipro.R.string.saved_title), getResources().getString(com.cysaro.wipro.R.string.saved_message), 11, 0, false, "");
                downloaded = true;
              }
            }
          });
          DownloadDatabase.getInstance().setSaved(AppState.getInstance().getCurrentCid(), 1L);
        }
        else if (intent.getAction().equals("action_save_unsuccessfull"))
        {
          showToast(getResources().getString(com.cysaro.wipro.R.string.Message_content_not_saved));
        }
      }
      catch (Exception e)
      {
        logError(e, "onReceive");
      }
    }
  }
}
