/*
 * Stand-in for the host's shared edit actions: Cut, with its name and key binding (Ctrl+X).
 */
package com.mathworks.widgets.action;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public abstract class AbstractCutAction extends MJAbstractAction {
    protected AbstractCutAction() {
        super("Cut");
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
    }
}
