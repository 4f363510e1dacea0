// Stands in for Cloudant Sync's DocumentCreated notification (a replacement written for this build).
package com.cloudant.sync.event.notifications;

import com.cloudant.sync.documentstore.DocumentRevision;

public class DocumentCreated extends DocumentModified {

    public DocumentCreated(DocumentRevision newDocument) {
        super(null, newDocument);
    }
}
