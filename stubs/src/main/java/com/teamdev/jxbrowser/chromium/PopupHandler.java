/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): asked for the container of a popup; null means no popup.
 */
package com.teamdev.jxbrowser.chromium;

public interface PopupHandler {
    PopupContainer handlePopup(PopupParams params);
}
