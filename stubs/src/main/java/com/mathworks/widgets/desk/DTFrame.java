/*
 * Stand-in for the host's desktop: its main window.
 */
package com.mathworks.widgets.desk;

import java.awt.Frame;

import javax.swing.JFrame;

public class DTFrame extends JFrame {
    public DTFrame(String title) {
        super(title);
    }

    public boolean isMinimized() {
        return (getExtendedState() & Frame.ICONIFIED) != 0;
    }
}
