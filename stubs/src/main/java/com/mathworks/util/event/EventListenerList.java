/*
 * Stand-in for the host's typed listener list (com.mathworks.util.event): fire() returns a proxy that
 * calls the same method on every listener.
 */
package com.mathworks.util.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventListenerList<T> {
    private final List<T> fListeners = new CopyOnWriteArrayList<T>();
    private final T fFire;

    @SuppressWarnings("unchecked")
    private EventListenerList(Class<T> type) {
        fFire = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            for (T listener : fListeners) {
                try {
                    method.invoke(listener, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
            return null;
        });
    }

    public static <T> EventListenerList<T> newEventListenerList(Class<T> type) {
        return new EventListenerList<T>(type);
    }

    public void addListener(T listener) {
        fListeners.add(listener);
    }

    public void removeListener(T listener) {
        fListeners.remove(listener);
    }

    public T fire() {
        return fFire;
    }
}
