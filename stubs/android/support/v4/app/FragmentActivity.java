package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the old support library's FragmentActivity, which no registry serves here. Glide
 * 3.7.0 names it in its with(...) overloads and tests activities against it; the app's screens are
 * AndroidX activities, so it only has to exist.
 */
public class FragmentActivity extends Activity {
}
