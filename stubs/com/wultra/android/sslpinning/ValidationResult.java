// Stands in for Wultra SSL pinning's ValidationResult (a replacement written for this build).
package com.wultra.android.sslpinning;

/**
 * TRUSTED: a valid fingerprint for the certificate's name matches it. EMPTY: the store holds no
 * valid fingerprint at all.
 */
public enum ValidationResult {
    TRUSTED,
    UNTRUSTED,
    EMPTY
}
