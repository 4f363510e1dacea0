package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A web view that loads its pages as a device's does (Robolectric's reports no page load to the
 * app unless told) and keeps every script the app runs in its page (Robolectric's keeps only the
 * last): plug-in answers (cordova.nativeCallback) and document events. Use with
 * {@code @Config(shadows = PageScripts.class)}.
 */
@Implements(WebView.class)
public class PageScripts extends ShadowWebView {
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());
    /** The scripts run in this web view's page alone. */
    public final List<String> own = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url, headers);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        own.add(script);
        super.evaluateJavascript(script, callback);
    }

    /** The first script run so far that starts with prefix, waiting up to 20 seconds; else null. */
    public static String await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (scripts) {
                for (String script : scripts) {
                    if (script.startsWith(prefix)) {
                        return script;
                    }
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
