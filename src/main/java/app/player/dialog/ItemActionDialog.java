/*
 * Builds the action dialog for one list entry, which is either a download (item) or an upload
 * (uploadedItem), and routes taps on resume, cancel, open and close to the callback. The
 * constructor only stores state and loads fonts. showLayout must run next: it inflates the layout,
 * fills the labels and registers this object as the click listener, and getRootView returns null
 * before that. Labels depend on whether the entry is queued and on the status string. Every tap
 * dismisses the dialog except open when there is no item.
 */
package app.player.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.wipro.R;

import app.ui.ViewBinder;
import dhq__.data.DownloadDatabase;
import dhq__.core.AppState;
import app.core.DownloadCodes;

import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class will display the dialog to handle the offline action on list item
 *
 */
public class ItemActionDialog implements View.OnClickListener {

	public RelativeLayout resumeLayout, cancelLayout, openLayout, closeSection;
	public View rootView;
	public TextView titleText, resumeText, cancelText, openText;
	public Typeface lightFont, boldFont;
	public Activity activity;
	public Dialog dialog;
	/**
	 * Typed as Observable but cast in onClick to DownloadManagerView, UploadActions,
	 * UploadObserver or SentItemActions depending on entry kind and status, so a callback of the
	 * wrong type throws ClassCastException there.
	 */
	public Observable callback;
	/**
	 * When item is non-null it takes precedence over uploadedItem in every branch of showLayout
	 * and onClick.
	 */
	public DataVO item;
	public UploadedVO uploadedItem;
	/**
	 * null selects the upload-queue actions; "sent" and "sent_but_failed", compared
	 * case-insensitively, switch the buttons to resend/delete behaviour.
	 */
	public String status;

	/**
	 * @param player the activity which have to display the dialog
	 * @param dialog dialog object which have to dismis when the close is pressed
	 * @param callback instance of managerview which have to call after click of the icons
	 * @param item item object on which the action need call
	 * @param status status of the item while it is in uploadqueue
	 */
	public ItemActionDialog(Activity player, Observable callback, Dialog dialog, DataVO item, UploadedVO uploaded, String status) {
		this.activity = player;
		this.dialog = dialog;
		this.callback = callback;
		// Both fonts are loaded from the activity's assets on every construction.
		lightFont = Typeface.createFromAsset(player.getAssets(), "roboto_light.ttf");
		boldFont = Typeface.createFromAsset(player.getAssets(), "robotocondensedbold.ttf");
		this.item = item;
		this.uploadedItem = uploaded;
		this.status = status;
	}

