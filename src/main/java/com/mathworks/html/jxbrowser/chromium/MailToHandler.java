/*
 * A request handler for the mailto scheme; handleMatchedRequest passes the whole URL to the
 * desktop's mail action.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.CustomProtocolRequestHandler;
import com.mathworks.html.CustomProtocolUrl;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens "mailto:" links in the system's mail program.
 */
class MailToHandler extends CustomProtocolRequestHandler {
    MailToHandler() {
        super("mailto", new String[0]);
    }

    @Override
    protected void handleMatchedRequest(BrowserRequest request, CustomProtocolUrl url) {
        try {
            // Both checks are needed, because Desktop.mail throws when mailing is not supported.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
                Desktop.getDesktop().mail(new URI(url.toString()));
                return;
            }
        } catch (Exception e) {
            // Falls through to the message below.
        }
        // Reached when mailing is unsupported, or when building the URI or the mail call throws.
        System.err.println("No mail program to open " + url);
    }
}
