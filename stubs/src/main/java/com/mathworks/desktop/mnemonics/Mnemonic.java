/*
 * Stand-in for the desktop host's key-tip mnemonics (com.mathworks.desktop.mnemonics): one key tip
 * shown on a component.
 */
package com.mathworks.desktop.mnemonics;

import java.awt.Point;

import javax.swing.JComponent;

public interface Mnemonic {
    String getMnemonic();

    Point getLocationOnComponent();

    JComponent getComponent();
}
