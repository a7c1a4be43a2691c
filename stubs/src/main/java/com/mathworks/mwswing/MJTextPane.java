/*
 * Stand-in for the host's Swing widget library: a styled text pane, a plain JTextPane.
 */
package com.mathworks.mwswing;

import javax.swing.JTextPane;

public class MJTextPane extends JTextPane {
}
