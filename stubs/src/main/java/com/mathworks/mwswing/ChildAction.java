/*
 * Stand-in for the host's Swing extensions: an action that takes its values and behaviour from a
 * parent action, except for values put on it; NULL_VALUE put on it hides the parent's value. With no
 * parent it is disabled and does nothing. A new parent is told to the components of the action.
 */
package com.mathworks.mwswing;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

public class ChildAction extends MJAbstractAction {
    public static final Object NULL_VALUE = new Object();

    private final PropertyChangeListener fForwarder =
            evt -> firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    private Action fParent;

    public ChildAction(Action parent) {
        setParent(parent);
    }

    public Action getParent() {
        return fParent;
    }

    public void setParent(Action parent) {
        if (fParent != null) {
            fParent.removePropertyChangeListener(fForwarder);
        }
        final boolean wasEnabled = isEnabled();
        fParent = parent;
        if (parent != null) {
            parent.addPropertyChangeListener(fForwarder);
        }
        // What the components of this action show follows the new parent.
        firePropertyChange("enabled", wasEnabled, isEnabled());
        firePropertyChange(NAME, null, getValue(NAME));
        firePropertyChange(SELECTED_KEY, null, getValue(SELECTED_KEY));
    }

    @Override
    public Object getValue(String key) {
        final Object own = super.getValue(key);
        if (own == NULL_VALUE) {
            return null;
        }
        return own != null || fParent == null ? own : fParent.getValue(key);
    }

    @Override
    public boolean isEnabled() {
        return fParent != null && fParent.isEnabled();
    }

    public void actionPerformed(ActionEvent e) {
        if (fParent != null) {
            fParent.actionPerformed(e);
        }
    }
}
