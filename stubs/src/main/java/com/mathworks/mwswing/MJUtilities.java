/*
 * Stand-in for the host's Swing utilities: mnemonic marks in labels ("&Open", "Open (&O)",
 * "Open[O]"), mouse event tests, and running work on the event thread now or after a delay.
 */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

public final class MJUtilities {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "MJUtilities timer");
        t.setDaemon(true);
        return t;
    });

    private MJUtilities() {
    }

    /** Runs the task on the Swing event thread after the delay. */
    public static void invokeLater(Runnable task, long delay, TimeUnit unit) {
        TIMER.schedule(() -> SwingUtilities.invokeLater(task), delay, unit);
    }

    public static void invokeLater(Runnable runnable) {
        EventQueue.invokeLater(runnable);
    }

    /** The character after the first '&', or '\u0000'. */
    public static char findMnemonic(String text) {
        final int index = text == null ? -1 : text.indexOf('&');
        return index >= 0 && index < text.length() - 1 ? text.charAt(index + 1) : '\u0000';
    }

    /** The text without its '&' mark; a "(&X)" suffix goes entirely. */
    public static String exciseMnemonic(String text) {
        if (text == null) {
            return null;
        }
        final int index = text.indexOf('&');
        if (index < 0 || index == text.length() - 1) {
            return text;
        }
        if (index > 0 && text.charAt(index - 1) == '(' && index + 2 < text.length() && text.charAt(index + 2) == ')') {
            return (text.substring(0, index - 1) + text.substring(index + 3)).trim();
        }
        return text.substring(0, index) + text.substring(index + 1);
    }

    /** The text without a "[X]" mnemonic mark. */
    public static String exciseBracketMnemonic(String text) {
        if (text == null) {
            return null;
        }
        final int open = text.indexOf('[');
        final int close = open < 0 ? -1 : text.indexOf(']', open + 1);
        return close > open + 1 ? text.substring(0, open) + text.substring(close + 1) : text;
    }

    /** A left button event without modifier keys. */
    public static boolean isBasicMouseEvent(MouseEvent event) {
        return SwingUtilities.isLeftMouseButton(event) && !event.isPopupTrigger()
                && !event.isControlDown() && !event.isShiftDown() && !event.isAltDown() && !event.isMetaDown();
    }

    public static boolean isShowingContextMenu() {
        return MenuSelectionManager.defaultManager().getSelectedPath().length > 0;
    }

    /** Lets go of what the component holds: a button's action. */
    public static void dispose(Component component) {
        if (component instanceof AbstractButton) {
            ((AbstractButton) component).setAction(null);
        }
    }

    /** The host's label of the key, such as labelOK. */
    public static String intlString(String key) {
        return java.util.ResourceBundle.getBundle("com.mathworks.mwswing.resources.RES_MJ").getString(key);
    }

    /** Whether the desktop runs with a high-contrast theme: the look and feel's setting. */
    public static boolean isHighContrast() {
        return Boolean.TRUE.equals(java.awt.Toolkit.getDefaultToolkit().getDesktopProperty("win.highContrast.on"));
    }

    /** Runs the work now on the event thread, or later from another thread. */
    public static void runOnEventDispatchThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
