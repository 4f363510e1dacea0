package app.player.dialog;

import android.app.Activity;
import android.view.View;

import com.cysaro.dronalite.vo.UploadedVO;

import java.util.Observable;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;
import dhq__.upload.MultipartUploader;

/**
 * The uploads still going or waiting (DownloadManagerActivity, type "upload"): pause, resume,
 * take out of the waiting queue or cancel one from its ItemActionDialog.
 */
public class UploadActions extends Observable {

    public final Activity activity;
    public final UploadObserver list;

    public UploadActions(Activity activity) {
        this.activity = activity;
        this.list = new UploadObserver(activity, null);
        this.list.actions = this;
    }

    public void buildView(int layout) {
        list.buildView(layout);
    }

    public View getRootView() {
        return list.getRootView();
    }

    public void refresh() {
        list.refresh();
    }

    /** Takes a waiting upload out of the queue; it stays as a draft. */
    public void dequeueUpload(String cid) {
        UploadedVO upload = AppState.getInstance().getUploadManager().getQueuedItems().remove(cid);
        if (upload != null) {
            upload.setUploading(false);
            upload.setType("draft");
            DownloadDatabase.getInstance().saveUpload(upload);
        }
        refresh();
    }

    /** The upload stops before its next step and stays as a draft, whose resume goes on from there. */
    public void pauseUpload(UploadedVO upload) {
        upload.setUploading(false);
        upload.setType("draft");
        DownloadDatabase.getInstance().saveUpload(upload);
        refresh();
    }

    public void resumeUpload(UploadedVO upload) {
        new MultipartUploader(activity).upload(null, upload.getCid(), upload.getPercentage(), MultipartUploader.UPLOAD_URL, upload);
        refresh();
    }

    public void cancelUpload(UploadedVO upload) {
        AppState.getInstance().getUploadManager().getQueuedItems().remove(upload.getCid());
        DownloadDatabase.getInstance().deleteRecord(upload.getCid(), "uploads", "cid");
        refresh();
    }
}
