// Stands in for Cloudant Sync's QueryResult (a replacement written for this build).
package com.cloudant.sync.query;

import com.cloudant.sync.documentstore.DocumentRevision;

import java.util.Iterator;
import java.util.List;

/**
 * The documents a query found, in the query's order.
 */
public class QueryResult implements Iterable<DocumentRevision> {

    private final List<DocumentRevision> documents;

    QueryResult(List<DocumentRevision> documents) {
        this.documents = documents;
    }

    @Override
    public Iterator<DocumentRevision> iterator() {
        return documents.iterator();
    }
}
