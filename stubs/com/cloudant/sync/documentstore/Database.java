// Stands in for Cloudant Sync's Database (a replacement written for this build): documents and their
// revisions in the store's SQLite tables, with change events on its event bus.
package com.cloudant.sync.documentstore;

import com.cloudant.sync.event.EventBus;
import com.cloudant.sync.event.notifications.DocumentCreated;
import com.cloudant.sync.event.notifications.DocumentDeleted;
import com.cloudant.sync.event.notifications.DocumentUpdated;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import dhq__.content.DbValues;
import dhq__.dbutil.CursorUtils;
import dhq__.docstore.DocIdInsert;
import dhq__.docstore.RevCurrentUpdate;
import dhq__.sqlite.DbCallback;
import dhq__.sqlite.DbConnection;
import dhq__.sqlite.DbCursor;

public class Database {

    private static final String CURRENT = "SELECT d.docid, r.revid, r.json, r.deleted, r.sequence"
            + " FROM docs d JOIN revs r ON r.doc_id = d.doc_id AND r.current = 1";

    private final DocumentStore store;
    private final EventBus eventBus = new EventBus();

    Database(DocumentStore store) {
        this.store = store;
    }

    /**
     * Receives DocumentCreated, DocumentUpdated and DocumentDeleted after each saved change, local
     * or replicated.
     */
    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Documents whose current revision is not deleted.
     */
    public int getDocumentCount() throws DocumentStoreException {
        return store.execute(new DbCallback<Integer>() {
            @Override
            public Integer execute(DbConnection db) {
                DbCursor cursor = null;
                try {
                    cursor = db.rawQuery("SELECT COUNT(*) FROM revs WHERE current = 1 AND deleted = 0", null);
                    cursor.moveToFirst();
                    return (int) cursor.getLong(0);
                } finally {
                    CursorUtils.closeQuietly(cursor);
                }
            }
        });
    }

    /**
     * The current revision, which may be a deletion.
     */
    public DocumentRevision read(final String id) throws DocumentStoreException {
        List<DocumentRevision> found = select(CURRENT + " WHERE d.docid = ?", new String[]{id});
        if (found.isEmpty()) {
            throw new DocumentStoreException("Document " + id + " not found");
        }
        return found.get(0);
    }

    /**
     * Saves a new document; a null id gets a random one. Fails if the id holds a live document.
     */
    public DocumentRevision create(DocumentRevision revision) throws DocumentStoreException {
        String id = revision.getId() != null ? revision.getId() : UUID.randomUUID().toString().replace("-", "");
        return save(id, null, null, false, new JSONObject(revision.getBody().asMap()));
    }

    /**
     * Saves the revision's body as the next revision; the revision must be the current one.
     */
    public DocumentRevision update(DocumentRevision revision) throws DocumentStoreException {
        return save(revision.getId(), checked(revision), null, false, new JSONObject(revision.getBody().asMap()));
    }

    public DocumentRevision delete(DocumentRevision revision) throws DocumentStoreException {
        return save(revision.getId(), checked(revision), null, true, new JSONObject());
    }

    /**
     * Current revisions saved after the given sequence, oldest first (the replicator's push reads
     * these).
     */
    public List<DocumentRevision> changesSince(long sequence, int limit) throws DocumentStoreException {
        return select(CURRENT + " WHERE r.sequence > ? ORDER BY r.sequence LIMIT " + limit,
                new String[]{String.valueOf(sequence)});
    }

    /**
     * Every current revision that is not deleted (the query engine reads these).
     */
    public List<DocumentRevision> liveDocuments() throws DocumentStoreException {
        return select(CURRENT + " WHERE r.deleted = 0 ORDER BY r.sequence", null);
    }

    /**
     * The revision ids from this revision back to the first, newest first.
     */
    public List<String> revisionHistory(final DocumentRevision revision) throws DocumentStoreException {
        return store.execute(new DbCallback<List<String>>() {
            @Override
            public List<String> execute(DbConnection db) {
                List<String> history = new ArrayList<>();
                String sequence = String.valueOf(revision.getSequence());
                while (sequence != null) {
                    DbCursor cursor = db.rawQuery("SELECT revid, parent FROM revs WHERE sequence = ?", new String[]{sequence});
                    try {
                        sequence = null;
                        if (cursor.moveToFirst()) {
                            history.add(cursor.getString(0));
                            sequence = cursor.getString(1);
                        }
                    } finally {
                        CursorUtils.closeQuietly(cursor);
                    }
                }
                return history;
            }
        });
    }

