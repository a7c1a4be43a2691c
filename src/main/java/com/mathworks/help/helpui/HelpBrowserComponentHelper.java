/*
 * Wraps an action in a button that shows the action's name as its tooltip.
 */
package com.mathworks.help.helpui;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;

/**
 * Makes the help browser's tool bar buttons.
 */
class HelpBrowserComponentHelper {
    AbstractButton createButton(Action action) {
        final JButton button = new JButton(action);
        button.setToolTipText((String) action.getValue(Action.NAME));
        // Clicking the button leaves keyboard focus where it was.
        button.setFocusable(false);
        return button;
    }
}
