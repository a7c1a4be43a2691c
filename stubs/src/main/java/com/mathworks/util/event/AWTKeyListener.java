/*
 * Stand-in for the host's input event hooks (com.mathworks.util.event): sees every key event of the
 * application with the window it happened in.
 */
package com.mathworks.util.event;

import java.awt.Window;
import java.awt.event.KeyEvent;

public interface AWTKeyListener {
    void keyEventDispatched(KeyEvent event, Window window);
}
