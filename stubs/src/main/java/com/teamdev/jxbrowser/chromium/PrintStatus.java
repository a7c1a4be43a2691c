/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): whether printing goes on.
 */
package com.teamdev.jxbrowser.chromium;

public enum PrintStatus {
    CONTINUE,
    CANCEL
}
