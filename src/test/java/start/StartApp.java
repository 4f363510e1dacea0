package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.download.DownloadEngineTest;
import backend.BackendServer;

import com.cysaro.dronalite.activities.PasswordActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import testsupport.FreshProcess;
import testsupport.PageScripts;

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
 * <p>
 * Then, in their order, what comes after the start (the launcher is not tapped when a --push comes
 * first without a launch option above):
 * --push KEY=VALUE ...  a push message with these fields reaches the device: the push service starts
 * the app's messaging service (the manifest's MESSAGING_EVENT service) with them;
 * --tap  a tap on the latest notification, --tap-action  a tap on its first action (the system
 * sends the notification's PendingIntent);
 * --type TEXT  types into the first empty text field of the screen in front;
 * --press LABEL  presses the view or list row of the screen in front that shows LABEL (or a view
 * without text by its id, as @imgLike);
 * --back  the device's back key.
 * At the end it prints the notifications still shown and what the backend received as submissions.
 */
public final class StartApp {

    private StartApp() {
    }

    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\n", args));
        int port = URI.create(System.getProperty("backend.url", "http://127.0.0.1:8311")).getPort();
        BackendServer server = BackendServer.start(port);
        System.out.println("Backend replacement on http://127.0.0.1:" + port);
        int submitted = server.data.optJSONArray("submissions").length();
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        JSONArray submissions = server.data.optJSONArray("submissions");
        for (int i = submitted; i < submissions.length(); i++) {
            System.out.println("Backend received: " + submissions.opt(i));
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The device: Robolectric makes the application from the manifest before start() runs; its web
     * views load their pages (PageScripts).
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = PageScripts.class)
    public static class Device {
        final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        /** The app's task as the system reports it (ActivityManager.getRunningTasks): its top is the screen in front. */
        final ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        /** A screen started for a result: the screen that started it and the request code. */
        final Map<Activity, Object[]> resultTo = new HashMap<>();
        Application app;

        @Test
        public void start() throws Exception {
            app = RuntimeEnvironment.getApplication();
            String joined = System.getProperty("start.args", "");
            String[] args = joined.isEmpty() ? new String[0] : joined.split("\n");
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Intent launcher = launch;
            List<String[]> steps = new ArrayList<>();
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
                    case "--push":
                        int first = i;
                        while (i + 1 < args.length && !args[i + 1].startsWith("--")) {
                            i++;
                        }
                        steps.add(Arrays.copyOfRange(args, first, i + 1));
                        break;
                    case "--tap":
                    case "--tap-action":
                    case "--back":
                        steps.add(new String[]{args[i]});
                        break;
                    case "--type":
                    case "--press":
                        steps.add(new String[]{args[i], args[++i]});
                        break;
                    default:
                        throw new IllegalArgumentException("unknown option " + args[i]);
                }
            }
            DownloadEngineTest.bindEngine(app); // the system binds the app's download service when asked
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage is there
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            if (launch != launcher || launch.getExtras() != null || steps.isEmpty() || !steps.get(0)[0].equals("--push")) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                System.out.println("Launch: " + launch.toUri(0));
                open(launch);
                settle();
            }
            for (String[] step : steps) {
                act(step);
                settle();
            }
            report();
        }

        /** One step after the start: a push, a tap on a notification, typing, pressing or going back on the screen in front. */
        void act(String[] step) throws Exception {
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] shown = notifications.getActiveNotifications();
            switch (step[0]) {
                case "--push":
                    Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
                    for (String field : Arrays.copyOfRange(step, 1, step.length)) {
                        String[] pair = field.split("=", 2);
                        message.putExtra(pair[0], pair[1]);
                    }
                    ResolveInfo info = app.getPackageManager().resolveService(message, 0);
                    System.out.println("Push: " + message.toUri(0) + (info == null ? " (no service of the app takes it)" : ""));
                    if (info != null) {
                        @SuppressWarnings("unchecked")
                        Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
                        Robolectric.buildService(type, message).create().startCommand(0, 1).destroy();
                    }
                    break;
                case "--tap":
                case "--tap-action":
                    if (shown.length == 0) {
                        System.out.println("No notification to tap");
                        break;
                    }
                    StatusBarNotification latest = shown[shown.length - 1];
                    Notification notification = latest.getNotification();
                    if (step[0].equals("--tap")) {
                        System.out.println("Tap on the notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
                        notification.contentIntent.send();
                        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                            notifications.cancel(latest.getTag(), latest.getId());
                        }
                    } else if (notification.actions != null) {
                        System.out.println("Tap on the notification's action " + notification.actions[0].title);
                        notification.actions[0].actionIntent.send();
                    } else {
                        System.out.println("The notification has no action");
                    }
                    break;
                case "--back":
                    System.out.println("Back");
                    front().onBackPressed();
                    break;
                case "--type":
                    EditText field = emptyField(front().getWindow().getDecorView());
                    System.out.println("Type " + step[1] + (field == null ? ": no empty field" : ""));
                    if (field != null) {
                        field.setText(step[1]);
                    }
                    break;
                default:
                    boolean row = pressRow(front().getWindow().getDecorView(), step[1]);
                    View view = row ? null : labelled(front().getWindow().getDecorView(), step[1]);
                    System.out.println("Press " + step[1] + (view == null && !row ? ": not shown" : ""));
                    while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                        view = (View) view.getParent(); // a touch on a text goes to the control around it
                    }
                    if (view != null) {
                        view.performClick();
                    }
            }
        }

        /** The first shown view, depth first, that matches. */
        static View find(View view, Predicate<View> matches) {
            if (view.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (matches.test(view)) {
                return view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), matches);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        static EditText emptyField(View view) {
            return (EditText) find(view, shown -> shown instanceof EditText && ((EditText) shown).getText().length() == 0);
        }

        static View labelled(View view, String label) {
            return find(view, shown -> shown instanceof TextView && ((TextView) shown).getText().toString().trim().equalsIgnoreCase(label)
                    || shown.getId() > 0 && label.equals("@" + shown.getResources().getResourceEntryName(shown.getId())));
        }

        /** Taps the row of a shown list that shows label, scrolled to it as a user would; false if none does. */
        static boolean pressRow(View view, String label) {
            return find(view, shown -> {
                AdapterView<?> list = shown instanceof AdapterView ? (AdapterView<?>) shown : null;
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    if (labelled(row, label) != null) {
                        list.setSelection(i);
                        return list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    }
                }
                return false;
            }) != null;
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
            closeFinished();
            String target = app.getPackageManager().getActivityInfo(component, 0).targetActivity;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target != null ? target : component.getClassName());
            task.topActivity = component;
            screens.add(Robolectric.buildActivity(type, intent).setup());
        }

        /** Runs the app (its main thread and the time passing) until nothing new starts for 3 seconds, at most 40. */
        void settle() throws Exception {
            long quietSince = System.currentTimeMillis();
            long end = quietSince + 40000;
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3000) {
                if (front() != null) {
                    task.topActivity = front().getComponentName();
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                closeFinished();
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    Activity opener = front();
                    ShadowActivity.IntentForResult started = null;
                    while (opener != null && (started = shadowOf(opener).getNextStartedActivityForResult()) != null && started.intent != next) {
                        started = null; // started earlier, outside this loop
                    }
                    open(next);
                    if (started != null && started.requestCode >= 0) {
                        resultTo.put(screens.get(screens.size() - 1).get(), new Object[]{opener, started.requestCode});
                    }
                    quietSince = System.currentTimeMillis();
                } else {
                    Thread.sleep(50);
                }
            }
        }

        /** Finished screens go; one started for a result hands it to the screen that started it. */
        void closeFinished() {
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                Activity finished = screen.get();
                if (finished.isFinishing() && !finished.isDestroyed()) {
                    Object[] caller = resultTo.remove(finished);
                    if (caller != null && !((Activity) caller[0]).isDestroyed()) {
                        shadowOf((Activity) caller[0]).callOnActivityResult((Integer) caller[1],
                                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    }
                    screen.pause().stop().destroy();
                }
            }
        }

        Activity front() {
            Activity front = null;
            for (ActivityController<? extends Activity> screen : screens) {
                if (!screen.get().isFinishing()) {
                    front = screen.get();
                }
            }
            return front;
        }

        void report() {
            Activity front = front();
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
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (StatusBarNotification shown : notifications.getActiveNotifications()) {
                Notification notification = shown.getNotification();
                System.out.println("Notification " + shown.getId() + ": " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + (notification.actions != null ? " [" + notification.actions[0].title + "]" : ""));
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
                if (textView.getError() != null) {
                    System.out.println("  (error) " + textView.getError());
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
