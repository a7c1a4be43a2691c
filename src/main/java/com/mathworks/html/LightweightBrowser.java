/*
 * Callers place getComponent in their own UI, load locations given as text or as Url, run scripts,
 * and call dispose when they are finished.
 */
package com.mathworks.html;

import java.awt.Component;

/**
 * A browser without panel, actions or history handling: a component that loads and runs scripts.
 */
public interface LightweightBrowser {
    Component getComponent();

    void load(String location);

    void load(Url location);

    void executeScript(String script);

    void dispose();
}
