/*
 * Sets or clears the current column of the revs row that has a given sequence number, storing the
 * boolean as 1 or 0. It returns null and does not check how many rows changed.
 */
package dhq__.docstore;

import com.cloudant.sync.documentstore.DocumentStoreException;

import dhq__.sqlite.DbCallback;
import dhq__.sqlite.DbConnection;
import dhq__.content.DbValues;

/**
 * Sets the 'current' flag of a revision in the revision history
 */
public class RevCurrentUpdate implements DbCallback<Void> {

    public long sequence;
    public boolean current;

    public RevCurrentUpdate(long sequence, boolean current) {
        this.sequence = sequence;
        this.current = current;
    }

    @Override
    public Void execute(DbConnection db) throws DocumentStoreException {
        DbValues values = new DbValues();
        values.put("current", this.current ? 1 : 0);
        // The sequence is bound through the placeholder as text, e.g. 42 becomes "42".
        db.update(
                "revs",
                values,
                "sequence=?",
                new String[] { String.valueOf(this.sequence) }
        );
        return null;
    }
}
