// Stands in for Cloudant Sync's Query (a replacement written for this build): indexes kept in the
// store's "indexes" table, and selectors (Cloudant Query's operators $and, $or, $not, $eq, $ne, $gt,
// $gte, $lt, $lte, $in, $nin, $exists; dotted or nested field names) matched against each live document.
package com.cloudant.sync.query;

import com.cloudant.sync.documentstore.DocumentBodyFactory;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dhq__.dbutil.CursorUtils;
import dhq__.sqlite.DbCallback;
import dhq__.sqlite.DbConnection;
import dhq__.sqlite.DbCursor;

public class Query {

    private final DocumentStore store;

    public Query(DocumentStore store) {
        this.store = store;
    }

    /**
     * Creates or replaces the named index over the fields; returns its name.
     */
    public String ensureIndexed(List<FieldSort> fields, final String indexName) throws QueryException {
        if (indexName == null || indexName.isEmpty() || fields == null || fields.isEmpty()) {
            throw new QueryException("An index needs a name and at least one field");
        }
        final JSONArray names = new JSONArray();
        for (FieldSort field : fields) {
            names.put(field.field);
        }
        try {
            store.execute(new DbCallback<Void>() {
                @Override
                public Void execute(DbConnection db) {
                    // Only the field names are stored; no index table is built and no document is
                    // indexed here, unlike Cloudant Sync, which builds an SQLite table for each
                    // index. find reads these names only to check its sort fields.
                    db.execSQL("INSERT OR REPLACE INTO indexes (name, fields) VALUES (?, ?)", new Object[]{indexName, names.toString()});
                    return null;
                }
            });
        } catch (Exception e) {
            throw new QueryException(e);
        }
        return indexName;
    }

    /**
     * The live documents that match the selector, sorted (each sort field must be in an index),
     * then skip and limit (0 = no limit) applied; with fields, each body keeps only those fields.
     */
    public QueryResult find(Map<String, Object> selector, long skip, long limit, List<String> fields, List<FieldSort> sort)
            throws QueryException {
        if (selector == null) {
            throw new QueryException("A query needs a selector");
        }
        JSONObject query = new JSONObject(selector);
        try {
            if (sort != null) {
                Set<String> indexed = indexedFields();
                for (FieldSort field : sort) {
                    if (!indexed.contains(field.field)) {
                        throw new QueryException("No index holds the sort field " + field.field);
                    }
                }
            }
            final Map<DocumentRevision, JSONObject> bodies = new IdentityHashMap<>();
            List<DocumentRevision> found = new ArrayList<>();
            // Every live document is read and matched in memory, with no index used. Cloudant Sync
            // instead runs the indexed parts of a selector as SQL against its index tables.
            for (DocumentRevision revision : store.getDatabase().liveDocuments()) {
                JSONObject body = new JSONObject(revision.getBody().toString());
                body.put("_id", revision.getId());
                body.put("_rev", revision.getRevision());
                if (matches(query, body)) {
                    found.add(revision);
                    bodies.put(revision, body);
                }
            }
            if (sort != null) {
                final List<FieldSort> sorts = sort;
                Collections.sort(found, new Comparator<DocumentRevision>() {
                    @Override
                    public int compare(DocumentRevision a, DocumentRevision b) {
                        for (FieldSort field : sorts) {
                            int c = order(value(bodies.get(a), field.field), value(bodies.get(b), field.field));
                            if (c != 0) {
                                return field.sort == FieldSort.Direction.DESCENDING ? -c : c;
                            }
                        }
                        return 0;
                    }
                });
            }
            int from = (int) Math.min(Math.max(skip, 0), found.size());
            int to = limit > 0 ? (int) Math.min(from + limit, found.size()) : found.size();
            List<DocumentRevision> page = new ArrayList<>(found.subList(from, to));
            if (fields != null) {
                for (DocumentRevision revision : page) {
                    Map<String, Object> all = revision.getBody().asMap();
                    Map<String, Object> kept = new LinkedHashMap<>();
                    for (String field : fields) {
                        if (all.containsKey(field)) {
                            kept.put(field, all.get(field));
                        }
                    }
                    revision.setBody(DocumentBodyFactory.create(kept));
                }
            }
            return new QueryResult(page);
        } catch (QueryException e) {
            throw e;
        } catch (Exception e) {
            throw new QueryException(e);
        }
    }

