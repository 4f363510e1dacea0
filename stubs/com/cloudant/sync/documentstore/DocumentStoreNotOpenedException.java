// Stands in for Cloudant Sync's DocumentStoreNotOpenedException (a replacement written for this build).
package com.cloudant.sync.documentstore;

public class DocumentStoreNotOpenedException extends Exception {

    public DocumentStoreNotOpenedException(String message, Throwable cause) {
        super(message, cause);
    }
}
