package app.beacon;

import app.http.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public final class HttpConnection extends HttpRequest {
    public HttpURLConnection connection;

    @Override
    public final InputStream openInputStream() throws IOException {
        return getConnection().getInputStream();
    }

    @Override
    public final OutputStream openOutputStream() throws IOException {
        HttpURLConnection connection = getConnection();
        // HttpURLConnection refuses getOutputStream unless doOutput is set first.
        connection.setDoOutput(true);
        return connection.getOutputStream();
    }

    @Override
    public final int getResponseCode() throws IOException {
        return getConnection().getResponseCode();
    }

    /**
     * Opens the connection once. URL, timeouts, method and headers are copied on the first call,
     * so later changes to this request are ignored. Synchronized so concurrent callers share one
     * connection.
     */
    public final synchronized HttpURLConnection getConnection() throws IOException {
        if (connection == null) {
            connection = (HttpURLConnection) getUrl().openConnection();
            HttpURLConnection connection = this.connection;
            connection.setReadTimeout(getReadTimeout());
            connection.setConnectTimeout(getConnectTimeout());
            connection.setRequestMethod(getMethod());
            for (Map.Entry<String, List<String>> entry : getHeaders().entrySet()) {
                // Each value is added separately so multi-valued headers are kept.
                for (String value : entry.getValue()) {
                    connection.addRequestProperty(entry.getKey(), value);
                }
            }
        }
        return connection;
    }
}