    private Set<String> indexedFields() throws Exception {
        return store.execute(new DbCallback<Set<String>>() {
            @Override
            public Set<String> execute(DbConnection db) throws Exception {
                Set<String> fields = new HashSet<>();
                DbCursor cursor = null;
                try {
                    cursor = db.rawQuery("SELECT fields FROM indexes", null);
                    while (cursor.moveToNext()) {
                        JSONArray names = new JSONArray(cursor.getString(0));
                        for (int i = 0; i < names.length(); i++) {
                            fields.add(names.getString(i));
                        }
                    }
                } finally {
                    CursorUtils.closeQuietly(cursor);
                }
                return fields;
            }
        });
    }

    /**
     * Whether the document (a JSON body) matches the selector; an unknown operator or a malformed
     * one is a QueryException. The backend replacement filters pulls with it too.
     */
    public static boolean matches(JSONObject selector, JSONObject document) throws QueryException {
        Iterator<String> keys = selector.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object condition = selector.opt(key);
            boolean ok;
            if (key.equals("$and") || key.equals("$or")) {
                if (!(condition instanceof JSONArray)) {
                    throw new QueryException(key + " needs an array of selectors");
                }
                JSONArray parts = (JSONArray) condition;
                ok = key.equals("$and");
                for (int i = 0; i < parts.length(); i++) {
                    if (!(parts.opt(i) instanceof JSONObject)) {
                        throw new QueryException(key + " needs an array of selectors");
                    }
                    if (matches((JSONObject) parts.opt(i), document) != ok) {
                        ok = !ok;
                        break;
                    }
                }
            } else if (key.equals("$not") && condition instanceof JSONObject) {
                ok = !matches((JSONObject) condition, document);
            } else if (key.startsWith("$")) {
                throw new QueryException("Unknown operator " + key);
            } else {
                ok = test(value(document, key), condition);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(Object value, Object condition) throws QueryException {
        if (!(condition instanceof JSONObject)) {
            return same(value, condition);
        }
        JSONObject operators = (JSONObject) condition;
        Iterator<String> keys = operators.keys();
        while (keys.hasNext()) {
            String operator = keys.next();
            Object argument = operators.opt(operator);
            boolean ok;
            Integer c = value == null ? null : compare(value, argument);
            switch (operator) {
                case "$eq": ok = same(value, argument); break;
                case "$ne": ok = !same(value, argument); break;
                case "$gt": ok = c != null && c > 0; break;
                case "$gte": ok = c != null && c >= 0; break;
                case "$lt": ok = c != null && c < 0; break;
                case "$lte": ok = c != null && c <= 0; break;
                case "$exists": ok = (value != null) == Boolean.TRUE.equals(argument); break;
                case "$in":
                case "$nin":
                    if (!(argument instanceof JSONArray)) {
                        throw new QueryException(operator + " needs an array");
                    }
                    boolean found = false;
                    for (int i = 0; i < ((JSONArray) argument).length(); i++) {
                        found |= same(value, ((JSONArray) argument).opt(i));
                    }
                    ok = found == operator.equals("$in");
                    break;
                default:
                    if (operator.startsWith("$")) {
                        // Operators that Cloudant Sync's query supports but this stub does not,
                        // such as $mod and $size, land here and throw a QueryException.
                        throw new QueryException("Unknown operator " + operator);
                    }
                    ok = test(value instanceof JSONObject ? ((JSONObject) value).opt(operator) : null, argument);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static Object value(JSONObject document, String path) {
        Object current = document;
        for (String part : path.split("\\.")) {
            current = current instanceof JSONObject ? ((JSONObject) current).opt(part) : null;
        }
        return current;
    }

    private static boolean same(Object value, Object other) {
        Integer c = value == null ? null : compare(value, other);
        return c != null && c == 0;
    }

    /**
     * Numbers by value, strings and booleans in their own order; null for values of other kinds.
     */
    private static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return a.equals(b) ? 0 : null;
    }

    /**
     * Sort order: missing fields first, then by value; values of different kinds by kind name.
     */
    private static int order(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Integer c = compare(a, b);
        return c != null ? c : a.getClass().getName().compareTo(b.getClass().getName());
    }
}
