// Stand-in, written for this build, for a type of the mobile monitoring (APM) agent that the
// app's app.beacon / net.melririx parts come from (not served here): only what they use.
// The agent's log, written to android.util.Log.
package app.log;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void debug(String message) {
        Log.d("Agent", message);
    }

    public static void info(String message) {
        Log.i("Agent", message);
    }
}
