/*
 * Stand-in for the host's Swing extensions: a JPopupMenu.
 */
package com.mathworks.mwswing;

import javax.swing.JPopupMenu;

public class MJPopupMenu extends JPopupMenu {
}
