/*
 * Turns an HTML file into a DOM document. The file is first mapped through the optional localizer,
 * then checked for existence, then opened as a stream and handed to the HTML-to-DOM adapter. The
 * existence check and stream opening are protected methods, so subclasses can replace the file
 * system access.
 */
package com.mathworks.helpsearch.index;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

public class DefaultDomDocumentBuilder implements DomDocumentBuilder
{
    private final LocalizedFileLocator fLocalizer;
    private final HtmlToDomAdapter fDomAdapter;

    public DefaultDomDocumentBuilder(LocalizedFileLocator localizer, HtmlToDomAdapter domAdapter)
    {
        fLocalizer = localizer;
        fDomAdapter = domAdapter;
    }

    public Document toDomDocument(File file)
        throws IOException
    {
        File localized = getLocalizedFile(file);
        if (doesFileExist(localized)) {
            return createDomDocument(localized);
        } else {
            // The exception names the file as requested, not the localized path that was actually
            // checked.
            throw new FileNotFoundException(file.getAbsolutePath());
        }
    }

    private File getLocalizedFile(File file) {
        if (fLocalizer != null) {
            return fLocalizer.findLocalizedFile(file);
        } else {
            return file;
        }
    }

    protected boolean doesFileExist(File file) {
        return file.exists();
    }

    private Document createDomDocument(File fileToParse)
        throws IOException
    {
        InputStream is = getInputStream(fileToParse);
        try {
            return fDomAdapter.parseDocument(is);
        } finally {
            // Closed in finally so the stream is released even when parsing throws.
            is.close();
        }
    }

    protected InputStream getInputStream(File file)
        throws IOException
    {
        return new FileInputStream(file);
    }
}
