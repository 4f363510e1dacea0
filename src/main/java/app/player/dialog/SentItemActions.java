package app.player.dialog;

import android.app.Activity;
import android.view.View;

import com.cysaro.dronalite.vo.UploadedVO;

import java.util.Observable;

/**
 * The sent and the failed uploads in one list (DownloadManagerActivity, type
 * "upload_combined_all"): a sent item is forwarded, a failed one sent again, either deleted.
 */
public class SentItemActions extends Observable {

    public final UploadObserver list;

    public SentItemActions(Activity activity) {
        this.list = new UploadObserver(activity, "upload_combined_all");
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

    /** status is the item's list, "sent" or "sent_but_failed". */
    public void resendItem(UploadedVO upload, String status) {
        upload.setType(status);
        list.resendItem(upload);
    }

    public void deleteItem(UploadedVO upload, String status) {
        list.deleteItem(upload);
    }
}
