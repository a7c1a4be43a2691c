/*
 * Stand-in for the host's Swing look and feel (com.mathworks.mwswing.plaf): the basic combo box popup.
 */
package com.mathworks.mwswing.plaf;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

public class MBasicComboPopup extends BasicComboPopup {
    public MBasicComboPopup(JComboBox comboBox) {
        super(comboBox);
    }
}
