/*
 * Stand-in for the host's Swing extensions: a JMenuBar.
 */
package com.mathworks.mwswing;

import javax.swing.JMenuBar;

public class MJMenuBar extends JMenuBar {
}
