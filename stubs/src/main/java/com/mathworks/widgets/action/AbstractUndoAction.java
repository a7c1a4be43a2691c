/*
 * Stand-in for the host's shared edit actions: Undo, with its name and key binding (Ctrl+Z).
 */
package com.mathworks.widgets.action;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public abstract class AbstractUndoAction extends MJAbstractAction {
    protected AbstractUndoAction() {
        super("Undo");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }

    /** Takes the key binding off, for an action triggered from menus only. */
    public void clearKeyBinding() {
        putValue(ACCELERATOR_KEY, null);
    }
}
