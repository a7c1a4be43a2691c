package com.mathworks.html;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Saves a representation of an HTML page to disk, as opposed to copying the file itself, but with
 * all links pointing to the appropriate images, frames, etc. referenced in the original HTML page.
 */
public class HtmlFileWriter {
    private final File fFileToSave;
    private final String fHtmlText;
    private final String fUrl;
    private final ResourceReferenceHandler fResourceHandler;

    public HtmlFileWriter(File fileToSave,
                          String htmlText,
                          String pageUri,
                          boolean linksToTempDirectory) {
        // True selects CopyResourceHandler, which is given the target file. False selects
        // BaseTagResourceHandler.
        this(fileToSave, htmlText, pageUri, getResourceHandler(fileToSave, linksToTempDirectory));
    }

    /**
     * @param fileToSave          The file to which the processed HTML will be saved.
     * @param htmlText            The HTML text to save.
     * @param pageUri             The URI of currently loaded HTML file.
     * @param resourceHandler     Used to modify the HTML as it is saved.
     */
    public HtmlFileWriter(File fileToSave,
                          String htmlText,
                          String pageUri,
                          ResourceReferenceHandler resourceHandler) {
        fFileToSave = fileToSave;
        fHtmlText = htmlText;
        fUrl = pageUri;
        fResourceHandler = resourceHandler;
    }

    private static ResourceReferenceHandler getResourceHandler(File fileToSave,
                                                               boolean copyResources) {
        if (copyResources) {
            return new CopyResourceHandler(fileToSave);
        } else {
            return new BaseTagResourceHandler();
        }
    }

    /** Saves the HTML to a file with the specified filename. */
    public void saveFile() {
        // The charset is read from the unmodified text, not from handledText. A handler's edits to
        // a charset declaration therefore do not change the encoding used.
        String handledText = fResourceHandler.handleReferences(fHtmlText, fUrl);

        Charset charset = HtmlUtils.getCharsetFromHtml(fHtmlText);
        try {
            // Used when the HTML declares no charset.
            if (charset == null) {
                charset = HtmlUtils.getDefaultCharset();
            }
            // An IOException from opening or closing the file is swallowed here, so the caller
            // gets no sign that the save failed.
            writeNewFile(handledText, charset);
        } catch (IOException ie) {
            // Give up -- probably can't save to that location.
        }
    }

    /**
     * Write the new HTML text to the specified file.
     *
     * @param newHtmlText The HTML text that is modified to have the copied resources point to the
     *  correct locations.
     * @param htmlCharset The charset for use in encoding the HTML.
     */
    protected void writeNewFile(String newHtmlText, Charset htmlCharset) throws IOException {
        // If opening fails, nothing has been created yet and the IOException propagates to the
        // caller.
        OutputStream stream = new FileOutputStream(fFileToSave);
        OutputStreamWriter writer = new OutputStreamWriter(stream, htmlCharset);
        BufferedWriter bufferedWriter = new BufferedWriter(writer);

        try {
            bufferedWriter.write(newHtmlText);
        } catch (IOException ie) {
            // Give up -- the file could not be written.
        } finally {
            // Closing the BufferedWriter already closes the writer and the stream beneath it. The
            // two later calls act on closed objects and have no effect. Close errors propagate,
            // but write errors do not.
            bufferedWriter.close();
            writer.close();
            stream.close();
        }
    }
}
