/*
 * Stand-in for the host's Swing widget library: a text area, a plain JTextArea.
 */
package com.mathworks.mwswing;

import javax.swing.JTextArea;

public class MJTextArea extends JTextArea {
}
