// Stands in for Cloudant Sync's DocumentModified notification (a replacement written for this build).
package com.cloudant.sync.event.notifications;

import com.cloudant.sync.documentstore.DocumentRevision;

/**
 * A saved change of one document: prevDocument is null for a new one.
 */
public class DocumentModified {

    public final DocumentRevision prevDocument;
    public final DocumentRevision newDocument;

    public DocumentModified(DocumentRevision prevDocument, DocumentRevision newDocument) {
        this.prevDocument = prevDocument;
        this.newDocument = newDocument;
    }
}
