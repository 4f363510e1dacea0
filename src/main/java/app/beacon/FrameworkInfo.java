package app.beacon;

public final class FrameworkInfo {
    public String framework;
    public String frameworkVersion;

    public FrameworkInfo(String framework, String frameworkVersion) {
        // Both fields are kept only for an exact, case-sensitive match of the three names with a
        // non-null version. Otherwise both are null.
        if (framework == null || frameworkVersion == null) {
            this.framework = null;
            this.frameworkVersion = null;
        } else if (
                framework.equals("React Native")
                || framework.equals("Cordova")
                || framework.equals("Xamarin")) {
            this.framework = framework;
            this.frameworkVersion = frameworkVersion;
        } else {
            this.framework = null;
            this.frameworkVersion = null;
        }
    }
}
