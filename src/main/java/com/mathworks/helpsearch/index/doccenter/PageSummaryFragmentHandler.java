/*
 * Collects a page summary from the text of p elements whose class attribute is exactly "purpose"
 * and div elements whose class attribute is exactly "doc_topic_desc". The handler is its own
 * reader, and characters appends every text chunk of every matching fragment to one string, with
 * no separator between fragments. populateDocument sets the summary only if the document has none.
 */
package com.mathworks.helpsearch.index.doccenter;

import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.XmlFragmentReader;
import com.mathworks.helpsearch.index.XmlTagInfo;

class PageSummaryFragmentHandler implements XmlFragmentHandler,
                                              XmlFragmentReader
{
    /**
     * Starts empty rather than null, so a page with no matching element still gets an empty
     * summary when populateDocument runs on a document whose summary is null.
     */
    private String fRefPageSummary = "";

    public String[] getEnclosingTagNames()
    {
        return new String[] { "p", "div" };
    }

    public boolean useHandler(final XmlTagInfo xmlTag)
    {
        if (xmlTag.getTagName().equals("p")) {
            String htmlClass = xmlTag.getAttribute("class");
            return htmlClass != null && htmlClass.equals("purpose");

        } else if (xmlTag.getTagName().equals("div")) {
            String id = xmlTag.getAttribute("class");
            return id != null && id.equals("doc_topic_desc");
        }

        return false;
    }

    public boolean continueHandling()
    {
        return false;  // exclude any nested content
    }

    public void startElement(final XmlTagInfo xmlItem)
    {
    }

    public void characters(final XmlTagInfo location, final String chars)
    {
        fRefPageSummary = fRefPageSummary + chars;
    }

    public void endElement(final XmlTagInfo location)
    {
    }

    public XmlFragmentReader startFragment(final XmlTagInfo location)
    {
        return this;
    }

    public void endFragment(final XmlTagInfo location)
    {
    }

    private String getPageSummary()
    {
        return fRefPageSummary;
    }

    public void populateDocument(final DocumentationDocument doc)
    {
        if (doc.getPageSummary() == null)
            doc.setPageSummary(getPageSummary());
    }
}
