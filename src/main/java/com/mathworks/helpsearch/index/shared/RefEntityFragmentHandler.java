/*
 * Collects reference entities from every meta tag named "refentity", parsing each content
 * attribute with ReferenceEntity.fromRefPageMetaData. The handler accumulates values: each
 * matching element appends to one list, and populateDocument hands that list to the document in a
 * single call. Because the handler returns itself as the fragment reader, the list is shared
 * across all the fragments it reads.
 */
package com.mathworks.helpsearch.index.shared;

import com.mathworks.helpsearch.index.DocumentationDocument;
import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.XmlFragmentReader;
import com.mathworks.helpsearch.index.XmlTagInfo;
import com.mathworks.helpsearch.reference.ReferenceEntity;

import java.util.LinkedList;
import java.util.List;

public class RefEntityFragmentHandler implements XmlFragmentHandler, XmlFragmentReader
{
    /**
     * Entities stay in the order their tags were read, and duplicates are kept. A missing content
     * attribute or a null parse result adds nothing.
     */
    private final List<ReferenceEntity> fEntities = new LinkedList<ReferenceEntity>();

    // Handler implementation
    public String[] getEnclosingTagNames()
    {
        return new String[]{"meta"};
    }

    public boolean useHandler(XmlTagInfo xmlTag)
    {
        final String name = xmlTag.getAttribute("name");
        return name != null && name.equals("refentity");
    }

    public boolean continueHandling()
    {
        return false;
    }

    // Reader implementation
    public XmlFragmentReader startFragment(XmlTagInfo location)
    {
        return this;
    }

    public void startElement(XmlTagInfo tagInfo)
    {
        final String entityStr = tagInfo.getAttribute("content");
        if(entityStr != null)
        {
            final ReferenceEntity entity = ReferenceEntity.fromRefPageMetaData(entityStr);
            if(entity != null)
            {
                fEntities.add(entity);
            }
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

    public void endFragment(XmlTagInfo location)
    {
        // Do nothing
    }

    // Populator implementation
    public void populateDocument(DocumentationDocument doc)
    {
        // The whole list gathered so far is passed in one call.
        doc.addReferenceEntities(fEntities);
    }
}
