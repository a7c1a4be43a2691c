/*
 * Collects the text of every h1 element, one string per element, through
 * TagContentFragmentHandler, and adds all of them to the document as H1 lines. Tag-name matching
 * ignores case.
 */
package com.mathworks.helpsearch.index.doccenter;

import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlTagInfo;

public class H1FragmentHandler extends TagContentFragmentHandler
{
    public String[] getEnclosingTagNames()
    {
        return new String[] { "h1" };
    }
    
    public boolean useHandler(final XmlTagInfo xmlTag)
    {
        return xmlTag.getTagName().equalsIgnoreCase("h1");
    }

    public void populateDocument(final DocumentationDocument doc)
    {
        doc.addH1Lines(getTagContents());
    }
}
