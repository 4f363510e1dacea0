/*
 * doInBackground returns the file to show, or null, and onPostExecute decodes it into a
 * GifDrawable on the main thread. A file at path counts as cached only when it is non-empty.
 */
package dhq__.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import app.net.ApiClient;
import common.helper.DatabaseFileUtils;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Shows an animated GIF: the file at path is used when it is there, else it is fetched from url
 * and kept at path first.
 */
public class GifLoadTask extends AsyncTask<Void, Void, File> {

    public final Context context;
    public final String url;
    public final String path;
    public final GifImageView imageView;

    public GifLoadTask(Context context, String url, String path, GifImageView imageView) {
        this.context = context;
        this.url = url;
        this.path = path;
        this.imageView = imageView;
    }

    @Override
    protected File doInBackground(Void... params) {
        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            return file;
        }
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(ApiClient.resolveUrl(context, url)).openConnection();
            // Any status but 200 gives null before anything is written at path.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            DatabaseFileUtils.copy(connection.getInputStream(), file);
            return file;
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "GifLoadTask");
            // Deleting the partial copy stops a later run from reusing it, since any non-empty
            // file counts as cached.
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // With no view, the fetched file still stays at path for the next time.
        if (file == null || imageView == null) {
            return;
        }
        try {
            imageView.setImageDrawable(new GifDrawable(file));
        } catch (Throwable e) {
            Utils.logMessage("e", "GifLoadTask", "not shown: " + e);
        }
    }
}
