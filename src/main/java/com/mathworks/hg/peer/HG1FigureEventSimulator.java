/*
 * Builds synthetic AWT key, mouse and wheel events for a figure and posts them on the event queue
 * as NotificationEvents. simulateWindowEvent checks its sentinel argument and polls until the
 * figure's listeners are enabled. It then resolves the target to an AWT Component, waiting for a
 * uicontrol's component peer if needed, and picks one of the three factory methods. A key release
 * with a printable character also produces a KEY_TYPED event, which is returned through a
 * KeyEventProvider and posted before the release. Each wait pumps pending events and gives up with
 * a TimeoutException after ten seconds.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.UicontrolEvent;
import com.mathworks.hg.peer.utils.FigureEventSilencer;
import com.mathworks.hg.peer.utils.UIJ_Conversion;
import com.mathworks.util.FactoryUtils;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.concurrent.TimeoutException;

import javax.swing.JComponent;

/**
 * Internally used by HG support functions.
 */
public class HG1FigureEventSimulator {

    /**
     * A private constructor means the class is only used through its static methods.
     */
    private HG1FigureEventSimulator() {
    }

    /**
     * Busy-waits while pumping pending events, so the condition can become true on this same
     * thread. The time limit is measured from entry, not from the last progress.
     */
    private static void checkReady(String errorMessage, ReadyChecker readyChecker)
            throws TimeoutException {
        long start = System.currentTimeMillis();
        while (!readyChecker.isReady()) {
            if (System.currentTimeMillis() - start > 10000) {
                // no condition affirmed after ten seconds
                throw new TimeoutException(errorMessage);
            }
            FactoryUtils.processPendingEvents();
        }
    }

