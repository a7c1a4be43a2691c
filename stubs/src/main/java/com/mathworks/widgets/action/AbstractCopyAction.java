/*
 * Stand-in for the host's shared edit actions: Copy, with its name and key binding (Ctrl+C).
 */
package com.mathworks.widgets.action;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public abstract class AbstractCopyAction extends MJAbstractAction {
    protected AbstractCopyAction() {
        super("Copy");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }

    /** Takes the key binding off, for an action triggered from menus only. */
    public void clearKeyBinding() {
        putValue(ACCELERATOR_KEY, null);
    }
}
