/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): shows the context menu of a page.
 */
package com.teamdev.jxbrowser.chromium;

public interface ContextMenuHandler {
    void showContextMenu(ContextMenuParams params);
}
