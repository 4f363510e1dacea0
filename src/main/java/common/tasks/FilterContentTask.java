/*
 * Runs one filtered fetch of the current category's feed off the main thread and shows the result
 * in ListActivity. The constructor takes AppState's filter type. doInBackground posts the
 * first-page request and appends each new item to the activity's filterResults. onPostExecute then
 * either swaps the list to those results under the filter label, or on failure clears the filter
 * type and shows a toast. The result string carries the outcome between the two: "offline", null
 * for an exception, or the raw response.
 */
package common.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.wipro.R;

import org.json.JSONArray;
import org.json.JSONObject;

import dhq__.core.AppState;
import dhq__.data.DownloadDatabase;

/**
 * The content feed filtered by a type (the filter menu of ListActivity): the first page of the
 * category with AppState's filter type (GetCategoryContent.aspx) fills the screen's
 * filterResults, which then replace the list, under the filter's label (a tap on it resets the filter).
 */
public class FilterContentTask extends AsyncTask<Void, Void, String> {

    public final ListActivity activity;
    public final String filterType;

    public FilterContentTask(ListActivity activity) {
        this.activity = activity;
        // Read once here, so the request and the label use the same type even if AppState's filter
        // changes while the request runs.
        this.filterType = AppState.getInstance().getFilterType();
    }

    @Override
    protected String doInBackground(Void... params) {
        if (!Utils.canUseSeamlessData(activity)) {
            // This marker is not JSON, so onPostExecute treats it as a failure and picks the
            // offline message from it.
            return "offline";
        }
        try {
            String deviceId = AppState.getInstance().getDeviceId(activity);
            JSONObject data = new JSONObject();
            data.put("cat_id", ListActivity.categoryId);
            data.put("uid", DownloadDatabase.getInstance().getUserId(deviceId));
            data.put("channel_id", DownloadDatabase.getInstance().getChannelId(deviceId, activity));
            // Always the first page: start index 0, ten items and no search text.
            data.put("start_index", "0");
            data.put("expected_size", "10");
            data.put("filter_type", filterType);
            data.put("search_text", "");
            JSONObject request = new JSONObject().put("type", "shortContentJson").put("data", data);
            String response = activity.apiClient.post(request.toString(), "GetCategoryContent.aspx", 276);
            // Only a response that opens like a JSON object is parsed; anything else is returned
            // as is and shown as an error.
            if (response.startsWith("{")) {
                JSONArray items = new JSONObject(response).optJSONArray("module_content");
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    DataVO vo = activity.apiClient.parseContent(AppState.getInstance().getContentVO().getMap(), item,
                            item.optString("cid"), false, true, false, "", "");
                    // An item whose cid is already in filterResults is skipped, so an item
                    // repeated in the response is added once.
                    if (!Utils.containsCid(activity.filterResults, vo.getCid())) {
                        activity.filterResults.add(vo);
                    }
                }
            }
            return response;
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "FilterContentTask");
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (activity.isFinishing()) {
            return;
        }
        // A failed request leaves the list as it was, unfiltered, and says why.
        if (result == null || !result.startsWith("{")) {
            AppState.getInstance().setFilterType("");
            Toast.makeText(activity, "offline".equals(result) ? R.string.you_are_offline : R.string.went_wrong_try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.showFilterLabel(filterType);
        activity.filterText.setVisibility(View.VISIBLE);
        activity.setAfterSearchAdapter(activity.filterResults, false);
    }
}
