// Stand-in, written for this build, for a type of the mobile monitoring (APM) agent that the
// app's app.beacon / net.melririx parts come from (not served here): only what they use.
// Posted on the EventBus when the app comes to the foreground.
package app.event;

public class ForegroundEvent {
}
