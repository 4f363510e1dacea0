// Stands in for Cloudant Sync's DocumentRevision (a replacement written for this build).
package com.cloudant.sync.documentstore;

import org.json.JSONObject;

/**
 * One revision of a document: its id, revision id ("generation-hash"), body and deleted flag.
 * A new revision is made with a null or given id and a body, then passed to Database.create.
 */
public class DocumentRevision {

    private final String id;
    private final String revision;
    private final boolean deleted;
    private final long sequence;
    private DocumentBody body;

    public DocumentRevision(String id) {
        this(id, null, new DocumentBody(new JSONObject()), false, -1);
    }

    DocumentRevision(String id, String revision, DocumentBody body, boolean deleted, long sequence) {
        this.id = id;
        this.revision = revision;
        this.body = body;
        this.deleted = deleted;
        this.sequence = sequence;
    }

    public String getId() {
        return id;
    }

    /**
     * null until the revision has been saved.
     */
    public String getRevision() {
        return revision;
    }

    public DocumentBody getBody() {
        return body;
    }

    public void setBody(DocumentBody body) {
        this.body = body;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * The local sequence number the store gave this revision, -1 if unsaved.
     */
    public long getSequence() {
        return sequence;
    }
}
