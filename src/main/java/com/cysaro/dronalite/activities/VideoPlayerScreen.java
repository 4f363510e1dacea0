/*
 * Shows one content item on a detail screen and plays its video or audio. The screen reads the
 * current item id from the "cidInfoPref" preferences, marks whether a downloaded or cached copy
 * exists, then fetches the full record in ContentLoadTask and redraws from it; if the server gives
 * nothing, it falls back to the local copy. Downloaded video opens in VideoPlayerDialog, streamed
 * video plays inline in a full-screen CustomVideoView once StreamUrlTask has resolved a URL, and
 * audio plays through the bound MediaPlayerService, whose position drives a seek bar. Likes,
 * bookmarks, downloads and deletions are kept in DownloadDatabase and refreshed by local
 * broadcasts handled in ActionReceiver. State is shared through fields such as contentId,
 * currentData, isDownloaded and hasCachedData and through the AppState singleton, so bindViews
 * must run before any task, receiver or service callback touches a view.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.CustomVideoView;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MyCustomListView;
import com.cysaro.dronalite.custom.TapAwareRelativeLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.MediaPlayerService;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.wipro.R;

import dhq__.common.ActivityHelper;
import dhq__.core.AppState;
import dhq__.common.DialogHelper;
import app.core.DownloadCodes;
import dhq__.app.OrientationHelper;
import app.config.AppConfig;
import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;
import dhq__.dialogs.ChoiceDialogBuilder;
import app.download.VideoDownloadManager;
import app.player.dialog.DownloadManagerView;
import app.player.dialog.QualityDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import app.callback.DownloadCallback;
import dhq__.listener.FileDownloadListener;
import dhq__.listeners.ScrollPositionListener;
import app.net.ApiClient;
import androidx.core.app.NotificationCompat;
import app.ui.ViewBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class VideoPlayerScreen extends AbstractAppPauseActivity implements View.OnClickListener, DownloadCallback, DialogInterface.OnDismissListener, FileDownloadListener {

    /**
     * Static, so it is shared by every instance of this screen. onCreate sets it to true, and
     * ActionReceiver clears it after sending one delete request, so repeated action_delete_content
     * broadcasts send only one request until onCreate runs again.
     */
    public static boolean deleteAllowed = true;
    public RelativeLayout gotItSection;
    public CustomVideoView videoView;
    public RelativeLayout bookmarkSection;
    public SeekBar audiolay_seekBar;
    public RelativeLayout likeSection;
    public WebView descriptionWebView;
    public RelativeLayout shareSection;
    public EditText title;
    public RelativeLayout viewOnWebSection;
    public ImageView play;
    public RelativeLayout topBar;
    public Dialog filterDialog;
    public RelativeLayout topBarSection;
    public ProgressBar progressBar;
    public RelativeLayout progressLayout;
    public MyCustomListView scrollList;
    public RelativeLayout backSection;
    public ImageThumbLayout video_image;
    public RelativeLayout bottomBarSection;
    public ImageThumbLayout raArticle_Logo;
    public RelativeLayout hoursAgoSection;
    public RelativeLayout recommendSection;
    public RelativeLayout videoViewContainer;
    /**
     * Row from the downloads table, read in onCreate and again in loadDataFromDB; its getCidFromDB
     * is compared with contentId to tell whether this item was downloaded.
     */
    public LongJsonVODownloadsDb downloadsDbVo;
    public RelativeLayout audiolayout;
    /**
     * Most recent record parsed from the server or read from the database. applyContentData copies
     * it into currentData, and ContentLoadTask checks its cid to decide between the server data
     * and the local fallback.
     */
    public DataVO loadedData;
    public ApiClient apiClient;
    /**
     * Created in onCreate, registered in onResume through registerActionReceiver and unregistered
     * in onDestroy.
     */
    public ActionReceiver actionReceiver;
    public RelativeLayout playAudioButtonSection;
    /**
     * Null until onServiceConnected runs, so callers such as toggleAudioPlayback and
     * startProgressUpdates may only run after a bind has completed; stopAudio checks it for null
     * first.
     */
    public MediaPlayerService playerService;
    public RelativeLayout stopAudioButtonSection;
    /**
     * Holds the latest seek bar update; updateSeekBarProgress replaces it on every pass, so
     * onDestroy removes only the one still waiting in the handler.
     */
    public Runnable progressRunnable;
    public RelativeLayout youMightSection;
    public RelativeLayout youMightBackground;
    public RelativeLayout contentLayout;
    public TapAwareRelativeLayout tapLayout;
    public ContentLoadTask contentTask;
    public TextView recommendText;
    public TextView viewOnWebText;
    /**
     * Last download progress read from DownloadDatabase: 0 to 100, with -1 treated by
     * updateDownloadViews and updateProgressBar as having no percentage to show.
     */
    public int downloadPercent;
    public TextView durationText;
    /**
     * Height of the top bar from its layout params; bindViews uses it as the top margin of the
     * video views, the width of each square header button and half the bottom bar height.
     */
    public int headerHeight;
    public TextView description;
    public TextView commentsText;
    public TextView progressPercent;
    public TextView hoursAgoText;
    public TextView sourceUrl;
    public TextView buffering;
    public String userId;
    public TextView audioBuffering;
    public TextView progText;
    public TextView audioDuration;
    /**
     * Set by startAudioPlayback to the file path or URL handed to the service. A non-null value
     * with a running service makes playOrBufferAudio toggle the current playback instead of
     * starting over.
     */
    public String audioPath = null;
    public TextView audioBackgroundText;
    public String channelId;
    public TextView downloadDescriptionText;
    public TextView gotItText;
    public String upNextCid;
    public TextView topBarProgressText;
    public String upNextTitle;
    public TextView youMightText;
    public TextView txtYouMight;
    /**
     * Read from preferences with a default of true and written back in savePlaybackState.
     */
    public boolean fromSearch;
    public TextView mins;
    /**
     * When true, openInteraction marks the item at itemPosition in the content map as viewed
     * instead of the current item.
     */
    public boolean cascadeQuiz;
    public TextView type;
    public ImageView bookmarkIcon;
    public ImageView likeIcon;
    public ImageView downloadIcon;
    public RelativeLayout playButtonSection;
    public ImageView descriptionEndPoint;
    /**
     * Result of the cellular-download check made on each tap of the download button; false means a
     * new download needs Wi-Fi.
     */
    public boolean downloadAllowed;
    public RelativeLayout video_layout;
    public ImageView videoFullScreen;
    public MediaController mediaController;
    public RelativeLayout progressDotsLay;
    public ImageView playPause;
    public RelativeLayout videoimage_layout;
    public ImageView newPlayAudio;
    public SharedPreferences pauseResumePrefs;
    public RelativeLayout downloadSection;
    public ImageView imgClose;
    /**
     * Opened in onResume and passed to Utils.isDownloadOnCellularAllowed when the download button
     * is tapped, so it is null before the first onResume.
     */
    public SharedPreferences downloadPrefs;
    public RelativeLayout openWebSection;
    public ImageView commentBackgroundIcon;
    /**
     * Reused by showToast so a new message replaces the text of the one already shown.
     */
    public Toast toast;
    public RelativeLayout sourceUrlSection;
    public ImageView backIcon;
    public RelativeLayout commentSection;
    public GifImageView vsn_progressBar;
    public AppVO appInfo;
    public RelativeLayout overlaySection;
    public ProgressBar contentProgressBar;
    /**
     * Item currently on screen; starts as an empty DataVO and is replaced by applyContentData,
     * which also publishes it to AppState.
     */
    public DataVO currentData = new DataVO();
    /**
     * Filled by UpNextContentTask and shown by setUpNextItem; the "you might be interested" tap
     * opens it.
     */
    public DataVO upNextData = new DataVO();
    /**
     * Created with the activity, so runnables posted to it run on the main thread; it carries the
     * seek bar updates and several icon changes.
     */
    public Handler handler = new Handler();
    /**
     * Position of this item in the calling list, or -1 when no position was stored.
     */
    public int itemPosition = -1;
    public int upNextPosition = -1;
    /**
     * Video position in milliseconds saved by pauseVideo; progressLoop compares the player's
     * position with it to tell when playback has moved on.
     */
    public int savedPosition = 0;
    /**
     * downloadedSize and totalSize are only reset to 0 and 1 before saveDownload, so a saved
     * record starts with those sizes.
     */
    public long downloadedSize = 0L;
    public long totalSize = 0L;
    public String contentId = "";
    /**
     * Read from preferences; "COMMENT_KF" or "LIKE_KF" makes onCreate open the comments screen
     * straight away.
     */
    public String notificationType = "";
    /**
     * Empty until the like button is tapped; any other value makes setLikeResult report result 11
     * when the screen closes.
     */
    public String likeAction = "";
    /**
     * Set to "switchedFromDownloads" after a save or a switch to the downloaded state and to
     * "switchedFromDelete" after deleteContent; onContentSaved and deleteContent derive
     * isDownloaded from it.
     */
    public String downloadSwitchState = "";
    /**
     * Tracks whether serviceConnection is bound so unbindPlayerService calls unbindService only
     * once per bind.
     */
    public boolean serviceBound = false;
    /**
     * hasCachedData is true when a downloaded or cached copy exists; together with isDownloaded it
     * decides whether network errors are shown and whether ContentLoadTask falls back to
     * loadDataFromDB.
     */
    public boolean hasCachedData = false;
    public boolean isDownloaded = false;
    /**
     * Lets playOrDownloadVideo tell a first tap, which shows the video or audio choice, from a
     * later one, which binds to the running service; also set before autoplay.
     */
    public boolean resumePending = false;
    /**
     * Written on the main thread by the check progressLoop posts, and read by the progress thread
     * to know when to stop.
     */
    public boolean progressStopped = false;
    public String positionPrefKey = "currpos";
    /**
     * Stream address from StreamUrlTask; while empty, choosing video in showPlayChoiceDialog
     * starts a new StreamUrlTask.
     */
    public String streamUrl = "";
    /**
     * Last known inline video position in milliseconds; finishPlayback turns it into watched
     * seconds and resets it to 0.
     */
    public int lastPosition = 0;

    /**
     * Decides what happens once the audio service is bound, depending on whether the service is
     * busy with this item or another one and on the AppState autoplay flag.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            serviceBound = true;
            MediaPlayerService.LocalBinder localBinder = (MediaPlayerService.LocalBinder) binder;
            playerService = localBinder.getService();
            // A service that is playing, or paused partway, on this same item needs the seek bar
            // and icon wired up again.
            if ((playerService.isPlaying() || playerService.getCurrentPosition() > 0)
                    && playerService.getCid().equalsIgnoreCase(contentId)) {
                initAudioProgress();
            }
            // With autoplay on and the service holding another item, the binding is dropped and
            // the user chooses between video and audio for this item.
            if (!playerService.getCid().equalsIgnoreCase(contentId) && AppState.getInstance().isAutoPlay()) {
                unbindPlayerService();
                showPlayChoiceDialog();
            } else if (!playerService.isPlaying()) {
                if (AppState.getInstance().isAutoPlay()) {
                    toggleAudioPlayback();
                }
            } else if (!playerService.getCid().equalsIgnoreCase(contentId)
                    && playerService.isPlaying() && resumePending) {
                playOrBufferAudio();
            }
            // The audio bar replaces the play button only when the service holds this item.
            if (playerService.getCid().equalsIgnoreCase(contentId)) {
                audiolayout.setVisibility(View.VISIBLE);
                playButtonSection.setVisibility(View.GONE);
            }
            // Autoplay is a one-shot request: after the first bind it is cleared so later binds do
            // not start playback on their own.
            AppState.getInstance().setAutoPlay(false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Body of progressThread, started from the prepared listener in playStreamUrl and interrupted
     * by onDestroy or by the next prepared callback.
     */
    public Runnable progressLoop;
    private Thread progressThread;

    /**
     * Builds progressLoop here; the runnable reads videoView, buffering and savedPosition only
     * when it runs, after bindViews has set them.
     */
    public VideoPlayerScreen() {
        new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        };
        // Waits until the stream starts and hides the buffering text once playback moves
        progressLoop = new Runnable() {

            @Override
            public void run() {
                try {
                    // While the position is still 0 the thread sleeps 250 ms per pass. Once the
                    // video has moved, each pass posts a check to the UI thread, and the thread
                    // returns on the pass after a posted check has set progressStopped.
                    while (!Thread.currentThread().isInterrupted()) {
                        if (videoView.getCurrentPosition() != 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Playback counts as started when the video is playing past
                                    // savedPosition or sits more than 2 ms behind it, as after
                                    // seeking backwards. Example: savedPosition 5000 and position
                                    // 5200 while playing hides the text; position 4000 also
                                    // passes, since 4000 is below 4998.
                                    if ((videoView.isPlaying() && videoView.getCurrentPosition() > savedPosition) || videoView.getCurrentPosition() < savedPosition - 2) {
                                        buffering.setVisibility(View.GONE);
                                        // Once the stream is moving, the buffering text gives way
                                        // to a 5-second hint shown by showBackgroundAudioText.
                                        showBackgroundAudioText(getResources().getString(R.string.download_video_for_better_quality));
                                        progressStopped = true;
                                    }
                                }
                            });
                            if (progressStopped) {
                                return;
                            }
                        } else {
                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException e) {
                                Utils.logException(e, "", "");
                                // An interrupt during the sleep ends the thread, which is how a
                                // new prepared callback or onDestroy stops an old loop.
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Switches on the result code, not the request code; the only request-specific case is 11,
        // which is acted on only for request 20, the code openComments uses.
        switch (resultCode) {
            case 5:
                finish();
                break;

            case 200:
                closeActivity();
                break;

            case 11:
                if (requestCode == 20) {
                    if (intent != null) {
                        // The comments screen returns counts as int extras; the likes count is
                        // read but not used here.
                        int commentsCount = intent.getExtras().getInt("commentsCount");
                        intent.getExtras().getInt("likesCount");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (appInfo.isAllowSocial()) {
                                    currentData.setComments(commentsCount);
                                    // A count of 1 uses the singular string and larger counts the
                                    // plural one; 0 leaves the text as it was.
                                    if (commentsCount == 1) {
                                        commentsText.setText(commentsCount + " " + getResources().getString(R.string.CommentDialog_comment));
                                    } else if (commentsCount > 0) {
                                        commentsText.setText(commentsCount + " " + getResources().getString(R.string.CommentsDialog_comments));
                                    }
                                }
                            }
                        });
                        // Passes result 11, with the current counts, on to whichever screen opened
                        // this one.
                        setResultCode(11);
                    }
                }
                break;

            case 15:
                requestDownload();
                break;

            case 16:
                openQuizPages();
                break;

            default:
                break;
        }

        // The base class gets every result after this screen has acted on it, including results
        // that finished the screen.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // When the inline video is up, Back leaves full screen and reports watch time instead of
        // closing. The position is copied only when above 0 so a stopped player does not overwrite
        // a position saved earlier.
        if (videoViewContainer.getVisibility() == View.VISIBLE) {
            if (videoView.getCurrentPosition() > 0)
                lastPosition = videoView.getCurrentPosition();
            exitFullScreen();
            finishPlayback(false, false, lastPosition);
        } else {
            closeActivity();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String requestJson = "";
        switch (id) {

            // finishPlayback with closing set reports watched seconds and finishes, and
            // closeActivity then broadcasts the list refresh and sets the like result.
            case R.id.backSection:
                finishPlayback(false, true, lastPosition);
                closeActivity();
                break;

            case R.id.share_downloadSection:
                // Sharing needs a real content URL; an empty URL or the text "NA" shows the
                // source-not-found message.
                if (!currentData.getContentUrl().equals("") && !currentData.getContentUrl().equalsIgnoreCase("NA")) {
                    try {
                        Intent i = Utils.createShareChooser(VideoPlayerScreen.this, this.getPackageName(),
                                currentData.getTitle() + "\n\n" + currentData.getContentUrl());
                        startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(
                                VideoPlayerScreen.this,
                                getResources().getString(R.string.went_wrong_try_again),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.source_not_found), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.inside_downloadSection:
                // Re-read on every tap so a change of the cellular setting takes effect without
                // reopening the screen.
                downloadAllowed = Utils.isDownloadOnCellularAllowed(getApplicationContext(), downloadPrefs);

                // Both branches work alike for an existing download: paused offers resume (dialog
                // 182), active offers pause (181), otherwise delete (177). They differ for a new
                // download, which here needs Wi-Fi and in the other branch any network.
                if (!downloadAllowed) {
                    if (isDownloaded) {
                        if (isDownloadPaused()) {
                            DialogHelper.showDialog(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_resume_message), 182, 0, false, contentId);
                        } else if (isDownloadActive()) {
                            DialogHelper.showDialog(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_pause_message), 181, 0, false, contentId);
                        } else {
                            DialogHelper.showDialog(getApplicationContext(), getResources().getString(R.string.delete_title), getResources().getString(R.string.delete_message), 177, 0, false, contentId);
                        }
                    } else {
                        if (Utils.isWifiConnected(this)) {
                            try {
                                requestDownload();
                            } catch (Exception e) {
                                Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            DialogHelper.showDialog(getApplicationContext(), getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.go_to_settings_message), 179, 0, false, "");
                        }
                    }
                } else {
                    // With cellular downloads allowed, any connection is enough, but without one
                    // nothing is shown except a short toast.
                    if (Utils.isNetworkConnected(this)) {
                        if (isDownloaded) {
                            if (isDownloadPaused()) {
                                DialogHelper.showDialog(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_resume_message), 182, 0, false, contentId);
                            } else if (isDownloadActive()) {
                                DialogHelper.showDialog(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_pause_message), 181, 0, false, contentId);
                            } else {
                                DialogHelper.showDialog(getApplicationContext(), getResources().getString(R.string.delete_title), getResources().getString(R.string.delete_message), 177, 0, false, contentId);
                            }
                        } else {
                            try {
                                requestDownload();
                            } catch (Exception e) {
                                Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.imgYouMightClose:
                youMightSection.setVisibility(View.GONE);
                break;

            case R.id.youMightBeInterestedSection:
                try {
                    // The up-next item becomes the current one in AppState and in "cidInfoPref",
                    // so the screen that opens it reads the new cid in loadCidInfoFromPrefs.
                    AppState.getInstance().setCurrentCid(upNextCid);

                    AppState.getInstance().setCurrentData(upNextData);
                    Utils.saveYouMightState(this, getSharedPreferences("cidInfoPref", 0), upNextCid, "", upNextPosition, AppState.getInstance().getContentVO().getMap());

                    // The last argument to openContent is true only when the "data" table has no
                    // row for the up-next cid.
                    if (DownloadDatabase.getInstance().recordExists(upNextCid, "data", "_cid")) {
                        Utils.openContent(v, upNextData, upNextPosition, this, false);
                    } else {
                        Utils.logMessage("d", "opening content of ", "else statement");
                        Utils.openContent(v, upNextData, upNextPosition, this, true);
                    }
                    String currentActivityName = Utils.getTopActivityClassName(this);
                    // This instance is closed only when the top activity is still this class, so a
                    // different screen opened on top is not disturbed.
                    if (currentActivityName.equals(VideoPlayerScreen.this.getClass().getName())) {
                        VideoPlayerScreen.this.finish();
                    }
                } catch (Exception e) {
                    Utils.logError(9087, "Error in youMightBeInterestedSection click VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
                }
                break;

            case R.id.bottomRecommendSection:
                if (Utils.isNetworkConnected(this)) {
                    // Opening the recommend list stops any inline stream and restores the
                    // thumbnail, because playback cannot continue while the other screen is shown.
                    if (currentData.isCan_recommend()) {
                        Intent intent = new Intent(this, UserListActivity.class);
                        intent.putExtra("ContentId", currentData.getCid());
                        startActivity(intent);
                        videoView.stopPlayback();
                        mediaController = null;
                        video_layout.setVisibility(View.VISIBLE);
                        videoViewContainer.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.content_not_recommendable), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    DialogHelper.showDialog(this, getResources().getString(R.string.systemmessage),
                            getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                }
                break;

            case R.id.open_in_web_section:
            case R.id.viewOnWebSection:
                openInBrowser();
                break;

            case R.id.btn_Inside_BookmarkSection:
                // Bookmarking is applied at once to the icon, currentData and the database, then
                // sent to the server; an action_bookmark_unsuccessful broadcast later flips it
                // back.
                if (currentData.isBookMarked()) {
                    if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                        bookmarkIcon.setImageResource(R.drawable.bookmark_white);
                    } else {
                        bookmarkIcon.setImageResource(R.drawable.list_bookmark);
                    }
                    currentData.setBookMarked(false);
                    DownloadDatabase.getInstance().setBookmarked(currentData.getCid(), 0);

                    try {
                        // Request shape:
                        // {"type":"setBookmark","data":{"channel_id","uid","cid","bookmark_status":"0"}}.
                        // If building it throws, requestJson stays empty and is still passed to
                        // startLoadDataTask.
                        JSONObject requestJsonTemplate = new JSONObject();
                        requestJsonTemplate.put("type", "setBookmark");

                        JSONObject dataJson = new JSONObject();
                        dataJson.put("channel_id", channelId);
                        dataJson.put("uid", userId);
                        dataJson.put("cid", contentId);
                        dataJson.put("bookmark_status", "0");

                        requestJsonTemplate.put("data", dataJson);
                        requestJson = requestJsonTemplate.toString();
                        Utils.logMessage("d", "request json", "==" + requestJson);
                    } catch (Exception e) {
                        Utils.logException(e, "onClick", VideoPlayerScreen.class.getSimpleName());
                    }

                    Utils.startLoadDataTask(currentData, this, requestJson, "Community.aspx", 276, -1);

                } else {

                    // Same request as above with bookmark_status "1"; any JSON error here is
                    // ignored.
                    bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
                    currentData.setBookMarked(true);
                    DownloadDatabase.getInstance().setBookmarked(currentData.getCid(), 1);

                    try {
                        JSONObject requestJsonTemplate = new JSONObject();
                        requestJsonTemplate.put("type", "setBookmark");

                        JSONObject dataJson = new JSONObject();
                        dataJson.put("channel_id", channelId);
                        dataJson.put("uid", userId);
                        dataJson.put("cid", contentId);
                        dataJson.put("bookmark_status", "1");

                        requestJsonTemplate.put("data", dataJson);
                        requestJson = requestJsonTemplate.toString();
                        Utils.logMessage("d", "request json", "==" + requestJson);
                    } catch (Exception e) {
                    }
                    Utils.startLoadDataTask(currentData, this, requestJson, "Community.aspx", 276, -1);
                }
                break;

            case R.id.worth_itSection:

                // The channel id is read again because the like request needs it and onCreate may
                // not have reached the line that sets it.
                channelId = DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
                Utils.logMessage("d", "is fav==", "==" + currentData.isFav());
                // The database, not currentData.isFav, decides whether this tap likes or unlikes,
                // so the in-memory flag follows the stored state.
                if (DownloadDatabase.getInstance().isLiked(contentId)) {
                    if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                        likeIcon.setImageResource(R.drawable.like_white);
                    } else {
                        likeIcon.setImageResource(R.drawable.detail_likes);
                    }
                    currentData.setFav(false);

                    // Any non-empty value makes setLikeResult return result 11 when the screen
                    // closes, so the list can refresh its counts.
                    likeAction = "decremented";
                    DownloadDatabase.getInstance().setLikeStatus(currentData.getCid(), 0, (int) currentData.getLikes());

                    Utils.startSubmitTask(this, currentData.getCid(), userId, channelId, "0", "setLike");

                } else {
                    likeIcon.setImageResource(R.drawable.like_filled_red);
                    currentData.setFav(true);

                    likeAction = "incremented";
                    DownloadDatabase.getInstance().setLikeStatus(currentData.getCid(), 1, (int) currentData.getLikes());

                    Utils.startSubmitTask(this, currentData.getCid(), userId, channelId, "1", "setLike");
                }
                break;

            case R.id.topbarCommentSection:
            case R.id.hoursAgoSection:
                openComments(false, "");
                break;

            case R.id.playButtonSection:
                // Clearing resumePending sends a running service through the video or audio choice
                // instead of straight to a bind.
                resumePending = false;
                playOrDownloadVideo();
                break;

            case R.id.stopAudioButtonSection:
                stopAudio();
                break;

            case R.id.videoFullScreen:
                // The full-screen button only leaves full screen; entering it happens when video
                // is chosen in showPlayChoiceDialog.
                if (videoViewContainer.getVisibility() == RelativeLayout.VISIBLE)
                    exitFullScreen();
                break;

            case R.id.playAudioButtonSection:
                playOrBufferAudio();
                break;

            case R.id.startSurveySection:
                openQuizPages();
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The thumbnail height depends on the screen width and orientation, so it is recomputed
        // after every change.
        loadThumbnailImage(currentData.getThumburl(), currentData.getType());
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape sets the content to the current display width; portrait lets it fill its
            // parent.
            setFullWidthLayout();
            OrientationHelper orientationHelper = OrientationHelper.getInstance(this);
            orientationHelper.setOrientation(0);
            orientationHelper.setLocked(false);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(params);
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // The intent is read before super.onCreate; the activitytolaunch extra comes from the
        // notification built in showPlaybackNotification.
        Intent recieveIntent = getIntent();
        super.onCreate(icicle);
        AppSessionTracker.initialize(this);
        Utils.ensureMetaVo();

        ActivityHelper.setup(this);
        try {
            actionReceiver = new ActionReceiver();

            apiClient = new ApiClient(this);

            if (recieveIntent != null && recieveIntent.getExtras() != null && recieveIntent.hasExtra("activitytolaunch")) {
                String item_cid = recieveIntent.getExtras().getString("activitytolaunch");
                AppState.getInstance().setCurrentCid(item_cid);
                // Writing the cid to "cidInfoPref" first means loadCidInfoFromPrefs, on the next
                // line, loads the item from the notification.
                Utils.saveYouMightState(this, getSharedPreferences("cidInfoPref", 0), item_cid, "", itemPosition, null);
            }

            // Sets contentId and the other item fields from preferences; a missing "cid" leaves
            // contentId null and takes the error branch below.
            loadCidInfoFromPrefs();

            if (contentId != null) {
                if (AppState.getInstance().getCurrentData().getType().equalsIgnoreCase("ig")) {
                    // The theme has to be set before setContentView to take effect for
                    // image-gallery items.
                    this.setTheme(android.R.style.Theme_NoDisplay);
                }

                setContentView(R.layout.video_player_screen);

                appInfo = AppState.getInstance().getMetaVO().getApplicationVO();

                if (!getResources().getBoolean(R.bool.isTablet)) {
                    // Phones are locked to portrait; tablets may rotate, which
                    // onConfigurationChanged handles.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                // Every later step, including the layout tweaks based on the header height, uses
                // the views that bindViews looks up.
                bindViews();
                progressLayout.setVisibility(View.GONE);
                topBarProgressText.setVisibility(View.GONE);

                channelId = DownloadDatabase.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
                Utils.logMessage("d", "channelId =", "==" + channelId);
                Utils.logMessage("d", "saved cid =", "==" + contentId);

                loadedData = new DataVO();

                // Only the flags and the delete icon are set here; the record itself is shown
                // later by ContentLoadTask or by loadDataFromDB.
                downloadsDbVo = DownloadDatabase.getInstance().getDownloadedContent(contentId);
                if (downloadsDbVo.getCidFromDB().equalsIgnoreCase(contentId) && downloadsDbVo != null) {
                    Utils.logMessage("d", "old item", "showing from downloads table");
                    hasCachedData = true;
                    isDownloaded = true;

                    if (DownloadDatabase.getInstance().recordExists(contentId, "video_downloading_table", "_videocid")) {
                        if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                            downloadIcon.setImageResource(R.drawable.delete_white);
                        } else {
                            downloadIcon.setImageResource(R.drawable.delete);
                        }
                    }
                } else {
                    LongJsonVO localCachedVo = DownloadDatabase.getInstance().getCachedContent(contentId);
                    if (localCachedVo.getCidFromDB().equalsIgnoreCase(contentId) && localCachedVo != null) {
                        Utils.logMessage("d", "old item", "showing from cached data");
                        hasCachedData = true;
                    }
                }

                contentTask = new ContentLoadTask();
                // THREAD_POOL_EXECUTOR lets the load run in parallel with other AsyncTasks instead
                // of waiting in the serial queue.
                contentTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
                // A comment or like notification opens the comments screen at once, while the
                // content still loads underneath.
                if (notificationType.equalsIgnoreCase("COMMENT_KF")) {
                    openComments(true, "COMMENT_KF");
                } else if (notificationType.equalsIgnoreCase("LIKE_KF")) {
                    openComments(true, "LIKE_KF");
                }
            } else {
                // Without a cid the list is told to reload the item at its position, and this
                // screen closes with an error toast.
                if (itemPosition != -1) {
                    Bundle params = new Bundle();
                    params.putInt("itemPosition", itemPosition);
                    Utils.broadcastAction("load_specific_cid", VideoPlayerScreen.this, params);
                }

                Toast.makeText(
                        VideoPlayerScreen.this,
                        getResources().getString(R.string.went_wrong_try_again),
                        Toast.LENGTH_LONG).show();
                finish();
            }
            // Clears the stored video position so onResume does not seek into a position left by
            // an earlier item.
            savePosition(0);
            // Binds only to a service that is already running; with autoplay on, binding is left
            // to playOrDownloadVideo once the content has loaded.
            if (!AppState.getInstance().isAutoPlay() && Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                bindPlayerService();
            }
            deleteAllowed = true;
        } catch (Exception e) {
            Utils.logException(e, "", "");
            Toast.makeText(this,
                    getResources().getString(R.string.went_wrong_try_again),
                    Toast.LENGTH_LONG).show();
            Utils.logError(9087, "Error in VideoPlayerScreen :" + e.toString(), AppState.getInstance().getDeviceId(VideoPlayerScreen.this), this, e);
            finish();
        }
    }

    @Override
    public void onDestroy() {

        // The service is stopped only when it is not playing in the background, so background
        // audio outlives this screen.
        Utils.unregisterReceiverSafely(this, actionReceiver);
        if (playerService != null && !playerService.isPlayingInBackground()) {
            stopPlayerService();
        }
        unbindPlayerService();
        // Pending seek bar updates and the progress thread both refer to this activity's views, so
        // they are removed before it goes away.
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        if (progressThread != null) {
            progressThread.interrupt();
        }
        AppState.getInstance().setAutoPlay(false);
        super.onDestroy();
        // The web view is destroyed after super.onDestroy, which has already detached the view
        // hierarchy.
        if (descriptionWebView != null) {
            descriptionWebView.destroy();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        filterDialog = null;
    }

    @Override
    public void onFileDownloadComplete(Integer result, Context context,
                                       String url) {
        // A finished or failed file download refreshes the progress from the database rather than
        // from the result passed in.
        refreshDownloadProgress();
    }

    @Override
    public void onFileDownloadStarted() {
        showDownloadProgress();
    }

    @Override
    public void onFileDownloadCancel() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Instead of reusing this instance, the screen finishes and restarts with the new intent
        // so onCreate loads the new item from scratch.
        Utils.reservedHook(this);
        finish();
        startActivity(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        // Pausing the inline video stores its position under positionPrefKey so onResume can seek
        // back to it.
        if (videoView.getVisibility() == View.VISIBLE) {
            pauseVideo();
        }
        Utils.sendAppTimeSpentOnScreenSleep(this);

        super.onPause();
        if (descriptionWebView != null) {
            descriptionWebView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        // Reloads the item fields because another screen may have changed "cidInfoPref" while this
        // one was hidden.
        loadCidInfoFromPrefs();
        AppConfig.setCurrentContentId(contentId);

        registerActionReceiver();
        Utils.initAppTimer();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", 0);
        Utils.onAppResumed(this, pauseResumePrefs);
        downloadPrefs = getSharedPreferences("download_on_cellular_info_pref", 0);
        // Read here but not used further in this method.
        int newOrientation = getResources().getConfiguration().orientation;

        super.onResume();
        if (descriptionWebView != null) {
            descriptionWebView.resumeTimers();
        }

        if (currentData != null) {
            checkDownloadStatus();
        }

        // Inline playback restarts from the stored position in milliseconds, with the buffering
        // text shown and the audio seek bar moved to the same value.
        if (videoViewContainer.getVisibility() == View.VISIBLE && videoView != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(VideoPlayerScreen.this);
            int position = preferences.getInt(positionPrefKey, 0);
            try {
                buffering.setText(getResources().getString(R.string.BufferingText_Please_wait));
                buffering.setVisibility(View.VISIBLE);
                videoView.start();
                videoView.seekTo(position);
                audiolay_seekBar.setProgress(position);
            } catch (Exception e) {
                Utils.logException(e, "", "");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Clears the current content id in AppConfig while the screen is not visible; onResume
        // sets it again.
        AppConfig.setCurrentContentId(null);
        savePlaybackState();
        super.onStop();
    }

    private void setLikeResult() {
        // Any like tap in this session sets result 11 so the calling list refreshes its counts.
        if (!likeAction.equalsIgnoreCase("")) {
            setResultCode(11);
        }
    }

    private void toggleBottomBar() {

        // Any state other than INVISIBLE, including GONE, is hidden with the shrink animation;
        // only INVISIBLE is shown again with the grow animation.
        if (bottomBarSection.getVisibility() != View.INVISIBLE) {
            bottomBarSection.setVisibility(View.INVISIBLE);

            bottomBarSection.setAnimation(AnimationUtils.loadAnimation(this, R.anim.shrink_to_bottom));

        } else if (!(bottomBarSection.getVisibility() == View.VISIBLE)) {
            bottomBarSection.setAnimation(AnimationUtils.loadAnimation(this, R.anim.grow_from_bottom));
            bottomBarSection.setVisibility(View.VISIBLE);
        }
    }

    private void startProgressUpdates() {
        // The seek bar works in milliseconds, so its maximum is the service's duration.
        audiolay_seekBar.setMax(playerService.getDuration());
        if (playerService.isPlaying()) {
            newPlayAudio.setImageResource(R.drawable.audiopause);
        } else {
            newPlayAudio.setImageResource(R.drawable.inside_play);
        }

        // With autoplay pending the pause icon is shown even when the service does not yet report
        // playing.
        if (AppState.getInstance().isAutoPlay()) {
            newPlayAudio.setImageResource(R.drawable.audiopause);
        }
        audiolay_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only moves made by the user seek the service; progress set by
                // updateSeekBarProgress only refreshes the labels.
                if (fromUser) {
                    playerService.seekTo(progress);
                }

                // Formats the position as minutes and seconds, with minutes taken modulo 60.
                // Example: 75000 ms gives "1:15", 65000 ms gives "1:05", and 3725000 ms (62 min 5
                // s) gives "2:05".
                int remainingSeconds = (progress / 1000) % 60;
                int remainingMinutes = (progress / (1000 * 60)) % 60;

                // The total duration label and the hiding of the audio buffering text happen only
                // when the seconds part is above 0, so a position of whole minutes leaves them
                // untouched.
                if (remainingSeconds > 0) {
                    audioBuffering.setVisibility(View.GONE);
                    int totalSeconds = (playerService.getDuration() / 1000) % 60;
                    int totalMinutes = (playerService.getDuration() / (1000 * 60)) % 60;
                    String calculatedTime;
                    if (totalSeconds < 10) {
                        calculatedTime = totalMinutes + ":" + "0" + totalSeconds;
                    } else {
                        calculatedTime = totalMinutes + ":" + totalSeconds;
                    }
                    audioDuration.setText(calculatedTime);
                }
                String calculatedTime;
                if (remainingSeconds < 10) {
                    calculatedTime = remainingMinutes + ":" + "0" + remainingSeconds;
                } else {
                    calculatedTime = remainingMinutes + ":" + remainingSeconds;
                }
                progText.setText(calculatedTime);
            }
        });
    }

    private void bindViews() {

        // All five typefaces are loaded from assets each time the views are bound.
        Typeface boldType = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        Typeface lightCndnsdType = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
        Typeface mediumType = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        Typeface thinType = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
        Typeface regularType = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");

        topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        backSection = (RelativeLayout) findViewById(R.id.backSection);
        raArticle_Logo = (ImageThumbLayout) findViewById(R.id.logo);
        ImageThumbLayout youmightImage = (ImageThumbLayout) findViewById(R.id.youMightImg);
        downloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
        downloadIcon = (ImageView) findViewById(R.id.inside_download);
        shareSection = (RelativeLayout) findViewById(R.id.share_downloadSection);
        openWebSection = (RelativeLayout) findViewById(R.id.open_in_web_section);
        bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
        bookmarkIcon = (ImageView) findViewById(R.id.imgBookmark);
        likeSection = (RelativeLayout) findViewById(R.id.worth_itSection);
        likeIcon = (ImageView) findViewById(R.id.imgLike);
        commentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
        hoursAgoSection = (RelativeLayout) findViewById(R.id.hoursAgoSection);
        commentsText = (TextView) findViewById(R.id.txtComments);
        hoursAgoText = (TextView) findViewById(R.id.hoursAgo);

        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        progressPercent = (TextView) findViewById(R.id.txtProgressPercentage);
        topBarProgressText = (TextView) findViewById(R.id.txtTopbarProgressPercentage);

        video_layout = (RelativeLayout) findViewById(R.id.videolayout);
        videoimage_layout = (RelativeLayout) findViewById(R.id.videoimageLayout);
        video_image = (ImageThumbLayout) findViewById(R.id.videoimage);
        sourceUrlSection = (RelativeLayout) findViewById(R.id.srcUrlSection);
        sourceUrl = (TextView) findViewById(R.id.srcUrl);

        txtYouMight = (TextView) findViewById(R.id.txtYouMightLikeTitle);
        youMightText = (TextView) findViewById(R.id.txtYouMightLikeText);

        playButtonSection = (RelativeLayout) findViewById(R.id.playButtonSection);
        play = (ImageView) findViewById(R.id.play);
        durationText = (TextView) findViewById(R.id.duration);
        scrollList = (MyCustomListView) findViewById(R.id.scv);

        title = (EditText) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);

        descriptionWebView = (WebView) findViewById(R.id.descriptionWebview);
        tapLayout = (TapAwareRelativeLayout) findViewById(R.id.tabAwareRelativeLayout);

        youMightBackground = (RelativeLayout) findViewById(R.id.youMightBackground);
        viewOnWebSection = (RelativeLayout) findViewById(R.id.viewOnWebSection);

        viewOnWebText = (TextView) findViewById(R.id.txt_view_on_web);

        descriptionEndPoint = (ImageView) findViewById(R.id.descriptionEndPoint);
        imgClose = (ImageView) findViewById(R.id.imgYouMightClose);
        backIcon = (ImageView) findViewById(R.id.back);
        commentBackgroundIcon = (ImageView) findViewById(R.id.topBarCommentBackground);

        bottomBarSection = (RelativeLayout) findViewById(R.id.bottomBarButtonSection);
        recommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);
        youMightSection = (RelativeLayout) findViewById(R.id.youMightBeInterestedSection);
        recommendText = (TextView) findViewById(R.id.recommend);

        type = (TextView) findViewById(R.id.txtType);
        mins = (TextView) findViewById(R.id.txtMins);

        overlaySection = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
        gotItSection = (RelativeLayout) findViewById(R.id.btnGotIt);

        videoFullScreen = (ImageView) findViewById(R.id.videoFullScreen);
        audioBackgroundText = (TextView) findViewById(R.id.txtAudiobeingPlayedInBackground);

        videoView = (CustomVideoView) findViewById(R.id.videoView);
        videoViewContainer = (RelativeLayout) findViewById(R.id.videoViewContainer);
        playPause = (ImageView) findViewById(R.id.playPause);
        vsn_progressBar = (GifImageView) findViewById(R.id.vsn_thumbnailprogress);
        contentProgressBar = (ProgressBar) findViewById(R.id.progressBarContent);

        progressDotsLay = (RelativeLayout) findViewById(R.id.vsn_progressDots_lay);
        buffering = (TextView) findViewById(R.id.buffering);
        audioBuffering = (TextView) findViewById(R.id.audioBuffering);
        findViewById(R.id.bottombarimage);

        audiolayout = (RelativeLayout) findViewById(R.id.audiolayout);
        playAudioButtonSection = (RelativeLayout) findViewById(R.id.playAudioButtonSection);
        stopAudioButtonSection = (RelativeLayout) findViewById(R.id.stopAudioButtonSection);
        newPlayAudio = (ImageView) findViewById(R.id.newPlayAudio);
        progText = (TextView) findViewById(R.id.progressText);
        audioDuration = (TextView) findViewById(R.id.audioDuration);
        audiolay_seekBar = (SeekBar) findViewById(R.id.audioSeekbar);

        downloadDescriptionText = (TextView) findViewById(R.id.txtMyDownloadDescription);
        gotItText = (TextView) findViewById(R.id.txtGotIt);

        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);

        downloadDescriptionText.setTypeface(mediumType);
        topBarProgressText.setTypeface(boldType);
        gotItText.setTypeface(regularType);

        // This must be a fixed height in the layout; MATCH_PARENT or WRAP_CONTENT would give -1 or
        // -2 and every size derived below would follow it.
        headerHeight = topBarSection.getLayoutParams().height;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) video_layout.getLayoutParams();
        // Both video views start one header height down so they sit below the top bar;
        // enterFullScreen later replaces this margin.
        params.setMargins(0, headerHeight, 0, 0);
        video_layout.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoViewContainer.getLayoutParams();
        params2.setMargins(0, headerHeight, 0, 0);
        videoViewContainer.setLayoutParams(params2);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullWidthLayout();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(params1);
        }

        // Top bar color & style
        if (!appInfo.getHeaderColor().equals("") && !appInfo.getHeaderColor().equalsIgnoreCase("null") && appInfo.getHeaderColor() != null) {
            topBar.setBackgroundColor(Color.parseColor("#" + appInfo.getHeaderColor()));
        }

        // The DARK header style swaps every top bar icon and text colour to white; other styles
        // keep the layout's defaults.
        if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
            backIcon.setImageResource(R.drawable.app_back_icon_white);
            commentBackgroundIcon.setImageResource(R.drawable.comment_white);
            likeIcon.setImageResource(R.drawable.like_white);
            bookmarkIcon.setImageResource(R.drawable.bookmark_white);
            downloadIcon.setImageResource(R.drawable.download_white);
            commentsText.setTextColor(getResources().getColor(R.color.white));
            hoursAgoText.setTextColor(getResources().getColor(R.color.white));
            topBarProgressText.setTextColor(getResources().getColor(R.color.white));
        } else {
            topBarProgressText.setTextColor(getResources().getColor(R.color.dgray));
        }

        // Each header button is made square, with its width equal to the header height.
        backSection.getLayoutParams().width = headerHeight;
        backSection.setBackgroundResource(R.drawable.button_pressed);

        downloadSection.getLayoutParams().width = headerHeight;
        downloadSection.setBackgroundResource(R.drawable.button_pressed);

        shareSection.getLayoutParams().width = headerHeight;
        shareSection.setBackgroundResource(R.drawable.button_pressed);

        viewOnWebSection.getLayoutParams().height = headerHeight;
        viewOnWebSection.setBackgroundResource(R.drawable.view_on_web_pressed);

        openWebSection.getLayoutParams().width = headerHeight;
        openWebSection.setBackgroundResource(R.drawable.button_pressed);

        commentSection.getLayoutParams().width = headerHeight;
        commentSection.setBackgroundResource(R.drawable.button_pressed);
        // The hours-ago area becomes a second way into the comments only when social features are
        // on.
        if (appInfo.isAllowSocial()) {
            ViewBinder.setOnClickListener(hoursAgoSection, this);
            hoursAgoSection.setBackgroundResource(R.drawable.button_pressed);
        }

        likeSection.getLayoutParams().width = headerHeight;
        likeSection.setBackgroundResource(R.drawable.button_pressed);

        bookmarkSection.getLayoutParams().width = headerHeight;
        bookmarkSection.setBackgroundResource(R.drawable.button_pressed);

        // The bottom bar is two header heights tall and the recommend row one.
        bottomBarSection.getLayoutParams().height = headerHeight * 2;
        recommendSection.getLayoutParams().height = headerHeight;

        youMightSection.getLayoutParams().height = headerHeight;
        youMightBackground.getLayoutParams().width = headerHeight;
        float density = getResources().getDisplayMetrics().density;
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getTextSize());
        title.setTypeface(boldType);
        durationText.setTypeface(mediumType);
        description.setTypeface(mediumType);
        commentsText.setTypeface(mediumType);
        hoursAgoText.setTypeface(mediumType);
        recommendText.setTypeface(boldType);
        viewOnWebText.setTypeface(mediumType);
        sourceUrl.setTypeface(mediumType);
        youMightText.setTypeface(boldType);
        txtYouMight.setTypeface(boldType);
        buffering.setTypeface(mediumType);
        audioBackgroundText.setTypeface(mediumType);
        type.setTypeface(boldType);
        mins.setTypeface(regularType);

        ViewBinder.setOnClickListener(playButtonSection, this);
        ViewBinder.setOnClickListener(playAudioButtonSection, this);
        ViewBinder.setOnClickListener(stopAudioButtonSection, this);
        ViewBinder.setOnClickListener(backSection, this);
        ViewBinder.setOnClickListener(downloadSection, this);
        ViewBinder.setOnClickListener(shareSection, this);
        ViewBinder.setOnClickListener(viewOnWebSection, this);
        ViewBinder.setOnClickListener(bookmarkSection, this);
        ViewBinder.setOnClickListener(likeSection, this);
        ViewBinder.setOnClickListener(openWebSection, this);
        ViewBinder.setOnClickListener(commentSection, this);
        ViewBinder.setOnClickListener(recommendSection, this);
        ViewBinder.setOnClickListener(imgClose, this);
        ViewBinder.setOnClickListener(youMightSection, this);
        ViewBinder.setOnClickListener(videoFullScreen, this);
        ViewBinder.setOnClickListener(playPause, this);

        // Touches on the list also drive the bottom bar by scroll direction, in addition to the
        // scroll listener below.
        ScrollTouchListener listener = new ScrollTouchListener(this);
        scrollList.setOnTouchListener(listener);

        if (appInfo.isAllowDownload()) {
            downloadSection.setVisibility(View.VISIBLE);
        } else {
            downloadSection.setVisibility(View.GONE);
        }

        if (!appInfo.isAllowSocial()) {
            commentSection.setVisibility(View.GONE);
            likeSection.setVisibility(View.GONE);
            bookmarkSection.setVisibility(View.GONE);
            recommendSection.setVisibility(View.GONE);
        } else {
            commentSection.setVisibility(View.VISIBLE);
            likeSection.setVisibility(View.VISIBLE);
            bookmarkSection.setVisibility(View.VISIBLE);
            recommendSection.setVisibility(View.VISIBLE);
        }

        // Tapping the title, the description or the tap-aware layout shows or hides the bottom
        // bar.
        ViewBinder.setOnClickListener(title, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleBottomBar();
            }
        });

        ViewBinder.setOnClickListener(description, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleBottomBar();
            }

        });

        ViewBinder.setOnClickListener(tapLayout, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleBottomBar();
            }
        });

        ScrollPositionListener scrollViewPositionListener = new ScrollPositionListener() {

            @Override
            public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {

                Rect bottomBar = new Rect();
                Rect contentAreaScrollScreen = new Rect();

                // While the bottom bar is hidden it is brought back when the end of the
                // description comes into view, or when the title is visible and the list scrolls
                // upwards (top below oldTop).
                if (!(bottomBarSection.getVisibility() == View.VISIBLE)) {

                    if (descriptionEndPoint.getLocalVisibleRect(bottomBar)) {
                        toggleBottomBar();
                    }

                    if ((title.getLocalVisibleRect(contentAreaScrollScreen)) && (top < oldTop)) {
                        toggleBottomBar();
                    }
                }
            }
        };

        scrollList.setScrollPositionListener(scrollViewPositionListener);

        // The top bar logo comes from the app metadata through Glide, with a bundled logo as
        // placeholder while it loads.
        DrawableTypeRequest<String> request = Glide.with(this).load(AppState.getInstance().getMetaVO().getApplicationVO().getTopBarIcon());
        request.placeholder(R.drawable.topbar_logo);
        request.into(raArticle_Logo);

        if (AppState.getInstance().shouldShowTraining()) {
            overlaySection.setVisibility(View.VISIBLE);
        }

        // Returning true consumes every touch so nothing under the training overlay reacts until
        // "Got it" is tapped.
        overlaySection.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ViewBinder.setOnClickListener(gotItSection, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    overlaySection.setVisibility(RelativeLayout.GONE);

                    Animation transAnimation = AnimationUtils.loadAnimation(VideoPlayerScreen.this, R.anim.fade_in_stop);
                    overlaySection.setAnimation(transAnimation);

                    // Recorded in AppState so the overlay is not shown again.
                    AppState.getInstance().setShowTraining(false);
                } catch (Exception e) {
                }
            }
        });

        // Touches on the audio bar are consumed so they do not reach the list underneath.
        audiolayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // The full-screen button shows for 3 seconds after binding and after each touch on the
        // video; every touch schedules its own hide.
        videoFullScreen.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoFullScreen.setVisibility(View.GONE);
            }
        }, 3000);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                videoFullScreen.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoFullScreen.setVisibility(View.GONE);
                    }
                }, 3000);
                // Returning false lets the touch continue to the video view's own handling.
                return false;
            }
        });
    }

    public boolean isDownloadActive() {
        return DownloadDatabase.getInstance().isDownloading(contentId);
    }

    public boolean isDownloadPaused() {
        return DownloadDatabase.getInstance().isDownloadPaused(contentId);
    }

    /**
     * Fallback used when the server gave no usable record: the downloads table is tried first,
     * then the general cache, and either copy is shown and autoplayed when requested.
     */
    private void loadDataFromDB() {

        try {
            downloadsDbVo = DownloadDatabase.getInstance().getDownloadedContent(contentId);
            if (downloadsDbVo.getCidFromDB().equalsIgnoreCase(contentId) && downloadsDbVo != null) {
                hasCachedData = true;
                isDownloaded = true;
                loadedData = downloadsDbVo.fnGetDataVO();
                Utils.logMessage("d", "old item", "showing from downloads table");
                applyContentData();

                // The delete icon is shown only when a download row exists for the item.
                if (DownloadDatabase.getInstance().recordExists(currentData.getCid(), "video_downloading_table", "_videocid")) {
                    if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                        downloadIcon.setImageResource(R.drawable.delete_white);
                    } else {
                        downloadIcon.setImageResource(R.drawable.delete);
                    }
                }
                if (AppState.getInstance().isAutoPlay()) {
                    resumePending = true;
                    playOrDownloadVideo();
                }
            } else {
                LongJsonVO localCachedVo = DownloadDatabase.getInstance().getCachedContent(contentId);
                if (localCachedVo.getCidFromDB().equalsIgnoreCase(contentId) && localCachedVo != null) {
                    hasCachedData = true;
                    loadedData = localCachedVo.fnGetDataVO();
                    Utils.logMessage("d", "article image url=", "" + loadedData.getThumburl());
                    Utils.logMessage("d", "old item", "showing from cached data");
                    applyContentData();
                    if (AppState.getInstance().isAutoPlay()) {
                        resumePending = true;
                        playOrDownloadVideo();
                    }
                }

            }
        } catch (Exception e) {
            Utils.logException(e, "loadDataFromDB", "VideoPlayerScreen");
        }
    }

    private void setFullWidthLayout() {
        // Uses the display width in pixels, so in landscape the content stretches across the
        // screen.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void pauseVideo() {
        // The position is stored even when the video is not playing, so a paused video keeps its
        // place.
        savedPosition = videoView.getCurrentPosition();
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        savePosition(savedPosition);
    }

    private void playAudio() {
        // Looks for the audio file under AppConfig.storageDir, then in the app's files directory,
        // and otherwise streams from a URL. A local file also sends a VideoAccessed request.
        if (Utils.isExternalStorageMounted()) {
            String path = AppConfig.storageDir + "/dhq/Audios/" + contentId + ".mp3";
            File check_2_1File = new File(path);
            if (check_2_1File.exists()) {
                startAudioPlayback(check_2_1File.getAbsolutePath());

                String request = apiClient.buildRequest(userId, contentId, "uid", "cid").toString();
                apiClient.sendRequest(this, request, "VideoAccessed.aspx", true, 276);
            } else {
                String path2 = getFilesDir() + "/dhq/Audios/" + contentId + ".mp3";
                File oldFile = new File(path2);

                if (oldFile.exists()) {
                    startAudioPlayback(oldFile.getAbsolutePath());

                    String request = apiClient.buildRequest(userId, contentId, "uid", "cid").toString();
                    apiClient.sendRequest(this, request, "VideoAccessed.aspx", true, 276);
                } else {
                    // A missing file means the download row is stale, so it is removed before
                    // falling back to streaming.
                    DownloadDatabase.getInstance().deleteRecord(contentId, "video_downloading_table", "_videocid");
                    try {
                        // The URL in AppState's current data is tried before currentData's; "",
                        // "NA" and "null" all count as no URL.
                        if (!AppState.getInstance().getCurrentData().getAudioUrl().equals("") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("NA") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("null")) {
                            startAudioPlayback(AppState.getInstance().getCurrentData().getAudioUrl());
                        } else if (!currentData.getAudioUrl().equals("") && !currentData.getAudioUrl().equalsIgnoreCase("NA") && !currentData.getAudioUrl().equalsIgnoreCase("null")) {
                            startAudioPlayback(currentData.getAudioUrl());
                        } else {
                            audiolayout.setVisibility(View.GONE);
                            playButtonSection.setVisibility(View.VISIBLE);
                            AppState.getInstance().setAutoPlay(false);
                            Toast.makeText(this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_LONG).show();
                        }
                        // The missing-file error is logged whether or not a stream URL was found.
                        Utils.logError(175, "URL " + path2 + " Error:" + path2, AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, null);
                    } catch (Exception e) {
                        Utils.logException(e, "", "");
                    }
                }
            }
        } else {
            // Without mounted storage the stream URL is tried the same way, and the storage dialog
            // is shown in every case.
            if (!AppState.getInstance().getCurrentData().getAudioUrl().equals("") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("NA") && !AppState.getInstance().getCurrentData().getAudioUrl().equalsIgnoreCase("null")) {
                startAudioPlayback(AppState.getInstance().getCurrentData().getAudioUrl());
            } else if (!currentData.getAudioUrl().equals("") && !currentData.getAudioUrl().equalsIgnoreCase("NA") && !currentData.getAudioUrl().equalsIgnoreCase("null")) {
                startAudioPlayback(currentData.getAudioUrl());
            } else {
                Toast.makeText(this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_SHORT).show();
            }
            DialogHelper.showDialog(VideoPlayerScreen.this,
                    getResources().getString(
                            R.string.video_playing_error),
                    getResources().getString(R.string.sdcard_removed), 175, 0,
                    false, "");
        }

    }

    /**
     * Same lookup as playAudio for the .mp4 file, but a found file opens in VideoPlayerDialog
     * rather than the service.
     */
    private void playDownloadedVideo() {
        if (Utils.isExternalStorageMounted()) {
            File check_2_1File = new File((AppConfig.storageDir + "/dhq/Videos/" + contentId + ".mp4"));
            if (check_2_1File.exists()) {
                String path = check_2_1File.getAbsolutePath();
                playVideoInDialog(path);

                String request = apiClient.buildRequest(userId, contentId, "uid", "cid").toString();
                apiClient.sendRequest(this, request, "VideoAccessed.aspx", true, 276);
            } else {
                String path2 = getFilesDir() + "/dhq/Videos/" + contentId + ".mp4";
                File oldFile = new File(path2);
                if (oldFile.exists()) {
                    String path = oldFile.getAbsolutePath();
                    playVideoInDialog(path);

                    String request = apiClient.buildRequest(userId, contentId, "uid", "cid").toString();
                    apiClient.sendRequest(this, request, "VideoAccessed.aspx", true, 276);
                } else {
                    // A missing file clears the stale download row and resets the play button
                    // before the error dialog.
                    DownloadDatabase.getInstance().deleteRecord(contentId, "video_downloading_table", "_videocid");
                    play.setBackgroundResource(R.drawable.inside_play);
                    try {

                        DialogHelper.showDialog(VideoPlayerScreen.this,
                                getResources().getString(
                                        R.string.video_playing_error),
                                getResources().getString(
                                        R.string.content_deleted_by_user), 175, 0,
                                false, "");
                        Utils.logError(175, "URL " + path2 + " Error:" + path2, AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, null);
                    } catch (Exception e) {
                        Utils.logException(e, "", "");
                    }

                }
            }
        } else {
            DialogHelper.showDialog(VideoPlayerScreen.this,
                    getResources().getString(
                            R.string.video_playing_error),
                    getResources().getString(R.string.sdcard_removed), 175, 0,
                    false, "");
        }
    }

    private void toggleAudioPlayback() {

        // Needs a bound playerService. Pausing also drops the foreground notification.
        if (playerService.isPlaying()) {
            newPlayAudio.setImageResource(R.drawable.inside_play);
            stopForegroundPlayback();
            playerService.pause();
        } else {
            String path = this.audioPath;
            // The buffering text is shown only for http or https paths; local files start without
            // it.
            if (path != null && (path.contains("http://") || this.audioPath.contains("https://"))) {
                audioBuffering.setVisibility(View.VISIBLE);
            }
            newPlayAudio.setImageResource(R.drawable.audiopause);
            playerService.play();

            // The notification is posted only if the service reports playing immediately after
            // play().
            if (playerService.isPlaying()) {
                showPlaybackNotification(contentId, "audio", AppState.getInstance().getCurrentData().getTitle(), getResources().getString(R.string.mediaplaying),
                        1, false, false);
            }

            // Restarts the seek bar chain, which stops by itself whenever playback pauses.
            initAudioProgress();
            showBackgroundAudioText(getResources().getString(R.string.audio_will_play_in_background));
        }
    }

    private void applyContentData() {
        // currentData and loadedData become the same object, and AppState gets it too, so later
        // edits affect all three.
        currentData = loadedData;
        AppState.getInstance().setCurrentData(currentData);
        Utils.logMessage("d", "title of datavo ", "=" + currentData.getTitle());
        DataVO data = currentData;
        if (data != null) {
            // contentId follows the loaded record's cid, which may differ from the one read from
            // preferences.
            contentId = data.getCid();

            setValues();

            // Only video items load the thumbnail here; onConfigurationChanged loads it for every
            // type.
            if (currentData.getType().equalsIgnoreCase("v")) {
                loadThumbnailImage(currentData.getThumburl(), currentData.getType());
            }

            downloadPercent = getDownloadPercent();
        }
    }

    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // ActionReceiver handles these actions; the filter is registered through
        // Utils.registerLocalReceiver on each onResume.
        intentFilter.setPriority(1);
        intentFilter.addAction("Start_Download");
        intentFilter.addAction("Stop_Download");
        intentFilter.addAction("action_update_likes_views_on_list");
        intentFilter.addAction("action_update_likes_views");
        intentFilter.addAction("action_progress_update");
        intentFilter.addAction("action.PLAY");
        intentFilter.addAction("action.STOP");
        intentFilter.addAction("action_delete_content");
        intentFilter.addAction("action_no_delete_content");
        intentFilter.addAction("Update_DownloadMAnager");
        intentFilter.addAction("Refresh_Update_Also_Seen_Count");
        intentFilter.addAction("finish_all_activities_close_app");
        intentFilter.addAction("action_bookmark_successful");
        intentFilter.addAction("action_bookmark_unsuccessful");
        intentFilter.addAction("action_save_successfull");
        intentFilter.addAction("action_save_unsuccessfull");
        intentFilter.addAction("action_Delete_successfull");
        intentFilter.addAction("action_Delete_unsuccessfull");
        Utils.registerLocalReceiver(this, intentFilter, actionReceiver);
    }

    private void switchToDownloadedState() {
        // Applies when a download row exists but no "saveToDownloads" row, making the item count
        // as downloaded and saving it with sizes 0 and 1.
        if (DownloadDatabase.getInstance().recordExists(currentData.getCid(), "video_downloading_table", "_videocid") && !DownloadDatabase.getInstance().recordExists(currentData.getCid(), "saveToDownloads", "_cid")) {
            downloadedSize = 0;
            totalSize = 1;
            if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                downloadIcon.setImageResource(R.drawable.delete_white);
            } else {
                downloadIcon.setImageResource(R.drawable.delete);
            }
            downloadSwitchState = "switchedFromDownloads";
            isDownloaded = true;
            DownloadDatabase.getInstance().saveDownload(currentData.getCid(), currentData, downloadedSize, totalSize);
        }
    }

    private void savePlaybackState() {
        // Written to the default preferences, not to "cidInfoPref", which loadCidInfoFromPrefs
        // reads.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("position", itemPosition);
        editor.putString("uid", userId);
        editor.putBoolean("search", fromSearch);
        editor.apply();
    }

    private void setLikesData() {
        try {

            // Adjusts the AppState like count by one according to the stored like state. Example:
            // 10 likes and liked in the database gives 11; not liked gives 9.
            if (DownloadDatabase.getInstance().isLiked(currentData.getCid())) {
                AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes() + 1L);
                currentData.setFav(true);

                // Icon changes go through the main-thread handler.
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        likeIcon.setImageResource(R.drawable.like_filled_red);
                    }
                });

            } else if (!DownloadDatabase.getInstance().isLiked(currentData.getCid())) {
                AppState.getInstance().getCurrentData().setLikes(AppState.getInstance().getCurrentData().getLikes() - 1L);
                currentData.setFav(false);
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                            likeIcon.setImageResource(R.drawable.like_white);
                        } else {
                            likeIcon.setImageResource(R.drawable.detail_likes);

                        }
                    }
                });

            }
        } catch (Exception e) {
            Utils.logException(e, "setLikesData", VideoPlayerScreen.class.getSimpleName());
        }
    }

    private void updateSeekBarProgress() {

        // Copies the service position to the seek bar, then schedules itself every 500 ms while
        // the service plays; once it stops playing the chain ends until initAudioProgress starts
        // it again.
        audiolay_seekBar.setProgress(playerService.getCurrentPosition());
        progressRunnable = new Runnable() {

            public void run() {
                if (playerService.isPlaying()) {
                    updateSeekBarProgress();
                }
            }
        };
        handler.postDelayed(progressRunnable, 500);
    }

    public void setUpNextItem() {
        try {
            // Treats "null" and "" as no up-next item; in that case the up-next fields are cleared
            // instead.
            if (!upNextData.getCid().equalsIgnoreCase("null") && !upNextData.getCid().equalsIgnoreCase("")) {
                upNextCid = upNextData.getCid();
                upNextTitle = upNextData.getTitle();
                String upNextImage = upNextData.getThumburl();
                upNextPosition = -1;
                String recommendedby = AppState.getInstance().getMetaVO().getUserVO().getName();

                txtYouMight.setText(upNextTitle);
                if (upNextCid != null) {
                    youMightSection.setVisibility(View.VISIBLE);
                }
                // The type string is upper-cased into the enum; a type with no enum constant
                // throws and is caught by the outer handler, leaving the section without a type
                // label.
                Utils.TypeEnumaration typeEnumaration = Utils.TypeEnumaration.valueOf(upNextData.getType().toUpperCase());

                switch (typeEnumaration) {
                    // FORM and S share the survey label and colour; each case shows a type label,
                    // a time or count suffix when time is set, and a coloured strip.
                    case FORM:
                    case S:
                        type.setText(getResources().getString(R.string.srv));
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null")) {
                            mins.setText(upNextData.getTime() + getResources().getString(R.string.Qs));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                        break;
                    case Q:
                        type.setText(getResources().getString(R.string.quz));
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null")) {
                            mins.setText(upNextData.getTime() + getResources().getString(R.string.Qs));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                        break;
                    case AUDIO:
                        type.setText(getResources().getString(R.string.aud));
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null")) {
                            mins.setText(upNextData.getTime() + " " + getResources().getString(R.string.mins));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.audio_verticle_strip));
                        break;
                    case V:
                        type.setText(getResources().getString(R.string.vid));
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null")) {
                            mins.setText(upNextData.getTime() + " " + getResources().getString(R.string.mins));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.video_verticle_strip));
                        break;
                    case IG:
                        type.setText(getResources().getString(R.string.Img));
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null")) {
                            mins.setText(upNextData.getTime() + " " + getResources().getString(R.string.Imgs));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.image_gallery_verticle_strip));
                        break;
                    case P:
                        type.setText(getResources().getString(R.string.sld));
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null")) {
                            mins.setText(upNextData.getTime() + getResources().getString(R.string.slds));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                        break;
                    // PDF items show the audio_size field in place of a time.
                    case PDF:
                        type.setText(getResources().getString(R.string.Pdf));
                        mins.setText(upNextData.getAudio_size());
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                        break;
                    case N:
                        type.setText(getResources().getString(R.string.art));
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null")) {
                            mins.setText(upNextData.getTime() + " " + getResources().getString(R.string.mins));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                        break;
                    case ARTICLE:
                        type.setText(getResources().getString(R.string.Url));
                        if (upNextData.getTime() != null && !upNextData.getTime().equals("") && !upNextData.getTime().equalsIgnoreCase("null")) {
                            mins.setText(upNextData.getTime() + " " + getResources().getString(R.string.mins));
                        }
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                        break;
                    case EMBED:
                        type.setText(getResources().getString(R.string.Url));
                        mins.setText("");
                        youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                        break;

                    // Enum types without a case here hide the coloured strip.
                    default:
                        youMightBackground.setVisibility(View.GONE);
                        break;

                }
            } else {
                upNextTitle = null;
                upNextCid = null;
                upNextPosition = -1;
            }

            try {
                if (!upNextTitle.equalsIgnoreCase("null")) {
                    upNextTitle.equals("");
                }
            } catch (Exception e) {
                Utils.logException(e, "setUpNextItem", "VideoPlayerScreen");
            }
        } catch (Exception e) {
            Utils.logException(e, "setUpNextItem", "VideoPlayerScreen");
        }
    }

    private void setValues() {

        Utils.logMessage("d", "inside set values", "values setting start");

        updateLikeAndBookmarkIcons();

        // Title and info text are decoded from unicode escapes before being shown.
        String str_title = Utils.decodeUnicodeEscapes(currentData.getTitle());
        title.setText(str_title);

        // Video and audio items get the play button and a "mins" duration.
        if (currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("audio")) {
            playButtonSection.setVisibility(View.VISIBLE);
            durationText.setText(currentData.getTime() + " " + getResources().getString(R.string.mins) + " ");
        }

        // Web, article and embed items show a time-ago value: the one already in AppState when
        // non-empty, otherwise one computed from the modify date.
        if (currentData.getType().equalsIgnoreCase("wu") || currentData.getType().equalsIgnoreCase("article") || currentData.getType().equalsIgnoreCase("embed")) {
            if (AppState.getInstance().getCurrentData().getTimeAgo().equals("")) {
                hoursAgoText.setText(Utils.getTimeAgo(this, currentData.getModify_date()));
            } else {
                hoursAgoText.setText(AppState.getInstance().getCurrentData().getTimeAgo());
            }

            // A time of "null" leaves the duration empty rather than printing "null mins".
            if (!currentData.getTime().equalsIgnoreCase("null")) {
                durationText.setText(currentData.getTime() + " " + getResources().getString(R.string.mins) + " ");
            } else {
                durationText.setText("");
            }
            if (currentData.getType().equalsIgnoreCase("article")) {
                play.setVisibility(View.GONE);
            } else if (currentData.getType().equalsIgnoreCase("embed")) {
                playButtonSection.setVisibility(View.VISIBLE);
                play.setVisibility(View.VISIBLE);
            }

        } else {
            // Other types use the same time-ago rule.
            if (AppState.getInstance().getCurrentData().getTimeAgo().equals("")) {
                hoursAgoText.setText(Utils.getTimeAgo(this, currentData.getModify_date()));
            } else {
                hoursAgoText.setText(AppState.getInstance().getCurrentData().getTimeAgo());
            }
        }
        String str_info = Utils.decodeUnicodeEscapes(currentData.getInfo());
        if (str_info != null
                && !str_info.equalsIgnoreCase("NA") && !str_info.equalsIgnoreCase("") && !str_info.equalsIgnoreCase("null")) {
            description.setText(str_info);
        } else {
            description.setText("");
        }

        // Rich HTML text replaces the plain description and loads into the web view inside a page
        // that links a font stylesheet from the app assets.
        if (currentData.getHtml_text() != null
                && !currentData.getHtml_text().equals("null")
                && !currentData.getHtml_text().equals("")
                && !currentData.getHtml_text().equalsIgnoreCase("NA")) {
            description.setVisibility(View.GONE);
            descriptionWebView.setVisibility(View.VISIBLE);
            String html_text = currentData.getHtml_text();
            String repleced = "<html><body><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/roboto_font_for_webview.css\" />"
                    + html_text + "</body></html>";
            String css = "<head><style>@font-face {font-family: 'verdana';" + "src: url('file:///" + getFilesDir().getAbsolutePath() + "/roboto_light.ttf');" + "}" + "body {font-family: 'verdana';}" + "</style></head>";
            // Italic tags are turned into bold before loading.
            repleced = repleced.replaceAll("<em>", "<b>");
            repleced = repleced.replaceAll("</em>", "</b>");
            descriptionWebView.getSettings().setJavaScriptEnabled(true);
            descriptionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            descriptionWebView.getSettings().setUseWideViewPort(false);
            descriptionWebView.getSettings().setSupportZoom(false);
            ViewBinder.prepareWebView(descriptionWebView);
            descriptionWebView.loadDataWithBaseURL("http://nada", repleced, "text/html", "utf-8", "");
        }

        if (!currentData.getArticle_source().equals("")) {
            sourceUrl.setText(currentData.getArticle_source());
            sourceUrlSection.setVisibility(View.VISIBLE);
        } else {
            sourceUrlSection.setVisibility(View.GONE);
        }

        try {

            // Checks the text from the last "." onward; "file.PDF" matches regardless of case. A
            // URL with no "." makes substring throw, which is caught and leaves the label
            // unchanged.
            if (!currentData.getContentUrl().equals("") && !currentData.getContentUrl().equalsIgnoreCase("NA")) {
                if ((currentData.getContentUrl().substring(currentData.getContentUrl().lastIndexOf("."), currentData.getContentUrl().length())).equalsIgnoreCase(".pdf")) {
                    viewOnWebText.setText(getResources().getString(R.string.View_pdf_compatible));
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "setValues", VideoPlayerScreen.class.getSimpleName());
        }

        if (appInfo.isAllowSocial()) {
            // Same singular and plural rule as onActivityResult; 0 comments leaves the layout's
            // text.
            if (currentData.getComments() == 1L) {
                commentsText.setText(currentData.getComments() + " "
                        + getResources().getString(
                        R.string.CommentDialog_comment));
            } else if (currentData.getComments() > 0L) {
                commentsText.setText(currentData.getComments()
                        + " "
                        + getResources().getString(
                        R.string.CommentsDialog_comments));
            }
        }
        if (!currentData.isCan_recommend()) {
            recommendSection.setVisibility(View.GONE);
        }
    }

    private void enterFullScreen() {

        // Lets the device rotate while the video fills the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoViewContainer.getLayoutParams();
        // A negative top margin of one header height replaces the one set in bindViews, pulling
        // the container up into the space of the hidden top bar.
        params.setMargins(0, -(headerHeight), 0, 0);
        videoViewContainer.setLayoutParams(params);

        topBarSection.setVisibility(View.GONE);
        bottomBarSection.setVisibility(View.GONE);
        video_layout.setVisibility(View.GONE);
        scrollList.setVisibility(View.GONE);
        videoViewContainer.setVisibility(View.VISIBLE);

        // Hides the status bar; exitFullScreen clears the same flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void exitFullScreen() {
        try {
            if (mediaController != null && mediaController.getVisibility() == View.VISIBLE) {
                mediaController.hide();
            }

            // Stopping playback discards the stream, so showing it again goes back through
            // playStreamUrl.
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            mediaController = null;

            // Phones go back to portrait; tablets keep their orientation and only redo the content
            // width.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                if (getResources().getBoolean(R.bool.isTablet)) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setFullWidthLayout();
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        contentLayout.setLayoutParams(params);
                    }
                }
            }
            videoViewContainer.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            videoView.setVisibility(View.GONE);

            topBarSection.setVisibility(View.VISIBLE);
            bottomBarSection.setVisibility(View.VISIBLE);
            video_layout.setVisibility(View.VISIBLE);
            scrollList.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    private void showPlayChoiceDialog() {
        try {
            final ChoiceDialogBuilder dialog = new ChoiceDialogBuilder(this, android.R.style.Theme_Dialog);
            // The display size and the value 4.0 are passed to the dialog builder for sizing.
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();
            dialog.show(getResources().getString(R.string.choose_file_to_play),
                    getResources().getString(R.string.video),
                    getResources().getString(R.string.audio), width, height, Double.valueOf(4.0));

            // Stream as video
            ViewBinder.setOnClickListener(dialog.getFirstButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopAudio();
                    AppState.getInstance().setAutoPlay(false);
                    // Streaming is refused on OS versions starting with 2.2 or 2.3, and otherwise
                    // needs a connection.
                    if (!Utils.getOsVersion().startsWith("2.3") && !Utils.getOsVersion().startsWith("2.2")) {
                        if (Utils.isNetworkConnected(VideoPlayerScreen.this)) {
                            enterFullScreen();
                            // A stream URL from an earlier StreamUrlTask is reused; otherwise the
                            // task fetches one and plays it when it returns.
                            if (!streamUrl.equals("")) {
                                buffering.setVisibility(View.VISIBLE);
                                playStreamUrl(streamUrl);
                            } else {
                                new StreamUrlTask(VideoPlayerScreen.this, contentId)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else {
                            Toast.makeText(VideoPlayerScreen.this,
                                    getResources().getString(R.string.internet_not_connected),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(VideoPlayerScreen.this,
                                getResources().getString(R.string.streaming_not_available_plz_download_video),
                                Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                }
            });

            // Play as audio
            ViewBinder.setOnClickListener(dialog.getSecondButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audiolayout.setVisibility(View.VISIBLE);
                    playButtonSection.setVisibility(View.GONE);
                    // A running service is reached by binding, leaving onServiceConnected to
                    // decide; otherwise playback starts through playOrBufferAudio.
                    if (Utils.isServiceRunning(VideoPlayerScreen.this, MediaPlayerService.class.getName())) {
                        bindPlayerService();
                    } else {
                        playOrBufferAudio();
                    }
                    dialog.dismiss();
                }
            });

            ViewBinder.setOnClickListener(dialog.getCancelButton(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling clears autoplay so the next bind does not start playback.
                    AppState.getInstance().setAutoPlay(false);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            Utils.logError(9078, "Error in showMessageBoxForReportingBug() SampleListFragment :" + e.toString(),
                    AppState.getInstance().getDeviceId(this), this, e);
        }
    }

    /**
     * Order matters: startProgressUpdates sets the seek bar maximum before updateSeekBarProgress
     * sets a position.
     */
    private void initAudioProgress() {
        startProgressUpdates();
        updateSeekBarProgress();
    }

    public void showDownloadProgress() {
        updateDownloadViews(false);
        updateProgressBar(getDownloadPercent());
    }

    private void stopAudio() {
        try {
            newPlayAudio.setImageResource(R.drawable.inside_play);
            // The service may never have been bound, so it is checked for null before stopping.
            if (playerService != null) {
                playerService.stopPlayback();
                stopForegroundPlayback();
            }
            audiolay_seekBar.setProgress(0);
        } catch (Exception e) {
        }
    }

    public void refreshDownloadProgress() {
        downloadPercent = DownloadDatabase.getInstance().getProgress(contentId);

        // A value from 0 to 99 is shown as secondary progress only, the look of a paused download;
        // 100 or -1 hides the progress views and brings back the download icon. Example: 45 sets
        // primary to 0 and secondary to 45.
        if (downloadPercent >= 0 && downloadPercent < 100) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(downloadPercent);
        } else {
            progressLayout.setVisibility(View.GONE);
            topBarProgressText.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    private void stopPlayerService() {
        stopService(new Intent(this, MediaPlayerService.class));
    }

    private void showDownloadDialog() {
        openDownloadDialog(getResources().getString(R.string.notification_message_content), false);
    }

    private void unbindPlayerService() {
        // unbindService throws for a connection that is not bound, so the flag guards each unbind.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    private void savePosition(int pos) {

        // Stored in the default preferences under positionPrefKey, where onResume reads it back.
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(VideoPlayerScreen.this)
                .edit();
        editor.putInt(positionPrefKey, pos);
        editor.apply();
    }

    private void openUrl(String url) {
        // A URL no app can open throws ActivityNotFoundException, caught by openInBrowser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    private void playVideoInDialog(String str_playPath) {

        Intent intent = new Intent(this, VideoPlayerDialog.class);
        intent.putExtra("path", str_playPath);
        intent.putExtra("position", itemPosition);
        intent.putExtra("uid", userId);
        intent.putExtra("cid", contentId);
        intent.putExtra("title", currentData.getTitle());
        intent.putExtra("encrytUrl", currentData.getMed_url());
        startActivity(intent);

        // Opening the video marks the item as viewed and tells the lists to refresh.
        DownloadDatabase.getInstance().markViewed(contentId, currentData);
        Utils.broadcastAction("refresh_view", this, null);
    }

    private void showBackgroundAudioText(final String text) {
        try {
            audioBackgroundText.setText(text);
            audioBackgroundText.setVisibility(View.VISIBLE);
            // The hint hides itself after 5 seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioBackgroundText.setVisibility(View.GONE);
                }
            }, 5000);
        } catch (Exception e) {
        }
    }

    private void showToast(String message) {
        try {
            // On the first call toast is null, so this throws and the catch creates it; later
            // calls only replace the text of the existing toast.
            toast.getView().isShown();
            toast.setText(message);
        } catch (Exception e) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * The argument is stored in the new download row and passed on as the download URL;
     * ActionReceiver calls this with urlToDownload from a successful save.
     */
    public void downloadContent(String selectedQuality) {

        if (Utils.isNetworkConnected(this)) {
            // A download row is added only if none exists, so resuming keeps the existing row and
            // its progress.
            if (!DownloadDatabase.getInstance().recordExists(contentId, "video_downloading_table", "_videocid")) {
                DownloadDatabase.getInstance().addDownload(contentId, "-1", "true", selectedQuality);
            }
            startVideoDownload(selectedQuality);
            updateDownloadViews(false);
        } else {
            DialogHelper.showDialog(this,
                    getResources().getString(R.string.systemmessage),
                    getResources().getString(R.string.no_connectivity), 11,
                    0, false, "");
        }
    }

    public void playStreamUrl(String url) {
        try {
            mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);

            // Pausing through the custom video view reports the watch time for lastPosition.
            videoView.setPlaybackListener(new CustomVideoView.PlaybackListener() {

                @Override
                public void onPause() {
                    finishPlayback(false, false, lastPosition);
                }

                @Override
                public void onPlay() {
                }
            });
            videoView.setVideoURI(Uri.parse(url));
            videoView.setMediaController(mediaController);
            videoView.requestFocus();
            videoView.start();
            videoView.setVisibility(View.VISIBLE);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Each prepare starts a fresh progressLoop thread, interrupting any earlier
                    // one first so only one polls the player.
                    if (progressThread != null) {
                        progressThread.interrupt();
                    }
                    progressStopped = false;
                    progressThread = new Thread(progressLoop);
                    progressThread.start();
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mediaPlayer != null) {
                        // On completion the full duration counts as watched.
                        int duration = mediaPlayer.getDuration();
                        exitFullScreen();
                        finishPlayback(true, false, duration);
                    }
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false leaves the error to the player's default handling, which
                    // also calls the completion listener.
                    return false;
                }
            });
        } catch (Exception e) {
            // A failure while setting up playback closes the whole screen.
            Utils.logMessage("e", "Error", e.getMessage());
            Toast.makeText(this, getResources().getString(R.string.video_cannot_play_tryAgain), Toast.LENGTH_LONG).show();
            finish();
            Utils.logException(e, "", "");
        }
    }

    private void onContentSaved() {
        if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
            downloadIcon.setImageResource(R.drawable.delete_white);
        } else {
            downloadIcon.setImageResource(R.drawable.delete);
        }
        downloadSwitchState = "switchedFromDownloads";
        // Video and audio items get no dialog here because their download starts right after
        // saving.
        if (!currentData.getType().equals("v") && !currentData.getType().equals("audio")) {
            DialogHelper.showDialog(VideoPlayerScreen.this,
                    getResources().getString(R.string.saved_title),
                    getResources().getString(R.string.saved_message), 11, 0,
                    false, "");
        }
        // The state was set to "switchedFromDownloads" just above, so this ends with isDownloaded
        // true.
        if (downloadSwitchState.equalsIgnoreCase("switchedFromDelete")) {
            isDownloaded = false;
        } else {
            isDownloaded = true;
        }
    }

    private void bindPlayerService() {
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(new Intent(this, MediaPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void onStreamUnavailable() {
        // A video as tall as the display is taken to mean full screen, which is left first; either
        // way the thumbnail and recommend row return.
        if (videoView.getLayoutParams().height == getWindowManager().getDefaultDisplay().getHeight()) {
            videoViewContainer.setVisibility(View.GONE);
            exitFullScreen();
            videoViewContainer.setVisibility(View.GONE);
            video_layout.setVisibility(View.VISIBLE);
            recommendSection.setVisibility(View.VISIBLE);
        } else {
            videoViewContainer.setVisibility(View.GONE);
            video_layout.setVisibility(View.VISIBLE);
            recommendSection.setVisibility(View.VISIBLE);
        }
        Toast.makeText(this, getResources().getString(R.string.streamable_video_not_available), Toast.LENGTH_LONG).show();
    }

    private void stopForegroundPlayback() {
        // Passing true also removes the playback notification.
        playerService.stopForeground(true);
    }

    private void checkDownloadStatus() {
        try {

            int currentdownloadPercent = DownloadDatabase.getInstance().getProgress(contentId);

            // Applies only to items with a download row that has not reached 100%. Online with an
            // active download: a running or starting download shows live progress, otherwise the
            // queued view; a paused download or no connection shows the paused view.
            if (DownloadDatabase.getInstance().recordExists(contentId, "video_downloading_table", "_videocid") && currentdownloadPercent != 100) {
                if (Utils.isNetworkConnected(this)) {
                    if (DownloadDatabase.getInstance().isDownloading(contentId)) {
                        if (DownloadCodes.isRunning(contentId) || DownloadCodes.isStarting(contentId)) {

                            showDownloadProgress();
                        } else {
                            updateDownloadViews(false);
                        }
                    } else {
                        updateDownloadViews(true);
                    }
                } else {
                    updateDownloadViews(true);
                }
                // A download at 0 or -1 shows "0%" in place of the icon.
                if (progressLayout != null && (currentdownloadPercent == 0 || currentdownloadPercent == -1)) {
                    progressLayout.setVisibility(View.VISIBLE);
                    topBarProgressText.setVisibility(View.VISIBLE);
                    topBarProgressText.setText("0%");
                    downloadIcon.setVisibility(View.GONE);
                }
            } else {

                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                    topBarProgressText.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "checkCurrentDownloadingStatus", VideoPlayerScreen.class.getSimpleName());
        }
    }

    private void updateLikeAndBookmarkIcons() {

        // The database decides both icons, and currentData's flags are overwritten to match.
        if (DownloadDatabase.getInstance().isLiked(currentData.getCid())) {
            Utils.logMessage("d", "inside set values", "is data vo fav=" + currentData.isFav());
            likeIcon.setImageResource(R.drawable.like_filled_red);
            currentData.setFav(true);
        } else {
            Utils.logMessage("d", "inside set values", "is data vo fav=" + currentData.isFav());
            if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                likeIcon.setImageResource(R.drawable.like_white);
            } else {
                likeIcon.setImageResource(R.drawable.detail_likes);
            }
            currentData.setFav(false);
        }

        if (DownloadDatabase.getInstance().isBookmarked(currentData.getCid())) {
            bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
            currentData.setBookMarked(true);
        } else {

            if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                bookmarkIcon.setImageResource(R.drawable.bookmark_white);
            } else {
                bookmarkIcon.setImageResource(R.drawable.list_bookmark);
            }
            currentData.setBookMarked(false);
        }
    }

    private void playOrBufferAudio() {
        try {

            // A path already set here with the service running means this screen started playback,
            // so the tap only toggles it.
            if (audioPath != null && Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                toggleAudioPlayback();
            } else {

                if (Utils.isServiceRunning(this, MediaPlayerService.class.getName()) && playerService != null) {
                    // A service holding another item is stopped, unbound and shut down before this
                    // item's audio starts.
                    if (!playerService.getCid().equalsIgnoreCase(contentId)) {
                        if (playerService.isPlaying()) {
                            stopAudio();
                        }

                        unbindPlayerService();
                        stopPlayerService();
                    }
                }

                playAudio();
            }
        } catch (Exception e) {
            Utils.logException(e, "checkForPlayOrBufferAudio", VideoPlayerScreen.class.getSimpleName());
        }
    }

    private void playOrDownloadVideo() {
        // A download at 100% plays the file; otherwise streaming or audio is chosen.
        if (DownloadDatabase.getInstance().getProgress(contentId) == 100) {
            stopAudio();
            playDownloadedVideo();
        } else if (Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
            // With a service running, the first call shows the choice and sets resumePending; the
            // next call binds, and onServiceConnected decides what plays.
            if (!resumePending) {
                showPlayChoiceDialog();
                resumePending = true;
            } else {
                bindPlayerService();
            }
        } else {
            showPlayChoiceDialog();
        }
    }

    private void requestDownload() {
        // By operator precedence this asks for download when no download is active and the item is
        // a video, or is audio that is not yet at 100%.
        if (!isDownloadActive() && (currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("audio") && DownloadDatabase.getInstance().getProgress(contentId) != 100)) {
            showDownloadDialog();
        }
    }

    private void closeActivity() {
        try {

            // The list is told to refresh this item's counts before the screen closes.
            Bundle params = new Bundle();
            params.putInt("itemPosition", itemPosition);
            params.putBoolean("addMeToList", true);
            Utils.broadcastAction("Refresh_Update_Also_Seen_Count", VideoPlayerScreen.this, params);
            setLikeResult();
        } catch (Exception e) {
            Utils.logError(9087, "Error in closeActivity VideoPlayerScreen :" + e.toString(), AppState.getInstance().getDeviceId(VideoPlayerScreen.this), this, e);
        }

        finish();
    }

    private void openQuizPages() {
        try {
            // Surveys ("s") and quizzes ("q") both open QuizPagesActivity; other types do nothing.
            if (currentData.getType().equalsIgnoreCase("s")) {
                openInteraction(QuizPagesActivity.class);
            } else if (currentData.getType().equalsIgnoreCase("q")) {
                openInteraction(QuizPagesActivity.class);
            }
        } catch (Exception e) {
        }
    }

    private void openInBrowser() {
        try {
            // Runs only when AppState reports the app running; a URL ending in ".pdf" goes to the
            // PDF viewer, any other to the browser.
            if (AppState.getInstance().isAppRunning() && currentData != null) {
                if (currentData.getContentUrl().length() > 0 && !currentData.getContentUrl().equalsIgnoreCase("")) {
                    if ((currentData.getContentUrl().substring(currentData.getContentUrl().lastIndexOf("."), currentData.getContentUrl().length())).equalsIgnoreCase(".pdf")) {
                        openPdf(Uri.parse(currentData.getContentUrl()));
                    } else {
                        openUrl(currentData.getContentUrl());
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "fnOpenInBrowser", VideoPlayerScreen.class.getSimpleName());
        }
    }

    private void loadCidInfoFromPrefs() {
        try {
            SharedPreferences prefs = getSharedPreferences("cidInfoPref", 0);
            // Defaults: no cid (null), position -1, the user id stored for this device, search
            // true, no cascade quiz and no notification type.
            contentId = prefs.getString("cid", null);
            itemPosition = prefs.getInt("position", -1);
            userId = prefs.getString("uid", DownloadDatabase.getInstance().getUserId(
                    AppState.getInstance().getDeviceId(this)));
            fromSearch = prefs.getBoolean("search", true);
            cascadeQuiz = prefs.getBoolean("isCascadeQuiz", false);
            notificationType = prefs.getString("notificationType", "");

            AppState.getInstance().setCurrentCid(contentId);

        } catch (Exception e) {
            Utils.logError(9087, "Error in getCidInfoFromPreferences() VideoPlayerScreen :" + e.toString(), AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
        }
    }

    private int getActiveDownloadCount() {
        int runningDownloads = 0;
        ArrayList<String> queuedDownloads = DownloadDatabase.getInstance().getDownloadIds();

        // Counts queued ids whose progress is between 0 and 99. Example: progresses 100, 40, -1
        // and 0 give 2.
        for (int z = 0; z < queuedDownloads.size(); z++) {
            String cid = queuedDownloads.get(z);
            int percent = DownloadDatabase.getInstance().getProgress(cid);
            if (percent >= 0 && percent < 100) {
                runningDownloads++;
            }
        }
        return runningDownloads;
    }

    public int getDownloadPercent() {
        // Updates the field as well as returning the value.
        downloadPercent = DownloadDatabase.getInstance().getProgress(contentId);
        return downloadPercent;
    }

    private void createFilterDialog(String message) {
        try {
            // Only offered when the item has no progress yet and has not been saved to downloads,
            // so a started download never opens it twice.
            if (DownloadDatabase.getInstance().getProgress(currentData.getCid()) <= 0 && !DownloadDatabase.getInstance().recordExists(currentData.getCid(), "saveToDownloads", "_cid")) {

                filterDialog = new Dialog(this, android.R.style.Theme_Dialog);
                // Not cancelable, so it closes only through its buttons; onDismiss then clears
                // filterDialog.
                filterDialog.setCancelable(false);
                filterDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -16777216);
                filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                QualityDialog qualityDialog = new QualityDialog(this, filterDialog, message, currentData);
                qualityDialog.showLayout(R.layout.videofilter);

                filterDialog.setContentView(qualityDialog.getRootLayout());
                filterDialog.show();

                filterDialog.setOnDismissListener(this);

                ViewBinder.setOnClickListener(qualityDialog.getTypeButton(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The confirm button sends a saveToDb request with "KB" and the URL
                        // currently selected in QualityDialog.
                        String json = Utils.buildSaveToDbJson(VideoPlayerScreen.this, contentId, "KB");
                        Utils.startTaskExecutor(VideoPlayerScreen.this, "saveToDb", json, "ContentDownload.aspx", 276, QualityDialog.currentUrl);
                        filterDialog.dismiss();
                    }
                });

                ViewBinder.setOnClickListener(qualityDialog.getCategoryButton(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // openDownloadDialog disabled the play button; closing without saving
                        // turns it back on.
                        setPlayEnabled(true);
                        filterDialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            Utils.logException(e, "createFilterDialog", VideoPlayerScreen.class.getSimpleName());
        }
    }

    private void updateProgressBar(int percent) {
        this.downloadPercent = percent;
        // Live progress uses the primary bar; the secondary one is cleared.
        progressBar.setProgress(percent);
        progressBar.setSecondaryProgress(0);
        if (percent != -1) {
            progressPercent.setText(percent + "%");
            topBarProgressText.setText(percent + "%");
        }

        // At 100 refreshDownloadProgress hides the progress views, and the labels are reset to
        // "0%" for the next download.
        if (percent == 100) {
            refreshDownloadProgress();

            progressPercent.setText("0%");
            topBarProgressText.setText("0%");
        }
    }

    private void setResultCode(int resultCode) {

        // The list screen reads result 11 with the counts as numbers, as the comments screen sends them.
        Intent intent = getIntent();
        // The list position goes as a string while both counts go as ints, set on the intent that
        // started this screen.
        intent.putExtra("listItemPos", "" + itemPosition);
        intent.putExtra("likesCount", (int) AppState.getInstance().getCurrentData().getLikes());
        intent.putExtra("commentsCount", (int) AppState.getInstance().getCurrentData().getComments());
        setResult(resultCode, intent);
    }

    private void startMediaService(String url, String command) {
        Intent serviceIntent = new Intent(this, MediaPlayerService.class);
        // The action, the path and the cid go to the service, which uses the action as its
        // command.
        serviceIntent.setAction(command);
        serviceIntent.putExtra("path", url);
        serviceIntent.putExtra("cid", contentId);
        startService(serviceIntent);
    }

    public void startVideoDownload(String url) {
        if (Utils.isNetworkConnected(this)) {
            // The current progress is passed so an unfinished download can carry on from where it
            // stopped.
            new VideoDownloadManager(this).startDownload(this, contentId, DownloadDatabase.getInstance().getProgress(contentId), url, currentData, 2);
        }
    }

    private void saveToDownloads(long downloaded, long total) {
        // The download date is stamped in "yyyy-MM-dd HH:mm:ss" form before saving.
        currentData.setContent_downloaddate(Utils.formatDate(new Date(),
                "yyyy-MM-dd HH:mm:ss"));

        DownloadDatabase.getInstance().saveDownload(AppState.getInstance().getCurrentCid(), currentData, downloaded, total);

        // Without a download row, video, audio or PDF items with a URL get a pending row (-1,
        // "true", URL), and other non-media types a complete row (100, "false"); video or audio
        // without a URL get none.
        if (!DownloadDatabase.getInstance().recordExists(contentId, "video_downloading_table", "_videocid")) {
            if (!currentData.getContentUrl().equals("") && !currentData.getContentUrl().equalsIgnoreCase("NA") && (currentData.getType().equalsIgnoreCase("audio") || currentData.getType().equalsIgnoreCase("v") || currentData.getType().equalsIgnoreCase("pdf"))) {
                DownloadDatabase.getInstance().addDownload(currentData.getCid(), "-1", "true", currentData.getContentUrl());
            } else if (!currentData.getType().equalsIgnoreCase("audio") && !currentData.getType().equalsIgnoreCase("v")) {
                DownloadDatabase.getInstance().addDownload(currentData.getCid(), "100", "false", "");
            }

            DownloadDatabase.getInstance().saveContent(currentData);
        }
    }

    public void setPlayEnabled(boolean flag) {
        play.setEnabled(flag);
    }

    private void startAudioPlayback(String url) {
        try {
            this.audioPath = url;
            // With no service running, playback needs a connection even for a local file; the
            // service is started with action.PLAY and bound so onServiceConnected can wire up the
            // seek bar.
            if (!Utils.isServiceRunning(this, MediaPlayerService.class.getName())) {
                showBackgroundAudioText(getResources().getString(R.string.audio_will_play_in_background));
                if (Utils.isNetworkConnected(this)) {
                    if (this.audioPath.contains("http://") || this.audioPath.contains("https://")) {
                        audioBuffering.setVisibility(View.VISIBLE);
                    }
                    startMediaService(url, "action.PLAY");
                    bindPlayerService();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
                    audioBackgroundText.setVisibility(View.GONE);
                    audiolayout.setVisibility(View.GONE);
                    playButtonSection.setVisibility(View.VISIBLE);
                }
            } else {
                toggleAudioPlayback();
            }

        } catch (Exception e) {

        }
    }

    public JSONObject parseJson(String responseStr) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(responseStr);
        } catch (JSONException e) {
            Utils.logException(e, "", "");
            // Invalid JSON yields null, which parseDataVO turns into an empty DataVO.
            jsonObject = null;
        }
        return jsonObject;
    }

    private void deleteContent(String contentIdForDelete) {
        // Removes both the download record and the "data" row, then tells the download manager
        // which cid went.
        DownloadDatabase.getInstance().deleteDownload(contentIdForDelete);
        DownloadDatabase.getInstance().deleteRecord(contentIdForDelete, "data", "_cid");

        Bundle bundle = new Bundle();
        bundle.putString("cidToDelete", contentIdForDelete);
        Utils.broadcastAction("Update_DownloadMAnager_after_delete_content", this, bundle);

        handler.post(new Runnable() {

            @Override
            public void run() {

                if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                    downloadIcon.setImageResource(R.drawable.download_white);
                } else {
                    downloadIcon.setImageResource(R.drawable.downloads);
                }
            }
        });

        // Set just above, so isDownloaded ends false.
        downloadSwitchState = "switchedFromDelete";
        if (downloadSwitchState.equalsIgnoreCase("switchedFromDelete")) {
            isDownloaded = false;
        } else {
            isDownloaded = true;
        }
        // Video and audio items also have any running transfer stopped and their progress views
        // hidden.
        if (currentData.getType().equalsIgnoreCase("v")
                || currentData.getType().equalsIgnoreCase("audio")) {
            SharedPreferences preferences = getSharedPreferences("cidInfoPref", 0);
            new DownloadManagerView(this, preferences).stopDownloadSilently(currentData, true);
            progressLayout.setVisibility(View.GONE);
            topBarProgressText.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    private String buildVideoWatchedJson(int seconds) {
        // Request shape:
        // {"type":"videoWatched","data":{"uid","channelid","cid","time_spent","watch_from":"App"}},
        // with time_spent as a string of seconds.
        JSONObject mainJsonObject = new JSONObject();
        JSONObject dataJsonObject = new JSONObject();

        try {
            mainJsonObject.put("type", "videoWatched");
            dataJsonObject.put("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(this)));
            dataJsonObject.put("channelid", DownloadDatabase.getInstance().getChannelId(
                    AppState.getInstance().getDeviceId(this), this));
            dataJsonObject.put("cid", contentId);
            dataJsonObject.put("time_spent", "" + seconds);
            dataJsonObject.put("watch_from", "App");
            mainJsonObject.put("data", dataJsonObject);
        } catch (Exception e) {
        }
        return mainJsonObject.toString();
    }

    private void openPdf(Uri pdfUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The PDF address is handed to an online document viewer, opened as HTML; with no app
            // to show it, nothing happens.
            intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + pdfUrl), "text/html");
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {

        }
    }

    private void loadThumbnailImage(String thumbnailUrl, String contentType) {
        try {
            // The thumbnail box is sized from the display width: 9/16 of it on phones and tablets
            // in portrait, 5/16 on tablets in landscape. Example: width 1080 gives height 607,
            // width 1920 in landscape gives 600.
            Display newDisplay = getWindowManager().getDefaultDisplay();
            int width = newDisplay.getWidth();
            int actualHeightUsingAspectRatio = newDisplay.getHeight();

            if (getResources().getBoolean(R.bool.isTablet)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    actualHeightUsingAspectRatio = width * 5 / 16;
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    actualHeightUsingAspectRatio = width * 9 / 16;
                }
            } else {
                actualHeightUsingAspectRatio = width * 9 / 16;
            }

            videoimage_layout.getLayoutParams().height = actualHeightUsingAspectRatio;
            videoimage_layout.getLayoutParams().width = width;
            video_layout.getLayoutParams().height = actualHeightUsingAspectRatio;
            video_layout.getLayoutParams().width = width;

            getWindowManager().getDefaultDisplay().getHeight();

            // Web, article and embed items that are not downloaded show the download icon.
            if (currentData.getType().equalsIgnoreCase("wu") || currentData.getType().equalsIgnoreCase("article") || currentData.getType().equalsIgnoreCase("embed")) {
                Utils.logMessage("d", "inside set image", "type=" + currentData.getType());
                if (!isDownloaded) {
                    if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                        downloadIcon.setImageResource(R.drawable.download_white);
                    } else {
                        downloadIcon.setImageResource(R.drawable.downloads);
                    }
                }
            }
            // A thumbnail URL of "", "NA" or "0" hides the video area.
            if (!thumbnailUrl.equals("") && !thumbnailUrl.equals("NA") && !thumbnailUrl.equals("0")) {

                video_layout.setVisibility(View.VISIBLE);
                DrawableTypeRequest<String> request = Glide.with(this).load(thumbnailUrl);
                request.placeholder(R.drawable.list_video_image_notloaded);
                request.into(video_image);

                video_image.setAdjustViewBounds(true);
                video_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                video_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }

    private void updateDownloadViews(boolean paused) {
        try {

            int flag;
            // flag is 1 when the database says the item is not downloading (paused) and 0 while it
            // downloads.
            if (!DownloadDatabase.getInstance().isDownloading(contentId)) {
                flag = 1;
            } else {
                flag = 0;
            }

            progressLayout.setVisibility(View.VISIBLE);
            topBarProgressText.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            progressBar.setMax(100);

            downloadPercent = getDownloadPercent();

            // The paused view puts the percentage in the secondary bar, and one less in the
            // primary bar when not downloading. Example: 40% paused gives secondary 40 and primary
            // 39; not paused sets primary 40.
            if (paused) {
                progressBar.setSecondaryProgress(downloadPercent);
                if (flag != 0) {
                    progressBar.setProgress(downloadPercent - 1);
                } else {
                    progressBar.setProgress(0);
                }
            } else {
                progressBar.setProgress(downloadPercent);
                progressBar.setSecondaryProgress(0);
            }

            // A known percentage is labelled paused, queued or plain; -1 reads "queued" when three
            // or more downloads are active, otherwise "initializing".
            if (downloadPercent != -1) {
                if (flag != 0) {
                    progressPercent.setText(downloadPercent + "% " + getResources().getString(R.string.paused));
                    topBarProgressText.setText(downloadPercent + "%");
                } else if (!DownloadCodes.isRunning(contentId) && !DownloadCodes.isStarting(contentId)) {
                    progressPercent.setText(downloadPercent + "% " + getResources().getString(R.string.queued));
                } else {
                    progressPercent.setText(downloadPercent + "%");
                    topBarProgressText.setText(downloadPercent + "%");
                }
            } else if (getActiveDownloadCount() >= 3) {
                progressPercent.setText(getResources().getString(
                        R.string.queued));
            } else {
                progressPercent
                        .setText(getResources()
                                .getString(
                                        R.string.initializing_download));
            }
        } catch (Exception e) {
        }
    }

    private void openDownloadDialog(final String message, final boolean textFromServer) {
        // The play button stays disabled while the quality dialog is open.
        setPlayEnabled(false);
        createFilterDialog(message);
    }

    public JSONObject buildContentJson(String channelId, String currentCid, String currentUid) {

        // Request shape: {"type":"longContentJson","data":{"uid","channel_id","cid"}}.
        JSONObject requestDataObject = new JSONObject();
        JSONObject mainJsonObject = new JSONObject();
        try {
            requestDataObject.put("uid", currentUid);
            requestDataObject.put("channel_id", channelId);
            requestDataObject.put("cid", currentCid);

            mainJsonObject.put("type", "longContentJson");
            mainJsonObject.put("data", requestDataObject);

        } catch (JSONException e) {
            Utils.logException(e, "", "");
        }
        return mainJsonObject;
    }

    public DataVO parseDataVO(JSONObject jsonObject) throws JSONException {
        DataVO dataVO = new DataVO();

        // Parses through the content map in AppState; a null object gives an empty DataVO, whose
        // empty cid sends ContentLoadTask to its local fallback.
        if (jsonObject != null) {
            String json = jsonObject.optString("cid");
            return apiClient.parseContent(AppState.getInstance().getContentVO().getMap(),
                    jsonObject, json, false, true, false, "", "");
        }
        return dataVO;
    }

    private void showPlaybackNotification(String cid, String contentType, String notificationTitle, String text, int mode, boolean unusedFirst, boolean unusedSecond) {
        try {
            Intent intent = new Intent(this, VideoPlayerScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // In mode 1 the notification reopens this screen on the cid; onCreate stores it in
            // preferences before loading.
            if (cid != null && mode == 1) {
                intent.putExtra("activitytolaunch", cid);
                intent.putExtra("content_type", contentType);
            }
            // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with request code 24,
            // so the notification opens the latest item.
            PendingIntent activity = PendingIntent.getActivity(this, 24, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            String ticker = getResources().getString(R.string.mediaplaying_alert) + " "
                    + getResources().getString(R.string.app_name);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "112");
            builder.setContentIntent(activity);
            builder.setContentTitle(notificationTitle);
            builder.setTicker(ticker);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            // The mode doubles as the notification priority; 1 is
            // NotificationCompat.PRIORITY_HIGH.
            builder.setPriority(mode);
            builder.setContentText(text);
            if (Utils.getSdkVersion() >= 23) {
                builder.setSmallIcon(R.drawable.notification_icon);
            } else {
                builder.setSmallIcon(R.drawable.iconbw);
            }
            Notification notification = builder.build();
            // Posting through startForeground keeps the service in the foreground while the audio
            // plays.
            playerService.startForeground(24, notification);
        } catch (Exception e) {
            Utils.logException(e, "sendNotificationAbove", "VideoPlayerScreen");
        }
    }

    private void openInteraction(Class<?> interactionClass) {
        Intent intent = new Intent(this, interactionClass);
        intent.putExtra("position", itemPosition);
        intent.putExtra("uid", userId);
        intent.putExtra("isCascadeQuiz", cascadeQuiz);
        // Applied before the new screen starts; AppState gets currentData so the quiz screen reads
        // this item.
        overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
        AppState.getInstance().setCurrentData(currentData);

        // Request code 200; a result of 200 from any request closes this screen in
        // onActivityResult.
        startActivityForResult(intent, 200);
        if (cascadeQuiz) {
            DataVO currentCascadeData = (DataVO) AppState.getInstance().getContentVO().getMap().get(itemPosition);
            if (currentCascadeData != null) {
                DownloadDatabase.getInstance().markViewed(currentCascadeData.getCid(), currentCascadeData);
            }
        } else {
            DownloadDatabase.getInstance().markViewed(contentId, currentData);
        }
        Utils.broadcastAction("refresh_view", this, null);
    }

    private void openComments(boolean fromNotifications, String notificationKind) {
        try {
            Intent intent = new Intent(this, CommentsDialogThemeActivity.class);
            // The user id is read again from the database before opening comments.
            userId = DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(this));
            intent.putExtra("uid", userId);
            if (!currentData.getCid().equals("")) {
                intent.putExtra("cid", currentData.getCid());
            } else {
                intent.putExtra("cid", AppState.getInstance().getCurrentCid());
            }
            intent.putExtra("channel_id", channelId);
            // Counts go to the comments screen as strings; it returns them as ints with result 11.
            intent.putExtra("likesCount", "" + currentData.getLikes());
            intent.putExtra("commentsCount", "" + currentData.getComments());
            intent.putExtra("listItemPosition", "" + itemPosition);
            if (fromNotifications) {
                intent.putExtra("fromNotifications", true);
            } else {
                intent.putExtra("fromNotifications", false);
            }
            if (notificationKind.equals("COMMENT_KF")) {
                intent.putExtra("notificationType", "COMMENT_KF");
            } else if (notificationKind.equals("LIKE_KF")) {
                intent.putExtra("notificationType", "LIKE_KF");
            } else {
                intent.putExtra("notificationType", "");
            }
            // A new task is needed when the app is not running, and a separate one when the main
            // screen is not open.
            if (!AppState.getInstance().isAppRunning()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (!AppState.getInstance().isMainScreenOpen()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
            startActivityForResult(intent, 20);
        } catch (Exception e) {
            Utils.logError(9087, "Error in openCommentsDialog VideoPlayerScreen :" + e.toString(), AppState.getInstance().getDeviceId(this),
                    this, e);
        }
    }

    private void finishPlayback(boolean completed, boolean closing, int position) {
        int watched;
        // Watched seconds are the position in milliseconds divided by 1000 either way. Example:
        // 95400 ms gives 95.
        if (completed) {
            watched = position / 1000;
        } else {
            watched = position / 1000;
        }
        this.lastPosition = 0;
        // Nothing is reported for under one second of a stopped video, but a completed video is
        // always reported.
        if (watched > 0 || completed) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            Utils.sendContentAccessed(VideoPlayerScreen.this, buildVideoWatchedJson(watched));
        }
        if (closing) {
            finish();
        }
    }

    private void loadUpNext(DataVO dataVO) {
        try {
            // Fetches the up-next record only when the loaded item names one.
            if (!dataVO.getUpNextCid().equalsIgnoreCase(null) && !dataVO.getUpNextCid().equals("")) {
                new UpNextContentTask(this, dataVO.getUpNextCid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            Utils.logException(e, "hitUpNextContentTask", "VideoPlayerScreen");
        }
    }

    /**
     * Fetches the short record for the up-next cid and shows it through setUpNextItem.
     */
    public class UpNextContentTask extends AsyncTask<Void, Void, String> {

        public String cid = "";
        public Context context;

        public UpNextContentTask(Context context, String cid) {
            this.context = context;
            this.cid = cid;
        }

        @Override
        protected String doInBackground(Void... params) {
            if (Utils.isNetworkConnected(context)) {
                String resp = null;
                try {
                    resp = apiClient.post(Utils.buildGetShortJson(context, cid).toString(), "contentaction.aspx", 9065);
                    if (resp != null && !resp.equals("offline") && !resp.equals("timedout")) {
                        return resp;
                    }
                    if (resp != null && resp.equals("offline")) {
                        return "offline";
                    }
                    if (resp != null && resp.equals("timedout")) {
                        return "timedout";
                    }
                } catch (Exception e) {
                }
                return resp;
            }
            return "offline";
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // Only a real response is parsed; a "resp" key is read and ignored, and
                // "content_json" becomes upNextData.
                if ((response == null || !response.equals("offline")) && (response == null || !response.equals("timedout")) && response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("resp")) {
                            jsonObject.optString("resp");
                        } else if (jsonObject.has("content_json")) {
                            JSONObject contentObject = jsonObject.getJSONObject("content_json");

                            upNextData = apiClient.parseContent(AppState.getInstance().getContentVO().getMap(), contentObject,
                                    contentObject.optString("cid"), false, true, false, "",
                                    "Push_Notification_Content_Showing");
                            setUpNextItem();
                        }
                    } catch (Exception e) {
                        Utils.logException(e, "", "");
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Shows or hides the bottom bar by drag direction while the list is touched.
     */
    public class ScrollTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        public float lastY;
        /**
         * -1 means no earlier move in this gesture; ACTION_UP sets it back.
         */
        public float currentY = -1.0F;
        public GestureDetector gestureDetector;

        public ScrollTouchListener(Context context) {
            this(context, null);
        }

        public ScrollTouchListener(Context context, GestureDetector detector) {
            gestureDetector = detector == null ? new GestureDetector(context, this) : detector;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {

            return super.onSingleTapUp(ev);
        }

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            final int action = ev.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE: {

                    try {
                        Rect contentAreaScrollScreen = new Rect();

                        // Show or hide the bottom bar by scroll direction until the end of the description is visible
                        if (!(descriptionEndPoint.getLocalVisibleRect(contentAreaScrollScreen))) {
                            lastY = ev.getRawY();

                            if (currentY != -1.0F) {
                                // A 1-pixel dead zone filters jitter: a finger moving up hides the
                                // bar and a finger moving down shows it. Example: previous 500 and
                                // current 480 hides it; previous 480 and current 500 shows it.
                                if (currentY > (lastY + 1.0F)) {

                                    if (!(bottomBarSection.getVisibility() == View.INVISIBLE)) {
                                        bottomBarSection.setVisibility(View.INVISIBLE);
                                        bottomBarSection.setAnimation(AnimationUtils.loadAnimation(VideoPlayerScreen.this, R.anim.shrink_to_bottom));

                                    }
                                } else if ((currentY + 1.0F) < lastY) {
                                    if (!(bottomBarSection.getVisibility() == View.VISIBLE)) {
                                        bottomBarSection.setAnimation(AnimationUtils.loadAnimation(VideoPlayerScreen.this, R.anim.grow_from_bottom));
                                        bottomBarSection.setVisibility(View.VISIBLE);

                                    }
                                }
                            }

                            // The reference point moves only while the end of the description is
                            // out of view.
                            currentY = lastY;
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    currentY = -1.0F;
                    break;
                }
            }

            // Events always reach the gesture detector, whose result decides whether the touch is
            // consumed.
            return gestureDetector.onTouchEvent(ev);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    }

    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (intent.getAction().equals("Start_Download")) {
                    showDownloadProgress();
                } else if (intent.getAction().equals("action_progress_update")) {
                    // Progress arrives as an int inside the "bundle" extra.
                    updateProgressBar(intent.getExtras().getBundle("bundle").getInt("action_progress_update"));
                } else if (intent.getAction().equals("Stop_Download")) {
                    refreshDownloadProgress();
                } else if (intent.getAction().equals("action_update_likes_views_on_list")) {
                    setLikesData();
                } else if (intent.getAction().equals("action_update_likes_views")) {
                    AppState.getInstance().getCurrentData().setLikes(intent.getExtras().getBundle("bundle").getInt("like_count"));
                } else if (intent.getAction().equals("action.PLAY")) {
                    toggleAudioPlayback();
                } else if (intent.getAction().equals("action.STOP")) {
                    stopAudio();
                } else if (intent.getAction().equals("action_delete_content")) {
                    // First step of deletion: one delete request to the server; the result returns
                    // as action_Delete_successfull or action_Delete_unsuccessfull.
                    if (deleteAllowed) {
                        String json = Utils.buildDownloadDeleteJson(VideoPlayerScreen.this, contentId);
                        Utils.startApiTask(VideoPlayerScreen.this, "downloadContentDelete", json, "ContentDownload.aspx", 276);
                        deleteAllowed = false;
                    }
                } else if (intent.getAction().equals("action_no_delete_content")) {
                    // A declined delete restores the delete icon.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                                downloadIcon.setImageResource(R.drawable.delete_white);
                            } else {
                                downloadIcon.setImageResource(R.drawable.delete);
                            }
                        }
                    });
                } else if (intent.getAction().equals("action_Delete_successfull")) {
                    // Successful deletion removes the cid named in the broadcast, which may differ
                    // from contentId.
                    String cidToDelete = intent.getExtras().getBundle("bundle").getString("cidToDelete");
                    deleteContent(cidToDelete);
                } else if (intent.getAction().equals("action_Delete_unsuccessfull")) {
                    showToast(getResources().getString(R.string.Message_Content_not_deleted));
                } else if (!intent.getAction().equals("action_delete_content")) {
                    if (intent.getAction().equals("action_save_successfull")) {
                        // A confirmed save stores the record with sizes 0 and 1, switches to the
                        // saved state, then starts the download from the URL sent back.
                        downloadedSize = 0L;
                        totalSize = 1L;
                        Bundle bundle = intent.getExtras().getBundle("bundle");
                        String urlToSave = bundle.getString("urlToDownload");
                        bundle.getString("cidToDelete");
                        saveToDownloads(downloadedSize, totalSize);
                        onContentSaved();
                        downloadContent(urlToSave);
                        DownloadDatabase.getInstance().setSaved(AppState.getInstance().getCurrentCid(), 1L);
                    } else if (intent.getAction().equals("action_save_unsuccessfull")) {
                        showToast(getResources().getString(R.string.Message_content_not_saved));
                    } else if (intent.getAction().equals("finish_all_activities_close_app")) {
                        finish();
                    }
                }

                // Checked independently of the chain above; a failure reported for position -1
                // flips the bookmark back in the database, currentData and the icon.
                if (intent.getAction().equals("action_bookmark_unsuccessful")
                        && intent.getExtras().getBundle("bundle").getInt("itemPosition") == -1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (DownloadDatabase.getInstance().isBookmarked(contentId)) {

                                DownloadDatabase.getInstance().setBookmarked(contentId, 0);
                                if (appInfo.getHeaderStyle().equalsIgnoreCase("DARK")) {
                                    bookmarkIcon.setImageResource(R.drawable.bookmark_white);
                                } else {
                                    bookmarkIcon.setImageResource(R.drawable.list_bookmark);
                                }
                                currentData.setBookMarked(false);
                            } else {
                                DownloadDatabase.getInstance().setBookmarked(contentId, 1);

                                bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
                                currentData.setBookMarked(true);
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }

        }
    }

    public class ContentLoadTask extends AsyncTask<String, String, String> {

        public String responseText;

        @Override
        protected String doInBackground(String... params) {
            // Uses the cid from AppState, which loadCidInfoFromPrefs set.
            String currentCid = AppState.getInstance().getCurrentCid();
            String currentUid = userId;
            JSONObject jsonObject = buildContentJson(channelId, currentCid, currentUid);

            try {
                // Online, the server response is returned; offline with no local copy gives
                // "offline"; offline with a local copy returns null, which leads to
                // loadDataFromDB.
                if (Utils.isNetworkConnected(VideoPlayerScreen.this)) {
                    responseText = apiClient.post(jsonObject.toString(), "GetCategoryContent.aspx", 276);
                } else if (!hasCachedData && !isDownloaded) {
                    return "offline";
                }
            } catch (JSONException e) {
                Utils.logError(9087, "Error in GetKnowledgeFeedLongJsonAsync VideoPlayerScreen :GetCategoryContent.aspx" + e.toString(), AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
                Utils.logException(e, "", "");
            }
            return responseText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading spinner and blocks the recommend button until data has loaded.
            progressDotsLay.setVisibility(View.VISIBLE);
            vsn_progressBar.setVisibility(View.GONE);
            contentProgressBar.setVisibility(View.VISIBLE);
            recommendSection.setClickable(false);
        }

        @Override
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);

            try {
                if (progressDotsLay.getVisibility() == View.VISIBLE) {
                    progressDotsLay.setVisibility(View.GONE);
                }

                if (responseString != null) {
                    // Any response other than "timedout" or "offline" is parsed into loadedData.
                    if (!responseString.equalsIgnoreCase("timedout") && !responseString.equalsIgnoreCase("offline")) {
                        loadedData = parseDataVO(parseJson(responseString));
                        loadUpNext(loadedData);
                    } else if (responseString.equalsIgnoreCase("timedout")) {
                        // Network errors are shown only when there is no local copy to fall back
                        // on.
                        if (!hasCachedData && !isDownloaded) {
                            DialogHelper.showDialog(VideoPlayerScreen.this,
                                    getResources().getString(R.string.systemmessage),
                                    getResources().getString(R.string.connection_timeout_exception),
                                    11, 0, false, "");
                        }
                    } else if (responseString.equalsIgnoreCase("offline")) {
                        if (!hasCachedData && !isDownloaded) {
                            DialogHelper.showDialog(VideoPlayerScreen.this,
                                    getResources().getString(R.string.systemmessage),
                                    getResources().getString(R.string.no_connectivity),
                                    11, 0, false, "");
                        }
                    } else if (responseString.contains("resp")) {
                        try {
                            if (new JSONObject(responseString).optString("resp").equals("0")
                                    && !hasCachedData && !isDownloaded) {
                                DialogHelper.showDialog(VideoPlayerScreen.this,
                                        getResources().getString(R.string.systemmessage),
                                        getResources().getString(R.string.server_exception),
                                        11, 0, false, "");
                            }
                        } catch (JSONException e) {
                        }
                    }
                }

                // A non-empty cid means the server data is usable; otherwise with no local copy
                // the actions are disabled, and with one the local copy is loaded.
                if (loadedData.getCid().length() > 0) {

                    applyContentData();

                    recommendSection.setClickable(true);

                    // Applied after the data so currentData has the server values when it is saved
                    // as downloaded.
                    switchToDownloadedState();
                    AppSessionTracker.initialize(VideoPlayerScreen.this);
                    // Not downloaded: the record is cached under contentId or its own cid;
                    // downloaded: the download record is updated.
                    if (!isDownloaded) {
                        if (AppState.getInstance().getCurrentData() != null && !AppState.getInstance().getCurrentData().getCid().equals("")) {
                            if (!hasCachedData) {
                                DownloadDatabase.getInstance().saveDataVO(contentId, AppState.getInstance().getCurrentData());
                            } else {
                                DownloadDatabase.getInstance().saveDataVO(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());
                            }
                        }
                    } else {
                        DownloadDatabase.getInstance().updateDownload(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());
                    }
                    // Autoplay runs once the data is on screen, taking the resume path in
                    // playOrDownloadVideo.
                    if (AppState.getInstance().isAutoPlay()) {
                        resumePending = true;
                        playOrDownloadVideo();
                    }

                } else if (!hasCachedData && !isDownloaded) {
                    video_layout.setVisibility(View.GONE);
                    bottomBarSection.setVisibility(View.INVISIBLE);
                    likeSection.setClickable(false);
                    bookmarkSection.setClickable(false);
                    commentSection.setClickable(false);
                    downloadSection.setClickable(false);
                } else {
                    loadDataFromDB();
                }
            } catch (Exception e) {
                Utils.logError(9087, "Error in PostExecute GetKnowledgeFeedLongJsonAsync VideoPlayerScreen :GetCategoryContent.aspx" + e.toString(), AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
            } finally {
                // Runs whether or not loading succeeded, so the up-next item is fetched for
                // whatever loadedData holds.
                loadUpNext(loadedData);
            }
        }
    }

    /**
     * Fetches a stream URL for one cid and plays it if the player is still on screen.
     */
    public class StreamUrlTask extends AsyncTask<String, String, String> {

        public Activity MyActivity;
        public String cid;
        public ApiClient apiClient;

        public StreamUrlTask(Activity activity, String cid) {
            MyActivity = activity;
            this.cid = cid;
            apiClient = new ApiClient(activity);
        }

        @Override
        protected String doInBackground(String... args) {
            if (Utils.isNetworkConnected(MyActivity)) {
                String resp;
                try {
                    // Request shape: {"type":"GetStream","data":{"uid","cid"}}.
                    JSONObject json = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("uid", DownloadDatabase.getInstance().getUserId(AppState.getInstance().getDeviceId(MyActivity)));
                    jsonData.put("cid", cid);
                    json.put("type", "GetStream");
                    json.put("data", jsonData);
                    resp = apiClient.post(json.toString(), "GetStreamUrl.aspx", 9065);
                } catch (Exception e) {
                    Utils.logException(e, "doInBackground", VideoPlayerScreen.class.getSimpleName());
                    resp = null;
                }
                return resp;
            }
            return "offline";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            buffering.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A null or "offline" response does nothing here, leaving the buffering text shown by
            // onPreExecute.
            if (response != null) {
                try {
                    if (!response.equals("offline") && !response.equals("timedout")) {
                        JSONObject responseJson = new JSONObject(response);
                        if (responseJson.has("http_stream_url")) {
                            streamUrl = responseJson.optString("http_stream_url");
                            // The stream plays only when the URL is usable and the full-screen
                            // container is still visible; otherwise the thumbnail returns.
                            if (!streamUrl.equals("") && !streamUrl.equalsIgnoreCase("NA") && !streamUrl.equalsIgnoreCase("null")
                                    && videoViewContainer.getVisibility() == View.VISIBLE) {
                                playStreamUrl(streamUrl);
                            } else {
                                onStreamUnavailable();
                            }
                        } else if (responseJson.has("resp")) {
                            String messageNum = responseJson.getString("resp");

                            // A "resp" of "0" or "1" shows a server error dialog before the
                            // fallback; any "resp" ends in onStreamUnavailable.
                            if (messageNum.equalsIgnoreCase("0") || messageNum.equalsIgnoreCase("1")) {
                                DialogHelper.showDialog(MyActivity, MyActivity.getResources().getString(R.string.systemmessage),
                                        MyActivity.getResources().getString(R.string.server_exception),
                                        20, 0, true, "");
                            }
                            onStreamUnavailable();
                        }
                    }
                } catch (Exception e) {
                    Utils.logException(e, "onPostExecute", VideoPlayerScreen.class.getSimpleName());
                }
            }
        }
    }
}
