// Stands in for cloudant-http's HttpConnection (a replacement written for this build); it hands on to
// java.net.HttpURLConnection.
package com.cloudant.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request; request interceptors add to its headers before it is sent.
 */
public class HttpConnection {

    public final String requestMethod;
    public final URL url;
    public final Map<String, String> headers = new LinkedHashMap<>();
    private final String body;

    /**
     * The third argument is the request body, sent as JSON; cloudant-http's constructor takes a
     * content type there instead.
     */
    public HttpConnection(String requestMethod, URL url, String body) {
        this.requestMethod = requestMethod;
        this.url = url;
        this.body = body;
    }

    /**
     * Sends the request and returns the response text; a status outside 2xx is an IOException.
     */
    public String execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(requestMethod);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        text.write(buffer, 0, n);
                    }
                }
            }
            String response = text.toString("UTF-8");
            // cloudant-http's execute returns the connection itself and leaves the status for the
            // caller to check; this stub returns the response text instead.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + requestMethod + " " + url + ": " + response);
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
