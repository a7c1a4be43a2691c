/*
 * Stand-in for the host's Swing extensions (com.mathworks.mwswing): an action known to the key
 * binding manager by its action and context ids.
 */
package com.mathworks.mwswing;

import com.mathworks.mwswing.binding.KeyStrokeList;

import java.util.List;

import javax.swing.Action;

public interface ExtendedAction extends Action {
    String getActionID();

    String getContextID();

    /** The key sequences bound to the action, or null. */
    List<KeyStrokeList> getAccelerators();
}
