/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): shows the dialogs scripts ask for; the stand-in runs no scripts.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * Declares no callbacks in this stub, while the real handler is asked to show alert, confirmation,
 * prompt and file chooser dialogs.
 */
public interface DialogHandler {
}
