// Stand-in, written for this build, for a type of the page-tracking (UIC) SDK that the first
// commit's com.tl.uic.app classes come from (not served here): only what they use.
// The SDK's settings object, handed to each LayoutListener.
package sdk.core;

public class Config {

    private static final Config CONFIG = new Config();

    public static Config getConfig() {
        return CONFIG;
    }
}
