// Stands in for Wultra SSL pinning's CertStoreConfiguration (a replacement written for this build).
package com.wultra.android.sslpinning;

import java.net.URL;

/**
 * Where a cert store fetches its signed fingerprint list, the public key that signs it (an
 * uncompressed P-256 point, 65 bytes) and the identifier its fingerprints are kept under.
 */
public class CertStoreConfiguration {

    public final URL serviceUrl;
    public final byte[] publicKey;
    public final String identifier;

    private CertStoreConfiguration(Builder builder) {
        this.serviceUrl = builder.serviceUrl;
        this.publicKey = builder.publicKey;
        this.identifier = builder.identifier;
    }

    public static class Builder {

        private final URL serviceUrl;
        private final byte[] publicKey;
        private String identifier;

        public Builder(URL serviceUrl, byte[] publicKey) {
            this.serviceUrl = serviceUrl;
            this.publicKey = publicKey;
        }

        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public CertStoreConfiguration build() {
            return new CertStoreConfiguration(this);
        }
    }
}
