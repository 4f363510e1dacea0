// Stand-in, written for this build, for a type of ADAL (com.microsoft.aad.adal, Azure AD
// authentication library, not served here) that the app's InstrumentationPropertiesBuilder
// uses: only what it uses.
package com.microsoft.aad.adal;

public class AuthenticationResult {

    private final String errorCode;
    private final String errorDescription;

    public AuthenticationResult(String errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
