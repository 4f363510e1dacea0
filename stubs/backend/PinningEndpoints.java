// Part of the backend replacement written for this build: the signed certificate fingerprint lists
// that the Wultra SSL pinning replacement (stubs/com/wultra/android/sslpinning/CertStore.kt) fetches.
// GET /pinning/<list> or /<list> (the app names https://pinning.example/pinning.json and
// /partner_pinning.json) answers {"fingerprints":[{"name","fingerprint","expires","signature"}]}
// from the seed's "pinning" object ({"<list>": [{"name", "fingerprint", "expires"}]}), each entry
// signed (SHA256withECDSA over "name&fingerprint&expires") with a P-256 key made for this build.
// The app's SSLPinning.kt pins a public key of its own, for which no private key is at hand, so its
// stores reject these lists as INVALID_SIGNATURE.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public class PinningEndpoints implements HttpHandler {

    /** PKCS#8 of this build's signing key; kept here only. */
    private static final String PRIVATE_KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgynNEEh9Y4W/fP59cF0dHsbHtZlggbUKm57ClX78p0WmhRANCAASXSvjP2Jd6JPsHeaAKfynRmBkerV+aMnUsOpfNGfhxE5yVIGmKvO1BfUTCqhIR+RYIQnZNSI5Xiajdx07OXQHz";
    /** Its public key as a cert store takes it (uncompressed P-256 point, Base64). */
    public static final String PUBLIC_KEY = "BJdK+M/Yl3ok+wd5oAp/KdGYGR6tX5oydSw6l80Z+HETnJUgaYq87UF9RMKqEhH5FghCdk1IjleJqN3HTs5dAfM=";

    public final BackendServer server;
    private final PrivateKey signingKey;

    public PinningEndpoints(BackendServer server) {
        this.server = server;
        try {
            signingKey = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String list = path.substring(path.lastIndexOf('/') + 1);
        JSONArray entries;
        synchronized (server.data) {
            JSONObject lists = server.data.optJSONObject("pinning");
            entries = lists == null ? null : lists.optJSONArray(list);
        }
        if (entries == null || !exchange.getRequestMethod().equals("GET")) {
            BackendServer.send(exchange, 404, "application/json", "{\"error\":\"not_found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            JSONArray fingerprints = new JSONArray();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                String signed = entry.getString("name") + "&" + entry.getString("fingerprint") + "&" + entry.getLong("expires");
                Signature signer = Signature.getInstance("SHA256withECDSA");
                signer.initSign(signingKey);
                signer.update(signed.getBytes(StandardCharsets.UTF_8));
                fingerprints.put(new JSONObject().put("name", entry.getString("name")).put("fingerprint", entry.getString("fingerprint"))
                        .put("expires", entry.getLong("expires")).put("signature", Base64.getEncoder().encodeToString(signer.sign())));
            }
            BackendServer.sendJson(exchange, new JSONObject().put("fingerprints", fingerprints));
        } catch (JSONException | GeneralSecurityException e) {
            BackendServer.send(exchange, 500, "application/json", "{\"error\":\"server_error\"}".getBytes(StandardCharsets.UTF_8));
        }
    }
}
