/*
 * Null-safe emptiness check: both null and zero-length byte arrays count as empty.
 */
package dhq__.util;

public final class ByteArrayUtils {
    static {
        new ByteArrayUtils();
    }

    private ByteArrayUtils(){}

    public static boolean isEmpty(byte[] value) {
        return value == null || value.length == 0;
    }
}
