/*
 * Stand-in for the host's Swing widget library: a text field, a plain JTextField.
 */
package com.mathworks.mwswing;

import javax.swing.JTextField;

public class MJTextField extends JTextField {
}
