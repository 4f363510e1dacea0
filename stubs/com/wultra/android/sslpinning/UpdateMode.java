// Stands in for Wultra SSL pinning's UpdateMode (a replacement written for this build).
package com.wultra.android.sslpinning;

/**
 * DEFAULT updates the store when its fingerprints are missing or due; FORCED always updates it.
 */
public enum UpdateMode {
    DEFAULT,
    FORCED
}
