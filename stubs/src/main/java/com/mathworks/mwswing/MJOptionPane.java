/*
 * Stand-in for the host's Swing widget library: the option dialogs, a plain JOptionPane.
 */
package com.mathworks.mwswing;

import javax.swing.JOptionPane;

public class MJOptionPane extends JOptionPane {
}
