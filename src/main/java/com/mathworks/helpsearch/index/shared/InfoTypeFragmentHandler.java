/*
 * Reads the content of a meta tag named "toctype", maps it to an information type through
 * TocTypeMap, and records whether that type ignores the category facet for this toctype value.
 * startElement sets both fields, and populateDocument later writes them to the document. The
 * handler serves as its own reader, and it can only be built for classic doc content.
 */
package com.mathworks.helpsearch.index.shared;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.InformationType;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.XmlFragmentReader;
import com.mathworks.helpsearch.index.XmlTagInfo;
import com.mathworks.helpsearch.index.classic.TocTypeMap;

public class InfoTypeFragmentHandler implements XmlFragmentHandler, XmlFragmentReader
{
    private InformationType fType;
    /**
     * Starts as false and is set back to false whenever the toctype has no mapped type.
     */
    private boolean fIgnoreForCategoryFacet = false;

    @SuppressWarnings({"UnusedDeclaration"})
    public InfoTypeFragmentHandler(final ContentFormat format)
    {
        // Any format other than CLASSIC_DOC makes the constructor throw, so every instance works
        // on classic doc.
        if(format == ContentFormat.CLASSIC_DOC)
        {
        }
        else
        {
            throw new UnsupportedOperationException("Using the toctype is only supported for classic doc.  For doc center doc, information type is determined using the infotype microdata.");
        }
    }

    public String[] getEnclosingTagNames()
    {
        return new String[]{"meta"};
    }

    public boolean useHandler(XmlTagInfo xmlTag)
    {
        final String name = xmlTag.getAttribute("name");
        return name != null && name.equals("toctype");
    }

    public boolean continueHandling()
    {
        return false;
    }

    public void startElement(XmlTagInfo tagInfo)
    {
        final String infoType = tagInfo.getAttribute("content");
        // A tag without a content attribute leaves the values from any earlier tag unchanged.
        if(infoType != null)
        {
            fType = TocTypeMap.mapTocType(infoType);
            // The flag is asked of the mapped type using the raw toctype string. When the string
            // has no mapping, the flag is false.
            fIgnoreForCategoryFacet = fType == null ? false : fType.getIgnoreForCategoryFacet(infoType);
        }
    }

    public void characters(XmlTagInfo location, String chars)
    {
        // do nothing
    }

    public void endElement(XmlTagInfo location)
    {
        // do nothing
    }

    public XmlFragmentReader startFragment(XmlTagInfo location)
    {
        return this;
    }

    public void endFragment(XmlTagInfo location)
    {
        // do nothing
    }

    private InformationType getInformationType()
    {
        return fType;
    }

    public void populateDocument(DocumentationDocument doc)
    {
        doc.setType(getInformationType());
        doc.setIgnoreForCategoryFacet(fIgnoreForCategoryFacet);
    }
}
