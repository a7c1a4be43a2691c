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
}
