/*
 * Argument checks that throw IllegalArgumentException with the caller's message, even for null
 * values. checkNotBlank relies on Strings.hasText, so null, empty and whitespace-only strings
 * fail. checkNotEmpty rejects both null and zero-length arrays.
 */
package dhq__.util;

import io.jsonwebtoken.lang.Strings;

public final class Preconditions {
    static {
        new Preconditions();
    }

    private Preconditions(){}

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotBlank(String value, String message) {
        if (!Strings.hasText(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotEmpty(byte[] value, String message) {
        if (ByteArrayUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }
}
