// Stands in for Wultra SSL pinning's UpdateType (a replacement written for this build).
package com.wultra.android.sslpinning;

/**
 * DIRECT: the store has no valid fingerprint or the update is forced, so the caller waits for it.
 * SILENT: the fingerprints are valid but due for renewal. NO_UPDATE: nothing to do.
 */
public enum UpdateType {
    DIRECT,
    SILENT,
    NO_UPDATE
}
