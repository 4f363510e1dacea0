/*
 * Refreshes ListActivity's inbox rows from the server in the background. doInBackground fetches
 * the first ten inbox entries, clears the activity's moreInboxList and lets applyInboxResponse
 * refill it. onPostExecute then merges those entries into listItems and either creates the list
 * adapter or tells the existing one to redraw.
 */
package common.tasks;

import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;

import common.adapters.ContentListAdapter;
import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/**
 * Brings the inbox rows the screen already shows up to date: the first inbox page
 * (ContentInbox.aspx) is parsed and stored through ListActivity.applyInboxResponse, and its
 * items not yet listed are added to the rows.
 */
public class InboxSyncTask extends AsyncTask<Void, Void, String> {

    public final ListActivity activity;
    public final AppVO appInfo;

    public InboxSyncTask(ListActivity activity, AppVO appInfo) {
        this.activity = activity;
        this.appInfo = appInfo;
    }

    @Override
    protected String doInBackground(Void... params) {
        if (!Utils.canUseSeamlessData(activity)) {
            return "offline";
        }
        try {
            String deviceId = AppState.getInstance().getDeviceId(activity);
            String response = activity.apiClient.post(activity.buildLoadMoreInboxJson(
                    DownloadDatabase.getInstance().getChannelId(deviceId, activity), "0", "10",
                    DownloadDatabase.getInstance().getUserId(deviceId)).toString(), "ContentInbox.aspx", 276);
            if (response.startsWith("{")) {
                // Cleared first so that moreInboxList holds only this response's entries and none
                // from an earlier page.
                activity.moreInboxList.clear();
                activity.applyInboxResponse(response);
            }
            return response;
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "InboxSyncTask");
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result (an exception), "offline" or a non-JSON answer leaves the rows untouched
        // and shows no message.
        if (result == null || !result.startsWith("{") || activity.isFinishing()) {
            return;
        }
        // At most inboxPageCount entries are merged; an entry whose inbox id is already among
        // listItems is skipped, so repeated syncs do not add duplicate rows.
        for (int i = 0; i < activity.inboxPageCount && i < activity.moreInboxList.size(); i++) {
            DataVO vo = activity.moreInboxList.get(i);
            if (!Utils.containsInboxId(activity.listItems, vo.getInbox_id())) {
                activity.listItems.add(vo);
            }
        }
        // The first sync on a screen without an adapter builds one over listItems; later syncs
        // reuse it and only ask it to redraw.
        if (activity.getListAdapter() == null) {
            activity.setListAdapter(new ContentListAdapter(activity, activity, 0, activity.listItems, appInfo));
            activity.mainListView.setAdapter(activity.getListAdapter());
        } else {
            activity.getListAdapter().notifyDataSetChanged();
        }
    }
}
