package dhq__.instrumentation;

/**
 * Whether the monitoring agent's one-time set-up has run in this process; the first screen class
 * that loads sets it.
 */
public final class InstrumentationState {

    public static boolean initialized;

    private InstrumentationState() {
    }
}
