// Stand-in, written for this build, for a type of ADAL (com.microsoft.aad.adal, Azure AD
// authentication library, not served here) that the app's InstrumentationPropertiesBuilder
// uses: only what it uses.
package com.microsoft.aad.adal;

public class AuthenticationException extends Exception {

    private final ADALError code;

    public AuthenticationException(ADALError code, String message) {
        super(message);
        this.code = code;
    }

    public AuthenticationException(ADALError code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public ADALError getCode() {
        return code;
    }
}