	/**
	 * @param layoutId layout id which need to display on dialog
	 * method for adding the required layout on dialog
	 */
	public void showLayout(int layoutId) {

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		rootView = (RelativeLayout) inflater.inflate(layoutId, null);
		RelativeLayout topBar = (RelativeLayout) rootView.findViewById(R.id.topBar);
		RelativeLayout likeSection = (RelativeLayout) rootView.findViewById(R.id.likeSection);
		closeSection = (RelativeLayout) rootView.findViewById(R.id.close_Section);
		activity.getWindowManager().getDefaultDisplay().getHeight();
		activity.getWindowManager().getDefaultDisplay().getWidth();

		titleText = (TextView) rootView.findViewById(R.id.message);
		openText = (TextView) rootView.findViewById(R.id.openText);
		resumeText = (TextView) rootView.findViewById(R.id.resumeText);
		cancelText = (TextView) rootView.findViewById(R.id.cancelText);

		resumeLayout = (RelativeLayout) rootView.findViewById(R.id.resume);
		cancelLayout = (RelativeLayout) rootView.findViewById(R.id.cancel);
		openLayout = (RelativeLayout) rootView.findViewById(R.id.open);

		closeSection.setBackgroundResource(R.drawable.button_pressed);

		boolean isInQueue = false;
		if (item != null) {
			titleText.setText(Utils.decodeUnicodeEscapes(item.getTitle()));
			// For downloads, "in queue" means the download database reports the cid as
			// downloading.
			isInQueue = DownloadDatabase.getInstance().isDownloading(item.getCid());
		} else {
			if (uploadedItem != null) {
				try {
					// The upload's stored JSON is expected to hold a "data" object with a "title"
					// string; if any step fails the exception is logged and the title is left as
					// the layout sets it.
					JSONObject json1 = new JSONObject(uploadedItem.getJsonObject());
					JSONObject json2 = json1.getJSONObject("data");
					String title = json2.getString("title");
					titleText.setText(title);
				} catch (JSONException e) {
					Utils.logException(e, "", "");
				}
				// For uploads, "in queue" is the upload's own uploading flag, and the cancel label
				// is padded with two spaces on each side.
				isInQueue = uploadedItem.isUploading();
				cancelText.setText("  " + activity.getResources().getString(R.string.cancel_upload) + "  ");
			}
		}

		// Example: a download that is currently downloading gets "pause", a stopped one gets
		// "resume".
		if (isInQueue) {
			resumeText.setText(activity.getResources().getString(R.string.pause));
		} else {
			resumeText.setText(activity.getResources().getString(R.string.resume));
		}

		// Runs after the pause/resume choice so a sent status overrides it, e.g. "sent_but_failed"
		// relabels the row as retry and cancel as delete.
		if (status != null) {
			if (status.equalsIgnoreCase("sent")) {
				resumeText.setText(activity.getResources().getString(R.string.forward));
				cancelText.setText("  " + activity.getResources().getString(R.string.delete) + "  ");
			} else if (status.equalsIgnoreCase("sent_but_failed")) {
				resumeText.setText(activity.getResources().getString(R.string.retry));
				cancelText.setText("  " + activity.getResources().getString(R.string.delete) + "  ");
			}
		}

		titleText.setTypeface(boldFont);
		resumeText.setTypeface(lightFont);
		cancelText.setTypeface(lightFont);
		openText.setTypeface(lightFont);

		ViewBinder.setOnClickListener(resumeLayout, this);
		ViewBinder.setOnClickListener(cancelLayout, this);
		ViewBinder.setOnClickListener(openLayout, this);
		ViewBinder.setOnClickListener(closeSection, this);
		if (item != null) {
			int progress = DownloadDatabase.getInstance().getProgress(item.getCid());

			// The resume row is made visible only for types "v", "audio" and "pdf" with progress
			// below 100; otherwise it keeps the visibility given by the layout.
			if ((item.getType().equalsIgnoreCase("v") || item.getType().equalsIgnoreCase("audio") || item.getType().equalsIgnoreCase("pdf")) && progress < 100) {
				resumeLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resume:
			if (item != null) {
				// Pauses when either the running check or the database reports the cid as active,
				// otherwise starts the download.
				if (DownloadCodes.isRunning(item.getCid()) || DownloadDatabase.getInstance().isDownloading(item.getCid())) {
					((DownloadManagerView) callback).pauseDownload(item);
				} else {
					((DownloadManagerView) callback).startDownload(item);
				}
			} else {
				if (uploadedItem != null) {
					if (status == null) {
						// An upload still waiting in the upload manager's queue is removed from it
						// instead of being paused or resumed.
						if (AppState.getInstance().getUploadManager().getQueuedItems().containsKey(uploadedItem.getCid())) {
							((UploadActions) callback).dequeueUpload(uploadedItem.getCid());
						} else {
							if (uploadedItem.isUploading()) {
								((UploadActions) callback).pauseUpload(uploadedItem);
							} else {
								((UploadActions) callback).resumeUpload(uploadedItem);
							}
						}
					} else {
						// UploadObserver is checked before SentItemActions; if the callback is
						// neither, nothing is resent but the dialog is still dismissed.
						if (callback instanceof UploadObserver) {
							((UploadObserver) callback).resendItem(uploadedItem);
						} else {
							if (callback instanceof SentItemActions) {
								((SentItemActions) callback).resendItem(uploadedItem, status);
							}
						}
					}
				}
			}
			dialog.dismiss();
			break;
		case R.id.cancel:
			if (item != null) {
				// Stopping a download needs usable data; without it a toast is shown and the
				// dialog still closes.
				if (Utils.canUseSeamlessData(activity)) {
					((DownloadManagerView) callback).stopDownload(item);
				} else {
					Toast.makeText(activity, activity.getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
				}
			} else {
				if (uploadedItem != null) {
					if (status == null) {
						((UploadActions) callback).cancelUpload(uploadedItem);
					} else {
						// Same dispatch order as for resend: UploadObserver first, then
						// SentItemActions, otherwise no action.
						if (callback instanceof UploadObserver) {
							((UploadObserver) callback).deleteItem(uploadedItem);
						} else {
							if (callback instanceof SentItemActions) {
								((SentItemActions) callback).deleteItem(uploadedItem, status);
							}
						}
					}

				}
			}
			dialog.dismiss();
			break;
		case R.id.close_Section:
			dialog.dismiss();
			break;
		// Open only applies to downloads; for an upload entry the tap does nothing and the dialog
		// stays open.
		case R.id.open:
			if (item != null) {
				((DownloadManagerView) callback).openContent(item, true);
				dialog.dismiss();
			}
			break;
		}
	}

	public View getRootView() {
		return rootView;
	}
}
