package com.mathworks.helpsearch.index;

/**
 * A handler for a particular set of data with a particular location in a parsed document tree.
 *
 */
public interface XmlFragmentHandler {

    /**
     * Identify the enclosing tag or tags for this handler. A value of null is
     * used to indicate no enclosing tag.
     * @return String[]  The list of tag names that directly enclose this tag.
     */
    String[] getEnclosingTagNames();

    /**
     * @param tag The XML tag information. Identifies the content to be handled.
     * @return boolean true if the handler should be used for the content
     */
    boolean useHandler(XmlTagInfo tag);

    /**
     * Get a reader for the xml fragment. The reader startElement and characters methods
     * will get content for the fragment.
     * @return The object for reading tokens within the fragment.
     */
    XmlFragmentReader startFragment(XmlTagInfo tag);

    /**
     * End reading for the fragment.
     * @param tag The XML tag information for the enclosing tag.
     */
    void endFragment(XmlTagInfo tag);

    /**
     * Populate an entity attribute with the accumulated values of the readers.
     * @param doc The DocumentationDocument to populate.
     */
    public void populateDocument(DocumentationDocument doc);
}
