package com.mathworks.toolstrip.components;

import com.mathworks.desktop.mnemonics.MnemonicsManagerImpl;
import com.mathworks.desktop.mnemonics.MnemonicsManagers;
import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.accessories.TSRobot;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Utility class for common Toolstrip operations.
 */
public class TSUtil {
    public static final String KEEP_POPUPS_OPEN_PROPERTY_KEY = "keep-popups-open"; //NON-NLS

    /**
     * One listener per Toolstrip; registering again replaces the earlier one. Plain static HashMap
     * with no synchronization, and it keeps each Toolstrip reachable until its entry is removed.
     */
    private static Map<Toolstrip, KeyTriggerListener> sKeyTriggerListenerMap =
            new HashMap<Toolstrip, KeyTriggerListener>();

    private TSUtil() {
    }

    /**
     * If this method is called on a component, single-select popups are not removed when
     * {@link #toolstripActionProcessed(Component)} is called for it.
     *
     * @param component The component from which popups should remain open
     */
    public static void keyPopupsOpenFollowingAction(JComponent component) {
        // Autoboxing true yields Boolean.TRUE, which the identity check in
        // toolstripActionProcessed depends on.
        component.putClientProperty(KEEP_POPUPS_OPEN_PROPERTY_KEY, true);
    }

    /**
     * Notifies that a toolstrip action has been processed: clears the mnemonics and, unless the
     * component asked to keep popups open, removes the single-select popups of the controlling
     * overlay manager.
     *
     * @param component Component that has triggered the action
     */
    public static void toolstripActionProcessed(Component component) {
        // Mnemonics are cleared even when the component keeps its popups open.
        MnemonicsManagers.get().clear();

        if (component instanceof JComponent) {
            // Identity comparison: only the Boolean.TRUE instance matches, not another Boolean
            // holding true.
            if (((JComponent) component).getClientProperty(KEEP_POPUPS_OPEN_PROPERTY_KEY) == Boolean.TRUE) {
                return;
            }
        }

        // No overlay manager for the component means there are no popups to remove.
        OverlayManager overlayManager = OverlayManagers.get(component);
        if (overlayManager != null) {
            overlayManager.removeSingleSelectPopups();
        }
    }

    /**
     * Relinquishes focus from an element in a Toolstrip, if the element belongs to a
     * DefaultToolstrip.
     *
     * @param component Component in a Toolstrip
     */
    public static void relinquishFocus(Component component) {
        Toolstrip toolstrip = TSRobot.getToolstripFor(component);
        if (toolstrip instanceof DefaultToolstrip) {
            ((DefaultToolstrip) toolstrip).relinquishFocus();
        }
    }

    /**
     * Clicks a button in a Toolstrip. When the click was triggered by a key, focus return is
     * suppressed and the click is deferred to the event queue.
     *
     * @param button Button in a Toolstrip
     */
    public static void clickButton(final AbstractButton button) {
        // For a key-triggered click, focus return is suppressed before the click is queued. The
        // click then runs after the current key event has finished.
        if (fireKeyTriggerListener(button)) {
            // Throws ClassCastException if the installed manager is not MnemonicsManagerImpl.
            MnemonicsManagerImpl m = (MnemonicsManagerImpl) MnemonicsManagers.get();
            m.suppressFocusReturn();
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    button.doClick();
                }
            });
        } else {
            button.doClick();
        }
    }

    /**
     * Registers a KeyTriggerListener for a particular Toolstrip.
     *
     * @param toolstrip Toolstrip
     * @param listener  KeyTriggerListener
     */
    public static void addKeyTriggerListener(Toolstrip toolstrip, KeyTriggerListener listener) {
        sKeyTriggerListenerMap.put(toolstrip, listener);
    }

    public static void removeKeyTriggerListener(Toolstrip toolstrip, KeyTriggerListener listener) {
        // Removes only when the registered listener is this same instance, so a late remove cannot
        // drop a newer registration.
        if (listener == sKeyTriggerListenerMap.get(toolstrip)) {
            sKeyTriggerListenerMap.remove(toolstrip);
        }
    }

    /**
     * False when the component is in no Toolstrip or the Toolstrip has no listener registered.
     */
    private static boolean fireKeyTriggerListener(Component component) {
        Toolstrip toolstrip = TSRobot.getToolstripFor(component);
        if (toolstrip != null) {
            KeyTriggerListener listener = sKeyTriggerListenerMap.get(toolstrip);
            if (listener != null) {
                return listener.triggeredByKey();
            }
        }
        return false;
    }

    /**
     * Sets default rendering hints for a Toolstrip graphics context.
     *
     * @param g the Toolstrip graphics context to which the default rendering hints are set.
     */
    public static void setDefaultRenderingHints(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    /**
     * Returns a sequential mnemonic for an index. Mnemonics range from "1" to "9" then from "01"
     * to "09" then from "0A" to "0Z". A null mnemonic will be returned for indices of 44 and
     * above.
     *
     * @param index zero-based index
     * @return sequential mnemonic
     */
    public static String getSequentialMnemonic(int index) {
        // Index 0 gives "1", 8 gives "9", 9 gives "01", 17 gives "09", 18 gives "0A", 43 gives
        // "0Z". Negative indices are not rejected: -1 gives "0".
        if (index < 9) {
            return Integer.toString(index+1);
        } else if (index < 18) {
            return "0"+(index-8);
        } else if (index < 44) {
            return "0"+(char)('A'+(index-18));
        } else {
            return null;
        }
    }


    /**
     * Get the location where the mnemonic for {@code button} will be displayed, relative to
     * its bounding box.
     *
     * @return location of the mnemonic
     */
    public static Point getMnemonicLocation(AbstractButton button) {
        // Assumes horizontal orientation.
        return getMnemonicLocation(button, ButtonOrientation.HORIZONTAL);
    }

    /**
     * Get the location where the mnemonic for {@code button} will be displayed, relative to
     * its bounding box.
     *
     * @return location of the mnemonic
     */
    public static Point getMnemonicLocation(AbstractButton button, ButtonOrientation orientation) {
        // Text counts only when it is non-null and non-empty.
        return getMnemonicLocation(button, orientation,
                button.getText() != null && button.getText().length() > 0);
    }

    /**
     * Get the location where the mnemonic for {@code component} will be displayed, relative to
     * its bounding box.
     *
     * @return location of the mnemonic
     */
    public static Point getMnemonicLocation(JComponent component, ButtonOrientation orientation, boolean hasText) {
        Dimension dim = component.getSize();
        // x is 32 for a labelled button that is not vertical, otherwise the horizontal centre. y
        // is the bottom edge. Example: an unlabelled 40x60 button gives (20, 60).
        return new Point(hasText && orientation != ButtonOrientation.VERTICAL ? 3 + 29: dim.width / 2, dim.height);
    }

    public interface KeyTriggerListener {
        boolean triggeredByKey();
    }

}
