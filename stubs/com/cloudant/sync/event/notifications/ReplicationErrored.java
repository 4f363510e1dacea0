// Stands in for Cloudant Sync's ReplicationErrored notification (a replacement written for this build).
package com.cloudant.sync.event.notifications;

import com.cloudant.sync.replication.Replicator;

public class ReplicationErrored {

    public final Replicator replicator;
    public final Throwable errorInfo;

    public ReplicationErrored(Replicator replicator, Throwable errorInfo) {
        this.replicator = replicator;
        this.errorInfo = errorInfo;
    }
}
