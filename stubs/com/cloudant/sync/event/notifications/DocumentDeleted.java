// Stands in for Cloudant Sync's DocumentDeleted notification (a replacement written for this build).
package com.cloudant.sync.event.notifications;

import com.cloudant.sync.documentstore.DocumentRevision;

public class DocumentDeleted extends DocumentModified {

    public DocumentDeleted(DocumentRevision prevDocument, DocumentRevision newDocument) {
        super(prevDocument, newDocument);
    }
}
