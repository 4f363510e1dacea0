/*
 * Inserts one docs row holding the given document id inside a database callback and returns the
 * new row id. An insert result of -1 becomes a DocumentStoreException, so callers only ever
 * receive real ids.
 */
package dhq__.docstore;

import com.cloudant.sync.documentstore.DocumentStoreException;

import dhq__.sqlite.DbCallback;
import dhq__.sqlite.DbConnection;
import dhq__.content.DbValues;

public class DocIdInsert implements DbCallback<Long> {

    public String docId;

    public DocIdInsert(String docId) {
        this.docId = docId;
    }

    @Override
    public Long execute(DbConnection db) throws DocumentStoreException {
        DbValues values = new DbValues();
        values.put("docid", docId);
        long id = db.insert("docs", values);
        if (id == -1) {
            throw new DocumentStoreException("Failed to insert docid "+docId+" into docs table, check log for details");
        }
        return id;
    }
}
