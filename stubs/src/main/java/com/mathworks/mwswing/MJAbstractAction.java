/*
 * Stand-in for the host's Swing extensions: an action with a selected state, a tooltip, a name for
 * the components made from it, and key bindings from the key binding manager.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.KeyBindingManagerListener;
import com.mathworks.mwswing.binding.KeyStrokeList;

import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class MJAbstractAction extends AbstractAction implements ExtendedAction, KeyBindingManagerListener {
    public MJAbstractAction() {
    }

    public MJAbstractAction(String name) {
        super(name);
    }

    public MJAbstractAction(String name, Icon icon) {
        super(name, icon);
    }

    /** The key of the icon shown on the action's tool bar buttons, not in menus. */
    public static final String BUTTON_ONLY_ICON = "ButtonOnlyIcon";

    public void setButtonOnlyIcon(Icon icon) {
        putValue(BUTTON_ONLY_ICON, icon);
    }

    public void setAccelerator(KeyStroke keyStroke) {
        putValue(ACCELERATOR_KEY, keyStroke);
    }

    public void setName(String name) {
        putValue(NAME, name);
    }

    public String getName() {
        return (String) getValue(NAME);
    }

    public void setTip(String tip) {
        putValue(SHORT_DESCRIPTION, tip);
    }

    public void setComponentName(String name) {
        putValue("ComponentName", name);
    }

    public boolean isSelected() {
        return Boolean.TRUE.equals(getValue(SELECTED_KEY));
    }

    public void setSelected(boolean selected) {
        putValue(SELECTED_KEY, selected);
    }

    public KeyStroke getAccelerator() {
        return (KeyStroke) getValue(ACCELERATOR_KEY);
    }

    public String getActionID() {
        return (String) getValue(ACTION_COMMAND_KEY);
    }

    public String getContextID() {
        return (String) getValue("ActionContext");
    }

    public List<KeyStrokeList> getAccelerators() {
        final KeyStroke accelerator = getAccelerator();
        return accelerator == null ? null : Collections.singletonList(new KeyStrokeList(accelerator));
    }
}
