// Stands in for Cloudant Sync's internal SQLite database wrapper (a replacement written for this
// build); it hands on to android.database.sqlite.
package dhq__.sqlite;

import android.database.sqlite.SQLiteDatabase;

import dhq__.content.DbValues;

/**
 * The document store's open database, as the DbCallback steps see it.
 */
public class DbConnection {

    public final SQLiteDatabase database;

    public DbConnection(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Returns the new row id, or -1 when the row could not be inserted.
     */
    public long insert(String table, DbValues values) {
        return database.insert(table, null, values.values);
    }

    public int update(String table, DbValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values.values, whereClause, whereArgs);
    }

    public DbCursor rawQuery(String sql, String[] args) {
        return new DbCursor(database.rawQuery(sql, args));
    }

    public void execSQL(String sql, Object[] args) {
        database.execSQL(sql, args);
    }
}
