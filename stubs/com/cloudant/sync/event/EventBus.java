// Stands in for Cloudant Sync's EventBus (a replacement written for this build).
package com.cloudant.sync.event;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted event, on the posting thread, to every @Subscribe method of the registered
 * objects whose parameter accepts it.
 */
public class EventBus {

    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public void register(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Object listener) {
        listeners.remove(listener);
    }

    public void post(Object event) {
        for (Object listener : listeners) {
            for (Class<?> type = listener.getClass(); type != null; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                            && method.getParameterTypes()[0].isInstance(event)) {
                        try {
                            method.setAccessible(true);
                            method.invoke(listener, event);
                        } catch (Exception e) {
                            Log.w("EventBus", "Handler " + method + " failed", e);
                        }
                    }
                }
            }
        }
    }
}
