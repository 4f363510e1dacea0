package testsupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The tests of one run share a JVM, so the app's singletons would carry one test's session and
 * content into the next; a real start begins with none. reset() drops them, as a new process would.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void reset() {
        drop(dhq__.core.AppState.class);
        drop(dhq__.data.DownloadDatabase.class);
    }

    private static void drop(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && field.getType() == type) {
                try {
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
