// Part of the backend replacement written for this build: the document database endpoints that the
// Cloudant Sync replacement's replicator (stubs/com/cloudant/sync/replication/Replicator.java) pushes
// to and pulls from, in place of the remote Cloudant databases. Documents are kept per database name,
// in memory, with their revision ids, seeded from the seed's "docs" object ({"<db>": [documents with
// "_id"]}). Every request carries "Authorization: Bearer <access token>" (the token as the login
// gave it, as Cloudant's clients send it) of a live session.
//   POST /docs/<db>/_changes?since=<seq>&limit=<n>   body {"selector":{...}} (optional)
//        -> {"results":[{"seq","id","rev","deleted","doc":{..,"_id","_rev"[,"_deleted":true]}}],"last_seq"}
//   POST /docs/<db>/_bulk_docs   body {"docs":[{..,"_id","_rev"[,"_deleted"],"_revisions":[newest..oldest]}]}
//        -> [{"id","rev","ok":true} | {"id","error":"conflict"}]
//   PUT  /docs/<db>/<id>   body {..[,"_rev"][,"_deleted"]}  -> 201 {"ok":true,"id","rev"} | 409
//   GET  /docs/<db>/<id>   -> the document | 404;   GET /docs/<db> -> {"db_name","doc_count","update_seq"}
package backend;

