/*
 * Stand-in for the host's key binding manager: the desktop's table of action ids, their key
 * bindings and data. The host hands it in; this tree has none.
 */
package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.ExtendedInputMap;

import javax.swing.ActionMap;

public interface KeyBindingManager {
    boolean containsAction(String actionId);

    ActionData getActionData(String actionId);

    void addListener(String actionId, String contextId, KeyBindingManagerListener listener);

    void addKeyBindings(ExtendedAction action, ExtendedInputMap inputMap);

    void addToActionMap(ExtendedAction action, ActionMap actionMap);

    void removeFromActionMap(ExtendedAction action, ActionMap actionMap);

    void clearKeyBindings(String contextId, String actionId, ExtendedInputMap inputMap);
}
