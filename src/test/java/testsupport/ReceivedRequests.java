/*
 * Records every request the backend replacement gets before its real handler answers it: each path
 * is re-registered with a wrapper that logs the method, path and decoded body, then passes the
 * exchange on unchanged; tests query the log with matching.
 */
package testsupport;

import backend.ApiEndpoints;
import backend.BackendServer;
import backend.PinningEndpoints;

import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the backend replacement received: "METHOD /path body" per request, API and pinning lists. */
public final class ReceivedRequests {
    /**
     * Filled from the server's threads while tests read it, so iteration must hold its lock.
     */
    public final List<String> all = Collections.synchronizedList(new ArrayList<String>());

    public ReceivedRequests(BackendServer server) {
        record(server, "/interface/v3/", new ApiEndpoints(server));
        PinningEndpoints pinning = new PinningEndpoints(server);
        for (String path : new String[]{"/pinning.json", "/partner_pinning.json"}) {
            record(server, path, pinning);
        }
    }

    private void record(BackendServer server, String path, HttpHandler handler) {
        server.http.removeContext(path);
        server.http.createContext(path, exchange -> {
            byte[] body = BackendServer.readAll(exchange.getRequestBody());
            // The body is URL-decoded, so "user_email=a%40b" is logged as "user_email=a@b".
            all.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + java.net.URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8"));
            // The body stream is spent by the read above, so a fresh copy is handed to the real
            // handler; null keeps the response stream as it is.
            exchange.setStreams(new ByteArrayInputStream(body), null);
            handler.handle(exchange);
        });
    }

    /** The requests whose line contains part. */
    public List<String> matching(String part) {
        List<String> found = new ArrayList<>();
        synchronized (all) {
            for (String line : all) {
                if (line.contains(part)) {
                    found.add(line);
                }
            }
        }
        return found;
    }
}
