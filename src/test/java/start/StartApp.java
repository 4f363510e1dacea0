package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.cysaro.dronalite.activities.PasswordActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.FreshProcess;

/**
 * The app's start (README, "Start"): starts the backend replacement on the port of backend_url
 * (or -Dbackend.url), then lets Robolectric, the app's host here, do what Android does on a tap
 * of the launcher icon: it creates the manifest's application (ApplicationController) and starts
 * the activity the launch intent resolves to in the manifest (SplashScreenActivityNew), then every
 * activity the app starts in turn, until nothing more happens. It prints the screen in front with
 * its visible texts, and the dialogs and toasts shown.
 * <p>
 * Options (any number, in any order):
 * --user EMAIL PASSWORD  signs in first on the app's password step (channel DRONA5_Team687), as a
 * user who signed in earlier; the app is then started anew;
 * --link URL  a link opened on the device (ACTION_VIEW);
 * --shortcut APP_ID  a launcher shortcut of a micro-app;
 * --share TEXT  text shared from another app (ACTION_SEND);
 * --action ACTION  another launch action;
 * --extra KEY=VALUE  an extra on the launch intent, e.g. a notification's payload
 * (notificationPage=true, cid=..., message=...); true and false are booleans.
 */
public final class StartApp {

    private StartApp() {
    }

    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\n", args));
        int port = URI.create(System.getProperty("backend.url", "http://127.0.0.1:8311")).getPort();
        BackendServer server = BackendServer.start(port);
        System.out.println("Backend replacement on http://127.0.0.1:" + port);
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device: Robolectric makes the application from the manifest before start() runs. */
    @RunWith(RobolectricTestRunner.class)
    public static class Device {
        final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        Application app;

        @Test
        public void start() throws Exception {
            app = RuntimeEnvironment.getApplication();
            String joined = System.getProperty("start.args", "");
            String[] args = joined.isEmpty() ? new String[0] : joined.split("\n");
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int i = 0; i < args.length; i++) {
                switch (args[i]) {
                    case "--user":
                        signIn(args[++i], args[++i]);
                        break;
                    case "--link":
                        launch = new Intent(Intent.ACTION_VIEW, Uri.parse(args[++i])).addCategory(Intent.CATEGORY_BROWSABLE);
                        break;
                    case "--shortcut":
                        launch = new Intent("shortcut_open_microapp").putExtra("shortcut_app_id", args[++i]);
                        break;
                    case "--share":
                        launch = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, args[++i]);
                        break;
                    case "--action":
                        launch = new Intent(args[++i]);
                        break;
                    case "--extra":
                        String[] pair = args[++i].split("=", 2);
                        if (pair[1].equals("true") || pair[1].equals("false")) {
                            launch.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
                        } else {
                            launch.putExtra(pair[0], pair[1]);
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("unknown option " + args[i]);
                }
            }
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            System.out.println("Launch: " + launch.toUri(0));
            open(launch);
            settle();
            report();
        }

        /** The password step with the user's e-mail, then a new start of the process. */
        void signIn(String email, String password) throws Exception {
            Intent intent = new Intent(app, PasswordActivity.class).putExtra("email", email).putExtra("email_to_show", email)
                    .putExtra("channel_name", "DRONA5_Team687");
            ActivityController<PasswordActivity> step = Robolectric.buildActivity(PasswordActivity.class, intent).setup();
            step.get().passwordEdit.setText(password);
            step.get().signInButton.performClick();
            long end = System.currentTimeMillis() + 30000;
            while (step.get().progressBar.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (step.get().errorText.getVisibility() == View.VISIBLE) {
                System.out.println("Sign-in of " + email + " refused: " + step.get().errorText.getText());
            } else {
                System.out.println("Signed in as " + email);
            }
            while (shadowOf(app).getNextStartedActivity() != null) {
                // the screens after the sign-in belong to that earlier session
            }
            step.pause().stop().destroy();
            FreshProcess.reset();
        }

        /** Starts the activity the intent resolves to; the screen below stops, or goes if it finished. */
        void open(Intent intent) throws Exception {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    String[] permissions = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                    System.out.println("  (outside the app: " + (permissions != null
                            ? "the system asks for " + String.join(", ", permissions) : intent.toUri(0)) + ")");
                    return;
                }
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setComponent(component);
            }
            if (!component.getPackageName().equals(app.getPackageName())) {
                System.out.println("  (outside the app: " + component.flattenToShortString() + ")");
                return;
            }
            System.out.println("  -> " + component.getClassName());
            List<ActivityController<? extends Activity>> below = new ArrayList<>(screens);
            for (ActivityController<? extends Activity> screen : below) {
                if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
            }
            String target = app.getPackageManager().getActivityInfo(component, 0).targetActivity;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target != null ? target : component.getClassName());
            screens.add(Robolectric.buildActivity(type, intent).setup());
        }

        /** Runs the app (its main thread and the time passing) until nothing new starts for 3 seconds, at most 40. */
        void settle() throws Exception {
            long quietSince = System.currentTimeMillis();
            long end = quietSince + 40000;
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    open(next);
                    quietSince = System.currentTimeMillis();
                } else {
                    Thread.sleep(50);
                }
            }
        }

        void report() {
            Activity front = null;
            for (ActivityController<? extends Activity> screen : screens) {
                if (!screen.get().isFinishing()) {
                    front = screen.get();
                }
            }
            System.out.println();
            System.out.println("In front: " + (front == null ? "no screen (the app closed)" : front.getClass().getName()));
            if (front != null) {
                print(front.getWindow().getDecorView());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView());
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        /** The texts a user sees: shown text views, or their hint when empty. */
        static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                String text = textView.getText().toString().trim();
                if (text.isEmpty() && textView.getHint() != null) {
                    text = "[" + textView.getHint() + "]";
                }
                if (!text.isEmpty()) {
                    System.out.println("  " + text.replace("\n", " "));
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
