/*
 * Each required view is looked up by id under the given root, cast and stored in a field of
 * ActionButtonWebview; five of them also get debounced click listeners that call the target's
 * handlers. Construct it once the layout is inflated, and call unbind once when the screen goes.
 * unbind nulls those fields and removes the listeners.
 */
package com.cysaro.dronalite.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.cysaro.wipro.R;

import butterknife.internal.Utils;

/**
 * Binds ActionButtonWebview's views from action_button_layout, the environment pickers' and
 * close label's clicks to their handlers, and "Open in browser" to onClick. The ids and classes must match that layout.
 */
public class ActionButtonWebview_ViewBinding implements Unbinder {
    /**
     * Holds the screen until unbind; a null here means the bindings are already cleared.
     */
    private ActionButtonWebview target;
    /**
     * The five views with listeners are kept here only so that unbind can remove their listeners.
     * openInWebView has no matching field on the target.
     */
    private View llProdEnvView;
    private View llBetaEnvView;
    private View llDevEnvView;
    private View txtCloseAppView;
    private View openInWebView;

    /**
     * ButterKnife's findRequiredView and findRequiredViewAsType throw IllegalStateException when
     * an id is absent or its view has another class, so a layout change fails here at once, not
     * later as a null field.
     */
    public ActionButtonWebview_ViewBinding(final ActionButtonWebview target, View view) {
        this.target = target;
        // The quoted text, such as "field 'appIcon'", is used only in that exception's message.
        target.appIcon = Utils.findRequiredViewAsType(view, R.id.appIcon, "field 'appIcon'", ImageView.class);
        target.txtCategoryName2 = Utils.findRequiredViewAsType(view, R.id.txtCategoryName2, "field 'txtCategoryName2'", TextView.class);
        target.appSplashSection = Utils.findRequiredViewAsType(view, R.id.appSplashSection, "field 'appSplashSection'", PercentRelativeLayout.class);
        target.pbDownload = Utils.findRequiredViewAsType(view, R.id.pbDownload, "field 'pbDownload'", ProgressBar.class);
        target.rotateDeviceLayout = Utils.findRequiredViewAsType(view, R.id.rotateDeviceLayout, "field 'rotateDeviceLayout'", LinearLayout.class);
        target.tvDownloadingText = Utils.findRequiredViewAsType(view, R.id.tvDownloadingText, "field 'tvDownloadingText'", TextView.class);
        target.runAppTV = Utils.findRequiredViewAsType(view, R.id.runAppTV, "field 'runAppTV'", TextView.class);
        target.statusBarGradientView = Utils.findRequiredViewAsType(view, R.id.status_bar_gradient_view, "field 'statusBarGradientView'", RelativeLayout.class);
        target.categoryImage = Utils.findRequiredViewAsType(view, R.id.categoryImage, "field 'categoryImage'", ImageView.class);
        target.bottomBarButtonContainer = Utils.findRequiredViewAsType(view, R.id.bottomBarButtonContainer, "field 'bottomBarButtonContainer'", LinearLayout.class);
        target.tvSelectEnvText = Utils.findRequiredViewAsType(view, R.id.tvSelectEnvText, "field 'tvSelectEnvText'", TextView.class);
        target.tvBetaText = Utils.findRequiredViewAsType(view, R.id.tvBetaText, "field 'tvBetaText'", TextView.class);
        target.tvBetaVersion = Utils.findRequiredViewAsType(view, R.id.tvBetaVersion, "field 'tvBetaVersion'", TextView.class);
        target.tvProdVersion = Utils.findRequiredViewAsType(view, R.id.tvProdVersion, "field 'tvProdVersion'", TextView.class);
        target.tvDevVersion = Utils.findRequiredViewAsType(view, R.id.tvDevVersion, "field 'tvDevVersion'", TextView.class);
        target.tvProdText = Utils.findRequiredViewAsType(view, R.id.tvProdText, "field 'tvProdText'", TextView.class);
        target.tvDevText = Utils.findRequiredViewAsType(view, R.id.tvDevText, "field 'tvDevText'", TextView.class);
        target.zipDownloadProgressSection = Utils.findRequiredViewAsType(view, R.id.zipDownloadProgressSection, "field 'zipDownloadProgressSection'", PercentRelativeLayout.class);
        target.doNotCloseAppTexr = Utils.findRequiredViewAsType(view, R.id.doNotCloseAppTexr, "field 'doNotCloseAppTexr'", TextView.class);
        target.txtUpgrade = Utils.findRequiredViewAsType(view, R.id.txtUpgrade, "field 'txtUpgrade'", TextView.class);
        target.tvRecommendDuringOptInstall = Utils.findRequiredViewAsType(view, R.id.tvRecommendDuringOptInstall, "field 'tvRecommendDuringOptInstall'", TextView.class);
        target.tvLessTimeDuringOptInstall = Utils.findRequiredViewAsType(view, R.id.tvLessTimeDuringOptInstall, "field 'tvLessTimeDuringOptInstall'", TextView.class);
        target.progressbarwebview = Utils.findRequiredViewAsType(view, R.id.progressbarwebview, "field 'progressbarwebview'", ProgressBar.class);
        target.progressBarSupport = Utils.findRequiredViewAsType(view, R.id.progressBarSupport, "field 'progressBarSupport'", ProgressBar.class);
        target.btnPrevious = Utils.findRequiredViewAsType(view, R.id.btnPrevious, "field 'btnPrevious'", ImageButton.class);
        target.btnNext = Utils.findRequiredViewAsType(view, R.id.btnNext, "field 'btnNext'", ImageButton.class);
        target.img_decoration_splash_1 = Utils.findRequiredViewAsType(view, R.id.img_decoration_splash_1, "field 'img_decoration_splash_1'", ImageView.class);
        // Views that have both a field and a click handler are found once as a plain View.
        // castView then types the field, and the same object takes the listener.
        llProdEnvView = Utils.findRequiredView(view, R.id.llProdEnv, "field 'llProdEnv' and method 'prodEnvSelected'");
        target.llProdEnv = Utils.castView(llProdEnvView, R.id.llProdEnv, "field 'llProdEnv'", LinearLayout.class);
        // ButterKnife's DebouncingOnClickListener ignores further clicks until its posted
        // re-enable runs, so a quick double tap calls the handler once.
        llProdEnvView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The anonymous listener keeps a reference to target, which is why unbind must
                // remove it.
                target.prodEnvSelected();
            }
        });
        llBetaEnvView = Utils.findRequiredView(view, R.id.llBetaEnv, "field 'llBetaEnv' and method 'betaEnvSelected'");
        target.llBetaEnv = Utils.castView(llBetaEnvView, R.id.llBetaEnv, "field 'llBetaEnv'", LinearLayout.class);
        llBetaEnvView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.betaEnvSelected();
            }
        });
        llDevEnvView = Utils.findRequiredView(view, R.id.llDevEnv, "field 'llDevEnv' and method 'devEnvSelected'");
        target.llDevEnv = Utils.castView(llDevEnvView, R.id.llDevEnv, "field 'llDevEnv'", LinearLayout.class);
        llDevEnvView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.devEnvSelected();
            }
        });
        txtCloseAppView = Utils.findRequiredView(view, R.id.txtCloseApp, "field 'txtCloseApp' and method 'closeAppPresses'");
        target.txtCloseApp = Utils.castView(txtCloseAppView, R.id.txtCloseApp, "field 'txtCloseApp'", TextView.class);
        txtCloseAppView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeAppPresses();
            }
        });
        // Only the click is bound here: the description names just "method 'onClick'" and no
        // target field is set.
        openInWebView = Utils.findRequiredView(view, R.id.open_in_web_section, "method 'onClick'");
        openInWebView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is passed on, so the target's onClick can tell which view was
                // tapped.
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy is needed because the field is cleared before the target's own fields are
        // nulled.
        ActionButtonWebview target = this.target;
        // A second unbind fails here instead of passing silently over views that are already
        // nulled.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The field is cleared first, so the binding stops holding the screen even if a later step
        // throws.
        this.target = null;
        // Nulling the target's view fields leaves it without references to the old hierarchy. Code
        // on the screen that runs after unbind will see nulls.
        target.appIcon = null;
        target.txtCategoryName2 = null;
        target.appSplashSection = null;
        target.pbDownload = null;
        target.rotateDeviceLayout = null;
        target.tvDownloadingText = null;
        target.runAppTV = null;
        target.statusBarGradientView = null;
        target.categoryImage = null;
        target.bottomBarButtonContainer = null;
        target.tvSelectEnvText = null;
        target.tvBetaText = null;
        target.tvBetaVersion = null;
        target.tvProdVersion = null;
        target.tvDevVersion = null;
        target.tvProdText = null;
        target.tvDevText = null;
        target.zipDownloadProgressSection = null;
        target.doNotCloseAppTexr = null;
        target.txtUpgrade = null;
        target.tvRecommendDuringOptInstall = null;
        target.tvLessTimeDuringOptInstall = null;
        target.progressbarwebview = null;
        target.progressBarSupport = null;
        target.btnPrevious = null;
        target.btnNext = null;
        target.img_decoration_splash_1 = null;
        target.llProdEnv = null;
        target.llBetaEnv = null;
        target.llDevEnv = null;
        target.txtCloseApp = null;
        // Each listener is detached before its view reference is dropped. Otherwise the view would
        // keep a listener that still holds the screen.
        llProdEnvView.setOnClickListener(null);
        llProdEnvView = null;
        llBetaEnvView.setOnClickListener(null);
        llBetaEnvView = null;
        llDevEnvView.setOnClickListener(null);
        llDevEnvView = null;
        txtCloseAppView.setOnClickListener(null);
        txtCloseAppView = null;
        // open_in_web_section is handled like the others, even though it has no field to null.
        openInWebView.setOnClickListener(null);
        openInWebView = null;
    }
}
