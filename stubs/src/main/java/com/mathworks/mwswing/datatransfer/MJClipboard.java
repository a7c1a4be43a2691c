/*
 * Stand-in for the host's Swing widget library: the system clipboard, and the X selection where
 * the platform has one.
 */
package com.mathworks.mwswing.datatransfer;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;

public final class MJClipboard {
    private static final MJClipboard INSTANCE = new MJClipboard();

    private MJClipboard() {
    }

    public static MJClipboard getMJClipboard() {
        return INSTANCE;
    }

    public void setContents(String text, ClipboardOwner owner) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), owner);
    }

    public void setXSelectionContents(String text) {
        final Clipboard selection = Toolkit.getDefaultToolkit().getSystemSelection();
        if (selection != null) {
            selection.setContents(new StringSelection(text), null);
        }
    }
}
