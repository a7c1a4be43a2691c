package com.mathworks.helpsearch.index.classic;

import com.mathworks.helpsearch.ResultCategory;
import com.mathworks.helpsearch.index.DocumentBody;
import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.XmlFragmentReader;
import com.mathworks.helpsearch.index.XmlTagInfo;

import java.util.Collections;
import java.util.List;

/**
 * Handler for the body of main content of the XML.
 *
 */
public class BodyFragmentHandler implements XmlFragmentHandler, XmlFragmentReader {

    /**
     * The handler is its own reader, so text from every matching fragment builds up in this one
     * body.
     */
    private final DocumentBody fBody = new DocumentBody();

    @Override
    public String[] getEnclosingTagNames() {
        return new String[] { "div" };
    }

    @Override
    public boolean useHandler(XmlTagInfo xmlTag) {
        // Handle the main document body, "div" with id of "doc_wrapper".
        if (xmlTag.getTagName().equalsIgnoreCase("div")) {
            String id = xmlTag.getAttribute("id");
            // Only a div whose id is exactly "doc_wrapper" is handled.
            return (id != null) && id.equals("doc_wrapper");
        }
        return false;
    }

    @Override
    public boolean continueHandling() {
        return true;
    }

    @Override
    public XmlFragmentReader startFragment(XmlTagInfo location) {
        return this;
    }

    @Override
    public void startElement(XmlTagInfo location) {
        // Start and end tags both add a tag marker, so element boundaries stay marked in the body
        // text.
        fBody.appendTagReplacement(location.getTagName());
    }

    @Override
    public void characters(XmlTagInfo location, String chars) {
        // Text nested at any depth under a script element is dropped.
        if (isContentIncluded(location)) {
            fBody.appendText(chars);
        }
    }
    
    /** Should the content of the tag be included in the body, if found with characters()? */
    private boolean isContentIncluded(XmlTagInfo tagInfo) {
        // Ignore everything in the script tag.
        return !tagInfo.isWithinTag("script");
    }

    @Override
    public void endElement(XmlTagInfo location) {
        fBody.appendTagReplacement(location.getTagName());
    }

    @Override
    public void endFragment(XmlTagInfo location) {
        // Nothing to do
    }

    @Override
    public void populateDocument(DocumentationDocument doc) {
        // A body already on the document is kept, but breadcrumbs and popularity are reset every
        // time.
        if (doc.getBody() == null) {
            doc.setBody(fBody.getBody());
        }
        List<ResultCategory> breadCrumbs = Collections.emptyList();
        doc.setBreadCrumbs(breadCrumbs);
        doc.setPopularity(0);
    }

}
