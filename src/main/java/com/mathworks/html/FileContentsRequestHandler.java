/*
 * Takes requests for local files whose names look like plain text and shows their contents in the
 * panel as an escaped, preformatted HTML page. For any other URL, a missing file, a directory or a
 * read error it returns false, so another handler or the browser deals with the request.
 */
package com.mathworks.html;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Shows a local file that is plain text, such as a code file, as preformatted text, since the
 * browser would not show it as a page.
 */
class FileContentsRequestHandler implements RequestHandler {
    private final HtmlPanel fHtmlPanel;

    FileContentsRequestHandler(HtmlPanel htmlPanel) {
        fHtmlPanel = htmlPanel;
    }

    @Override
    public boolean handleRequest(BrowserRequest request) {
        if (!(request.getUrl() instanceof FileUrl)) {
            return false;
        }
        final File file = ((FileUrl) request.getUrl()).getFile();
        if (!file.isFile() || !isPlainText(file.getName())) {
            return false;
        }
        try {
            // Reads the whole file into memory at once and decodes it with the platform's default
            // charset.
            final String contents = new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
            // Escaping both the name and the contents stops characters such as "<" and "&" in code
            // files from being read as markup.
            fHtmlPanel.setHtmlText("<html><head><title>" + HtmlUtils.escapeHtml(file.getName()) + "</title></head><body><pre>"
                                   + HtmlUtils.escapeHtml(contents) + "</pre></body></html>");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Names the JDK knows as plain text, and names it does not know at all, such as "f.m". */
    private static boolean isPlainText(String name) {
        final String type = URLConnection.guessContentTypeFromName(name);
        // A name with no dot, such as "Makefile", is always rejected, even though the JDK knows no
        // type for it either.
        return name.contains(".") && (type == null || type.equals("text/plain"));
    }
}
