// Stands in for Cloudant Sync's Replicator (a replacement written for this build). It replicates with
// the backend replacement's document endpoints (stubs/backend/DocumentEndpoints.java): the remote
// database http://host:port/<name> is served at http://host:port/docs/<name>. A pull reads
// POST .../_changes?since=<checkpoint>&limit=<n> (body: the selector) and saves each revision into
// the local store; a push sends the local changes to POST .../_bulk_docs. Checkpoints are kept in the
// local store, so each run carries on where the last one ended.
package com.cloudant.sync.replication;

import com.cloudant.http.HttpConnection;
import com.cloudant.http.HttpConnectionInterceptorContext;
import com.cloudant.http.HttpConnectionRequestInterceptor;
import com.cloudant.sync.documentstore.Database;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStore;
import com.cloudant.sync.event.EventBus;
import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class Replicator {

    private static final int BATCH = 100;

    private final boolean push;
    private final URI remote;
    private final DocumentStore store;
    private final String selector;
    private final List<HttpConnectionRequestInterceptor> interceptors;
    private final EventBus eventBus = new EventBus();
    private Thread worker;
    private volatile boolean stopped;

    Replicator(boolean push, URI remote, DocumentStore store, String selector, List<HttpConnectionRequestInterceptor> interceptors) {
        this.push = push;
        this.remote = remote;
        this.store = store;
        this.selector = selector;
        this.interceptors = interceptors;
    }

    /**
     * Receives ReplicationCompleted or ReplicationErrored at the end of each run, on the
     * replication thread.
     */
    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Starts a run on its own thread, unless one is running.
     */
    public synchronized void start() {
        if (worker != null && worker.isAlive()) {
            return;
        }
        stopped = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                replicate();
            }
        }, "replicator");
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * The running run ends after its current batch, without a completion event.
     */
    public synchronized void stop() {
        stopped = true;
    }

    private void replicate() {
        try {
            int[] counts = push ? pushChanges() : pullChanges();
            if (!stopped) {
                eventBus.post(new ReplicationCompleted(this, counts[0], counts[1]));
            }
        } catch (Exception e) {
            eventBus.post(new ReplicationErrored(this, e));
        }
    }

    private String checkpointKey() throws Exception {
        return "checkpoint " + store.getPublicIdentifier() + (push ? " push " : " pull ") + remote + " " + selector;
    }

    private int[] pullChanges() throws Exception {
        Database database = store.getDatabase();
        String key = checkpointKey();
        String since = store.getInfo(key);
        int documents = 0;
        int batches = 0;
        while (!stopped) {
            JSONObject changes = new JSONObject(request("POST", "/_changes?since="
                    + URLEncoder.encode(since == null ? "0" : since, "UTF-8") + "&limit=" + BATCH,
                    selector == null ? "{}" : selector));
            JSONArray results = changes.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject doc = new JSONObject(results.getJSONObject(i).getJSONObject("doc").toString());
                String id = (String) doc.remove("_id");
                String revision = (String) doc.remove("_rev");
                boolean deleted = doc.optBoolean("_deleted");
                doc.remove("_deleted");
                // A pulled revision is saved from the change's doc alone, without its revision
                // history. Cloudant Sync's pull first asks the remote with _revs_diff and then
                // fetches each missing revision together with its ancestry.
                if (database.forceInsert(id, revision, deleted, doc) != null) {
                    documents++;
                }
            }
            since = changes.getString("last_seq");
            store.setInfo(key, since);
            batches++;
            if (results.length() < BATCH) {
                break;
            }
        }
        return new int[]{documents, batches};
    }

    private int[] pushChanges() throws Exception {
        Database database = store.getDatabase();
        String key = checkpointKey();
        String since = store.getInfo(key);
        long sequence = since == null ? 0 : Long.parseLong(since);
        int documents = 0;
        int batches = 0;
        while (!stopped) {
            List<DocumentRevision> changes = database.changesSince(sequence, BATCH);
            if (changes.isEmpty()) {
                break;
            }
            JSONArray docs = new JSONArray();
            for (DocumentRevision revision : changes) {
                JSONObject doc = new JSONObject(revision.getBody().toString());
                doc.put("_id", revision.getId());
                doc.put("_rev", revision.getRevision());
                if (revision.isDeleted()) {
                    doc.put("_deleted", true);
                }
                doc.put("_revisions", new JSONArray(database.revisionHistory(revision)));
                docs.put(doc);
                sequence = revision.getSequence();
            }
            // Every local change since the checkpoint is sent in full. Cloudant Sync's push first
            // asks the remote with _revs_diff which revisions it lacks and sends only those.
            JSONArray results = new JSONArray(request("POST", "/_bulk_docs", new JSONObject().put("docs", docs).toString()));
            for (int i = 0; i < results.length(); i++) {
                if (results.getJSONObject(i).optBoolean("ok")) {
                    documents++;
                }
            }
            store.setInfo(key, String.valueOf(sequence));
            batches++;
        }
        return new int[]{documents, batches};
    }

    /**
     * One request to the remote database's document endpoint, through the request interceptors.
     */
    private String request(String method, String path, String body) throws Exception {
        URL url = new URL(remote.getScheme() + "://" + remote.getRawAuthority() + "/docs" + remote.getRawPath() + path);
        HttpConnectionInterceptorContext context = new HttpConnectionInterceptorContext(new HttpConnection(method, url, body));
        for (HttpConnectionRequestInterceptor interceptor : interceptors) {
            context = interceptor.addAuthHeader(context);
        }
        return context.connection.execute();
    }
}
