// Stand-in, written for this build, for a type of the page-tracking (UIC) SDK that the first
// commit's com.tl.uic.app classes come from (not served here): only what they use.
// Records page starts, ends and times, layouts and reported problems in memory while a tracker is
// running (from new Tracker(application) until shutdown()).
package sdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static Tracker running;

    private final Map<String, Long> pageStarts = new HashMap<>();
    private final List<String> events = new ArrayList<>();

    public Tracker(Application application) {
        synchronized (Tracker.class) {
            running = this;
        }
    }

    private static synchronized void record(String event) {
        if (running != null) {
            running.events.add(event);
        }
    }

    /** What the running tracker recorded, oldest first; empty when none is running. */
    public static synchronized List<String> getEvents() {
        return running == null ? new ArrayList<String>() : new ArrayList<>(running.events);
    }

    public static synchronized void pageStart(Activity activity, String tag) {
        if (running != null) {
            running.pageStarts.put(tag, SystemClock.elapsedRealtime());
            record("pageStart " + tag);
        }
    }

    public static synchronized void pageEnd(Activity activity, String tag) {
        if (running != null) {
            Long start = running.pageStarts.remove(tag);
            record("pageEnd " + tag + (start == null ? "" : " " + (SystemClock.elapsedRealtime() - start) + "ms"));
        }
    }

    public static synchronized void pageDestroyed(Activity activity, String tag) {
        if (running != null) {
            running.pageStarts.remove(tag);
            record("pageDestroyed " + tag);
        }
    }

    public static void layout(String tag, int width, int height) {
        record("layout " + tag + " " + width + "x" + height);
    }

    public static void report(Throwable throwable, HashMap<String, String> info) {
        record("report " + (throwable == null ? "" : throwable + " ") + info);
    }

    /** Drops what was recorded so far. */
    public static synchronized void trimMemory() {
        if (running != null) {
            running.events.clear();
        }
    }

    public static synchronized void shutdown() {
        running = null;
    }
}
