/*
 * Null-safe emptiness check: a null map counts as empty, like a map with no entries.
 */
package dhq__.util;

import java.util.Map;

public final class MapUtils {
    static {
        new MapUtils();
    }

    private MapUtils(){}

    public static boolean isEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }
}