import com.cloudant.sync.query.Query;
import com.cloudant.sync.query.QueryException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DocumentEndpoints implements HttpHandler {

    /** One document: its revision ids (oldest first), its last live body and its change sequence. */
    private static class Doc {
        final String id;
        final List<String> revisions = new ArrayList<>();
        JSONObject body = new JSONObject();
        boolean deleted;
        long seq;

        Doc(String id) {
            this.id = id;
        }

        String rev() {
            return revisions.get(revisions.size() - 1);
        }

        JSONObject json() throws JSONException {
            JSONObject json = deleted ? new JSONObject() : new JSONObject(body.toString());
            json.put("_id", id).put("_rev", rev());
            return deleted ? json.put("_deleted", true) : json;
        }
    }

    private static class Db {
        final Map<String, Doc> docs = new LinkedHashMap<>();
        long seq;
    }

    public final BackendServer server;
    private final Map<String, Db> databases = new HashMap<>();

    public DocumentEndpoints(BackendServer server) {
        this.server = server;
        JSONObject seeded = server.data.optJSONObject("docs");
        Iterator<String> names = seeded == null ? Collections.<String>emptyIterator() : seeded.keys();
        try {
            while (names.hasNext()) {
                String name = names.next();
                Db db = new Db();
                databases.put(name, db);
                JSONArray docs = seeded.getJSONArray(name);
                for (int i = 0; i < docs.length(); i++) {
                    put(db, docs.getJSONObject(i).getString("_id"), docs.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("seed docs: " + e.getMessage(), e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object response;
        try {
            String[] path = exchange.getRequestURI().getPath().substring("/docs/".length()).split("/", 2);
            String rest = path.length > 1 ? path[1] : "";
            String method = exchange.getRequestMethod();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String body = new String(BackendServer.readAll(exchange.getRequestBody()), "UTF-8");
            if (!signedIn(auth)) {
                status = 401;
                response = error("unauthorized", "no live session for this bearer token");
            } else if (path[0].isEmpty()) {
                status = 404;
                response = error("not_found", "no database named");
            } else {
                synchronized (databases) {
                    Db db = databases.get(path[0]);
                    // A named database not held yet is created by the first request that names it,
                    // so GET /docs/<db> gives its info, unlike CouchDB and Cloudant, which answer
                    // 404 for a missing database.
                    if (db == null) {
                        db = new Db();
                        databases.put(path[0], db);
                    }
                    // Any method reaches _changes here, and a body selector is applied directly,
                    // with numeric seq values; CouchDB takes GET or POST, applies a selector only
                    // with filter=_selector, and gives opaque string sequences.
                    if (rest.equals("_changes")) {
                        response = changes(db, query(exchange, "since", 0), query(exchange, "limit", Long.MAX_VALUE),
                                body.trim().isEmpty() ? null : new JSONObject(body).optJSONObject("selector"));
                    } else if (rest.equals("_bulk_docs") && method.equals("POST")) {
                        response = bulkDocs(db, new JSONObject(body).getJSONArray("docs"));
                    } else if (rest.isEmpty() && method.equals("GET")) {
                        int count = 0;
                        for (Doc doc : db.docs.values()) {
                            count += doc.deleted ? 0 : 1;
                        }
                        response = new JSONObject().put("db_name", path[0]).put("doc_count", count).put("update_seq", db.seq);
                    } else if (!rest.isEmpty() && !rest.startsWith("_") && method.equals("GET")) {
                        Doc doc = db.docs.get(rest);
                        status = doc == null || doc.deleted ? 404 : 200;
                        response = status == 404 ? error("not_found", "missing") : doc.json();
                    } else if (!rest.isEmpty() && !rest.startsWith("_") && method.equals("PUT")) {
                        JSONObject result = put(db, rest, new JSONObject(body));
                        status = result.has("error") ? 409 : 201;
                        response = result;
                    } else {
                        // Every other request, DELETE of a document included, gets 404 here;
                        // CouchDB deletes a document with DELETE and answers 405 for a method a
                        // path does not allow.
                        status = 404;
                        response = error("not_found", method + " " + rest);
                    }
                }
            }
        } catch (JSONException | QueryException | IllegalArgumentException e) {
            status = 400;
            response = error("bad_request", String.valueOf(e.getMessage()));
        }
        BackendServer.send(exchange, status, "application/json", response.toString().getBytes("UTF-8"));
    }

    private boolean signedIn(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return false;
        }
        synchronized (server.data) {
            JSONObject session = server.find("sessions", "access_token", authorization.substring(7).trim());
            long expiresAt = session == null ? 0 : session.optLong("expires_at", 0);
            return session != null && (expiresAt == 0 || expiresAt > System.currentTimeMillis());
        }
    }

    /**
     * Changes after since, oldest first; with a selector only the documents it matches (a deleted
     * one by its last live body). At most limit results; last_seq is where the next call carries on.
     */
    private JSONObject changes(Db db, long since, long limit, JSONObject selector) throws JSONException, QueryException {
        List<Doc> changed = new ArrayList<>();
        for (Doc doc : db.docs.values()) {
            if (doc.seq > since) {
                changed.add(doc);
            }
        }
        Collections.sort(changed, new Comparator<Doc>() {
            @Override
            public int compare(Doc a, Doc b) {
                return Long.compare(a.seq, b.seq);
            }
        });
        JSONArray results = new JSONArray();
        long last = db.seq;
        long scanned = since;
        for (Doc doc : changed) {
            if (results.length() >= limit) {
                last = scanned;
                break;
            }
            scanned = doc.seq;
            JSONObject live = new JSONObject(doc.body.toString()).put("_id", doc.id);
            if (selector == null || Query.matches(selector, live)) {
                results.put(new JSONObject().put("seq", doc.seq).put("id", doc.id).put("rev", doc.rev())
                        .put("deleted", doc.deleted).put("doc", doc.json()));
            }
        }
        return new JSONObject().put("results", results).put("last_seq", last);
    }

    /**
     * Takes each pushed revision that continues the held one (its history holds the held revision);
     * one that branches off is a conflict and the held revision stays.
     */
    private JSONArray bulkDocs(Db db, JSONArray docs) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = 0; i < docs.length(); i++) {
            JSONObject pushed = docs.getJSONObject(i);
            String id = pushed.getString("_id");
            String rev = pushed.getString("_rev");
            JSONArray history = pushed.optJSONArray("_revisions");
            Doc doc = db.docs.get(id);
            boolean continues = doc == null;
            // The pushed _revisions is read as an array of full revision ids, not as CouchDB's
            // object of "start" and "ids".
            for (int h = 0; !continues && history != null && h < history.length(); h++) {
                continues = history.getString(h).equals(doc.rev());
            }
            JSONObject result = new JSONObject().put("id", id);
            if (doc != null && doc.revisions.contains(rev)) {
                results.put(result.put("rev", rev).put("ok", true));
            } else if (continues) {
                save(db, id, rev, pushed);
                results.put(result.put("rev", rev).put("ok", true));
            } else {
                // A pushed revision that branches off is refused here; CouchDB's _bulk_docs with
                // new_edits=false stores it as a conflicting branch instead.
                results.put(result.put("error", "conflict").put("reason", "the database holds " + doc.rev()));
            }
        }
        return results;
    }

    private JSONObject put(Db db, String id, JSONObject body) throws JSONException {
        Doc doc = db.docs.get(id);
        if (doc != null && !doc.deleted && !doc.rev().equals(body.optString("_rev"))) {
            return error("conflict", "the database holds " + doc.rev());
        }
        int generation = doc == null ? 1 : Integer.parseInt(doc.rev().substring(0, doc.rev().indexOf('-'))) + 1;
        // The suffix is random, whereas CouchDB derives it from the document's content and
        // previous revision.
        String rev = generation + "-" + UUID.randomUUID().toString().replace("-", "");
        save(db, id, rev, body);
        return new JSONObject().put("ok", true).put("id", id).put("rev", rev);
    }

    private void save(Db db, String id, String rev, JSONObject json) throws JSONException {
        Doc doc = db.docs.get(id);
        if (doc == null) {
            doc = new Doc(id);
            db.docs.put(id, doc);
        }
        doc.deleted = json.optBoolean("_deleted");
        if (!doc.deleted) {
            JSONObject body = new JSONObject();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!key.startsWith("_")) {
                    body.put(key, json.get(key));
                }
            }
            doc.body = body;
        }
        doc.revisions.add(rev);
        doc.seq = ++db.seq;
    }

    private static long query(HttpExchange exchange, String name, long otherwise) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return Long.parseLong(pair.substring(name.length() + 1));
            }
        }
        return otherwise;
    }

    private static JSONObject error(String error, String reason) {
        try {
            return new JSONObject().put("error", error).put("reason", reason);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
