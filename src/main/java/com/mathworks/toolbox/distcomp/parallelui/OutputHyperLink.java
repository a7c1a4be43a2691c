/*
 * Holds a link's target and the window that runs commands. follow branches on the link's prefix,
 * and a link it cannot open becomes a logged warning.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.toolbox.distcomp.ui.BrowserLauncher;

import java.awt.Frame;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.SwingUtilities;

/**
 * A hyperlink in the output of the labs. Following a "matlab:" link evaluates its command on the
 * labs, as if typed at the Parallel Command Window; following a web link opens it in the system
 * browser.
 */
final class OutputHyperLink
{
    private static final String MATLAB_PROTOCOL = "matlab:";

    private final String fLink;
    private final ParallelCommandWindow fCommandWindow;

    OutputHyperLink(String link, ParallelCommandWindow commandWindow)
    {
        fLink = link;
        fCommandWindow = commandWindow;
    }

    String getLink()
    {
        return fLink;
    }

    void follow()
    {
        // The prefix test is case-sensitive. Example: matlab:doc sum evaluates the single command
        // "doc sum".
        if (fLink.startsWith(MATLAB_PROTOCOL))
        {
            fCommandWindow.evaluate(new String[] {fLink.substring(MATLAB_PROTOCOL.length())});
            return;
        }
        try
        {
            // The browser gets the nearest enclosing Frame of the command window, or null when
            // there is none. A target that is not a valid URL is logged instead of thrown.
            BrowserLauncher.launchURL((Frame) SwingUtilities.getAncestorOfClass(Frame.class, fCommandWindow), new URL(fLink));
        }
        catch (MalformedURLException | IllegalArgumentException e)
        {
            ParallelUI.LOGGER.warning("Cannot follow the link " + fLink + ": " + e.getMessage());
        }
    }
}
