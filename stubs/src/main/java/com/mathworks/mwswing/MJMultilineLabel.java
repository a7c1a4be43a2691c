/*
 * Stand-in for the host's Swing extensions: a label whose text wraps over several lines, at words
 * or anywhere.
 */
package com.mathworks.mwswing;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class MJMultilineLabel extends JTextArea {
    public MJMultilineLabel(String text, boolean wrapAtWords) {
        super(text);
        setEditable(false);
        setFocusable(false);
        setOpaque(false);
        setLineWrap(true);
        setWrapStyleWord(wrapAtWords);
        setFont(UIManager.getFont("Label.font"));
    }

    /** Wraps the text at this width. */
    public void setMaxWidth(int width) {
        setSize(width, Short.MAX_VALUE);
        setPreferredSize(new java.awt.Dimension(width, getPreferredSize().height));
    }
}
