package com.cysaro.dronalite.pauseResumeLibrary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.DronaLoginActivity;

/**
 * Base of the app's screens. The app-wide pause and resume are detected by
 * AbstractAppPauseApplication; the screens record their own time on screen, and go to the login
 * screen on "switch_login_activity". The lifecycle methods stay those of AppCompatActivity, so
 * subclasses override them as protected or public.
 */
public abstract class AbstractAppPauseActivity extends AppCompatActivity {

    /**
     * Set by screens that hide or show the status bar themselves.
     */
    public boolean statusBarHidden;

    /**
     * Data handed to the screen by a notification, an action or a deep link, kept until the web
     * content asks for it.
     */
    private Object deepLinkingData;

    /**
     * On "switch_login_activity" (the OK of the "logged out" message) a screen that is not the
     * login screen gives way to it: the login screen starts in a new task and the screen finishes.
     */
    private final BroadcastReceiver loginSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity screen = AbstractAppPauseActivity.this;
            if (screen.isFinishing() || screen instanceof DronaLoginActivity) {
                return;
            }
            startActivity(new Intent(screen, DronaLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.registerLocalReceiver(this, new IntentFilter("switch_login_activity"), loginSwitchReceiver);
    }

    @Override
    protected void onDestroy() {
        Utils.unregisterReceiverSafely(this, loginSwitchReceiver);
        super.onDestroy();
    }

    /**
     * Lets the content draw under a transparent status bar and fills the status-bar strip view
     * with the gradient.
     */
    public void applyGradientBackground(Activity activity, RelativeLayout statusBarView, GradientDrawable gradient) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (statusBarView != null) {
            statusBarView.setBackground(gradient);
        }
    }

    public void setDeepLinkingData(Object data) {
        deepLinkingData = data;
    }

    public Object getDeepLinkingData() {
        return deepLinkingData;
    }
}
