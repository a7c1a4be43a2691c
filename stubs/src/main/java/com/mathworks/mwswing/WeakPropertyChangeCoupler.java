/*
 * Stand-in for the host's Swing extensions: listens to an action through a weak reference, so the
 * listener does not keep its owner alive.
 */
package com.mathworks.mwswing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.Action;

public final class WeakPropertyChangeCoupler {
    private WeakPropertyChangeCoupler() {
    }

    public static void attach(Action action, PropertyChangeListener listener) {
        action.addPropertyChangeListener(new WeakListener(action, listener));
    }

    public static void detach(Action action, PropertyChangeListener listener) {
        for (PropertyChangeListener each : ((javax.swing.AbstractAction) action).getPropertyChangeListeners()) {
            if (each instanceof WeakListener && ((WeakListener) each).fListener.get() == listener) {
                action.removePropertyChangeListener(each);
            }
        }
    }

    private static final class WeakListener implements PropertyChangeListener {
        private final Action fAction;
        private final WeakReference<PropertyChangeListener> fListener;

        private WeakListener(Action action, PropertyChangeListener listener) {
            fAction = action;
            fListener = new WeakReference<PropertyChangeListener>(listener);
        }

        public void propertyChange(PropertyChangeEvent event) {
            final PropertyChangeListener listener = fListener.get();
            if (listener == null) {
                fAction.removePropertyChangeListener(this);
            } else {
                listener.propertyChange(event);
            }
        }
    }
}
