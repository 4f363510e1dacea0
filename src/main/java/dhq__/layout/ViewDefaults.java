/*
 * Mutable static defaults for view scaling, zoom bounds and page spacing, grouped into nested
 * classes; any code can overwrite them at runtime.
 */
package dhq__.layout;

public class ViewDefaults {
    public static boolean enabled = false;
    public static float minScale = 0.3f;
    public static float maxScale = 256;
    public static int pageSpacing = 20;

    public static class ZoomLimits {
        public static float minZoom = 1.0f;
        public static float maxZoom = 10.0f;
    }

    public static class PageSpacing {
        public static int pageWidth = 120;
        public static int pageGap = 8;
    }
}
