// Stand-in for the forked Apache Cordova framework's CordovaWebViewImpl (not served by any
// registry): a replacement written for this build from its callers. Shows pages in the engine's
// android.webkit.WebView, reports page events to the CordovaPageHandler, and joins pages to the
// plug-ins: a page calls cordova.exec(success, error, service, action, args), which goes through
// the "cordovaBridge" JavaScript interface to PluginManager.exec on the UI thread, and each
// CallbackContext answer comes back as cordova.nativeCallback(id, success, message). The small
// cordova object that does this is put into every page once it has loaded (unless the page has
// its own), followed by the "deviceready" document event.
package org.apache.cordova;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

public class CordovaWebViewImpl implements CordovaWebView {

    /**
     * Unlike Cordova, where each page loads cordova.js and that script fires deviceready, this
     * stub puts its own small cordova object into every page once it has loaded.
     */
    static final String PAGE_SCRIPT = "(function(){"
            + "if(window.cordova&&window.cordova.nativeCallback)return;"
            + "var callbacks={},next=0;"
            + "window.cordova={"
            + "exec:function(success,error,service,action,args){"
            + "var id=service+(next++);callbacks[id]={success:success,error:error};"
            + "cordovaBridge.exec(service,action,JSON.stringify(args||[]),id);},"
            + "nativeCallback:function(id,ok,message){"
            + "var c=callbacks[id];if(!c)return;delete callbacks[id];"
            + "var f=ok?c.success:c.error;if(f)f(message);},"
            + "fireDocumentEvent:function(type,data){"
            + "var e=document.createEvent('Events');e.initEvent(type,false,false);"
            + "if(data!==undefined){e.data=data;if(typeof data==='object')for(var k in data)e[k]=data[k];}"
            + "document.dispatchEvent(e);}};"
            + "cordova.fireDocumentEvent('deviceready');})();";

    private final CordovaWebViewEngine engine;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private PluginManager pluginManager;
    private CordovaPageHandler pageHandler;

    public static CordovaWebViewEngine createEngine(Context context, CordovaPreferences preferences) {
        // This stub always builds the one engine class, while Cordova picks the engine class from
        // the "webview" preference.
        return new CordovaWebViewEngine(context, preferences);
    }

    public CordovaWebViewImpl(CordovaWebViewEngine engine) {
        this.engine = engine;
    }

    public View getView() {
        return engine.webView;
    }

    public boolean isInitialized() {
        return pluginManager != null;
    }

    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences,
                     CordovaPageHandler pageHandler) {
        this.pageHandler = pageHandler;
        this.pluginManager = new PluginManager(cordova, this, pluginEntries, preferences);
        engine.webView.addJavascriptInterface(new PageBridge(), "cordovaBridge");
        engine.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (CordovaWebViewImpl.this.pageHandler != null) {
                    CordovaWebViewImpl.this.pageHandler.onPageLoadStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript(PAGE_SCRIPT, null);
                if (CordovaWebViewImpl.this.pageHandler != null) {
                    CordovaWebViewImpl.this.pageHandler.onPageLoadFinished(url);
                }
            }

            // Called for errors of the page itself (not of its parts) on every API level.
            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (CordovaWebViewImpl.this.pageHandler != null) {
                    CordovaWebViewImpl.this.pageHandler.onPageLoadError(failingUrl, errorCode);
                }
            }
        });
    }

    /** The "cordovaBridge" object that pages call. */
    public class PageBridge {
        @JavascriptInterface
        public void exec(final String service, final String action, final String args, final String callbackId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pluginManager.exec(service, action, args, callbackId);
                }
            });
        }
    }

    @Override
    public void loadUrl(final String url) {
        if (url.startsWith("javascript:")) {
            sendJavascript(url.substring("javascript:".length()));
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                engine.webView.loadUrl(url);
            }
        });
    }

    @Override
    public void sendJavascript(final String script) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                engine.webView.evaluateJavascript(script, null);
            }
        });
    }

    public boolean canGoBack() {
        return engine.webView.canGoBack();
    }

    public boolean backHistory() {
        if (!engine.webView.canGoBack()) {
            return false;
        }
        engine.webView.goBack();
        return true;
    }

    public boolean canGoForward() {
        return engine.webView.canGoForward();
    }

    public boolean forwardHistory() {
        if (!engine.webView.canGoForward()) {
            return false;
        }
        engine.webView.goForward();
        return true;
    }

    public void handlePause(boolean keepRunning) {
        // Unlike Cordova, this stub sends no "pause" event to the page.
        pluginManager.onPause(keepRunning);
        if (!keepRunning) {
            engine.webView.pauseTimers();
        }
        engine.webView.onPause();
    }

    public void handleResume(boolean keepRunning) {
        // Unlike Cordova, this stub sends no "resume" event to the page.
        engine.webView.resumeTimers();
        engine.webView.onResume();
        pluginManager.onResume(keepRunning);
    }

    public void handleStart() {
        pluginManager.onStart();
    }

    public void handleStop() {
        pluginManager.onStop();
    }

    public void handleDestroy() {
        pluginManager.onDestroy();
        engine.webView.destroy();
    }

    public void onNewIntent(Intent intent) {
        pluginManager.onNewIntent(intent);
    }

    private void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            uiHandler.post(action);
        }
    }
}
