/*
 * Static helpers for reporting plot-tool errors. One shows a modal error dialog on the event
 * dispatch thread, whichever thread calls it. The other writes an exception to the log without
 * telling the user.
 */
package com.mathworks.page.plottool;

import com.mathworks.util.Log;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Tells the user of errors of the plot tools: a message in a dialog, and unexpected Java
 * exceptions in the log.
 */
public final class ErrorHandler {
    private ErrorHandler() {
    }

    /**
     * Shows the message in an error dialog over the component, on the event dispatch thread.
     */
    public static void showSimpleError(final String message, final Component parent) {
        final Runnable show = new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
            }
        };
        // On the dispatch thread the dialog runs at once and blocks the caller until it closes.
        // From any other thread it is queued, and this method returns at once.
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }

    /**
     * Logs an exception that a plot tool did not expect, with where it happened.
     */
    public static void showJavaException(String where, Exception exception) {
        // First a one-line summary with the place, then the exception itself through logException.
        Log.log(where + ": " + exception);
        Log.logException(exception);
    }
}
