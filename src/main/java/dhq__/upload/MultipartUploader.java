package dhq__.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.UploadedVO;

import org.json.JSONObject;

import java.io.File;

import app.net.ApiClient;
import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/**
 * Sends a user's upload in the background: the file goes to the upload address as a multipart
 * form (Utils.uploadFile, through ApiClient.resolveUrl), then the item's JSON, with the
 * "upload_id" the server gave the file, to UGC.aspx, which makes it content. The upload is
 * marked uploading and queued in AppState meanwhile, then stored as "sent" (with its content id)
 * or "sent_but_failed"; "Update_UploadMAnager" tells the upload lists each time. A paused upload
 * (no longer marked uploading) stops before its next step.
 */
public class MultipartUploader {

    /** Told on the main thread when an upload ended, with its status. */
    public interface Callback {
        void onUploadComplete(UploadedVO upload, String status);
    }

    public static final String UPLOAD_URL = "https://api.learning-app.example/interface/v3/interface/MultipartUpload.aspx";

    public final Context context;

    public MultipartUploader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void upload(final Callback callback, final String cid, final int percentage, final String url, final UploadedVO upload) {
        upload.setUploading(true);
        DownloadDatabase.getInstance().saveUpload(upload);
        AppState.getInstance().getUploadManager().getQueuedItems().put(cid, upload);
        Utils.broadcastAction("Update_UploadMAnager", context, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status = send(url, upload);
                AppState.getInstance().getUploadManager().getQueuedItems().remove(cid);
                if (status != null) {
                    DownloadDatabase.getInstance().updateUploadStatus(upload, status);
                }
                Utils.broadcastAction("Update_UploadMAnager", context, null);
                if (callback != null && status != null) {
                    final String result = status;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUploadComplete(upload, result);
                        }
                    });
                }
            }
        }).start();
    }

    /** "sent", "sent_but_failed", or null when the upload was paused meanwhile. */
    public String send(String url, UploadedVO upload) {
        try {
            JSONObject item = new JSONObject(upload.getJsonObject());
            JSONObject data = item.optJSONObject("data");
            if (data == null) {
                data = new JSONObject();
                item.put("data", data);
            }
            // An item without a file (a web clip) goes to UGC.aspx as it is.
            if (!data.has("upload_id") && upload.getFilePath() != null) {
                File file = new File(upload.getFilePath());
                String name = file.getName();
                String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
                String reply = file.exists() ? Utils.uploadFile(url, context, file, extension, "Audio", null) : null;
                JSONObject uploaded = reply != null && reply.trim().startsWith("{") ? new JSONObject(reply) : null;
                if (uploaded == null || !uploaded.has("upload_id")) {
                    return "sent_but_failed";
                }
                data.put("upload_id", uploaded.getString("upload_id"));
                data.put("extension", extension);
                upload.setJsonObject(item.toString());
                upload.setBytes(file.length());
                upload.setPercentage(100);
                if (!isStillUploading(upload)) {
                    upload.setUploading(false);
                    DownloadDatabase.getInstance().saveUpload(upload);
                    return null;
                }
                DownloadDatabase.getInstance().saveUpload(upload);
            }
            String response = new ApiClient(context).post(upload.getJsonObject(), "UGC.aspx", 9091);
            if (response.startsWith("{") && new JSONObject(response).has("cid")) {
                upload.setContentcid(new JSONObject(response).getString("cid"));
                return "sent";
            }
        } catch (Exception e) {
            Utils.logException(e, "send", "MultipartUploader");
        }
        return "sent_but_failed";
    }

    /** Whether the stored row of the upload is still marked uploading (not paused meanwhile). */
    public static boolean isStillUploading(UploadedVO upload) {
        for (UploadedVO stored : DownloadDatabase.getInstance().getUploads()) {
            if (stored.getCid().equals(upload.getCid())) {
                return stored.isUploading();
            }
        }
        return false;
    }
}
