/*
 * Shows one filtered list of stored uploads and sends taps on its rows to the object in actions.
 * buildView inflates the layout, hides its optional extras, attaches the adapter and calls
 * refresh. refresh fills the shared items list from DownloadDatabase through shows, and
 * UploadListAdapter draws its rows from that list. A row tap opens ItemActionDialog, which
 * receives actions. SentItemActions and UploadActions set actions to themselves, and the two
 * wrappers call resendItem and deleteItem here.
 */
package app.player.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.wipro.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Observable;

import app.net.UploadTask;
import app.ui.ViewBinder;
import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;
import dhq__.upload.MultipartUploader;

/**
 * The list of the user's uploads of one kind in DownloadManagerActivity: "draft", "sent" or
 * "sent_but_failed" (the uploads' stored type), "upload_combined_all" (sent and failed) or, with
 * no type, those uploading or waiting. A tap opens ItemActionDialog, which calls back the list's
 * actions object: a sent item is forwarded (recommended to other users), any other is sent
 * again; delete removes it.
 */
public class UploadObserver extends Observable {

    public final Activity activity;
    public final String type;
    /** What ItemActionDialog calls back for this list's items. */
    public Observable actions = this;
    public View rootView;
    public ListView listView;
    public TextView notFoundView;
    /**
     * Shared by refresh and the adapter. refresh clears and refills it, so adapter positions
     * always index the latest filtered set.
     */
    public final ArrayList<UploadedVO> items = new ArrayList<UploadedVO>();

    public UploadObserver(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    public void buildView(int layout) {
        rootView = LayoutInflater.from(activity).inflate(layout, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        notFoundView = (TextView) rootView.findViewById(R.id.notfound);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarDownloads);
        // The progress bar, overlay, title and back section are optional in the layout, so each is
        // null-checked. listView and notfound are used unchecked, so the layout must contain them.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        View overlay = rootView.findViewById(R.id.overlayTrainingScreen);
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
        TextView title = (TextView) rootView.findViewById(R.id.category_name);
        if (title != null) {
            title.setText(R.string.label_upload);
        }
        View back = rootView.findViewById(R.id.back_section);
        if (back != null) {
            ViewBinder.setOnClickListener(back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        // The adapter is set before the first refresh, so refresh finds an adapter to notify.
        listView.setAdapter(new UploadListAdapter());
        refresh();
    }

    public View getRootView() {
        return rootView;
    }

    /** Reads the uploads again and shows those of this list. */
    public void refresh() {
        items.clear();
        for (UploadedVO upload : DownloadDatabase.getInstance().getUploads()) {
            if (shows(upload)) {
                items.add(upload);
            }
        }
        // Before buildView runs, listView is null, so refresh only fills items and touches no
        // views.
        if (listView != null) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            notFoundView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public boolean shows(UploadedVO upload) {
        if (type == null) {
            // With no type, an upload is shown if it is uploading or its cid is a key in the
            // upload manager's queue. A draft that is neither is not shown.
            return upload.isUploading() || AppState.getInstance().getUploadManager().getQueuedItems().containsKey(upload.getCid());
        }
        if (type.equalsIgnoreCase("upload_combined_all")) {
            return "sent".equalsIgnoreCase(upload.getType()) || "sent_but_failed".equalsIgnoreCase(upload.getType());
        }
        // The match ignores case, and an upload whose type is null never matches.
        return type.equalsIgnoreCase(upload.getType());
    }

    /**
     * A sent item is forwarded: the user list opens to recommend its content. Any other is sent
     * again: its file first when the server has not got it yet, else its JSON (UploadTask).
     */
    public void resendItem(UploadedVO upload) {
        if ("sent".equalsIgnoreCase(upload.getType())) {
            Intent intent = new Intent(activity, UserListActivity.class);
            intent.putExtra("ContentId", upload.getContentcid());
            activity.startActivity(intent);
            // A sent item is only forwarded here. Nothing is uploaded, and the list is not
            // refreshed.
            return;
        }
        boolean fileSent = false;
        try {
            JSONObject data = new JSONObject(upload.getJsonObject()).optJSONObject("data");
            // The file counts as received when the stored JSON's "data" object has "upload_id". If
            // the JSON fails to parse, the error is logged and fileSent stays false.
            fileSent = data != null && data.has("upload_id");
        } catch (Exception e) {
            Utils.logException(e, "resendItem", "UploadObserver");
        }
        // The multipart upload runs only when the file is unsent and a non-empty path exists. With
        // an empty path, UploadTask runs even though upload_id is missing.
        if (!fileSent && upload.getFilePath() != null && !upload.getFilePath().equals("")) {
            new MultipartUploader(activity).upload(null, upload.getCid(), upload.getPercentage(), MultipartUploader.UPLOAD_URL, upload);
        } else {
            new UploadTask(activity, upload) {
                @Override
                public void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // The list is refreshed once the task has finished, since the task may have
                    // changed the stored record.
                    refresh();
                }
            }.execute();
        }
    }

    public void deleteItem(UploadedVO upload) {
        DownloadDatabase.getInstance().deleteRecord(upload.getCid(), "uploads", "cid");
        refresh();
    }

    public String titleOf(UploadedVO upload) {
        try {
            // A missing "data" object, missing title or unparsable JSON gives an empty title.
            return new JSONObject(upload.getJsonObject()).getJSONObject("data").getString("title");
        } catch (Exception e) {
            return "";
        }
    }

    /** The status ItemActionDialog gets: none for the uploads still going, else the item's list. */
    public String statusOf(UploadedVO upload) {
        // For the in-progress list this returns null. For the "sent" list, an item of type "sent"
        // returns "sent".
        return type == null ? null : upload.getType();
    }

    public void showActions(UploadedVO upload) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // actions is passed rather than this, so the dialog calls back whichever wrapper
        // registered itself in its constructor.
        ItemActionDialog actionDialog = new ItemActionDialog(activity, actions, dialog, null, upload, statusOf(upload));
        actionDialog.showLayout(R.layout.videopauseresume);
        dialog.setContentView(actionDialog.getRootView());
        dialog.show();
    }

    public class UploadListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and every field below is reset for the new position.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.videodownloadinflator, parent, false);
            }
            final UploadedVO upload = items.get(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(titleOf(upload));
            ((TextView) convertView.findViewById(R.id.type)).setText(upload.getType() == null ? "" : upload.getType());
            ((TextView) convertView.findViewById(R.id.detail)).setText(upload.getPercentage() < 0 ? "" : upload.getPercentage() + "%");
            ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            if (progress != null) {
                progress.setProgress(Math.max(0, upload.getPercentage()));
            }
            // The listener is rebound on every getView, so a recycled row opens the dialog for its
            // current item, not the item it showed before.
            ViewBinder.setOnClickListener(convertView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActions(upload);
                }
            });
            return convertView;
        }
    }
}
