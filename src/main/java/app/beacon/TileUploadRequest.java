package app.beacon;

import android.util.Pair;

import app.http.HttpConnectionFactory;
import app.http.HttpRequest;
import app.info.AppIdentity;

import java.io.IOException;
import java.net.URL;

public final class TileUploadRequest {
    public final URL primaryUrl;
    public URL baseUrl;
    public final URL secondaryUrl;
    public final HttpConnectionFactory connectionFactory;
    public AppIdentity appInfo;
    public Pair<String, URL> cachedTilesUrl = null;

    public TileUploadRequest(URL primaryUrl, URL secondaryUrl, URL baseUrl,
                      AppIdentity appInfo, HttpConnectionFactory connectionFactory) {
        this.primaryUrl = primaryUrl;
        this.baseUrl = baseUrl;
        this.secondaryUrl = secondaryUrl;
        this.connectionFactory = connectionFactory;
        this.appInfo = appInfo;
    }

    public final HttpRequest openTilesConnection() throws IOException {
        Pair<String, URL> cached = cachedTilesUrl;
        String key = appInfo.appKey;
        // The URL is cached per app key and rebuilt only when appInfo.appKey changes, because
        // appInfo can be replaced.
        if (cached == null || !cached.first.equals(key)) {
            cached = new Pair<>(key,
                    new URL(baseUrl, String.format("%s/tiles", key)));
            cachedTilesUrl = cached;
        }
        HttpRequest request = connectionFactory.create();
        request.setUrl(cached.second);
        request.setMethod("PUT");

        return configure(request);
    }

    public final HttpRequest configure(HttpRequest request) {
        // Both timeouts are in milliseconds, so each is 30 seconds.
        request.setConnectTimeout(30_000);
        request.setReadTimeout(30_000);

        AppIdentity appInfo = this.appInfo;

        request.addHeader("ky", appInfo.appKey);
        request.addHeader("an", appInfo.appName);
        request.addHeader("osn", "Android");
        request.addHeader("bid", appInfo.bundleId);
        request.addHeader("cap", "s:1,f:1");

        return request;
    }
}
