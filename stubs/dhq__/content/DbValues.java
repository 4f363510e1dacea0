// Stands in for Cloudant Sync's internal ContentValues (a replacement written for this build); it
// hands on to android.content.ContentValues.
package dhq__.content;

import android.content.ContentValues;

/**
 * Column values for an insert or update through dhq__.sqlite.DbConnection.
 */
public class DbValues {

    public final ContentValues values = new ContentValues();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, Integer value) {
        values.put(key, value);
    }

    public void put(String key, Long value) {
        values.put(key, value);
    }
}
