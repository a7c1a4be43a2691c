/*
 * Gathers the outgoing .html links of a page and records those that resolve into the product
 * documentation. useHandler accepts anchors inside the page content container but outside the
 * breadcrumb, plus any anchor whose href is exactly functionlist-alpha.html. startElement filters
 * each href into fLinks. populateDocument resolves that list through the document and adds the
 * surviving paths, but only when the document has no outgoing links yet.
 */
package com.mathworks.helpsearch.index.doccenter;

import com.mathworks.helpsearch.index.DocLink;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.XmlFragmentReader;
import com.mathworks.helpsearch.index.XmlTagInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class LinkFragmentHandler implements XmlFragmentHandler,
                                            XmlFragmentReader
{
    /**
     * Raw hrefs in page order; a repeated link is kept each time it appears.
     */
    private final List<String> fLinks = new LinkedList<String>();

    public String[] getEnclosingTagNames()
    {
        return new String[] { "a" };
    }

    public boolean useHandler(final XmlTagInfo xmlTag)
    {
        return isInPageContent(xmlTag) ||
               isFunctionAlphaListLink(xmlTag);
    }

    private static boolean isInPageContent(final XmlTagInfo xmlTag) {
        // An anchor qualifies only when it or some ancestor is a content container and neither it
        // nor any ancestor is a breadcrumb container.
        return DocCenterHtmlTagUtils.isInContentContainer(xmlTag) &&
               !DocCenterHtmlTagUtils.isInBreadCrumb(xmlTag);
    }

    private static boolean isFunctionAlphaListLink(final XmlTagInfo xmlTag) {
        final String href = xmlTag.getAttribute("href");
        return href != null && href.equals("functionlist-alpha.html");
    }

    public boolean continueHandling()
    {
        return true;
    }

    public XmlFragmentReader startFragment(XmlTagInfo xmlTag)
    {
        return this;
    }

    public void startElement(final XmlTagInfo xmlItem)
    {
        String href = xmlItem.getAttribute("href");
        if (href != null) {
            if (href.contains("#")) {
                // strip out the fragment portion of the url (i.e., '#...')
                href = href.substring(0, href.indexOf('#'));
            }

            // For example, "foo.html#sec2" is kept as "foo.html", while "#top" becomes empty and
            // is dropped. Hrefs not ending in .html and those starting with "http:" are dropped
            // too.
            if (href.trim().length() > 0 && href.endsWith(".html") &&
                !href.startsWith("http:")) {
                fLinks.add(href);
            }
        }
    }

    public void characters(final XmlTagInfo location, final String chars)
    {
    }

    public void endElement(final XmlTagInfo location)
    {
    }

    public void endFragment(final XmlTagInfo location)
    {
    }

    public void populateDocument(final DocumentationDocument doc)
    {
        final Collection<String> current = doc.getOutgoingLinks();

        if (current == null || current.isEmpty()) {
            final List<String> resolvedLinks = resolveLinks(doc);
            doc.addOutgoingLinks(resolvedLinks);
        }
    }

    private List<String> resolveLinks(DocumentationDocument doc)
    {
        final List<String> resolvedLinks = new ArrayList<String>(fLinks.size());

        for (String link : fLinks) {
            // Only links the document resolves as IN_PRODUCT with a non-blank path survive. The
            // returned list holds those resolved paths, not the raw hrefs.
            DocLink resolvedLink = doc.resolveRelativeLink(link, "dummy text");
            if (resolvedLink != null &&
                resolvedLink.getLocation() == DocLink.Location.IN_PRODUCT) {
                String relPath = resolvedLink.getPath();
                if (relPath != null && relPath.trim().length() > 0) {
                    resolvedLinks.add(relPath);
                }
            }
        }

        return resolvedLinks;
    }
}
