/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): editing commands run on the page.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * Only COPY exists here, while the real enum also has CUT, PASTE, SELECT_ALL and others.
 */
public enum EditorCommand {
    COPY
}
