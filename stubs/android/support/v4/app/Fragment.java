package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment, which no registry serves here. Glide 3.7.0
 * names it in its with(...) overloads and in its support request-manager fragment; the app uses
 * AndroidX fragments, so it only has to exist.
 */
public class Fragment {
}
