/*
 * Records the text of the first page-title heading as the document title. useHandler inspects each
 * div, h1 or h2 tag and accepts only the first that isTitleTag matches; after that it refuses
 * every later tag. The handler returns itself as the fragment reader, so characters() builds up
 * fTitle from every text chunk inside the accepted fragment. populateDocument then copies that
 * text into the document, but only when no title was set earlier.
 */
package com.mathworks.helpsearch.index.doccenter;

import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.XmlFragmentReader;
import com.mathworks.helpsearch.index.XmlTagInfo;

import java.util.regex.Pattern;

class TitleFragmentHandler implements XmlFragmentHandler, XmlFragmentReader {
    /**
     * Latches to true on the first match, so at most one fragment per handler instance is ever
     * read.
     */
    private boolean fTitleTagFound = false;
    private String fTitle = "";
    /**
     * Matched against each whole class token: "r2014b", "2014a", "title" and "reftitle" match,
     * while "subtitle" or "r2014c" do not.
     */
    private static final Pattern TITLE_CLASS_PATTERN = Pattern.compile("r?20\\d\\d[ab]|(ref)?title");

    public String[] getEnclosingTagNames() {
        return new String[] {"div", "h1", "h2"};
    }

    public boolean useHandler(XmlTagInfo xmlTag) {
        if(fTitleTagFound) {
            return false;
        } else {
            // Storing the result means a non-matching tag leaves the latch false and later tags
            // are still checked.
            this.fTitleTagFound = isTitleTag(xmlTag);
            return this.fTitleTagFound;
        }
    }

    // A tag starts the title if it is a div with id="contenttitle", or an h1 or h2
    // with a class like "r20xxb", "r20xxa", "title" or "reftitle".
    private boolean isTitleTag(XmlTagInfo xmlTag) {
        if(xmlTag.getTagName().equals("div")) {
            String id = xmlTag.getAttribute("id");
            return id != null && id.equals("contenttitle");
        } else if(xmlTag.getTagName().equals("h1") || xmlTag.getTagName().equals("h2")) {
            String classAttribute = xmlTag.getAttribute("class");
            if(classAttribute != null) {
                // Splits on single whitespace characters, so class="page r2014b" is checked as
                // "page" and then "r2014b".
                for(String htmlClass: classAttribute.split("\\s")) {
                    if(TITLE_CLASS_PATTERN.matcher(htmlClass).matches()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public boolean continueHandling() {
        return true;
    }


    public void startElement(XmlTagInfo xmlTag) {
    }

    public void characters(XmlTagInfo xmlTag, String s) {
        // Appends rather than replaces, so text split across nested elements such as a span inside
        // the h1 is joined.
        fTitle = fTitle + s;
    }

    public void endElement(XmlTagInfo xmlTag) {
    }

    public XmlFragmentReader startFragment(XmlTagInfo xmlTag) {
        return this;
    }

    public void endFragment(XmlTagInfo xmlTag) {
    }

    private String getTitle() {
        return fTitle;
    }


    public void populateDocument(DocumentationDocument fDocument) {
        // If no title tag was found, fTitle is still "" and a document with no title gets the
        // empty string.
        if (fDocument.getTitle() == null) {
            fDocument.setTitle(getTitle());
        }
    }
}
