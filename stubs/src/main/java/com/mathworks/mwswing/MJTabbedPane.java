/*
 * Stand-in for the host's Swing extensions: a JTabbedPane.
 */
package com.mathworks.mwswing;

import javax.swing.JTabbedPane;

public class MJTabbedPane extends JTabbedPane {
}
