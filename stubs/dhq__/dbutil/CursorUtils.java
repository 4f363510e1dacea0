// Stands in for Cloudant Sync's internal cursor helper (a replacement written for this build).
package dhq__.dbutil;

import dhq__.sqlite.DbCursor;

public class CursorUtils {

    /**
     * Closes the cursor, if there is one, and ignores any failure to close it.
     */
    public static void closeQuietly(DbCursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            cursor.close();
        } catch (RuntimeException ignored) {
            // a cursor that cannot be closed holds nothing more to release
        }
    }
}
