/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): what started a navigation.
 */
package com.teamdev.jxbrowser.chromium;

public enum NavigationType {
    TYPED,
    LINK,
    FORM_SUBMIT,
    BACK_FORWARD,
    RELOAD
}
