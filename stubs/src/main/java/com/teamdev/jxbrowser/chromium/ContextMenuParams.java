/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): where the page was right-clicked.
 */
package com.teamdev.jxbrowser.chromium;

import java.awt.Component;
import java.awt.Point;

public class ContextMenuParams {
    private final Component fComponent;
    private final Point fLocation;

    public ContextMenuParams(Component component, Point location) {
        fComponent = component;
        fLocation = location;
    }

    public Component getComponent() {
        return fComponent;
    }

    public Point getLocation() {
        return fLocation;
    }
}
