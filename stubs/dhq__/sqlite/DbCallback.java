// Stands in for Cloudant Sync's internal SQL unit of work (a replacement written for this build, used
// by the document store in com.cloudant.sync.documentstore and the app's dhq__.docstore steps).
package dhq__.sqlite;

/**
 * One unit of work run against the document store's database.
 */
public interface DbCallback<T> {
    T execute(DbConnection db) throws Exception;
}
