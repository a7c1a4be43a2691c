/*
 * Collects the text of every h2 element, one string per element, through
 * TagContentFragmentHandler, and adds all of them to the document as H2 lines. Tag-name matching
 * ignores case.
 */
package com.mathworks.helpsearch.index.doccenter;

import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlTagInfo;

public class H2FragmentHandler extends TagContentFragmentHandler
{
    public String[] getEnclosingTagNames()
    {
        return new String[] { "h2" };
    }
    
    public boolean useHandler(final XmlTagInfo xmlTag)
    {
        return xmlTag.getTagName().equalsIgnoreCase("h2");
    }

    public void populateDocument(final DocumentationDocument doc)
    {
        doc.addH2Lines(getTagContents());
    }
}
