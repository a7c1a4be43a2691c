package com.mathworks.toolbox.distcomp.ui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A {@link FocusListener} that runs a {@link Runnable} when a
 * {@link JComponent} loses focus either by losing focus in the traditional way
 * or by clicking away. {@link FocusListener#focusLost(FocusEvent)} is not
 * called when a {@link JComponent} loses focus by click away because
 * {@link MouseEvent} are consumed before they can filter through.
 */
public final class ClickAwayFocusListener implements FocusListener {
    private final JComponent fComponent;
    private final Runnable fCallback;
    private final AWTEventListener fListener;
    private boolean fCallbackCalled = false;

    /**
     * Create a {@link ClickAwayFocusListener} to listen for the 'focus lost'
     * and 'focus gained' events on the component supplied and the global
     * AWTEventQueue for click aways.
     * 
     * @param component The component to watch for loss of focus.
     * @param callback The callback to call on focus lost.
     */
    public ClickAwayFocusListener(final JComponent component,
                                  final Runnable callback) {
        fComponent = component;
        fCallback = callback;
        fListener = new AWTEventListener() {
            public void eventDispatched(final AWTEvent event) {
                // The cast holds because the listener is only registered with MOUSE_EVENT_MASK.
                final MouseEvent clickEvent = (MouseEvent) event;

                Point clickPoint = clickEvent.getPoint();
                // The point is converted into fComponent's coordinates so that contains() checks
                // against the component's own bounds. The event source must be a Component.
                if (!event.getSource().equals(fComponent)) {
                    clickPoint = SwingUtilities.convertPoint((Component) clickEvent.getSource(),
                                                             clickEvent.getPoint(),
                                                             fComponent);
                }

                // Both released and clicked count, so one click can match twice. The
                // fCallbackCalled flag keeps the callback to a single run.
                final boolean isClick = clickEvent.getID() == MouseEvent.MOUSE_CLICKED
                                        || clickEvent.getID() == MouseEvent.MOUSE_RELEASED;
                // Only run the action if the document still has the focus
                // otherwise multiple focusLost events can lead multiple calls
                // to the callback Runnable.
                if (isClick && fComponent.isFocusOwner()
                    && !fComponent.contains(clickPoint)) {
                    doFocusLost();
                }
            }
        };
    }

    public void focusGained(final FocusEvent event) {
        // Resetting the flag allows exactly one callback run per focus gain.
        fCallbackCalled = false;
        
        // Registering as Mouse listener as well so we can capture click away events.
        Toolkit.getDefaultToolkit().addAWTEventListener(fListener,
                                                        AWTEvent.MOUSE_EVENT_MASK);
    }

    public void focusLost(final FocusEvent event) {
        doFocusLost();
    }
    
    private void doFocusLost() {
        // Both click-away and a normal focusLost can arrive for the same loss of focus; the flag
        // keeps the callback to one run.
        if (!fCallbackCalled) {
            fCallback.run();
            // The flag is set after the run, so if the callback throws, the flag stays false and
            // the global listener is not removed.
            fCallbackCalled = true;
        }

        // Prevent memory leaks by removing the global listener.
        Toolkit.getDefaultToolkit().removeAWTEventListener(fListener);
    }
}
