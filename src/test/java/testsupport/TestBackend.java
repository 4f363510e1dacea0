package testsupport;

import backend.BackendServer;
import java.net.URI;

/** Starts the backend replacement where the app is pointed for this test run (-Dbackend.url). */
public final class TestBackend {
    private TestBackend() {
    }

    public static int port() {
        return URI.create(System.getProperty("backend.url", "http://127.0.0.1:8311")).getPort();
    }

    /** A fresh server on the run's port, seeded anew; the caller stops it after its test. */
    public static BackendServer start() {
        return BackendServer.start(port());
    }
}
