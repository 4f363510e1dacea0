// Stands in for Cloudant Sync's internal cursor (a replacement written for this build); it hands on
// to android.database.Cursor.
package dhq__.sqlite;

import android.database.Cursor;

public class DbCursor {

    public final Cursor cursor;

    public DbCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public String getString(int column) {
        return cursor.getString(column);
    }

    public long getLong(int column) {
        return cursor.getLong(column);
    }

    public void close() {
        cursor.close();
    }
}
