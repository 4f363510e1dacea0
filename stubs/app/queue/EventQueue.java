// Stand-in, written for this build, for a type of the mobile monitoring (APM) agent that the
// app's app.beacon / net.melririx parts come from (not served here): only what they use.
// A queue of beacons waiting to be sent; while paused it keeps them, clear() drops them.
package app.queue;

import java.util.ArrayList;
import java.util.List;

public class EventQueue {

    private final List<Object> events = new ArrayList<>();
    private boolean paused;

    public synchronized void add(Object event) {
        events.add(event);
    }

    public synchronized int size() {
        return events.size();
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    public synchronized void clear() {
        events.clear();
    }
}
