/*
 * Stand-in for the host's input event hooks (com.mathworks.util.event): sees every mouse event of
 * the application with its window and component.
 */
package com.mathworks.util.event;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;

public interface AWTMouseListener {
    void mouseEventDispatched(MouseEvent event, Window window, Component component);
}
