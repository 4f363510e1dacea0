// Stand-in, written for this build, for a type of the mobile monitoring (APM) agent that the
// app's app.beacon / net.melririx parts come from (not served here): only what they use.
// Delivers each posted event to the listeners subscribed to its class.
package app.bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventBus {

    public interface BusListener {
        void onEvent(Object event);
    }

    private final Map<Class<?>, List<BusListener>> listeners = new HashMap<>();

    public synchronized void subscribe(Class<?> eventClass, BusListener listener) {
        List<BusListener> list = listeners.get(eventClass);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventClass, list);
        }
        list.add(listener);
    }

    public void post(Object event) {
        List<BusListener> list;
        synchronized (this) {
            list = listeners.containsKey(event.getClass()) ? new ArrayList<>(listeners.get(event.getClass())) : new ArrayList<BusListener>();
        }
        for (BusListener listener : list) {
            listener.onEvent(event);
        }
    }
}
