/*
 * Stand-in for the JxBrowser Chromium engine (com.teamdev.jxbrowser, not served by Maven
 * Central): the settings of a print job.
 */
package com.teamdev.jxbrowser.chromium;

public class PrintSettings {
    private String fPrinterName;
    private boolean fLandscape;
    private int fCopies = 1;
    private boolean fPrintBackgrounds;

    public void setPrinterName(String printerName) {
        fPrinterName = printerName;
    }

    public void setLandscape(boolean landscape) {
        fLandscape = landscape;
    }

    public void setCopies(int copies) {
        fCopies = copies;
    }

    public void setPrintBackgrounds(boolean printBackgrounds) {
        fPrintBackgrounds = printBackgrounds;
    }

    @Override
    public String toString() {
        return "printer=" + fPrinterName + " landscape=" + fLandscape + " copies=" + fCopies
               + " backgrounds=" + fPrintBackgrounds;
    }
}
