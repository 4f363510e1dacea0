// Stand-in, written for this build, for a type of the mobile monitoring (APM) agent that the
// app's app.beacon / net.melririx parts come from (not served here): only what they use.
// Makes the requests the agent sends: app.beacon.HttpConnection, over HttpURLConnection.
package app.http;

import app.beacon.HttpConnection;

public class HttpConnectionFactory {

    public HttpRequest create() {
        return new HttpConnection();
    }
}
