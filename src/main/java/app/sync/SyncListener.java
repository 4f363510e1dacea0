/*
 * Declares no methods; SyncManager only holds one and passes it to ChangeObserver.
 */
package app.sync;

public interface SyncListener {
}
