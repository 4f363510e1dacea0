// Stand-in, written for this build, for a type of the mobile monitoring (APM) agent that the
// app's app.beacon / net.melririx parts come from (not served here): only what they use.
// The app identity sent with a tile upload.
package app.info;

public class AppIdentity {
    public String appKey;
    public String appName;
    public String bundleId;
}
