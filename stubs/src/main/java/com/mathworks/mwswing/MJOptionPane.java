/*
 * Stand-in for the host's Swing widget library: the option dialogs, a plain JOptionPane.
 */
package com.mathworks.mwswing;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class MJOptionPane extends JOptionPane {
    public MJOptionPane(Object message, int messageType, int optionType) {
        super(message, messageType, optionType);
    }

    public MJOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue) {
        super(message, messageType, optionType, icon, options, initialValue);
    }
}
