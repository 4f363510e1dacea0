// Stands in for Cloudant Sync's ReplicationCompleted notification (a replacement written for this build).
package com.cloudant.sync.event.notifications;

import com.cloudant.sync.replication.Replicator;

public class ReplicationCompleted {

    public final Replicator replicator;
    public final int documentsReplicated;
    public final int batchesReplicated;

    public ReplicationCompleted(Replicator replicator, int documentsReplicated, int batchesReplicated) {
        this.replicator = replicator;
        this.documentsReplicated = documentsReplicated;
        this.batchesReplicated = batchesReplicated;
    }
}
