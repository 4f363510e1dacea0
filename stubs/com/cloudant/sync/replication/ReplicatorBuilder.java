// Stands in for Cloudant Sync's ReplicatorBuilder (a replacement written for this build).
package com.cloudant.sync.replication;

import com.cloudant.http.HttpConnectionRequestInterceptor;
import com.cloudant.sync.documentstore.DocumentStore;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * pull().from(remote URI).to(store)[.selector(json)] or push().from(store).to(remote URI), then
 * any request interceptors, then build().
 */
public class ReplicatorBuilder {

    private final boolean push;
    private URI remote;
    private DocumentStore store;
    private String selector;
    private final List<HttpConnectionRequestInterceptor> interceptors = new ArrayList<>();

    private ReplicatorBuilder(boolean push) {
        this.push = push;
    }

    public static ReplicatorBuilder pull() {
        return new ReplicatorBuilder(false);
    }

    public static ReplicatorBuilder push() {
        return new ReplicatorBuilder(true);
    }

    public ReplicatorBuilder from(URI remote) {
        this.remote = remote;
        return this;
    }

    public ReplicatorBuilder from(DocumentStore store) {
        this.store = store;
        return this;
    }

    public ReplicatorBuilder to(DocumentStore store) {
        this.store = store;
        return this;
    }

    public ReplicatorBuilder to(URI remote) {
        this.remote = remote;
        return this;
    }

    /**
     * A pull's filter, as the JSON text {"selector": {...}}; the remote keeps only matching documents.
     */
    public ReplicatorBuilder selector(String selector) {
        this.selector = selector;
        return this;
    }

    public ReplicatorBuilder addRequestInterceptors(HttpConnectionRequestInterceptor... interceptors) {
        this.interceptors.addAll(Arrays.asList(interceptors));
        return this;
    }

    public Replicator build() {
        if (remote == null || store == null) {
            throw new IllegalStateException("A replicator needs a remote URI and a document store");
        }
        return new Replicator(push, remote, store, push ? null : selector, interceptors);
    }
}
