// Stands in for Cloudant Sync's QueryException (a replacement written for this build).
package com.cloudant.sync.query;

public class QueryException extends Exception {

    public QueryException(String message) {
        super(message);
    }

    public QueryException(Throwable cause) {
        super(cause);
    }
}
