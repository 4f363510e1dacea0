package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.HomePackageActivity;
import com.cysaro.dronalite.vo.CategoryVO;

import org.apache.cordova.CordovaWebViewImpl;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A micro-app opened from the home screen as the user opens it, with its page loaded; the page
 * calls the app's plug-in as its script would, through the web view's "cordovaBridge" object.
 * Needs {@code @Config(shadows = PageScripts.class)}.
 */
public final class MicroAppPage {
    public final ActivityController<ActionButtonWebview> controller;
    public final ActionButtonWebview screen;
    public final CordovaWebViewImpl.PageBridge bridge;

    MicroAppPage(ActivityController<ActionButtonWebview> controller) {
        this.controller = controller;
        this.screen = controller.get();
        ShadowWebView page = shadowOf((WebView) screen.webView.getView());
        page.performSuccessfulPageLoadClientCallbacks();
        shadowOf(Looper.getMainLooper()).idle();
        bridge = (CordovaWebViewImpl.PageBridge) page.getJavascriptInterface("cordovaBridge");
    }

    /** The screen the home screen starts when the app with this name is tapped. */
    public static Intent tap(HomePackageActivity home, String appName) {
        for (int i = 0; i < home.adapter.getCount(); i++) {
            if (((CategoryVO) home.adapter.getItem(i)).getName().equals(appName)) {
                home.categoryList.performItemClick(null, i, i);
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError(appName + " is not on the home screen");
    }

    public static MicroAppPage open(String appName) {
        PageScripts.scripts.clear();
        HomePackageActivity home = Robolectric.buildActivity(HomePackageActivity.class).setup().get();
        return new MicroAppPage(Robolectric.buildActivity(ActionButtonWebview.class, tap(home, appName)).setup());
    }

    /**
     * Lets the tasks on AsyncTask's serial queue (the content-clicked report a tap sends, the page's
     * community requests) finish while this test's main looper still delivers their answers: one
     * left waiting for its answer would hold up the next test's tasks on that queue. For @After.
     */
    public static void finishQueuedTasks() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        SignedIn.waitFor(done::get);
    }

    /** Calls an action of the DronaHQ plug-in; returns the page's callback script, or null if none came. */
    public String call(String action, String args, String callbackId) throws InterruptedException {
        bridge.exec("DronaHQ", action, args, callbackId);
        return PageScripts.await("cordova.nativeCallback(\"" + callbackId + "\"");
    }
}
