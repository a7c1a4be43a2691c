/*
 * Hands a URL to the desktop's default browser through java.awt.Desktop. Checked and runtime
 * exceptions are caught, so failures end as a message on standard error instead of reaching the
 * caller.
 */
package com.mathworks.html;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the system's web browser.
 */
public final class SystemBrowserLauncher {
    private SystemBrowserLauncher() {
    }

    /** Tells on stderr when the system has no browser to open it in. */
    public static void openSystemBrowser(Url url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                // The URI is parsed again from the URL's encoded string, so text that URI rejects
                // fails with URISyntaxException and reaches the message below.
                Desktop.getDesktop().browse(new URI(url.toString()));
                return;
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            // Falls through to the message below.
        }
        System.err.println("No system browser to open " + url);
    }
}
