package testsupport;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Method;

import dhq__.data.DownloadDatabase;

/**
 * Puts a row in the app's store as something outside the app leaves it there: the micro-apps'
 * sync queues (download_sync_table, upload_sync_table), which no code of the app writes.
 */
public final class StoredRows {
    private StoredRows() {
    }

    /** Adds a row of alternating column names and values to the table. */
    public static void add(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        try {
            Method db = DownloadDatabase.class.getDeclaredMethod("db");
            db.setAccessible(true);
            ((SQLiteDatabase) db.invoke(DownloadDatabase.getInstance())).insert(table, null, values);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
