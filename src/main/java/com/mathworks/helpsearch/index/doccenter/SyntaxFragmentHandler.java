/*
 * Extracts syntax lines from p elements whose class contains the word synopsis. startFragment
 * opens a line buffer and characters appends to it. Each br element closes the current line and
 * opens a new one, and endFragment keeps the last line only if it is not blank. Lines from all
 * matching paragraphs accumulate in one list, which populateDocument adds only when the document
 * has no syntax lines yet.
 */
package com.mathworks.helpsearch.index.doccenter;

import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.XmlFragmentReader;
import com.mathworks.helpsearch.index.XmlTagInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class SyntaxFragmentHandler implements XmlFragmentHandler,
                                              XmlFragmentReader
{
    private final List<String> fSyntaxLines = new LinkedList<String>();

    private StringBuilder fCurrentLine;

    public String[] getEnclosingTagNames()
    {
        return new String[] { "p" };
    }

    public boolean useHandler(final XmlTagInfo xmlTag)
    {
        final String tagClass = xmlTag.getAttribute("class");
        // The word boundaries accept the class "synopsis code" or "a-synopsis" but not
        // "synopsis_x" or "mysynopsis".
        return tagClass != null && Pattern.compile("\\bsynopsis\\b").matcher(tagClass).find();
    }

    public boolean continueHandling()
    {
        return true;
    }

    public XmlFragmentReader startFragment(final XmlTagInfo location)
    {
        fCurrentLine = new StringBuilder();
        return this;
    }

    public void startElement(final XmlTagInfo location)
    {
        if (location.getTagName().equalsIgnoreCase("br")) {
            // A line closed by a br is kept even when blank, unlike the final line.
            fSyntaxLines.add(fCurrentLine.toString());
            fCurrentLine = new StringBuilder();
        }
    }

    public void characters(final XmlTagInfo location, final String chars)
    {
        fCurrentLine.append(chars);
    }

    public void endElement(final XmlTagInfo location)
    {
    }

    public void endFragment(final XmlTagInfo location)
    {
        // capture the final line as well:
        String lastLine = fCurrentLine.toString();
        if (lastLine.trim().length() > 0)
            fSyntaxLines.add(lastLine);
    }

    public void populateDocument(final DocumentationDocument doc)
    {
        final List<String> current = doc.getSyntaxLines();

        if (current == null || current.isEmpty())
            doc.addSyntaxLines(fSyntaxLines);
    }
}
