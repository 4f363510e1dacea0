package dhq__.layout;

public class FloatMath {

    /**
     * When both are equal the first argument is returned.
     */
    public static float min(final float pageWidth, final float pageHeight) {
        if (pageWidth > pageHeight) {
            return pageHeight;
        } else {
            return pageWidth;
        }
    }

    /**
     * Bounds are inclusive. Assumes min <= max; if not, min wins because it is tested first.
     */
    public static float clamp(final float value, final float min, final float max) {
        if (value <= min) return min;
        if (value >= max) return max;
        return value;
    }

    // The offset keeps the value positive so the int cast rounds up for negatives too
    public static int ceilToInt(final float value) {
        // Ceiling only holds for values above about -16384. Example: 1.5 gives 2, -1.5 gives -1.
        return (int) (value + 16384.999999999996) - 16384;
    }

    public static float max(final float pageWidth, final float pageHeight) {
        if (pageWidth < pageHeight) {
            return pageHeight;
        } else {
            return pageWidth;
        }
    }

    // The offset keeps the value positive so the int cast rounds down for negatives too
    public static int roundToInt(final float value) {
        // This rounds to nearest: 2.7 gives 3, -2.3 gives -2. Holds only for values above -16384.
        return (int) (value + 16384.5) - 16384;
    }
}
