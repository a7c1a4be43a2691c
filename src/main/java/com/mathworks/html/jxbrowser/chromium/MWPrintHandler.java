/*
 * Replaces Chromium's print flow with Java's native print dialog. For each print job it looks up
 * services that can print pageable documents and preselects the first one. It then shows the
 * native dialog, owned by the browser's frame when there is one. If the user confirms, the chosen
 * printer, orientation and copy count are copied into the Chromium job's settings and CONTINUE is
 * returned. With no service found, or with the dialog cancelled, the job gets CANCEL.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.PrintHandler;
import com.teamdev.jxbrowser.chromium.PrintJob;
import com.teamdev.jxbrowser.chromium.PrintSettings;
import com.teamdev.jxbrowser.chromium.PrintStatus;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.DialogTypeSelection;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.SwingUtilities;

import javax.print.attribute.standard.DialogOwner;

public class MWPrintHandler implements PrintHandler {

    private final Component fBrowserComponent;

    MWPrintHandler(Component component) {
        fBrowserComponent = component;
    }

    public PrintStatus onPrint(PrintJob printJob) {
        // An empty attribute set matches any service that can print pageable documents.
        final PrintService[] printServices = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, new HashPrintRequestAttributeSet());
        if (printServices != null && printServices.length != 0) {
            final PrinterJob pj = PrinterJob.getPrinterJob();
            try {
                // The first service is preselected in the dialog; if setting it fails, the job
                // keeps its default service.
                pj.setPrintService(printServices[0]);
            } catch (PrinterException ignored) {
                // Keep the job's current print service.
            }
            final PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
            // Asks for the platform's native dialog instead of the Java cross-platform one.
            attributes.add(DialogTypeSelection.NATIVE);
            final Window window = SwingUtilities.getWindowAncestor(fBrowserComponent);
            // The dialog gets an owner only when the component's top window is a Frame; a dialog
            // window or no window leaves it unowned.
            if (window instanceof Frame) {
                attributes.add(new DialogOwner((Frame) window));
            }
            // The user must confirm the dialog and the job must not be cancelled; otherwise
            // control falls through to CANCEL.
            if (pj.printDialog(attributes) && !pj.isCancelled()) {
                // Uses the service chosen in the dialog, which may differ from the one
                // preselected.
                printJob.getPrintSettings().setPrinterName(pj.getPrintService().getName());
                copyPrintSettings(attributes, printJob.getPrintSettings());
                return PrintStatus.CONTINUE;
            }
        }
        return PrintStatus.CANCEL;
    }

    private static void copyPrintSettings(PrintRequestAttributeSet attributes, PrintSettings printSettings) {
        boolean landscape = false;
        final Attribute orientationAttribute = attributes.get(OrientationRequested.class);
        if (orientationAttribute != null) {
            // Compares the attribute's text without regard to case, so only "landscape" gives
            // landscape; any other value, including reverse landscape, prints portrait.
            landscape = orientationAttribute.toString().equalsIgnoreCase("landscape");
        }
        printSettings.setLandscape(landscape);

        int numCopies = 1;
        final Attribute copiesAttribute = attributes.get(Copies.class);
        if (copiesAttribute != null) {
            // Copies prints its integer value as text, so 3 copies gives "3", which parses to 3;
            // with no attribute the count stays 1.
            numCopies = Integer.parseInt(copiesAttribute.toString());
        }
        printSettings.setCopies(numCopies);

        // Page backgrounds are always printed, whatever was chosen in the dialog.
        printSettings.setPrintBackgrounds(true);
    }
}
