/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): asked before a page is printed.
 */
package com.teamdev.jxbrowser.chromium;

public interface PrintHandler {
    PrintStatus onPrint(PrintJob printJob);
}
