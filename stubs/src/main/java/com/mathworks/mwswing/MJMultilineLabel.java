/*
 * Stand-in for the host's Swing widget library: a label whose text wraps over several lines, a
 * read-only text area that looks like a label.
 */
package com.mathworks.mwswing;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class MJMultilineLabel extends JTextArea {
    public MJMultilineLabel(String text, boolean wrapWords) {
        super(text);
        setLineWrap(true);
        setWrapStyleWord(wrapWords);
        setEditable(false);
        setOpaque(false);
        setFocusable(false);
        setFont(UIManager.getFont("Label.font"));
    }

    /** Wraps the text at this width. */
    public void setMaxWidth(int width) {
        setSize(width, Short.MAX_VALUE);
        setPreferredSize(new java.awt.Dimension(width, getPreferredSize().height));
    }
}
