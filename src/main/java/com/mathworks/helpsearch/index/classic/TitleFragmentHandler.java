/*
 * Captures a page title from the first h1 with class "reftitle" or h2 with class "title".
 * useHandler latches on the first match, so later headings are refused. characters appends text
 * only when its location is the title element itself. populateDocument copies the trimmed text
 * into the document unless a title is already set. Because the latch and the text persist, each
 * instance serves one document.
 */
package com.mathworks.helpsearch.index.classic;

import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.XmlFragmentReader;
import com.mathworks.helpsearch.index.XmlTagInfo;

/**
 * We use a TitleFragmentHandler to get the title of ref pages.
 *
 */
public class TitleFragmentHandler implements XmlFragmentHandler, XmlFragmentReader {

    /**
     * Becomes true on the first title tag and then stays true.
     */
    private boolean fTitleTagFound = false;
    private String fTitle = "";

    @Override
    public String[] getEnclosingTagNames() {
        return new String[] { "h1", "h2" };
    }

    @Override
    public boolean useHandler(XmlTagInfo xmlTag) {
        // Handle the first title tag
        if (fTitleTagFound) {
            return false;
        } else {
            // A non-title tag leaves the flag false, so the search keeps going.
            fTitleTagFound = isTitleTag(xmlTag);
            return fTitleTagFound;
        }
    }

    private static boolean isTitleTag(XmlTagInfo xmlTag) {
        if (xmlTag.getTagName().equalsIgnoreCase("h1")) {
            String h1Class = xmlTag.getAttribute("class");
            return (h1Class != null) && h1Class.equals("reftitle");
        } else if (xmlTag.getTagName().equalsIgnoreCase("h2")) {
            // Some ref pages use the h2 tag for the title
            String h2Class = xmlTag.getAttribute("class");
            return (h2Class != null) && h2Class.equals("title");
        }
        return false;
    }

    @Override
    public boolean continueHandling() {
        return false;
    }

    @Override
    public XmlFragmentReader startFragment(XmlTagInfo location) {
        return this;
    }

    @Override
    public void startElement(XmlTagInfo location) {
        // Nothing to do
    }

    @Override
    public void characters(XmlTagInfo location, String chars) {
        // Text reported with a nested element as its location fails this test and is left out of
        // the title.
        if (isTitleTag(location)) {
            fTitle += chars;
        }
    }

    @Override
    public void endElement(XmlTagInfo location) {
        // Nothing to do
    }

    @Override
    public void endFragment(XmlTagInfo location) {
        // Nothing to do
    }

    @Override
    public void populateDocument(DocumentationDocument doc) {
        // A title that is already set wins. Otherwise the accumulated text is trimmed, so "
        // plot\n" becomes "plot". If no title tag was seen, the empty string is stored.
        if (doc.getTitle() == null) {
            if (fTitle != null) {
                doc.setTitle(fTitle.trim());
            }
        }
    }
}
