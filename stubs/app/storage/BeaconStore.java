// Stand-in, written for this build, for a type of the mobile monitoring (APM) agent that the
// app's app.beacon / net.melririx parts come from (not served here): only what they use.
// The agent's beacon storage; the app's parts only hold a reference to it.
package app.storage;

public class BeaconStore {
}
