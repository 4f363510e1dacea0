// Stands in for Wultra SSL pinning's UpdateResult (a replacement written for this build).
package com.wultra.android.sslpinning;

/**
 * The outcome of one fingerprint list update.
 */
public enum UpdateResult {
    OK,
    STORE_IS_EMPTY,
    NETWORK_ERROR,
    INVALID_DATA,
    INVALID_SIGNATURE
}
