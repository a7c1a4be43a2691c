/*
 * Builds the plain-text body of a page from its main content container, which is a section or div
 * accepted by DocCenterHtmlTagUtils.isContentContainerTag. The handler is its own reader, so
 * startElement, characters and endElement all feed one DocumentBody. Every start and end tag goes
 * to appendTagReplacement, while text is appended only when it lies outside a docsearch_container
 * div, outside a See Also section and outside a script element. populateDocument hands the text to
 * the document only if no body was set earlier.
 */
package com.mathworks.helpsearch.index.doccenter;

import com.mathworks.helpsearch.index.DocumentBody;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.XmlFragmentReader;
import com.mathworks.helpsearch.index.XmlTagInfo;

import java.util.Locale;

class BodyFragmentHandler implements XmlFragmentHandler,
                                     XmlFragmentReader
{
    private final DocumentBody fBody = new DocumentBody();
    private boolean fInSeeAlso = false;
    private XmlTagInfo fInactiveTag = null;

    public String[] getEnclosingTagNames()
    {
        return new String[] {"div", "section"};
    }

    public boolean useHandler(XmlTagInfo xmlTag)
    {
        return DocCenterHtmlTagUtils.isContentContainerTag(xmlTag);
    }

    public boolean continueHandling()
    {
        return false;  // exclude any nested content
    }

    public XmlFragmentReader startFragment(XmlTagInfo xmlTag)
    {
        return this;
    }

    public void startElement(XmlTagInfo xmlItem)
    {
        // Only one such div is tracked at a time. It stays the inactive tag, and its text stays
        // excluded, until endElement sees that same tag close.
        if (isDocSearchContainer(xmlItem)) {
            fInactiveTag = xmlItem;
        }

        fBody.appendTagReplacement(xmlItem.getTagName());
    }

    // Text inside a div with class "docsearch_container" is left out of the body
    private static boolean isDocSearchContainer(XmlTagInfo xmlItem)
    {
        if (xmlItem.getTagName().equals("div")) {
            String htmlClass = xmlItem.getAttribute("class");
            return htmlClass != null && htmlClass.equals("docsearch_container");
        }
        return false;
    }

    public void characters(XmlTagInfo location, String chars)
    {
        // A heading from h0 to h9 resets the flag: the text "See Also" turns exclusion on and any
        // other heading text turns it off. Everything from a See Also heading up to the next
        // heading is therefore dropped, and so is the heading's own text, because the flag is set
        // before the check below.
        if (location.getTagName().toLowerCase(Locale.ENGLISH).matches("h\\d")) {
            fInSeeAlso = chars.trim().equalsIgnoreCase("see also");
        }

        if (isContentIncluded(location)) {
            fBody.appendText(chars);
        }
    }

    private boolean isContentIncluded(XmlTagInfo xmlItem)
    {
        // Exclude documentation segments that are not expected to be displayed when
        // viewing the page:
        return fInactiveTag == null && !fInSeeAlso && !xmlItem.isWithinTag("script");
    }

    public void endElement(XmlTagInfo location)
    {
        if (location.equals(fInactiveTag)) {
            fInactiveTag = null;
        }

        fBody.appendTagReplacement(location.getTagName());
    }

    public void endFragment(XmlTagInfo location)
    {
    }

    public void populateDocument(DocumentationDocument doc)
    {
        if (doc.getBody() == null)
            doc.setBody(fBody.getBody());
    }
}
