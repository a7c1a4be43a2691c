/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): what ending a find does to the selection.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * Only CLEAR_SELECTION here, while the real enum can also keep or activate the found selection.
 */
public enum StopFindAction {
    CLEAR_SELECTION
}
