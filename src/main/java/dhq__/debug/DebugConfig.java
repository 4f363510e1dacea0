package dhq__.debug;

/**
 * The build's debug switch. AppConfig copies it into debugEnabled when AppConfig loads.
 */
public class DebugConfig {
    /** Off in the app as shipped; a debug build turns it on before AppConfig is first used. */
    public static boolean enabled = false;
}