    /**
     * Saves a revision that another database made (the replicator's pull) as the current one, with
     * its own revision id. Returns null when this database already holds that revision.
     */
    public DocumentRevision forceInsert(String id, String revisionId, boolean deleted, JSONObject body) throws DocumentStoreException {
        return save(id, null, revisionId, deleted, body);
    }

    private static String checked(DocumentRevision revision) throws DocumentStoreException {
        if (revision.getId() == null || revision.getRevision() == null) {
            throw new DocumentStoreException("Only a saved revision can be updated or deleted");
        }
        return revision.getRevision();
    }

    private List<DocumentRevision> select(final String sql, final String[] args) throws DocumentStoreException {
        return store.execute(new DbCallback<List<DocumentRevision>>() {
            @Override
            public List<DocumentRevision> execute(DbConnection db) throws Exception {
                List<DocumentRevision> revisions = new ArrayList<>();
                DbCursor cursor = null;
                try {
                    cursor = db.rawQuery(sql, args);
                    while (cursor.moveToNext()) {
                        revisions.add(new DocumentRevision(cursor.getString(0), cursor.getString(1),
                                new DocumentBody(new JSONObject(cursor.getString(2))),
                                cursor.getLong(3) != 0, cursor.getLong(4)));
                    }
                } finally {
                    CursorUtils.closeQuietly(cursor);
                }
                return revisions;
            }
        });
    }

    /**
     * One save: a local create (expected and given revision null), a local update or delete
     * (expected = the current revision id) or a replicated revision (given revision id). The
     * previous current revision stops being current.
     */
    private DocumentRevision save(final String id, final String expected, final String given, final boolean deleted,
                                  final JSONObject body) throws DocumentStoreException {
        final DocumentRevision[] previous = new DocumentRevision[1];
        DocumentRevision saved = store.execute(new DbCallback<DocumentRevision>() {
            @Override
            public DocumentRevision execute(DbConnection db) throws Exception {
                long docRow;
                List<DocumentRevision> current = select(CURRENT + " WHERE d.docid = ?", new String[]{id});
                DocumentRevision parent = current.isEmpty() ? null : current.get(0);
                if (given != null) {
                    DbCursor cursor = db.rawQuery("SELECT 1 FROM revs r JOIN docs d ON d.doc_id = r.doc_id"
                            + " WHERE d.docid = ? AND r.revid = ?", new String[]{id, given});
                    try {
                        if (cursor.moveToFirst()) {
                            return null;
                        }
                    } finally {
                        CursorUtils.closeQuietly(cursor);
                    }
                } else if (expected == null ? parent != null && !parent.isDeleted()
                        : parent == null || parent.isDeleted() || !expected.equals(parent.getRevision())) {
                    throw new DocumentStoreException("Conflict: " + id + " is not at revision " + expected);
                }
                DbCursor cursor = db.rawQuery("SELECT doc_id FROM docs WHERE docid = ?", new String[]{id});
                try {
                    docRow = cursor.moveToFirst() ? cursor.getLong(0) : new DocIdInsert(id).execute(db);
                } finally {
                    CursorUtils.closeQuietly(cursor);
                }
                if (parent != null) {
                    new RevCurrentUpdate(parent.getSequence(), false).execute(db);
                }
                String revisionId = given != null ? given : nextRevision(parent, deleted, body);
                DbValues values = new DbValues();
                values.put("doc_id", docRow);
                if (parent != null) {
                    values.put("parent", parent.getSequence());
                }
                values.put("current", 1);
                values.put("deleted", deleted ? 1 : 0);
                values.put("revid", revisionId);
                values.put("json", body.toString());
                long sequence = db.insert("revs", values);
                if (sequence == -1) {
                    throw new DocumentStoreException("Failed to save revision " + revisionId + " of " + id);
                }
                previous[0] = parent;
                return new DocumentRevision(id, revisionId, new DocumentBody(body), deleted, sequence);
            }
        });
        if (saved != null) {
            DocumentRevision before = previous[0];
            eventBus.post(deleted ? new DocumentDeleted(before, saved)
                    : before == null ? new DocumentCreated(saved) : new DocumentUpdated(before, saved));
        }
        return saved;
    }

    /**
     * "generation-hash": one generation past the parent, hashed over the parent, flag and body.
     */
    private static String nextRevision(DocumentRevision parent, boolean deleted, JSONObject body) throws Exception {
        int generation = 1;
        String parentId = "";
        if (parent != null) {
            parentId = parent.getRevision();
            generation = Integer.parseInt(parentId.substring(0, parentId.indexOf('-'))) + 1;
        }
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] hash = md5.digest((parentId + deleted + body).getBytes("UTF-8"));
        return generation + "-" + String.format("%032x", new BigInteger(1, hash));
    }
}
