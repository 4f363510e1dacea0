// Stand-in, written for this build, for a type of the mobile monitoring (APM) agent that the
// app's app.beacon / net.melririx parts come from (not served here): only what they use.
// A measured time: its value and the name of its unit.
package app.event;

public class TimeSpan {
    public final long value;
    public final String unit;

    public TimeSpan(long value, String unit) {
        this.value = value;
        this.unit = unit;
    }
}
