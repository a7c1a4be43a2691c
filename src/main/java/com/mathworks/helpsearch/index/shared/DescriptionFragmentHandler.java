/*
 * Captures the content attribute of a meta tag whose name attribute is "description" and sets it
 * as the description of a documentation document. The handler returns itself as the fragment
 * reader, so matching and reading share the single fDescription field, which populateDocument
 * reads once parsing is done.
 */
package com.mathworks.helpsearch.index.shared;

import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.XmlFragmentReader;
import com.mathworks.helpsearch.index.XmlTagInfo;

public class DescriptionFragmentHandler implements XmlFragmentHandler, XmlFragmentReader
{
    /**
     * Stays null when no matching tag was read or the tag had no content attribute, and
     * populateDocument then passes null on.
     */
    private String fDescription;

    public String[] getEnclosingTagNames()
    {
        return new String[]{"meta"};
    }

    public boolean useHandler(XmlTagInfo xmlTag)
    {
        final String name = xmlTag.getAttribute("name");
        return name != null && name.equals("description");
    }

    public boolean continueHandling()
    {
        return false;
    }

    public XmlFragmentReader startFragment(XmlTagInfo location)
    {
        return this;
    }

    public void characters(XmlTagInfo location, String chars)
    {
        // do nothing
    }

    public void endElement(XmlTagInfo location)
    {
        // do nothing
    }

    public void startElement(XmlTagInfo tagInfo)
    {
        // Each matching element overwrites the earlier value, so the last description tag read
        // wins.
        fDescription = tagInfo.getAttribute("content");
    }

    public void endFragment(XmlTagInfo location)
    {
        // do nothing
    }

    public void populateDocument(DocumentationDocument doc)
    {
        doc.setDescription(fDescription);
    }
}