    /**
     * Please be sure to pass 040706 as the final argument. It ensures you didn't
     * forget any of the prior inputs.
     *
     * @throws TimeoutException
     *             Throws if component or canvas aren't yet created.
     */
    static Object simulateWindowEvent(final FigurePeer parentFigure, Object component,
            int button, boolean down, boolean motion, boolean up, boolean scroll,
            boolean kd, boolean ku, int key, char character, int x, int y, int modifiers,
            boolean dbl, int hclicks, int vclicks, int magicNumber)
            throws IllegalArgumentException, TimeoutException {
        // Callers must end with this exact int literal; a shorter or shifted argument list puts
        // another value here and is rejected before any waiting.
        if (magicNumber != 040706)
            throw new IllegalArgumentException(
                    "Wrong number of inputs passed to simulateWindowEvent. "
                    + "Last input must be the int 040706.");

        // TODO Can prefer permanent fix of IllegalArgumentException over TimeoutException.
        checkReady("Timeout waiting Listeners to be enabled?", new ReadyChecker() {
            public boolean isReady() {
                return parentFigure.isListenersEnabled();
            }
        });
        // The null check runs only after the listener wait, so a null component can still end in a
        // timeout.
        if (component == null) {
            throw new IllegalArgumentException(
                    "Null component passed to simulateWindowEvent.");
        }

        AbstractUicontrolPeer peer1 = null;
        final Component c;

        // A figure peer is redirected to its axis component, and the assertion checks that it is
        // the parent figure itself.
        if (component instanceof FigurePeer) {
            assert component.equals(parentFigure);
            c = ((FigurePeer) component).getAxisComponent();
        } else if (component instanceof JComponent) {
            // any Swing component is used directly
            c = (Component) component;
        } else if (component instanceof AbstractUicontrolPeer) {
            // wait until the uicontrol's component peer exists
            final AbstractUicontrolPeer cpeer = (AbstractUicontrolPeer) component;
            checkReady("Timeout waiting for component peer. Was the component created visible?", new ReadyChecker() {
                public boolean isReady() {
                    return cpeer.getComponentPeer() != null;
                }
            });
            // Kept so an edit-text uicontrol can be given its action event later.
            peer1 = cpeer;
            c = cpeer.getComponentPeer();
        } else {
            throw new IllegalArgumentException(
                    "Unrecognized component passed to simulateWindowEvent.");
        }
        // KeyEvent events are handled specially
        if (1 != ((down ? 1 : 0) ^ (motion ? 1 : 0) ^ (up ? 1 : 0)
                ^ (scroll ? 1 : 0) ^ (kd ? 1 : 0) ^ (ku ? 1 : 0))) {
            // The test XORs the six flags, so it rejects any call where an even number of them,
            // including none, are true.
            throw new IllegalArgumentException(
                    "Only one of isDown, isMotion, isUp, "
                            + "isScroll, isKeyDown, and isKeyUp can be true");
        }

        final KeyEventProvider provider = new KeyEventProvider();

        Point p = new Point(x, y);
        // Modifiers are converted from the caller's encoding to Java InputEvent masks before any
        // event is built, so the factory methods receive Java masks.
        modifiers = UIJ_Conversion.umods_to_jmods(modifiers);
        final InputEvent event;
        // Key flags win over scroll, and scroll wins over the mouse flags.
        if (kd || ku) {
            event = createKeyEvent(kd, ku, key, character, c, provider, modifiers);
        } else if (scroll) {
            event = createMouseWheelEvent(dbl, hclicks, vclicks, c, p, modifiers);
        } else {
            event = createMouseEvent(button, down, motion, up, dbl, c, p, modifiers);
        }
        assert event != null : "Event was not created";
        assert event instanceof AWTEvent : "Unknown subtype of AWTEvent";
        final AWTEvent finalEvent = (AWTEvent) event;
        final Component finalComponent = c;
        // A typed event is present only for a key release with a printable character. It is queued
        // first, so it runs before the release notification, because invokeLater keeps order.
        if (provider.getKeyEvent() != null) {
            // FIXME-? Does calling Java GUI methods from ml -r console do right thing
            EventQueue.invokeLater(new NotificationEvent(provider.getKeyEvent(),
                    c, parentFigure));
            EventQueue.invokeLater(new NotificationEvent((AWTEvent) event, c,
                    parentFigure));
            if ((peer1 != null) && (peer1 instanceof EditTextPeer)) {
                // FIXME: need to find a the correct non-java pure data
                // way of doing this
                FigureEditableComponentManager
                        .setCurrentEditableComponent((EditTextPeer) peer1);
                // Fires the uicontrol action on the calling thread straight away, not through the
                // event queue, so it can run before the queued key events.
                peer1.fireUicontrolAction(new UicontrolEvent(peer1, c));
            }
        } else {
            // Other events run with the figure event silencer disabled, and the finally block
            // turns it back on even if the notification throws.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    NotificationEvent event = new NotificationEvent(finalEvent,
                            finalComponent, parentFigure);
                    try {
                        FigureEventSilencer.disable();
                        event.run();
                    } finally {
                        FigureEventSilencer.enable();
                    }
                }
            });
        }

        // Returns the main event; the extra KEY_TYPED event is not returned.
        return event;
    }

    /**
     * Makes a KEY_PRESSED or KEY_RELEASED event. The character is normalized in turn: 0 means
     * undefined, Shift uppercases a-z (e.g. 'q' minus 0x20 gives 'Q'), and anything below 9 or
     * above '~' becomes undefined. A release event always carries no modifiers.
     */
    protected static KeyEvent createKeyEvent(boolean kd, boolean ku, int key,
            char character, Component c, KeyEventProvider provider, int modifiers) {
        int id = 0;
        if (kd) {
            id = KeyEvent.KEY_PRESSED;
        } else if (ku) {
            id = KeyEvent.KEY_RELEASED;
        }
        int keyid = UIJ_Conversion.ukey_to_jkey(key);

        if (character == (char) 0)
            character = KeyEvent.CHAR_UNDEFINED;

        if (((modifiers & InputEvent.SHIFT_MASK) != 0)
                && (character != KeyEvent.CHAR_UNDEFINED)) {
            if ('a' <= character && character <= 'z') {
                // uppercase a-z
                character -= 0x20;
            }
        }

        if (character < 9 || character > '~') {
            character = KeyEvent.CHAR_UNDEFINED;
        }

        // The typed event uses VK_UNDEFINED as its key code and no modifiers, and only the
        // character. It is handed back through the provider, not returned.
        if (ku && (character != KeyEvent.CHAR_UNDEFINED)) {
            // holding a key down results in pressed, typed... typed
            provider.setKeyEvent(new FigureKeyEvent(c, KeyEvent.KEY_TYPED, System
                    .currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, character));
        }
        return new FigureKeyEvent(c, id, System.currentTimeMillis(), ku ? 0 : modifiers,
                keyid, character);
    }

    /**
     * Lets createKeyEvent return a second, optional event alongside its main result.
     */
    private static class KeyEventProvider {
        private KeyEvent fKeyEvent;
        public KeyEvent getKeyEvent() {
            return fKeyEvent;
        }

        public void setKeyEvent(KeyEvent keyEvent) {
            fKeyEvent = keyEvent;
        }
    }

    /**
     * The condition checkReady polls until it becomes true.
     */
    private interface ReadyChecker {
        boolean isReady();
    }

    /**
     * A double click gives a click count of 2. Scrolling is in units, and the vertical and then
     * horizontal click counts are passed to the figure's wheel event type.
     */
    static MouseWheelEvent createMouseWheelEvent(boolean dbl, int hclicks, int vclicks,
            Component c, Point p, int modifiers) {
        int clicks = (dbl ? 2 : 1);
        MouseWheelEvent event = new FigurePeerScrollWheelEvent(c,
                MouseWheelEvent.MOUSE_WHEEL, System.currentTimeMillis(), modifiers, p,
                clicks, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, vclicks, hclicks);
        return event;
    }

    /**
     * Only buttons 1 to 3 are accepted, and anything else throws. The event type comes from the
     * first true flag in the order down, motion, up.
     */
    static MouseEvent createMouseEvent(final int button, boolean down, boolean motion,
            boolean up, boolean dbl, final Component c, final Point p, final int mods)
            throws IllegalArgumentException {
        final int btnID;
        switch (button) {
        case 1:
            btnID = MouseEvent.BUTTON1;
            break;
        case 2:
            btnID = MouseEvent.BUTTON2;
            break;
        case 3:
            btnID = MouseEvent.BUTTON3;
            break;
        default:
            throw new IllegalArgumentException("Unrecognized mouse button id");
        }
        final int clickCount = dbl ? 2 : 1;
        final int eventID;
        if (down) {
            eventID = MouseEvent.MOUSE_PRESSED;
        } else if (motion) {
            eventID = MouseEvent.MOUSE_MOVED;
        } else if (up) {
            eventID = MouseEvent.MOUSE_RELEASED;
        } else {
            throw new IllegalArgumentException("Unrecognized mouse event type");
        }
        final FigurePeerMouseEvent[] mouseEvent = new FigurePeerMouseEvent[1];

        // The timestamp is taken before the hand-off, so it records when the call was made, not
        // when the Runnable ran.
        final long now = System.currentTimeMillis();
        // The event is built inside invokeAndWait. The one-element array carries it out of the
        // Runnable, and it is filled once this call returns.
        FactoryUtils.invokeAndWait(new Runnable() {
            public void run() {
                mouseEvent[0] = new FigurePeerMouseEvent(c, btnID, eventID, now, p,
                                                         mods, clickCount, false);
            }
        });
        return mouseEvent[0];
    }
}
