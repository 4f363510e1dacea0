/*
 * Adds an auth header to each outgoing HTTP request of the replicator. The header name defaults to
 * "Authorization", and the token string is used exactly as given.
 */
package app.sync;

import com.cloudant.http.HttpConnectionInterceptorContext;
import com.cloudant.http.HttpConnectionRequestInterceptor;

public class AuthInterceptor implements HttpConnectionRequestInterceptor {

    public final String token;
    public final String headerName;

    public AuthInterceptor(String token) {
        this(token, "Authorization");
    }

    public AuthInterceptor(String token, String headerName) {
        this.token = token;
        this.headerName = headerName;
    }

    @Override
    public HttpConnectionInterceptorContext addAuthHeader(HttpConnectionInterceptorContext request) {
        // The value is written into the connection's headers unchanged, and the same context is
        // returned, so any other interceptors see the header.
        request.connection.headers.put(headerName, token);
        return request;
    }

}
