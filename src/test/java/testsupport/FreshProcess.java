package testsupport;

import android.os.AsyncTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The tests of one run share a JVM, so the app's singletons would carry one test's session,
 * content and download states, and the receivers of its screens left open, into the next; a real start begins with none. reset() drops them, as a new process would,
 * and gives AsyncTask.execute() an empty queue: a task an earlier test left waiting for its reply
 * (up to a minute) would otherwise hold back every task after it.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void reset() {
        drop(dhq__.core.AppState.class);
        drop(dhq__.data.DownloadDatabase.class);
        drop(androidx.localbroadcastmanager.content.LocalBroadcastManager.class);
        drop(app.sync.SyncManager.class);
        drop(common.offline.OfflineManager.class);
        // Download events reach the main looper in batches, as the engine starts (a test may turn that off).
        com.liulishuo.filedownloader.FileDownloader.enableAvoidDropFrame();
        try {
            Field codes = app.core.DownloadCodes.class.getDeclaredField("codes");
            codes.setAccessible(true);
            ((Map<?, ?>) codes.get(null)).clear();
            Constructor<?> serial = Class.forName("android.os.AsyncTask$SerialExecutor").getDeclaredConstructor();
            serial.setAccessible(true);
            AsyncTask.class.getMethod("setDefaultExecutor", Executor.class).invoke(null, serial.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void drop(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && field.getType() == type) {
                try {
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
