/*
 * Claims requests whose URL ends in one of a fixed list of extensions and keeps them out of the
 * panel. A file URL opens in the desktop's default program for that file, and any other URL opens
 * in the system browser. Null and custom-protocol URLs return false and go to other handlers.
 */
package com.mathworks.html;

import java.awt.Desktop;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

/**
 * Opens files of the given extensions with the system's own programs instead of the HTML panel.
 */
class FileExtensionHandler implements RequestHandler {
    private final Collection<String> fExtensions;

    FileExtensionHandler(String... extensions) {
        // The URL's extension is lower-cased before the lookup, so extensions must be given in
        // lower case and without the dot, e.g. "pdf".
        fExtensions = Arrays.asList(extensions);
    }

    @Override
    public boolean handleRequest(BrowserRequest request) {
        final Url url = request.getUrl();
        if (url == null || url.getType() == Url.UrlType.CUSTOM_PROTOCOL || !hasExtension(url)) {
            return false;
        }
        if (url instanceof FileUrl) {
            openFile((FileUrl) url);
        } else {
            SystemBrowserLauncher.openSystemBrowser(url);
        }
        return true;
    }

    private boolean hasExtension(Url url) {
        final String base = url.getBase();
        final int dot = base.lastIndexOf('.');
        return dot > base.lastIndexOf('/') && fExtensions.contains(base.substring(dot + 1).toLowerCase(Locale.ENGLISH));
    }

    private static void openFile(FileUrl url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(url.getFile());
                return;
            }
        } catch (IOException | RuntimeException e) {
            // Falls through to the message below.
        }
        System.err.println("No program to open " + url.getFile());
    }
}
