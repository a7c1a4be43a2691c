/*
 * Stand-in for the host's Swing extensions: a JToolBar. The host moves buttons that do not fit onto a
 * "more" menu; this one has no more button, so every child stays on the bar.
 */
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToolBar;

public class MJToolBar extends JToolBar {
    private boolean fMorePopupEnabled = true;

    public boolean isMorePopupEnabled() {
        return fMorePopupEnabled;
    }

    public void setMorePopupEnabled(boolean enabled) {
        fMorePopupEnabled = enabled;
    }

    public Component getComponentExcludingMoreButton(int index) {
        return getComponent(index);
    }

    public boolean isOnMoreMenu(Component component) {
        return false;
    }

    /** Adds a toggle button of the action, with the tool bar look. */
    public MJToggleButton addToggle(Action action) {
        final MJToggleButton button = new MJToggleButton(action);
        configureButton(button);
        add(button);
        return button;
    }

    /**
     * Gives a button the flat tool bar look: no focus, no border, and only its icon if it has one
     * (its action's icon for buttons only, if it has none of its own).
     */
    public static void configureButton(AbstractButton button) {
        if (button.getIcon() == null && button.getAction() != null
                && button.getAction().getValue(MJAbstractAction.BUTTON_ONLY_ICON) instanceof Icon) {
            button.setIcon((Icon) button.getAction().getValue(MJAbstractAction.BUTTON_ONLY_ICON));
        }
        if (button instanceof ExtendedButton && button.getIcon() != null) {
            ((ExtendedButton) button).hideText();
        }
        button.setFocusable(false);
        button.setRolloverEnabled(true);
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
    }

    public static void configure(ExtendedButton button) {
        if (button instanceof AbstractButton) {
            configureButton((AbstractButton) button);
        }
    }
}
