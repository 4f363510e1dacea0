// Stand-in, written for this build, for a type of the mobile monitoring (APM) agent that the
// app's app.beacon / net.melririx parts come from (not served here): only what they use.
// The app and device facts a beacon event carries.
package app.info;

import java.util.Map;

public class AppInfo {
    /** -1 when the app has no version id. */
    public long appVersionId = -1;
    public String appVersion;
    public String agentVersion;
    public String appBuild;
    public String deviceModel;
    public String deviceManufacturer;
    public boolean deviceSecured;
    public String telephonyMode;
    public String carrier;
    public boolean connectedCellular;
    public String osVersion;
    public String cpuArchitecture;
    public String connectionType;
    public String bundleId;
    public String hostAppToken;
    public String hostAppVersion;
    /** User data by value class (String, Long, Boolean, Double, Date). */
    public Map<Class, Map<String, Object>> userData;
}
