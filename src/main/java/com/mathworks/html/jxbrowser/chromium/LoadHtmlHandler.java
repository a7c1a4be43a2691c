/*
 * Two steps share fTexts. getHtmlTextUrl stores the text under an absolute file path and returns a
 * file URL for it. When the browser later requests that URL, handleRequest writes the text to the
 * file and returns false, so the load goes on and reads the fresh file. File names combine a
 * per-handler id with a text counter, so handlers do not overwrite each other's files.
 */
package com.mathworks.html.jxbrowser.chromium;

import com.mathworks.html.BrowserRequest;
import com.mathworks.html.FileUrl;
import com.mathworks.html.RequestHandler;
import com.mathworks.html.Url;
import com.teamdev.jxbrowser.chromium.Browser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows HTML text as a page: the text gets a file URL in the resource folder, and the file is
 * written when the browser asks for it, so that the page loads like any other and relative links
 * are not broken. Each text has its own file, so Back returns to earlier texts.
 */
public class LoadHtmlHandler implements RequestHandler {
    /**
     * Shared by all instances; each handler takes the next number when it is built, starting at 1.
     */
    private static final AtomicInteger HANDLER_COUNT = new AtomicInteger();

    private final int fId = HANDLER_COUNT.incrementAndGet();
    private final Map<File, String> fTexts = new ConcurrentHashMap<File, String>();
    private File fFileDir;
    /**
     * Never reset; calling getHtmlTextUrl again without beforeSetHtmlText reuses the same file
     * name and replaces the text stored for it.
     */
    private int fTextCount;

    LoadHtmlHandler(Browser browser) {
    }

    void setFileDir(File fileDir) {
        fFileDir = fileDir;
    }

    /** Starts a new text, so the next URL does not replace the page of the last one. */
    public synchronized void beforeSetHtmlText() {
        fTextCount++;
    }

    public synchronized Url getHtmlTextUrl(String htmlText) {
        // The system temporary folder is used when no folder was set.
        final File dir = fFileDir != null ? fFileDir : new File(System.getProperty("java.io.tmpdir"));
        // Example: handler 2 after three calls to beforeSetHtmlText gives htmltext_2_3.html.
        final File file = new File(dir, "htmltext_" + fId + "_" + fTextCount + ".html");
        // Stored under the absolute file. Entries are never removed here, so an earlier text's
        // file can still be written when Back returns to it.
        fTexts.put(file.getAbsoluteFile(), htmlText);
        return new FileUrl(file);
    }

    /** Whether the URL is the page of an HTML text rather than a document. */
    boolean isHtmlTextUrl(Url url) {
        return url instanceof FileUrl && fTexts.containsKey(((FileUrl) url).getFile());
    }

    /** Writes the text of a requested text URL; the browser then loads the file. */
    @Override
    public boolean handleRequest(BrowserRequest request) {
        if (request.getUrl() instanceof FileUrl) {
            final File file = ((FileUrl) request.getUrl()).getFile();
            final String text = fTexts.get(file);
            if (text != null) {
                try {
                    // Written again on every request, so a reload or Back shows the stored text
                    // even if the file has been deleted.
                    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // A failed write is only logged; the load goes on.
                    System.err.println("Could not write " + file + ": " + e.getMessage());
                }
            }
        }
        // Always false, so the browser goes on to load the file itself.
        return false;
    }
}
