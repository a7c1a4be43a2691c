package com.mathworks.html;

import java.awt.Container;

/**
 * A listener that is notified when an HTML component tries to create a new browser.
 */
public interface NewBrowserListener {
    /**
     * Called before a new window is created.  If false, no new window will be created.
     */
    boolean newBrowserRequested(NewBrowserEvent event);

    /**
     * After the new window is created, decide whether or not it should be visible.
     * @param htmlPanel The HTML panel showing the new browser.
     * @return The component that wraps the new HTML browser instance.
     */
    Container afterNewBrowserCreated(NewBrowserEvent event, HtmlPanel htmlPanel);
}
