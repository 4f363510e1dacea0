// Stands in for cloudant-http's HttpConnectionInterceptorContext (a replacement written for this build).
package com.cloudant.http;

/**
 * What a request interceptor sees of the request about to be sent.
 */
public class HttpConnectionInterceptorContext {

    public final HttpConnection connection;

    public HttpConnectionInterceptorContext(HttpConnection connection) {
        this.connection = connection;
    }
}
