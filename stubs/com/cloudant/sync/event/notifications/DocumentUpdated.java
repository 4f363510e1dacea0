// Stands in for Cloudant Sync's DocumentUpdated notification (a replacement written for this build).
package com.cloudant.sync.event.notifications;

import com.cloudant.sync.documentstore.DocumentRevision;

public class DocumentUpdated extends DocumentModified {

    public DocumentUpdated(DocumentRevision prevDocument, DocumentRevision newDocument) {
        super(prevDocument, newDocument);
    }
}
