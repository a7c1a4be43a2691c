/*
 * Stand-in for the host's input event hooks (com.mathworks.util.event): one toolkit-wide listener
 * that hands key and mouse events to the listeners added here.
 */
package com.mathworks.util.event;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

public final class AbstractInputEventsDispatcher implements AWTEventListener {
    private static AbstractInputEventsDispatcher sDefault;

    private final List<AWTKeyListener> fKeyListeners = new CopyOnWriteArrayList<AWTKeyListener>();
    private final List<AWTMouseListener> fMouseListeners = new CopyOnWriteArrayList<AWTMouseListener>();

    private AbstractInputEventsDispatcher() {
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
    }

    public static synchronized AbstractInputEventsDispatcher getDefault() {
        if (sDefault == null) {
            sDefault = new AbstractInputEventsDispatcher();
        }
        return sDefault;
    }

    public void addAWTKeyListener(AWTKeyListener listener) {
        fKeyListeners.add(listener);
    }

    public void removeAWTKeyListener(AWTKeyListener listener) {
        fKeyListeners.remove(listener);
    }

    public void addAWTMouseListener(AWTMouseListener listener) {
        fMouseListeners.add(listener);
    }

    public void removeAWTMouseListener(AWTMouseListener listener) {
        fMouseListeners.remove(listener);
    }

    public void eventDispatched(AWTEvent event) {
        final Component component = (Component) event.getSource();
        if (event instanceof KeyEvent) {
            for (AWTKeyListener listener : fKeyListeners) {
                listener.keyEventDispatched((KeyEvent) event, SwingUtilities.getWindowAncestor(component));
            }
        } else if (event instanceof MouseEvent) {
            for (AWTMouseListener listener : fMouseListeners) {
                listener.mouseEventDispatched((MouseEvent) event, SwingUtilities.getWindowAncestor(component), component);
            }
        }
    }
}
