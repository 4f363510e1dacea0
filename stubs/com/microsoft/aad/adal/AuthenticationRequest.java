// Stand-in, written for this build, for a type of ADAL (com.microsoft.aad.adal, Azure AD
// authentication library, not served here) that the app's InstrumentationPropertiesBuilder
// uses: only what it uses.
package com.microsoft.aad.adal;

import java.util.UUID;

class AuthenticationRequest {

    private final String authority;
    private final String resource;
    private final String userId;
    private final UUID correlationId;

    AuthenticationRequest(String authority, String resource, String userId, UUID correlationId) {
        this.authority = authority;
        this.resource = resource;
        this.userId = userId;
        this.correlationId = correlationId;
    }

    String getAuthority() {
        return authority;
    }

    String getResource() {
        return resource;
    }

    String getUserId() {
        return userId;
    }

    UUID getCorrelationId() {
        return correlationId;
    }
}
