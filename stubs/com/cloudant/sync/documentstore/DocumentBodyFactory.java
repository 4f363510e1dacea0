// Stands in for Cloudant Sync's DocumentBodyFactory (a replacement written for this build).
package com.cloudant.sync.documentstore;

import org.json.JSONObject;

import java.util.Map;

public class DocumentBodyFactory {

    /**
     * Nested maps and lists are kept as JSON objects and arrays.
     */
    public static DocumentBody create(Map<String, ?> map) {
        return new DocumentBody(new JSONObject(map));
    }
}
