/*
 * Base for handlers that record the raw text of each matched element as one string. startFragment
 * must run before characters, because it creates the buffer that characters appends to and that
 * endFragment later stores and clears. An element with no text adds an empty string. Subclasses
 * read the collected strings through getTagContents, which returns a read-only view of the list.
 */
package com.mathworks.helpsearch.index.doccenter;

import com.mathworks.helpsearch.index.XmlFragmentHandler;
import com.mathworks.helpsearch.index.XmlFragmentReader;
import com.mathworks.helpsearch.index.XmlTagInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

abstract class TagContentFragmentHandler implements XmlFragmentHandler,
                                                    XmlFragmentReader
{
    private final List<String> fStrings = new LinkedList<String>();

    private StringBuilder fCurrentTagContent;

    public XmlFragmentReader startFragment(final XmlTagInfo location)
    {
        fCurrentTagContent = new StringBuilder();
        return this;
    }

    public void startElement(final XmlTagInfo location)
    {
    }

    public void characters(final XmlTagInfo location, final String chars)
    {
        fCurrentTagContent.append(chars);
    }

    public void endElement(final XmlTagInfo location)
    {
    }

    public boolean continueHandling()
    {
        return true;
    }

    public void endFragment(final XmlTagInfo location)
    {
        fStrings.add(fCurrentTagContent.toString());
        fCurrentTagContent = null;
    }

    protected final List<String> getTagContents()
    {
        return Collections.unmodifiableList(fStrings);
    }
}
