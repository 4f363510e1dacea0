// Stand-in, written for this build, for a type of ADAL (com.microsoft.aad.adal, Azure AD
// authentication library, not served here) that the app's InstrumentationPropertiesBuilder
// uses: only what it uses.
package com.microsoft.aad.adal;

public enum ADALError {
    AUTH_FAILED("Authentication failed");

    private final String description;

    ADALError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
