/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the 4.x view of a browser, which gives its Swing component.
 */
package com.teamdev.jxbrowser.chromium;

import java.awt.Component;

public class BrowserView {
    private final Component fComponent;

    BrowserView(Component component) {
        fComponent = component;
    }

    public Component getComponent() {
        return fComponent;
    }
}
