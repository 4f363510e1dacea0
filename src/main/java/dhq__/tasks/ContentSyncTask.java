package dhq__.tasks;

import android.content.Context;
import android.os.AsyncTask;

import dhq__.network.AppResumeTask;

/**
 * The content sync of the app coming to the foreground (ApplicationController.onAppForeground),
 * the same sync as AppResumeTask; the listener, when given, is told at the end.
 */
public class ContentSyncTask extends AsyncTask<Void, Void, String> {

    public final AppResumeTask.Listener listener;
    public final Context context;
    public final boolean silent;

    public ContentSyncTask(AppResumeTask.Listener listener, Context context, boolean silent) {
        this.listener = listener;
        this.context = context.getApplicationContext();
        this.silent = silent;
    }

    @Override
    protected String doInBackground(Void... params) {
        return AppResumeTask.syncContent(context);
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onResumeTaskFinished();
        }
    }
}
