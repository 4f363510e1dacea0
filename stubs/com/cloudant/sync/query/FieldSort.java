// Stands in for Cloudant Sync's FieldSort (a replacement written for this build).
package com.cloudant.sync.query;

/**
 * A field to index or sort on, with its direction.
 */
public class FieldSort {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    public final String field;
    public final Direction sort;

    public FieldSort(String field) {
        this(field, Direction.ASCENDING);
    }

    public FieldSort(String field, Direction sort) {
        this.field = field;
        this.sort = sort;
    }
}
