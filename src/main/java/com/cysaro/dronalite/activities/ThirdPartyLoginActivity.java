package com.cysaro.dronalite.activities;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.wipro.R;

import app.net.ApiClient;

/**
 * Sign-in through the channel's web identity provider (auth type "EIdP"): its login page opens in
 * a WebView; when the page sends the browser to the callback address, the token of that address
 * is sent to the server (LoginViaOAuth.aspx, through Utils.buildUserJson and BackgroundTask) for
 * the channel in channelName.
 */
public class ThirdPartyLoginActivity extends AbstractAppPauseActivity {
    /** The channel of the sign-in in progress; Utils.buildUserJson sends it. */
    public static String channelName = "";

    public String loginUrl = "", callbackUrl = "", signUpUsing = "";
    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_login);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            signUpUsing = extras.getString("signupusing", "webview");
            loginUrl = extras.getString("third_party_login_url", "");
            callbackUrl = extras.getString("third_party_callback_url", "");
            channelName = extras.getString("channel_name", "");
        }
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.login_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new LoginPageClient());
        webView.loadUrl(ApiClient.resolveUrl(this, loginUrl));
    }

    /**
     * Takes the identity provider's answer when url is the callback address: its "token" is sent
     * to the server. Returns whether url was the callback.
     */
    public boolean handleCallback(String url) {
        if (callbackUrl.isEmpty() || !url.startsWith(callbackUrl)) {
            return false;
        }
        String token = Uri.parse(url).getQueryParameter("token");
        if (token == null || token.isEmpty()) {
            webView.loadUrl(ApiClient.resolveUrl(this, loginUrl));
        } else {
            progressBar.setVisibility(View.VISIBLE);
            Utils.runBackgroundTask(this, "", Utils.buildUserJson(this, token));
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    public class LoginPageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleCallback(url);
        }

        /** A redirect the WebView follows without asking still ends at the callback here. */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (handleCallback(url)) {
                view.stopLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
