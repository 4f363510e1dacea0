package dhq__.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.config.AppConfig;
import dhq__.data.DownloadDatabase;

/**
 * Removes downloaded PDFs older than two days, with their database records and preference entries.
 *
 */
public class OldPdfCleanupTask extends AsyncTask<Void, Void, Void> {

    public Context                 appContext      = null;
    public SharedPreferences pdfPrefs     = null;

    public OldPdfCleanupTask(
            final Context context,
            final SharedPreferences  prefs
    ) {
        super();

        appContext = context;
        pdfPrefs   = prefs;
    }


    @Override
    public Void doInBackground(final Void... params) {

        /**
         * Run routine to remove pdf preferences from database if past two days
         */
        try {
            final Map allEntries = pdfPrefs.getAll();
            final List<String> keysToRemove = new ArrayList<String>();

            for (final Map.Entry<String, ?> entry : (Set<Map.Entry<String, ?>>)allEntries.entrySet()) {

                // 172800000 ms = 2 × 24 × 60 × 60 × 1000, which is two days. Each preference value
                // is read as a time string, and its key is used both as the PDF file name and as
                // the _cid of the database record.
                if (Utils.getElapsedMillis(appContext, entry.getValue().toString(), -1) > 172800000) {

                    // Remove external file
                    try {
                        // Both the external storage path and the internal files path are checked,
                        // and the file is deleted wherever it exists.
                        final String      externalFilePath = AppConfig.storageDir + "/dhq/PDF/" + entry.getKey() + ".pdf";
                        final File externalFile     = new File(externalFilePath);
                        if (externalFile.exists()) {Utils.deleteRecursive(externalFile);}

                        // Run same routine for internal file
                        final String      internalFilePath = appContext.getFilesDir() + "/dhq/PDF/" + entry.getKey() + ".pdf";
                        final File internalFile     = new File(internalFilePath);
                        if (internalFile.exists()) {Utils.deleteRecursive(internalFile);}

                        // Failures here are swallowed. The key is still removed from preferences
                        // below, even if a file or record remains.
                        DownloadDatabase.getInstance().deleteRecord(entry.getKey(), "data", "_cid");

                    } catch (final Exception e) {}

                    // Add to deletion list for later
                    keysToRemove.add(entry.getKey());
                }

            }

            // Remove pdf references, after routine is complete
            SharedPreferences.Editor editor = pdfPrefs.edit();

            // Loop through and remove each entry
            for (int i = 0; i < keysToRemove.size(); i++) {
                // Keys are removed only after the scan, so the preferences are not edited while
                // their entries are being iterated.
                editor.remove(keysToRemove.get(i));
                // apply writes asynchronously, so this returns before the change reaches disk.
                editor.apply();
            }

        } catch (final Exception e) {
            /**
             * Log the exception
             */
            Utils.logException(e, "doInBackground", OldPdfCleanupTask.class.getSimpleName());
        }

        return null;
    }

}
