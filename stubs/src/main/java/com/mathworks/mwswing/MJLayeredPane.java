/*
 * Stand-in for the host's Swing extensions: a JLayeredPane.
 */
package com.mathworks.mwswing;

import javax.swing.JLayeredPane;

public class MJLayeredPane extends JLayeredPane {
}
