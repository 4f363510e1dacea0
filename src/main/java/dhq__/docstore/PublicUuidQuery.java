/*
 * Reads the publicUUID value from the info table and returns it with a touchdb_ prefix, closing
 * the cursor on every path, including the error path.
 */
package dhq__.docstore;

import dhq__.sqlite.DbCallback;
import dhq__.sqlite.DbConnection;
import dhq__.sqlite.DbCursor;
import dhq__.dbutil.CursorUtils;

/**
 * Returns the public id of the currently-opened doc store, read from the info table.
 */
public class PublicUuidQuery implements DbCallback<String> {
    @Override
    public String execute(DbConnection dbc) throws Exception {
        DbCursor cursor = null;
        try {
            cursor = dbc.rawQuery(
                    "SELECT value FROM info WHERE key='publicUUID'",
                    null
            );
            // An empty result means the info row is absent, so the query fails here instead of
            // reading column 0 from a cursor with no row.
            if(!cursor.moveToFirst()) {
                throw new IllegalStateException("Error querying PublicUUID, it is probably because " +
                                                "the sqlDatabase is not properly initialized.");
            }
            return "touchdb_" + cursor.getString(0);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }
}
