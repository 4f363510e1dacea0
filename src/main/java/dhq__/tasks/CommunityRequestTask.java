/*
 * Builds a JSON community request from an action name and its arguments on a background thread,
 * then posts it to a server endpoint. onPostExecute updates local bookmark or like state, then
 * hands the raw reply to the Cordova callback. The request has a type field plus a data node. That
 * node holds the channel and user ids, a content id from the first argument except for
 * getMyBookmark, and fields specific to each action. Without a usable data connection, the literal
 * reply "offline" stands in for a network call.
 */
package dhq__.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiClient;
import dhq__.data.DownloadDatabase;
import dhq__.core.AppState;

/**
 * AsyncTask covering the following community requests:
 * getAllUserBookmarks, getMyBookmark, setLike, addComment, setBookmark
 */
public class CommunityRequestTask extends AsyncTask<Void, Void, String> {

    /**
     * Request type and its arguments
     */
    public final String      action;
    public final JSONArray   arguments;

    /**
     * Required callback variables
     */
    public final Context         context;
    public final CallbackContext callbackContext;

    public CommunityRequestTask(
            final String action,
            final JSONArray arguments,
            final Context context,
            final CallbackContext callbackContext
    ) {
        this.action          = action;
        this.arguments       = arguments;
        this.context         = context;
        this.callbackContext = callbackContext;
    }

    @Override
    public String doInBackground(final Void... params) {

        // finalRequest stays null if building the JSON throws, and response stays null if the post
        // throws.
        String      finalRequest = null,
                    response     = null;

        /**
         *      Build the main JSON container and the nested data node, then build both primary levels
         */
        try {
            JSONObject requestContainer = new JSONObject();
            JSONObject dataNode         = new JSONObject();
            requestContainer.put("type", action);

            DownloadDatabase db = DownloadDatabase.getInstance();
            AppState appState = AppState.getInstance();

            // Add basic data that we send with every request regardless of type
            dataNode.put("channel_id", db.getChannelId(appState.getDeviceId(context), context));
            dataNode.put("uid",       db.getUserId(appState.getDeviceId(context.getApplicationContext())));


            // getMyBookmark requests carry no content id
            if (!action.equals("getMyBookmark")) {
                // On an empty arguments array, get(0) throws JSONException. That skips the rest of
                // the build.
                dataNode.put("cid", arguments.get(0));
            }


            /**
             * Add the fields specific to each request type
            **/
            switch (action) {

                case "addComment":
                    dataNode.put("user_comment", arguments.get(1));               // comment text
                    break;

                case "setBookmark":
                    dataNode.put("bookmark_status", arguments.get(1));
                    break;

                case "getMyBookmark":
                case "getAllUserBookmarks":
                    // optInt falls back to 0 for a missing or non-numeric element, e.g. arguments
                    // ["5"] give bookmark_id 5 and bookmark_count 0.
                    dataNode.put("bookmark_id", arguments.optInt(0));
                    dataNode.put("bookmark_count", arguments.optInt(1));
                    break;

                case "setLike":
                    dataNode.put("like_status", arguments.get(1));                // like status
                    break;

                default:
                    break;

            }


            // Add data node to request container
            requestContainer.put("data", dataNode);
            finalRequest = requestContainer.toString();

        } catch (JSONException e) {
            Utils.logException(e, "doInBackground", "CommunityRequestAsyncTask");
        }

        /**
         * Execute api call:
         * getMyBookmark is sent to its own endpoint
         */
        try {

            if(Utils.canUseSeamlessData(context)){
                // getMyBookmark goes to contentaction.aspx, and every other action, known or not,
                // goes to Community.aspx.
                final String command = action.equals("getMyBookmark") ? "contentaction.aspx" : "Community.aspx";
                response = new ApiClient(context).post(finalRequest, command, 276);
            } else {
                // "offline" is not JSON, so the parse in onPostExecute fails and the callback gets
                // error -1.
                response = "offline";
            }

        } catch (JSONException e) {
            Utils.logException(e, "doInBackground", "CommunityRequestAsyncTask");
        }

        return response;

    } // END doInBackground


    /**
     * Sends response data back to controller.
     *
     * @param result String
     */
    @Override
    public void onPostExecute(final String result) {
        super.onPostExecute(result);

        /**
         *      Update database on success
         */
        try {
            // A result that is not JSON throws here and lands in the catch, which reports -1
            // instead of success.
            JSONObject jsonObj = new JSONObject(result);
            // Local state changes only when the reply carries success "1". Any other JSON reply is
            // still passed to success unchanged.
            if (jsonObj.optString("success").equals("1") == true) {

                if(action.equals("setBookmark")){
                    // The second argument must parse as an integer, e.g. "1". Otherwise
                    // NumberFormatException turns a server success into error -1.
                    final int isMarked = Integer.parseInt(arguments.getString(1));
                    DownloadDatabase.getInstance().setBookmarked(arguments.getString(0), isMarked);
                }else if(action.equals("setLike")){
                    final int isLiked = Integer.parseInt(arguments.getString(1));
                    // like_count is read from the server reply, so the stored count follows the
                    // server's total.
                    final int likeCount = Integer.parseInt(jsonObj.getString("like_count"));
                    DownloadDatabase.getInstance().setLikeStatus(arguments.getString(0), isLiked, likeCount);
                }

            }
            callbackContext.success(result);
        } catch (Exception e) {
            callbackContext.error(-1);
            Utils.logException(e, "onPostExecute", "CommunityRequestAsyncTask");
        }
    }

}
