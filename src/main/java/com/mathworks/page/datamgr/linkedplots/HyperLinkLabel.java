/*
 * A label styled as a link, with optional text and a mouse listener that does the link's work.
 */
package com.mathworks.page.datamgr.linkedplots;

import com.mathworks.mwswing.MJLabel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseListener;

/**
 * A label that looks and acts like a link: blue, with a hand cursor.
 */
public class HyperLinkLabel extends MJLabel {
    public HyperLinkLabel() {
        setForeground(Color.BLUE);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public HyperLinkLabel(String text, MouseListener listener) {
        // Chains to the no-argument constructor, so the colour and cursor are set before the text
        // and listener.
        this();
        setText(text);
        addMouseListener(listener);
    }
}
