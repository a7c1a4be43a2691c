/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): a print job the print handler may set up or cancel.
 */
package com.teamdev.jxbrowser.chromium;

public class PrintJob {
    private final PrintSettings fPrintSettings = new PrintSettings();

    public PrintSettings getPrintSettings() {
        return fPrintSettings;
    }
}
