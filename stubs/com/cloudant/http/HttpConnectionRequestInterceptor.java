// Stands in for cloudant-http's HttpConnectionRequestInterceptor (a replacement written for this build).
package com.cloudant.http;

/**
 * Called by the replicator with each request before it is sent; returns the context to send.
 */
public interface HttpConnectionRequestInterceptor {

    HttpConnectionInterceptorContext addAuthHeader(HttpConnectionInterceptorContext context);
}
