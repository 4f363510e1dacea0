// Stands in for Cloudant Sync's DocumentStoreException (a replacement written for this build).
package com.cloudant.sync.documentstore;

public class DocumentStoreException extends Exception {

    public DocumentStoreException(String message) {
        super(message);
    }

    public DocumentStoreException(Throwable cause) {
        super(cause);
    }
}
