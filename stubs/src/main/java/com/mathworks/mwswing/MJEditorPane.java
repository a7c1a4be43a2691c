/*
 * Stand-in for the host's Swing widget library: an editor pane, a plain JEditorPane.
 */
package com.mathworks.mwswing;

import javax.swing.JEditorPane;

public class MJEditorPane extends JEditorPane {
}
