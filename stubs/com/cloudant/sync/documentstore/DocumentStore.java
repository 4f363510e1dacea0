// Stands in for Cloudant Sync's DocumentStore (a replacement written for this build): a local
// document store in one android.database.sqlite database under the given folder. The app's
// dhq__.docstore steps do their part of it (doc id insert, revision flag, public id).
package com.cloudant.sync.documentstore;

import android.database.sqlite.SQLiteDatabase;

import com.cloudant.sync.documentstore.encryption.AndroidKeyProvider;
import com.cloudant.sync.query.Query;

import java.io.File;
import java.util.UUID;

import dhq__.docstore.PublicUuidQuery;
import dhq__.sqlite.DbCallback;
import dhq__.sqlite.DbConnection;
import dhq__.sqlite.DbCursor;
import dhq__.dbutil.CursorUtils;

public class DocumentStore {

    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS docs (doc_id INTEGER PRIMARY KEY AUTOINCREMENT, docid TEXT UNIQUE NOT NULL)",
            "CREATE TABLE IF NOT EXISTS revs (sequence INTEGER PRIMARY KEY AUTOINCREMENT, doc_id INTEGER NOT NULL,"
                    + " parent INTEGER, current INTEGER NOT NULL, deleted INTEGER NOT NULL, revid TEXT NOT NULL, json TEXT NOT NULL)",
            "CREATE INDEX IF NOT EXISTS revs_current ON revs (doc_id, current)",
            "CREATE TABLE IF NOT EXISTS info (key TEXT PRIMARY KEY, value TEXT)",
            "CREATE TABLE IF NOT EXISTS indexes (name TEXT PRIMARY KEY, fields TEXT NOT NULL)"
    };

    public final File location;
    private final SQLiteDatabase sqlDatabase;
    private final Database database;
    private final Query query;

    private DocumentStore(File location, SQLiteDatabase sqlDatabase) {
        this.location = location;
        this.sqlDatabase = sqlDatabase;
        this.database = new Database(this);
        this.query = new Query(this);
    }

    /**
     * Opens the store kept in the folder, creating both when missing. The key provider's key is not
     * applied: the database is plain SQLite here.
     */
    public static DocumentStore getInstance(File location, AndroidKeyProvider keyProvider) throws DocumentStoreNotOpenedException {
        try {
            if (!location.isDirectory() && !location.mkdirs()) {
                throw new IllegalStateException("cannot create the folder");
            }
            DocumentStore store = new DocumentStore(location,
                    SQLiteDatabase.openOrCreateDatabase(new File(location, "db.sync"), null));
            for (String statement : SCHEMA) {
                store.sqlDatabase.execSQL(statement);
            }
            if (store.getInfo("publicUUID") == null) {
                store.setInfo("publicUUID", UUID.randomUUID().toString().replace("-", ""));
            }
            return store;
        } catch (Exception e) {
            throw new DocumentStoreNotOpenedException("Cannot open the document store at " + location, e);
        }
    }

    public Database getDatabase() {
        return database;
    }

    public Query getIndexManager() {
        return query;
    }

    public void close() {
        sqlDatabase.close();
    }

    /**
     * The id replications use to tell this store apart ("touchdb_" and a random hex string).
     */
    public String getPublicIdentifier() throws DocumentStoreException {
        return execute(new PublicUuidQuery());
    }

    /**
     * Runs the step in one transaction; a failure rolls it back.
     */
    public <T> T execute(DbCallback<T> callback) throws DocumentStoreException {
        sqlDatabase.beginTransaction();
        try {
            T result = callback.execute(new DbConnection(sqlDatabase));
            sqlDatabase.setTransactionSuccessful();
            return result;
        } catch (DocumentStoreException e) {
            throw e;
        } catch (Exception e) {
            throw new DocumentStoreException(e);
        } finally {
            sqlDatabase.endTransaction();
        }
    }

    /**
     * A value of the store's own info table (its public id, replication checkpoints), or null.
     */
    public String getInfo(final String key) throws DocumentStoreException {
        return execute(new DbCallback<String>() {
            @Override
            public String execute(DbConnection db) {
                DbCursor cursor = null;
                try {
                    cursor = db.rawQuery("SELECT value FROM info WHERE key=?", new String[]{key});
                    return cursor.moveToFirst() ? cursor.getString(0) : null;
                } finally {
                    CursorUtils.closeQuietly(cursor);
                }
            }
        });
    }

    public void setInfo(final String key, final String value) throws DocumentStoreException {
        execute(new DbCallback<Void>() {
            @Override
            public Void execute(DbConnection db) {
                db.execSQL("INSERT OR REPLACE INTO info (key, value) VALUES (?, ?)", new Object[]{key, value});
                return null;
            }
        });
    }
}
